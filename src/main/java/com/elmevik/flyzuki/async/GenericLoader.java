package com.elmevik.flyzuki.async;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import com.elmevik.flyzuki.ZukiApp;

/**
 * Loader that runs a DataLoader in the background and wraps its result, or its exception, in a
 * GenericLoaderResponse.
 */
public class GenericLoader<T> extends AsyncTaskLoader<GenericLoader.GenericLoaderResponse<T>> {

    private final int mId;
    private final Bundle mArgs;
    private final DataLoader<T> mDataLoader;
    private GenericLoaderResponse<T> mResponse;

    public GenericLoader(Context context, int id, Bundle args, DataLoader<T> dataLoader) {
        super(context);
        mId = id;
        mArgs = args;
        mDataLoader = dataLoader;
    }

    @Override
    public GenericLoaderResponse<T> loadInBackground() {
        try {
            return new GenericLoaderResponse<T>(mDataLoader.loadInBackground(mId, mArgs));
        } catch (Exception e) {
            return new GenericLoaderResponse<T>(e);
        }
    }

    @Override
    public void deliverResult(GenericLoaderResponse<T> response) {
        mResponse = response;
        if (isStarted()) {
            super.deliverResult(response);
        }
    }

    /**
     * A finished load is delivered again, otherwise the load starts.
     */
    @Override
    protected void onStartLoading() {
        if (mResponse != null) {
            deliverResult(mResponse);
        } else {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        mResponse = null;
    }

    /**
     * The work of a loader: runs in the background with the loader id and arguments.
     */
    public interface DataLoader<T> {
        T loadInBackground(int loaderId, Bundle args) throws Exception;
    }

    public interface LoaderCallbacksFinishedListener<T> {
        void onLoadFinished(Loader<GenericLoaderResponse<T>> loader, GenericLoaderResponse<T> result);
    }

    /**
     * LoaderCallbacks that create a GenericLoader for the DataLoader and pass its response to the
     * listener. A null context means the application.
     */
    public static class GenericLoaderCallbacksImpl<T> implements LoaderManager.LoaderCallbacks<GenericLoaderResponse<T>> {

        private final DataLoader<T> mDataLoader;
        private final Context mContext;
        private final LoaderCallbacksFinishedListener<T> mListener;

        public GenericLoaderCallbacksImpl(DataLoader<T> dataLoader, Context context,
                LoaderCallbacksFinishedListener<T> listener) {
            mDataLoader = dataLoader;
            mContext = context;
            mListener = listener;
        }

        @Override
        public Loader<GenericLoaderResponse<T>> onCreateLoader(int id, Bundle args) {
            return new GenericLoader<T>(mContext != null ? mContext : ZukiApp.getApplication(), id, args, mDataLoader);
        }

        @Override
        public void onLoadFinished(Loader<GenericLoaderResponse<T>> loader, GenericLoaderResponse<T> data) {
            mListener.onLoadFinished(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<GenericLoaderResponse<T>> loader) {
        }
    }

    /**
     * The data of a finished load, or the exception that ended it.
     */
    public static class GenericLoaderResponse<T> {

        private T data;
        private Exception error;

        public GenericLoaderResponse(T data) {
            this.data = data;
        }

        public GenericLoaderResponse(Exception error) {
            this.error = error;
        }

        public boolean success() {
            return !hasError();
        }

        public boolean hasError() {
            return error != null;
        }

        public T getData() {
            return data;
        }

        public Exception getError() {
            return error;
        }
    }
}
