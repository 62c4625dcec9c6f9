/*
 * Exercises swipe gestures on issue rows of the home screen. A helper finds the row showing an
 * issue and drags a synthetic finger across it. The tests then poll both the server's watcher list
 * and the IssueDTO held by the list's adapter. Between swipes the main looper is idled for a
 * second so earlier gesture work settles before the next drag. One test stops the server to make
 * the watch request fail, and the last one calls the issue service directly to check what
 * toggleWatch returns.
 */
package com.elmevik.flyzuki.activities.fragments;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.elmevik.flyzuki.AppTestBase;
import com.elmevik.flyzuki.activities.HomeActivity;
import com.elmevik.flyzuki.entities.IssueDTO;
import com.elmevik.flyzuki.services.JiraFactory;
import com.elmevik.flyzuki.services.concerns.IJiraIssue;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J17: a swipe left on a row watches or unwatches the issue; a swipe right opens its options. */
public class WatchSwipeTest extends AppTestBase {

    @Test
    public void swipeLeftWatchesThenUnwatchesAndSwipeRightOpensOptions() throws Exception {
        storeLicensedLogin();
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        // Tab 0 is selected first so its list is shown and laid out before its rows are looked up.
        home.getTabHost().getTabWidget().getChildTabViewAt(0).performClick();
        IssueListsTest.waitForKeys(home, 0);
        final ListView list = IssueListsTest.fragment(home, 0).getListView();

        swipe(list, "PROJ-2", true);
        waitUntil(() -> server.watchers("PROJ-2").contains(USER) && issue(list, "PROJ-2").isWatched());
        // Idling a second of looper time lets any delayed work from the first swipe run before the
        // second one.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

        swipe(list, "PROJ-2", true);
        waitUntil(() -> !server.watchers("PROJ-2").contains(USER));
        assertFalse(issue(list, "PROJ-2").isWatched());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

        // A swipe to the right, not the left, must open the options dialog, which is then found by
        // its tag.
        swipe(list, "PROJ-2", false);
        waitUntil(() -> home.getSupportFragmentManager().findFragmentByTag("OptionsDialog") != null);
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("OptionsDialog") instanceof ListOptionsDialogFragment);
    }

    /** In the feed a swipe left unwatches a watched issue and takes its row away. */
    @Test
    public void feedSwipeLeftUnwatchesAndRemovesTheRow() throws Exception {
        storeLicensedLogin();
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        final ZukiIssuesBaseFragment feed = IssueListsTest.fragment(home, 1);
        IssueListsTest.waitForKeys(home, 1);

        swipe(feed.getListView(), "PROJ-1", true);
        // Unwatching in the feed must also take the row out, leaving only PROJ-3.
        waitUntil(() -> !server.watchers("PROJ-1").contains(USER) && IssueListsTest.keys(feed).equals(Arrays.asList("PROJ-3")));
        // Only the current user is removed, and the other watcher stays.
        assertEquals(Arrays.asList("bob"), server.watchers("PROJ-1"));
    }

    /** A swipe left whose watch request fails leaves the issue as watched as it was, in the feed and in a tab. */
    @Test
    public void failedWatchRequestLeavesTheIssueAsItWas() throws Exception {
        storeLicensedLogin();
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        final ZukiIssuesBaseFragment feed = IssueListsTest.fragment(home, 1);
        IssueListsTest.waitForKeys(home, 1);
        // With the server stopped, the watch request below fails.
        server.stop();

        swipe(feed.getListView(), "PROJ-1", true);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // The row must stay in the feed, still after PROJ-3, and still be watched.
        waitUntil(() -> IssueListsTest.keys(feed).equals(Arrays.asList("PROJ-3", "PROJ-1")) && issue(feed.getListView(), "PROJ-1").isWatched());

        home.getTabHost().getTabWidget().getChildTabViewAt(0).performClick();
        final ListView list = IssueListsTest.fragment(home, 0).getListView();
        IssueListsTest.waitForKeys(home, 0);
        swipe(list, "PROJ-2", true);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // PROJ-2 starts unwatched in the tab, so after the failed request it must still read as
        // unwatched.
        waitUntil(() -> !issue(list, "PROJ-2").isWatched());
    }

    private static IssueDTO issue(ListView list, String key) {
        // getCount includes any header and footer items; the instanceof check skips them and any
        // other non-issue items. Null is returned when no item has the key.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof IssueDTO && key.equals(((IssueDTO) item).getKey())) {
                return (IssueDTO) item;
            }
        }
        return null;
    }

    /** A finger's drag across the row of the issue, to the left or the right, past half the list's width. */
    private static void swipe(ListView list, String key, boolean left) {
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            // Items are compared by identity with the IssueDTO found by key, so the visible row
            // holding that same object is picked; row stays null when the issue is not on screen.
            if (list.getItemAtPosition(list.getFirstVisiblePosition() + i) == issue(list, key)) {
                row = list.getChildAt(i);
            }
        }
        long t = SystemClock.uptimeMillis();
        // y is the middle of the row in list coordinates, so the whole drag stays on that row.
        float y = row.getTop() + row.getHeight() / 2f;
        float from = list.getWidth() / 2f;
        // The drag runs 0.8 of the list's width from its middle: on a 480-pixel list it goes from
        // 240 to 240 - 384 = -144 to the left, or to 624 to the right.
        float to = from + (left ? -0.8f : 0.8f) * list.getWidth();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        // Ten ACTION_MOVE events 10 ms apart step evenly toward the end point; in the 480-pixel
        // example, step 5 to the left is at 240 - 192 = 48.
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, from + (to - from) * step / 10, y, 0));
        }
        // The ACTION_UP at t + 110 ends the gesture 10 ms after the last move, at the end point.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, to, y, 0));
    }

    /** Toggling the watch takes the server's empty answer as done, both ways. */
    @Test
    public void toggleWatchTakesTheEmptyAnswerAsDone() throws Exception {
        storeLicensedLogin();
        IJiraIssue service = JiraFactory.getJiraServices().manageIssue();
        IssueDTO issue = new IssueDTO();
        issue.setKey("PROJ-2");
        issue = service.getIssue(issue);
        // The && short-circuits, so the server is only checked when the first toggle, which
        // watches, reports true.
        assertTrue(service.toggleWatch(issue) && server.watchers("PROJ-2").contains(USER));
        // The second toggle must report false and leave the user off the watcher list; with ||,
        // either failure fails the assertion.
        assertFalse(service.toggleWatch(issue) || server.watchers("PROJ-2").contains(USER));
    }
}
