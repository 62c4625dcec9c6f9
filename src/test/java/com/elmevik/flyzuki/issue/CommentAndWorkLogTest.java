/*
 * Checks the comment and work-log forms, opened from the details screen's options and from a list
 * row in the home screen. Results are read back from the server's JSON for PROJ-1 and from the
 * issue the details screen holds. Forms are filled through their views; the date and time pickers
 * are answered by setting their values and pressing the positive button, and Done in the action
 * bar sends. Refused input is checked through the latest toast and by the form still being shown.
 * The last test compares WorklogDTO values directly.
 */
package com.elmevik.flyzuki.issue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.activities.HomeActivity;
import com.elmevik.flyzuki.activities.fragments.AddCommentFragment;
import com.elmevik.flyzuki.activities.fragments.LogHoursFragment;
import com.elmevik.flyzuki.entities.WorklogDTO;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J14 add a comment and J15 log work, both from the options menu of the details screen. */
public class CommentAndWorkLogTest extends IssueJobTestBase {

    private JsonNode comments() {
        // Jackson's path returns a missing node instead of null for an absent field, so size() on
        // it gives 0 rather than failing.
        return server.issue("PROJ-1").path("fields").path("comment").path("comments");
    }

    private JsonNode worklogs() {
        return server.issue("PROJ-1").path("fields").path("worklog").path("worklogs");
    }

    @Test
    public void commentForARoleIsSavedAndShownInTheActivity() throws Exception {
        openDetails("PROJ-1");
        chooseOption(R.id.action_comment);
        View form = fragment(AddCommentFragment.class).getView();
        ((EditText) form.findViewById(R.id.content)).setText("Fixed on my side");
        // The chosen label must go out as a visibility of type role, as the assertions below
        // check.
        chooseVisibility(form, "Developers");
        actionBar(R.id.action_done).performClick();

        // PROJ-1 has two comments to begin with, so three means one was added, and the form
        // closing shows the save finished.
        waitUntil(() -> comments().size() == 3 && fragment(AddCommentFragment.class) == null);
        JsonNode comment = comments().get(2);
        assertEquals("Fixed on my side", comment.path("body").asText());
        assertEquals("alice", comment.path("author").path("name").asText());
        assertEquals("role", comment.path("visibility").path("type").asText());
        assertEquals("Developers", comment.path("visibility").path("value").asText());
        waitUntil(() -> activityShows("Fixed on my side"));
    }

    /** Done stays off for an empty comment; a blank one passes the check, the server refuses it, the editor shows why and stays, and nothing is added. */
    @Test
    public void emptyCommentCannotBeSentAndARefusedOneChangesNothing() throws Exception {
        openDetails("PROJ-1");
        chooseOption(R.id.action_comment);
        EditText content = (EditText) fragment(AddCommentFragment.class).getView().findViewById(R.id.content);
        // Done starts off while the comment is empty, and it follows the text as it changes.
        assertFalse(actionBar(R.id.action_done).isEnabled());
        content.setText("x");
        assertTrue(actionBar(R.id.action_done).isEnabled());
        content.setText("");
        assertFalse(actionBar(R.id.action_done).isEnabled());

        // Three spaces pass the app's emptiness check, so Done can be pressed; it is the server
        // that refuses the blank body.
        content.setText("   ");
        actionBar(R.id.action_done).performClick();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Comment body can not be empty!", toastText());
        assertTrue(fragment(AddCommentFragment.class) != null);
        // The server's list and the screen's issue must both still hold two comments.
        assertEquals(2, comments().size());
        assertEquals(2, details.getIssue().getComments().size());
    }

    @Test
    public void workLoggedWithStartTimeAndVisibilityIsSaved() throws Exception {
        openDetails("PROJ-1");
        chooseOption(R.id.action_log_work);
        View form = fragment(LogHoursFragment.class).getView();

        form.findViewById(R.id.date_started).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2024, Calendar.MARCH, 10);
        // The picked value reaches the form only once the positive button is pressed.
        press(ShadowDialog.getLatestDialog());
        form.findViewById(R.id.time_started).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(9, 45);
        press(ShadowDialog.getLatestDialog());

        ((EditText) form.findViewById(R.id.time_spent)).setText("2h 30m");
        ((EditText) form.findViewById(R.id.description)).setText("Wrote the fix");
        chooseVisibility(form, "Users");
        actionBar(R.id.action_done).performClick();

        waitUntil(() -> worklogs().size() == 2 && details.getIssue().getWorklogs().size() == 2);
        JsonNode worklog = worklogs().get(1);
        assertEquals("2h 30m", worklog.path("timeSpent").asText());
        assertEquals("Wrote the fix", worklog.path("comment").asText());
        assertEquals("Users", worklog.path("visibility").path("value").asText());
        Calendar started = Calendar.getInstance();
        // The started field is parsed with its numeric offset, such as +0100, and then read in the
        // local zone.
        started.setTime(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").parse(worklog.path("started").asText()));
        // %tF prints the date as 2024-03-10 and %<tR reuses the same argument for 09:45; a zone
        // shift anywhere in the round trip would change this text.
        assertEquals("2024-03-10 09:45", String.format("%tF %<tR", started));
    }

    /** Time spent is not checked in the app: the server refuses an empty one, the form shows why and stays, and nothing is logged. */
    @Test
    public void workWithoutTimeSpentIsRefusedAndNothingIsLogged() throws Exception {
        openDetails("PROJ-1");
        chooseOption(R.id.action_log_work);
        ((EditText) fragment(LogHoursFragment.class).getView().findViewById(R.id.description)).setText("No time");
        actionBar(R.id.action_done).performClick();

        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("You must indicate the time spent working.", toastText());
        assertTrue(fragment(LogHoursFragment.class) != null);
        // PROJ-1 has one worklog to begin with, and it must still have only one.
        assertEquals(1, worklogs().size());
        assertEquals(1, details.getIssue().getWorklogs().size());
    }

    /** Opened from a list row's options in Home, the comment and work-log forms still load their issue's roles after Home is recreated. */
    @Test
    public void formsFromAListRowKeepTheirIssueWhenRecreated() throws Exception {
        storeLicensedLogin();
        // Each form gets its own Home instance, opened and recreated by the helper below.
        openFromAListRowAndRecreate(R.id.action_comment, AddCommentFragment.class);
        openFromAListRowAndRecreate(R.id.action_log_work, LogHoursFragment.class);
    }

    private void openFromAListRowAndRecreate(int action, Class<? extends Fragment> form) throws Exception {
        ActivityController<HomeActivity> home = openFromAListRow(action);
        // The form must exist before recreate, or there would be nothing to restore.
        waitUntil(() -> find(home.get().getSupportFragmentManager(), form) != null);

        home.recreate();
        // After recreate the form must come back with its visibility icon at full alpha, which is
        // how this test tells that the roles of the kept issue loaded.
        waitUntil(() -> find(home.get().getSupportFragmentManager(), form) != null && find(home.get().getSupportFragmentManager(), form)
                .getView().findViewById(R.id.visibility_icon).getAlpha() == 1f);
    }

    private static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
    }

    private static void press(Dialog dialog) throws Exception {
        ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The condition is already true; the call lets the work queued by the button press run.
        waitUntil(() -> true);
    }

    /** A worklog not yet saved, with no id, compares unequal to others and equal to itself. */
    @Test
    public void worklogWithoutIdComparesWithoutFailing() {
        WorklogDTO saved = new WorklogDTO();
        saved.setId("10300");
        WorklogDTO added = new WorklogDTO();
        // A worklog with no id must equal neither a saved one nor another new one; with ||, either
        // match fails the assertion.
        assertFalse(added.equals(saved) || added.equals(new WorklogDTO()));
        assertTrue(added.equals(added));
    }
}
