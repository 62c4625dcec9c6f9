/*
 * Holds an issue comment: body, visibility, role and group levels, authors and timestamps. The
 * JsonView annotations choose which fields a create view or an update view writes. isNewRecord
 * treats a missing id as a comment that has not been stored yet.
 */
package com.elmevik.flyzuki.entities;

import com.fasterxml.jackson.annotation.JsonView;
import com.elmevik.flyzuki.entities.views.Views;

import java.util.Date;

public class CommentDTO extends IdentifiedBaseDTO {

	public static final String FIELD_NAME = "comment";

	@JsonView({Views.CreateView.class, Views.UpdateView.class})
	private VisibilityDTO visibility;

	@JsonView({Views.CreateView.class, Views.UpdateView.class})
	private String body;

	@JsonView({Views.CreateView.class, Views.UpdateView.class})
	private String roleLevel;

	@JsonView({Views.CreateView.class, Views.UpdateView.class})
	private String groupLevel;

	/**
	 * Only the update view writes the id, so a create request leaves it out.
	 */
	@JsonView(Views.UpdateView.class)
	private String id;

	@JsonView({Views.CreateView.class, Views.UpdateView.class})
	private UserDTO author;

	/**
	 * created and updated carry no view annotation.
	 */
	private Date created;

	@JsonView(Views.UpdateView.class)
	private UserDTO updateAuthor;

	private Date updated;

	/**
	 * Builds a comment that has no id yet, so isNewRecord returns true for it.
	 */
	public CommentDTO(String body, String roleLevel, String groupLevel) {
		this.body = body;
		this.roleLevel = roleLevel;
		this.groupLevel = groupLevel;
	}

	public CommentDTO(
			String id, String author, String body, String roleLevel,
			String groupLevel, Date created, String updateAuthor, Date updated) {
		this.id = id;
		// author and updateAuthor start as new UserDTO objects rather than null.
		this.author =  new UserDTO();
		this.body = body;
		this.roleLevel = roleLevel;
		this.groupLevel = groupLevel;
		this.created = created;
		this.updateAuthor = new UserDTO();
		this.updated = updated;
	}

	public CommentDTO() {

	}

	/**
	 * True while the id is null, as after the three-argument or no-argument constructor.
	 */
	public boolean isNewRecord() {
		return getId() == null;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	public UserDTO getAuthor() {
		return author;
	}
	
	public void setAuthor(UserDTO author) {
		this.author = author;
	}
	
	public String getBody() {
		return body;
	}
	
	public void setBody(String body) {
		this.body = body;
	}
	
	public Date getCreated() {
		return created;
	}
	
	public void setCreated(Date created) {
		this.created = created;
	}
	
	public UserDTO getUpdateAuthor() {
		return updateAuthor;
	}

	public void setUpdateAuthor(UserDTO updateAuthor) {
		this.updateAuthor = updateAuthor;
	}
	
	public Date getUpdated() {
		return updated;
	}
	
	public void setUpdated(Date updated) {
		this.updated = updated;
	}

	public String getRoleLevel() {
		return roleLevel;
	}

	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}

	public String getGroupLevel() {
		return groupLevel;
	}

	public void setGroupLevel(String groupLevel) {
		this.groupLevel = groupLevel;
	}

	public VisibilityDTO getVisibility() {
		return visibility;
	}

	public void setVisibility(VisibilityDTO visibility) {
		this.visibility = visibility;
	}

}
