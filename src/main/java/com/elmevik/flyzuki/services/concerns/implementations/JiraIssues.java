/*
 * Builds Jira REST search requests for lists of issues and returns each decoded response as a
 * SearchDTO. Most public methods assemble a JQLQuery from IssueDTO and ProjectDTO helpers, while
 * the filter-based ones start from a saved filter's search URL. Each then adds query parameters
 * for fields, expansions and paging, sends a GET through createResponse, and hands the response to
 * readResponseTemplate with a reader that deserialises the body. The getIssues overloads with a
 * UserDTO, a ProjectDTO or neither all go through buildGetIssues, passing null for whichever is
 * missing.
 */
package com.elmevik.flyzuki.services.concerns.implementations;

import android.net.Uri;

import com.elmevik.flyzuki.entities.IssueDTO;
import com.elmevik.flyzuki.entities.IssueOptions;
import com.elmevik.flyzuki.entities.JiraFilterDTO;
import com.elmevik.flyzuki.entities.ProjectDTO;
import com.elmevik.flyzuki.entities.SearchDTO;
import com.elmevik.flyzuki.entities.UserDTO;
import com.elmevik.flyzuki.exceptions.ZukiBaseException;
import com.elmevik.flyzuki.services.concerns.IJiraIssues;
import com.elmevik.flyzuki.utils.UrlUtils;
import com.elmevik.flyzuki.utils.jql.helpers.JQLQuery;
import com.elmevik.flyzuki.utils.jql.helpers.JQLWhereComponent;
import com.elmevik.flyzuki.utils.routes.UriParamsCreator;
import com.sun.jersey.api.client.ClientResponse;

import java.util.HashMap;
import java.util.Map;

public class JiraIssues extends BaseJiraService implements IJiraIssues {

    /**
     * Created eagerly when the class loads, so getInstance needs no null check and every caller
     * shares this one object.
     */
    private static JiraIssues instance = new JiraIssues();

    /**
     * Don't let anybody else instantiate this class
     */
    private JiraIssues() {}

    public static synchronized IJiraIssues getInstance() {
        return instance;
    }

    @Override
    public SearchDTO getIssues(IssueOptions issueOptions) throws ZukiBaseException {
        // With neither a user nor a project, buildGetIssues starts from an empty query.
        return this.buildGetIssues(issueOptions, null, null);
    }

    @Override
    public SearchDTO getIssues(IssueOptions issueOptions, UserDTO user) throws ZukiBaseException {
        // With a user, ASSIGNED_TO_USER filters on that user instead of IssueDTO.assignedToMe(),
        // and REPORTED and RESOLVED are built for that user.
        return this.buildGetIssues(issueOptions, user, null);
    }

    @Override
    public SearchDTO getIssues(IssueOptions issueOptions, ProjectDTO project) throws ZukiBaseException {
        // A project seeds the query with ProjectDTO.find on its key, merged with the not-closed
        // condition.
        return this.buildGetIssues(issueOptions, null, project);
    }

    @Override
    public SearchDTO getIssues(IssueOptions issueOptions, String issueKeysJoined) throws ZukiBaseException {
        return null;
    }

    @Override
    public SearchDTO getFeedIssues(SearchDTO pagination) throws ZukiBaseException {
        // Feed search, paged by the given SearchDTO. The expansions ask Jira for field names,
        // change history and rendered fields, and the fields value adds comments and attachments
        // to the navigable set.
        Uri.Builder uriBuilder = UrlUtils.uriBuilderFromStringUri("/rest/api/latest/search");

        uriBuilder.appendQueryParameter("expand", "names,changelog,renderedFields");

        uriBuilder.appendQueryParameter("fields", "*navigable,comment,attachment");

        // startAt is always sent, so a value of 0 requests the first page.
        uriBuilder.appendQueryParameter("startAt", Integer.toString(pagination.getStartAt()));

        // maxResults is sent only when positive, so 0 or a negative value leaves the page size to
        // the server.
        if (pagination.getMaxResults() > 0) {
            uriBuilder.appendQueryParameter("maxResults", Integer.toString(pagination.getMaxResults()));
        }

        // The JQL is IssueDTO.watched() joined by OR with the raw text currentUser(), with the
        // date sort from IssueDTO.sortByDate() merged on. Uri.Builder encodes the finished string
        // as a query value.
        uriBuilder.appendQueryParameter("jql",
                (new JQLQuery())
                        .joinByOR(
                                IssueDTO.watched(),
                                IssueDTO.byRawText("currentUser()")
                        )
                        .merge(IssueDTO.sortByDate())
                        .getQuery()
        );

        ClientResponse response = this.createResponse("GET", uriBuilder.build().toString());
        // The reader passed to readResponseTemplate asks Jersey to map the response body onto
        // SearchDTO.
        return this.readResponseTemplate(response, new ReadResponseFromClient<SearchDTO>() {

            @Override
            public SearchDTO readValue(ClientResponse response) throws Exception {
                return response.getEntity(
                        SearchDTO.class
                );
            }
        });
    }

    @Override
    public SearchDTO getIssues(JiraFilterDTO jiraFilter, SearchDTO search) throws ZukiBaseException {
        // Starts from the saved filter's search URL rather than the search path, then appends
        // field, expansion and paging parameters, using the same startAt and maxResults rules as
        // getFeedIssues.
        Uri.Builder uriBuilder = UrlUtils.uriBuilderFromStringUri(jiraFilter.getSearchUrl());

        // *all requests every field, not only the navigable ones that getFeedIssues asks for.
        uriBuilder.appendQueryParameter("fields", "*all");

        uriBuilder.appendQueryParameter("expand", "names,changelog,renderedFields");

        uriBuilder.appendQueryParameter("startAt", Integer.toString(search.getStartAt()));

        if (search.getMaxResults() > 0) {
            uriBuilder.appendQueryParameter("maxResults", Integer.toString(search.getMaxResults()));
        }

        ClientResponse response = this.createResponse("GET", uriBuilder.build().toString());
        return this.readResponseTemplate(response, new ReadResponseFromClient<SearchDTO>() {

            @Override
            public SearchDTO readValue(ClientResponse response) throws Exception {
                return response.getEntity(
                        SearchDTO.class
                );
            }
        });
    }

    @Override
    public SearchDTO watchedIssues(IssueOptions issueOptions) throws ZukiBaseException {
        return this.watchedIssues(issueOptions, null);
    }

    @Override
    public SearchDTO watchedIssues(IssueOptions issueOptions, ProjectDTO project) throws ZukiBaseException {
        // With no project, the query matches issues where the watcher is currentUser(). A project
        // replaces that condition with equality on the project key instead of adding to it.
        JQLQuery query;

        if(project == null) {
            query = new JQLQuery(
                    new JQLWhereComponent(
                            "watcher",
                            "currentUser()",
                            JQLWhereComponent.OPERATIONS.EQ
                    )
            );
        } else {
            query = new JQLQuery(
                    new JQLWhereComponent(
                            "project",
                            project.getKey(),
                            JQLWhereComponent.OPERATIONS.EQ
                    )
            );
        }

        // getOrderOptions must not be null, because a switch on a null enum throws
        // NullPointerException. Options other than PRIORITY and DATE add no sort clause.
        switch (issueOptions.getOrderOptions()) {
            case PRIORITY:
                query.merge(IssueDTO.byPriority());
                break;
            case DATE:
                query.merge(IssueDTO.sortByDate());
                break;
            default:
                break;
        }

        // The not-closed condition is merged after the sort, in both the watcher and the project
        // branch.
        query = query.merge(IssueDTO.notClosed());

        // These parameters go through UriParamsCreator and carry no startAt or maxResults, so only
        // the first page comes back, sized by the server.
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("jql", query.getQuery());
        paramsMap.put("fields", "*all");
        paramsMap.put("expand", "names,changelog,renderedFields");

        String params = UriParamsCreator.create(paramsMap);

        ClientResponse response = createResponse("GET", "/rest/api/latest/search" + params);
        return this.readResponseTemplate(response, new ReadResponseFromClient<SearchDTO>() {

            @Override
            public SearchDTO readValue(ClientResponse response) throws Exception {
                return response.getEntity(
                        SearchDTO.class
                );
            }
        });
    }

    @Override
    public SearchDTO getLightFilterSearch(JiraFilterDTO jiraFilter) throws ZukiBaseException {
        // Asks for issue keys only and adds no paging, so the result is one server-sized page of
        // keys for whatever the filter matches.
        Uri.Builder uriBuilder = UrlUtils.uriBuilderFromStringUri(jiraFilter.getSearchUrl());

        uriBuilder.appendQueryParameter("fields", "key"); // Fields param

        ClientResponse response = this.createResponse("GET", uriBuilder.build().toString());
        return this.readResponseTemplate(response, new ReadResponseFromClient<SearchDTO>() {

            @Override
            public SearchDTO readValue(ClientResponse response) throws Exception {
                return response.getEntity(
                        SearchDTO.class
                );
            }
        });
    }

    @Override
    public SearchDTO search(IssueOptions issueOptions, String term)
            throws ZukiBaseException {
        // Matches IssueDTO.byText(term) OR IssueDTO.byKey(term), so the same term is tried both as
        // text and as an issue key.
        JQLQuery query = (new JQLQuery()).joinByOR(
                IssueDTO.byText(term),
                IssueDTO.byKey(term)
        );

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("jql",            query.getQuery());
        // With validateQuery set to false, Jira is asked not to validate the JQL, since a
        // free-text term used as an issue key may not be a valid key.
        paramsMap.put("validateQuery",  "false");
        paramsMap.put("fields",         "*all");
        paramsMap.put("expand",         "names,changelog,renderedFields");

        String params = UriParamsCreator.create(paramsMap);

        ClientResponse response = this.createResponse("GET", "/rest/api/latest/search" + params);
        return this.readResponseTemplate(response, new ReadResponseFromClient<SearchDTO>() {

            @Override
            public SearchDTO readValue(ClientResponse response) throws Exception {
                return response.getEntity(
                        SearchDTO.class
                );
            }
        });
    }

    /**
     * Builds the JQL for the IssueOptions overloads in a fixed order: an optional project seed,
     * then the filter option, then the sort, then the not-closed condition. Paging comes from
     * issueOptions.getSearchDTO(), which therefore must not be null.
     */
    private SearchDTO buildGetIssues(
            IssueOptions issueOptions,
            UserDTO assignedUser,
            ProjectDTO project
    ) throws ZukiBaseException {
        JQLQuery query;

        if (project == null) {
            query = new JQLQuery();
        } else {
            query = ProjectDTO.find(project.getKey());
            query = query.merge(IssueDTO.notClosed());
        }

        // Filter options may be null. In that case only the project seed, the sort and the
        // not-closed condition apply.
        if (issueOptions.getFilterOptions() != null) {
            switch (issueOptions.getFilterOptions()) {
                case REPORTED:
                    // REPORTED and RESOLVED replace the query built so far, so a project seed does
                    // not carry into them. Both receive assignedUser as passed, which is null when
                    // it comes from the plain or the project overload.
                    query = IssueDTO.reportedFromUser(assignedUser).merge(IssueDTO.notClosed());
                    break;
                case RESOLVED:
                    query = IssueDTO.assignedToUser(assignedUser).merge(IssueDTO.resolved());
                    break;
                case ASSIGNED_TO_USER:
                    // Without an explicit user, the filter falls back to IssueDTO.assignedToMe().
                    if (assignedUser == null) {
                        query = query.merge(IssueDTO.assignedToMe());
                    } else {
                        query = query.merge(IssueDTO.assignedToUser(assignedUser));
                    }
                    break;
                default:
                    break;
            }
        }

        // As in watchedIssues, a null getOrderOptions throws NullPointerException here, unlike the
        // null-checked filter options above.
        switch (issueOptions.getOrderOptions()) {
            case PRIORITY:
                query.merge(IssueDTO.byPriority());
                break;
            case DATE:
                query.merge(IssueDTO.sortByDate());
                break;
            default:
                break;
        }

        // Applied last on every path, whichever filter branch ran.
        query = query.merge(IssueDTO.notClosed());

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("jql", query.getQuery());
        paramsMap.put("fields", "*all");
        paramsMap.put("expand", "names,changelog,renderedFields");

        // Example: startAt 50 with maxResults 25 asks for issues 51 to 75, while maxResults 0
        // omits the parameter and leaves the page size to the server.
        paramsMap.put(
                "startAt",
                Integer.toString(issueOptions.getSearchDTO().getStartAt())
        );

        if (issueOptions.getSearchDTO().getMaxResults() > 0) {
            paramsMap.put("maxResults", Integer.toString(issueOptions.getSearchDTO().getMaxResults()));
        }

        String params = UriParamsCreator.create(paramsMap);

        ClientResponse response = createResponse("GET", "/rest/api/latest/search" + params);
        return readResponseTemplate(response, new BaseJiraService.ReadResponseFromClient<SearchDTO>() {

            @Override
            public SearchDTO readValue(ClientResponse response) throws Exception {
                return response.getEntity(
                        SearchDTO.class
                );
            }
        });
    }

}
