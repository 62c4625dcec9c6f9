/*
 * Gives access to the issue an implementing activity holds.
 */
package com.elmevik.flyzuki.activities;

import com.elmevik.flyzuki.entities.IssueDTO;

public interface IssueContainer {

	public IssueDTO getIssue();

}
