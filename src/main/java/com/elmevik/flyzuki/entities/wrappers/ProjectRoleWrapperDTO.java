package com.elmevik.flyzuki.entities.wrappers;

import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.elmevik.flyzuki.deserializers.ProjectRoleWrapperDeserializer;
import com.elmevik.flyzuki.entities.BaseDTO;
import com.elmevik.flyzuki.entities.ProjectRoleDTO;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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

	/**
	 * Written back in the shape it is read from, so a saved issue restores its roles.
	 */
	@JsonValue
	public Map<String, String> toRoleUrls() {
		Map<String, String> roleUrls = new LinkedHashMap<String, String>();
		for (ProjectRoleDTO projectRole : projectRoles) {
			roleUrls.put(projectRole.getName(), projectRole.getSelf());
		}
		return roleUrls;
	}
}
