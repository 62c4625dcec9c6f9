/*
 * Plain login strategy. performAuth delegates to the Jira user service, credentials count as
 * present when the cached login holds login data, and logout blanks the stored password and wipes
 * the cache.
 */
package com.elmevik.flyzuki.activities.services;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.elmevik.flyzuki.ZukiApp;
import com.elmevik.flyzuki.exceptions.ZukiBaseException;
import com.elmevik.flyzuki.services.JiraFactory;
import com.elmevik.flyzuki.utils.CacheManager;

public class AuthPerformerImpl implements AuthPerformer {
    @Override
    public void performAuth(Activity context, String userName, String password, String host) throws ZukiBaseException {
        JiraFactory.getJiraServices().manageUsers().performLogin(userName, password, host);
    }

    @Override
    public boolean hasUserCredentials(Context context) {
        CacheManager cacheManager = ZukiApp.getApplication().getCacheManager();
        // The null check runs first, so hasLoginData is never called on a missing login.
        return cacheManager.getLogin() != null  && cacheManager.getLogin().hasLoginData();
    }

    @Override
    public void logout(Context context) {
        CacheManager cacheManager = ZukiApp.getApplication().getCacheManager();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The "password" preference is overwritten with an empty string rather than removed, and
        // the in-memory copy is set to null.
        preferences.edit().putString("password", "").commit();
        cacheManager.getLogin().setPassword(null);
        cacheManager.deleteCachedData();
    }
}
