/*
 * Wraps the default shared preferences of a context with typed getters, a batched edit helper and
 * presence checks.
 */
package com.elmevik.flyzuki.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceManagerUtils {

    private SharedPreferences preferences;

    public PreferenceManagerUtils(Context context){
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The callback makes all its changes on one editor, then commit writes them synchronously in a
     * single batch.
     */
    public void setPreferences(Executable e){
        SharedPreferences.Editor editor = preferences.edit();
        e.call(editor);
        editor.commit();
    }

    public String getString(String key){
        return getString(key, "");
    }

    public String getString(String key, String defaultValue){
        return preferences.getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue){
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * A missing key reads as true here.
     */
    public boolean getBoolean(String key){
        return getBoolean(key,  true);
    }

    public SharedPreferences.Editor edit() {
        return preferences.edit();
    }

    public static interface Executable{
        public void call(SharedPreferences.Editor editor);
    }

    /**
     * No keys gives false. Otherwise checking stops at the first key with no value, so
     * hasValues("a", "b") with b stored empty returns false.
     */
    public boolean hasValues(String ... keys){
        boolean result = false;
        if(keys.length != 0){
            result = true;
            String key = null;
            for (int i = 0; i < keys.length && result; i++){
                key = keys[i];
                result = hasValue(key);
            }
        }
        return result;
    }

    /**
     * An empty stored string counts the same as an absent key.
     */
    public boolean hasValue(String key){
        return !preferences.getString(key, "").equals("");
    }

}
