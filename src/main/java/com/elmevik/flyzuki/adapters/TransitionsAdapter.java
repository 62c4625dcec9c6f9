package com.elmevik.flyzuki.adapters;

import android.app.Activity;

import com.elmevik.flyzuki.entities.TransitionDTO;

import java.util.List;

/**
 * Adapter for choosing a workflow transition; the first row is the current status. The selected row shows a check mark and cannot be clicked.
 */
public class TransitionsAdapter extends ComponentsDialogItemAdapter<TransitionDTO> {

    public TransitionsAdapter(Activity context, List<TransitionDTO> items) {
        super(context, items);
    }

    @Override
    protected String getItemName(TransitionDTO item) {
        return item.getName();
    }
}
