/*
 * Drives the issue-creation screen under Robolectric, from picking a project through the primary
 * data step and the custom-field step to finish. After finish, the created issue is read back from
 * the test server as JSON and each sent field is checked. Other tests recreate the activity
 * through its ActivityController while a list or dialog is showing, and check that the project
 * list and each option or date dialog come back and still write into their rows. The shared field
 * create is reassigned after every recreate, because fragment() and actionBar() look everything up
 * through it. Helpers find custom-field rows by their name tag, read labels and issue keys from
 * adapters, and fake a pull-to-refresh gesture.
 */
package com.elmevik.flyzuki;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elmevik.flyzuki.activities.CreateIssueActivity;
import com.elmevik.flyzuki.activities.HomeActivity;
import com.elmevik.flyzuki.activities.fragments.AddAttachmentsDialogFragment;
import com.elmevik.flyzuki.activities.fragments.CascadeSelectCustomOptionDialogFragment;
import com.elmevik.flyzuki.activities.fragments.CreateIssueProjectListFragment;
import com.elmevik.flyzuki.activities.fragments.DatePickerDialogFragment;
import com.elmevik.flyzuki.activities.fragments.DatePickerFragment;
import com.elmevik.flyzuki.activities.fragments.DateTimePickerDialogFragment;
import com.elmevik.flyzuki.activities.fragments.MultiSelectCustomOptionDialogFragment;
import com.elmevik.flyzuki.activities.fragments.SelectCustomOptionDialogFragment;
import com.elmevik.flyzuki.activities.fragments.CreateIssuePrimaryDataFragment;
import com.elmevik.flyzuki.activities.fragments.CreateIssueSecondaryDataFragment;
import com.elmevik.flyzuki.activities.fragments.IssueTypesDialogFragment;
import com.elmevik.flyzuki.activities.fragments.PrioritiesDialogFragment;
import com.elmevik.flyzuki.activities.fragments.UserListFragment;
import com.elmevik.flyzuki.entities.BaseDTO;
import com.elmevik.flyzuki.entities.IssueDTO;
import com.elmevik.flyzuki.entities.wrappers.CreateMetadataWrapper;
import com.elmevik.flyzuki.utils.DateUtil;
import com.elmevik.flyzuki.activities.fragments.ZukiIssuesBaseFragment;
import com.fasterxml.jackson.databind.JsonNode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11: an issue made through the three steps of CreateIssueActivity, started from Home. */
public class CreateIssueTest extends AppTestBase {

    /**
     * Activity under test; every lookup goes through this reference, so each recreate must store
     * the new instance here or later lookups search the destroyed activity.
     */
    private CreateIssueActivity create;

    /** Project (search), summary, type, priority, assignee, description, a custom field and a picture; Home lists it. */
    @Test
    public void createsAnIssueThroughTheStepsAndHomeListsIt() throws Exception {
        storeLicensedLogin();
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        // The tab at adapter position 2, held as all, must first show 6 issue keys, so that the
        // later count of 7 shows exactly one issue was added.
        final ZukiIssuesBaseFragment all = (ZukiIssuesBaseFragment) home.getTabsAdapter().getFragmentsByPosition().get(2);
        waitUntil(() -> keys(all).size() == 6);

        home.findViewById(R.id.create_issue_button).performClick();
        // Home starts creation for a result; this same intent is handed back with receiveResult at
        // the end, so Home handles the outcome as if the activity had returned.
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        create = Robolectric.buildActivity(CreateIssueActivity.class, started.intent).setup().get();

        // step 1: the projects of the create metadata; the search box filters them
        final ListView projects = ((PullToRefreshListView) create.findViewById(R.id.pull_to_refresh_list)).getRefreshableView();
        // The create metadata yields two projects; typing part of a name narrows the adapter to
        // the single match, and clearing the box must bring both back before one is tapped.
        waitUntil(() -> labels(projects).size() == 2);
        ((EditText) create.findViewById(R.id.search)).setText("oper");
        waitUntil(() -> labels(projects).equals(Arrays.asList("Operations")));
        ((EditText) create.findViewById(R.id.search)).setText("");
        waitUntil(() -> labels(projects).size() == 2);
        click(projects, "Demo Project");

        // step 2: continue stays off until the summary has text
        waitUntil(() -> fragment(CreateIssuePrimaryDataFragment.class) != null
                && fragment(CreateIssuePrimaryDataFragment.class).getView().findViewById(R.id.loader).getVisibility() == View.GONE);
        // The step is used only once its loader is GONE as well as added, so the row clicks below
        // don't reach a step that is still loading.
        View primary = fragment(CreateIssuePrimaryDataFragment.class).getView();
        View continueButton = actionBar(R.id.action_continue);
        // Continue must be disabled before anything is entered, and it is enabled once the summary
        // has text.
        assertFalse(continueButton.isEnabled());
        primary.findViewById(R.id.issue_type_wrapper).performClick();
        waitUntil(() -> fragment(IssueTypesDialogFragment.class) != null);
        click(dialogList(fragment(IssueTypesDialogFragment.class)), "Bug");
        primary.findViewById(R.id.priority_wrapper).performClick();
        waitUntil(() -> fragment(PrioritiesDialogFragment.class) != null);
        click(dialogList(fragment(PrioritiesDialogFragment.class)), "Critical");
        primary.findViewById(R.id.assignee_wrapper).performClick();
        // The user list may be empty when its fragment first appears, so the wait requires the
        // wanted label and not just the fragment.
        waitUntil(() -> fragment(UserListFragment.class) != null && labels(fragment(UserListFragment.class).getListView()).contains("Bob Berg"));
        click(fragment(UserListFragment.class).getListView(), "Bob Berg");
        // The row shows the display name, while the stored issue later carries the user name, as
        // the assignee assertion checks.
        assertEquals("Bob Berg", ((TextView) primary.findViewById(R.id.assignee)).getText().toString());
        ((EditText) primary.findViewById(R.id.summary)).setText("Crash on start");
        assertTrue(continueButton.isEnabled());
        continueButton.performClick();

        // step 3: description, a custom field and a picture, then finish
        waitUntil(() -> fragment(CreateIssueSecondaryDataFragment.class) != null);
        View secondary = fragment(CreateIssueSecondaryDataFragment.class).getView();
        ((EditText) secondary.findViewById(R.id.description)).setText("It crashes at once.");
        // The row is found by its field-name tag and clicked before its value field is typed into.
        View customer = customFieldRow(secondary, "customfield_10001");
        customer.performClick();
        ((EditText) customer.findViewById(R.id.value)).setText("ACME");

        // A real 4x4 RGB PNG is written so the attachment has readable image content; only its
        // generated file name is compared later.
        File picture = File.createTempFile("shot", ".png");
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", picture);
        secondary.findViewById(R.id.add_attachments).performClick();
        waitUntil(() -> fragment(AddAttachmentsDialogFragment.class) != null);
        AddAttachmentsDialogFragment attachments = fragment(AddAttachmentsDialogFragment.class);
        attachments.getView().findViewById(R.id.action_add_from_gallery).performClick();
        // The gallery result is delivered straight to the fragment as an OK result carrying a file
        // URI, the shape the chooser returns.
        attachments.onActivityResult(3, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        attachments.getView().findViewById(R.id.action_done).performClick();
        // Done must have dismissed the dialog before finish is tapped.
        waitUntil(() -> fragment(AddAttachmentsDialogFragment.class) == null);

        actionBar(R.id.action_finish).performClick();
        // The server is read only once the activity is finishing, so the issue must already exist
        // under the key checked next.
        waitUntil(() -> create.isFinishing());

        JsonNode fields = server.issue("PROJ-7").get("fields");
        assertEquals("Crash on start", fields.get("summary").asText());
        assertEquals("Bug", fields.get("issuetype").get("name").asText());
        assertEquals("Critical", fields.get("priority").get("name").asText());
        // The assignee is stored by user name, not by the display name the row showed.
        assertEquals("bob", fields.get("assignee").get("name").asText());
        assertEquals("It crashes at once.", fields.get("description").asText());
        assertEquals("ACME", fields.get("customfield_10001").asText());
        // The temp file's name is generated at run time, so it is compared with picture.getName()
        // rather than a literal.
        assertEquals(picture.getName(), fields.get("attachment").get(0).get("filename").asText());

        // Home gets the result and refreshes its lists
        shadowOf(home).receiveResult(started.intent, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        // Passing create's result code and intent back makes Home reload, and the new key must
        // then head a list of seven.
        waitUntil(() -> keys(all).size() == 7);
        assertEquals("PROJ-7", keys(all).get(0));
        picture.delete();
    }

    /** Each kind of custom field sends its value as Jira takes it: text, number, url, options, cascade, dates. */
    @Test
    public void eachKindOfCustomFieldSendsItsValue() throws Exception {
        storeLicensedLogin();
        // openCustomFieldsStep picks Operations, so this issue is read back below under its OPS
        // key.
        openCustomFieldsStep();
        View step = fragment(CreateIssueSecondaryDataFragment.class).getView();

        // Text kinds go through type(): single line, multi-line with an embedded newline, number
        // and url. The number is typed as text but must arrive as the JSON number 2.5.
        type(step, "customfield_10001", "ACME");
        type(step, "customfield_10002", "Open it.\nIt crashes.");
        type(step, "customfield_10003", "2.5");
        type(step, "customfield_10004", "https://example.com/a");
        // Option kinds go through choose(). The cascade takes its parent before its child, and the
        // multi selects take several options, which arrive in tap order.
        choose(step, "customfield_10005", SelectCustomOptionDialogFragment.class, "High");
        choose(step, "customfield_10006", MultiSelectCustomOptionDialogFragment.class, "UI", "Database");
        choose(step, "customfield_10007", CascadeSelectCustomOptionDialogFragment.class, "Europe", "Sweden");
        choose(step, "customfield_10008", SelectCustomOptionDialogFragment.class, "Sometimes");
        choose(step, "customfield_10009", MultiSelectCustomOptionDialogFragment.class, "Android", "Web");

        // The date field opens a platform DatePickerDialog, so the date is set on the dialog and
        // its positive button pressed.
        customFieldRow(step, "customfield_10010").performClick();
        waitUntil(() -> fragment(DatePickerDialogFragment.class) != null);
        DatePickerDialog datePicker = (DatePickerDialog) fragment(DatePickerDialogFragment.class).getDialog();
        datePicker.updateDate(2024, Calendar.MAY, 17);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> true);
        customFieldRow(step, "customfield_10011").performClick();
        waitUntil(() -> fragment(DateTimePickerDialogFragment.class) != null);
        DateTimePickerDialogFragment dateTime = fragment(DateTimePickerDialogFragment.class);
        Date moment = new GregorianCalendar(2024, Calendar.MAY, 17, 14, 30).getTime();
        // The date-time fragment is driven through its callbacks, with R.id.value as the id and
        // the same moment for both date and time; done then commits the combined value.
        dateTime.onDateSet(R.id.value, moment);
        dateTime.onTimeSet(R.id.value, moment);
        dateTime.getView().findViewById(R.id.action_done).performClick();
        waitUntil(() -> true);

        actionBar(R.id.action_finish).performClick();
        waitUntil(() -> create.isFinishing());
        JsonNode f = server.issue("OPS-2").get("fields");
        assertEquals("ACME", f.get("customfield_10001").asText());
        assertEquals("Open it.\nIt crashes.", f.get("customfield_10002").asText());
        // The number field arrives as a JSON number and is compared with a zero delta.
        assertEquals(2.5, f.get("customfield_10003").asDouble(), 0);
        assertEquals("https://example.com/a", f.get("customfield_10004").asText());
        assertEquals("High", f.get("customfield_10005").get("value").asText());
        // A multi select arrives as an array of objects with a value each, read by values() in
        // array order.
        assertEquals(Arrays.asList("UI", "Database"), values(f.get("customfield_10006")));
        // The cascade arrives as the parent's value with the chosen child nested under child.
        assertEquals("Europe", f.get("customfield_10007").get("value").asText());
        assertEquals("Sweden", f.get("customfield_10007").get("child").get("value").asText());
        assertEquals("Sometimes", f.get("customfield_10008").get("value").asText());
        assertEquals(Arrays.asList("Android", "Web"), values(f.get("customfield_10009")));
        // The date-only field arrives as plain year-month-day text.
        assertEquals("2024-05-17", f.get("customfield_10010").asText());
        // The date-time field arrives with seconds, milliseconds and a zone offset. Reformatting
        // it to minutes in the default zone compares only what was picked, whatever offset the
        // server wrote.
        assertEquals("2024-05-17 14:30", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").parse(f.get("customfield_10011").asText())));
    }

    /** Cached projects the server no longer has: a tap shows "could not get project data", a pull reloads the list. */
    @Test
    public void projectWithoutDataShowsTheErrorAndAPullReloadsTheProjects() throws Exception {
        storeLicensedLogin();
        // Metadata with one project, unknown to the server, is cached under CREATE_META_KEY before
        // the activity is built, so the list shows the cached project instead of fetching.
        ZukiApp.getApplication().addObjectToCache(CreateIssueActivity.CREATE_META_KEY, BaseDTO.createMapper().readValue(
                "{\"projects\":[{\"id\":\"99999\",\"key\":\"GONE\",\"name\":\"Gone\"}]}", CreateMetadataWrapper.class));
        create = Robolectric.buildActivity(CreateIssueActivity.class).setup().get();
        final ListView gone = ((PullToRefreshListView) create.findViewById(R.id.pull_to_refresh_list)).getRefreshableView();
        waitUntil(() -> labels(gone).equals(Arrays.asList("Gone")));
        // Tapping the project must raise the could-not-get-project-data toast, and no primary-data
        // step may remain.
        click(gone, "Gone");
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(create.getString(R.string.err_msg_could_not_get_project_data),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString());
        waitUntil(() -> fragment(CreateIssuePrimaryDataFragment.class) == null);

        final PullToRefreshListView pull = (PullToRefreshListView) create.findViewById(R.id.pull_to_refresh_list);
        final ListView projects = pull.getRefreshableView();
        // The fake pull must fetch fresh metadata; the wait also needs isRefreshing to be false,
        // so the list is read after the refresh ends.
        pullDown(pull);
        waitUntil(() -> labels(projects).size() == 2 && !pull.isRefreshing());
        // The server's two projects replace the cached one, in this order.
        assertEquals(Arrays.asList("Demo Project", "Operations"), labels(projects));
    }

    /** A recreated create screen (a rotation) shows one project list, the one it fills (find 2). */
    @Test
    public void recreatedScreenKeepsOneProjectList() throws Exception {
        storeLicensedLogin();
        ActivityController<CreateIssueActivity> controller = Robolectric.buildActivity(CreateIssueActivity.class).setup();
        // The recreate happens only after getCreateIssueMetadata is non-null, so it runs with the
        // metadata already loaded.
        waitUntil(() -> controller.get().getCreateIssueMetadata() != null);
        create = controller.recreate().get();
        // Counts the added CreateIssueProjectListFragment instances in the top-level manager.
        // Exactly one may remain, and the list found by id must still fill with both projects.
        int lists = 0;
        for (Fragment f : create.getSupportFragmentManager().getFragments()) {
            if (f instanceof CreateIssueProjectListFragment && f.isAdded()) lists++;
        }
        assertEquals(1, lists);
        final ListView projects = ((PullToRefreshListView) create.findViewById(R.id.pull_to_refresh_list)).getRefreshableView();
        waitUntil(() -> labels(projects).size() == 2);
    }

    /** A rotation with the severity, the areas or the date-time dialog open: each comes back and still sets its row. */
    @Test
    public void selectAndDateTimeDialogsRecreatedStillSetTheirRows() throws Exception {
        storeLicensedLogin();
        ActivityController<CreateIssueActivity> controller = openCustomFieldsStep();

        customFieldRow(fragment(CreateIssueSecondaryDataFragment.class).getView(), "customfield_10005").performClick();
        waitUntil(() -> fragment(SelectCustomOptionDialogFragment.class) != null);
        // Recreates while the dialog shows; create takes the new instance so fragment() finds the
        // restored dialog in the new manager.
        create = controller.recreate().get();
        waitUntil(() -> fragment(SelectCustomOptionDialogFragment.class) != null);
        click(dialogList(fragment(SelectCustomOptionDialogFragment.class)), "High");
        // The step view is fetched again, since the earlier one belongs to the destroyed activity.
        View step = fragment(CreateIssueSecondaryDataFragment.class).getView();
        // The row's content text shows the option, proving the restored dialog reached the row of
        // the new step fragment.
        assertEquals("High", ((TextView) customFieldRow(step, "customfield_10005").findViewById(R.id.content)).getText().toString());

        customFieldRow(step, "customfield_10006").performClick();
        waitUntil(() -> fragment(MultiSelectCustomOptionDialogFragment.class) != null);
        create = controller.recreate().get();
        waitUntil(() -> fragment(MultiSelectCustomOptionDialogFragment.class) != null);
        click(dialogList(fragment(MultiSelectCustomOptionDialogFragment.class)), "UI");
        fragment(MultiSelectCustomOptionDialogFragment.class).getView().findViewById(R.id.action_done).performClick();
        step = fragment(CreateIssueSecondaryDataFragment.class).getView();
        assertEquals("UI", ((TextView) customFieldRow(step, "customfield_10006").findViewById(R.id.content)).getText().toString());

        customFieldRow(step, "customfield_10011").performClick();
        waitUntil(() -> fragment(DateTimePickerDialogFragment.class) != null);
        Date moment = new GregorianCalendar(2024, Calendar.MAY, 17, 14, 30).getTime();
        // Date and time are set through the callbacks before recreating, so they must survive into
        // the restored fragment.
        fragment(DateTimePickerDialogFragment.class).onDateSet(R.id.value, moment);
        fragment(DateTimePickerDialogFragment.class).onTimeSet(R.id.value, moment);
        create = controller.recreate().get();
        // After recreation the inner DatePickerFragment's view is a DatePicker, and its day is
        // moved one on. The row must then show the restored time with the new day.
        waitUntil(() -> fragment(DatePickerFragment.class) != null);
        ((DatePicker) fragment(DatePickerFragment.class).getView()).updateDate(2024, Calendar.MAY, 18);
        fragment(DateTimePickerDialogFragment.class).getView().findViewById(R.id.action_done).performClick();
        waitUntil(() -> true);
        // The expected text comes from DateUtil.dateAndHhMMAMPM, so the check follows that
        // formatter instead of a fixed literal.
        assertEquals(DateUtil.dateAndHhMMAMPM(new GregorianCalendar(2024, Calendar.MAY, 18, 14, 30).getTime()),
                ((TextView) customFieldRow(fragment(CreateIssueSecondaryDataFragment.class).getView(), "customfield_10011")
                        .findViewById(R.id.content)).getText().toString());
    }

    /** A rotation with the location or the date dialog open: each comes back and still sets its row. */
    @Test
    public void cascadeAndDateDialogsRecreatedStillSetTheirRows() throws Exception {
        storeLicensedLogin();
        ActivityController<CreateIssueActivity> controller = openCustomFieldsStep();

        customFieldRow(fragment(CreateIssueSecondaryDataFragment.class).getView(), "customfield_10007").performClick();
        waitUntil(() -> fragment(CascadeSelectCustomOptionDialogFragment.class) != null);
        create = controller.recreate().get();
        waitUntil(() -> fragment(CascadeSelectCustomOptionDialogFragment.class) != null);
        click(dialogList(fragment(CascadeSelectCustomOptionDialogFragment.class)), "Europe");
        click(dialogList(fragment(CascadeSelectCustomOptionDialogFragment.class)), "Sweden");
        fragment(CascadeSelectCustomOptionDialogFragment.class).getView().findViewById(R.id.action_done).performClick();
        View step = fragment(CreateIssueSecondaryDataFragment.class).getView();
        // The cascade's choice is read from the row's value tag, where parent and child are joined
        // by an arrow.
        assertEquals("Europe -> Sweden", String.valueOf(customFieldRow(step, "customfield_10007").getTag(R.string.required_field_value_tag)));

        customFieldRow(step, "customfield_10010").performClick();
        waitUntil(() -> fragment(DatePickerDialogFragment.class) != null);
        create = controller.recreate().get();
        waitUntil(() -> fragment(DatePickerDialogFragment.class) != null);
        DatePickerDialog datePicker = (DatePickerDialog) fragment(DatePickerDialogFragment.class).getDialog();
        datePicker.updateDate(2024, Calendar.MAY, 17);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> true);
        // DateUtil.onlyDate builds the expected row text for the picked date.
        assertEquals(DateUtil.onlyDate(new GregorianCalendar(2024, Calendar.MAY, 17).getTime()),
                ((TextView) customFieldRow(fragment(CreateIssueSecondaryDataFragment.class).getView(), "customfield_10010")
                        .findViewById(R.id.content)).getText().toString());
    }

    // ---- helpers ------------------------------------------------------------------------------------------------

    /** Opens a text kind's editor on its row and types the value. */
    /** Starts creating an issue in Operations, with a summary, and goes on to its custom fields; returns the screen's controller. */
    private ActivityController<CreateIssueActivity> openCustomFieldsStep() throws Exception {
        ActivityController<CreateIssueActivity> controller = Robolectric.buildActivity(CreateIssueActivity.class).setup();
        // Stored in create because fragment() and actionBar() read through that field.
        create = controller.get();
        final ListView projects = ((PullToRefreshListView) create.findViewById(R.id.pull_to_refresh_list)).getRefreshableView();
        waitUntil(() -> labels(projects).size() == 2);
        click(projects, "Operations");
        waitUntil(() -> fragment(CreateIssuePrimaryDataFragment.class) != null
                && fragment(CreateIssuePrimaryDataFragment.class).getView().findViewById(R.id.loader).getVisibility() == View.GONE);
        ((EditText) fragment(CreateIssuePrimaryDataFragment.class).getView().findViewById(R.id.summary)).setText("Kinds");
        // Only the summary is filled before continue here; type, priority and assignee keep
        // whatever the step starts with.
        actionBar(R.id.action_continue).performClick();
        waitUntil(() -> fragment(CreateIssueSecondaryDataFragment.class) != null);
        return controller;
    }

    /**
     * Looks up the row by key, clicks it, then sets the row's value EditText, so the row's editor
     * is open before the text is set.
     */
    private static void type(View step, String key, String value) {
        View row = customFieldRow(step, key);
        row.performClick();
        ((EditText) row.findViewById(R.id.value)).setText(value);
    }

    /** Opens an option kind's dialog from its row, taps the options and, where the dialog has one, done. */
    private <T extends Fragment> void choose(View step, String key, Class<T> dialogType, String... options) throws Exception {
        customFieldRow(step, key).performClick();
        waitUntil(() -> fragment(dialogType) != null);
        T dialog = fragment(dialogType);
        // Options are tapped in the given order, and the list is looked up again for each tap, so
        // a list whose contents change after a tap is read fresh.
        for (String option : options) {
            click(dialogList(dialog), option);
        }
        // Done is clicked only when the dialog fragment has a view. A fragment without one must
        // close on the option tap itself, which the final wait requires.
        if (dialog.getView() != null) {
            dialog.getView().findViewById(R.id.action_done).performClick();
        }
        waitUntil(() -> fragment(dialogType) == null);
    }

    /** A finger pulling the list down from its top and letting go. */
    private static void pullDown(View pull) {
        // All events share one down time. The finger lands at y 10, then 16 moves run from y 40 to
        // 640 in 40 px steps, each timed y ms later, and it lifts at 700 ms at y 640.
        long time = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 40; y <= 640; y += 40) {
            pull.dispatchTouchEvent(MotionEvent.obtain(time, time + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(time, time + 700, MotionEvent.ACTION_UP, 100, 640, 0));
    }

    private static List<String> values(JsonNode options) {
        // Collects each option object's value in array order; a non-array node gives an empty
        // list.
        List<String> values = new ArrayList<>();
        for (JsonNode option : options) values.add(option.get("value").asText());
        return values;
    }

    private View actionBar(int id) {
        // Continue and finish sit in the support action bar's custom view, not in the content
        // view, so they are looked up there.
        return create.getSupportActionBar().getCustomView().findViewById(id);
    }

    /** The added fragment of that class in the create activity, or in the child manager of an added one. */
    private <T extends Fragment> T fragment(Class<T> type) {
        // Searches from the support fragment manager of the current create, which after a recreate
        // must already be the new activity.
        return find(create.getSupportFragmentManager(), type);
    }

    private static ListView dialogList(Fragment dialog) {
        // The option dialogs expose their choices in a ListView under android.R.id.list.
        return (ListView) dialog.getView().findViewById(android.R.id.list);
    }

    /** The custom field row of that field key on the last step. */
    private static View customFieldRow(View secondary, String key) {
        // Rows are the direct children of required_fields_wrapper, matched on
        // required_field_name_tag; an unknown key fails the test with the key in the message.
        ViewGroup wrapper = (ViewGroup) secondary.findViewById(R.id.required_fields_wrapper);
        for (int i = 0; i < wrapper.getChildCount(); i++) {
            if (key.equals(wrapper.getChildAt(i).getTag(R.string.required_field_name_tag))) return wrapper.getChildAt(i);
        }
        throw new AssertionError("no row for " + key);
    }

    /** The display name, else the name, of each row's item. */
    private static List<String> labels(ListView list) {
        List<String> labels = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // A missing adapter gives an empty list and null items are skipped, so waits on labels can
        // run before the list is filled.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item != null) labels.add(label(item));
        }
        return labels;
    }

    private static List<String> keys(ZukiIssuesBaseFragment fragment) {
        List<String> keys = new ArrayList<>();
        ListAdapter adapter = fragment.getListView().getAdapter();
        // Only IssueDTO items add a key; other items are skipped, and a missing adapter gives an
        // empty list.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof IssueDTO) keys.add(((IssueDTO) adapter.getItem(i)).getKey());
        }
        return keys;
    }
}
