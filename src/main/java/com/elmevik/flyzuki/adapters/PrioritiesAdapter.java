package com.elmevik.flyzuki.adapters;

import android.app.Activity;

import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.entities.PriorityDTO;
import com.elmevik.flyzuki.utils.IssueIconsManager;

import java.util.List;

/**
 * Adapter for choosing a priority; rows show the priority icon. The selected row shows a check mark and cannot be clicked.
 */
public class PrioritiesAdapter extends ComponentsDialogItemAdapter<PriorityDTO> {

    public PrioritiesAdapter(Activity context, List<PriorityDTO> items) {
        super(context, items);
    }

    @Override
    protected String getItemName(PriorityDTO item) {
        return item.getName();
    }

    @Override
    protected int getBulletResource(PriorityDTO item) {
        Integer priorityResource = IssueIconsManager.getIssuePriorityIconResource(item);
        // Priorities without their own icon fall back to a dot bullet.
        return priorityResource != null ? priorityResource : R.drawable.ic_modal_dot;
    }
}
