/*
 * Logs out through the drawer menu of HomeActivity and checks three results: the login screen
 * starts, home finishes, and the stored password becomes an empty string, with neither credentials
 * nor a session left.
 */
package com.elmevik.flyzuki;

import android.preference.PreferenceManager;
import android.widget.ListView;

import com.elmevik.flyzuki.activities.HomeActivity;
import com.elmevik.flyzuki.activities.LoginActivity;
import com.elmevik.flyzuki.adapters.MenuAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J21: log out from the drawer. */
public class LogoutTest extends AppTestBase {

    @Test
    public void logoutFromDrawerDropsThePasswordAndOpensLogin() throws Exception {
        storeLicensedLogin();
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        ListView menu = (ListView) home.getSupportFragmentManager().findFragmentById(R.id.left_drawer).getView().findViewById(R.id.menu_list);

        // The logout entry is found by scanning for a MenuAdapter.MenuItem with id R.id.logout, so
        // its position in the menu does not matter.
        int position = 0;
        while (!(menu.getItemAtPosition(position) instanceof MenuAdapter.MenuItem
                && ((MenuAdapter.MenuItem) menu.getItemAtPosition(position)).getId() == R.id.logout)) {
            position++;
        }
        // performItemClick with a null view triggers the list's item-click handling for the found
        // position and id.
        menu.performItemClick(null, position, menu.getItemIdAtPosition(position));

        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        // The password key is kept with an empty value rather than removed, since the default null
        // is not what comes back.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(home).getString(ZukiApp.PASSWORD, null));
        assertFalse(ZukiApp.getApplication().hasUserCredentials());
        assertFalse(ZukiApp.getApplication().userIsLoggedIn());
    }
}
