/*
 * Shows long toasts at the top of the screen with a custom error or success layout. Each layout
 * must contain a TextView with id message.
 */
package com.elmevik.flyzuki.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.elmevik.flyzuki.R;

public class MessageHandler {
	
	public static Object showErrorMessage(Activity activity, String message) {
		return showMessage(activity, message, R.layout.layout_error_message);
	}
	
	public static Object showSuccessMessage(Activity activity, String message) {
		return showMessage(activity, message, R.layout.layout_success_message);
	}

    public static Toast showMessage(Activity activity, String message, int layout) {
		Toast t = new Toast(activity);
        int offsetY = 0;
        // The horizontal offset is the small_margin dimension converted to pixels.
        int offsetX = (int) activity.getResources().getDimension(R.dimen.small_margin);
		t.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL,  offsetX, offsetY);
        // Inflated against the decor view without attaching, so the layout root's size parameters
        // are resolved while the toast alone holds the view.
        View v = LayoutInflater.from(activity).inflate(layout, (ViewGroup)activity.getWindow().getDecorView(), false);
        TextView messageTV = (TextView)v.findViewById(R.id.message);
        messageTV.setText(message);
        t.setView(v);
        t.setDuration(Toast.LENGTH_LONG);
        t.show();
		return t;
	}
}
