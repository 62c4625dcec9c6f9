/*
 * Groups the Jira operations into six facets, each reached through its own manage accessor.
 */
package com.elmevik.flyzuki.services.concerns;

public interface IJiraServices {

	public IJiraIssue manageIssue();

	public IJiraIssues manageIssues();

	public IJiraMetadata manageMetadata();

	public IJiraAdditional manageAdditional();

	public IJiraProjects manageProjects();

	public IJiraUsers manageUsers();
}
