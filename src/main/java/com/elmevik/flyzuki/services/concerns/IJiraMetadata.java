package com.elmevik.flyzuki.services.concerns;

import com.elmevik.flyzuki.entities.IssueTypeDTO;
import com.elmevik.flyzuki.entities.PriorityDTO;
import com.elmevik.flyzuki.entities.ProjectDTO;
import com.elmevik.flyzuki.entities.UserDTO;
import com.elmevik.flyzuki.exceptions.ZukiBaseException;

import java.io.InputStream;
import java.util.List;

/**
 * Reference data for issue forms, which may be cached on the device.
 */
public interface IJiraMetadata {
	/** Returns LIST of project DTOs */
	public List<ProjectDTO> getProjects() throws ZukiBaseException;

	/** Returns the assignable users for a project */
	public List<UserDTO> getProjectAssignableUsers(String projectKey)
			throws ZukiBaseException;

	/** Return all possible issue types */
	public List<IssueTypeDTO> getIssueTypes() throws ZukiBaseException;

	/** Return all jira priorities */
	public List<PriorityDTO> getPriorities() throws ZukiBaseException;

	/** Return all users */
	public List<UserDTO> getUsers() throws ZukiBaseException;

	/**
	 * Return a list of assignable users. assignable users are all those users
	 * who can have issues assigned to them.
	 */
	public List<UserDTO> getAssignableUsers(String issueKey)
			throws ZukiBaseException;

	/**
	 * Drops the locally cached metadata, so later reads go back to the server.
	 */
	public void deleteCachedData();

	public void loadResolutions() throws ZukiBaseException;
	
	public void loadStatuses() throws ZukiBaseException;

	/**
	 * Gives the stored data for a key as a stream. The caller owns the stream and must close it.
	 */
	public InputStream getData(String key) throws ZukiBaseException;
}
