/*
 * Static helpers that read from and write to views found by resource id under a root view. Most
 * methods cast the found view to a specific widget type, so an id that is absent from the root or
 * names a different widget type fails at call time with a null or cast exception.
 */
package com.elmevik.flyzuki.activities.filler;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Date;

public class FillerHelper {

    public static String getEditTextContent(View root, int resId) {
        EditText e = (EditText) root.findViewById(resId);

        return e.getText().toString();
    }

    public static Date getViewTagDate(View root, int resId) {
        View v = root.findViewById(resId);

        // The tag must hold a Date or null; any other tag type throws ClassCastException.
        return (Date) v.getTag();
    }

    /**
     * Hidden views use GONE, so they take no layout space. The condition is returned so callers
     * can act on whether the view was shown.
     */
    public static boolean setViewVisibility(View root, int resId, boolean condition) {
        if (condition)
            root.findViewById(resId).setVisibility(View.VISIBLE);
        else
            root.findViewById(resId).setVisibility(View.GONE);

        return condition;
    }

    /**
     * The adapter must be an ArrayAdapter, and the value is located among its items by equals.
     */
    public static void setSpinnerSelection(View root, int spinnerResId, Object value) {
        Spinner s = (Spinner) root.findViewById(spinnerResId);
        @SuppressWarnings("unchecked")
        ArrayAdapter<Object> ap = (ArrayAdapter<Object>) s.getAdapter();

        s.setSelection(ap.getPosition(value));
    }

    public static void disableButton(View root, int buttonResId) {
        Button btn = (Button) root.findViewById(buttonResId);
        btn.setEnabled(false);
    }

    public static void enableButton(View root, int buttonResId) {
        Button btn = (Button) root.findViewById(buttonResId);
        btn.setEnabled(true);
    }

    public static void fillButtonText(View root, int buttonResId, String text) {
        Button btn = (Button) root.findViewById(buttonResId);
        btn.setText(text);
    }

    /**
     * Overloads exist for View and ViewGroup roots, and both return the TextView so callers can
     * adjust it further.
     */
    public static TextView fillTextView(View root, int resId, String text) {
        TextView et = (TextView) root.findViewById(resId);
        et.setText(text);

        return et;
    }

    public static TextView fillTextView(ViewGroup root, int resId, String text) {
        TextView et = (TextView) root.findViewById(resId);
        et.setText(text);

        return et;
    }

    public static void fillTextViewAndSetTag(ViewGroup root, int resId, String text, Object tag) {
        TextView textView = (TextView) root.findViewById(resId);
        textView.setText(text);
        textView.setTag(tag);
    }

    /**
     * Null or empty text shows defValue instead; for example, text "" with defValue "N/A" displays
     * "N/A".
     */
    public static void fillTextViewOrDefault(View root, int resId, String text, String defValue) {
        fillTextView(root, resId, text == null || text.equals("") ? defValue : text);
    }

    public static void fillTextViewOrDefault(ViewGroup root, int resId, String text, String defValue) {
        fillTextView(root, resId, text == null || text.equals("") ? defValue : text);
    }

    public static void setImageDrawable(View root, int resId, Drawable drawable) {
        setImageDrawable(root, resId, drawable, false);
    }

    /**
     * The view is made visible first so a view hidden by an earlier call reappears when given a
     * drawable. When the flag is set, a null drawable hides it again.
     */
    public static void setImageDrawable(View root, int resId, Drawable drawable, boolean shouldHideIfDrawableIsNull) {
        ImageView imageView = (ImageView) root.findViewById(resId);

        imageView.setVisibility(View.VISIBLE);
        imageView.setImageDrawable(drawable);

        if (shouldHideIfDrawableIsNull && drawable == null)
            imageView.setVisibility(View.GONE);
    }

    /**
     * Text is written only when the view is shown, so a hidden view keeps whatever text it had
     * before.
     */
    public static void setTextIf(View root, boolean condition, int textViewResId, String text) {
        boolean visible = setViewVisibility(root, textViewResId, condition);

        if (visible)
            fillTextView(root, textViewResId, text);
    }

    /**
     * Both views are set and shown together or both hidden, so the icon and its label never get
     * out of step.
     */
    public static void setDrawableAndTextViewIf(View root, boolean condition, int drawableViewResId, int textViewResId, Drawable drawable, String text) {
        if (condition) {
            ImageView drawableView = (ImageView) root.findViewById(drawableViewResId);
            TextView textView = (TextView) root.findViewById(textViewResId);

            drawableView.setImageDrawable(drawable);
            textView.setText(text);

            drawableView.setVisibility(View.VISIBLE);
            textView.setVisibility(View.VISIBLE);
        } else {
            root.findViewById(drawableViewResId).setVisibility(View.GONE);
            root.findViewById(textViewResId).setVisibility(View.GONE);
        }
    }
}
