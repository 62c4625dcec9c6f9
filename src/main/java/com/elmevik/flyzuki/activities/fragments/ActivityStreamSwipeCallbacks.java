package com.elmevik.flyzuki.activities.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.async.GenericLoader;
import com.elmevik.flyzuki.async.ToggleWatchAsyncTask;
import com.elmevik.flyzuki.entities.IssueDTO;
import com.elmevik.flyzuki.ui.LateralSwipeableView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An object that manages the swipe events for the activity stream items.
 *
 */
public class ActivityStreamSwipeCallbacks extends SwipeCallbacks {
    /**
     * Class constructor.
     *
     * @param issueList Issues to show as activity items.
     * @param listView The listView that contains the items.
     * @param baseAdapter The adapter that backs the list.
     * @param menuProvider The fragment that provides the menu.
     */
    public ActivityStreamSwipeCallbacks(List<IssueDTO> issueList, ListView listView,
            BaseAdapter baseAdapter, ZukiIssuesBaseFragment menuProvider) {
        super(issueList, listView, baseAdapter, menuProvider);
    }

    /**
     * A left swipe collapses the row, dismisses it and, for a watched issue, stops watching it.
     */
    @Override
    public void onSwipedLeft(ListView listView, final View view, final int position) {
        final LateralSwipeableView swipeableView = (LateralSwipeableView) view;
        if (canSwipe(position)) {
            int originalHeight = view.getHeight();
            // The keyframes drop from the full height straight to 20 pixels, then go down one
            // pixel at a time to 0.
            ValueAnimator animator = ValueAnimator
                    .ofInt(originalHeight, 20, 19, 18, 17, 16, 15, 14, 13, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0)
                    .setDuration(getAnimationTime());

            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    ActivityStreamSwipeCallbacks.this.onDismiss(ActivityStreamSwipeCallbacks.this.getListView(), position);
                    ViewHelper.setAlpha(swipeableView.getContainer(), 1f);
                    ViewHelper.setTranslationX(swipeableView.getContainer(), 0);
                    // keep the row collapsed once it has been dismissed
                    ViewGroup.LayoutParams lp = swipeableView.getLayoutParams();
                    lp.height = 0;
                    swipeableView.setLayoutParams(lp);
                }
            });

            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                private final View mDismissView = view;

                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int value = (Integer) valueAnimator.getAnimatedValue();
                    ViewGroup.LayoutParams lp = mDismissView.getLayoutParams();
                    lp.height = value;
                    mDismissView.setLayoutParams(lp);
                }
            });

            final IssueDTO issue = ((IssueDTO) getAdapter().getItem(position));
            // Only watched issues are unwatched; swiping an unwatched issue still dismisses its
            // row.
            if (issue.isWatched()) {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put(ToggleWatchAsyncTask.ISSUE_KEY, issue);
                params.put(ToggleWatchAsyncTask.WATCH_STATE_KEY, !issue.isWatched());
                // The local flag is flipped before the request completes, and back if it fails; the
                // requested state is already stored in params.
                issue.setIsWatched(!issue.isWatched());
                new ToggleWatchAsyncTask() {
                    @Override
                    protected void onPostExecute(GenericLoader.GenericLoaderResponse<Boolean> result) {
                        if (result.hasError()) {
                            // there was a problem, so we return the issue to its original position,
                            // still watched
                            issue.setIsWatched(true);
                            ActivityStreamSwipeCallbacks.this.getIssueList().add(position, issue);
                        }
                        ActivityStreamSwipeCallbacks.this.getAdapter().notifyDataSetChanged();
                    }
                }.execute(params);
            }

            // The swipe is reported finished before the collapse animation starts, not when it
            // ends.
            getListener().onSwipeProcessFinished();
            swipeableView.onSwipeFinished();

            animator.start();
        }
    }

    @Override
    public void onStartSwipe(ListView listView, View v, final int pos, int direction) {
        // A positive direction shows the unfollow foreground layout; other directions keep the
        // base behaviour.
        if (direction > 0) {
            ((LateralSwipeableView) v).setLeftLayoutId(R.layout.layout_swipeable_unfollow_foreground_view);
        } else {
            super.onStartSwipe(listView, v, pos, direction);
        }
    }
}
