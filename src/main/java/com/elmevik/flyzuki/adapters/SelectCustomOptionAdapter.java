package com.elmevik.flyzuki.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.entities.metadata.CustomFieldOptionDTO;

import java.util.List;

/**
 * Adapter for choosing one option of a select custom field. The selected row shows a check mark and cannot be clicked.
 */
public class SelectCustomOptionAdapter extends ArrayAdapter<CustomFieldOptionDTO> {
    private List<CustomFieldOptionDTO> mItems;
    final Activity context;

    /**
     * -1 means nothing is selected.
     */
    private int selectedPosition = -1;

    public SelectCustomOptionAdapter(Activity context, List<CustomFieldOptionDTO> items) {
        super(context, R.layout.layout_issue_components_dialog_item, items);
        this.mItems = items;
        this.context = context;
    }

    private static class ViewHolder {
        public ImageView bulletIV;
        public TextView nameTV;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_issue_components_dialog_item, null, true);

            holder = new ViewHolder();
            holder.bulletIV = (ImageView) convertView.findViewById(R.id.bullet);
            holder.nameTV = (TextView) convertView.findViewById(R.id.name);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CustomFieldOptionDTO item = mItems.get(position);
        if (item != null) {
            holder.bulletIV.setImageResource(selectedPosition == position ? R.drawable.ic_modal_selected : R.drawable.ic_modal_dot);
            holder.nameTV.setText(item.getValue());
        }
        return convertView;
    }

    /**
     * The list is not refreshed here. Callers must notify the adapter for the new selection to
     * appear.
     */
    public void setSelected(int position) {
        this.selectedPosition = position;
    }

    @Override
    public boolean isEnabled(int position) {
        if (position == selectedPosition) {
            return false;
        }
        return super.isEnabled(position);
    }
}
