/*
 * Holds issue route constants under "/rest/api/latest/issue". Those containing %s are templates
 * that need an issue key filled in with String.format.
 */
package com.elmevik.flyzuki.services.routes;

/**
 * Routes related to Issues
 */
public class JiraIssuesRoutes {


    /**
     * These suffixes are meant to be appended after an issue path.
     */
    public static final String RELATIVE_COMMENT_PATH = "/comment";
    public static final String RELATIVE_ATTACHMENTS_PATH = "/attachments";
    public static final String RELATIVE_TRANSITIONS_PATH = "/transitions";
    public static final String RELATIVE_ASSIGNEE_PATH = "/assignee";
    public static final String RELATIVE_WORKLOG_PATH = "/worklog";
    public static final String RELATIVE_WATCHERS_PATH = "/watchers";

    public static final String PATH = JiraBaseRoutes.PATH + "/issue";
    public static final String ISSUE = JiraBaseRoutes.PATH + "/issue/%s";

    public static final String CREATE_META = JiraBaseRoutes.PATH + "/issue/createmeta";

    public static final String EDIT_META = JiraBaseRoutes.PATH + "/issue/%s/editmeta";

    /**
     * For example, formatting with key ABC-1 gives "/rest/api/latest/issue/ABC-1/comment".
     */
    public static final String COMMENT = JiraBaseRoutes.PATH + "/issue/%s" + RELATIVE_COMMENT_PATH;

}
