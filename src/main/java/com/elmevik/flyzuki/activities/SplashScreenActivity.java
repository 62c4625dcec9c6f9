/*
 * Startup screen that decides where the user lands. It reads the cached login on create. After
 * creation it runs a background login when credentials exist but no session is active. It fetches
 * an issue when a logged-in user arrives with an "issue" extra. Otherwise it waits one second.
 * Both loaders use this activity as data source and finish listener, so loadInBackground
 * dispatches on the loader id and onLoadFinished picks the next screen. Every path ends in
 * finishAndGoToHome, which sends a logged-out user to the login screen whatever target was asked
 * for.
 */
package com.elmevik.flyzuki.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.Loader;

import com.crashlytics.android.Crashlytics;
import com.elmevik.flyzuki.ZukiApp;
import com.elmevik.flyzuki.activities.notifications.NotificationsService;
import com.elmevik.flyzuki.async.GenericLoader;
import com.elmevik.flyzuki.entities.BaseDTO;
import com.elmevik.flyzuki.entities.IssueDTO;
import com.elmevik.flyzuki.entities.Login;
import com.elmevik.flyzuki.entities.PermissionsDTO;
import com.elmevik.flyzuki.entities.ServerInfoDTO;
import com.elmevik.flyzuki.services.JiraFactory;
import com.elmevik.flyzuki.utils.ErrorHandler;

public class SplashScreenActivity extends ZukiBaseActivity implements GenericLoader.DataLoader<BaseDTO>, GenericLoader.LoaderCallbacksFinishedListener<BaseDTO> {

    private static final int SPLASH_DISPLAY_LENGTH = 1000;
    /**
     * Both ids are hash codes of fixed strings built from LoginActivity's simple name, so they
     * stay the same across runs and process restarts.
     */
    private static final int LOGIN_LOADER_ID = (LoginActivity.class.getSimpleName() + ":LoginLoader").hashCode();
    private static final int ISSUE_LOADER_ID = (LoginActivity.class.getSimpleName() + ":IssueLoader").hashCode();

    private Login mLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Crashlytics.start(this);

        // The cached login is read once here and is used later by the background login on the
        // loader thread.
        mLogin = ZukiApp.getApplication().getCacheManager().getLogin();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {

        // restartLoader replaces any existing loader with the same id, so the work runs again each
        // time this method runs instead of reusing an earlier result.
        if(!ZukiApp.getApplication().userIsLoggedIn() && ZukiApp.getApplication().hasUserCredentials()) {
            getSupportLoaderManager().restartLoader(LOGIN_LOADER_ID, null, new GenericLoader.GenericLoaderCallbacksImpl<BaseDTO>(this, null, this));
        }
        else if(ZukiApp.getApplication().userIsLoggedIn() && isIssueNotificationInvoked()) {
            // The intent extras become the loader args so loadIssueInBackground can read the
            // "issue" key from them.
            getSupportLoaderManager().restartLoader(ISSUE_LOADER_ID, getIntent().getExtras(), new GenericLoader.GenericLoaderCallbacksImpl<BaseDTO>(this, null, this));
        }
        else {
            // With nothing to load, the splash stays up for SPLASH_DISPLAY_LENGTH, 1000 ms, before
            // moving on.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    finishAndGoToHome();
                }
            }, SPLASH_DISPLAY_LENGTH);
        }

        super.onPostCreate(savedInstanceState);
    }

    private boolean isIssueNotificationInvoked() {
        return getIntent().hasExtra("issue");
    }

    public void finishAndGoToHome(){
        finishAndGoToHome(null);
    }

    /**
     * A null target defaults to HomeActivity, and the target is used only when the user is logged
     * in; otherwise LoginActivity opens. finish() takes the splash off the back stack so Back does
     * not return to it.
     */
    public void finishAndGoToHome(Class<? extends Activity> activity){
        Intent intent;

        if(activity == null)
            activity = HomeActivity.class;

        if(ZukiApp.getApplication().userIsLoggedIn()){
            intent = new Intent(this, activity);
        }else{
            intent = new Intent(this, LoginActivity.class);
        }

        startActivity(intent);
        finish();
    }

    @Override
    public BaseDTO loadInBackground(int id, Bundle args) throws Exception {
        // Any id other than LOGIN_LOADER_ID is treated as the issue load.
        return id == LOGIN_LOADER_ID ? loadLoginInBackground(id, args) : loadIssueInBackground(id, args);
    }

    /**
     * The order matters. It logs in with the cached credentials, then fetches permissions and
     * stores them in the application. It saves the user to preferences and returns the server info
     * for onLoadFinished. An exception at any step skips the remaining steps.
     */
    private ServerInfoDTO loadLoginInBackground(int id, Bundle args) throws Exception {

        JiraFactory.getJiraServices().manageUsers().performLogin(mLogin.getUserName(), mLogin.getPassword(), mLogin.getHostWithVerb());
        PermissionsDTO permissions = JiraFactory.getJiraServices().manageUsers().getPermissions();

        ZukiApp.getApplication().setPermissions(permissions);
        ZukiApp.getApplication().getCacheManager().saveUserToPreferences();

        return JiraFactory.getJiraServices().manageAdditional().getServerInfo();
    }

    private IssueDTO loadIssueInBackground(int id, Bundle args) throws Exception {

        // A bare IssueDTO carrying only the key from the "issue" extra is passed to the issue
        // service, and its result becomes the loader's data.
        IssueDTO issue = new IssueDTO();
        issue.setKey(args.getString("issue"));

        return JiraFactory.getJiraServices().manageIssue().getIssue(issue);
    }

    @Override
    public void onLoadFinished(Loader<GenericLoader.GenericLoaderResponse<BaseDTO>> loader, GenericLoader.GenericLoaderResponse<BaseDTO> data) {
        // clazz stays null on failure, so after the error is handled finishAndGoToHome falls back
        // to HomeActivity, or to LoginActivity when not logged in.
        Class<? extends Activity> clazz = null;

        if(data.success()){
            if(loader.getId() == LOGIN_LOADER_ID) {
                // On the login path the data is the ServerInfoDTO returned by
                // loadLoginInBackground, so this cast matches the loader id checked above.
                ZukiApp.getApplication().checkTrackerInfo((ServerInfoDTO)data.getData());

                clazz = HomeActivity.class;
            }
            else {
                // The fetched issue reaches IssueDetailsActivity through the application's temp
                // object store under "issue", not through the intent, which finishAndGoToHome
                // builds without extras.
                ZukiApp.getApplication().addTempObject("issue", data.getData());

                NotificationsService.clearSavedNotifications(this);
                clazz = IssueDetailsActivity.class;
            }
        }
        else{
            ErrorHandler.handleException(data.getError(), this);
        }

        finishAndGoToHome(clazz);
    }
}
