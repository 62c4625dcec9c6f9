/*
 * Holds the permission map from a JSON response keyed "permissions" and answers whether editing an
 * issue or managing its watcher list is allowed. The map is filled through setAbilities and
 * queried by permission name.
 */
package com.elmevik.flyzuki.entities;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

public class PermissionsDTO extends BaseDTO {

    /**
     * Permission names used as keys into abilities. The map looks them up by string equality, so
     * they must match the response's keys exactly. Only EDIT_ISSUE and MANAGE_WATCHER_LIST are
     * read by the methods shown.
     */
    private static String EDIT_ISSUE = "EDIT_ISSUE";
    private static String VIEW_VERSION_CONTROL = "VIEW_VERSION_CONTROL";
    private static String CLOSE_ISSUE = "CLOSE_ISSUE";
    private static String CREATE_SHARED_OBJECTS = "CREATE_SHARED_OBJECTS";
    private static String VIEW_VOTERS_AND_WATCHERS = "VIEW_VOTERS_AND_WATCHERS";
    private static String WORKLOG_DELETE_OWN = "WORKLOG_DELETE_OWN";
    private static String WORKLOG_EDIT_OWN = "WORKLOG_EDIT_OWN";
    private static String LINK_ISSUE = "LINK_ISSUE";
    private static String BROWSE = "BROWSE";
    private static String DELETE_ISSUE = "DELETE_ISSUE";
    private static String CREATE_ISSUE = "CREATE_ISSUE";
    private static String COMMENT_DELETE_ALL = "COMMENT_DELETE_ALL";
    private static String MANAGE_WATCHER_LIST = "MANAGE_WATCHER_LIST";
    private static String ASSIGN_ISSUE = "ASSIGN_ISSUE";
    private static String ATTACHMENT_DELETE_OWN = "ATTACHMENT_DELETE_OWN";
    private static String SET_ISSUE_SECURITY = "SET_ISSUE_SECURITY";
    private static String MANAGE_GROUP_FILTER_SUBSCRIPTIONS = "MANAGE_GROUP_FILTER_SUBSCRIPTIONS";
    private static String MOVE_ISSUE = "MOVE_ISSUE";
    private static String CREATE_ATTACHMENT = "CREATE_ATTACHMENT";
    private static String SCHEDULE_ISSUE = "SCHEDULE_ISSUE";
    private static String ATTACHMENT_DELETE_ALL = "ATTACHMENT_DELETE_ALL";
    private static String ADMINISTER = "ADMINISTER";
    private static String BULK_CHANGE = "BULK_CHANGE";
    private static String WORKLOG_EDIT_ALL = "WORKLOG_EDIT_ALL";
    private static String VIEW_WORKFLOW_READONLY = "VIEW_WORKFLOW_READONLY";
    private static String WORK_ISSUE = "WORK_ISSUE";
    private static String PROJECT_ADMIN = "PROJECT_ADMIN";
    private static String SYSTEM_ADMIN = "SYSTEM_ADMIN";
    private static String WORKLOG_DELETE_ALL = "WORKLOG_DELETE_ALL";
    private static String ASSIGNABLE_USER = "ASSIGNABLE_USER";
    private static String USER_PICKER = "USER_PICKER";
    private static String COMMENT_EDIT_OWN = "COMMENT_EDIT_OWN";
    private static String COMMENT_DELETE_OWN = "COMMENT_DELETE_OWN";
    private static String USE = "USE";
    private static String COMMENT_EDIT_ALL = "COMMENT_EDIT_ALL";
    private static String MODIFY_REPORTER = "MODIFY_REPORTER";
    private static String COMMENT_ISSUE = "COMMENT_ISSUE";
    private static String RESOLVE_ISSUE = "RESOLVE_ISSUE";

    /**
     * Created once and never reassigned, so a reference obtained from getAbilities keeps seeing
     * later updates.
     */
    private Map<String, PermissionDTO> abilities = new HashMap<String, PermissionDTO>();

    public Map<String, PermissionDTO> getAbilities() {
        return abilities;
    }

    @JsonProperty("permissions")
    public void setAbilities(Map<String, PermissionDTO> abilities) {
        // Replaces the contents rather than the map: entries from an earlier response are dropped
        // first, then all new ones are copied in. A null argument makes putAll throw
        // NullPointerException.
        this.abilities.clear();
        this.abilities.putAll(abilities);
    }

    public boolean isAbleToEditIssue() {
        // A key the response lacks means no permission.
        return abilities.containsKey(EDIT_ISSUE) && abilities.get(EDIT_ISSUE).havePermission();
    }

    public boolean isAbleToManageWatchList() {
        // Same lookup and rule as isAbleToEditIssue, keyed by MANAGE_WATCHER_LIST.
        return abilities.containsKey(MANAGE_WATCHER_LIST) && abilities.get(MANAGE_WATCHER_LIST).havePermission();
    }

}
