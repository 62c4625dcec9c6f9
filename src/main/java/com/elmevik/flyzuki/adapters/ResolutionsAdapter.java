package com.elmevik.flyzuki.adapters;

import android.app.Activity;

import com.elmevik.flyzuki.entities.ResolutionDTO;

import java.util.List;

/**
 * Adapter for choosing a resolution. The selected row shows a check mark and cannot be clicked.
 */
public class ResolutionsAdapter extends ComponentsDialogItemAdapter<ResolutionDTO> {

    public ResolutionsAdapter(Activity context, List<ResolutionDTO> items) {
        super(context, items);
    }

    @Override
    protected String getItemName(ResolutionDTO item) {
        return item.getName();
    }
}
