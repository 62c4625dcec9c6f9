/*
 * Drives the home screen's drawer through Robolectric against the server: a touch on the drawer's
 * search view starts the search screen, whose results fragment is polled after each change of the
 * query text. The drawer's filter rows are read as name-to-count pairs, and a tap on one starts
 * the filtered-issues screen. The third test puts a favourite filter in the application's
 * temporary objects and builds the filtered screen step by step, so the page size can be set
 * before resume. It then stops the server and restarts it on the same port, so loads fail and then
 * recover. Each test first stores a licensed login.
 */
package com.elmevik.flyzuki.activities.fragments;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elmevik.flyzuki.AppTestBase;
import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.ZukiApp;
import com.elmevik.flyzuki.activities.FilteredIssuesActivity;
import com.elmevik.flyzuki.activities.HomeActivity;
import com.elmevik.flyzuki.activities.SearchIssuesActivity;
import com.elmevik.flyzuki.entities.JiraFilterDTO;
import com.elmevik.flyzuki.ui.LoadableListViewAdapter;
import com.elmevik.flyzuki.utils.JsonableImpl;
import com.elmevik.standin.jira.JiraStandIn;
import com.fasterxml.jackson.core.type.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** J9: search from the drawer; J10: the drawer's favourite filters with their counts, and a filter's issues. */
public class SearchAndFiltersTest extends AppTestBase {

    @Test
    public void drawerSearchListsIssuesMatchingAWordOrAKey() throws Exception {
        storeLicensedLogin();
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        long t = SystemClock.uptimeMillis();
        // Only an ACTION_DOWN at (5, 5) is sent, with no ACTION_UP, and the assertion below relies
        // on that touch alone having started the search screen.
        drawer(home).findViewById(R.id.search).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Robolectric records the started Intent but does not launch it, so the search screen is
        // built from it by hand below.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchIssuesActivity.class.getName(), started.getComponent().getClassName());

        // setup() runs create, start, postCreate, resume and visible, so the fragment in
        // fragments_holder exists for the lookup that follows.
        SearchIssuesActivity search = Robolectric.buildActivity(SearchIssuesActivity.class, started).setup().get();
        final ZukiIssuesBaseFragment results = (ZukiIssuesBaseFragment) search.getSupportFragmentManager()
                .findFragmentById(R.id.fragments_holder);
        ((EditText) search.findViewById(R.id.search)).setText("dark");
        // Results arrive asynchronously, so the test waits for any key before comparing; otherwise
        // the assertion could see an empty list.
        waitUntil(() -> !IssueListsTest.keys(results).isEmpty());
        assertEquals(Arrays.asList("PROJ-3"), IssueListsTest.keys(results));

        ((EditText) search.findViewById(R.id.search)).setText("PROJ-2");
        // A key as the query must replace the earlier result: the wait ends only when the list
        // holds exactly PROJ-2, so a leftover PROJ-3 makes it time out.
        waitUntil(() -> IssueListsTest.keys(results).equals(Arrays.asList("PROJ-2")));
    }

    @Test
    public void drawerShowsFavouriteFiltersWithCountsAndAFiltersTapListsItsIssues() throws Exception {
        storeLicensedLogin();
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        final ListView menu = (ListView) drawer(home).findViewById(R.id.menu_list);
        Map<String, String> expected = new LinkedHashMap<>();
        expected.put("Open work in PROJ", "4");
        expected.put("Watched by me", "2");
        // Map.equals ignores order even between LinkedHashMaps, so this wait checks names and
        // counts but not their order in the drawer.
        waitUntil(() -> filterRows(menu).equals(expected));

        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView name = (TextView) menu.getChildAt(i).findViewById(R.id.name);
            if (name != null && name.getText().toString().equals("Watched by me")) {
                // getChildAt counts from the first visible row, so the adapter position adds
                // getFirstVisiblePosition; with the list at the top, i and position are equal.
                int position = menu.getFirstVisiblePosition() + i;
                // performItemClick hands the row view, its adapter position and id to the list's
                // item click listener, the same way a real tap does.
                menu.performItemClick(menu.getChildAt(i), position, menu.getItemIdAtPosition(position));
            }
        }
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(FilteredIssuesActivity.class.getName(), started.getComponent().getClassName());
        FilteredIssuesActivity filtered = Robolectric.buildActivity(FilteredIssuesActivity.class, started).setup().get();
        // The chosen filter's name in the action bar's custom view shows that the filter reached
        // the new screen through the Intent.
        assertEquals("Watched by me", ((TextView) filtered.getSupportActionBar().getCustomView()
                .findViewById(R.id.filter_name)).getText().toString());
        final ZukiIssuesBaseFragment results = (ZukiIssuesBaseFragment) filtered.getSupportFragmentManager()
                .findFragmentById(R.id.fragments_holder);
        waitUntil(() -> !IssueListsTest.keys(results).isEmpty());
        // List.equals compares element by element, so PROJ-3 must come before PROJ-1.
        assertEquals(Arrays.asList("PROJ-3", "PROJ-1"), IssueListsTest.keys(results));
    }

    /** A filter's list, two issues a page: a failed pull ends, a failed page is asked for again at the next scroll, and the last page ends the loading row. */
    @Test
    public void failedLoadsOfAFiltersListEndAndTheLastPageEndsTheLoadingRow() throws Exception {
        storeLicensedLogin();
        // The activity is built with no Intent below, so the first favourite filter parsed from
        // the server's JSON is handed over through the application's temporary objects under
        // FILTER_KEY.
        ZukiApp.getApplication().addTempObject(FilteredIssuesActivity.FILTER_KEY, JsonableImpl.loadAllFromJSON(
                get("/rest/api/latest/filter/favourite"), new TypeReference<List<JiraFilterDTO>>() { }).get(0));
        // The lifecycle stops after postCreate so the page size can be changed before resume.
        ActivityController<FilteredIssuesActivity> filtered = Robolectric.buildActivity(FilteredIssuesActivity.class).create().start().postCreate(null);
        // The fragment transaction is committed at once here, or findFragmentById below could
        // return null.
        filtered.get().getSupportFragmentManager().executePendingTransactions();
        final ZukiIssuesBaseFragment results = (ZukiIssuesBaseFragment) filtered.get().getSupportFragmentManager()
                .findFragmentById(R.id.fragments_holder);
        // With two issues a page, the four keys in the final assertion take two pages, so a
        // next-page load is needed.
        results.amount = 2;
        filtered.resume().visible();
        waitUntil(() -> IssueListsTest.keys(results).size() == 2);
        PullToRefreshListView ptr = (PullToRefreshListView) results.getView().findViewById(R.id.pull_to_refresh_list);

        int port = server.port();
        // With the server down, both the pull-to-refresh and the next-page request fail. The port
        // is kept so the server can come back on the same address.
        server.stop();
        IssueListsTest.pull(ptr);
        waitUntil(() -> !ptr.isRefreshing());
        // onScroll with first 0, visible 3 and total 3 puts the last row in view, and the idle
        // state that follows is what asks for the next page.
        ptr.onScroll(results.getListView(), 0, 3, 3);
        ptr.onScrollStateChanged(results.getListView(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Two toasts are expected, one for the failed pull and one for the failed page.
        waitUntil(() -> ShadowToast.shownToastCount() == 2);
        // Restarting on the saved port lets the app reach the server again without changing its
        // settings.
        server = JiraStandIn.start(port);
        // The same scroll is repeated, and the wait for four keys shows that the failed page was
        // asked for again.
        ptr.onScroll(results.getListView(), 0, 3, 3);
        ptr.onScrollStateChanged(results.getListView(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitUntil(() -> IssueListsTest.keys(results).size() == 4);
        assertEquals(Arrays.asList("PROJ-1", "PROJ-2", "PROJ-3", "PROJ-5"), IssueListsTest.keys(results));
        ListAdapter adapter = results.getListView().getAdapter();
        // The list's adapter may be wrapped in a HeaderViewListAdapter when the list has headers
        // or footers, so it is unwrapped before asking whether the loading row is still on.
        assertFalse(((LoadableListViewAdapter<?>) (adapter instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter)).isLoading());
    }

    private static View drawer(FragmentActivity home) {
        // The drawer is the fragment in left_drawer; its view holds the search view and the menu
        // list.
        return home.getSupportFragmentManager().findFragmentById(R.id.left_drawer).getView();
    }

    /** Name to count of each filter row the drawer shows. */
    private static Map<String, String> filterRows(ListView menu) {
        Map<String, String> rows = new LinkedHashMap<>();
        // Only child views, the rows laid out now, are read, so rows scrolled out of view are
        // missed.
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView name = (TextView) menu.getChildAt(i).findViewById(R.id.name);
            TextView count = (TextView) menu.getChildAt(i).findViewById(R.id.issues_count);
            // Rows that lack a name or a count view are skipped.
            if (name != null && count != null) {
                // A repeated name overwrites the earlier count, so only the last one is kept.
                rows.put(name.getText().toString(), count.getText().toString());
            }
        }
        return rows;
    }
}
