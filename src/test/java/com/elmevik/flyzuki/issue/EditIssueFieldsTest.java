/*
 * Edits PROJ-1 from the details screen and checks both the fields stored on the server and the
 * text shown. The summary and description are changed through an inline editor saved from the
 * action mode's save item, and the priority and issue type through list dialogs. The save item is
 * found by walking the window's view tree, and whether it is there tells the tests that the action
 * mode opened or closed. One test saves through the issue service directly, and one recreates the
 * screen with a dialog open before choosing.
 */
package com.elmevik.flyzuki.issue;

import android.support.v7.view.menu.ActionMenuItemView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.activities.fragments.IssueTypesDialogFragment;
import com.elmevik.flyzuki.activities.fragments.PrioritiesDialogFragment;
import com.elmevik.flyzuki.entities.IssueDTO;
import com.elmevik.flyzuki.services.JiraFactory;
import com.elmevik.flyzuki.services.concerns.IJiraIssue;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** J18 inline edit of the summary and the description, J19 priority and issue type from the edit metadata. */
public class EditIssueFieldsTest extends IssueJobTestBase {

    /**
     * PROJ-1's summary before any edit, which a refused edit must leave in place.
     */
    private static final String SUMMARY = "Login fails with a long password";

    private JsonNode fields() {
        return server.issue("PROJ-1").path("fields");
    }

    /** The item view of the action mode's save item, or null while no action mode shows. */
    private View saveItem() {
        // The search starts at the decor view so that views anywhere in the window, the action
        // mode bar included, are reached.
        return find(details.getWindow().getDecorView());
    }

    private static View find(View view) {
        // isShown is true only when the view and all its ancestors are visible, so the item of a
        // hidden bar is not returned.
        if (view instanceof ActionMenuItemView && view.isShown()
                && ((ActionMenuItemView) view).getItemData().getItemId() == R.id.action_save) return view;
        // The search is depth-first, and the first match in child order wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Starts the inline editor of a field from its edit button, types the text and saves from the action mode. */
    private void editInline(int editButton, int editor, String text) throws Exception {
        detailsView().findViewById(editButton).performClick();
        // A visible save item means the action mode is up, so the editor can be filled.
        waitUntil(() -> saveItem() != null);
        ((EditText) detailsView().findViewById(editor)).setText(text);
        saveItem().performClick();
        // The save item going away shows the action mode closed after the save.
        waitUntil(() -> saveItem() == null);
    }

    @Test
    public void summaryAndDescriptionEditedInlineAreSavedAndShown() throws Exception {
        openDetails("PROJ-1");
        editInline(R.id.action_edit_summary, R.id.summary_editor, "Login fails with passwords over 64 characters");
        // The server and the screen are polled separately, since each updates on its own after the
        // save.
        waitUntil(() -> "Login fails with passwords over 64 characters".equals(fields().path("summary").asText()));
        waitUntil(() -> "Login fails with passwords over 64 characters".equals(detailsText(R.id.summary)));

        editInline(R.id.action_edit_description, R.id.description_editor, "Rejected above 64 characters.");
        waitUntil(() -> "Rejected above 64 characters.".equals(fields().path("description").asText()));
        waitUntil(() -> "Rejected above 64 characters.".equals(detailsText(R.id.description)));
    }

    /** The server refuses an empty summary: the screen and the stand-in keep the old one. */
    @Test
    public void refusedEmptySummaryKeepsTheOldOne() throws Exception {
        openDetails("PROJ-1");
        // An empty summary is sent, which the server refuses.
        editInline(R.id.action_edit_summary, R.id.summary_editor, "");
        // Waiting for the loader to hide lets the refused save finish before the old summary is
        // checked.
        waitUntil(() -> details.findViewById(R.id.loader).getVisibility() != View.VISIBLE);
        assertEquals(SUMMARY, detailsText(R.id.summary));
        assertEquals(SUMMARY, details.getIssue().getSummary());
        assertEquals(SUMMARY, fields().path("summary").asText());
    }

    @Test
    public void priorityAndIssueTypeChosenFromEditMetaAreSavedAndShown() throws Exception {
        openDetails("PROJ-1");
        detailsView().findViewById(R.id.priority_wrapper).performClick();
        click(dialogList(PrioritiesDialogFragment.class), "Blocker");
        waitUntil(() -> "Blocker".equals(fields().path("priority").path("name").asText()));
        waitUntil(() -> "Blocker".equals(detailsText(R.id.priority)));

        detailsView().findViewById(R.id.issue_type_wrapper).performClick();
        click(dialogList(IssueTypesDialogFragment.class), "Task");
        waitUntil(() -> "Task".equals(fields().path("issuetype").path("name").asText()));
        waitUntil(() -> "Task".equals(detailsText(R.id.issue_type)));
    }

    /** Saving an existing issue takes the server's empty answer and gives the issue back as stored. */
    @Test
    public void savingAnExistingIssueGivesItBackAsStored() throws Exception {
        storeLicensedLogin();
        IJiraIssue service = JiraFactory.getJiraServices().manageIssue();
        IssueDTO issue = new IssueDTO();
        issue.setKey("PROJ-1");
        issue = service.getIssue(issue);
        issue.setSummary("Renamed");
        // createIssue on an issue that already has a key saves it, and the issue it returns must
        // carry the new summary.
        assertEquals("Renamed", service.createIssue(issue).getSummary());
        assertEquals("Renamed", fields().path("summary").asText());
    }

    /** A rotation with the priority, then the issue type, dialog open: each comes back and still saves to the issue shown. */
    @Test
    public void priorityAndIssueTypeDialogsRecreatedStillSave() throws Exception {
        openDetails("PROJ-1");
        detailsView().findViewById(R.id.priority_wrapper).performClick();
        // The dialog is looked up before recreate, so it is open when the screen is rebuilt.
        dialogList(PrioritiesDialogFragment.class);
        recreate();
        click(dialogList(PrioritiesDialogFragment.class), "Blocker");
        waitUntil(() -> "Blocker".equals(fields().path("priority").path("name").asText()));
        waitUntil(() -> "Blocker".equals(detailsText(R.id.priority)));
        // The issue the screen holds must carry the new priority too, not only the view.
        assertEquals("Blocker", details.getIssue().getPriority().getName());

        detailsView().findViewById(R.id.issue_type_wrapper).performClick();
        dialogList(IssueTypesDialogFragment.class);
        recreate();
        click(dialogList(IssueTypesDialogFragment.class), "Task");
        waitUntil(() -> "Task".equals(fields().path("issuetype").path("name").asText()));
        waitUntil(() -> "Task".equals(detailsText(R.id.issue_type)));
        // As with the priority, the screen's issue must hold the new type after the recreated
        // dialog saved it.
        assertEquals("Task", details.getIssue().getIssueType().getName());
    }
}
