/*
 * getView inflates layout_project_item only when no row is recycled, and keeps the row's two text
 * views in a ViewHolder tag. It then fills them from the base adapter's getItem for the position.
 * getFilteredTexts gives the base class the strings it matches against. The constructor is
 * private, so instances come only from newInstance.
 */
package com.elmevik.flyzuki.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.entities.ProjectDTO;
import com.elmevik.flyzuki.utils.ProjectColorManager;

import java.util.List;

/**
 * List of projects showing the name and the key in the project's colour; the filter looks in the
 * name and the key.
 */
public class ProjectListAdapter extends FilterableListAdapter<ProjectDTO> {
    private Activity mContext;

    private ProjectListAdapter(Activity context, List<ProjectDTO> projects) {
        super(context, R.layout.layout_project_item, projects);
        mContext = context;
    }

    public static ProjectListAdapter newInstance(Activity context, List<ProjectDTO> projects) {
        return new ProjectListAdapter(context, projects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder viewHolder;

        if (rowView == null) {
            rowView = LayoutInflater.from(mContext).inflate(R.layout.layout_project_item, null, true);
            viewHolder = new ViewHolder();
            viewHolder.nameTV = (TextView) rowView.findViewById(R.id.name);
            viewHolder.projectKeyTV = (TextView) rowView.findViewById(R.id.project_key);
            // The tag lets a recycled row skip the findViewById lookups.
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        ProjectDTO project = getItem(position);

        if (project != null) {
            viewHolder.nameTV.setText(project.getName());
            viewHolder.projectKeyTV.setText(project.getKey());
            // The key's colour is looked up on every bind, from the project and the activity.
            viewHolder.projectKeyTV.setTextColor(ProjectColorManager.getProjectColor(project, mContext));
        }

        return rowView;
    }

    @Override
    protected String[] getFilteredTexts(ProjectDTO item) {
        // Name first, then key; a new array is built on each call.
        return new String[]{item.getName(), item.getKey()};
    }

    static class ViewHolder {
        public TextView nameTV;
        public TextView projectKeyTV;
    }
}
