package com.elmevik.flyzuki.services.concerns;

import com.elmevik.flyzuki.entities.ProjectDTO;
import com.elmevik.flyzuki.entities.ProjectRoleDTO;
import com.elmevik.flyzuki.exceptions.ZukiBaseException;

import java.util.List;

/**
 * Project lookups. getProject fills in data for the given target.
 */
public interface IJiraProjects {
	
	/** Returns a list of project roles for the given project*/
	List<ProjectRoleDTO> getProjectRoles(ProjectDTO projectDTO) throws ZukiBaseException;
	
	/** Download a Project data */
	public ProjectDTO getProject(ProjectDTO target) throws ZukiBaseException;

	/**
	 * Get a list of ProjectDTOs that are part of the server
	 */
	public List<ProjectDTO> getProjects() throws ZukiBaseException;

}
