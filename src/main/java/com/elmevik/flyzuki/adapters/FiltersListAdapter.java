/*
 * Shows each saved filter as a row with its name and issue count, reusing recycled rows through a
 * ViewHolder held in the row's tag.
 */
package com.elmevik.flyzuki.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.entities.JiraFilterDTO;

import java.util.List;

public class FiltersListAdapter extends ArrayAdapter<JiraFilterDTO> {
    /**
     * The same list given to ArrayAdapter; rows read it by position.
     */
    private List<JiraFilterDTO> mFilters;
    private Activity mContext;

    public FiltersListAdapter(Activity context, List<JiraFilterDTO> filters) {
        super(context, R.layout.layout_filter_item, filters);
        mFilters = filters;
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder viewHolder;

        if (rowView == null) {
            rowView = LayoutInflater.from(mContext).inflate(R.layout.layout_filter_item, null, true);
            viewHolder = new ViewHolder();

            //Create an instance for each component that we want to change at the row
            viewHolder.nameTV = (TextView) rowView.findViewById(R.id.name);
            viewHolder.issuesCountTV = (TextView) rowView.findViewById(R.id.issues_count);
            //Set the tag (the instance with the details of our row)
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        JiraFilterDTO filter = mFilters.get(position);

        if (filter != null) {
            viewHolder.nameTV.setText(filter.getName());
            // A null count clears the text, so a recycled row never shows the count of the filter
            // it displayed before.
            if (filter.getCount() != null) {
                viewHolder.issuesCountTV.setText(String.valueOf(filter.getCount()));
            } else {
                viewHolder.issuesCountTV.setText(null);
            }
        }

        return rowView;
    }

    /**
     * Caches the two text views of a row and is stored as the row's tag.
     */
    static class ViewHolder {
        public TextView nameTV;
        public TextView issuesCountTV;
    }
}
