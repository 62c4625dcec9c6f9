package com.elmevik.flyzuki.activities;

import com.elmevik.flyzuki.entities.IssueDTO;

public interface IssueManager extends IssueContainer {

	/**
	 * Used to notify that the issue was changed.
	 */
	public void onIssueChanged(IssueDTO issue, String field, Object changedData, Object extra);

}
