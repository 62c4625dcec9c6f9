package com.elmevik.flyzuki.activities.fragments;

import com.elmevik.flyzuki.entities.IssueOptions;
import com.elmevik.flyzuki.entities.SearchDTO;
import com.elmevik.flyzuki.entities.enums.IssueSearchOptions;
import com.elmevik.flyzuki.exceptions.ZukiBaseException;
import com.elmevik.flyzuki.services.JiraFactory;

/**
 * Lists issues for a text search. setSearch stores the text and refreshes. getIssuesSearch returns
 * the current search unchanged while there is no text, and otherwise asks the issues service to
 * search all issues with it.
 */
public class SearchIssuesFragment extends ZukiIssuesBaseFragment {

    private String mSearch;

    public void setSearch(String search) {
        mSearch = search;
        refresh();
    }

    @Override
    public SearchDTO getIssuesSearch() throws ZukiBaseException {

        SearchDTO search = getCurrentSearchDTO();

        // With null text the current search is returned as it is and no service call is made.
        if (mSearch != null) {
            search = JiraFactory.getJiraServices().manageIssues().search(
                    new IssueOptions(IssueSearchOptions.ALL, getCurrentSearchDTO()), mSearch);
        }

        return search;
    }

}
