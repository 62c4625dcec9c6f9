package com.elmevik.flyzuki.entities.wrappers;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.elmevik.flyzuki.entities.BaseDTO;
import com.elmevik.flyzuki.entities.ProjectDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * Create metadata: the projects the user can create issues in, each with its issue types.
 * Unknown JSON properties are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CreateMetadataWrapper extends BaseDTO {
	private List<ProjectDTO> projects = new ArrayList<ProjectDTO>();

	public List<ProjectDTO> getProjects() {
		return projects;
	}

	public void setProjects(List<ProjectDTO> projects) {
		this.projects = projects;
	}
}
