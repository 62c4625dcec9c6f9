/*
 * Shows the wrapped rows at positions 0 to count-1 and, while mLoading is true, the loader row at
 * position count. Each per-position method checks isLoaderPosition first and otherwise delegates
 * with the same position. The loader's own view type keeps ListView from recycling item views into
 * it.
 */
package com.elmevik.flyzuki.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import com.elmevik.flyzuki.R;

/**
 * Wraps an ArrayAdapter and, while loading, adds one loader row after its rows. The loader row
 * has no item (getItem gives null) and cannot be clicked. Changes notified by the wrapped adapter
 * are passed on.
 */
public class LoadableListViewArrayAdapterBase<T> extends BaseAdapter implements LoadableListViewAdapter<ArrayAdapter<T>> {

    private final Context mContext;
    private final ArrayAdapter<T> mWrappedAdapter;
    private final int mLoaderLayoutId;
    private boolean mLoading;

    /**
     * @param loaderLayoutId layout of the loader row, or -1 for the default one.
     */
    public LoadableListViewArrayAdapterBase(Context context, int loaderLayoutId, ArrayAdapter<T> wrappedAdapter) {
        mContext = context;
        mLoaderLayoutId = loaderLayoutId != -1 ? loaderLayoutId : R.layout.layout_loadable_list_loader;
        mWrappedAdapter = wrappedAdapter;
        // Forwards the wrapped adapter's change and invalidation notices, so the list refreshes
        // when items are added to the ArrayAdapter directly.
        mWrappedAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    @Override
    public boolean isLoading() {
        return mLoading;
    }

    @Override
    public void setLoading(boolean isLoading) {
        // Changes only the flag and so getCount; without a later notifyDataSetChanged the list is
        // not told of the added or removed row.
        mLoading = isLoading;
    }

    @Override
    public void setLoadingAndNotify(boolean isLoading) {
        setLoading(isLoading);
        notifyDataSetChanged();
    }

    /**
     * Example: with 5 wrapped rows and loading on, count is 6 and only position 5 is the loader;
     * with loading off no position is.
     */
    private boolean isLoaderPosition(int position) {
        return mLoading && position == mWrappedAdapter.getCount();
    }

    @Override
    public int getCount() {
        return mWrappedAdapter.getCount() + (mLoading ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        return isLoaderPosition(position) ? null : mWrappedAdapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return isLoaderPosition(position) ? -1 : mWrappedAdapter.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return mWrappedAdapter.hasStableIds();
    }

    /**
     * The loader row takes the view type after the wrapped adapter's types.
     */
    @Override
    public int getViewTypeLoader() {
        // Example: a wrapped adapter with 2 view types uses 0 and 1, so the loader takes 2 and
        // getViewTypeCount reports 3.
        return mWrappedAdapter.getViewTypeCount();
    }

    @Override
    public int getViewTypeCount() {
        return mWrappedAdapter.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return isLoaderPosition(position) ? getViewTypeLoader() : mWrappedAdapter.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (isLoaderPosition(position)) {
            return getLoaderView(position, convertView, parent);
        }
        return mWrappedAdapter.getView(position, convertView, parent);
    }

    @Override
    public View getLoaderView(int position, View convertView, ViewGroup parent) {
        // A non-null convertView is reused as is; the separate view type means it is a loader
        // view.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(mLoaderLayoutId, parent, false);
        }
        return convertView;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False because the loader row is disabled, so the list must ask isEnabled row by row.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isLoaderPosition(position) && mWrappedAdapter.isEnabled(position);
    }

    @Override
    public ArrayAdapter<T> getWrappedAdapter() {
        return mWrappedAdapter;
    }
}
