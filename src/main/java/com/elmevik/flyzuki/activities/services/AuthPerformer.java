package com.elmevik.flyzuki.activities.services;

import android.app.Activity;
import android.content.Context;

import com.elmevik.flyzuki.exceptions.ZukiBaseException;

/**
 * Pluggable auth strategy; the concrete class is chosen by AuthPerformerFactory.
 */
public interface AuthPerformer {
    /*
        Makes whatever steps are required to perform the login into the application.
     */
    void performAuth(Activity context, String userName, String password, String host) throws ZukiBaseException;

    /**
     * True when saved login data allows skipping the login screen.
     */
    boolean hasUserCredentials(Context context);

    void logout(Context context);
}
