/*
 * Holds the three paging counters as plain properties for subclasses that add the page's items;
 * nothing checks the counters against each other.
 */
package com.elmevik.flyzuki.entities;

/**
 * Paging counters of a Jira list page.
 */
public class BasePaginationDTO extends BaseDTO {
    private int startAt;
    private int maxResults;
    private int total;

    public int getStartAt() {
        return startAt;
    }

    public void setStartAt(int startAt) {
        this.startAt = startAt;
    }

    public int getMaxResults() {
        return maxResults;
    }

    public void setMaxResults(int maxResults) {
        this.maxResults = maxResults;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
