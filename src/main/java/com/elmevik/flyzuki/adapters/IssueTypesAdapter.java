/*
 * Shows issue types as a single-choice list of a bullet icon and a name. The position stored by
 * setSelected gets a selected icon and is disabled, so it cannot be chosen again; every other row
 * shows its type icon, or a plain dot when the type has none. Icon drawables are cached per
 * resource id.
 */
package com.elmevik.flyzuki.adapters;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.entities.IssueTypeDTO;
import com.elmevik.flyzuki.utils.IssueIconsManager;

import java.util.List;

public class IssueTypesAdapter extends ArrayAdapter<IssueTypeDTO> {
    private List<IssueTypeDTO> mIssueTypes = null;
    final Activity context;
    private SparseArray<Drawable> mImageViewCache = new SparseArray<Drawable>();

    /**
     * -1 means no row is selected; it matches no position, so every row is enabled.
     */
    private int selectedPosition = -1;

    public IssueTypesAdapter(Activity context,
                             List<IssueTypeDTO> issueTypes) {
        super(context, R.layout.layout_issue_components_dialog_item, issueTypes);
        this.mIssueTypes = issueTypes;
        this.context = context;
    }

    /**
     * Caches a row's child views in its tag so that recycled rows skip findViewById.
     */
    private static class ViewHolder {
        public ImageView bulletIV;
        public TextView nameTV;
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

        IssueTypeDTO issueType = mIssueTypes.get(position);
        if (issueType != null) {
            if (selectedPosition == position) {
                holder.bulletIV.setImageResource(R.drawable.ic_modal_selected);
            } else {
                Integer issueTypeResource = IssueIconsManager
                        .getIssueTypeIconResource(issueType);
                // The dot fallback means a null id never reaches setResourceToImageView from here,
                // so the bullet is never hidden.
                setResourceToImageView(holder.bulletIV, issueTypeResource != null ? issueTypeResource : R.drawable.ic_modal_dot);
            }

            holder.nameTV.setText(issueType.getName());
        }
        return convertView;
    }

    /**
     * Only stores the position; rows change on their next bind, so the caller must trigger a
     * redraw.
     */
    public void setSelected(int position) {
        this.selectedPosition = position;
    }

    /**
     * Disables the selected row so that picking the current type again does nothing; other rows
     * defer to ArrayAdapter.
     */
    @Override
    public boolean isEnabled(int position) {
        if (position == selectedPosition) {
            return false;
        }
        return super.isEnabled(position);
    }

    /**
     * A null id hides the view; otherwise the drawable is loaded once per id and reused from
     * mImageViewCache.
     */
    private void setResourceToImageView(ImageView imageView, Integer resourceId) {
        if (resourceId != null) {
            imageView.setVisibility(View.VISIBLE);

            if (mImageViewCache.get(resourceId) != null) {
                imageView.setImageDrawable(mImageViewCache.get(resourceId));
            } else {
                Drawable drawableResource = this.getContext().getResources()
                        .getDrawable(resourceId);
                imageView.setImageDrawable(drawableResource);
                mImageViewCache.put(resourceId, drawableResource);
            }
        } else {
            imageView.setVisibility(View.GONE);
        }
    }
}
