/*
 * Adds the page's comment list to the paging counters; the no-argument constructor starts the list
 * empty.
 */
package com.elmevik.flyzuki.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * The "comment" field of an issue: one page of comments.
 */
public class CommentPaginationDTO extends BasePaginationDTO {
    private List<CommentDTO> comments = new ArrayList<CommentDTO>();

    public CommentPaginationDTO() {
    }

    public CommentPaginationDTO(List<CommentDTO> comments) {
        // The given list is stored as is, not copied, and may be null.
        this.comments = comments;
    }

    public List<CommentDTO> getComments() {
        return comments;
    }

    public void setComments(List<CommentDTO> comments) {
        this.comments = comments;
    }
}
