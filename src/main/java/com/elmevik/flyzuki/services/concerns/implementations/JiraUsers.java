/*
 * Handles user login against a host, reads the current user's permissions, searches users
 * assignable in a project, and fetches a single user record. Each request is built with
 * createResponse and handed to readResponseTemplate together with a small callback that turns the
 * response body into the result type. performLogin stores or updates the Login in CacheManager,
 * fetches the user, and only then records the login, so getUser(String) depends on a Login already
 * being cached.
 */
package com.elmevik.flyzuki.services.concerns.implementations;

import com.fasterxml.jackson.core.type.TypeReference;
import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.ZukiApp;
import com.elmevik.flyzuki.entities.Login;
import com.elmevik.flyzuki.entities.PermissionsDTO;
import com.elmevik.flyzuki.entities.ProjectDTO;
import com.elmevik.flyzuki.entities.UserDTO;
import com.elmevik.flyzuki.exceptions.ZukiBaseException;
import com.elmevik.flyzuki.services.concerns.IJiraUsers;
import com.elmevik.flyzuki.services.routes.JiraBaseRoutes;
import com.elmevik.flyzuki.services.routes.JiraUsersRoutes;
import com.elmevik.flyzuki.utils.CacheManager;
import com.elmevik.flyzuki.utils.routes.UriParamsCreator;
import com.sun.jersey.api.client.ClientResponse;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p/>
 * Implementation of the JiraUsers service concern
 */
public class JiraUsers extends BaseJiraService implements IJiraUsers {

    /**
     * Created eagerly when the class loads; the private constructor leaves getInstance as the only
     * way to reach this object.
     */
    private static JiraUsers instance = new JiraUsers();

    private JiraUsers() {
    }

    public synchronized static IJiraUsers getInstance() {
        return instance;
    }

    @Override
    public void performLogin(String userName, String password, String host)
            throws ZukiBaseException {
        Login login;
        // With no stored credentials, a fresh Login with an empty third argument is created and
        // cached. Otherwise the cached Login is changed in place, so every other holder of that
        // object sees the new host, user name and password.
        if (!ZukiApp.getApplication().hasUserCredentials()) {
            login = new Login(userName, password, "", host);
            CacheManager.getInstance().setLogin(login);
        } else {
            login = CacheManager.getInstance().getLogin();
            login.setHost(host);
            login.setUserName(userName);
            login.setPassword(password);
        }
        // The user is fetched before CacheManager.login runs. If getUser throws, the cached Login
        // already holds the new values but no logged-in user is recorded.
        UserDTO user = getUser(login, userName);
        CacheManager.getInstance().login(login, user);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public PermissionsDTO getPermissions() throws ZukiBaseException {
        ClientResponse response = createResponse("GET",
                JiraBaseRoutes.MY_PERMISSIONS);

        return readResponseTemplate(response,
                new ReadResponseFromClient<PermissionsDTO>() {

                    @Override
                    public PermissionsDTO readValue(ClientResponse response) throws Exception {
                        return response.getEntity(PermissionsDTO.class);
                    }
                });
    }

    @Override
    public List<UserDTO> assignableSearch(ProjectDTO project, String searchString)
            throws ZukiBaseException {
        // The project key and the search text (sent as "username") become the query string
        // appended to the assignable search route.
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("project", project.getKey());
        paramsMap.put("username", searchString);

        String params = UriParamsCreator.create(paramsMap);

        ClientResponse response = createResponse("GET", JiraUsersRoutes.ASSIGNABLE_SEARCH + params);

        return readResponseTemplate(response,
                new ReadResponseFromClient<List<UserDTO>>() {

                    @Override
                    public List<UserDTO> readValue(ClientResponse response) throws Exception {
                        // The body is read as a String and parsed with the shared mapper through a
                        // TypeReference, because a generic List<UserDTO> cannot be passed to
                        // getEntity as a plain class literal.
                        return getMapper().readValue(response.getEntity(String.class),
                                new TypeReference<List<UserDTO>>() {
                                });

                    }
                });
    }

    public UserDTO getUser(Login login, String userName) throws ZukiBaseException {
        // Credentials from the Login are applied only while no user is logged in; later calls keep
        // whatever credentials are already set.
        if (CacheManager.getInstance().getLoggedInUser() == null) {
            setUsernamePassword(login.getUserName(), login.getPassword());
        }
        // Unlike the other requests here, the URL is prefixed with login.getHostWithVerb(), so it
        // targets the Login passed in rather than relying on cached state.
        ClientResponse response = createResponse("GET", login.getHostWithVerb() + JiraUsersRoutes.PATH
                + UriParamsCreator.create(Collections.singletonMap("username", userName)));
        // These string resources give the error title and message that readResponseTemplate uses
        // for this call.
        int titleId = R.string.error_title_get_logged_in_user,
                errorId = R.string.error_message_get_logged_in_user;

        return readResponseTemplate(response, titleId, errorId,
                new ReadResponseFromClient<UserDTO>() {

                    @Override
                    public UserDTO readValue(ClientResponse response) throws Exception {
                        return response.getEntity(UserDTO.class);
                    }
                });
    }

    /**
     * Reads the Login from CacheManager, so performLogin or a setLogin must have run first.
     */
    public UserDTO getUser(String userName) throws ZukiBaseException {
        Login login = CacheManager.getInstance().getLogin();
        return getUser(login, userName);
    }

}
