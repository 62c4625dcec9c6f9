/*
 * Shows the soft keyboard by setting the activity window's input state to visible, and hides it
 * for a window token through InputMethodManager, returning that call's result.
 */
package com.elmevik.flyzuki.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    public static void show(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    public static boolean hide(Context context, IBinder windowToken) {
        InputMethodManager imm =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm.hideSoftInputFromWindow(windowToken, 0);
    }
}
