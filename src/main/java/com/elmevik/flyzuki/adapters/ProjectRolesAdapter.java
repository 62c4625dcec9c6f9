package com.elmevik.flyzuki.adapters;

import android.app.Activity;

import com.elmevik.flyzuki.entities.ProjectRoleDTO;

import java.util.List;

/**
 * Adapter for choosing the project role that may see a comment or worklog. The selected row shows a check mark and cannot be clicked.
 */
public class ProjectRolesAdapter extends ComponentsDialogItemAdapter<ProjectRoleDTO> {

    public ProjectRolesAdapter(Activity context, List<ProjectRoleDTO> items) {
        super(context, items);
    }

    @Override
    protected String getItemName(ProjectRoleDTO item) {
        return item.getName();
    }
}
