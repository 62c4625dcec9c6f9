package com.elmevik.flyzuki.entities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Issue search page. The same object carries the paging of the next request (startAt and
 * maxResults) and, once read, the result.
 */
public class SearchDTO extends BasePaginationDTO {
    private List<IssueDTO> issues = new ArrayList<IssueDTO>();
    private Map<String, String> names = new HashMap<String, String>();

    public SearchDTO() {
    }

    public SearchDTO(int startAt, int maxResults) {
        setStartAt(startAt);
        setMaxResults(maxResults);
    }

    public List<IssueDTO> getIssues() {
        return issues;
    }

    public void setIssues(List<IssueDTO> issues) {
        this.issues = issues;
    }

    /**
     * Field id to display name, as expanded with "names".
     */
    public Map<String, String> getNames() {
        return names;
    }

    public void setNames(Map<String, String> names) {
        this.names = names;
    }

    public void nextPage() {
        setStartAt(getStartAt() + getMaxResults());
    }

    public void resetIndex() {
        setStartAt(0);
    }

    public boolean isFirstPage() {
        return getStartAt() == 0;
    }

    public boolean isLastPage() {
        return getStartAt() + getMaxResults() >= getTotal();
    }

    /**
     * Gives every issue of the page the field names of the search.
     */
    public void transferNamesToIssues() {
        for (IssueDTO issue : issues) {
            issue.setNames(names);
        }
    }
}
