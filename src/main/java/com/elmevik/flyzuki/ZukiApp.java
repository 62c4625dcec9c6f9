/*
 * Process-wide state holder. onCreate stores the instance statically, rebuilds the login from
 * default shared preferences for the CacheManager singleton, and reloads permissions from stored
 * JSON. Other code reaches this state through getApplication(), which returns null until onCreate
 * has run. Two maps serve different uses: a synchronized cache whose entries stay, and a temp map
 * whose entries are handed over once and then dropped. Activities report start and stop so
 * isAppVisible can tell whether any screen is showing.
 */
package com.elmevik.flyzuki;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.elmevik.flyzuki.activities.services.AuthPerformerFactory;
import com.elmevik.flyzuki.entities.Login;
import com.elmevik.flyzuki.entities.PermissionDTO;
import com.elmevik.flyzuki.entities.PermissionsDTO;
import com.elmevik.flyzuki.entities.ServerInfoDTO;
import com.elmevik.flyzuki.utils.CacheManager;
import com.elmevik.flyzuki.utils.PreferenceManagerUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ZukiApp extends Application {

    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String URL = "url";

    private static ZukiApp app;
    /**
     * Raw list of started activities, guarded by the synchronized methods below; the same activity
     * can appear twice, and remove drops one occurrence per stop.
     */
    private List mActivityStack = new ArrayList();

    private CacheManager cacheManager;
    private PermissionsDTO permissions;
    // Loaders write this cache on their own threads while the main thread reads it.
    private Map<String, Object> cache = Collections.synchronizedMap(new HashMap<String, Object>());
    /**
     * Single-use hand-off between callers, because getTempObject removes whatever it returns.
     */
    private Map<String, Object> tempObjects = new HashMap<String, Object>();
    /**
     * Taken from the permissions loaded in onCreate.
     */
    private Map<String, PermissionDTO> abilities;

    public static ZukiApp getApplication() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        cacheManager = CacheManager.getInstance();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Login login = new Login(
                preferences.getString(USERNAME, ""),
                preferences.getString(PASSWORD, ""),
                "",
                preferences.getString(URL, "https://"));
        permissions = new PermissionsDTO();
        // The key is the simple class name, "PermissionsDTO", the same key setPermissions writes;
        // "{}" stands in when nothing has been saved yet.
        permissions.loadFromJSON(preferences.getString(PermissionsDTO.class.getSimpleName(), "{}"));
        abilities = permissions.getAbilities();
        cacheManager.setLogin(login);
    }

    public CacheManager getCacheManager() {
        return cacheManager;
    }

    public PermissionsDTO getPermissions() {
        return permissions;
    }


    /**
     * Writes the JSON first and then swaps the field, so the next onCreate reloads these
     * permissions under the matching key.
     */
    public void setPermissions(final PermissionsDTO permissions) {
        PreferenceManagerUtils preferences = new PreferenceManagerUtils(getApplicationContext());
        preferences.setPreferences(new PreferenceManagerUtils.Executable() {
            @Override
            public void call(SharedPreferences.Editor editor) {
                editor.putString(PermissionsDTO.class.getSimpleName(), permissions.toJSON());
            }
        });
        this.permissions = permissions;

    }

    public void addObjectToCache(String id, Object object) {
        cache.put(id, object);
    }

    public Object getObjectFromCache(String id) {
        return cache.get(id);
    }

    public boolean hasTempObject(String id){
        // An entry stored with a null value counts as absent.
        return tempObjects.get(id) != null ? true : false;
    }

    /**
     * Take-once read: a second call with the same id returns null.
     */
    public Object getTempObject(String id){
        Object obj = tempObjects.get(id);
        tempObjects.remove(id);
        return obj;
    }

    public void addTempObject(String id, Object object) {
        tempObjects.put(id, object);
    }

    public boolean hasUserCredentials() {
        return AuthPerformerFactory.getInstance(this).hasUserCredentials(this);
    }

    public boolean userIsLoggedIn() {
        // All three must hold: credentials exist, a user is cached, and that user's name is
        // neither null nor "" (StringUtils.isNotEmpty is false for both).
        return this.hasUserCredentials() && cacheManager.getLoggedInUser() != null &&
                StringUtils.isNotEmpty(cacheManager.getLoggedInUser().getName());
    }

    public Map<String, Object> getCachedResources(){
        return cacheManager.getResources();
    }

    public void logout() {
        AuthPerformerFactory.getInstance(this).logout(this);
    }

    public void checkTrackerInfo(ServerInfoDTO serverInfoDTO) {

        // With no version nothing is sent; otherwise the event is category "jira_version", action
        // the version, label the base URL, value 1.
        if (serverInfoDTO.getVersion() != null) {
            EasyTracker.getInstance(this).send(MapBuilder.createEvent("jira_version", serverInfoDTO.getVersion(), serverInfoDTO.getBaseUrl(), 1L).build());
        }
    }

    /**
     * The three activity methods share the lock on this instance, so the list is never read
     * mid-change.
     */
    public synchronized void activityStart(Object activity) {
        mActivityStack.add(activity);
    }

    public synchronized void activityStop(Object activity) {
        mActivityStack.remove(activity);
    }

    /**
     * True while at least one started activity has not yet reported stop; e.g. start A, start B,
     * stop A leaves B, so still visible.
     */
    public synchronized boolean isAppVisible() {
        return !mActivityStack.isEmpty();
    }
}
