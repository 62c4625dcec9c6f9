/*
 * Wraps a list of worklogs as one page of paged results.
 */
package com.elmevik.flyzuki.entities;

import java.util.ArrayList;
import java.util.List;

public class WorklogPaginationDTO extends BasePaginationDTO {
    private List<WorklogDTO> worklogs = new ArrayList<WorklogDTO>();

    public WorklogPaginationDTO() {
    }

    public WorklogPaginationDTO(List<WorklogDTO> worklogs) {
        setWorklogs(worklogs);
    }

    public List<WorklogDTO> getWorklogs() {
        return worklogs;
    }

    public void setWorklogs(List<WorklogDTO> worklogs) {
        // Resets paging to one page spanning the whole list: 3 worklogs give startAt 0, maxResults
        // 3, total 3; a null list throws at size().
        this.worklogs = worklogs;
        setStartAt(0);
        setMaxResults(worklogs.size());
        setTotal(worklogs.size());
    }
}
