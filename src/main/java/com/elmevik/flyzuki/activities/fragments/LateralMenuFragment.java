/*
 * Fills the side drawer with a header for the logged-in user, a menu holding a filters section, an
 * options section and a logout item, and a search control. Two loaders run in a chain: the first
 * fetches the user's favourite filters, and when they arrive onFiltersLoaded starts the second,
 * which fetches each filter's count in turn and refreshes the list after each one. mFilters is
 * shared by the filters adapter, the background count loop and the reload path. Picking a filter
 * or search opens another activity and closes the drawer, so the host must be a
 * DrawerLayoutActivity that also implements OnLateralMenuClickListener.
 */
package com.elmevik.flyzuki.activities.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.ZukiApp;
import com.elmevik.flyzuki.activities.DrawerLayoutActivity;
import com.elmevik.flyzuki.activities.FilteredIssuesActivity;
import com.elmevik.flyzuki.activities.SearchIssuesActivity;
import com.elmevik.flyzuki.adapters.FiltersListAdapter;
import com.elmevik.flyzuki.adapters.MenuAdapter;
import com.elmevik.flyzuki.async.GenericLoader;
import com.elmevik.flyzuki.entities.JiraFilterDTO;
import com.elmevik.flyzuki.entities.SearchDTO;
import com.elmevik.flyzuki.entities.UserDTO;
import com.elmevik.flyzuki.services.JiraFactory;
import com.elmevik.flyzuki.ui.utils.Resources;

import java.util.ArrayList;
import java.util.List;

public class LateralMenuFragment extends ZukiBaseFragment implements Resources.ResourceCallback,
        GenericLoader.DataLoader<Object>, GenericLoader.LoaderCallbacksFinishedListener<Object> {

    /**
     * Both loader ids are hashes of the class name with different suffixes, so each loader keeps
     * its own slot in the loader manager.
     */
    private static final int FILTERS_LOADER = (LateralMenuFragment.class.getName() + "filtersLoader").hashCode();
    private static final int FILTERS_COUNT_LOADER = (LateralMenuFragment.class.getName() + "filtersCountLoader").hashCode();

    private OnLateralMenuClickListener mListener;
    private ListView mMenuListView;
    private MenuAdapter mAdapter;
    private UserDTO mCurrentUser;
    private List<MenuAdapter.MenuItem> mMenuList = new ArrayList<>();
    /**
     * Filled in place only, because FiltersListAdapter holds this same list.
     */
    private List<JiraFilterDTO> mFilters = new ArrayList<>();
    private FiltersListAdapter mFiltersAdapter;

    public interface OnLateralMenuClickListener {
        void onLogoutClick(MenuAdapter.MenuItem menuItem, View fragmentView);
    }

    /**
     * The host activity must implement OnLateralMenuClickListener, or the cast throws. The filters
     * header receives the filters adapter, while the options header receives none.
     */
    @Override
    public void onAttach(Activity activity) {
        mListener = (OnLateralMenuClickListener) activity;
        mFiltersAdapter = new FiltersListAdapter(activity, mFilters);
        mMenuList.add(new MenuAdapter.MenuHeader(R.string.capitalized_filters, mFiltersAdapter));
        mMenuList.add(new MenuAdapter.MenuHeader(R.string.capitalized_options, null));
        mMenuList.add(new MenuAdapter.MenuItem(R.drawable.ic_menu_logout, R.string.logout, R.id.logout));
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lateral_menu, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        // Read before the header is built, since getUserHeader reads the user's avatar, names and
        // host.
        mCurrentUser = ZukiApp.getApplication().getCacheManager().getLoggedInUser();
        mMenuListView = (ListView) v.findViewById(R.id.menu_list);
        mAdapter = new MenuAdapter(getActivity(), mMenuList);
        // The header is added before setAdapter, which older ListView versions require. The header
        // also counts as position 0, which getItemAtPosition in onMenuItemClick already takes into
        // account.
        mMenuListView.addHeaderView(getUserHeader());
        mMenuListView.setAdapter(mAdapter);
        mMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                onMenuItemClick(adapter, view, position, id);
            }
        });
        // Reacts on ACTION_DOWN and consumes every event, so search opens on the first touch and
        // no click listener is needed.
        v.findViewById(R.id.search).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    onSearchClick(view);
                }
                return true;
            }
        });
        // Runs on each view creation, so the filters and then their counts are fetched again.
        getLoaderManager().restartLoader(
                FILTERS_LOADER, null,
                new GenericLoader.GenericLoaderCallbacksImpl<Object>(this, null, this));
        super.onViewCreated(v, savedInstanceState);
    }

    public View getUserHeader() {
        // The list is passed only as the parent for layout parameters; the view is attached later
        // by addHeaderView.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.layout_user_account_item, mMenuListView, false);
        setOrLoadImage(mCurrentUser.getAvatarUrls().getBig(), (ImageView) v.findViewById(R.id.avatar));
        ((TextView) v.findViewById(R.id.display_name)).setText(mCurrentUser.getDisplayName());
        ((TextView) v.findViewById(R.id.name)).setText(mCurrentUser.getName());
        ((TextView) v.findViewById(R.id.url)).setText(ZukiApp.getApplication().getCacheManager().getLogin().getHost());
        return v;
    }

    /**
     * If loadAsync returns a drawable, it is shown now and the url is kept as the tag. If it
     * returns null, the view stays hidden until onLoadedResource delivers the image.
     */
    private void setOrLoadImage(String url, ImageView iv) {
        Drawable d = Resources.getInstance().loadAsync(this, url, iv);
        if (d != null) {
            iv.setVisibility(View.VISIBLE);
            iv.setImageDrawable(d);
            iv.setTag(url);
        } else {
            iv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadedResource(String url, Drawable resource, Object lastCaller) {
        // The only loadAsync call here passes the avatar ImageView as caller, so the cast holds.
        ImageView iv = (ImageView) lastCaller;
        iv.setImageDrawable(resource);
        iv.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean isAvailableToReceive(Object lastCaller) {
        return getActivity() != null && !getActivity().isFinishing();
    }

    /**
     * Items that are neither a MenuItem nor a filter, such as section headers and the user header,
     * are ignored, and logout is the only menu id handled.
     */
    public void onMenuItemClick(AdapterView<?> adapter, View view, int position, long id) {
        Object item = adapter.getItemAtPosition(position);
        if (item instanceof MenuAdapter.MenuItem) {
            MenuAdapter.MenuItem menuItem = (MenuAdapter.MenuItem) adapter.getItemAtPosition(position);
            int itemId = menuItem.getId();
            switch (itemId) {
                case R.id.logout:
                    mListener.onLogoutClick(menuItem, view);
                    break;
            }
        } else if (item instanceof JiraFilterDTO) {
            showFilterResults((JiraFilterDTO) item);
        }
    }

    /**
     * Only the filters loader's data is used; the count loader returns null and reports through
     * onFilterCountLoaded. Failed loads are ignored without a message.
     */
    @Override
    public void onLoadFinished(Loader<GenericLoader.GenericLoaderResponse<Object>> loader,
                               GenericLoader.GenericLoaderResponse<Object> result) {
        if (result.success()) {
            if (loader.getId() == FILTERS_LOADER) {
                onFiltersLoaded((List<JiraFilterDTO>) result.getData());
            }
        }
    }

    /**
     * The count loader starts only after the filter list has been refilled, so it walks the new
     * filters.
     */
    private void onFiltersLoaded(List<JiraFilterDTO> filters) {
        mFilters.clear();
        mFilters.addAll(filters);
        getLoaderManager().restartLoader(
                FILTERS_COUNT_LOADER, null,
                new GenericLoader.GenericLoaderCallbacksImpl<Object>(this, null, this));
        mFiltersAdapter.notifyDataSetChanged();
    }

    private void onFilterCountLoaded() {
        mFiltersAdapter.notifyDataSetChanged();
    }

    /**
     * FILTERS_LOADER fetches the filters, and any other id runs the count loop.
     */
    @Override
    public Object loadInBackground(int loaderId, Bundle extras) throws Exception {
        if (loaderId == FILTERS_LOADER) {
            return JiraFactory.getJiraServices().manageAdditional().getFavouriteFilters();
        } else {
            // Filters that already have a count are skipped. Each count is shown as soon as it
            // arrives, without waiting for the whole loop. A copy is walked, because the main
            // thread refills mFilters when the filters load again.
            for (JiraFilterDTO filter : new ArrayList<>(mFilters)) {
                if (filter.getCount() == null) {
                    SearchDTO search = JiraFactory.getJiraServices().manageIssues().getLightFilterSearch(filter);
                    // The count is set on the same object the adapter shows, so the next refresh
                    // displays it, and a filter that has a count is skipped on later passes.
                    filter.setCount(search.getTotal());
                    // The activity can be gone while this loop runs on a background thread, so the
                    // refresh is posted only when one is present.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onFilterCountLoaded();
                            }
                        });
                    }
                }
            }
        }
        return null;
    }

    public void showFilterResults(JiraFilterDTO filter) {
        // The filter is passed through the application's temporary objects under "filter", not
        // through the intent.
        ZukiApp.getApplication().addTempObject("filter", filter);
        startActivity(new Intent(getActivity(), FilteredIssuesActivity.class));
        ((DrawerLayoutActivity) getActivity()).closeDrawer();
    }

    public void onSearchClick(View v) {
        startActivity(new Intent(getActivity(), SearchIssuesActivity.class));
        ((DrawerLayoutActivity) getActivity()).closeDrawer();
    }

}
