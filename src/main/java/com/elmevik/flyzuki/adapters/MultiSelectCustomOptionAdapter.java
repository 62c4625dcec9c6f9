package com.elmevik.flyzuki.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.entities.metadata.CustomFieldOptionDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * Multiple-choice list of custom field options: a row click checks or unchecks its option.
 */
public class MultiSelectCustomOptionAdapter extends ArrayAdapter<CustomFieldOptionDTO> {
    private List<CustomFieldOptionDTO> mOptions;
    final Activity context;
    private List<CustomFieldOptionDTO> mSelectedOptions = new ArrayList<CustomFieldOptionDTO>();

    private static final int layout = R.layout.layout_multi_select_custom_option_item;

    public MultiSelectCustomOptionAdapter(Activity context, List<CustomFieldOptionDTO> options, ListView listView) {
        super(context, layout, options);
        mOptions = options;
        this.context = context;

        listView.setOnItemClickListener(mOnItemClickListener);
    }

    private static class ViewHolder {
        public CheckBox selectorCB;
        public TextView nameTV;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layout, null, true);

            holder = new ViewHolder();
            holder.selectorCB = (CheckBox) convertView.findViewById(R.id.checkbox);
            holder.nameTV = (TextView) convertView.findViewById(R.id.name);

            // The check box must not take the focus or the clicks, so the list item handles them
            holder.selectorCB.setFocusable(false);
            holder.selectorCB.setClickable(false);
            holder.selectorCB.setFocusableInTouchMode(false);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CustomFieldOptionDTO option = mOptions.get(position);
        if (option != null) {
            holder.nameTV.setText(option.getValue());
            holder.selectorCB.setChecked(mSelectedOptions.contains(option));
        }
        return convertView;
    }

    /*
    * The selection is kept here, since the ListView recycles the rows and their check boxes.
    * */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CustomFieldOptionDTO option = mOptions.get(position);
            if (!mSelectedOptions.remove(option)) {
                mSelectedOptions.add(option);
            }

            notifyDataSetChanged();
        }
    };

    /**
     * The selected options, in the order of the list.
     */
    public List<CustomFieldOptionDTO> getSelectedItems() {
        List<CustomFieldOptionDTO> selected = new ArrayList<CustomFieldOptionDTO>();
        for (CustomFieldOptionDTO option : mOptions) {
            if (mSelectedOptions.contains(option)) {
                selected.add(option);
            }
        }
        return selected;
    }

    /**
     * The given options are copied; options not in the list are ignored.
     */
    public void setSelectedItems(List<CustomFieldOptionDTO> options) {
        mSelectedOptions.clear();
        mSelectedOptions.addAll(options);

        notifyDataSetChanged();
    }
}
