/*
 * Supplies the issue search that uses the ALL and DATE search options together with the base
 * class's current search state. It also supplies the image and message shown for a zero state.
 */
package com.elmevik.flyzuki.activities.fragments;

import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.entities.IssueOptions;
import com.elmevik.flyzuki.entities.SearchDTO;
import com.elmevik.flyzuki.entities.enums.IssueSearchOptions;
import com.elmevik.flyzuki.exceptions.ZukiBaseException;
import com.elmevik.flyzuki.services.JiraFactory;

public class AllIssuesFragment extends ZukiIssuesBaseFragment {

	@Override
	public SearchDTO getIssuesSearch() throws ZukiBaseException {
		return  JiraFactory.getJiraServices().manageIssues().getIssues(new IssueOptions(IssueSearchOptions.ALL, IssueSearchOptions.DATE, getCurrentSearchDTO()));
	}

	@Override
	public int getZeroStateImageResource() {
		return R.drawable.img_zerostate_all;
	}

	@Override
	public int getZeroStateMessageResource() {
		return R.string.issues_zerostate_all;
	}

}
