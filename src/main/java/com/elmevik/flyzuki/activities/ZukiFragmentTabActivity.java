package com.elmevik.flyzuki.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;

import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.ui.TabsAdapter;

/**
 * Base activity whose content holds a TabHost (android:id/tabhost) and a ViewPager (R.id.pager);
 * each tab is a fragment page. The tabs are ready from onPostCreate on, after setContentView.
 */
public abstract class ZukiFragmentTabActivity extends ZukiBaseActivity {

    private TabHost mTabHost;
    private ViewPager mViewPager;
    private TabsAdapter mTabsAdapter;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup();

        mViewPager = (ViewPager) findViewById(R.id.pager);

        mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);
    }

    protected TabHost.TabSpec createTabSpec(String tag, int label) {
        TabHost.TabSpec ts = getTabHost().newTabSpec(tag);
        ts.setIndicator(createTabView(this, label));

        return ts;
    }

    /**
     * Builds the indicator of a tab from the resource given to createTabSpec.
     */
    protected abstract View createTabView(Context context, int label);

    public TabHost getTabHost() {
        return mTabHost;
    }

    public TabsAdapter getTabsAdapter() {
        return mTabsAdapter;
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }
}
