/*
 * Holds one worklog entry: who logged it, a comment, visibility, when work started, time spent as
 * text and as seconds, who last changed it and when, role and group levels, and an estimation. It
 * keeps its own id field behind overridden getId and setId, which isNewRecord and equals both
 * read. Only comment, visibility, startDate and timeSpent carry the create view tag.
 */
package com.elmevik.flyzuki.entities;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonView;
import com.elmevik.flyzuki.entities.views.Views;

import java.util.Date;

public class WorklogDTO extends IdentifiedBaseDTO {
    /**
     * This class's own id; getId and setId below are overridden to use it, so equality and
     * isNewRecord see this value.
     */
    private String id;
    private UserDTO author;

    @JsonView(Views.CreateView.class)
    private String comment;

    @JsonView(Views.CreateView.class)
    private VisibilityDTO visibility;

    private Date created;

    @JsonView(Views.CreateView.class)
    private Date startDate;

    @JsonView(Views.CreateView.class)
    private String timeSpent;

    /**
     * Kept apart from timeSpent; setting either one leaves the other unchanged.
     */
    private long timeSpentInSeconds;

    private UserDTO updateAuthor;

    private Date updated;

    private String roleLevelId;
    private String groupLevel;
    private EstimationDTO estimation;

    public WorklogDTO() {
    }

    public WorklogDTO(String id,
                      String author,
                      String comment,
                      Date created,
                      Date startDate,
                      String timeSpent,
                      long timeSpentInSeconds,
                      String updateAuthor,
                      Date updated,
                      String roleLevelId,
                      String groupLevel) {
        this.id = id;
        // Both user fields start as new empty UserDTO objects, so getAuthor and getUpdateAuthor
        // return non-null after this constructor; visibility and estimation stay null.
        this.author = new UserDTO();
        this.comment = comment;
        this.created = created;
        this.startDate = startDate;
        this.timeSpent = timeSpent;
        this.timeSpentInSeconds = timeSpentInSeconds;
        this.updateAuthor = new UserDTO();
        this.updated = updated;
        this.roleLevelId = roleLevelId;
        this.groupLevel = groupLevel;
    }

    public boolean isNewRecord() {
        // True while no id is set, as after the no-arg constructor until setId is called.
        return getId() == null;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    public UserDTO getAuthor() {
        return author;
    }

    public void setAuthor(UserDTO author) {
        this.author = author;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public VisibilityDTO getVisibility() {
        return visibility;
    }

    public void setVisibility(VisibilityDTO visibility) {
        this.visibility = visibility;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    /**
     * Written and read under the JSON key "started".
     */
    @JsonProperty("started")
    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public String getTimeSpent() {
        return timeSpent;
    }

    public void setTimeSpent(String timeSpent) {
        this.timeSpent = timeSpent;
    }

    public long getTimeSpentInSeconds() {
        return timeSpentInSeconds;
    }

    public void setTimeSpentInSeconds(long timeSpentInSeconds) {
        this.timeSpentInSeconds = timeSpentInSeconds;
    }

    public UserDTO getUpdateAuthor() {
        return updateAuthor;
    }

    public void setUpdateAuthor(UserDTO updateAuthor) {
        this.updateAuthor = updateAuthor;
    }

    public Date getUpdated() {
        return updated;
    }

    public void setUpdated(Date updated) {
        this.updated = updated;
    }

    public String getRoleLevelId() {
        return roleLevelId;
    }

    public void setRoleLevelId(String roleLevelId) {
        this.roleLevelId = roleLevelId;
    }

    public String getGroupLevel() {
        return groupLevel;
    }

    public void setGroupLevel(String groupLevel) {
        this.groupLevel = groupLevel;
    }

    public EstimationDTO getEstimation() {
        return estimation;
    }

    public void setEstimation(EstimationDTO estimation) {
        this.estimation = estimation;
    }

    /**
     * Equality is by id alone; without an id only the worklog itself is equal. Anything that is
     * not a WorklogDTO is never equal.
     */
    @Override
    public boolean equals(Object worklog) {
        // Example: ids "7" and "7" give true; this id "7" and other id null give "7".equals(null),
        // which is false; checking this id for null first keeps a null-id worklog from throwing.
        return worklog instanceof WorklogDTO ? worklog == this
                || (getId() != null && getId().equals(((WorklogDTO) worklog).getId())) : false;
    }
}
