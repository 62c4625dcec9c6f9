package com.elmevik.flyzuki.activities.fragments;

import android.os.Bundle;

import com.elmevik.flyzuki.entities.JiraFilterDTO;
import com.elmevik.flyzuki.entities.SearchDTO;
import com.elmevik.flyzuki.exceptions.ZukiBaseException;
import com.elmevik.flyzuki.services.JiraFactory;

/**
 * Issue list for one Jira filter, paged through getCurrentSearchDTO().
 */
public class FilteredIssuesFragment extends ZukiIssuesBaseFragment {

    private JiraFilterDTO mFilter;

    public static FilteredIssuesFragment newInstance(JiraFilterDTO filter) {
        FilteredIssuesFragment f = new FilteredIssuesFragment();
        Bundle args = new Bundle();

        f.setArguments(args);
        // Kept in a field, not the arguments, so it is not restored after recreation.
        f.mFilter = filter;

        return f;
    }

    @Override
    public SearchDTO getIssuesSearch() throws ZukiBaseException {
        SearchDTO search = JiraFactory.getJiraServices().manageIssues().getIssues(mFilter, getCurrentSearchDTO());

        return search;
    }
}
