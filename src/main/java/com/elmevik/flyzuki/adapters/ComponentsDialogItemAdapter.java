package com.elmevik.flyzuki.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevik.flyzuki.R;

import java.util.List;

/**
 * Base of the dialog adapters that list one choice a row, with a bullet and a name. The selected
 * row shows a check mark and cannot be clicked.
 */
public abstract class ComponentsDialogItemAdapter<T> extends ArrayAdapter<T> {
    private List<T> mItems;
    final Activity context;

    /**
     * -1 means nothing is selected.
     */
    private int selectedPosition = -1;

    public ComponentsDialogItemAdapter(Activity context, List<T> items) {
        super(context, R.layout.layout_issue_components_dialog_item, items);
        this.mItems = items;
        this.context = context;
    }

    private static class ViewHolder {
        public ImageView bulletIV;
        public TextView nameTV;
    }

    /**
     * The text of the item's row.
     */
    protected abstract String getItemName(T item);

    /**
     * The bullet of an unselected row; a dot unless a subclass has an icon for the item.
     */
    protected int getBulletResource(T item) {
        return R.drawable.ic_modal_dot;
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

        T item = mItems.get(position);
        if (item != null) {
            holder.bulletIV.setImageResource(selectedPosition == position ? R.drawable.ic_modal_selected : getBulletResource(item));
            holder.nameTV.setText(getItemName(item));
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
