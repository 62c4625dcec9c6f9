/*
 * Declares a list adapter that wraps a BaseAdapter of type T, exposes it through
 * getWrappedAdapter, and carries a loading flag with its own view type and view for a loading row.
 */
package com.elmevik.flyzuki.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

public interface LoadableListViewAdapter<T extends BaseAdapter> extends ListAdapter, WrapperListAdapter {

    boolean isLoading();

    void setLoading(boolean isLoading);

    void setLoadingAndNotify(boolean isLoading);

    int getViewTypeLoader();

    View getLoaderView(int position, View convertView, ViewGroup parent);

    T getWrappedAdapter();

    void notifyDataSetChanged();

    void notifyDataSetInvalidated();

}
