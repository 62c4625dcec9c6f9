/*
 * Flattens the menu entries and the rows of each header's adapter into one list. getRow walks the
 * entries to turn a list position into an entry and, for a header's row, a position inside that
 * header's adapter. getItem, getItemViewType, isEnabled and getView each resolve the position
 * through getRow, then either answer for the entry or delegate to the header's adapter. View types
 * 0 and 1 belong to this adapter, and each header adapter gets a block of numbers after them, in
 * list order. Counts are recomputed on every call from the list as given.
 */
package com.elmevik.flyzuki.adapters;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.elmevik.flyzuki.R;

import java.util.List;

/**
 * Drawer menu: entries with an icon and a title, and headers. A header may carry an adapter whose
 * rows follow it in the menu; getItem then gives that adapter's item, and its changes refresh the
 * menu.
 */
public class MenuAdapter extends BaseAdapter {
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    private final Activity mContext;
    private final List<MenuItem> mItems;

    public MenuAdapter(Activity context, List<MenuItem> items) {
        mContext = context;
        mItems = items;

        // One shared observer passes a header adapter's changes on to this adapter's own
        // observers, since those changes alter getCount and every position after the header.
        DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };
        // Observers are registered only here, so only the headers in the list at construction are
        // followed.
        for (MenuItem item : mItems) {
            if (item instanceof MenuHeader && ((MenuHeader) item).getAdapter() != null) {
                ((MenuHeader) item).getAdapter().registerDataSetObserver(observer);
            }
        }
    }

    /**
     * A menu position resolved to its entry and, for a row of a header's adapter, the position in
     * that adapter (-1 for the entry itself).
     */
    private static class Row {
        MenuItem item;
        int subPosition = -1;
        /**
         * Starts just past the two own view types. getRow raises it by the type count of each
         * header adapter it passes, so it ends as the first type number of the adapter that owns
         * the row.
         */
        int viewTypeOffset = VIEW_TYPE_ITEM + 1;
    }

    /**
     * Positions must lie in [0, getCount()), because past the end this returns null and the
     * callers dereference it. Example with entries A, H (adapter of 3 rows), B: for position 3, A
     * brings it to 2 and H to 1, and 1 < 3 gives H with subPosition 1. For position 5, A brings it
     * to 4, H to 3, H's rows to 0, and so B is returned.
     */
    private Row getRow(int position) {
        Row row = new Row();
        for (MenuItem item : mItems) {
            row.item = item;
            if (position == 0) {
                return row;
            }
            position--;

            ListAdapter adapter = item instanceof MenuHeader ? ((MenuHeader) item).getAdapter() : null;
            if (adapter != null) {
                if (position < adapter.getCount()) {
                    row.subPosition = position;
                    return row;
                }
                position -= adapter.getCount();
                row.viewTypeOffset += adapter.getViewTypeCount();
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        // Each entry counts one, plus every row of a header's adapter; this must match the walk in
        // getRow.
        int count = 0;
        for (MenuItem item : mItems) {
            count++;
            if (item instanceof MenuHeader && ((MenuHeader) item).getAdapter() != null) {
                count += ((MenuHeader) item).getAdapter().getCount();
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        Row row = getRow(position);
        if (row.subPosition != -1) {
            return ((MenuHeader) row.item).getAdapter().getItem(row.subPosition);
        }
        return row.item;
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so it shifts whenever a header adapter above changes size.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // The two own types plus every header adapter's count, so every number getItemViewType can
        // return stays below this total.
        int count = VIEW_TYPE_ITEM + 1;
        for (MenuItem item : mItems) {
            if (item instanceof MenuHeader && ((MenuHeader) item).getAdapter() != null) {
                count += ((MenuHeader) item).getAdapter().getViewTypeCount();
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        Row row = getRow(position);
        if (row.subPosition != -1) {
            // Example: if the first header's adapter has 2 types, its type 1 becomes 2 + 1 = 3.
            return row.viewTypeOffset + ((MenuHeader) row.item).getAdapter().getItemViewType(row.subPosition);
        }
        return row.item instanceof MenuHeader ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Headers cannot be clicked, so not every row is enabled.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        Row row = getRow(position);
        if (row.subPosition != -1) {
            return ((MenuHeader) row.item).getAdapter().isEnabled(row.subPosition);
        }
        return !(row.item instanceof MenuHeader);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Row row = getRow(position);
        if (row.subPosition != -1) {
            // The list recycles a view only into a row of the same view type, and the header
            // adapters' types never overlap the entry types, so convertView suits this adapter.
            return ((MenuHeader) row.item).getAdapter().getView(row.subPosition, convertView, parent);
        }

        boolean header = row.item instanceof MenuHeader;
        View rowView = convertView;
        // A recycled view already has the layout for its type, header or item.
        if (rowView == null) {
            rowView = LayoutInflater.from(mContext).inflate(
                    header ? R.layout.layout_menu_header : R.layout.layout_menu_item, parent, false);
        }

        ((TextView) rowView.findViewById(R.id.name)).setText(row.item.getTitleResource());
        if (!header) {
            ((ImageView) rowView.findViewById(R.id.image)).setImageResource(row.item.getIconResource());
        }

        return rowView;
    }

    /**
     * An entry of the menu; its id tells the click handler which entry it is.
     */
    public static class MenuItem {
        private final int mIconResource;
        private final int mTitleResource;
        private final int mId;

        public MenuItem(int iconResource, int titleResource, int id) {
            mIconResource = iconResource;
            mTitleResource = titleResource;
            mId = id;
        }

        public int getIconResource() {
            return mIconResource;
        }

        public int getTitleResource() {
            return mTitleResource;
        }

        public int getId() {
            return mId;
        }
    }

    /**
     * A title row that cannot be clicked, followed by the rows of its adapter when it has one.
     */
    public static class MenuHeader extends MenuItem {
        private final ListAdapter mAdapter;

        public MenuHeader(int titleResource, ListAdapter adapter) {
            // Headers get icon 0 and id 0; getView never sets an icon for them.
            super(0, titleResource, 0);
            mAdapter = adapter;
        }

        public ListAdapter getAdapter() {
            return mAdapter;
        }
    }
}
