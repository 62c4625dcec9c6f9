/*
 * Fetches Jira reference data over the REST API: statuses, priorities, resolutions, issue types,
 * projects and assignable users. It also downloads raw content from any URL. Statuses and
 * resolutions are stored in CacheManager as maps keyed by id, while the other lookups return their
 * lists straight to the caller. deleteCachedData clears CacheManager and the create-issue metadata
 * held by the application. List responses are read as a string and decoded with getMapper() and a
 * TypeReference, because a generic List type cannot be named with a plain class literal.
 */
package com.elmevik.flyzuki.services.concerns.implementations;

import com.fasterxml.jackson.core.type.TypeReference;
import com.elmevik.flyzuki.ZukiApp;
import com.elmevik.flyzuki.activities.CreateIssueActivity;
import com.elmevik.flyzuki.entities.IssueTypeDTO;
import com.elmevik.flyzuki.entities.Login;
import com.elmevik.flyzuki.entities.PriorityDTO;
import com.elmevik.flyzuki.entities.ProjectDTO;
import com.elmevik.flyzuki.entities.ResolutionDTO;
import com.elmevik.flyzuki.entities.StatusDTO;
import com.elmevik.flyzuki.entities.UserDTO;
import com.elmevik.flyzuki.exceptions.ZukiBaseException;
import com.elmevik.flyzuki.services.concerns.IJiraMetadata;
import com.elmevik.flyzuki.utils.CacheManager;
import com.elmevik.flyzuki.utils.routes.UriParamsCreator;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.filter.HTTPBasicAuthFilter;

import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class JiraMetadata extends BaseJiraService implements IJiraMetadata {

    /**
     * Single shared instance, created when the class loads.
     */
    private static JiraMetadata instance = new JiraMetadata();

    /**
     * Don't let anybody else instantiate this class
     */
    private JiraMetadata() {}

    public static synchronized IJiraMetadata getInstance() {
        return instance;
    }

    @Override
    public void loadStatuses() throws ZukiBaseException {
        // Loads every status and caches it. Callers read the statuses back through CacheManager,
        // since this method returns nothing.
        ClientResponse response = createResponse("GET", "/rest/api/latest/status");

        List<StatusDTO> statusDTOs = readResponseTemplate(response, new BaseJiraService.ReadResponseFromClient<List<StatusDTO>>() {
            @Override
            public List<StatusDTO> readValue(ClientResponse response) throws Exception {
                // The anonymous TypeReference subclass captures List<StatusDTO>, so Jackson builds
                // StatusDTO elements instead of generic maps.
                return getMapper().readValue(response.getEntity(String.class),
                        new TypeReference<List<StatusDTO>>() {
                        });
            }
        });

        // Keyed by status id, so if two entries share an id the later one in the response wins. An
        // empty response stores an empty map.
        HashMap<String, StatusDTO> statusDTOsMap = new HashMap<String, StatusDTO>();
        for (StatusDTO statusDTO : statusDTOs) {
            statusDTOsMap.put(statusDTO.getId(), statusDTO);
        }

        CacheManager.getInstance().setStatus(statusDTOsMap);
    }

    @Override
    public List<PriorityDTO> getPriorities() throws ZukiBaseException {
        ClientResponse response = createResponse("GET", "/rest/api/latest/priority");

        return readResponseTemplate(response, new BaseJiraService.ReadResponseFromClient<List<PriorityDTO>>() {
            @Override
            public List<PriorityDTO> readValue(ClientResponse response) throws Exception {
                return getMapper().readValue(response.getEntity(String.class),
                        new TypeReference<List<PriorityDTO>>() {
                        });
            }
        });
    }

    @Override
    public void loadResolutions() throws ZukiBaseException {
        ClientResponse response = createResponse("GET", "/rest/api/latest/resolution");

        List<ResolutionDTO> resolutionDTOs = readResponseTemplate(response, new BaseJiraService.ReadResponseFromClient<List<ResolutionDTO>>() {
            @Override
            public List<ResolutionDTO> readValue(ClientResponse response) throws Exception {
                return getMapper().readValue(response.getEntity(String.class),
                        new TypeReference<List<ResolutionDTO>>() {
                        });
            }
        });

        // Same id-keyed shape as the status map, with the same rule that the last entry wins for a
        // duplicate id.
        HashMap<String, ResolutionDTO> resolutionDTOMap = new HashMap<String, ResolutionDTO>();
        for (ResolutionDTO resolutionDTO : resolutionDTOs) {
            resolutionDTOMap.put(resolutionDTO.getId(), resolutionDTO);
        }

        CacheManager.getInstance().setResolutions(resolutionDTOMap);
    }

    @Override
    public List<IssueTypeDTO> getIssueTypes() throws ZukiBaseException {

        ClientResponse response = createResponse("GET", "/rest/api/latest/issuetype");

        return readResponseTemplate(response, new BaseJiraService.ReadResponseFromClient<List<IssueTypeDTO>>() {
            @Override
            public List<IssueTypeDTO> readValue(ClientResponse response) throws Exception {
                return getMapper().readValue(response.getEntity(String.class),
                        new TypeReference<List<IssueTypeDTO>>() {
                        });
            }
        });
    }

    @Override
    public List<ProjectDTO> getProjects() throws ZukiBaseException {
        Map<String, String> paramsMap = new HashMap<String, String>();
        // This createResponse overload takes the parameters as a map rather than a prebuilt query
        // string, and here it requests the projects.issuetypes.fields expansion.
        paramsMap.put("expand", "projects.issuetypes.fields");

        ClientResponse response = createResponse("GET", "/rest/api/latest/project", paramsMap);

        return readResponseTemplate(response, new BaseJiraService.ReadResponseFromClient<List<ProjectDTO>>() {
            @Override
            public List<ProjectDTO> readValue(ClientResponse response) throws Exception {
                return getMapper().readValue(response.getEntity(String.class),
                        new TypeReference<List<ProjectDTO>>() {
                        });
            }
        });
    }

    @Override
    public List<UserDTO> getUsers() throws ZukiBaseException {
        // Costs two requests: the project list first, then one assignable-user search across all
        // of those projects.
        List<ProjectDTO> projects = getProjects();

        Map<String, String> paramsMap = new HashMap<String, String>();
        // StringUtils.join uses each ProjectDTO's string form with commas between them. An empty
        // project list yields an empty string.
        paramsMap.put("projectKeys", StringUtils.join(projects, ","));

        String params = UriParamsCreator.create(paramsMap);

        ClientResponse response = createResponse("GET", "/rest/api/latest/user/assignable/multiProjectSearch" + params);

        return readResponseTemplate(response, new BaseJiraService.ReadResponseFromClient<List<UserDTO>>() {
            @Override
            public List<UserDTO> readValue(ClientResponse response) throws Exception {
                return getMapper().readValue(response.getEntity(String.class),
						new TypeReference<List<UserDTO>>() {
						});
            }
        });
    }

    @Override
    public List<UserDTO> getAssignableUsers(String issueKey) throws ZukiBaseException {
        Map<String, String> paramsMap = new HashMap<String, String>();
        // Uses the same endpoint as getProjectAssignableUsers, but scopes the users by issue key
        // instead of by project.
        paramsMap.put("issueKey", issueKey);

        String params = UriParamsCreator.create(paramsMap);

        ClientResponse response = createResponse("GET", "/rest/api/latest/user/assignable/search" + params);

        return readResponseTemplate(response, new BaseJiraService.ReadResponseFromClient<List<UserDTO>>() {
            @Override
            public List<UserDTO> readValue(ClientResponse response) throws Exception {
                return getMapper().readValue(response.getEntity(String.class),
						new TypeReference<List<UserDTO>>() {
						});
            }
        });
    }

    @Override
    public List<UserDTO> getProjectAssignableUsers(String projectKey) throws ZukiBaseException {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("project", projectKey);

        String params = UriParamsCreator.create(paramsMap);

        ClientResponse response = createResponse("GET", "/rest/api/latest/user/assignable/search" + params);

        return readResponseTemplate(response, new BaseJiraService.ReadResponseFromClient<List<UserDTO>>() {
            @Override
            public List<UserDTO> readValue(ClientResponse response) throws Exception {
                return getMapper().readValue(response.getEntity(String.class),
						new TypeReference<List<UserDTO>>() {
						});
            }
        });
    }

    @Override
    public void deleteCachedData() {
        // Calls CacheManager's own deleteCachedData first. The app-level entry below is then
        // cleared by storing null under CREATE_META_KEY rather than by removing the key.
        CacheManager.getInstance().deleteCachedData();
        // The create metadata is cached too, in the app.
        ZukiApp.getApplication().addObjectToCache(CreateIssueActivity.CREATE_META_KEY, null);
    }

    @Override
    public InputStream getData(String strUrl) throws ZukiBaseException {
        // Builds a new Jersey client on every call instead of going through createResponse. The
        // URL can therefore be absolute and point at any host, and redirects are followed.
        Client client = Client.create();
        client.setFollowRedirects(true);

        Login login = CacheManager.getInstance().getLogin();
        // Basic authentication is added only when a login is cached and the URL's host equals the
        // login host. The stored user name and password therefore go only to that host, and any
        // other request is sent without credentials.
        if (login != null && isLoginHost(strUrl, login.getHost())) {
            client.addFilter(new HTTPBasicAuthFilter(login.getUserName(), login.getPassword()));
        }

        ClientResponse response = client.resource(strUrl).get(ClientResponse.class);

        return readResponseTemplate(response, new BaseJiraService.ReadResponseFromClient<InputStream>() {
                    @Override
                    public InputStream readValue(ClientResponse response) throws Exception {
                        // The body comes back as an open stream, which the caller must read and
                        // close.
                        return response.getEntity(InputStream.class);
                    }
                }
        );
    }

    /**
     * Compares host names only, ignoring case, scheme and port. A null argument, an unparseable
     * value or a URL without a host gives false.
     */
    private static boolean isLoginHost(String strUrl, String host) {
        if (strUrl == null || host == null) {
            return false;
        }
        try {
            String urlHost = new URI(strUrl).getHost();
            // A host stored without a scheme gets a // prefix, because java.net.URI would
            // otherwise read text like tracker:8080 as a scheme with an opaque part and report no
            // host. With the prefix it parses to host tracker, which matches a URL on TRACKER at
            // any port.
            String loginHost = host.contains("://")
                    ? new URI(host).getHost()
                    : new URI("//" + host).getHost();
            return urlHost != null && loginHost != null && urlHost.equalsIgnoreCase(loginHost);
        } catch (URISyntaxException e) {
            return false;
        }
    }

}
