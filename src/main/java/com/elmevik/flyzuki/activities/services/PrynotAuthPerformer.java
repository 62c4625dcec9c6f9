/*
 * Login strategy that runs the normal Jira login, then checks a server-side plugin licence and
 * registers the device for push messages. A cached expiry time in SharedPreferences plus a stored
 * registration id let later logins and hasUserCredentials skip that check until the expiry passes.
 * A 404 or 403 from the plugin check shows a licence dialog and ends the login with a handled
 * exception. The device token is sent at once, or after background registration when none is
 * stored yet.
 */
package com.elmevik.flyzuki.activities.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.ZukiApp;
import com.elmevik.flyzuki.activities.notifications.NotificationUtils;
import com.elmevik.flyzuki.async.GenericLoader;
import com.elmevik.flyzuki.async.LoaderCallback;
import com.elmevik.flyzuki.entities.PrynotDeviceDTO;
import com.elmevik.flyzuki.entities.PrynotPluginCredentialsDTO;
import com.elmevik.flyzuki.exceptions.ZukiBaseException;
import com.elmevik.flyzuki.exceptions.ZukiHandledException;
import com.elmevik.flyzuki.services.JiraFactory;
import com.elmevik.flyzuki.services.concerns.implementations.PrynotServicesImpl;
import com.elmevik.flyzuki.utils.CacheManager;
import com.elmevik.flyzuki.utils.DateUtil;
import com.elmevik.flyzuki.utils.ErrorHandler;
import com.sun.jersey.api.client.ClientResponse;

import java.sql.Date;
import java.util.Map;

public class PrynotAuthPerformer implements AuthPerformer {

    /**
     * Holds epoch milliseconds derived from the licence expiry date.
     */
    private static final String PLUGIN_CREDENTIALS_EXPIRY_DATE_KEY = PrynotAuthPerformer.class.getName() + ":PluginCredentialsExpiryDateKey";

    @Override
    public void performAuth(final Activity activity, String userName, String password, final String host) throws ZukiBaseException {
        JiraFactory.getJiraServices().manageUsers().performLogin(userName, password, host);
        // Skipped when an unexpired expiry time and a registration id are both stored; a login
        // then does only the Jira step.
        if (!hasValidCredentialsCache(activity)) {
            final PrynotPluginCredentialsDTO credentialsDTO = pluginCheck(activity);
            if (credentialsDTO != null) {
                PreferenceManager.getDefaultSharedPreferences(activity).
                        edit().putLong(PLUGIN_CREDENTIALS_EXPIRY_DATE_KEY, DateUtil.endOfDay(Date.valueOf(credentialsDTO.getExpiryDate())).getTime()).commit();
                // Without Play Services no token is sent, though the expiry is already saved;
                // hasValidCredentialsCache still fails afterwards because it also needs a
                // registration id.
                if (NotificationUtils.checkPlayServices(activity)) {
                    String deviceToken = NotificationUtils.getRegistrationId(activity);
                    if (deviceToken != null) {
                        // Sends the token on the calling thread, so performAuth makes this network
                        // call itself.
                        onDeviceTokenReceived(deviceToken, host);
                    } else {
                        NotificationUtils.registerInBackground(activity, new LoaderCallback() {
                            @Override
                            public void onPostExecute(GenericLoader.GenericLoaderResponse result, Map params) {
                                try {
                                    // The new token is read from the "gmcTokenKey" entry of the
                                    // callback params and sent on a separate AsyncTask; failures
                                    // here go to ErrorHandler.
                                    asyncOnDeviceTokenReceived(activity, (String) params.get("gmcTokenKey"), host);
                                } catch (ZukiBaseException e) {
                                    e.printStackTrace();
                                    ErrorHandler.handleException(e, activity);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    private PrynotPluginCredentialsDTO pluginCheck(final Activity activity) throws ZukiBaseException {
        PrynotPluginCredentialsDTO credentialsDTO = null;
        try {
            credentialsDTO = PrynotServicesImpl.getInstance().pluginCheck();
        } catch (ZukiBaseException e) {
            // Only 404 and 403 count as a missing or invalid plugin: the dialog is shown and a
            // ZukiHandledException stops the login. Any other status is rethrown unchanged.
            if (ClientResponse.Status.fromStatusCode(e.getStatusCode()) == ClientResponse.Status.NOT_FOUND || ClientResponse.Status.fromStatusCode(e.getStatusCode()) == ClientResponse.Status.FORBIDDEN) {
                handleNoPluginMessage(activity);
                throw new ZukiHandledException(e, activity);
            } else {
                throw e;
            }
        }
        return credentialsDTO;
    }

    private void handleNoPluginMessage(final Activity activity) {
        // Runs through runOnUiThread so the dialog is built on the main thread, whichever thread
        // reached this point.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog dialog = new AlertDialog.Builder(activity).setCancelable(true).setTitle(R.string.invalid_license).setMessage(R.string.invalid_license_message).setNegativeButton(R.string.ok, new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).setPositiveButton(R.string.more_info, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        // "More info" opens the marketplace_link resource in whatever app handles
                        // ACTION_VIEW for it.
                        intent.setData(Uri.parse(activity.getString(R.string.marketplace_link)));
                        activity.startActivity(intent);
                    }
                }).create();
                dialog.show();
            }
        });
    }

    @Override
    public boolean hasUserCredentials(Context context) {
        CacheManager cacheManager = ZukiApp.getApplication().getCacheManager();
        // Also requires an unexpired plugin check, so once the expiry passes the user counts as
        // having no credentials.
        return hasValidCredentialsCache(context) && cacheManager.getLogin() != null && cacheManager.getLogin().hasLoginData();
    }

    private boolean hasValidCredentialsCache(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The default of -1 is never greater than the current time, so a missing key reads as
        // expired.
        long expiryDateTime = preferences.getLong(PLUGIN_CREDENTIALS_EXPIRY_DATE_KEY, -1);
        return expiryDateTime > new java.util.Date().getTime() && NotificationUtils.getRegistrationId(context) != null;
    }

    private void asyncOnDeviceTokenReceived(final Context context, final String deviceToken, final String domainUrl) throws ZukiBaseException {
        // The registration call runs in doInBackground, which returns any ZukiBaseException as its
        // result so onPostExecute can report it through ErrorHandler on the UI thread.
        new AsyncTask<Void, Void, Exception>() {
            @Override
            protected Exception doInBackground(Void... params) {
                try {
                    onDeviceTokenReceived(deviceToken, domainUrl);
                } catch (ZukiBaseException e) {
                    e.printStackTrace();
                    return e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Exception o) {
                super.onPostExecute(o);
                if (o != null) {
                    ErrorHandler.handleException(o, context);
                }
            }
        }.execute();
    }

    private void onDeviceTokenReceived(String deviceToken, String domainUrl) throws ZukiBaseException {
        PrynotDeviceDTO device = new PrynotDeviceDTO();
        device.setDeviceToken(deviceToken);
        device.setDomainUrl(domainUrl);
        PrynotServicesImpl.getInstance().devicesCreate(device);
    }

    @Override
    public void logout(Context context) {
        CacheManager cacheManager = ZukiApp.getApplication().getCacheManager();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Removing the expiry key makes the next login repeat the plugin check. Unlike
        // AuthPerformerImpl, this logout keeps the cached data.
        preferences.edit().putString("password", "").remove(PLUGIN_CREDENTIALS_EXPIRY_DATE_KEY).commit();
        cacheManager.getLogin().setPassword(null);
    }
}
