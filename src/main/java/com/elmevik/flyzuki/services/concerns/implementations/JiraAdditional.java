/*
 * Fetches the server info and the user's favourite filters from the Jira REST API through
 * BaseJiraService's request and response helpers. The single instance is created when the class
 * loads, so one client is built and getInstance always returns that object. Each call sends a GET
 * with a relative path, so the cached login's host is put in front of it.
 */
package com.elmevik.flyzuki.services.concerns.implementations;

import com.fasterxml.jackson.core.type.TypeReference;
import com.elmevik.flyzuki.entities.IssueDTO;
import com.elmevik.flyzuki.entities.JiraFilterDTO;
import com.elmevik.flyzuki.entities.ServerInfoDTO;
import com.elmevik.flyzuki.exceptions.ZukiBaseException;
import com.elmevik.flyzuki.services.concerns.IJiraAdditional;
import com.sun.jersey.api.client.ClientResponse;

import java.util.List;

/**
 * Manages the additional to Jira operations.
 *
 */
public class JiraAdditional extends BaseJiraService implements IJiraAdditional {

    private static JiraAdditional instance = new JiraAdditional();

    private JiraAdditional() {
        super();
    }

    public static synchronized IJiraAdditional getInstance() {
        return instance;
    }

    @Override
    public ServerInfoDTO getServerInfo() throws ZukiBaseException {
        ClientResponse response = createResponse(METHOD_GET,
                "/rest/api/latest/serverInfo");
        // The reply is read straight into the DTO by Jersey's JSON provider.
        return readResponseTemplate(response, new ReadResponseFromClient<ServerInfoDTO>() {
            @Override
            public ServerInfoDTO readValue(ClientResponse res) throws Exception {
                return res.getEntity(ServerInfoDTO.class);
            }
        });
    }

    @Override
    public List<JiraFilterDTO> getFavouriteFilters() throws ZukiBaseException {
        ClientResponse response = createResponse(METHOD_GET,
                "/rest/api/latest/filter/favourite");
        return readResponseTemplate(response, new ReadResponseFromClient<List<JiraFilterDTO>>() {
            @Override
            public List<JiraFilterDTO> readValue(ClientResponse res) throws Exception {
                // The list is read as text and mapped with a TypeReference so the element type
                // survives generic erasure and the JiraFilterDTO entries are built.
                String jsonValue = res.getEntity(String.class);
                return getMapper().readValue(jsonValue, new TypeReference<List<JiraFilterDTO>>() {
                });
            }
        });
    }

    @Override
    public List<IssueDTO> textSearch(String searchCriteria, int limit) throws ZukiBaseException {
        return null;
    }

    @Override
    public boolean restEnabledFlag() {
        return false;
    }
}
