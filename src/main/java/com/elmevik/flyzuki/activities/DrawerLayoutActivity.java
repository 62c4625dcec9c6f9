package com.elmevik.flyzuki.activities;

/**
 * A screen that holds a navigation drawer which its fragments can close.
 */
public interface DrawerLayoutActivity {

    void closeDrawer();
}
