/*
 * Maps Jira's issue fields to properties through Jackson. JsonProperty on the getters sets the
 * JSON names issuetype, created, updated and duedate. JsonView marks what belongs to the create
 * and update views. Unknown keys go to the base class's map, which attributes exposes. getComments
 * and getWorklogs unwrap the lists held inside their paging objects, and JSON ignores both.
 */
package com.elmevik.flyzuki.entities;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonView;
import com.elmevik.flyzuki.entities.issue.WatchesDTO;
import com.elmevik.flyzuki.entities.views.Views;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The "fields" object of an issue. Keys without a property here, such as customfield_10000, are
 * kept in attributes. Requests send project, issue type, priority, assignee, summary, description
 * and the attributes. Comments, attachments, worklogs and watches start empty, never null.
 */
public class FieldsDTO extends BaseDTO {

    /**
     * Fields tagged with both views are the ones selected when writing with CreateView or
     * UpdateView.
     */
    @JsonView({Views.CreateView.class, Views.UpdateView.class})
    private String summary;

    @JsonView({Views.CreateView.class, Views.UpdateView.class})
    private String description;

    @JsonView({Views.CreateView.class, Views.UpdateView.class})
    private ProjectDTO project;

    @JsonView({Views.CreateView.class, Views.UpdateView.class})
    private IssueTypeDTO issueType;

    @JsonView({Views.CreateView.class, Views.UpdateView.class})
    private PriorityDTO priority;

    @JsonView({Views.CreateView.class, Views.UpdateView.class})
    private UserDTO assignee;

    /**
     * These fields have no view tag, so whether they appear under a view depends on the mapper's
     * view-inclusion setting.
     */
    private UserDTO reporter;
    private StatusDTO status;
    private Date createdAt;
    private Date updatedAt;

    private Date dueDate;

    /**
     * The defaults keep these fields non-null, which getComments and getWorklogs rely on; the
     * setters accept any value, null included.
     */
    private CommentPaginationDTO comment = new CommentPaginationDTO();
    private List<AttachmentDTO> attachment = new ArrayList<AttachmentDTO>();
    private WorklogPaginationDTO worklog = new WorklogPaginationDTO();
    private WatchesDTO watches = new WatchesDTO();

    /**
     * The custom field values (and any other field without a property here), by field id.
     */
    @JsonIgnore
    public Map<String, Object> attributes() {
        // Same map as unknownAttributes; JsonIgnore keeps it from being written as a separate
        // attributes property.
        return unknownAttributes();
    }

    /**
     * Writes the attributes in requests too.
     */
    @Override
    @JsonView({Views.CreateView.class, Views.UpdateView.class})
    public Map<String, Object> unknownAttributes() {
        // Overridden only to add the view annotation; the map itself belongs to the base class.
        return super.unknownAttributes();
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ProjectDTO getProject() {
        return project;
    }

    public void setProject(ProjectDTO project) {
        this.project = project;
    }

    /**
     * Jira names this key issuetype, all lower case.
     */
    @JsonProperty("issuetype")
    public IssueTypeDTO getIssueType() {
        return issueType;
    }

    public void setIssueType(IssueTypeDTO issueType) {
        this.issueType = issueType;
    }

    public PriorityDTO getPriority() {
        return priority;
    }

    public void setPriority(PriorityDTO priority) {
        this.priority = priority;
    }

    public UserDTO getAssignee() {
        return assignee;
    }

    public void setAssignee(UserDTO assignee) {
        this.assignee = assignee;
    }

    public UserDTO getReporter() {
        return reporter;
    }

    public void setReporter(UserDTO reporter) {
        this.reporter = reporter;
    }

    public StatusDTO getStatus() {
        return status;
    }

    public void setStatus(StatusDTO status) {
        this.status = status;
    }

    /**
     * Read and written under the JSON key created.
     */
    @JsonProperty("created")
    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * Read and written under the JSON key updated.
     */
    @JsonProperty("updated")
    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Jira sends the due date as a plain day, "yyyy-MM-dd".
     */
    @JsonProperty("duedate")
    public Date getDueDate() {
        return dueDate;
    }

    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    public CommentPaginationDTO getComment() {
        return comment;
    }

    public void setComment(CommentPaginationDTO comment) {
        this.comment = comment;
    }

    @JsonIgnore
    public List<CommentDTO> getComments() {
        // Reads through comment, so it throws if setComment was given null.
        return comment.getComments();
    }

    public List<AttachmentDTO> getAttachment() {
        return attachment;
    }

    public void setAttachment(List<AttachmentDTO> attachment) {
        this.attachment = attachment;
    }

    public WorklogPaginationDTO getWorklog() {
        return worklog;
    }

    public void setWorklog(WorklogPaginationDTO worklog) {
        this.worklog = worklog;
    }

    @JsonIgnore
    public List<WorklogDTO> getWorklogs() {
        // Reads through worklog, so worklog must also be non-null.
        return worklog.getWorklogs();
    }

    public WatchesDTO getWatches() {
        return watches;
    }

    public void setWatches(WatchesDTO watches) {
        this.watches = watches;
    }
}
