package com.elmevik.flyzuki.services.concerns;

import com.elmevik.flyzuki.entities.PermissionsDTO;
import com.elmevik.flyzuki.entities.ProjectDTO;
import com.elmevik.flyzuki.entities.UserDTO;
import com.elmevik.flyzuki.exceptions.ZukiBaseException;

import java.util.List;

/**
 * Login and permission calls. performLogin must run before the calls that need an authenticated
 * session.
 */
public interface IJiraUsers {
	/** Perform Login */
	public void performLogin(String userName, String password, String host) throws ZukiBaseException;

	/** Get global permisions */
	public PermissionsDTO getPermissions() throws ZukiBaseException;

	/** Get a list of project assignable users matching to the given query */
	public List<UserDTO> assignableSearch(ProjectDTO projectDTO, String query) throws ZukiBaseException;
}
