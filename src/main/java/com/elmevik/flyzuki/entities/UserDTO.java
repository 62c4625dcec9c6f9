package com.elmevik.flyzuki.entities;

import com.fasterxml.jackson.annotation.JsonView;
import com.elmevik.flyzuki.entities.views.Views;

/**
 * Jira user. Requests that point at a user (assignee, comment author) send only its name; a user
 * without self is a local entry, such as the "Unassigned" row.
 */
public class UserDTO extends BaseDTO {
    private String self;

    @JsonView({Views.CreateView.class, Views.UpdateView.class})
    private String name;

    private String displayName;
    private AvatarUrlsDTO avatarUrls;

    public String getSelf() {
        return self;
    }

    public void setSelf(String self) {
        this.self = self;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public AvatarUrlsDTO getAvatarUrls() {
        return avatarUrls;
    }

    public void setAvatarUrls(AvatarUrlsDTO avatarUrls) {
        this.avatarUrls = avatarUrls;
    }
}
