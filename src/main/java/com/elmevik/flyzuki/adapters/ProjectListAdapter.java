package com.elmevik.flyzuki.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.entities.ProjectDTO;
import com.elmevik.flyzuki.utils.ProjectColorManager;

import java.util.ArrayList;
import java.util.List;

/**
 * List of projects showing the name and the key in the project's colour. It shares the caller's
 * list, so changes to that list show after a notify; the filter keeps the projects whose name or
 * key contains the text, and an empty text shows them all.
 */
public class ProjectListAdapter extends ArrayAdapter<ProjectDTO> {
    private List<ProjectDTO> mProjects;
    /**
     * The rows shown while a filter text is set; null shows every project.
     */
    private List<ProjectDTO> mFilteredProjects;
    private Activity mContext;
    private Filter mFilter;

    private ProjectListAdapter(Activity context, List<ProjectDTO> projects) {
        super(context, R.layout.layout_project_item, projects);
        mProjects = projects;
        mContext = context;
    }

    public static ProjectListAdapter newInstance(Activity context, List<ProjectDTO> projects) {
        return new ProjectListAdapter(context, projects);
    }

    private List<ProjectDTO> getShownProjects() {
        return mFilteredProjects != null ? mFilteredProjects : mProjects;
    }

    @Override
    public int getCount() {
        return getShownProjects().size();
    }

    @Override
    public ProjectDTO getItem(int position) {
        return getShownProjects().get(position);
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
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        ProjectDTO project = getItem(position);

        if (project != null) {
            viewHolder.nameTV.setText(project.getName());
            viewHolder.projectKeyTV.setText(project.getKey());
            viewHolder.projectKeyTV.setTextColor(ProjectColorManager.getProjectColor(project, mContext));
        }

        return rowView;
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
                        List<ProjectDTO> filtered = new ArrayList<ProjectDTO>();
                        for (ProjectDTO project : new ArrayList<ProjectDTO>(mProjects)) {
                            if (contains(project.getName(), text) || contains(project.getKey(), text)) {
                                filtered.add(project);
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
                    mFilteredProjects = (List<ProjectDTO>) results.values;
                    notifyDataSetChanged();
                }
            };
        }
        return mFilter;
    }

    private static boolean contains(String value, String text) {
        return value != null && value.toLowerCase().contains(text);
    }

    static class ViewHolder {
        public TextView nameTV;
        public TextView projectKeyTV;
    }
}
