/*
 * Implements every abstract member of the platform ActionBar with no effect, so code written
 * against an ActionBar runs where no real bar exists. Setters, tab methods and listener methods
 * return without storing anything, while getters report an empty bar: no title, subtitle or custom
 * view, no tabs, zero height, zero display options, and not showing. Since no state is kept, a
 * value passed to a setter never comes back from the matching getter.
 */
package com.elmevik.flyzuki.activities.utils;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.SpinnerAdapter;

/**
 * Stand-in for a window without an action bar: every call is ignored, getters return empty values.
 */
public class DummyActionBar extends ActionBar {

    @Override
    public void setCustomView(View view) {
    }

    @Override
    public void setCustomView(View view, LayoutParams layoutParams) {
    }

    @Override
    public void setCustomView(int resId) {
    }

    @Override
    public void setIcon(int resId) {
    }

    @Override
    public void setIcon(Drawable icon) {
    }

    @Override
    public void setLogo(int resId) {
    }

    @Override
    public void setLogo(Drawable logo) {
    }

    @Override
    public void setListNavigationCallbacks(SpinnerAdapter adapter, OnNavigationListener callback) {
    }

    @Override
    public void setSelectedNavigationItem(int position) {
    }

    @Override
    public int getSelectedNavigationIndex() {
        // -1 is the index for no selected item, which agrees with getNavigationItemCount returning
        // 0.
        return -1;
    }

    @Override
    public int getNavigationItemCount() {
        return 0;
    }

    @Override
    public void setTitle(CharSequence title) {
    }

    @Override
    public void setTitle(int resId) {
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
    }

    @Override
    public void setSubtitle(int resId) {
    }

    /**
     * Options passed here are dropped; getDisplayOptions returns 0 whatever was set.
     */
    @Override
    public void setDisplayOptions(int options) {
    }

    @Override
    public void setDisplayOptions(int options, int mask) {
    }

    @Override
    public void setDisplayUseLogoEnabled(boolean useLogo) {
    }

    @Override
    public void setDisplayShowHomeEnabled(boolean showHome) {
    }

    @Override
    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
    }

    @Override
    public void setDisplayShowTitleEnabled(boolean showTitle) {
    }

    @Override
    public void setDisplayShowCustomEnabled(boolean showCustom) {
    }

    @Override
    public void setBackgroundDrawable(Drawable d) {
    }

    @Override
    public View getCustomView() {
        // Null, like the title and subtitle, whatever the setters received.
        return null;
    }

    @Override
    public CharSequence getTitle() {
        return null;
    }

    @Override
    public CharSequence getSubtitle() {
        return null;
    }

    @Override
    public int getNavigationMode() {
        // Reports standard mode whatever setNavigationMode was given, consistent with having no
        // tabs or list items.
        return NAVIGATION_MODE_STANDARD;
    }

    @Override
    public void setNavigationMode(int mode) {
    }

    @Override
    public int getDisplayOptions() {
        return 0;
    }

    @Override
    public Tab newTab() {
        // No Tab is created, so the caller gets null, and the addTab methods ignore whatever they
        // are passed.
        return null;
    }

    @Override
    public void addTab(Tab tab) {
    }

    @Override
    public void addTab(Tab tab, boolean setSelected) {
    }

    @Override
    public void addTab(Tab tab, int position) {
    }

    @Override
    public void addTab(Tab tab, int position, boolean setSelected) {
    }

    @Override
    public void removeTab(Tab tab) {
    }

    @Override
    public void removeTabAt(int position) {
    }

    @Override
    public void removeAllTabs() {
    }

    @Override
    public void selectTab(Tab tab) {
    }

    @Override
    public Tab getSelectedTab() {
        return null;
    }

    @Override
    public Tab getTabAt(int index) {
        return null;
    }

    @Override
    public int getTabCount() {
        return 0;
    }

    @Override
    public int getHeight() {
        // A height of 0 means any layout computed from this value reserves no space for a bar.
        return 0;
    }

    @Override
    public void show() {
    }

    @Override
    public void hide() {
    }

    @Override
    public boolean isShowing() {
        // False even after show, since show does nothing.
        return false;
    }

    /**
     * Listeners are not kept, so none is ever told of a menu visibility change.
     */
    @Override
    public void addOnMenuVisibilityListener(OnMenuVisibilityListener listener) {
    }

    @Override
    public void removeOnMenuVisibilityListener(OnMenuVisibilityListener listener) {
    }
}
