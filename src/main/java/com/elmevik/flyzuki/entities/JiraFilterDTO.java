package com.elmevik.flyzuki.entities;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * Saved Jira filter. The issue count is local: it is filled from a search of the filter.
 */
public class JiraFilterDTO extends IdentifiedBaseDTO {
    private String name;
    private String searchUrl;
    private Integer count;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Absolute search URL holding the filter's jql.
     */
    public String getSearchUrl() {
        return searchUrl;
    }

    public void setSearchUrl(String searchUrl) {
        this.searchUrl = searchUrl;
    }

    @JsonIgnore
    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }
}
