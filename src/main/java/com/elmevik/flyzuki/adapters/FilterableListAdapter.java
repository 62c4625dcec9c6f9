package com.elmevik.flyzuki.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the lists that share the caller's list, so changes to that list show after a notify; the
 * filter keeps the items one of whose texts contains the filter text, and an empty text shows them
 * all.
 */
public abstract class FilterableListAdapter<T> extends ArrayAdapter<T> {
    private List<T> mItems;
    /**
     * The rows shown while a filter text is set; null shows every item.
     */
    private List<T> mFilteredItems;
    private Filter mFilter;

    public FilterableListAdapter(Context context, int resource, List<T> items) {
        super(context, resource, items);
        mItems = items;
    }

    /**
     * The texts of the item that the filter text is looked for in.
     */
    protected abstract String[] getFilteredTexts(T item);

    private List<T> getShownItems() {
        return mFilteredItems != null ? mFilteredItems : mItems;
    }

    @Override
    public int getCount() {
        return getShownItems().size();
    }

    @Override
    public T getItem(int position) {
        return getShownItems().get(position);
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    if (constraint != null && constraint.length() > 0) {
                        String text = constraint.toString().toLowerCase();
                        List<T> filtered = new ArrayList<T>();
                        for (T item : new ArrayList<T>(mItems)) {
                            for (String value : getFilteredTexts(item)) {
                                if (value != null && value.toLowerCase().contains(text)) {
                                    filtered.add(item);
                                    break;
                                }
                            }
                        }
                        results.values = filtered;
                        results.count = filtered.size();
                    }
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    mFilteredItems = (List<T>) results.values;
                    notifyDataSetChanged();
                }
            };
        }
        return mFilter;
    }
}
