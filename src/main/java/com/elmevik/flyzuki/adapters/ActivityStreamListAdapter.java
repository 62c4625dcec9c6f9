/*
 * Binds a list of issues to rows that each show the issue's key, summary and latest activity: user
 * picture, action text and icon, date, content and, for image attachments, a picture preview.
 * Pictures come through the Resources singleton's loadAsync, with the row position as the caller
 * token. A null result hides the image; when the loader later calls onLoadedResource, the whole
 * list is refreshed if that position is still on screen, so getView runs again for it. Rows with a
 * picture attachment form a second view type, so recycled rows are reused only among their own
 * kind. Tapping a preview opens the attachment in a dialog fragment.
 */
package com.elmevik.flyzuki.adapters;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.activities.fragments.PictureAttachmentDialogFragment;
import com.elmevik.flyzuki.entities.AttachmentDTO;
import com.elmevik.flyzuki.entities.IssueActivityDTO;
import com.elmevik.flyzuki.entities.IssueDTO;
import com.elmevik.flyzuki.ui.utils.IssueActivityUtils;
import com.elmevik.flyzuki.ui.utils.Resources;
import com.elmevik.flyzuki.utils.DateUtil;
import com.elmevik.flyzuki.utils.ProjectColorManager;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ActivityStreamListAdapter extends ArrayAdapter<IssueDTO> implements Resources.ResourceCallback {

    /**
     * The same list handed to ArrayAdapter, read by position in getView and getItemViewType.
     */
    private List<IssueDTO> mIssues = null;
    /**
     * Drawables for action icons, keyed by drawable resource id, so each icon is read from
     * resources once.
     */
    private SparseArray<Drawable> mImageViewCache = new SparseArray<Drawable>();
    private FragmentActivity mContext;
    //Declare the listView
    private ListView mListView;

    /**
     * Returned by getViewTypeCount; the two type values below must stay within 0..1.
     */
    private static final int ITEM_VIEW_TYPE_COUNT = 2;
    private static final int ITEM_VIEW_TYPE_ISSUE = 0;
    private static final int ITEM_VIEW_TYPE_ISSUE_WITH_PICTURE_ATTACHMENT = 1;

    /**
     * The listView is kept only to read its visible position range when an image load finishes.
     */
    public ActivityStreamListAdapter(FragmentActivity context, int textViewResourceId,
                       List<IssueDTO> issues, ListView listView) {
        super(context, textViewResourceId, issues);
        this.mIssues = issues;
        this.mContext = context;
        this.mListView = listView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder viewHolder;

        if (rowView == null) {
            rowView = LayoutInflater.from(mContext).inflate(R.layout.layout_activity_item, null, true);
            viewHolder = new ViewHolder();

            //Create an instance for each component that we want to change at the row
            viewHolder.contentTV = (TextView) rowView.findViewById(R.id.content);
            viewHolder.actionTextTV = (TextView) rowView.findViewById(R.id.action_text);
            viewHolder.actionIconIV = (ImageView) rowView.findViewById(R.id.action_icon);
            viewHolder.dateTV = (TextView) rowView.findViewById(R.id.date);
            viewHolder.issueKeyTV = (TextView) rowView.findViewById(R.id.issue_key);
            viewHolder.userIconIV = (ImageView) rowView.findViewById(R.id.user_icon);
            viewHolder.summaryTV = (TextView) rowView.findViewById(R.id.summary);
            viewHolder.quantityTV = (TextView) rowView.findViewById(R.id.quantity);
            viewHolder.followingIconIV = (ImageView) rowView.findViewById(R.id.following_icon);
            viewHolder.attachmentImageIV = (ImageView) rowView.findViewById(R.id.attachment_image);
            viewHolder.attachmentImageWrapper = (ViewGroup) rowView.findViewById(R.id.attachment_image_wrapper);
            //Set the tag (the instance with the details of our row)
            rowView.setTag(viewHolder);
        } else {
            //this view was used before, so we clean the previous animation/layout
            viewHolder = (ViewHolder) rowView.getTag();

            rowView.clearAnimation();
            if (rowView.isLayoutRequested()) {
                // A recycled row still waiting for layout gets fresh params: full width, height
                // wrapping its content, and view type 0.
                rowView.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT,
                        0));
            }
        }

        final IssueDTO issue = mIssues.get(position);

        if (issue != null && viewHolder != null) {
            viewHolder.issueKeyTV.setText(issue.getKey());
            viewHolder.issueKeyTV.setTextColor(ProjectColorManager.getProjectColor(issue.getProject()));

            viewHolder.summaryTV.setText(issue.getSummary());

            // The click opens the attachment shown in the last activity, the only kind of row
            // whose picture is visible.
            viewHolder.attachmentImageIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new listener is set on every bind, so it captures this position's issue
                    // rather than the one a recycled row showed before.
                    showPictureAttachmentDialog(((AttachmentDTO) issue.getLastActivity().getSource()).getContent());
                }
            });

            setActivity(viewHolder, issue, position);
        }

        return rowView;
    }

    /**
     * Fills the holder from the issue's last activity; position is passed on so a finished image
     * load can be matched to its row.
     */
    private void setActivity(ViewHolder holder, IssueDTO issue, int position) {
        Date date = issue.getLastActivityDate();
        IssueActivityDTO activity = issue.getLastActivity();

        holder.dateTV.setText(DateUtil.hourOrDayOrDate(date));
        // The quantity field is hidden for every row.
        holder.quantityTV.setVisibility(View.GONE);

        // Without a user picture URL, the zero-state drawable is shown instead of starting a load.
        if (activity.getUserImageUrl() != null) {
            setOrLoadImage(activity.getUserImageUrl(), holder.userIconIV, position, false);
        } else {
            holder.userIconIV.setImageResource(R.drawable.img_user_zero_state);
        }

        holder.contentTV.setText(activity.getContent());
        holder.actionTextTV.setText(activity.getAction());
        // A null icon id hides the action icon.
        setResourceToImageView(holder.actionIconIV, activity.getActionIconId());

        // Only an image attachment shows the preview wrapper; any activity type other than an
        // attachment hides it.
        if (activity.getActivityType() == IssueDTO.ActivityTypes.ATTACHMENT) {
            AttachmentDTO attachment = (AttachmentDTO) activity.getSource();
            if (IssueActivityUtils.isImageAttachment(attachment)) {
                setOrLoadImage(attachment.getContent(), holder.attachmentImageIV, position, true);

                holder.attachmentImageWrapper.setVisibility(View.VISIBLE);
            }
        } else {
            holder.attachmentImageWrapper.setVisibility(View.GONE);
        }

        // Checked after the content is set; whitespace-only text counts as blank and hides the
        // view, so recycled rows don't keep a stale visibility.
        if (StringUtils.isBlank(holder.contentTV.getText().toString())) {
            holder.contentTV.setVisibility(View.GONE);
        } else {
            holder.contentTV.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_VIEW_TYPE_COUNT;
    }

    /**
     * getItemViewType allows the ListView to reuse views. If we have one ITEM_VIEW_TYPE,
     * the image in getView would be lost because it is generated by the background task, and
     * every time it is used again, it lose the image. Because of that, we need one viewtype
     * for each kind of issues
     */
    @Override
    public int getItemViewType(int position) {
        IssueDTO issue = mIssues.get(position);

        // Example: a last activity of type ATTACHMENT whose source passes isImageAttachment gives
        // type 1; a comment, or an attachment that is not an image, gives type 0.
        return (issue != null
                && issue.getLastActivity().getActivityType() == IssueDTO.ActivityTypes.ATTACHMENT
                && IssueActivityUtils.isImageAttachment((AttachmentDTO) issue.getLastActivity().getSource()))
                ? ITEM_VIEW_TYPE_ISSUE_WITH_PICTURE_ATTACHMENT
                :ITEM_VIEW_TYPE_ISSUE;
    }

    /**
     * Reuses the cached drawable for the id when present, otherwise loads it from resources and
     * caches it.
     */
    private void setResourceToImageView(ImageView imageView, Integer resource) {
        if (resource != null) {
            imageView.setVisibility(View.VISIBLE);
            if (mImageViewCache.get(resource) != null) {
                imageView.setImageDrawable(mImageViewCache.get(resource));
            } else {
                Drawable drawable = getContext().getResources().getDrawable(resource);
                imageView.setImageDrawable(drawable);
                mImageViewCache.put(resource, drawable);
            }
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * A null drawable from loadAsync means the image is not ready; the view stays hidden until the
     * load callback refreshes the list and this runs again.
     */
    private void setOrLoadImage(String url, ImageView iv, Integer position, boolean scale) {
        Drawable d = Resources.getInstance().loadAsync(this, url, position);
        if (d != null) {
            View parent = (View) iv.getParent();

            boolean alreadyScaled = Resources.getInstance().alreadyScaled(url);

            // Scaling applies only when the caller asks for it and the row is a picture row. The
            // first time, with the parent already measured at, say, 720x400, the bitmap is scaled
            // to 720x400 and cached under its URL; later binds fetch that cached copy. A parent of
            // width 0, not yet laid out, leaves the unscaled drawable.
            if (getItemViewType(position) == ITEM_VIEW_TYPE_ISSUE_WITH_PICTURE_ATTACHMENT && scale) {
                if (!alreadyScaled && parent.getWidth() > 0) {
                    d = Resources.getInstance().scaleToCache(url, ((BitmapDrawable)d).getBitmap(),
                            parent.getWidth(), parent.getHeight());
                } else if (alreadyScaled) {
                    d = Resources.getInstance().getScaled(url);
                }
            }

            iv.setVisibility(View.VISIBLE);
            iv.setImageDrawable(d);
            // The URL is kept as the view's tag.
            iv.setTag(url);
        } else {
            iv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadedResource(String url, Drawable resource, Object lastCaller) {
        // lastCaller is the position handed to loadAsync; anything that is not an Integer is
        // ignored.
        Integer position = null;
        if (lastCaller instanceof Integer) {
            position = (Integer) lastCaller;
        }

        if (position != null) {
            // Example: with rows 3 to 9 visible, a load for position 5 refreshes the list, while
            // one for position 12 does nothing, since getView asks for that image again when the
            // row is bound.
            if (mListView.getFirstVisiblePosition() <= position && mListView.getLastVisiblePosition() >= position) {
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public FragmentActivity getActivity() {
        return mContext;
    }

    @Override
    public boolean isAvailableToReceive(Object lastCaller) {
        Integer position = null;
        if (lastCaller instanceof Integer) {
            position = (Integer) lastCaller;
        }

        return position != null && mListView.getFirstVisiblePosition() <= position && mListView.getLastVisiblePosition() >= position;
    }

    public void showPictureAttachmentDialog(String url) {
        // Removes any dialog already shown under the same tag in the same transaction, so only the
        // new one remains, and puts the transaction on the back stack before show commits it.
        FragmentTransaction ft = mContext.getSupportFragmentManager().beginTransaction();
        Fragment prev = mContext.getSupportFragmentManager().findFragmentByTag("PictureAttachmentDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        PictureAttachmentDialogFragment.newInstance(url).show(ft, "PictureAttachmentDialog");
    }

    /**
     * Holds each row's child views and is stored as the row's tag, so recycled rows skip the
     * findViewById lookups.
     */
    static class ViewHolder {
        public TextView contentTV;
        public TextView actionTextTV;
        public ImageView actionIconIV;
        public TextView dateTV;
        public TextView issueKeyTV;
        public ImageView userIconIV;
        public TextView summaryTV;
        public TextView quantityTV;
        public ImageView followingIconIV;
        public ImageView attachmentImageIV;
        public ViewGroup attachmentImageWrapper;
    }
}
