package com.elmevik.flyzuki.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a TabHost and a ViewPager in step: each tab is a fragment page, selecting a tab shows its
 * page and swiping to a page selects its tab. The TabHost needs an android:id/tabcontent frame,
 * which stays empty.
 */
public class TabsAdapter extends FragmentPagerAdapter implements TabHost.OnTabChangeListener,
        ViewPager.OnPageChangeListener {

    private final Context mContext;
    private final TabHost mTabHost;
    private final ViewPager mViewPager;
    private final List<TabInfo> mTabs = new ArrayList<TabInfo>();
    /**
     * The pages the pager has created, by position; a page leaves when the pager destroys it.
     */
    private final SparseArray<Fragment> mFragmentsByPosition = new SparseArray<Fragment>();
    private OnCurrentTabClickListener mOnCurrentTabClickListener;
    private TabHost.OnTabChangeListener mOnTabChangeListener;

    private static final class TabInfo {
        private final Class<?> clss;
        private final Fragment fragment;
        private final Bundle args;

        TabInfo(Class<?> clss, Fragment fragment, Bundle args) {
            this.clss = clss;
            this.fragment = fragment;
            this.args = args;
        }
    }

    /**
     * Gives the TabHost an empty content view; the pager shows the pages.
     */
    private static class DummyTabFactory implements TabHost.TabContentFactory {
        private final Context mContext;

        DummyTabFactory(Context context) {
            mContext = context;
        }

        @Override
        public View createTabContent(String tag) {
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }

    public TabsAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager) {
        this(activity, activity.getSupportFragmentManager(), tabHost, pager);
    }

    /**
     * For tabs inside a fragment: the pages are children of that fragment.
     */
    public TabsAdapter(Fragment fragment, TabHost tabHost, ViewPager pager) {
        this(fragment.getActivity(), fragment.getChildFragmentManager(), tabHost, pager);
    }

    private TabsAdapter(Context context, FragmentManager fragmentManager, TabHost tabHost, ViewPager pager) {
        super(fragmentManager);
        mContext = context;
        mTabHost = tabHost;
        mViewPager = pager;
        mTabHost.setOnTabChangedListener(this);
        mViewPager.setAdapter(this);
        mViewPager.addOnPageChangeListener(this);
    }

    /**
     * Adds a tab whose page is made from the fragment class with the given arguments.
     */
    public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
        addTab(tabSpec, new TabInfo(clss, null, args));
    }

    /**
     * Adds a tab whose page is the given fragment; args, if any, become its arguments.
     */
    public void addTab(TabHost.TabSpec tabSpec, Fragment fragment, Bundle args) {
        if (args != null) {
            fragment.setArguments(args);
        }
        addTab(tabSpec, new TabInfo(null, fragment, null));
    }

    private void addTab(TabHost.TabSpec tabSpec, TabInfo info) {
        tabSpec.setContent(new DummyTabFactory(mContext));
        mTabs.add(info);
        // The pager learns of the page before the TabHost selects it.
        notifyDataSetChanged();
        mTabHost.addTab(tabSpec);

        // The TabWidget's own click listener is replaced, so a click on the tab already shown can
        // be reported; a click on another tab still selects it.
        final int position = mTabs.size() - 1;
        mTabHost.getTabWidget().getChildTabViewAt(position).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTabHost.getCurrentTab() == position) {
                    if (mOnCurrentTabClickListener != null) {
                        mOnCurrentTabClickListener.onCurrentTabClicked();
                    }
                } else {
                    mTabHost.setCurrentTab(position);
                }
            }
        });
    }

    @Override
    public int getCount() {
        return mTabs.size();
    }

    @Override
    public Fragment getItem(int position) {
        TabInfo info = mTabs.get(position);
        if (info.fragment != null) {
            return info.fragment;
        }
        return Fragment.instantiate(mContext, info.clss.getName(), info.args);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        mFragmentsByPosition.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        mFragmentsByPosition.remove(position);
        super.destroyItem(container, position, object);
    }

    public SparseArray<Fragment> getFragmentsByPosition() {
        return mFragmentsByPosition;
    }

    @Override
    public void onTabChanged(String tabId) {
        mViewPager.setCurrentItem(mTabHost.getCurrentTab());
        if (mOnTabChangeListener != null) {
            mOnTabChangeListener.onTabChanged(tabId);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        mTabHost.setCurrentTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public void setOnCurrentTabClickListener(OnCurrentTabClickListener listener) {
        mOnCurrentTabClickListener = listener;
    }

    /**
     * Told after the pager has moved to the newly selected tab.
     */
    public void setOnTabChangeListener(TabHost.OnTabChangeListener listener) {
        mOnTabChangeListener = listener;
    }

    /**
     * Told when the tab already shown is clicked again.
     */
    public interface OnCurrentTabClickListener {
        void onCurrentTabClicked();
    }
}
