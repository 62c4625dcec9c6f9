package com.elmevik.flyzuki.activities;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.view.View;

import com.elmevik.flyzuki.R;

/**
 * Tab activity with a navigation drawer: the drawer is the view R.id.left_drawer inside the
 * DrawerLayout of the content, and opens from the edge or from the action bar's home button.
 * Its tabs show an icon only.
 */
public abstract class ZukiDrawerFragmentTabActivity extends ZukiFragmentTabActivity implements DrawerLayoutActivity {

    private DrawerLayout mDrawerLayout;
    private View mDrawer;
    private ActionBarDrawerToggle mDrawerToggle;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        mDrawer = findViewById(R.id.left_drawer);
        // The drawer is a direct child of the DrawerLayout.
        mDrawerLayout = (DrawerLayout) mDrawer.getParent();
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void closeDrawer() {
        mDrawerLayout.closeDrawer(mDrawer);
    }

    /**
     * The tab is drawn by its icon alone, set as the background so it can be swapped later.
     */
    @Override
    protected View createTabView(Context context, @DrawableRes int icon) {
        View tabView = new View(context);
        tabView.setBackgroundResource(icon);

        return tabView;
    }
}
