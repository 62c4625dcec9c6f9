package com.elmevik.flyzuki.entities.wrappers;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.elmevik.flyzuki.deserializers.ProjectRoleWrapperDeserializer;
import com.elmevik.flyzuki.entities.BaseDTO;
import com.elmevik.flyzuki.entities.ProjectRoleDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * The roles of a project, read from a {"role name":"role URL",...} object.
 */
@JsonDeserialize(using = ProjectRoleWrapperDeserializer.class)
public class ProjectRoleWrapperDTO extends BaseDTO {
	private List<ProjectRoleDTO> projectRoles = new ArrayList<ProjectRoleDTO>();

	public List<ProjectRoleDTO> getProjectRoles() {
		return projectRoles;
	}

	public void setProjectRoles(List<ProjectRoleDTO> projectRoles) {
		this.projectRoles = projectRoles;
	}
}
