package com.elmevik.flyzuki.issue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elmevik.flyzuki.AppTestBase;
import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.RealTabHost;
import com.elmevik.flyzuki.ZukiApp;
import com.elmevik.flyzuki.activities.HomeActivity;
import com.elmevik.flyzuki.activities.IssueDetailsActivity;
import com.elmevik.flyzuki.activities.fragments.IssueActivityFragment;
import com.elmevik.flyzuki.activities.fragments.IssueDetailsFragment;
import com.elmevik.flyzuki.activities.fragments.ListOptionsDialogFragment;
import com.elmevik.flyzuki.activities.fragments.OptionsDialogFragment;
import com.elmevik.flyzuki.activities.fragments.ZukiBaseDialogFragment;
import com.elmevik.flyzuki.activities.fragments.ZukiIssuesBaseFragment;
import com.elmevik.flyzuki.entities.IssueActivityDTO;
import com.elmevik.flyzuki.entities.IssueDTO;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Opens an issue's details behind the licence check, the way the in-app notification does (extra "issue" = key),
 * and finds the screens the jobs on an issue open from there.
 */
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public abstract class IssueJobTestBase extends AppTestBase {

    protected IssueDetailsActivity details;
    private ActivityController<IssueDetailsActivity> controller;

    protected IssueDetailsActivity openDetails(String key) throws Exception {
        storeLicensedLogin();
        Intent intent = new Intent(ZukiApp.getApplication(), IssueDetailsActivity.class).putExtra("issue", key);
        controller = Robolectric.buildActivity(IssueDetailsActivity.class, intent).setup();
        details = controller.get();
        waitUntil(() -> detailsView() != null);
        return details;
    }

    /** Recreates the details screen as the system does on a rotation, and waits for its details. */
    protected void recreate() throws Exception {
        details = controller.recreate().get();
        waitUntil(() -> detailsView() != null);
    }

    protected View detailsView() {
        IssueDetailsFragment f = fragment(IssueDetailsFragment.class);
        return f == null ? null : f.getView();
    }

    protected String detailsText(int id) {
        return ((TextView) detailsView().findViewById(id)).getText().toString();
    }

    /** The added fragment of that class in the details activity, or in the child manager of an added one. */
    protected <T extends Fragment> T fragment(Class<T> type) {
        return find(details.getSupportFragmentManager(), type);
    }

    /** Opens the options menu from the action bar and taps one of its items. */
    protected void chooseOption(int itemId) throws Exception {
        details.getSupportActionBar().getCustomView().findViewById(R.id.action_options).performClick();
        waitUntil(() -> fragment(OptionsDialogFragment.class) != null);
        fragment(OptionsDialogFragment.class).getView().findViewById(itemId).performClick();
        waitUntil(() -> true);
    }

    protected View actionBar(int id) {
        return details.getSupportActionBar().getCustomView().findViewById(id);
    }

    /** The list of the shown dialog of that class, once it has more than one row. */
    protected ListView dialogList(Class<? extends ZukiBaseDialogFragment> type) throws Exception {
        waitUntil(() -> fragment(type) != null && fragment(type).getView() != null
                && ((ListView) fragment(type).getView().findViewById(android.R.id.list)).getCount() > 1);
        return (ListView) fragment(type).getView().findViewById(android.R.id.list);
    }

    /** Waits for the roles of a form's visibility button, opens its dialog and picks a role. */
    protected void chooseVisibility(View form, String role) throws Exception {
        final ImageView lock = (ImageView) form.findViewById(R.id.visibility_icon);
        waitUntil(() -> lock.getAlpha() == 1f);
        form.findViewById(R.id.visibility).performClick();
        click(dialogList(com.elmevik.flyzuki.activities.fragments.VisibilityDialogFragment.class), role);
    }

    /** True when the activity tab of the details screen lists a row with that content. */
    protected boolean activityShows(String content) {
        ListAdapter adapter = fragment(IssueActivityFragment.class).getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (content.equals(((IssueActivityDTO) adapter.getItem(i)).getContent())) return true;
        }
        return false;
    }

    /** Opens Home, the options of the feed's row of PROJ-3 and one of its actions; returns Home's controller. */
    protected ActivityController<HomeActivity> openFromAListRow(int action) throws Exception {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        ZukiIssuesBaseFragment feed = (ZukiIssuesBaseFragment) home.get().getTabsAdapter().getFragmentsByPosition().get(1);
        IssueDTO issue = new IssueDTO();
        issue.setKey("PROJ-3");
        waitUntil(() -> feed.hasIssue(issue));
        feed.showOptionsMenu(null, 0, null);
        waitUntil(() -> find(home.get().getSupportFragmentManager(), ListOptionsDialogFragment.class) != null);
        find(home.get().getSupportFragmentManager(), ListOptionsDialogFragment.class).getView().findViewById(action).performClick();
        return home;
    }
}
