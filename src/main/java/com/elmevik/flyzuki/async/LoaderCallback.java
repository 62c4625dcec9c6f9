package com.elmevik.flyzuki.async;

import java.util.Map;

/**
 * Receives the response of a background task on the main thread, with the task's parameters.
 */
public interface LoaderCallback<T> {

    void onPostExecute(GenericLoader.GenericLoaderResponse<T> result, Map<String, Object> params);
}
