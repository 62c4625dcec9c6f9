package com.elmevik.flyzuki.activities.fragments;

import com.elmevik.flyzuki.AppTestBase;
import com.elmevik.flyzuki.ZukiApp;
import com.elmevik.flyzuki.entities.IssueDTO;
import com.elmevik.flyzuki.entities.IssueOptions;
import com.elmevik.flyzuki.entities.SearchDTO;
import com.elmevik.flyzuki.entities.enums.IssueSearchOptions;
import com.elmevik.flyzuki.services.JiraFactory;
import com.elmevik.flyzuki.services.concerns.IJiraIssues;
import com.elmevik.flyzuki.utils.ProjectColorManager;
import com.elmevik.flyzuki.utils.UrlUtils;
import com.elmevik.flyzuki.utils.jql.helpers.JQLQuery;
import com.elmevik.flyzuki.utils.jql.helpers.JQLWhereComponent;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the issue lists rest on: paging, the issues each list's JQL selects, the project colours. */
public class IssueListRulesTest extends AppTestBase {

    /** Pages as the lists turn them: the next page starts after the last, and the last is known at the total. */
    @Test
    public void pagesEndAtTheTotal() throws Exception {
        storeLicensedLogin();
        IJiraIssues issues = JiraFactory.getJiraServices().manageIssues();
        SearchDTO page = issues.getIssues(new IssueOptions(IssueSearchOptions.ALL, IssueSearchOptions.DATE, new SearchDTO(0, 4)));
        assertTrue(page.isFirstPage());
        assertFalse(page.isLastPage());
        List<String> keys = keys(page);
        page.nextPage();
        page = issues.getIssues(new IssueOptions(IssueSearchOptions.ALL, IssueSearchOptions.DATE, page));
        assertFalse(page.isFirstPage());
        assertTrue(page.isLastPage());
        keys.addAll(keys(page));
        assertEquals(Arrays.asList("PROJ-5", "PROJ-3", "PROJ-2", "PROJ-6", "PROJ-1", "OPS-1"), keys);
        page.resetIndex();
        assertTrue(page.isFirstPage());

        // six open issues in pages of three: the second page is the last, and one page of six is the only one
        SearchDTO second = new SearchDTO(0, 3);
        second.nextPage();
        assertTrue(issues.getIssues(new IssueOptions(IssueSearchOptions.ALL, IssueSearchOptions.DATE, second)).isLastPage());
        assertTrue(issues.getIssues(new IssueOptions(IssueSearchOptions.ALL, IssueSearchOptions.DATE, new SearchDTO(0, 6))).isLastPage());
    }

    /** The feed takes issues the user watches, closed ones too, or whose text names the user; my issues only open ones. */
    @Test
    public void feedSelectsWatchedOrMentioningIssuesAndMyIssuesOpenAssignedOnes() throws Exception {
        storeLicensedLogin();
        IJiraIssues issues = JiraFactory.getJiraServices().manageIssues();
        JiraFactory.getJiraServices().manageIssue().changeWatch(byKey("PROJ-4"), true);
        JiraFactory.getJiraServices().manageIssue().changeWatch(byKey("PROJ-3"), false);

        assertEquals(Arrays.asList("PROJ-3", "PROJ-1", "PROJ-4"), keys(issues.getFeedIssues(new SearchDTO(0, 25))));
        assertEquals(Arrays.asList("PROJ-2", "PROJ-1"), keys(issues.getIssues(
                new IssueOptions(IssueSearchOptions.ASSIGNED_TO_USER, IssueSearchOptions.DATE, new SearchDTO(0, 25)))));
    }

    /** New projects take the palette's colours in turn and wrap; a project keeps its colour, the last one too. */
    @Test
    public void projectsKeepTheColourTheyWereGiven() {
        ZukiApp app = ZukiApp.getApplication();
        int[] colors = ProjectColorManager.getProjectColors(app, true);
        assertEquals(5, colors.length);
        List<Integer> given = new ArrayList<>();
        for (String id : new String[] {"1", "2", "3", "4", "5", "6"}) {
            given.add(ProjectColorManager.getProjectColor(id, app));
        }
        assertEquals(Arrays.asList(colors[1], colors[2], colors[3], colors[4], colors[0], colors[1]), given);
        assertEquals(colors[4], ProjectColorManager.getProjectColor("4", app));
        assertEquals(colors[2], ProjectColorManager.getProjectColor("2", app));
        assertEquals(colors[0], ProjectColorManager.getProjectColor("5", app));
    }

    private static IssueDTO byKey(String key) throws Exception {
        IssueDTO issue = new IssueDTO();
        issue.setKey(key);
        return JiraFactory.getJiraServices().manageIssue().getIssue(issue);
    }

    private static List<String> keys(SearchDTO page) {
        List<String> keys = new ArrayList<>();
        for (IssueDTO issue : page.getIssues()) {
            keys.add(issue.getKey());
        }
        return keys;
    }

    /** OR groups keep their brackets beside AND, a joined query's ordering goes last, a search URL keeps its escapes. */
    @Test
    public void orGroupsAreBracketedOrderingGoesLastAndUrlsKeepTheirEscapes() {
        JQLQuery query = new JQLQuery().joinByOR(IssueDTO.byKey("PROJ-1"), IssueDTO.resolved().merge(IssueDTO.byPriority()))
                .joinByOR(new JQLWhereComponent("a", "1"), new JQLWhereComponent("b", "2")).add(new JQLWhereComponent("c", "3"));
        assertEquals("(issueKey = \"PROJ-1\" OR status = 5) AND (a = 1 OR b = 2) AND c = 3 ORDER BY priority DESC", query.getQuery());
        String url = "http://host/jira%20one/rest/api/2/search?jql=a%3D1#x%2Fy";
        assertEquals(url, UrlUtils.uriBuilderFromStringUri(url).build().toString());
    }

    /** An issue not yet created, with no key, can be found and taken out of a list. */
    @Test
    public void issueWithoutKeyIsRemovedFromAList() throws Exception {
        storeLicensedLogin();
        IssueDTO created = new IssueDTO();
        List<IssueDTO> list = new ArrayList<>(Arrays.asList(byKey("PROJ-1"), created));
        assertTrue(list.remove(created));
        assertFalse(list.contains(new IssueDTO()));
    }
}
