/*
 * Exercises LoginActivity against the test server from AppTestBase. A correct login fetches the
 * user but ends on an invalid-licence dialog without logging in. Wrong credentials or an
 * unreachable host show an error toast and leave login open. A permission left out of the server's
 * answer is read as not held.
 */
package com.elmevik.flyzuki;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elmevik.flyzuki.activities.LoginActivity;
import com.elmevik.flyzuki.entities.BaseDTO;
import com.elmevik.flyzuki.entities.PermissionsDTO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {

    @Test
    public void loginFetchesUserThenShowsInvalidLicenceDialog() throws Exception {
        final LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.username)).setText(USER);
        ((EditText) activity.findViewById(R.id.password)).setText(PASSWORD);
        ((EditText) activity.findViewById(R.id.url)).setText(server.baseUrl());
        activity.findViewById(R.id.login_button).performClick();

        // The user is cached even though the licence check fails, so getLoggedInUser has the name
        // while userIsLoggedIn is false.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.invalid_license), shadowOf(dialog).getTitle().toString());
        assertEquals(USER, ZukiApp.getApplication().getCacheManager().getLoggedInUser().getName());
        assertFalse(ZukiApp.getApplication().userIsLoggedIn());
    }

    /** A wrong password shows the server's message; an unknown host shows the app's own; nothing is logged in. */
    @Test
    public void loginErrorsShowTheServerMessageOrUnknownHost() throws Exception {
        final LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.username)).setText(USER);
        ((EditText) activity.findViewById(R.id.password)).setText("wrong");
        ((EditText) activity.findViewById(R.id.url)).setText(server.baseUrl());
        activity.findViewById(R.id.login_button).performClick();

        // Waits count all toasts shown, 1 and then 2, so the second wait cannot pass on the first
        // attempt's toast.
        waitUntil(() -> ShadowToast.shownToastCount() == 1);
        // The toast shows the server's own message text unchanged.
        assertEquals("You are not authenticated. Authentication required to perform this operation.", errorToastText());
        // The login button stays visible after a failure, so another attempt can be made.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_button).getVisibility());

        ((EditText) activity.findViewById(R.id.password)).setText(PASSWORD);
        ((EditText) activity.findViewById(R.id.url)).setText("http://no-such-host.invalid");
        // With the right password but an .invalid host that cannot resolve, the attempt takes the
        // unknown-host path.
        activity.findViewById(R.id.login_button).performClick();

        waitUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(activity.getString(R.string.err_msg_unknown_host), errorToastText());
        // No licence dialog and no started screen: a failed login leads nowhere.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(ZukiApp.getApplication().userIsLoggedIn());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static String errorToastText() {
        // Error toasts use a custom view with the text in R.id.message.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
    }

    /** A permission the server's answer leaves out counts as not held. */
    @Test
    public void permissionMissingFromTheAnswerIsNotHeld() throws Exception {
        // Only EDIT_ISSUE is in the JSON; reading the absent watch-list permission must give false
        // rather than fail.
        PermissionsDTO permissions = BaseDTO.createMapper().readValue(
                "{\"permissions\": {\"EDIT_ISSUE\": {\"havePermission\": true}}}", PermissionsDTO.class);
        assertTrue(permissions.isAbleToEditIssue());
        assertFalse(permissions.isAbleToManageWatchList());
    }
}
