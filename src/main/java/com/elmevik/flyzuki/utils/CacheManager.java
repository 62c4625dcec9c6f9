/*
 * Holds app-wide session and lookup data in one shared instance: the logged-in user and login, a
 * REST flag, a generic resource map, lookup maps for statuses, priorities, resolutions, issue
 * types and projects, and lists of watched issues and users. Getters hand out the stored maps and
 * lists themselves, so callers change the cache directly. The user survives restarts through
 * default shared preferences under the key lastLoggedInUser: it is read when the instance is built
 * and written only by saveUserToPreferences.
 */
package com.elmevik.flyzuki.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.elmevik.flyzuki.ZukiApp;
import com.elmevik.flyzuki.entities.IssueDTO;
import com.elmevik.flyzuki.entities.IssueTypeDTO;
import com.elmevik.flyzuki.entities.Login;
import com.elmevik.flyzuki.entities.PriorityDTO;
import com.elmevik.flyzuki.entities.ProjectDTO;
import com.elmevik.flyzuki.entities.ResolutionDTO;
import com.elmevik.flyzuki.entities.StatusDTO;
import com.elmevik.flyzuki.entities.UserDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CacheManager extends JsonableImpl {

	/**
	 * Created eagerly when the class initializes, so building it already reads the saved user from
	 * preferences, and the null check in getInstance finds it set.
	 */
	private static CacheManager instance = new CacheManager();
	private UserDTO loggedInUser;
    private Login login;
    private boolean restEnabledFlag;
    private Map<String, Object> resources = new HashMap<String, Object>();
    private Map<String,StatusDTO> status = new HashMap<String,StatusDTO>();
    private Map<String,PriorityDTO> priorities = new HashMap<String,PriorityDTO>();
    private Map<String,ResolutionDTO> resolutions = new HashMap<String,ResolutionDTO>();
    private Map<String,IssueTypeDTO> issueTypes = new HashMap<String,IssueTypeDTO>();
    private Map<String,ProjectDTO> projects = new HashMap<String,ProjectDTO>();
    private List<IssueDTO> watchedTickets =  new ArrayList<IssueDTO>();
    private List<UserDTO> users = new ArrayList<UserDTO>();


    private CacheManager(){
		loadUserFromPreferences();
    }
	
	public synchronized static CacheManager getInstance(){
		if(instance == null){
			instance = new CacheManager();
		}
		return instance;
	}
	
	/**
	 * Keeps the existing user object when there is one and loads the saved JSON into it. With
	 * nothing saved, "{}" is loaded instead. After logout a fresh UserDTO is created first, so
	 * loggedInUser is non-null after this call.
	 */
	public void loadUserFromPreferences(){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ZukiApp.getApplication());
		if (loggedInUser == null) {
			loggedInUser = new UserDTO();
		}
		loggedInUser.loadFromJSON(preferences.getString("lastLoggedInUser", "{}"));
	}
	
	/**
	 * Writes only when the application reports user credentials. True means that check passed and
	 * commit, which writes synchronously, was issued. The user is stored as its toJSON output, the
	 * form loadUserFromPreferences reads back.
	 */
	public boolean saveUserToPreferences(){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ZukiApp.getApplication());
		boolean result = false;
		if(ZukiApp.getApplication().hasUserCredentials()) {
			preferences.edit().putString("lastLoggedInUser", loggedInUser.toJSON()).commit();
			result = true;
		}
		return result;
	}

    public Login getLogin() {
        return login;
    }

    public void setLogin(Login login) {
        this.login = login;
    }

    /**
     * Sets both session fields together. Logout clears both but leaves the lookup maps, the lists
     * and the REST flag untouched.
     */
    public void login(Login login, UserDTO user){
		this.login = login;
        this.loggedInUser = user;
	}
	
	public UserDTO getLoggedInUser() {
		return loggedInUser;
	}
	
	public void setLoggedInUser(UserDTO loggedInUser) {
		this.loggedInUser = loggedInUser;
	}

	public void logout() {
		this.loggedInUser = null;
        this.login = null;
	}

    public Map<String, StatusDTO> getStatus() {
        return status;
    }

    public void setStatus(Map<String, StatusDTO> status) {
        this.status = status;
    }

    public Map<String, PriorityDTO> getPriorities() {
        return priorities;
    }

    public void setPriorities(Map<String, PriorityDTO> priorities) {
        this.priorities = priorities;
    }

    public Map<String, ResolutionDTO> getResolutions() {
        return resolutions;
    }

    public void setResolutions(Map<String, ResolutionDTO> resolutions) {
        this.resolutions = resolutions;
    }

    public Map<String, IssueTypeDTO> getIssueTypes() {
        return issueTypes;
    }

    public void setIssueTypes(HashMap<String, IssueTypeDTO> issueTypes) {
        this.issueTypes = issueTypes;
    }

    public Map<String, ProjectDTO> getProjects() {
        return projects;
    }

    public void setProjects(Map<String, ProjectDTO> projects) {
        this.projects = projects;
    }

    public List<IssueDTO> getWatchedTickets() {
        return watchedTickets;
    }

    public void setWatchedTickets(List<IssueDTO> watchedTickets) {
        this.watchedTickets = watchedTickets;
    }

    public List<UserDTO> getUsers() {
        return users;
    }

    public void setUsers(List<UserDTO> users) {
        this.users = users;
    }

    /**
     * Nulls the five lookup maps rather than emptying them, so their getters return null until the
     * setters run again. Watched tickets, users, resources, the user and the flag are kept.
     */
    public void deleteCachedData() {
        setStatus(null);
        setPriorities(null);
        setResolutions(null);
        setIssueTypes(null);
        setProjects(null);
    }

    public boolean isRestEnabledFlag() {
        return restEnabledFlag;
    }

    public void setRestEnabledFlag(boolean restEnabledFlag) {
        this.restEnabledFlag = restEnabledFlag;
    }

    public Map<String, Object> getResources() {
		return resources;
	}
	
	public void setResources(Map<String, Object> resources) {
		this.resources = resources;
	}
}
