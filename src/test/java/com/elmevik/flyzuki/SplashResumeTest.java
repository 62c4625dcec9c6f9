/*
 * Checks which screen the splash opens depending on what login a restart left stored.
 * restartWithStoredLogin stores a licensed login and puts an empty UserDTO in the cache.
 * nextScreenOf waits for the splash to start its next activity, requires the splash to be
 * finishing, and returns that intent. The tests cover three cases: a silent login that opens Home,
 * no credentials that open Login, and a failed silent login that keeps the https URL.
 */
package com.elmevik.flyzuki;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.elmevik.flyzuki.activities.HomeActivity;
import com.elmevik.flyzuki.activities.LoginActivity;
import com.elmevik.flyzuki.activities.SplashScreenActivity;
import com.elmevik.flyzuki.entities.UserDTO;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2: resume the session at the splash screen. */
public class SplashResumeTest extends AppTestBase {

    /** What a restart leaves: stored credentials and licence, but no user in memory. */
    private void restartWithStoredLogin() throws Exception {
        storeLicensedLogin();
        // The test at 149 then shows that the silent login replaced this empty user with the real
        // one.
        ZukiApp.getApplication().getCacheManager().setLoggedInUser(new UserDTO());
    }

    private Intent nextScreenOf(final SplashScreenActivity splash) throws Exception {
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // The splash must close itself on leaving, so it does not stay below the next screen.
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void storedCredentialsLogInSilentlyAndOpenHome() throws Exception {
        restartWithStoredLogin();

        SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);

        assertEquals(HomeActivity.class.getName(), nextScreenOf(splash).getComponent().getClassName());
        assertTrue(ZukiApp.getApplication().userIsLoggedIn());
        assertEquals(USER, ZukiApp.getApplication().getCacheManager().getLoggedInUser().getName());
    }

    @Test
    public void withoutCredentialsTheSplashOpensLogin() throws Exception {
        SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);

        assertEquals(LoginActivity.class.getName(), nextScreenOf(splash).getComponent().getClassName());
    }

    /** The silent login must reach the server under the stored scheme, not plain http (F2). */
    @Test
    public void silentLoginKeepsTheStoredScheme() throws Exception {
        restartWithStoredLogin();
        int closedPort;
        // Port 0 takes a free port, and try-with-resources closes the socket at once, so nothing
        // listens on closedPort when the login tries it.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        String httpsUrl = "https://localhost:" + closedPort;
        PreferenceManager.getDefaultSharedPreferences(ZukiApp.getApplication()).edit().putString(ZukiApp.URL, httpsUrl).commit();
        // onCreate runs again after the commit so the app's setup reads the URL just written.
        ZukiApp.getApplication().onCreate();

        SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);

        // Nothing listens there, so the login fails and the user is sent to the login form.
        assertEquals(LoginActivity.class.getName(), nextScreenOf(splash).getComponent().getClassName());
        // The login kept in the cache still carries the https prefix, so the scheme survived the
        // silent attempt.
        assertEquals(httpsUrl, ZukiApp.getApplication().getCacheManager().getLogin().getHostWithVerb());
    }
}
