/*
 * Binds IssueDTO items to recycled rows of a list: status, summary, project color and key, issue
 * number, type and priority icons, last activity date, action text and icon, and a watched marker.
 * getView inflates a row and caches its child views in a ViewHolder, or reuses a recycled one,
 * then fills every field so that nothing from an earlier issue is left behind. Icon drawables are
 * cached per resource id for the adapter's lifetime.
 */
package com.elmevik.flyzuki.adapters;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.entities.IssueDTO;
import com.elmevik.flyzuki.entities.ProjectDTO;
import com.elmevik.flyzuki.utils.DateUtil;
import com.elmevik.flyzuki.utils.IssueIconsManager;
import com.elmevik.flyzuki.utils.ProjectColorManager;

import java.util.Date;
import java.util.List;

public class IssueListAdapter extends ArrayAdapter<IssueDTO> {

    final Activity context;
    /**
     * The same list given to super, so get(position) here matches the ArrayAdapter's contents.
     */
    private List<IssueDTO> issues = null;

    public IssueListAdapter(Activity context, int layoutResourceId, List<IssueDTO> issues) {
        super(context, layoutResourceId, issues);
        this.issues = issues;
        this.context = context;
    }

    /**
     * Caches a row's child views in its tag so that recycled rows skip findViewById.
     */
    static class ViewHolder {
        public TextView statusTV;
        public TextView contentTV;
        public TextView actionTextTV;
        public ImageView actionIconIV;
        public TextView dateTV;
        public TextView projectKeyTV;
        public TextView issueIdTV;
        public ImageView issueIconIV;
        public ImageView issueTypeIconIV;
        public ImageView priorityIconIV;
        public ImageView followingIconIV;
    }

    /**
     * Drawables keyed by resource id, so each id is loaded once and its Drawable is then shared
     * across rows.
     */
    private SparseArray<Drawable> mImageViewCache = new SparseArray<Drawable>();

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_issue_item, null, true);

            holder = new ViewHolder();
            holder.statusTV = (TextView) convertView.findViewById(R.id.status);
            holder.contentTV = (TextView) convertView.findViewById(R.id.content);
            holder.actionTextTV = (TextView) convertView.findViewById(R.id.action_text);
            holder.actionIconIV = (ImageView) convertView.findViewById(R.id.action_icon);
            holder.dateTV = (TextView) convertView.findViewById(R.id.date);
            holder.projectKeyTV = (TextView) convertView.findViewById(R.id.project_key);
            holder.issueIdTV = (TextView) convertView.findViewById(R.id.issue_id);
            holder.issueIconIV = (ImageView) convertView.findViewById(R.id.issue_icon);
            holder.issueTypeIconIV = (ImageView) convertView.findViewById(R.id.issue_type_icon);
            holder.priorityIconIV = (ImageView) convertView.findViewById(R.id.priority_icon);
            holder.followingIconIV = (ImageView) convertView.findViewById(R.id.following_icon);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // A recycled row may carry an animation and stale layout params; they are reset to
            // full width and wrap-content height, with view type 0.
            convertView.clearAnimation();
            if (convertView.isLayoutRequested()) {
                convertView.setLayoutParams(
                        new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT, 0));
            }
        }
        IssueDTO issue = issues.get(position);
        if (issue != null) {
            // Without a status the text is cleared, so a recycled row drops the previous row's one.
            if(issue.hasStatus()){
                holder.statusTV.setText(issue.getStatus().getName());
            } else {
                holder.statusTV.setText(null);
            }
            holder.contentTV.setText(issue.getSummary());
            ProjectDTO project = issue.getProject();
            holder.issueIconIV.setBackgroundColor(getProjectColor(project));
            holder.projectKeyTV.setText(project.getKey());
            holder.issueIdTV.setText("#" + getIssueNumber(issue));

            setResourceToImageView(holder.issueTypeIconIV,
                    IssueIconsManager.getIssueTypeIconResource(issue.getIssueType()));
            setResourceToImageView(holder.priorityIconIV,
                    IssueIconsManager.getIssuePriorityIconResource(issue.getPriority()));

            setActivity(holder, issue);

            // Set on every bind in both branches, so a recycled row never keeps the marker of its
            // earlier issue.
            if (issue.isWatched()) {
                holder.followingIconIV.setVisibility(View.VISIBLE);
            } else {
                holder.followingIconIV.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    private void setActivity(ViewHolder holder,  IssueDTO issue) {

        Date activityDate = issue.getLastActivityDate();
        holder.dateTV.setText(DateUtil.hourOrDayOrDate(activityDate));
        // Needs getLastActivity() to return an object; its action and icon id fill the row, and a
        // null icon id hides the icon.
        holder.actionTextTV.setText(issue.getLastActivity().getAction());
        setResourceToImageView(holder.actionIconIV, issue.getLastActivity().getActionIconId());

    }

    private void setViewNofocusable(View view) {
        if (view != null) {
            view.setFocusable(false);
            view.setFocusableInTouchMode(false);
        }
    }

    /**
     * The return unboxes an Integer, so a color must be on the project by this point; the manager
     * is called only when none is set yet.
     */
    private int getProjectColor(ProjectDTO project) {
        if (project.getColor() == null) {
            ProjectColorManager.getProjectColor(project, getContext());
        }
        return project.getColor();
    }

    /**
     * Takes the part after the first hyphen: "ABC-42" gives "42", so the row shows "#42"; "A-1-2"
     * gives "1". A key with no hyphen throws ArrayIndexOutOfBoundsException.
     */
    private String getIssueNumber(IssueDTO issue) {
        return issue.getKey().split("-")[1];
    }

    /**
     * A null id hides the view; otherwise the drawable is taken from the cache or loaded once and
     * stored there.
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
