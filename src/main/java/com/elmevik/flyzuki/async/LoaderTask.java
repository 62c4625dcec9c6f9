package com.elmevik.flyzuki.async;

import java.util.Map;

/**
 * Work run by AsyncLoaderTask: onExecute in the background, then onPostExecute on the main thread
 * while awaitingTaskResult is true.
 */
public interface LoaderTask<T> extends LoaderCallback<T> {

    T onExecute(Map<String, Object> params) throws Exception;

    boolean awaitingTaskResult(Map<String, Object> params);
}
