/*
 * List fragment that saves the activity's action bar custom view and display options when it is
 * attached, and restores them both when it is hidden and when it is destroyed. This returns the
 * action bar to its earlier state after a subclass changes it. onStart reports the fragment start
 * to analytics.
 */
package com.elmevik.flyzuki.activities.fragments;

import android.app.Activity;
import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import com.elmevik.flyzuki.ui.utils.AnalyticsUtils;

public class ZukiBaseListFragment extends ListFragment {
	
	
    private View mPrevActionBarCustomView;
    /**
     * Set in onAttach only when the activity has a support action bar.
     */
    private Integer mPrevActionBarOptions;

    
    @Override
    public void onAttach(Activity activity) {
        ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            mPrevActionBarCustomView = actionBar.getCustomView();
            mPrevActionBarOptions= actionBar.getDisplayOptions();
        }
        super.onAttach(activity);
    }

    @Override
    public void onStart() {
        AnalyticsUtils.fragmentStart(this);
        super.onStart();
    }
    
    
    /**
     * Al ocultar el listfragment se restaura el actionBar que habia antes de mostrarlo.
     */

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Showing the fragment again changes nothing here; only hiding restores the saved bar.
        if (hidden) {
            setPreviousActionBar();
        } 
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        setPreviousActionBar();
    }


    private void setPreviousActionBar() {
        if (getActivity() == null) return;

        ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();

        if (actionBar != null) {
            // Each part is set only when it differs from the saved value, with views compared by
            // reference.
            if (actionBar.getDisplayOptions() != mPrevActionBarOptions) {
                actionBar.setDisplayOptions(mPrevActionBarOptions);
            }
            if (actionBar.getCustomView() != mPrevActionBarCustomView) {
                actionBar.setCustomView(mPrevActionBarCustomView);
            }
        }
    }

}
