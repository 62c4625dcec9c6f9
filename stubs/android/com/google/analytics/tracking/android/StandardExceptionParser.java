// Stand-in for Google Analytics v3's StandardExceptionParser: turns an exception into a short description for an exception hit.
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.Collection;

/**
 * Describes an exception by its root cause's class, the top frame of that cause and the thread name.
 */
public class StandardExceptionParser {

    public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
    }

    public String getDescription(String threadName, Throwable throwable) {
        if (throwable == null) {
            return "null {" + threadName + "}";
        }
        Throwable cause = throwable;
        while (cause.getCause() != null && cause.getCause() != cause) {
            cause = cause.getCause();
        }
        StringBuilder description = new StringBuilder(cause.getClass().getSimpleName());
        StackTraceElement[] trace = cause.getStackTrace();
        if (trace != null && trace.length > 0) {
            StackTraceElement top = trace[0];
            description.append(" (@").append(top.getClassName()).append(':').append(top.getMethodName()).append(':')
                    .append(top.getLineNumber()).append(')');
        }
        return description.append(" {").append(threadName).append('}').toString();
    }
}
