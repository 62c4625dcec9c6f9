/*
 * Serves as a single entry point that hands out one service object per Jira service interface. It
 * holds no state of its own, and each accessor just forwards to that class's getInstance.
 * JiraIssues, JiraMetadata and JiraProjects therefore come back as the same object on every call.
 */
package com.elmevik.flyzuki.services.concerns.implementations;

import com.elmevik.flyzuki.services.concerns.IJiraAdditional;
import com.elmevik.flyzuki.services.concerns.IJiraIssue;
import com.elmevik.flyzuki.services.concerns.IJiraIssues;
import com.elmevik.flyzuki.services.concerns.IJiraMetadata;
import com.elmevik.flyzuki.services.concerns.IJiraProjects;
import com.elmevik.flyzuki.services.concerns.IJiraServices;
import com.elmevik.flyzuki.services.concerns.IJiraUsers;

public class JiraServices implements IJiraServices {

    /**
     * Created eagerly, like the service singletons it returns.
     */
    private static JiraServices instance = new JiraServices();

    /**
     * Don't let anybody else instantiate this class
     */
    private JiraServices() {}

    public static synchronized IJiraServices getInstance() {
        return instance;
    }

    @Override
    public IJiraUsers manageUsers() {
        return JiraUsers.getInstance();
    }

    @Override
    public IJiraIssue manageIssue() {
        return JiraIssue.getInstance();
    }

    @Override
    public IJiraIssues manageIssues() {
        return JiraIssues.getInstance();
    }

    @Override
    public IJiraProjects manageProjects() {
        return JiraProjects.getInstance();
    }

    @Override
    public IJiraMetadata manageMetadata() {
        return JiraMetadata.getInstance();
    }

    @Override
    public IJiraAdditional manageAdditional() {
        return JiraAdditional.getInstance();
    }

}
