/*
 * Checks the paths from a push to IssueDetailsActivity. The status-bar notification's intent
 * starts the splash screen, which forwards to details with the issue loaded. With home visible,
 * the push instead shows a toast whose click starts details with only the key. For a key the
 * server refuses, an error toast shows, and the splash goes home or details closes. Push helpers
 * come from PushNotificationsTest, and expected summaries are read from the test server.
 */
package com.elmevik.flyzuki;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elmevik.flyzuki.activities.HomeActivity;
import com.elmevik.flyzuki.activities.IssueDetailsActivity;
import com.elmevik.flyzuki.activities.SplashScreenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static com.elmevik.flyzuki.PushNotificationsTest.deliver;
import static com.elmevik.flyzuki.PushNotificationsTest.push;
import static com.elmevik.flyzuki.PushNotificationsTest.statusBarNotification;
import static com.elmevik.flyzuki.PushNotificationsTest.targetOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J4: open an issue from a status-bar notification or from the in-app toast of a push. */
public class OpenIssueFromNotificationTest extends AppTestBase {

    private String summaryOf(String key) {
        // Expected summaries are read from the server's stored issue, so the tests don't hard-code
        // fixture text.
        return server.issue(key).get("fields").get("summary").asText();
    }

    private static Intent nextScreenOf(final Activity activity) throws Exception {
        // Peeking waits without consuming the intent; only then does getNextStartedActivity take
        // it.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void notificationOpensSplashWhichLoadsTheIssueIntoDetails() throws Exception {
        storeLicensedLogin();
        deliver(push("PROJ-2", "PROJ-2 was updated"));

        // The splash is built from the intent that targetOf pulls out of the status-bar
        // notification.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, targetOf(statusBarNotification())).setup().get();

        Intent next = nextScreenOf(splash);
        assertEquals(IssueDetailsActivity.class.getName(), next.getComponent().getClassName());
        // Details is built from the splash's forwarding intent, and the summary is checked with no
        // wait, so the issue must already be loaded when it arrives.
        IssueDetailsActivity details = Robolectric.buildActivity(IssueDetailsActivity.class, next).setup().get();
        assertEquals("PROJ-2", details.getIssue().getKey());
        assertEquals(summaryOf("PROJ-2"), details.getIssue().getSummary());
    }

    /** J3's other branch: with home visible the push shows a toast, whose click loads the issue by key. */
    @Test
    public void pushWhileHomeIsVisibleShowsToastThatOpensTheIssue() throws Exception {
        storeLicensedLogin();
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        waitUntil(() -> true);

        // The push is delivered only after home is set up, since the toast branch is taken while
        // home is visible.
        deliver(push("PROJ-3", "bob mentioned you on PROJ-3"));

        View toast = ShadowToast.getLatestToast().getView();
        assertEquals("bob mentioned you on PROJ-3", ((TextView) toast.findViewById(R.id.notification_message)).getText().toString());
        toast.findViewById(R.id.notification_message_wrapper).performClick();
        Intent next = nextScreenOf(home);
        assertEquals(IssueDetailsActivity.class.getName(), next.getComponent().getClassName());
        // Only the key travels, in the extra named issue, so details must fetch the summary
        // itself, hence the wait below.
        assertEquals("PROJ-3", next.getStringExtra("issue"));

        final IssueDetailsActivity details = Robolectric.buildActivity(IssueDetailsActivity.class, next).setup().get();
        waitUntil(() -> details.getIssue().getSummary() != null);
        assertEquals(summaryOf("PROJ-3"), details.getIssue().getSummary());
    }

    /** An issue the server refuses shows its error and the splash still leads home. */
    @Test
    public void issueTheServerRefusesShowsItsErrorAndGoesHome() throws Exception {
        storeLicensedLogin();
        // The splash is started directly with an issue extra naming a key the server does not
        // have.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class,
                new Intent().putExtra("issue", "PROJ-99")).setup().get();

        // Even when the issue is refused, the splash's next screen is home.
        assertEquals(HomeActivity.class.getName(), nextScreenOf(splash).getComponent().getClassName());
        View error = ShadowToast.getLatestToast().getView();
        assertEquals("Issue Does Not Exist", ((TextView) error.findViewById(R.id.message)).getText().toString());
        assertTrue(splash.isFinishing());
    }

    /** An issue opened by key that the server refuses shows its error and the details screen closes (find 43). */
    @Test
    public void issueByKeyTheServerRefusesShowsItsErrorAndClosesDetails() throws Exception {
        storeLicensedLogin();
        // Details opened by key alone must finish itself on the refusal and show the server's
        // message in the toast.
        final IssueDetailsActivity details = Robolectric.buildActivity(IssueDetailsActivity.class,
                new Intent().putExtra("issue", "PROJ-99")).setup().get();

        waitUntil(() -> details.isFinishing());
        View error = ShadowToast.getLatestToast().getView();
        assertEquals("Issue Does Not Exist", ((TextView) error.findViewById(R.id.message)).getText().toString());
    }
}
