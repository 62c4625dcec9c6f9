/*
 * Lists issues matching one saved filter. The filter is stored in the arguments as JSON and
 * rebuilt in onCreate when the field is empty, and getIssuesSearch runs it together with the base
 * class's current search state.
 */
package com.elmevik.flyzuki.activities.fragments;

import android.os.Bundle;

import com.elmevik.flyzuki.entities.JiraFilterDTO;
import com.elmevik.flyzuki.entities.SearchDTO;
import com.elmevik.flyzuki.exceptions.ZukiBaseException;
import com.elmevik.flyzuki.services.JiraFactory;

public class FilteredIssuesFragment extends ZukiIssuesBaseFragment {

    private static final String FILTER_KEY = "filter";

    private JiraFilterDTO mFilter;

    public static FilteredIssuesFragment newInstance(JiraFilterDTO filter) {
        FilteredIssuesFragment f = new FilteredIssuesFragment();
        Bundle args = new Bundle();
        // Kept as JSON in the arguments too, so onCreate reads it back after recreation.
        args.putString(FILTER_KEY, filter.toJSON());
        f.setArguments(args);
        f.mFilter = filter;

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // newInstance fills the field directly, so the JSON is parsed only when the framework
        // recreated the fragment.
        if (mFilter == null) {
            mFilter = new JiraFilterDTO();
            mFilter.loadFromJSON(getArguments().getString(FILTER_KEY));
        }
    }

    @Override
    public SearchDTO getIssuesSearch() throws ZukiBaseException {
        SearchDTO search = JiraFactory.getJiraServices().manageIssues().getIssues(mFilter, getCurrentSearchDTO());

        return search;
    }
}
