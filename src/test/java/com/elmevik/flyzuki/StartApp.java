/*
 * Drives the app as a user would and prints each screen, for running by hand against a live
 * server. start launches the splash with the launcher intent and follows it to the login screen.
 * It fills the fields from the start.* system properties, presses the button and follows once
 * more. next polls the main looper in 100 ms steps for up to 30 s, and opens the started activity
 * or prints a showing dialog. The show overloads print a header, then either the view texts
 * through texts or an AlertDialog's title, message and buttons.
 */
package com.elmevik.flyzuki;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elmevik.flyzuki.activities.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host does: launches SplashScreenActivity, follows the app to the login screen, logs in with
 * the settings start.url, start.user and start.password (a running Jira stand-in) and prints what each screen shows.
 * Not a test of the normal run; run it with -Dtest=StartApp (README, Start).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Same action and category as the home-screen launcher, so the splash sees the start it
        // gets from a launcher icon.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity splash = show(Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get());

        // Assumes the splash leads to an activity, the login screen, not a dialog.
        Activity login = next(splash);
        ((EditText) login.findViewById(R.id.username)).setText(System.getProperty("start.user"));
        ((EditText) login.findViewById(R.id.password)).setText(System.getProperty("start.password"));
        ((EditText) login.findViewById(R.id.url)).setText(System.getProperty("start.url"));
        // Printed again after filling, so the entered values show, with the password masked.
        show(login);
        System.out.println("-- pressed " + ((TextView) login.findViewById(R.id.login_button)).getText());
        login.findViewById(R.id.login_button).performClick();

        // The result is not used; next prints the screen or dialog the login leads to.
        next(login);
    }

    /** Runs the main looper until the app starts another activity (shown and returned) or shows a dialog (null). */
    private static Activity next(Activity from) throws Exception {
        // The deadline is wall-clock time, since the login may wait on real network threads.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            // idleFor moves the looper clock 100 ms forward, running tasks posted with delays up
            // to then.
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            // getNextStartedActivity removes the intent it returns, so each started screen is
            // followed once.
            Intent intent = shadowOf(from).getNextStartedActivity();
            if (intent != null) {
                @SuppressWarnings("unchecked")
                Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
                // The activity is built with the intent it was started with, so its extras reach
                // it.
                return show(Robolectric.buildActivity(type, intent).setup().get());
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The latest dialog may be an old one, so only a dialog still showing counts; a
            // started activity is checked first and wins.
            if (dialog != null && dialog.isShowing()) {
                show(dialog);
                return null;
            }
            // A real pause lets background threads progress between looper steps.
            Thread.sleep(20);
        }
        throw new AssertionError("the app went nowhere from " + from.getClass().getSimpleName());
    }

    private static Activity show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        texts(activity.getWindow().getDecorView());
        return activity;
    }

    private static void show(Dialog dialog) {
        System.out.println("== dialog");
        if (dialog instanceof AlertDialog) {
            System.out.println("  title: " + shadowOf((AlertDialog) dialog).getTitle());
            System.out.println("  message: " + shadowOf((AlertDialog) dialog).getMessage());
            // The three standard buttons, in this order; absent or hidden ones are skipped.
            for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE}) {
                Button button = ((AlertDialog) dialog).getButton(which);
                if (button != null && button.getVisibility() == View.VISIBLE) {
                    System.out.println("  [" + button.getText() + "]");
                }
            }
        } else {
            // Dialogs other than AlertDialog print their view tree.
            texts(dialog.getWindow().getDecorView());
        }
    }

    /** Prints the visible texts of a view tree: texts, hints of empty fields, buttons in brackets. */
    private static void texts(View view) {
        // An invisible or gone view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            EditText field = (EditText) view;
            // Each character becomes a star, so "abc" prints as "***".
            String text = field.getTransformationMethod() instanceof PasswordTransformationMethod
                    ? field.getText().toString().replaceAll(".", "*") : field.getText().toString();
            // An empty field prints its hint in parentheses.
            System.out.println("  field " + (text.isEmpty() ? "(" + field.getHint() + ")" : text));
        } else if (view instanceof Button) {
            System.out.println("  [" + ((Button) view).getText() + "]");
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
