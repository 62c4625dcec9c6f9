package com.elmevik.flyzuki.activities.services;

import android.content.Context;

import com.elmevik.flyzuki.R;

/*
Factory that returns an instance of a class implementing the AuthPerformer interface.

The concrete class is configured by name in the auth_class string resource. Check that resource to know what
concrete class is being used to perform auth tasks.
 */
public class AuthPerformerFactory {

    /**
     * Cached after the first successful creation; unsynchronized, so concurrent first calls may
     * each create one.
     */
    private static AuthPerformer instance;

    public static AuthPerformer getInstance(Context context) {
        if (instance == null) {
            try {
                // The named class needs a public no-argument constructor and must implement
                // AuthPerformer.
                instance = (AuthPerformer) Class.forName(getClassName(context)).newInstance();
            } catch (Exception e) {
                // On failure null is returned and the next call retries the lookup.
                e.printStackTrace();
            }
        }
        return instance;
    }

    private static String getClassName(Context context) {
        return context.getString(R.string.auth_class);
    }

}
