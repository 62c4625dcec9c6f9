/*
 * Checks Home's three issue tabs: their contents, paging at the last row, pull to refresh and the
 * empty state. Each test stores a login and opens Home. It reads a tab's fragment through fragment
 * and waits for rows with waitForKeys, and keys lists the issue keys shown. pull fakes a finger's
 * drag. fragment and waitForKeys are also used by IssueDetailsTest.
 */
package com.elmevik.flyzuki.activities.fragments;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.elmevik.flyzuki.AppTestBase;
import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.activities.HomeActivity;
import com.elmevik.flyzuki.entities.IssueDTO;
import com.elmevik.standin.jira.JiraStandIn;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** J5, J7, J6: Home's three tabs list what their JQL selects, page on at the last row, refresh on a pull. */
public class IssueListsTest extends AppTestBase {

    /** Home opens on the feed (J7); the tabs my issues (J5) and all open (J6) list theirs. */
    @Test
    public void homeTabsListTheIssuesOfTheirSearch() throws Exception {
        storeLicensedLogin();
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        // Tab 1, the feed, is the one Home opens on.
        assertEquals(1, home.getTabHost().getCurrentTab());
        assertEquals(Arrays.asList("PROJ-3", "PROJ-1"), waitForKeys(home, 1));

        // getChildTabViewAt works here because RealTabHost lets TabHost run its own code.
        home.getTabHost().getTabWidget().getChildTabViewAt(0).performClick();
        assertEquals(0, home.getTabHost().getCurrentTab());
        assertEquals(Arrays.asList("PROJ-2", "PROJ-1"), waitForKeys(home, 0));

        home.getTabHost().getTabWidget().getChildTabViewAt(2).performClick();
        assertEquals(Arrays.asList("PROJ-5", "PROJ-3", "PROJ-2", "PROJ-6", "PROJ-1", "OPS-1"), waitForKeys(home, 2));
    }

    /** With two issues a page, the last row's showing loads the next page; a pull starts again at the first. */
    @Test
    public void listPagesOnAtTheLastRowAndRefreshesOnAPull() throws Exception {
        storeLicensedLogin();
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        home.getTabHost().getTabWidget().getChildTabViewAt(2).performClick();
        final ZukiIssuesBaseFragment all = fragment(home, 2);
        waitForKeys(home, 2);
        PullToRefreshListView ptr = (PullToRefreshListView) all.getView().findViewById(R.id.pull_to_refresh_list);
        // With the page size set to 2, clearPagination and the pull reload from the first page in
        // pages of two.
        all.amount = 2;
        all.clearPagination();
        pull(ptr);
        waitUntil(() -> keys(all).size() == 2);
        assertEquals(Arrays.asList("PROJ-5", "PROJ-3"), keys(all));

        for (int page = 2; page <= 3; page++) {
            final int size = page * 2;
            // First visible 0 with visible and total both equal to size shows the last row; size
            // is 4 on page 2 and 6 on page 3.
            ptr.onScroll(all.getListView(), 0, size, size);
            // The idle scroll state completes the scroll, and the next page then loads.
            ptr.onScrollStateChanged(all.getListView(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            waitUntil(() -> keys(all).size() == size);
        }
        assertEquals(Arrays.asList("PROJ-5", "PROJ-3", "PROJ-2", "PROJ-6", "PROJ-1", "OPS-1"), keys(all));

        pull(ptr);
        // Waiting for refreshing to end as well makes sure the pull has finished, not only that
        // the first page is back.
        waitUntil(() -> keys(all).size() == 2 && !ptr.isRefreshing());
        assertEquals(Arrays.asList("PROJ-5", "PROJ-3"), keys(all));
    }

    /** A search with no issues shows each tab's zero-state text. */
    @Test
    public void emptyResultsShowEachTabsZeroState() throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        // The seed is copied with an empty "issues" array, and the server is restarted on a free
        // port with that copy.
        ObjectNode seed = (ObjectNode) mapper.readTree(new File("stubs/jira/data/seed.json"));
        seed.putArray("issues");
        File empty = File.createTempFile("seed", ".json");
        mapper.writeValue(empty, seed);
        server.stop();
        server = JiraStandIn.start(0, empty.toPath());
        storeLicensedLogin();

        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        // The messages are in tab order: my issues, feed, all open.
        int[] messages = {R.string.issues_zerostate_me, R.string.issues_zerostate_feed, R.string.issues_zerostate_all};
        for (int tab = 0; tab < 3; tab++) {
            // The tab's empty view, checked once the search comes back with no rows.
            final View zeroState = fragment(home, tab).getView().findViewById(android.R.id.empty);
            waitUntil(() -> zeroState.getVisibility() == View.VISIBLE);
            assertEquals(home.getString(messages[tab]),
                    ((TextView) zeroState.findViewById(R.id.zero_state_message)).getText().toString());
        }
        Files.delete(empty.toPath());
    }

    /** A finger's pull down the list from its top. */
    static void pull(View list) {
        // Every event uses t as both down and event time.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // Forty moves of 30 px, from y 30 to 1200, after a down at y 10: a long drag down.
        for (int y = 30; y <= 1200; y += 30) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1200, 0));
    }

    static ZukiIssuesBaseFragment fragment(HomeActivity home, int tab) {
        return (ZukiIssuesBaseFragment) home.getTabsAdapter().getFragmentsByPosition().get(tab);
    }

    static List<String> waitForKeys(HomeActivity home, int tab) throws Exception {
        final ZukiIssuesBaseFragment fragment = fragment(home, tab);
        // Waits for at least one issue row, so it cannot be used on a tab that stays empty.
        waitUntil(() -> !keys(fragment).isEmpty());
        return keys(fragment);
    }

    /** The keys of the issue rows the list shows, top to bottom. */
    static List<String> keys(ZukiIssuesBaseFragment fragment) {
        List<String> keys = new ArrayList<>();
        ListAdapter adapter = fragment.getListView().getAdapter();
        // A list with no adapter yet gives an empty list, and rows that are not issues are
        // skipped.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof IssueDTO) {
                keys.add(((IssueDTO) adapter.getItem(i)).getKey());
            }
        }
        return keys;
    }
}
