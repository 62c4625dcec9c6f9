package com.elmevik.flyzuki.entities;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonView;
import com.elmevik.flyzuki.entities.utils.ToString;
import com.elmevik.flyzuki.entities.views.Views;
import com.elmevik.flyzuki.entities.wrappers.ProjectRoleWrapperDTO;
import com.elmevik.flyzuki.utils.jql.helpers.JQLQuery;
import com.elmevik.flyzuki.utils.jql.helpers.JQLWhereComponent;

import java.util.List;

/**
 * Jira project. Requests send only id and key; the colour is local and never travels in JSON.
 */
public class ProjectDTO extends IdentifiedBaseDTO {

    @JsonView({Views.CreateView.class, Views.UpdateView.class})
    private String key;

    private String name;
    private AvatarUrlsDTO avatarUrls;
    private List<IssueTypeDTO> issueTypes;
    private ProjectRoleWrapperDTO roles;
    private Integer color;

    public static JQLQuery find(String key) {
        return new JQLQuery(new JQLWhereComponent("project", key));
    }

    @Override
    @JsonView({Views.CreateView.class, Views.UpdateView.class})
    public String getId() {
        return super.getId();
    }

    @ToString
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public AvatarUrlsDTO getAvatarUrls() {
        return avatarUrls;
    }

    public void setAvatarUrls(AvatarUrlsDTO avatarUrls) {
        this.avatarUrls = avatarUrls;
    }

    /**
     * Filled from createmeta, where the JSON name is "issuetypes".
     */
    @JsonProperty("issuetypes")
    public List<IssueTypeDTO> getIssueTypes() {
        return issueTypes;
    }

    public void setIssueTypes(List<IssueTypeDTO> issueTypes) {
        this.issueTypes = issueTypes;
    }

    /**
     * Role name to role URL object of the project's own JSON; null until the project is fetched.
     */
    public ProjectRoleWrapperDTO getRoles() {
        return roles;
    }

    public void setRoles(ProjectRoleWrapperDTO roles) {
        this.roles = roles;
    }

    @JsonIgnore
    public Integer getColor() {
        return color;
    }

    public void setColor(Integer color) {
        this.color = color;
    }
}
