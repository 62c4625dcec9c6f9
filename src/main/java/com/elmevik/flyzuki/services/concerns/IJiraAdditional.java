package com.elmevik.flyzuki.services.concerns;

import com.elmevik.flyzuki.entities.IssueDTO;
import com.elmevik.flyzuki.entities.JiraFilterDTO;
import com.elmevik.flyzuki.entities.ServerInfoDTO;
import com.elmevik.flyzuki.exceptions.ZukiBaseException;

import java.util.List;

/**
 * Server-wide calls that are not tied to one issue or project. Failures are reported as
 * ZukiBaseException.
 */
public interface IJiraAdditional {
	/**
	 * Describes the Jira application see {@link ServerInfoDTO}
	 */
	public ServerInfoDTO getServerInfo() throws ZukiBaseException;

	/**
	 * A text search will locate issues that contain the search string in
	 * summary, description, environment, comments, attachment file names, and
	 * custom text fields. A text search does not look into field or user names,
	 * or the values of checkboxes, lists and radios
	 * 
	 * @param searchString
	 *            text to match
	 * @param maxResults
	 *            maximum search results to return
	 */
	public List<IssueDTO> textSearch(String searchString, int maxResults)
			throws ZukiBaseException;

	/**
	 * Returns a list of favourite filters of the logged in user
	 * 
	 */
	public List<JiraFilterDTO> getFavouriteFilters() throws ZukiBaseException;

	/**
	 * Return the rest enabled flag
	 */
	boolean restEnabledFlag();
}
