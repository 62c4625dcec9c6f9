/*
 * Reads project details and project roles from Jira by following the self URLs carried on the DTOs
 * passed in. getProject fills the caller's ProjectDTO with the fetched data and returns that same
 * object. getProjectRoles unwraps the role list from ProjectRoleWrapperDTO. As in the sibling
 * services there is one eagerly created instance, though getInstance here returns the concrete
 * class rather than its interface.
 */
package com.elmevik.flyzuki.services.concerns.implementations;

import com.elmevik.flyzuki.entities.ProjectDTO;
import com.elmevik.flyzuki.entities.ProjectRoleDTO;
import com.elmevik.flyzuki.entities.wrappers.ProjectRoleWrapperDTO;
import com.elmevik.flyzuki.exceptions.ZukiBaseException;
import com.elmevik.flyzuki.exceptions.ZukiUnknownException;
import com.elmevik.flyzuki.services.concerns.IJiraProjects;
import com.elmevik.flyzuki.utils.NullAwareBeanUtils;
import com.sun.jersey.api.client.ClientResponse;

import java.util.List;

public class JiraProjects extends BaseJiraService implements IJiraProjects {

    private static JiraProjects instance = new JiraProjects();

    /**
     * Don't let anybody else instantiate this class
     */
    private JiraProjects() {}

    public static synchronized JiraProjects getInstance() {
        return instance;
    }

    @Override
    public ProjectDTO getProject(ProjectDTO project) throws ZukiBaseException {
        // project.getSelf() must be set, since the request goes to that URL as given.
        ClientResponse response = createResponse("GET", project.getSelf());

        ProjectDTO projectDTO = readResponseTemplate(
                response,
                new BaseJiraService.ReadResponseFromClient<ProjectDTO>() {

                    @Override
                    public ProjectDTO readValue(ClientResponse response) throws Exception {
                        return response.getEntity(
                                ProjectDTO.class
                        );
                    }
                }
        );

        // The fetched values are copied onto the caller's project and that object is returned, so
        // other references to it see the refreshed data. Any failure during the copy is printed
        // and rethrown as ZukiUnknownException.
        try {
            NullAwareBeanUtils.getInstance().copyProperties(project, projectDTO);
            return project;
        } catch (Exception e) {
            e.printStackTrace();
            throw new ZukiUnknownException(e);
        }
    }

    @Override
    public List<ProjectDTO> getProjects() throws ZukiBaseException {
        return null;
    }

    @Override
    public List<ProjectRoleDTO> getProjectRoles(ProjectDTO project) throws ZukiBaseException {
        // The role list is fetched from the project's self URL with /role appended.
        ClientResponse response = createResponse("GET", project.getSelf()+"/role");

        ProjectRoleWrapperDTO projectRoleWrapper = readResponseTemplate(response, new BaseJiraService.ReadResponseFromClient<ProjectRoleWrapperDTO>() {
            @Override
            public ProjectRoleWrapperDTO readValue(ClientResponse response) throws Exception {
                return response.getEntity(ProjectRoleWrapperDTO.class);
            }
        });

        return projectRoleWrapper.getProjectRoles();
    }

    /**
     * Fetches a single role from its own self URL.
     */
    private ProjectRoleDTO getProjectRole(ProjectRoleDTO projectRole) throws ZukiBaseException {
        ClientResponse response = createResponse("GET", projectRole.getSelf());
        return readResponseTemplate(response, new BaseJiraService.ReadResponseFromClient<ProjectRoleDTO>() {
            @Override
            public ProjectRoleDTO readValue(ClientResponse response) throws Exception {
                return response.getEntity(ProjectRoleDTO.class);
            }
        });
    }
}
