/*
 * Checks the issue details screen as reached from Home's feed or built directly. openFromFeed logs
 * in, clicks the feed row of a key and builds the started IssueDetailsActivity into controller. It
 * then waits for the activity tab's list. showPicture scrolls that list to the attachment row,
 * clicks the image and waits for the dialog to show a drawable. pictureDialog and picture find
 * that dialog and its image, and return null until they exist, so they can serve as waitUntil
 * conditions. The other tests build the activity without the feed, from a temp object or an intent
 * with a key.
 */
package com.elmevik.flyzuki.activities.fragments;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elmevik.flyzuki.AppTestBase;
import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.ZukiApp;
import com.elmevik.flyzuki.activities.HomeActivity;
import com.elmevik.flyzuki.activities.IssueDetailsActivity;
import com.elmevik.flyzuki.entities.IssueActivityDTO;
import com.elmevik.flyzuki.entities.IssueDTO;
import com.elmevik.flyzuki.services.JiraFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8: a row's tap opens the issue's details on its activity tab; J20: a tap on a picture shows it full screen. */
public class IssueDetailsTest extends AppTestBase {

    /**
     * Set only by openFromFeed; pictureShownAgainAfterARecreation recreates through it, so
     * showPicture must run first.
     */
    private ActivityController<IssueDetailsActivity> controller;

    @Test
    public void feedRowTapOpensTheIssueOnItsActivityTab() throws Exception {
        IssueDetailsActivity details = openFromFeed("PROJ-1");
        assertEquals("PROJ-1", details.getIssue().getKey());
        // The feed opens details on the activity tab rather than on its default tab.
        assertEquals(IssueDetailsActivity.ACTIVITY_TAB_TAG, details.getTabHost().getCurrentTabTag());
        List<IssueDTO.ActivityTypes> types = new ArrayList<>();
        ListAdapter adapter = activityList(details).getAdapter();
        // Only the first four rows are typed; the fifth, the creation, is covered by the count at
        // 346.
        for (int i = 0; i < 4; i++) {
            types.add(((IssueActivityDTO) adapter.getItem(i)).getActivityType());
        }
        // newest first: the change of 4 March, the comments of 3 and 2 March, the picture of 1 March, the creation
        assertEquals(Arrays.asList(IssueDTO.ActivityTypes.HISTORY, IssueDTO.ActivityTypes.COMMENT,
                IssueDTO.ActivityTypes.COMMENT, IssueDTO.ActivityTypes.ATTACHMENT), types);
        assertEquals(5, adapter.getCount());
    }

    @Test
    public void pictureTapShowsItFullScreen() throws Exception {
        IssueDetailsActivity details = showPicture();
        Drawable shown = picture(details).getDrawable();
        // The dialog's drawable has the same width as the attachment's PNG decoded from the
        // server's bytes.
        byte[] png = server.attachmentContent("10200");
        assertEquals(BitmapFactory.decodeByteArray(png, 0, png.length).getWidth(), shown.getIntrinsicWidth());
        assertTrue(((PictureAttachmentDialogFragment) pictureDialog(details)).getDialog().isShowing());
    }

    /** Details opened from a list row keep their issue when recreated, as on a rotation. */
    @Test
    public void detailsFromAListKeepTheirIssueAcrossRecreation() throws Exception {
        storeLicensedLogin();
        IssueDTO issue = new IssueDTO();
        issue.setKey("PROJ-1");
        // The issue is handed over as the "issue" temp object, and the activity is built with no
        // extras, so that object is its only source.
        ZukiApp.getApplication().addTempObject("issue", JiraFactory.getJiraServices().manageIssue().getIssue(issue));
        // setup then recreate, so the summary checked below is the one shown after the recreation.
        IssueDetailsActivity details = Robolectric.buildActivity(IssueDetailsActivity.class).setup().recreate().get();
        waitUntil(() -> true);
        // The expected summary is read from the server's JSON for PROJ-1.
        String summary = server.issue("PROJ-1").get("fields").get("summary").asText();
        View view = find(details.getSupportFragmentManager(), IssueDetailsFragment.class).getView();
        assertEquals(summary, ((TextView) view.findViewById(R.id.summary)).getText().toString());
    }

    /** A change without an author that assigned the user is listed as the anonymous user's. */
    @Test
    public void assignmentWithoutAuthorIsShownAsAnonymous() throws Exception {
        storeLicensedLogin();
        // Opened by key PROJ-4, with the activity tab asked for as the default tab.
        IssueDetailsActivity details = Robolectric.buildActivity(IssueDetailsActivity.class,
                new Intent(ZukiApp.getApplication(), IssueDetailsActivity.class).putExtra(IssueDetailsActivity.ISSUE_KEY, "PROJ-4")
                        .putExtra(IssueDetailsActivity.DEFAULT_TAB_KEY, IssueDetailsActivity.ACTIVITY_TAB_TAG)).setup().get();
        // The fragment check comes first because activityList casts the fragment at position 1 and
        // fails while it is missing.
        waitUntil(() -> details.getTabsAdapter().getFragmentsByPosition().get(1) != null
                && activityList(details).getAdapter() != null && activityList(details).getAdapter().getCount() == 2);
        assertEquals("Anonymous has assigned you", ((IssueActivityDTO) activityList(details).getAdapter().getItem(0)).getAction());
    }

    /** A rotation with the picture shown: the recreated dialog shows it again. */
    @Test
    public void pictureShownAgainAfterARecreation() throws Exception {
        showPicture();
        // Recreates the activity that openFromFeed built, with the picture dialog open.
        IssueDetailsActivity recreated = controller.recreate().get();
        // The recreated activity has its own dialog fragment, so the wait is on its image.
        waitUntil(() -> picture(recreated) != null && picture(recreated).getDrawable() != null);
    }

    /** Logs in, opens Home on the feed and taps the row of the issue; returns the details screen it starts. */
    private IssueDetailsActivity openFromFeed(String key) throws Exception {
        storeLicensedLogin();
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        ZukiIssuesBaseFragment feed = IssueListsTest.fragment(home, 1);
        IssueListsTest.waitForKeys(home, 1);
        ListView list = feed.getListView();
        // Only rows laid out on screen are searched; a key off screen clicks nothing and the
        // started intent is null.
        for (int i = 0; i < list.getChildCount(); i++) {
            // A child index counts from the first visible row, so the adapter position adds
            // getFirstVisiblePosition.
            int position = list.getFirstVisiblePosition() + i;
            Object item = list.getItemAtPosition(position);
            if (item instanceof IssueDTO && key.equals(((IssueDTO) item).getKey())) {
                list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
            }
        }
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(IssueDetailsActivity.class.getName(), started.getComponent().getClassName());
        controller = Robolectric.buildActivity(IssueDetailsActivity.class, started).setup();
        IssueDetailsActivity details = controller.get();
        // Callers read the activity list at once, so it must have rows before returning.
        waitUntil(() -> activityList(details).getAdapter().getCount() > 0);
        return details;
    }

    private static ListView activityList(IssueDetailsActivity details) {
        // Position 1 of the tabs adapter holds the activity tab's fragment.
        return ((IssueActivityFragment) details.getTabsAdapter().getFragmentsByPosition().get(1)).getListView();
    }

    /** The shown row of the attached picture, or null. */
    /** Opens PROJ-1 from the feed and taps the picture of its activity; returns the details screen once it shows. */
    private IssueDetailsActivity showPicture() throws Exception {
        IssueDetailsActivity details = openFromFeed("PROJ-1");
        ListView list = activityList(details);
        // Row 3 is the attachment in the newest-first order checked at 344, so this brings it on
        // screen.
        list.setSelection(3);
        waitUntil(() -> pictureRow(list) != null);
        pictureRow(list).findViewById(R.id.attachment_image).performClick();
        waitUntil(() -> picture(details) != null && picture(details).getDrawable() != null);
        return details;
    }

    private static View pictureRow(ListView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
            // The first laid-out attachment row is returned; every item is cast to
            // IssueActivityDTO.
            if (((IssueActivityDTO) item).getActivityType() == IssueDTO.ActivityTypes.ATTACHMENT) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static Fragment pictureDialog(IssueDetailsActivity details) {
        // The first PictureAttachmentDialogFragment among the manager's fragments is taken.
        for (Fragment f : details.getSupportFragmentManager().getFragments()) {
            if (f instanceof PictureAttachmentDialogFragment) {
                return f;
            }
        }
        return null;
    }

    private static ImageView picture(IssueDetailsActivity details) {
        Fragment dialog = pictureDialog(details);
        return dialog == null || dialog.getView() == null ? null : (ImageView) dialog.getView().findViewById(R.id.image);
    }
}
