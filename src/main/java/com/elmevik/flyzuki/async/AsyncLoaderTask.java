/*
 * Runs the first LoaderTask passed to execute. onExecute gets the parameter map in the background.
 * Back on the main thread, awaitingTaskResult, given the same map, decides whether onPostExecute
 * receives the response. setParamsMap must be called before execute, because the map is read in
 * the background.
 */
package com.elmevik.flyzuki.async;

import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs a LoaderTask with a parameter map; an exception of onExecute becomes the response's error.
 */
public class AsyncLoaderTask<T> extends AsyncTask<LoaderTask<? extends T>, Void, GenericLoader.GenericLoaderResponse<T>> {

    private Map<String, Object> mParams = new HashMap<String, Object>();
    private LoaderTask<T> mTask;

    public AsyncLoaderTask<T> setParamsMap(Map<String, Object> params) {
        mParams = params;
        return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected GenericLoader.GenericLoaderResponse<T> doInBackground(LoaderTask<? extends T>... tasks) {
        mTask = (LoaderTask<T>) tasks[0];
        try {
            return new GenericLoader.GenericLoaderResponse<T>(mTask.onExecute(mParams));
        } catch (Exception e) {
            return new GenericLoader.GenericLoaderResponse<T>(e);
        }
    }

    @Override
    protected void onPostExecute(GenericLoader.GenericLoaderResponse<T> result) {
        // A task that no longer wants the result gets nothing, not even an error.
        if (mTask.awaitingTaskResult(mParams)) {
            mTask.onPostExecute(result, mParams);
        }
    }
}
