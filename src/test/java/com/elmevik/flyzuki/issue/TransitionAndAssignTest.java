/*
 * Drives the issue details screen against the test server to check two jobs. The first moves an
 * issue through a workflow transition, with the fields, assignee, custom value and role-limited
 * comment its form asks for. The second assigns or unassigns an issue, from the details screen or
 * from a Home list row. Each test taps views and waits through the base class for the asynchronous
 * dialogs and loads. It then checks the issue as the server now holds it and the text the screen
 * shows, several tests doing so after recreating the activity as a rotation does.
 */
package com.elmevik.flyzuki.issue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.activities.fragments.DatePickerDialogFragment;
import com.elmevik.flyzuki.activities.HomeActivity;
import com.elmevik.flyzuki.activities.fragments.OptionsDialogFragment;
import com.elmevik.flyzuki.activities.fragments.ResolutionDialogFragment;
import com.elmevik.flyzuki.activities.fragments.TransitionFieldsFragment;
import com.elmevik.flyzuki.activities.fragments.TransitionsDialogFragment;
import com.elmevik.flyzuki.activities.fragments.UserListFragment;
import com.elmevik.flyzuki.entities.BaseDTO;
import com.elmevik.flyzuki.entities.metadata.FieldsDTO;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J12 transition an issue with the fields its transition asks for, and J13 assign or unassign it. */
public class TransitionAndAssignTest extends IssueJobTestBase {

    /**
     * The issue's fields as the server holds them, read anew on each call so the waits below see
     * changes the app sends later.
     */
    private JsonNode fields() {
        return server.issue("PROJ-1").path("fields");
    }

    /**
     * Waits until the user picker has a view and more than one row, so a click never lands on a
     * list whose users have not loaded yet.
     */
    private ListView userList() throws Exception {
        waitUntil(() -> fragment(UserListFragment.class) != null && fragment(UserListFragment.class).getView() != null
                && fragment(UserListFragment.class).getListView().getCount() > 1);
        return fragment(UserListFragment.class).getListView();
    }

    /** Sets the value of the custom field row with that label in a form. */
    private static void setCustomField(View form, String label, String value) {
        ViewGroup rows = (ViewGroup) form.findViewById(R.id.required_fields_wrapper);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Rows are matched by their label text, so the label the form builds for a field
            // decides which row gets the value.
            if (label.equals(((TextView) row.findViewById(R.id.label)).getText().toString())) {
                row.performClick();
                ((EditText) row.findViewById(R.id.value)).setText(value);
                return;
            }
        }
        // A label with no row fails the test here, instead of leaving the field unset and failing
        // later on the server's value.
        throw new AssertionError("no custom field " + label);
    }

    @Test
    public void resolveTakesResolutionAssigneeCustomFieldAndRoleComment() throws Exception {
        openDetails("PROJ-1");
        // Tapping the status opens the transitions dialog; the Resolve Issue form opens as its own
        // fragment and is only used once resumed.
        detailsView().findViewById(R.id.status_wrapper).performClick();
        click(dialogList(TransitionsDialogFragment.class), "Resolve Issue");
        waitUntil(() -> fragment(TransitionFieldsFragment.class) != null && fragment(TransitionFieldsFragment.class).isResumed());
        View form = fragment(TransitionFieldsFragment.class).getView();

        form.findViewById(R.id.resolution_wrapper).performClick();
        click(dialogList(ResolutionDialogFragment.class), "Won't Fix");
        form.findViewById(R.id.assignee_wrapper).performClick();
        // Picks by display name, while the server stores the user name, so the assertion below
        // expects bob.
        click(userList(), "Bob Berg");
        // Waits for the picker to close so the form is in front again before the custom field is
        // set.
        waitUntil(() -> fragment(UserListFragment.class) == null);
        setCustomField(form, "Steps to Reproduce", "Type 65 characters");
        ((EditText) form.findViewById(R.id.comment)).setText("Resolved, see the steps");
        chooseVisibility(form, "Developers");
        actionBar(R.id.action_finish).performClick();

        // The transition is sent asynchronously, so the status is waited for first; the other
        // fields come from the same request, so plain assertions suffice after it.
        waitUntil(() -> "Resolved".equals(fields().path("status").path("name").asText()));
        assertEquals("Won't Fix", fields().path("resolution").path("name").asText());
        assertEquals("bob", fields().path("assignee").path("name").asText());
        assertEquals("Type 65 characters", fields().path("customfield_10002").asText());
        JsonNode comments = fields().path("comment").path("comments");
        // The newest comment is the last one, since the server appends comments to the issue's
        // list.
        JsonNode comment = comments.get(comments.size() - 1);
        assertEquals("Resolved, see the steps", comment.path("body").asText());
        assertEquals("Developers", comment.path("visibility").path("value").asText());
        waitUntil(() -> "Resolved".equals(detailsText(R.id.status)));
    }

    @Test
    public void assignFromTheFilteredListThenUnassignFromOptions() throws Exception {
        openDetails("PROJ-1");
        detailsView().findViewById(R.id.assignee_wrapper).performClick();
        final ListView users = userList();
        ((EditText) fragment(UserListFragment.class).getView().findViewById(R.id.search)).setText("bo");
        waitUntil(() -> users.getCount() == 1);
        click(users, "Bob Berg");
        waitUntil(() -> "bob".equals(fields().path("assignee").path("name").asText()));
        waitUntil(() -> "Bob Berg".equals(detailsText(R.id.assignee)));

        chooseOption(R.id.action_assign);
        // The unassigned row is found through the app's own string resource, so the label matches
        // whatever text the resource holds.
        click(userList(), details.getString(R.string.unassigned));
        waitUntil(() -> fields().path("assignee").isNull());
        waitUntil(() -> details.getString(R.string.unassigned).equals(detailsText(R.id.assignee)));
        // Besides the server and the shown text, the issue model the activity holds has lost its
        // assignee too.
        assertTrue(details.getIssue().getAssignee() == null);
    }

    /** A transition whose fields are all optional custom ones asks for none; one required field asks. */
    @Test
    public void onlyRequiredFieldsMakeATransitionAskForThem() throws Exception {
        String optional = "{\"customfield_10003\": {\"required\": false}, \"priority\": {\"required\": false}}";
        // Both fields have required false, so the parsed metadata counts as empty and the
        // transition asks for nothing; replaceFirst turns only customfield_10003 to true, which
        // makes it non-empty.
        assertTrue(BaseDTO.createMapper().readValue(optional, FieldsDTO.class).isEmpty());
        assertFalse(BaseDTO.createMapper().readValue(optional.replaceFirst("false", "true"), FieldsDTO.class).isEmpty());
    }

    /** A second tap on a date row while its picker is up shows that picker again. */
    @Test
    public void secondTapOnADateRowShowsTheSamePicker() throws Exception {
        openDetails("PROJ-1");
        detailsView().findViewById(R.id.status_wrapper).performClick();
        click(dialogList(TransitionsDialogFragment.class), "Resolve Issue");
        waitUntil(() -> fragment(TransitionFieldsFragment.class) != null && fragment(TransitionFieldsFragment.class).isResumed());
        ViewGroup rows = (ViewGroup) fragment(TransitionFieldsFragment.class).getView().findViewById(R.id.required_fields_wrapper);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if ("Target Date".equals(((TextView) rows.getChildAt(i).findViewById(R.id.label)).getText().toString())) {
                rows.getChildAt(i).performClick();
                // The second tap comes while the first picker is still up; waitUntil with a
                // constant true only lets pending work run before the check.
                waitUntil(() -> fragment(DatePickerDialogFragment.class) != null);
                rows.getChildAt(i).performClick();
                waitUntil(() -> true);
            }
        }
        // With no Target Date row the fragment lookup gives null and this line fails the test.
        assertTrue(fragment(DatePickerDialogFragment.class).getDialog().isShowing());
    }

    /** Opened from a list row's options in Home, the assignee list loads its users after Home is recreated; a failed pick shows the error and leaves the list usable. */
    @Test
    public void assigneeListFromAListRowWorksWhenRecreatedAndAfterAFailedPick() throws Exception {
        // openFromAListRow stores no login itself, unlike openDetails, so it is stored first.
        storeLicensedLogin();
        ActivityController<HomeActivity> home = openFromAListRow(R.id.action_assign);

        // Recreates Home with the assignee list open, then waits until the restored list has
        // loaded its users again.
        home.recreate();
        waitUntil(() -> find(home.get().getSupportFragmentManager(), UserListFragment.class) != null
                && find(home.get().getSupportFragmentManager(), UserListFragment.class).getListView().getCount() > 1);
        // With the server stopped the assign request fails, which must show a toast and keep the
        // list enabled for another pick.
        server.stop();
        click(find(home.get().getSupportFragmentManager(), UserListFragment.class).getListView(), "Alice Andersson");
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertTrue(find(home.get().getSupportFragmentManager(), UserListFragment.class).getListView().isEnabled());
        // PROJ-3's stored assignee is still bob, so the failed pick changed nothing on the server.
        assertEquals("bob", server.issue("PROJ-3").path("fields").path("assignee").path("name").asText());
    }

    /** Rotations with the options menu, then the transitions, open: the transition is still applied. */
    @Test
    public void optionsAndTransitionsRecreatedStillApply() throws Exception {
        openDetails("PROJ-1");
        actionBar(R.id.action_options).performClick();
        waitUntil(() -> fragment(OptionsDialogFragment.class) != null);
        // Rotates with the options dialog open; the restored dialog must still lead to the
        // transitions.
        recreate();
        fragment(OptionsDialogFragment.class).getView().findViewById(R.id.action_workflow).performClick();
        // Waits for the transitions to load before the second rotation, so that rotation restores
        // a loaded dialog.
        dialogList(TransitionsDialogFragment.class);
        recreate();
        click(dialogList(TransitionsDialogFragment.class), "Start Progress");
        waitUntil(() -> "In Progress".equals(fields().path("status").path("name").asText()));
        waitUntil(() -> "In Progress".equals(detailsText(R.id.status)));
    }

    /** A rotation with the resolve form open: the form comes back and the transition is still applied. */
    @Test
    public void transitionFormRecreatedStillApplies() throws Exception {
        openDetails("PROJ-1");
        detailsView().findViewById(R.id.status_wrapper).performClick();
        click(dialogList(TransitionsDialogFragment.class), "Resolve Issue");
        waitUntil(() -> fragment(TransitionFieldsFragment.class) != null && fragment(TransitionFieldsFragment.class).isResumed());
        fragment(TransitionFieldsFragment.class).getView().findViewById(R.id.resolution_wrapper).performClick();
        // The resolution list is loaded before rotating; the form and this dialog must both come
        // back, and the pick made in the restored dialog must reach the request.
        dialogList(ResolutionDialogFragment.class);
        recreate();
        waitUntil(() -> fragment(TransitionFieldsFragment.class) != null && fragment(TransitionFieldsFragment.class).isResumed());
        click(dialogList(ResolutionDialogFragment.class), "Won't Fix");
        // A second rotation after the pick checks that the chosen resolution survives with the
        // form.
        recreate();
        waitUntil(() -> fragment(TransitionFieldsFragment.class) != null && fragment(TransitionFieldsFragment.class).isResumed());
        actionBar(R.id.action_finish).performClick();
        waitUntil(() -> "Resolved".equals(fields().path("status").path("name").asText()));
        assertEquals("Won't Fix", fields().path("resolution").path("name").asText());
        waitUntil(() -> "Resolved".equals(detailsText(R.id.status)));
    }
}
