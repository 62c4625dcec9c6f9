package com.elmevik.flyzuki;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.elmevik.flyzuki.entities.UserDTO;
import com.elmevik.flyzuki.ui.utils.Resources;
import com.elmevik.standin.jira.JiraStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the Jira stand-in on a free loopback port for each test and gives the app a clean start.
 * Tests of jobs after login call {@link #storeLicensedLogin}: it stores what a licensed login leaves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public abstract class AppTestBase {

    protected static final String USER = "alice";
    protected static final String PASSWORD = "alice123";
    private static final String EXPIRY_KEY = "com.elmevik.flyzuki.activities.services.PrynotAuthPerformer:PluginCredentialsExpiryDateKey";
    private static final String REGISTRATION_ID_KEY = "com.elmevik.flyzuki.activities.notifications.NotificationUtils:RegistrationIdKey";

    protected JiraStandIn server;

    @Before
    public void startServer() throws Exception {
        server = JiraStandIn.start(0);
        // The cache manager is a process-wide singleton: forget the user of an earlier test.
        ZukiApp.getApplication().getCacheManager().setLoggedInUser(new UserDTO());
        // So is the picture loader, whose running task an earlier test may have left unfinished.
        Field resources = Resources.class.getDeclaredField("mInstance");
        resources.setAccessible(true);
        resources.set(null, null);
        ZukiApp.getApplication().onCreate();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Stores the credentials, user, permissions, licence expiry and push registration id that a
     * licensed login leaves, then lets the app read them as it does at start.
     */
    protected void storeLicensedLogin() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(ZukiApp.getApplication()).edit()
                .putString(ZukiApp.USERNAME, USER).putString(ZukiApp.PASSWORD, PASSWORD).putString(ZukiApp.URL, server.baseUrl())
                .putString("lastLoggedInUser", get("/rest/api/latest/user?username=" + USER))
                .putString("PermissionsDTO", get("/rest/api/latest/mypermissions"))
                .putLong(EXPIRY_KEY, System.currentTimeMillis() + TimeUnit.DAYS.toMillis(30))
                .putString(REGISTRATION_ID_KEY, "test-registration-id").commit();
        ZukiApp.getApplication().onCreate();
        ZukiApp.getApplication().getCacheManager().loadUserFromPreferences();
    }

    /** GET of the stand-in as the test user, for a test's setup. */
    protected String get(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setRequestProperty("Authorization", "Basic " + android.util.Base64.encodeToString((USER + ":" + PASSWORD).getBytes("UTF-8"), android.util.Base64.NO_WRAP));
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    /** The added fragment of that class, with a view unless it is a dialog, here or in the child manager of one. */
    protected static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        if (fm.getFragments() == null) return null;
        for (Fragment f : fm.getFragments()) {
            if (f == null || !f.isAdded() || (f.getView() == null && !(f instanceof DialogFragment))) continue;
            if (type.isInstance(f)) return type.cast(f);
            T child = find(f.getChildFragmentManager(), type);
            if (child != null) return child;
        }
        return null;
    }

    /** The display name, else the name, of a row's item. */
    protected static String label(Object item) {
        for (String getter : new String[] {"getDisplayName", "getName"}) {
            try {
                Object value = item.getClass().getMethod(getter).invoke(item);
                if (value != null) return value.toString();
            } catch (ReflectiveOperationException e) {
                // try the next
            }
        }
        return String.valueOf(item);
    }

    /** Taps the row whose item has that label; rows without an item (a loader) are skipped. */
    protected static void click(ListView list, String text) throws Exception {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) != null && text.equals(label(adapter.getItem(i)))) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                waitUntil(() -> true);
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + adapter.getCount() + " rows");
    }

    /** Runs the main looper, letting background loaders and tasks finish, until the condition holds. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!Boolean.TRUE.equals(condition.call())) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
