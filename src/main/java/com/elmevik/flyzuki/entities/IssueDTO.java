/*
 * Models an issue for JSON binding with Jackson. Most of its data lives in a nested FieldsDTO, and
 * the accessors here delegate to it; id, key and fields carry JSON views for create and update
 * payloads. Static factories build JQLQuery filters and orderings for searches. It works out the
 * dates of the newest comment, attachment and changelog entry by sorting those lists in place,
 * caches them, and combines them with the creation date into a last-activity date. Several setters
 * recompute that date, so IssueActivityUtils is told whenever it moves.
 */
package com.elmevik.flyzuki.entities;

import android.text.format.DateUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonView;
import com.elmevik.flyzuki.ZukiApp;
import com.elmevik.flyzuki.entities.enums.ProjectStatus;
import com.elmevik.flyzuki.entities.views.Views;
import com.elmevik.flyzuki.entities.wrappers.EditMetadataWrapper;
import com.elmevik.flyzuki.ui.utils.IssueActivityUtils;
import com.elmevik.flyzuki.utils.DateUtil;
import com.elmevik.flyzuki.utils.jql.helpers.JQLOrderComponent;
import com.elmevik.flyzuki.utils.jql.helpers.JQLQuery;
import com.elmevik.flyzuki.utils.jql.helpers.JQLWhereComponent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IssueDTO extends IdentifiedBaseDTO {

    private long votes = 0;
    private boolean watched = false;
    private boolean onToggleWatch = false;
    /**
     * Lazy caches filled by the getLast...Date methods. Null means either not computed yet or no
     * entry found, so the matching getter sorts its list again on the next call.
     */
    private Date lastCommentDate;
    private Date lastAttachmentDate;
    private Date lastChangelogDate;
    private ChangelogHistoryDTO lastChangelog;
    private Date lastActivityDate;
    private IssueActivityDTO lastActivity;
    /**
     * Starts as an empty IssueChangelogDTO rather than null; createChangelogEvent and
     * getLastChangelogDate both read it through this field.
     */
    private IssueChangelogDTO changelog = new IssueChangelogDTO();
    private RenderedFieldsDTO renderedFields;
    private EditMetadataWrapper editMeta = new EditMetadataWrapper();

    /**
     * Null until setTransitions is called; setStatus resets it to null.
     */
    private List<TransitionDTO> transitions;

    private Map<String, String> names = new HashMap<String, String>();
    /**
     * id and key are written only under UpdateView, while fields is written under both CreateView
     * and UpdateView.
     */
    @JsonView({ Views.UpdateView.class })
    private String id;
    @JsonView({ Views.UpdateView.class })
    private String key;
    @JsonView({ Views.CreateView.class, Views.UpdateView.class })
    private FieldsDTO fields = new FieldsDTO();

    public static JQLQuery assignedToUser(UserDTO user) {
        // Matches the assignee against the user's name, wrapped in quotes by addQuotes.
        return new JQLQuery(new JQLWhereComponent("assignee", user.getName()).addQuotes(true));
    }

    public static JQLQuery reportedFromUser(UserDTO user) {
        return new JQLQuery(new JQLWhereComponent("reporter", user.getName()).addQuotes(true));
    }

    public static JQLQuery sortByDate() {
        return new JQLQuery(new JQLOrderComponent("updated", JQLOrderComponent.CRITERIA.DESC));
    }

    public static JQLQuery sortByPriority() {
        return new JQLQuery(new JQLOrderComponent("priority", JQLOrderComponent.CRITERIA.DESC));
    }

    public static JQLQuery watched() {
        // Uses an explicit EQ operation, and the value currentUser() is left unquoted so it is
        // passed as a function call rather than a string.
        return new JQLQuery(new JQLWhereComponent("watcher", "currentUser()", JQLWhereComponent.OPERATIONS.EQ));
    }

    public static JQLQuery assignedToMe() {
        // Uses the two-argument constructor's default operation and no quotes, unlike
        // assignedToUser.
        return new JQLQuery(new JQLWhereComponent("assignee", "currentUser()"));
    }

    public static JQLQuery resolved() {
        return new JQLQuery(new JQLWhereComponent("status", ProjectStatus.RESOLVED.toString()));
    }

    public static JQLQuery notClosedOrResolved() {
        // Builds two where components, status different from CLOSED and status different from
        // RESOLVED; how they are joined is left to JQLQuery.
        return new JQLQuery(
            new JQLWhereComponent("status", ProjectStatus.CLOSED.toString(), JQLWhereComponent.OPERATIONS.DIFF),
            new JQLWhereComponent("status", ProjectStatus.RESOLVED.toString(), JQLWhereComponent.OPERATIONS.DIFF)
        );
    }
    public static JQLQuery notClosed() {
        return new JQLQuery(
            new JQLWhereComponent("status", ProjectStatus.CLOSED.toString(), JQLWhereComponent.OPERATIONS.DIFF)
        );
    }

    public static JQLQuery byPriority() {
        // Builds the same descending priority ordering as sortByPriority.
        return new JQLQuery(new JQLOrderComponent("priority", JQLOrderComponent.CRITERIA.DESC));
    }

    public static JQLQuery byKey(String issueKey) {
        return new JQLQuery(new JQLWhereComponent("issueKey", issueKey).addQuotes(true));
    }

    public static JQLQuery byText(String issueText) {
        // Wraps the search text in quotes, while byRawText below passes it as given so the caller
        // controls quoting.
        return new JQLQuery(new JQLWhereComponent("text", issueText, JQLWhereComponent.OPERATIONS.CONTAINS).addQuotes(true));
    }

    public static JQLQuery byRawText(String issueText) {
        return new JQLQuery(new JQLWhereComponent("text", issueText, JQLWhereComponent.OPERATIONS.CONTAINS));
    }

    public static JQLQuery recent() {
        // Orders on "updatedDate", whereas sortByDate orders on "updated".
        return new JQLQuery(new JQLOrderComponent("updatedDate", JQLOrderComponent.CRITERIA.DESC));
    }

    public IssueDTO() {
        // Replaces the FieldsDTO already created by the field initializer with another fresh one.
        fields = new FieldsDTO();
    }

    public FieldsDTO getFields() {
        return fields;
    }

    public void setFields(FieldsDTO fields) {
        this.fields = fields;
    }

    @JsonIgnore
    public boolean isWatched() {
        // Reads the watch state from the fields' watches object, so fields and its watches must
        // both be set.
        return getFields().getWatches().isWatching();
    }

    public void setIsWatched(boolean isWatched) {
        getFields().getWatches().setIsWatching(isWatched);
    }

    public boolean isNewRecord() {
        // An issue without an id counts as new.
        return getId() == null;
    }


    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @JsonIgnore
    public String getSummary() {
        return getFields().getSummary();
    }

    public void setSummary(String summary) {
        getFields().setSummary(summary);
        // Recomputes the last-activity date so IssueActivityUtils gets the new value; the returned
        // date is discarded. setDescription, setAssignee, setIssueType, setPriority and setStatus
        // do the same.
        getLastActivityDate();
    }

    @JsonIgnore
    public String getDescription() {
        return getFields().getDescription();
    }

    public void setDescription(String description) {
        getFields().setDescription(description);
        getLastActivityDate();
    }

    @JsonIgnore
    public List<CommentDTO> getComments() {
        return getFields().getComments();
    }

    public void setComments(List<CommentDTO> comments) {
        // Wraps the plain list in a new CommentPaginationDTO, which is the shape FieldsDTO stores.
        getFields().setComment(new CommentPaginationDTO(comments));
    }

    @JsonIgnore
    public List<AttachmentDTO> getAttachments() {
        return getFields().getAttachment();
    }

    public void setAttachments(List<AttachmentDTO> attachments) {
        getFields().setAttachment(attachments);
    }

    @JsonIgnore
    public UserDTO getAssignee() {
        return getFields().getAssignee();
    }

    public void setAssignee(UserDTO assignee) {
        getFields().setAssignee(assignee);
        getLastActivityDate();
    }

    @JsonIgnore
    public String getAssigneeName() {
        return getAssignee() != null ? getAssignee().getName() : null;
    }

    @JsonIgnore
    public UserDTO getReporter() {
        return getFields().getReporter();
    }

    public void setReporter(UserDTO reporter) {
        getFields().setReporter(reporter);
    }

    @JsonIgnore
    public String getReporterName() {
        return getReporter() != null ? getReporter().getName() : null;
    }

    @JsonIgnore
    public IssueTypeDTO getIssueType() {
        return getFields().getIssueType();
    }

    public void setIssueType(IssueTypeDTO issueType) {
        getFields().setIssueType(issueType);
        getLastActivityDate();
    }

    @JsonIgnore
    public Date getCreatedAt() {
        return getFields().getCreatedAt();
    }

    public void setCreatedAt(Date createdAt) {
        getFields().setCreatedAt(createdAt);
    }

    @JsonIgnore
    public Date getDueDate() {
        return getFields().getDueDate();
    }

    public void setDueDate(Date dueDate) {
        getFields().setDueDate(dueDate);
    }

    @JsonIgnore
    public PriorityDTO getPriority() {
        return getFields().getPriority();
    }

    public void setPriority(PriorityDTO priority) {
        getFields().setPriority(priority);
        getLastActivityDate();
    }

    @JsonIgnore
    public ProjectDTO getProject() {
        return getFields().getProject();
    }

    public void setProject(ProjectDTO project) {
        getFields().setProject(project);
    }

    @JsonIgnore
    public StatusDTO getStatus() {
        return getFields().getStatus();
    }

    public void setStatus(StatusDTO status) {
        getFields().setStatus(status);
        getLastActivityDate();
        // After a status change, getTransitions returns null until setTransitions is called again.
        transitions = null;
    }

    /**
     * Whether the fields are loaded and contain a status.
     */
    public boolean hasStatus() {
        return hasFields() && getStatus() != null;
    }

    public boolean hasFields() {
        return getFields() != null;
    }

    @JsonIgnore
    public String getStatusStr() {
        // Throws NullPointerException when there is no status; call hasStatus first.
        return getStatus().getName();
    }

    @JsonIgnore
    public List<WorklogDTO> getWorklogs() {
        return getFields().getWorklogs();
    }

    public String lastUpdated() {
        // Difference between now and the fields' updated date, formatted by DateUtil.
        return DateUtil.dateDifference(new Date(), getUpdatedAt());
    }

    public String dueDateAgo() {
        // Null without a due date; otherwise Android's relative span against the current time.
        return getDueDate() == null ? null :
            DateUtils.getRelativeTimeSpanString(getDueDate().getTime()).toString();
    }

    @JsonIgnore
    public Date getUpdatedAt() {
        return getFields().getUpdatedAt();
    }

    public void setUpdatedAt(Date updatedAt) {
        getFields().setUpdatedAt(updatedAt);
    }

    @JsonIgnore
    public long getVotes() {
        return votes;
    }

    public void setVotes(long votes) {
        this.votes = votes;
    }

    @JsonIgnore
    public Date getLastCommentDate() {
        if (lastCommentDate == null) {
            // Sorts the comment list held in fields in place, newest updated date first. The
            // comparator swaps its arguments to reverse the order.
            Collections.sort(getFields().getComment().getComments(), new Comparator<CommentDTO>() {
                @Override
                public int compare(CommentDTO lhs, CommentDTO rhs) {
                    return DateUtil.compare(rhs.getUpdated(), lhs.getUpdated());
                }
            });
            // With no comments the cache stays null, so every later call sorts again.
            if (getFields().getComment().getComments().size() > 0) {
                lastCommentDate = getFields().getComment().getComments().get(0).getUpdated();
            }
        }

        return lastCommentDate;
    }

    public void setLastCommentDate(Date lastCommentDate) {
        this.lastCommentDate = lastCommentDate;
    }

    @JsonIgnore
    public Date getLastAttachmentDate() {
        if (lastAttachmentDate == null) {
            // Same pattern as comments, but on creation date. The attachment list in fields is
            // reordered as a side effect.
            Collections.sort(getFields().getAttachment(), new Comparator<AttachmentDTO>() {
                @Override
                public int compare(AttachmentDTO lhs, AttachmentDTO rhs) {
                    return DateUtil.compare(rhs.getCreated(), lhs.getCreated());
                }
            });
            if (getFields().getAttachment().size() > 0) {
                lastAttachmentDate = getFields().getAttachment().get(0).getCreated();
            }
        }

        return lastAttachmentDate;
    }

    public void setLastAttachmentDate(Date lastAttachmentDate) {
        this.lastAttachmentDate = lastAttachmentDate;
    }

    @JsonIgnore
    public Date getLastChangelogDate() {
        // Uses the cached value when present; only createChangelogEvent forces a recomputation.
        return getLastChangelogDate(false);
    }

    public void setLastChangelogDate(Date lastChangelogDate) {
        this.lastChangelogDate = lastChangelogDate;
    }

    @JsonIgnore
    private Date getLastChangelogDate(boolean force) {
        if (lastChangelogDate == null || force) {
            // Reorders the changelog's own history list, newest created date first.
            Collections.sort(changelog.getHistories(), new Comparator<ChangelogHistoryDTO>() {
                @Override
                public int compare(ChangelogHistoryDTO lhs, ChangelogHistoryDTO rhs) {
                    return DateUtil.compare(rhs.getCreated(), lhs.getCreated());
                }
            });

            // newest history entry that has event items
            boolean found = false;
            // The first entry with event items wins. For histories created at 10:00 (no items),
            // 09:00 (items) and 08:00 (items), the 09:00 entry becomes lastChangelog.
            for (ChangelogHistoryDTO changelogItem : changelog.getHistories()) {
                if (!found && changelogItem.hasEventItems()) {
                    lastChangelog = changelogItem;
                    found = true;
                }
            }

            // When no entry has event items, lastChangelog keeps its earlier value, possibly null,
            // and so does the date.
            if (lastChangelog != null) {
                lastChangelogDate = lastChangelog.getCreated();
            }
        }

        return lastChangelogDate;
    }

    @JsonIgnore
    public ChangelogHistoryDTO getLastChangelog() {
        return lastChangelog;
    }

    public void setLastChangelog(ChangelogHistoryDTO lastChangelog) {
        this.lastChangelog = lastChangelog;
    }

    public enum ActivityTypes {COMMENT, ATTACHMENT, HISTORY};

    @JsonIgnore
    public Date getLastActivityDate() {
        // Takes the latest of the creation date, last comment, last changelog and last attachment
        // through nested DateUtil.max calls; the three inner getters may sort their lists.
        Date date =  DateUtil.max(getCreatedAt(),
            DateUtil.max(getLastCommentDate(),
                DateUtil.max(getLastChangelogDate(), getLastAttachmentDate())));

        // Compares references, not Date values. A result that equals the cached date but is a
        // different object still counts as a change and triggers setActivityData.
        if (lastActivityDate != date) {
            lastActivityDate = date;
            IssueActivityUtils.setActivityData(this, date);
        }

        return date;
    }

    @Override
    public boolean equals(Object issue) {
        if (issue instanceof IssueDTO) {
            // Equality is by key alone; without a key only the issue itself is equal. hashCode is
            // not overridden to match.
            return issue == this || (getKey() != null && getKey().equals(((IssueDTO)issue).getKey()));
        }

        return false;
    }

    public boolean isOnToggleWatch() {
        return onToggleWatch;
    }

    public void setOnToggleWatch(boolean onToggleWatch) {
        this.onToggleWatch = onToggleWatch;
    }

    public IssueChangelogDTO getChangelog() {
        return changelog;
    }

    public void setChangelog(IssueChangelogDTO changelog) {
        this.changelog = changelog;
    }

    public Map<String, String> getNames() {
        return names;
    }

    public void setNames(Map<String, String> names) {
        this.names = names;
    }

    public RenderedFieldsDTO getRenderedFields() {
        return renderedFields;
    }

    public void setRenderedFields(RenderedFieldsDTO renderedFields) {
        this.renderedFields = renderedFields;
    }

    @JsonIgnore
    public IssueActivityDTO getLastActivity() {
        // If the computed date is the same object as the cached one, setActivityData is not called
        // and this field can remain null.
        if (lastActivity == null) {
            // refresh
            getLastActivityDate();
        }

        return lastActivity;
    }

    public void setLastActivity(IssueActivityDTO lastActivity) {
        this.lastActivity = lastActivity;
    }

    public EditMetadataWrapper getEditMeta() {
        return editMeta;
    }

    public void setEditMeta(EditMetadataWrapper editMeta) {
        this.editMeta = editMeta;
    }

    public List<TransitionDTO> getTransitions() {
        return transitions;
    }

    public void setTransitions(List<TransitionDTO> transitions) {
        this.transitions = transitions;
    }

    /**
     * Records a local change as a new history entry. Its author is the logged-in user from the
     * cache manager and its time is now, and it holds the single given item. The entry is appended
     * to the changelog, and the issue's updated date is set to the same instant.
     */
    public ChangelogHistoryDTO createChangelogEvent(ChangelogHistoryItemDTO item) {
        ChangelogHistoryDTO history = new ChangelogHistoryDTO();
        history.setAuthor(ZukiApp.getApplication().getCacheManager().getLoggedInUser());
        Date historyDate = new Date();
        history.setCreated(historyDate);
        List<ChangelogHistoryItemDTO> items = new ArrayList<ChangelogHistoryItemDTO>();
        items.add(item);
        history.setItems(items);
        getChangelog().getHistories().add(history);
        setUpdatedAt(historyDate);
        // force recalculating the last changelog date
        getLastChangelogDate(true);
        return history;
    }
}
