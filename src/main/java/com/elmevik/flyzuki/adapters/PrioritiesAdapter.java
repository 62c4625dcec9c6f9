package com.elmevik.flyzuki.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.entities.PriorityDTO;
import com.elmevik.flyzuki.utils.IssueIconsManager;

import java.util.List;

/**
 * Adapter for choosing a priority; rows show the priority icon. The selected row shows a check mark and cannot be clicked.
 */
public class PrioritiesAdapter extends ArrayAdapter<PriorityDTO> {
    private List<PriorityDTO> mItems;
    final Activity context;

    /**
     * -1 means nothing is selected.
     */
    private int selectedPosition = -1;

    public PrioritiesAdapter(Activity context, List<PriorityDTO> items) {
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

        PriorityDTO item = mItems.get(position);
        if (item != null) {
            Integer priorityResource = IssueIconsManager.getIssuePriorityIconResource(item);
            if (selectedPosition == position) {
                holder.bulletIV.setImageResource(R.drawable.ic_modal_selected);
            } else {
                // Priorities without their own icon fall back to a dot bullet.
                holder.bulletIV.setImageResource(priorityResource != null ? priorityResource : R.drawable.ic_modal_dot);
            }
            holder.nameTV.setText(item.getName());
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
