/*
 * Declares issue-list queries, each returning a SearchDTO: getIssues overloads narrowed by sort,
 * assignee, project or filter, plus watched issues, text queries, light filter searches and feeds.
 * IJiraServices.manageIssues hands out the implementation.
 */
package com.elmevik.flyzuki.services.concerns;

import com.elmevik.flyzuki.entities.IssueOptions;
import com.elmevik.flyzuki.entities.JiraFilterDTO;
import com.elmevik.flyzuki.entities.ProjectDTO;
import com.elmevik.flyzuki.entities.SearchDTO;
import com.elmevik.flyzuki.entities.UserDTO;
import com.elmevik.flyzuki.exceptions.ZukiBaseException;

public interface IJiraIssues {
	public SearchDTO getIssues(IssueOptions options) throws ZukiBaseException;

	public SearchDTO getIssues(IssueOptions options, String sort)
			throws ZukiBaseException;

	public SearchDTO getIssues(IssueOptions options, UserDTO assignee)
			throws ZukiBaseException;

	public SearchDTO getIssues(IssueOptions options, ProjectDTO project)
			throws ZukiBaseException;

	/**
	 * The only getIssues overload without IssueOptions; it pairs a filter with an existing
	 * SearchDTO.
	 */
	public SearchDTO getIssues(JiraFilterDTO filter, SearchDTO targetSearch)
			throws ZukiBaseException;

	public SearchDTO watchedIssues(IssueOptions options)
			throws ZukiBaseException;

	public SearchDTO watchedIssues(IssueOptions options, ProjectDTO project)
			throws ZukiBaseException;

	public SearchDTO search(IssueOptions options, String query)
			throws ZukiBaseException;

	public SearchDTO getLightFilterSearch(JiraFilterDTO filter)
			throws ZukiBaseException;

	/**
	 * Takes an existing SearchDTO as input rather than options.
	 */
	public SearchDTO getFeedIssues(SearchDTO targetSearch)
			throws ZukiBaseException;
}
