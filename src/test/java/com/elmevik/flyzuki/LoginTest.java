package com.elmevik.flyzuki;

import android.app.AlertDialog;
import android.widget.EditText;

import com.elmevik.flyzuki.activities.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {

    @Test
    public void loginFetchesUserThenShowsInvalidLicenceDialog() throws Exception {
        final LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.username)).setText(USER);
        ((EditText) activity.findViewById(R.id.password)).setText(PASSWORD);
        ((EditText) activity.findViewById(R.id.url)).setText(server.baseUrl());
        activity.findViewById(R.id.login_button).performClick();

        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.invalid_license), shadowOf(dialog).getTitle().toString());
        assertEquals(USER, ZukiApp.getApplication().getCacheManager().getLoggedInUser().getName());
        assertFalse(ZukiApp.getApplication().userIsLoggedIn());
    }
}
