/*
 * Base fragment that records the activity's support action bar custom view and display options
 * when it is attached, and puts them back when it is destroyed, so action bar changes made while
 * it lives are undone afterwards. onStart also reports the fragment start to analytics.
 */
package com.elmevik.flyzuki.activities.fragments;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import com.elmevik.flyzuki.ui.utils.AnalyticsUtils;

public class ZukiBaseFragment extends Fragment {
	
	
    private View mPrevActionBarCustomView;
    /**
     * Stays null until onAttach finds an action bar; the restore step then skips both settings.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        setPreviousActionBar();
    }


    private void setPreviousActionBar() {
        if (getActivity() == null) return;

        ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            synchronized (actionBar) {
                if (mPrevActionBarOptions != null && actionBar.getDisplayOptions() != mPrevActionBarOptions) {
                    actionBar.setDisplayOptions(mPrevActionBarOptions);
                }
                // The custom view is compared by reference, and the null options check stands in
                // for whether anything was saved.
                if (mPrevActionBarOptions != null && actionBar.getCustomView() != mPrevActionBarCustomView) {
                    actionBar.setCustomView(mPrevActionBarCustomView);
                }
            }
        }
    }
    
}
