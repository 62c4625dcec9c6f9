/*
 * Builds the activity stream for one issue and binds it to a ListView: the creation event,
 * attachments, comments and changelog histories with event items are turned into IssueActivityDTO
 * rows and sorted. The rows are generated on an AsyncTask, and only the latest task is kept; its
 * result is copied into the same list object the ArrayAdapter was built on, and then the
 * superclass is notified. Overriding notifyDataSetChanged and notifyDataSetInvalidated turns every
 * refresh into a full regeneration from mIssue. Images come from the shared Resources loader; load
 * callbacks refresh only when the requesting position is still on screen. Hosts should call onStop
 * so that a pending generation is cancelled.
 */
package com.elmevik.flyzuki.adapters;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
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
import com.elmevik.flyzuki.entities.ChangelogHistoryDTO;
import com.elmevik.flyzuki.entities.CommentDTO;
import com.elmevik.flyzuki.entities.IssueActivityDTO;
import com.elmevik.flyzuki.entities.IssueDTO;
import com.elmevik.flyzuki.ui.utils.IssueActivityUtils;
import com.elmevik.flyzuki.ui.utils.Resources;
import com.elmevik.flyzuki.utils.DateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class IssueActivityStreamListAdapter extends ArrayAdapter<IssueActivityDTO> implements
        Resources.ResourceCallback {

    /**
     * The same list instance is passed to super, so changing its contents in place changes what
     * the ArrayAdapter shows.
     */
    private List<IssueActivityDTO> mActivities;
    /**
     * Read only to get the first and last visible positions, which decide whether an image-load
     * callback is still worth acting on.
     */
    private ListView mListView;
    /**
     * Used as a Context for inflating and generating rows, and as a FragmentActivity for the
     * picture dialog's fragment manager.
     */
    private FragmentActivity mContext;
    private IssueDTO mIssue;
    /**
     * Holds action-icon drawables keyed by resource id, so each id is loaded from resources once
     * per adapter and its Drawable is then shared by every row.
     */
    private SparseArray<Drawable> mImageViewCache = new SparseArray<Drawable>();
    /**
     * Holds the last started generation so that a newer request, or onStop, can cancel it before
     * its result is delivered.
     */
    private AsyncTask<List<IssueActivityDTO>, Void, List<IssueActivityDTO>>
            mCurrentGenerateActivitiesTask;

    private IssueActivityStreamListAdapter(FragmentActivity context,
                                           IssueDTO issue,
                                           List<IssueActivityDTO> activities,
                                           ListView listView) {
        // The -1 layout id is never inflated, because getView is overridden and inflates its own
        // layout.
        super(context, -1, activities);
        this.mIssue = issue;
        this.mActivities = activities;
        this.mContext = context;
        this.mListView = listView;
    }

    private static final int ITEM_VIEW_TYPE_ISSUE = 0;
    private static final int ITEM_VIEW_TYPE_ISSUE_WITH_PICTURE_ATTACHMENT = 1;
    private static final int ITEM_VIEW_TYPE_COUNT = 2;

    /**
     * Caches a row's child views in the row's tag so that recycled rows skip findViewById.
     */
    private static class ViewHolder {
        public TextView contentTV;
        public TextView actionTextTV;
        public ImageView actionIconIV;
        public TextView dateTV;
        public ImageView userIconIV;
        public ImageView attachmentImageIV;
        public ViewGroup attachmentImageWrapper;
    }

    /**
     * The adapter starts out empty and is returned at once; the generated rows fill it later, when
     * the background task finishes on the UI thread.
     */
    public static IssueActivityStreamListAdapter buildInstance(FragmentActivity context,
                                                               IssueDTO issue, ListView listView) {
        final List<IssueActivityDTO> activities = new ArrayList<IssueActivityDTO>();
        final IssueActivityStreamListAdapter adapter = new IssueActivityStreamListAdapter(
                context,
                issue, activities,
                listView);

        //first we generate with empty content and then notify a change
        adapter.generateAsyncActivities(issue, context, new GenerateAsyncActivitiesCallback() {
            @Override
            public void onActivitiesGenerated(List<IssueActivityDTO> generatedActivities) {
                // Fills the same list that backs the adapter and then calls
                // super.notifyDataSetChanged directly; the overridden notifyDataSetChanged would
                // start yet another generation.
                adapter.transferActivitiesAndChange(generatedActivities, activities, adapter);
            }
        });

        return adapter;
    }

    /**
     * Synchronized on the adapter, so two background tasks cannot build lists at the same time.
     * Rows are added as created, attachments, comments, then histories; because Collections.sort
     * is stable, rows with equal dates keep that order.
     */
    public synchronized List<IssueActivityDTO> generateActivities(IssueDTO issue, Context context) {

        List<IssueActivityDTO> activities = new ArrayList<IssueActivityDTO>();

        IssueActivityDTO issueAsActivity = IssueActivityUtils.activityForCreated(issue, context);
        activities.add(issueAsActivity);

        for (AttachmentDTO attachment : issue.getAttachments()) {
            IssueActivityDTO activity = IssueActivityUtils
                    .activityFromAttachment(attachment, null, context);
            activities.add(activity);
        }

        for (CommentDTO comment : issue.getComments()) {
            IssueActivityDTO activity = IssueActivityUtils.activityFromComment(comment, context);
            activities.add(activity);
        }


        // Histories without event items produce no row, so the row count can be lower than the
        // number of histories.
        for (ChangelogHistoryDTO change : issue.getChangelog().getHistories()) {
            if (change.hasEventItems()) {
                IssueActivityDTO activity = IssueActivityUtils
                        .activityFromHistory(change, issue, context);

                activities.add(activity);
            }
        }

        Collections.sort(activities, new Comparator<IssueActivityDTO>() {
            @Override
            public int compare(IssueActivityDTO lhs, IssueActivityDTO rhs) {
                // The arguments are swapped from the usual (lhs, rhs) order, which reverses
                // whatever order DateUtil.compare defines.
                return DateUtil.compare(rhs.getDate(), lhs.getDate());
            }
        });

        return activities;
    }

    /**
     * Empties the destination and then refills it from the source. A null destination is skipped,
     * which leaves the displayed list as it was.
     */
    private void transferActivities(List<IssueActivityDTO> sourceActivities,
                                    List<IssueActivityDTO> destiny) {

        if (destiny != null) {
            destiny.clear();
            destiny.addAll(sourceActivities);
        }


    }

    private void transferActivitiesAndChange(List<IssueActivityDTO> sourceActivities,
                                             List<IssueActivityDTO> destiny,
                                             IssueActivityStreamListAdapter adapter) {
        transferActivities(sourceActivities, destiny);
        adapter.notifySuperDataSetChanged();
    }

    /**
     * Does the same as transferActivitiesAndChange: it fills the list and then sends the
     * superclass change notification.
     */
    private void transferActivitiesAndInvalidate(List<IssueActivityDTO> sourceActivities,
                                                 List<IssueActivityDTO> destiny,
                                                 IssueActivityStreamListAdapter adapter) {
        transferActivities(sourceActivities, destiny);
        adapter.notifySuperDataSetChanged();
    }

    public interface GenerateAsyncActivitiesCallback {
        public void onActivitiesGenerated(List<IssueActivityDTO> newData);
    }

    /**
     * Cancels any earlier task first. A cancelled AsyncTask does not run onPostExecute, so only
     * the newest result reaches the callback and an older result cannot overwrite a newer one.
     */
    public synchronized void generateAsyncActivities(final IssueDTO issue, final Context context,
                                                     final GenerateAsyncActivitiesCallback callback) {

        checkToCancelGenerateActivitiesTask();

        mCurrentGenerateActivitiesTask = new AsyncTask<List<IssueActivityDTO>, Void, List<IssueActivityDTO>>() {

            @Override
            protected List<IssueActivityDTO> doInBackground(List<IssueActivityDTO>... objects) {
                // Runs off the UI thread; the callback in onPostExecute runs back on the UI
                // thread, where the adapter's list may be changed.
                return generateActivities(issue, context);
            }

            @Override
            protected void onPostExecute(List<IssueActivityDTO> result) {
                if (callback != null) {
                    callback.onActivitiesGenerated(result);
                }
            }
        }.execute();
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_VIEW_TYPE_COUNT;
    }

    /**
     * The cast to AttachmentDTO is reached only when the type is ATTACHMENT, because &&
     * short-circuits. Only image attachments get type 1, which setOrLoadImage requires before it
     * scales.
     */
    @Override
    public int getItemViewType(int position) {
        IssueActivityDTO activity = mActivities.get(position);

        if (activity != null && activity.getActivityType() == IssueDTO.ActivityTypes.ATTACHMENT
                && IssueActivityUtils.isImageAttachment((AttachmentDTO) activity.getSource())) {
            return ITEM_VIEW_TYPE_ISSUE_WITH_PICTURE_ATTACHMENT;
        } else {
            return ITEM_VIEW_TYPE_ISSUE;
        }
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.layout_issue_activity_item, null, true);

            holder = new ViewHolder();
            holder.contentTV = (TextView) convertView.findViewById(R.id.content);
            holder.actionTextTV = (TextView) convertView.findViewById(R.id.action_text);
            holder.actionIconIV = (ImageView) convertView.findViewById(R.id.action_icon);
            holder.dateTV = (TextView) convertView.findViewById(R.id.date);
            holder.userIconIV = (ImageView) convertView.findViewById(R.id.user_icon);
            holder.attachmentImageIV = (ImageView) convertView.findViewById(R.id.attachment_image);
            holder.attachmentImageWrapper = (ViewGroup) convertView
                    .findViewById(R.id.attachment_image_wrapper);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // A recycled row may still carry an animation and stale layout params. The params are
            // reset to full width and wrap-content height, with view type 0.
            convertView.clearAnimation();
            if (convertView.isLayoutRequested()) {
                convertView.setLayoutParams(
                        new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                                AbsListView.LayoutParams.WRAP_CONTENT, 0));
            }
        }
        final IssueActivityDTO activity = mActivities.get(i);
        if (activity != null) {
            // The listener is set again on every bind, so a recycled row opens the picture of the
            // activity it now shows rather than that of its earlier one.
            holder.attachmentImageIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPictureAttachmentDialog(((AttachmentDTO) activity.getSource()).getContent());
                }
            });
            setActivity(holder, activity, i);
        }
        return convertView;
    }

    /**
     * Binds one activity; position is passed on so that image loads can report which row asked for
     * them.
     */
    private void setActivity(ViewHolder holder, IssueActivityDTO activity, int position) {

        holder.dateTV.setText(DateUtil.hourOrDayOrDate(activity.getDate()));
        setOrLoadImage(activity.getUserImageUrl(), holder.userIconIV, position, false);
        holder.contentTV.setText(activity.getContent());
        holder.actionTextTV.setText(activity.getAction());
        setResourceToImageView(holder.actionIconIV, activity.getActionIconId());

        if (activity.getActivityType() == IssueDTO.ActivityTypes.ATTACHMENT) {
            AttachmentDTO attachment = (AttachmentDTO) (activity.getSource());
            if (IssueActivityUtils.isImageAttachment(attachment)) {
                // Only image attachments may be scaled, and the wrapper becomes visible only once
                // an image attachment is bound.
                setOrLoadImage(attachment.getContent(), holder.attachmentImageIV, position, true);
                holder.attachmentImageWrapper.setVisibility(View.VISIBLE);
            }
        } else {
            holder.attachmentImageWrapper.setVisibility(View.GONE);
        }

        // Reads the text back from the TextView, so content that is null, empty or only whitespace
        // hides the view and leaves no blank gap.
        if (StringUtils.isBlank(holder.contentTV.getText().toString())) {
            holder.contentTV.setVisibility(View.GONE);
        } else {
            holder.contentTV.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null id hides the view; otherwise the drawable is taken from mImageViewCache or loaded
     * once and stored there.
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

    /**
     * Asks Resources for a ready drawable and hands over position as the caller token; the
     * callbacks below read that token back as a list position. Without a ready drawable the view
     * is hidden until a later bind finds one.
     */
    private void setOrLoadImage(String imageUrl, ImageView imageIV, Integer position,
                                boolean canScale) {
        Drawable cached = Resources.getInstance()
                .loadAsync(this, imageUrl, position);

        if (cached != null) {

            View wrapper = (View) imageIV.getParent();
            boolean alreadyScaled = Resources.getInstance().alreadyScaled(imageUrl);

            if (getItemViewType(position) == ITEM_VIEW_TYPE_ISSUE_WITH_PICTURE_ATTACHMENT
                    && canScale) {

                // Scaling needs a measured wrapper. Before layout its width is 0, so the unscaled
                // image is shown and scaling happens on a later bind. Once scaled, the cached
                // scaled copy is used.
                if (!alreadyScaled && wrapper.getWidth() > 0) {
                    cached = Resources.getInstance()
                                      .scaleToCache(imageUrl, ((BitmapDrawable) cached)
                                              .getBitmap(),
                                              wrapper.getWidth(), wrapper.getHeight()
                                      );
                } else if (alreadyScaled) {
                    cached = Resources.getInstance().getScaled(imageUrl);
                }
            }

            imageIV.setVisibility(View.VISIBLE);
            imageIV.setImageDrawable(cached);
            imageIV.setTag(imageUrl);
        } else {
            imageIV.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadedResource(String imageUrl, Drawable loadedDrawable, Object lastCaller) {
        Integer lastCallerPosition = null;
        if (lastCaller instanceof Integer) {
            lastCallerPosition = (Integer) lastCaller;
        }

        if (lastCallerPosition != null &&
                mListView.getFirstVisiblePosition() <= lastCallerPosition &&
                mListView.getLastVisiblePosition() >= lastCallerPosition
                ) {
            this.notifyDataSetChanged();
        }
    }

    @Override
    public FragmentActivity getActivity() {
        return mContext;
    }

    @Override
    public boolean isAvailableToReceive(Object lastCaller) {
        Integer lastCallerPosition = null;
        if (lastCaller instanceof Integer) {
            lastCallerPosition = (Integer) lastCaller;
        }
        return lastCallerPosition != null &&
                mListView.getFirstVisiblePosition() <= lastCallerPosition &&
                mListView.getLastVisiblePosition() >= lastCallerPosition;
    }

    /**
     * Removes any dialog already shown under the tag so only one is open, and adds the transaction
     * to the back stack so that Back closes the dialog; show commits the transaction.
     */
    public void showPictureAttachmentDialog(String url) {
        FragmentTransaction ft = mContext.getSupportFragmentManager().beginTransaction();
        Fragment prev = mContext.getSupportFragmentManager().findFragmentByTag("PictureAttachmentDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        PictureAttachmentDialogFragment newFragment = PictureAttachmentDialogFragment
                .newInstance(url);
        newFragment.show(ft, "PictureAttachmentDialog");
    }

    @Override
    public void notifyDataSetChanged() {
        final IssueActivityStreamListAdapter adapter = this;

        generateAsyncActivities(mIssue, mContext, new GenerateAsyncActivitiesCallback() {
            @Override
            public void onActivitiesGenerated(List<IssueActivityDTO> newData) {
                transferActivitiesAndChange(newData, mActivities, adapter);
            }
        });
    }

    @Override
    public void notifyDataSetInvalidated() {
        final IssueActivityStreamListAdapter adapter = this;

        generateAsyncActivities(mIssue, mContext, new GenerateAsyncActivitiesCallback() {
            @Override
            public void onActivitiesGenerated(List<IssueActivityDTO> newData) {
                transferActivitiesAndInvalidate(newData, mActivities, adapter);
            }
        });
    }

    /**
     * The direct superclass notification; use it when the list has already been filled, because
     * calling notifyDataSetChanged would start another generation.
     */
    public void notifySuperDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public void notifySuperDataSetInvalidated() {
        super.notifyDataSetInvalidated();
    }

    /**
     * The new issue becomes the source of every later regeneration; the rows change only after the
     * background task finishes.
     */
    public void setIssue(IssueDTO issue) {
        this.mIssue = issue;
        this.notifyDataSetInvalidated();
    }

    private void checkToCancelGenerateActivitiesTask() {
        // cancel(true) may interrupt the running thread; a task that is already cancelled is left
        // alone.
        if (mCurrentGenerateActivitiesTask != null && !mCurrentGenerateActivitiesTask.isCancelled()) {
            mCurrentGenerateActivitiesTask.cancel(true);
        }
    }

    /**
     * Cancels pending generation so that no callback changes the list after the host stops.
     */
    public void onStop() {
        checkToCancelGenerateActivitiesTask();
    }
}
