/*
 * Builds the IssueActivityDTO entries that describe an issue's activity: a field change, an
 * attachment (optionally with a comment posted alongside it), a comment, or the issue's creation.
 * getActivityDTO picks a builder by the content's runtime type. setActivityData picks a builder by
 * which of the issue's last-change dates is the given date, then stores the result as the issue's
 * last activity. Each builder falls back to the anonymous-user label when there is no author and
 * fills the DTO through setActivityAttributes.
 */
package com.elmevik.flyzuki.ui.utils;

import android.content.Context;

import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.ZukiApp;
import com.elmevik.flyzuki.entities.AttachmentDTO;
import com.elmevik.flyzuki.entities.BaseDTO;
import com.elmevik.flyzuki.entities.ChangelogHistoryDTO;
import com.elmevik.flyzuki.entities.ChangelogHistoryItemDTO;
import com.elmevik.flyzuki.entities.CommentDTO;
import com.elmevik.flyzuki.entities.IssueActivityDTO;
import com.elmevik.flyzuki.entities.IssueDTO;
import com.elmevik.flyzuki.entities.UserDTO;

import java.util.Date;

public class IssueActivityUtils {

    /**
     * Returns null when content is none of the four handled types. An attachment is never paired
     * with a comment here. For IssueDTO content, the issueDTO argument, not content, describes the
     * creation.
     */
    public static IssueActivityDTO getActivityDTO(IssueDTO issueDTO, BaseDTO content, Context context) {
        IssueActivityDTO activity = null;

        if (content instanceof ChangelogHistoryDTO) {
            activity = activityFromHistory((ChangelogHistoryDTO) content, issueDTO, context);
        } else if (content instanceof AttachmentDTO) {
            activity = activityFromAttachment((AttachmentDTO) content, null, context);
        } else if (content instanceof CommentDTO) {
            activity = activityFromComment((CommentDTO) content, context);
        } else if (content instanceof IssueDTO) {
            activity = activityForCreated(issueDTO, context);
        }

        return activity;
    }

    public static void setActivityData(IssueDTO issue, Date date) {
        IssueActivityDTO activity;
        Context context = ZukiApp.getApplication();
        String anonymous = context.getString(R.string.anonymous_user_name);

        // The branches run in order: changelog, then attachment, then comment, with creation as
        // the fallback. Dates are compared with ==, so a branch matches only when the issue
        // returns the very Date object that was passed in.
        if (issue.getLastChangelogDate() == date) {
            ChangelogHistoryDTO changelog = issue.getLastChangelog();
            activity = activityFromHistory(changelog, issue, context);
        } else if (issue.getLastAttachmentDate() == date || (matchLastAttachmentDate(date, issue) && getFirstCommentAuthorName(issue, anonymous).equals(getFirstAttachmentAuthorName(issue, anonymous)))) {
            AttachmentDTO att = issue.getAttachments().get(0);
            CommentDTO comment = null;

            if (!issue.getComments().isEmpty()) {
                comment = issue.getComments().get(0);
                String authorName = comment.getAuthor() != null ? comment.getAuthor().getName() : anonymous;
                // Pairing example: for a date of 5,000 ms, a comment created at 4,950 ms passes
                // (4,900 ≤ 4,950) and one at 4,850 ms is dropped; the author must also be the
                // logged-in user.
                String currentUserName = ZukiApp.getApplication().getCacheManager().getLoggedInUser().getName();

                // The comment belongs to the attachment only if the current user wrote it right around the upload
                comment = date.getTime() - 100 <= comment.getCreated().getTime() && authorName.equals(currentUserName) ? comment : null;
            }

            activity = activityFromAttachment(att, comment, context);
        } else if (issue.getLastCommentDate() == date) {
            CommentDTO comment = issue.getComments().get(0);
            activity = activityFromComment(comment, context);
        } else {
            activity = activityForCreated(issue, context);
        }

        // Overwrites the date each builder took from its source, so the entry carries the date
        // passed in.
        activity.setDate(date);

        issue.setLastActivity(activity);
    }

    /**
     * Status changes get the workflow icon, assignee changes get the assign icon, and every other
     * field gets the edit icon.
     */
    public static int changelogActivityIconId(ChangelogHistoryItemDTO item) {
        switch (item.getFieldEvent()) {
            case STATUS:
                return R.drawable.ic_workflow;
            case ASSIGNEE:
                return R.drawable.ic_feed_assign;
            default:
                return R.drawable.ic_edit;
        }
    }

    public static boolean isImageAttachment(AttachmentDTO attachmentDTO) {
        // Only the MIME prefix "image/" counts, so "image/png" is an image and "application/pdf"
        // is not.
        return attachmentDTO.getMimeType().startsWith("image/");
    }

    public static IssueActivityDTO activityFromAttachment(AttachmentDTO attachment, CommentDTO comment, Context context) {
        IssueActivityDTO activity = new IssueActivityDTO();
        // userName starts as the anonymous label and becomes the author's display name when there is
        // one.
        String content = "", userName = context.getString(R.string.anonymous_user_name), avatar = null;
        IssueDTO.ActivityTypes type = IssueDTO.ActivityTypes.ATTACHMENT;
        int pattern = R.string.user_uploaded_file, iconId = R.drawable.ic_att;

        if (attachment.getAuthor() != null) {
            avatar = attachment.getAuthor().getAvatarUrls().getBig();
            userName = attachment.getAuthor().getDisplayName();
        }

        String title = context.getString(pattern, userName);

        // Image attachments add no text; other files start the content with their filename.
        if (!isImageAttachment(attachment)) {
            content = attachment.getFilename();
        }

        if (comment != null) {
            // The comment body is appended directly after any filename.
            content += comment.getBody();
        }

        setActivityAttributes(activity, title, type, content, avatar, iconId, attachment.getCreated(), attachment);
        return activity;
    }

    public static IssueActivityDTO activityFromHistory(ChangelogHistoryDTO changelogHistory, IssueDTO issue, Context context) {
        IssueActivityDTO activity = new IssueActivityDTO();
        String content, avatar = null, userName = context.getString(R.string.anonymous_user_name);
        String currentUserName = ZukiApp.getApplication().getCacheManager().getLoggedInUser().getName();
        // Only the first event item is described; the history must have at least one, or get(0)
        // throws.
        ChangelogHistoryItemDTO historyItem = changelogHistory.getEventItems().get(0);
        content = historyItem.getToString();

        if (changelogHistory.getAuthor() != null) {
            userName = changelogHistory.getAuthor().getDisplayName();
            avatar = changelogHistory.getAuthor().getAvatarUrls().getBig();
        }

        String title = context.getString(R.string.user_changed_something, userName, historyItem.getField());
        int iconId = changelogActivityIconId(changelogHistory.getEventItems().get(0));

        if (historyItem.getFieldEvent() == ChangelogHistoryItemDTO.ChangelogEvents.ASSIGNEE) {
            // The assignee target is compared with the logged-in user's name. On a match, the
            // title becomes the assigned-you message and the content becomes the issue summary. A
            // null target shows the unassigned label.
            if (historyItem.getTo() != null && historyItem.getTo().equals(currentUserName)) {
                // The author's name, or the anonymous label for a change without an author.
                title = context.getString(R.string.user_has_assign_you, userName);
                content = issue.getSummary();
            } else if (historyItem.getTo() != null) {
                content = historyItem.getToString();
            } else {
                content = context.getString(R.string.unassigned_user);
            }
        }

        IssueDTO.ActivityTypes type = IssueDTO.ActivityTypes.HISTORY;

        setActivityAttributes(activity, title, type, content, avatar, iconId, changelogHistory.getCreated(), changelogHistory);

        return activity;
    }

    public static IssueActivityDTO activityFromComment(CommentDTO comment, Context context) {
        IssueActivityDTO activity = new IssueActivityDTO();
        String userName = context.getString(R.string.anonymous_user_name), avatar = null;
        String content = comment.getBody();
        int iconId = R.drawable.ic_comment;

        if (comment.getAuthor() != null) {
            userName = comment.getAuthor().getDisplayName();
            avatar = comment.getAuthor().getAvatarUrls().getBig();
        }

        String action = context.getString(R.string.user_commented, userName);
        IssueDTO.ActivityTypes type = IssueDTO.ActivityTypes.COMMENT;

        // Comment entries use the update time, so an edited comment is dated by its edit.
        setActivityAttributes(activity, action, type, content, avatar, iconId, comment.getUpdated(), comment);

        return activity;
    }

    public static IssueActivityDTO activityForCreated(IssueDTO issue, Context context) {
        IssueActivityDTO activity = new IssueActivityDTO();
        String userName = context.getString(R.string.anonymous_user_name), avatar = null;
        // Creation entries carry a null activity type, unlike the other three builders.
        IssueDTO.ActivityTypes type = null;
        String content = issue.getSummary();

        if (issue.getReporter() != null) {
            avatar = issue.getReporter().getAvatarUrls().getBig();
            userName = issue.getReporter().getDisplayName();
        }

        String action = context.getString(R.string.user_created_issue, userName);
        int iconId = R.drawable.ic_edit;

        setActivityAttributes(activity, action, type, content, avatar, iconId, issue.getCreatedAt(), issue);

        return activity;
    }

    /**
     * Every builder ends here, and the item is kept as the activity's source.
     */
    private static void setActivityAttributes(IssueActivityDTO activity, String title, IssueDTO.ActivityTypes type, String content, String avatar, int iconId, Date date, BaseDTO item) {
        activity.setAction(title);
        activity.setActivityType(type);
        activity.setContent(content);
        activity.setUserImageUrl(avatar);
        activity.setActionIconId(iconId);
        activity.setSource(item);
        activity.setDate(date);
    }

    private static String getFirstAttachmentAuthorName(IssueDTO issue, String anonymous) {
        UserDTO user = issue.getAttachments().get(0).getAuthor();
        // Uses the account name rather than the display name, and the anonymous label for a
        // missing author, so two anonymous authors compare equal in setActivityData.
        return user != null ? user.getName() : anonymous;
    }

    private static String getFirstCommentAuthorName(IssueDTO issue, String anonymous) {
        UserDTO user = issue.getComments().get(0).getAuthor();
        return user != null ? user.getName() : anonymous;
    }

    private static boolean matchLastAttachmentDate(Date date, IssueDTO issue) {
        // True when a last attachment date exists and is no more than 100 ms before the given date
        // (or any time after it), and the last comment date is that same Date object. For a date
        // of 10,000 ms, an attachment at 9,950 ms matches and one at 9,850 ms does not.
        return issue.getLastAttachmentDate() != null && issue.getLastAttachmentDate().getTime() >= (date.getTime() - 100) && issue.getLastCommentDate() != null && issue.getLastCommentDate() == date;
    }
}
