/*
 * Turns exceptions into a user-facing error message. Every exception is first logged to the
 * Android log, to Google Analytics as a non-fatal exception and to Crashlytics. A title and
 * message are then chosen from the exception kind and shown as a toast through MessageHandler. The
 * shorter handleException overloads fill in a null custom message and false for showInline.
 */
package com.elmevik.flyzuki.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.StandardExceptionParser;
import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.ZukiApp;
import com.elmevik.flyzuki.exceptions.ZukiBaseException;
import com.elmevik.flyzuki.exceptions.ZukiHandledException;

import javax.net.ssl.SSLHandshakeException;

public class ErrorHandler {

    private static final String TAG = ErrorHandler.class.toString();

    /**
     * Defaults are the generic unhandled strings. A ZukiHandledException stops after logging.
     * Other ZukiBaseExceptions supply text from their own message, from an SSL handshake failure
     * found two causes deep, or from non-zero string ids. Any other exception needs customMessage,
     * otherwise it is rethrown wrapped in a RuntimeException. context must be an Activity because
     * of the final cast.
     */
    public static void handleException(Exception ex, Context context, String customMessage, boolean showInline){

        logException(ex);

        String message = context.getString(R.string.err_msg_unhandled);
        String title = context.getString(R.string.err_tit_unhandled);
        if (ex instanceof ZukiBaseException) {
            ZukiBaseException zukiBaseException = (ZukiBaseException) ex;
            if(zukiBaseException instanceof ZukiHandledException){
                return;
            }else{
                if (zukiBaseException.hasMessage()) {
                    title = zukiBaseException.getTitle();
                    message = zukiBaseException.getHumanMessage();
                } else if (zukiBaseException.getCause() != null && zukiBaseException.getCause().getCause() instanceof SSLHandshakeException) {
                    //SSL not available
                    message = context.getString(R.string.err_msg_ssl_not_available);
                    title = context.getString(R.string.err_tit_ssl_not_available);
                } else {
                    if (zukiBaseException.getTitleId() != 0) {
                        title = context.getString(zukiBaseException.getTitleId());
                    }
                    if (zukiBaseException.getErrorId() != 0) {
                        message = context.getString(zukiBaseException.getErrorId());
                    }
                }
            }

        } else {
            if(customMessage != null){
                message = customMessage;
            }else{
                throw new RuntimeException(ex);
            }
        }

        showErrorMessage((Activity) context,title, message);

    }

    public static void handleException(Exception ex, Context context, boolean showInline){
        handleException(ex, context, null, showInline);
    }

    public static void handleException(Exception ex, Context context, String customMessage){
        handleException(ex, context, customMessage, false);
    }

    /**
     * With no custom message, any exception that is not a ZukiBaseException is rethrown as a
     * RuntimeException.
     */
    public static void handleException(Exception ex, Context context){
        handleException(ex, context, null);
    }

    private static void logException(Exception exception) {
        Log.e(TAG, "unknown_error", exception);
        // The description sent to analytics is built from the current thread name and the
        // exception, and false marks the hit as non-fatal.
        Context context = ZukiApp.getApplication();
        EasyTracker.getInstance(context).send(MapBuilder.createException(new StandardExceptionParser(context, null).getDescription(Thread
                    .currentThread().getName(), exception), false).build());

        Crashlytics.logException(exception);
    }

    /**
     * Shows the title and message on two lines of a plain long toast.
     */
    public static void showErrorInline(Activity activity, String title, String message){
        Toast.makeText(activity, title + "\n" + message, Toast.LENGTH_LONG).show();
    }

    public static void showErrorMessage(Activity activity, String title, String message){
        MessageHandler.showErrorMessage(activity, message);
    }

}
