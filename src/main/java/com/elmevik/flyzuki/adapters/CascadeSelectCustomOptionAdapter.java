/*
 * Shows a two-level option list (parent options, each followed by its children) as one flat list,
 * with one radio selection per level. newInstance flattens the options for the ArrayAdapter and
 * keeps the top-level list in mFields; an item's view type is parent when it appears in that list.
 * The list's item click listener updates two indices into the flat list, the chosen parent and the
 * chosen child, and then redraws. getSelectedItem turns those indices back into a parent option
 * with its child attached, and setSelectedItems restores them from such an option.
 */
package com.elmevik.flyzuki.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.entities.metadata.CustomFieldOptionDTO;

import java.util.ArrayList;
import java.util.List;

public class CascadeSelectCustomOptionAdapter extends ArrayAdapter<CustomFieldOptionDTO> {
    /**
     * Top-level options only. This is null until newInstance sets it, and getItemViewType needs
     * it, so the adapter is created only through newInstance.
     */
    private List<CustomFieldOptionDTO> mFields;
    final Activity context;
    /**
     * Flat list: each option followed by its children; this is the list the ArrayAdapter shows.
     */
    private List<CustomFieldOptionDTO> mTotalFields;
    /**
     * Indices into mTotalFields, or NO_POSITION when nothing is chosen at that level.
     */
    private int mSelectedParentPosition = NO_POSITION;
    private int mSelectedChildPosition = NO_POSITION;
    private ListView mListView;

    public static final int VIEW_TYPE_COUNT = 2;
    public static final int VIEW_TYPE_PARENT = 0;
    public static final int VIEW_TYPE_CHILD = 1;

    private static final int NO_POSITION = -1;

    private static final int layout = R.layout.layout_issue_components_dialog_radio_item;

    /**
     * Registers the click listener on the list right away, so selection works without another
     * setup call.
     */
    private CascadeSelectCustomOptionAdapter(Activity context, List<CustomFieldOptionDTO> objects, ListView listView) {
        super(context, layout, objects);

        mTotalFields = objects;
        this.context = context;
        mListView = listView;

        mListView.setOnItemClickListener(mOnItemClickListener);
    }

    public static CascadeSelectCustomOptionAdapter newInstance(Activity context,
                                                               List<CustomFieldOptionDTO> objects, ListView listView) {
        CascadeSelectCustomOptionAdapter adapter = new CascadeSelectCustomOptionAdapter(context,
                getAllFields(objects), listView);
        adapter.mFields = objects;

        return adapter;
    }

    /**
     * Example: A with children a1 and a2, then B with none, gives [A, a1, a2, B]; children of
     * options that are not parents are left out.
     */
    public static List<CustomFieldOptionDTO> getAllFields(List<CustomFieldOptionDTO> objects) {
        List<CustomFieldOptionDTO> totalFields = new ArrayList<CustomFieldOptionDTO>();

        for (CustomFieldOptionDTO option : objects) {
            totalFields.add(option);

            if (option.isParent()) {
                totalFields.addAll(option.getChildren());
            }
        }

        return totalFields;
    }

    /**
     * Walks back from position to the nearest parent row, including the position itself. In [A,
     * a1, a2, B], position 2 checks 2, 1 and 0 and returns 0; with no parent above, it returns
     * NO_POSITION.
     */
    private int findParentPosition(int position) {
        int parentPosition = NO_POSITION;
        int i = position;
        while (i >= 0 && parentPosition == NO_POSITION) {
            if (getItemViewType(i) == VIEW_TYPE_PARENT) {
                parentPosition = i;
            }

            i--;
        }

        return parentPosition;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        //If the total fields list has the selected position
        if (mTotalFields.size() > position) {
            //If the fields list has the element on the total fields list,
            //it is a parent field and we return a PARENT_VIEW, if not, it is a child
            return (mFields.indexOf(mTotalFields.get(position)) != -1) ? VIEW_TYPE_PARENT : VIEW_TYPE_CHILD;
        } else {
            // Positions past the flat list fall back to the base adapter's type.
            return super.getItemViewType(position);
        }
    }

    public View getParentView(final int position, View view, ViewGroup parent) {
        View row = view;
        ParentViewHolder holder = null;

        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            row = inflater.inflate(layout, null, true);

            holder = new ParentViewHolder();
            holder.selectorRB = (RadioButton) row.findViewById(R.id.radio_button);
            holder.nameTV = (TextView) row.findViewById(R.id.name);

            // Stored under a key rather than as the plain tag.
            row.setTag(R.string.view_holder_id, holder);
        } else {
            holder = (ParentViewHolder) row.getTag(R.string.view_holder_id);
        }

        CustomFieldOptionDTO option = getItem(position);

        if (option != null) {
            holder.nameTV.setText(option.getValue());
            holder.selectorRB.setChecked(position == mSelectedParentPosition);

            // The radio button must not take the focus or the clicks, so the list item handles them
            holder.selectorRB.setFocusable(false);
            holder.selectorRB.setClickable(false);
            holder.selectorRB.setFocusableInTouchMode(false);

            // Parent names get the new_text colour; child rows keep their layout's colour.
            holder.nameTV.setTextColor(getContext().getResources().getColor(R.color.new_text));
        }

        return row;
    }

    public View getChildView(final int position, View view, ViewGroup parent) {
        View row = view;

        ChildViewHolder holder = null;

        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Children use their own row layout.
            row = inflater.inflate(R.layout.layout_issue_components_dialog_child_radio_button_item,
                    null, true);

            holder = new ChildViewHolder();
            holder.selectorRB = (RadioButton) row.findViewById(R.id.radio_button);
            holder.nameTV = (TextView) row.findViewById(R.id.name);

            row.setTag(R.string.view_holder_id, holder);
        } else {
            holder = (ChildViewHolder) row.getTag(R.string.view_holder_id);
        }

        CustomFieldOptionDTO option = getItem(position);

        if (option != null) {
            holder.nameTV.setText(option.getValue());
            holder.selectorRB.setChecked(mSelectedChildPosition == position);
            // The radio button must not take the focus or the clicks, so the list item handles them
            holder.selectorRB.setFocusable(false);
            holder.selectorRB.setClickable(false);
            holder.selectorRB.setFocusableInTouchMode(false);
        }

        return row;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View row = view;

        if (getItemViewType(position) == VIEW_TYPE_PARENT) {
            row = getParentView(position, view, parent);
        } else {
            row = getChildView(position, view, parent);
        }

        return row;
    }

    /*
    * We need to save whether the rb button is checked or not, the ListView recycling the rows
    * sets a rb button as checked when that is not the case
    * */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Clicking the selected child clears only the child. Choosing another child also
            // selects its parent, so a child is not left selected without one.
            if (getItemViewType(position) == VIEW_TYPE_CHILD) {
                if (mSelectedChildPosition == position) {
                    mSelectedChildPosition = NO_POSITION;
                } else {
                    mSelectedChildPosition = position;
                    int parentPosition = findParentPosition(position);
                    if (parentPosition != NO_POSITION) {
                        mSelectedParentPosition = parentPosition;
                    }
                }
            } else {
                // Clicking a parent toggles it and always clears the child. For example, in [A,
                // a1, a2, B] with A and a2 chosen, tapping B leaves parent 3 and no child, and
                // tapping B again clears the parent too.
                if (mSelectedParentPosition == position) {
                    mSelectedParentPosition = NO_POSITION;
                } else {
                    mSelectedParentPosition = position;
                }
                mSelectedChildPosition = NO_POSITION;
            }

            // Redraws the rows so the radio buttons follow the indices, not whatever state the
            // recycled views held.
            notifyDataSetChanged();
        }
    };

    /**
     * Returns the selected parent with its child set through setChild, or null when no parent is
     * chosen; with no child chosen, the parent's child is set to null. The returned object is the
     * one held in the list, so the child stays attached to it.
     */
    public CustomFieldOptionDTO getSelectedItem() {
        CustomFieldOptionDTO field = null;

        if (mSelectedParentPosition != NO_POSITION) {
            field = mTotalFields.get(mSelectedParentPosition);

            CustomFieldOptionDTO childField = null;
            if (mSelectedChildPosition != NO_POSITION) {
                childField = mTotalFields.get(mSelectedChildPosition);
            }

            field.setChild(childField);
        }

        return field;
    }

    /**
     * Restores a saved selection by equality; a missing child, or one not in the list, leaves the
     * child index at -1.
     */
    public void setSelectedItems(CustomFieldOptionDTO option) {
        if (option != null) {
            // indexOf matches by equality; an option not found in the list leaves both indices at
            // NO_POSITION.
            mSelectedParentPosition = mTotalFields.indexOf(option);
            mSelectedChildPosition = NO_POSITION;

            if (mSelectedParentPosition != NO_POSITION) {

                if (option.getChild() != null) {
                    mSelectedChildPosition = mTotalFields.indexOf(option.getChild());
                }
            }
        } else {
            mSelectedChildPosition = NO_POSITION;
            mSelectedParentPosition = NO_POSITION;
        }

        notifyDataSetChanged();
    }

    /**
     * Attaches the same click listener to a new ListView, so selection keeps working after the
     * list is replaced.
     */
    public void setListView(ListView listView) {
        mListView = listView;
        mListView.setOnItemClickListener(mOnItemClickListener);
    }

    private static class ParentViewHolder {
        public RadioButton selectorRB;
        public TextView nameTV;
    }

    private static class ChildViewHolder {
        public RadioButton selectorRB;
        public TextView nameTV;
    }
}
