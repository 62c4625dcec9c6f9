package com.elmevik.flyzuki.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * The expanded changelog of an issue. histories starts empty, never null.
 */
public class IssueChangelogDTO extends BasePaginationDTO {
    private List<ChangelogHistoryDTO> histories = new ArrayList<ChangelogHistoryDTO>();

    public List<ChangelogHistoryDTO> getHistories() {
        return histories;
    }

    public void setHistories(List<ChangelogHistoryDTO> histories) {
        this.histories = histories;
    }
}
