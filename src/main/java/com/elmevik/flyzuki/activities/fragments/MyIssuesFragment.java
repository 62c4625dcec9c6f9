package com.elmevik.flyzuki.activities.fragments;

import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.entities.IssueOptions;
import com.elmevik.flyzuki.entities.SearchDTO;
import com.elmevik.flyzuki.entities.enums.IssueSearchOptions;
import com.elmevik.flyzuki.exceptions.ZukiBaseException;
import com.elmevik.flyzuki.services.JiraFactory;

import java.util.Collections;

/**
 * Lists the issues assigned to the current user, sorted by date.
 */
public class MyIssuesFragment extends ZukiIssuesBaseFragment {

    public MyIssuesFragment() {
    }

    @Override
    public SearchDTO getIssuesSearch() throws ZukiBaseException {

        IssueSearchOptions sort = IssueSearchOptions.DATE;
        IssueSearchOptions filter = IssueSearchOptions.ASSIGNED_TO_USER;
        SearchDTO search = JiraFactory.getJiraServices().manageIssues()
                .getIssues(new IssueOptions(filter,
                                            sort,
                                            getCurrentSearchDTO()));
        // This branch always runs because sort is fixed to DATE. Only the page is sorted here, on
        // the loader thread; refreshDataWithIssues adds it to the shown list on the UI thread.
        if (sort == IssueSearchOptions.DATE) {
            Collections.sort(search.getIssues(), getComparator());
        }
        return search;
    }

    @Override
    public int getZeroStateImageResource() {
        return R.drawable.img_zerostate_me;
    }

    @Override
    public int getZeroStateMessageResource() {
        return R.string.issues_zerostate_me;
    }

}
