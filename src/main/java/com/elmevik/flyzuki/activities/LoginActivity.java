/*
 * Signs the user in to a server from a form with username, password and server URL, prefilled from
 * stored preferences. The login button, or the go or enter action on the password field, copies
 * the trimmed inputs into fields and restarts a loader. loadInBackground authenticates, stores the
 * user's permissions in the app and fetches the server info. On success onLoadFinished clears
 * cached metadata if the server changed, saves the credentials and opens HomeActivity. On failure
 * it reports the error and gives the button back.
 */
package com.elmevik.flyzuki.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.ZukiApp;
import com.elmevik.flyzuki.activities.services.AuthPerformerFactory;
import com.elmevik.flyzuki.async.GenericLoader;
import com.elmevik.flyzuki.entities.PermissionsDTO;
import com.elmevik.flyzuki.entities.ServerInfoDTO;
import com.elmevik.flyzuki.services.JiraFactory;
import com.elmevik.flyzuki.utils.ErrorHandler;
import com.elmevik.flyzuki.utils.PreferenceManagerUtils;

/**
 * Realizamos el login de usuario.
 */
public class LoginActivity extends ZukiBaseActivity implements GenericLoader.DataLoader<ServerInfoDTO>, GenericLoader.LoaderCallbacksFinishedListener<ServerInfoDTO>{

    /**
     * Hashed from a fixed string, so each login attempt restarts the same loader and cancels any
     * earlier one.
     */
    private static final int LOGIN_LOADER_ID = (LoginActivity.class.getSimpleName() + ":LoginLoader").hashCode();

    @Override
    protected void onStart() {

        // Keeps the screen on and asks for the soft keyboard while the form is shown; both flags
        // are set before super.onStart.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        super.onStart();
    }

    // Values for username and password at the time of the login attempt.
    private String mUsername;
    /**
     * Copied from the form by performLogin before the loader restarts; loadInBackground and
     * onLoadFinished read them afterwards.
     */
    private String mPassword;
    private String mUrl;

    // UI references.
    private EditText mUsernameET;
    private EditText mPasswordET;
    private EditText mUrlET;

    private PreferenceManagerUtils mPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        setPrivacyPolicyLink();

        mPreferences = new PreferenceManagerUtils(this);
    }

    private void setPrivacyPolicyLink() {
        TextView privacyPolicy = (TextView) findViewById(R.id.privacy_policy);
        privacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());

        String privacyPolicyPath = getString(R.string.privacy_policy_path);
        // The path string is formatted into the link string; LinkMovementMethod makes the
        // resulting HTML anchor clickable.
        String privacyPolicyLink = getString(R.string.privacy_policy_link, privacyPolicyPath);
        privacyPolicy.setText(Html.fromHtml(privacyPolicyLink));
    }

    private void loadUserData() {
        mUsernameET.setText(mPreferences.getString("username"));
        mPasswordET.setText(mPreferences.getString("password"));
        // The URL field falls back to the default schema string when no URL is stored.
        mUrlET.setText(mPreferences.getString("url",getString(R.string.url_default_schema)));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // The views are looked up here rather than in onCreate. loadUserData needs all three, so
        // it runs only after they are found.
        mUsernameET = (EditText) findViewById(R.id.username);
        mPasswordET = (EditText) findViewById(R.id.password);
        mPasswordET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL covers the hardware enter key. Returning false leaves the event to the
                // default handling as well.
                if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_NULL) {
                    performLogin();
                }
                return false;
            }
        });

        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performLogin();
            }
        });

        mUrlET = (EditText) findViewById(R.id.url);

        loadUserData();

        super.onPostCreate(savedInstanceState);
    }

    /**
     * Is called when the login button has been pressed.
     * Reads the user input and starts the async login.
     */
    private void performLogin() {
        showSpinner();
        // Store values at the time of the login attempt.
        mUsername = mUsernameET.getText().toString().trim();
        // The password is trimmed as well, so leading or trailing spaces typed into it are
        // dropped.
        mPassword = mPasswordET.getText().toString().trim();
        mUrl = mUrlET.getText().toString().trim();

        // Hide soft keyboard
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mUsernameET.getWindowToken(), 0);

        getSupportLoaderManager().restartLoader(LOGIN_LOADER_ID, null,
                new GenericLoader.GenericLoaderCallbacksImpl<>(this, null, this));
    }

    private void showSpinner() {
        findViewById(R.id.logging_in_spinner).setVisibility(View.VISIBLE);
        findViewById(R.id.login_button).setVisibility(View.GONE);
    }

    private void hideSpinner() {
        findViewById(R.id.logging_in_spinner).setVisibility(View.GONE);
        findViewById(R.id.login_button).setVisibility(View.VISIBLE);
    }

    public void loginButtonClick(View v){
        performLogin();
    }

    private void saveUserCredentials() {
        mPreferences.setPreferences(new PreferenceManagerUtils.Executable() {
            @Override
            public void call(SharedPreferences.Editor editor) {
                editor.putString("username",mUsername);
                editor.putString("password",mPassword);
                editor.putString("url",mUrl);
            }
        });

        ZukiApp.getApplication().getCacheManager().saveUserToPreferences();
    }

    @Override
    public ServerInfoDTO loadInBackground(int loaderId, Bundle inputData) throws Exception {
        Crashlytics.setString("username", mUsername);
        Crashlytics.setString("url", mUrl);
        // If authentication throws, the permission and server info calls below are never made.
        AuthPerformerFactory.getInstance(this).performAuth(this, mUsername, mPassword, mUrl);
        PermissionsDTO permissions = JiraFactory.getJiraServices().manageUsers().getPermissions();
        ZukiApp.getApplication().setPermissions(permissions);
        return JiraFactory.getJiraServices().manageAdditional().getServerInfo();
    }

    @Override
    public void onLoadFinished(Loader<GenericLoader.GenericLoaderResponse<ServerInfoDTO>> loader, GenericLoader.GenericLoaderResponse<ServerInfoDTO> data) {

        if (data.success()) {
            Crashlytics.setString("serverInfo", data.getData().toJSON());
            final String previousHost = mPreferences.getString("url");

            // An empty stored URL skips the delete; a stored URL that differs from the one just
            // used clears the cache. The check must come before saveUserCredentials, which
            // overwrites the stored URL.
            if (!mUrl.equals(previousHost) && !previousHost.equals("")) {
                JiraFactory.getJiraServices().manageMetadata().deleteCachedData();
            }

            saveUserCredentials();
            ZukiApp.getApplication().checkTrackerInfo(data.getData());
            Intent intent = new Intent(this,HomeActivity.class);
            startActivity(intent);
            finish();
        } else {
            ErrorHandler.handleException(data.getError(),this);
        }
        // Reached on both outcomes, so a failed attempt gets the login button back in place of the
        // spinner.
        hideSpinner();
    }

}
