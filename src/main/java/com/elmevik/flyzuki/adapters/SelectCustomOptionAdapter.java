package com.elmevik.flyzuki.adapters;

import android.app.Activity;

import com.elmevik.flyzuki.entities.metadata.CustomFieldOptionDTO;

import java.util.List;

/**
 * Adapter for choosing one option of a select custom field. The selected row shows a check mark and cannot be clicked.
 */
public class SelectCustomOptionAdapter extends ComponentsDialogItemAdapter<CustomFieldOptionDTO> {

    public SelectCustomOptionAdapter(Activity context, List<CustomFieldOptionDTO> items) {
        super(context, items);
    }

    @Override
    protected String getItemName(CustomFieldOptionDTO item) {
        return item.getValue();
    }
}
