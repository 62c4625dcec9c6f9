/*
 * Handles a left swipe on an issue row by toggling whether the issue is watched. The row's content
 * slides back in from the left while the issue's flag is flipped locally and the adapter is
 * redrawn at once. ToggleWatchAsyncTask then sends the new state, and the list is redrawn again
 * when it finishes.
 */
package com.elmevik.flyzuki.activities.fragments;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.elmevik.flyzuki.async.GenericLoader;
import com.elmevik.flyzuki.async.ToggleWatchAsyncTask;
import com.elmevik.flyzuki.entities.IssueDTO;
import com.elmevik.flyzuki.ui.LateralSwipeableView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BasicSwipeCallbacks extends SwipeCallbacks {

    public BasicSwipeCallbacks(List<IssueDTO> issueList, ListView listView,
            BaseAdapter adapter, ZukiIssuesBaseFragment menuProvider) {
        super(issueList, listView, adapter, menuProvider);
    }

    @Override
    public void onSwipedLeft(ListView listView, View view, final int position) {
        final LateralSwipeableView swipeableView = (LateralSwipeableView) view;
        // Rows that canSwipe rejects get no animation and no change.
        if (canSwipe(position)) {
            //toggle watched status
            ViewHelper.setTranslationX(swipeableView.getContainer(),
                    -swipeableView.getContainer().getWidth());
            ViewPropertyAnimator.animate(swipeableView.getContainer())
                    .translationX(0)
                    .alpha(1)
                    .setDuration(getAnimationTime())
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            getListener().onSwipeProcessFinished();
                            swipeableView.onSwipeFinished();
                            super.onAnimationEnd(animation);
                        }
                    });
            // The same two finish calls are also posted on the container to run after the
            // animation time, independently of the animator listener.
            swipeableView.getContainer().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getListener().onSwipeProcessFinished();
                    swipeableView.onSwipeFinished();
                }
            }, getAnimationTime());

            final IssueDTO issue = (IssueDTO) getAdapter().getItem(position);
            Map<String, Object> params = new HashMap<String, Object>();
            params.put(ToggleWatchAsyncTask.ISSUE_KEY, issue);
            // This is read before the flip on the next step, so an unwatched issue sends true;
            // swapping the two steps would send the old state.
            params.put(ToggleWatchAsyncTask.WATCH_STATE_KEY, !issue.isWatched());

            issue.setIsWatched(!issue.isWatched());
            getAdapter().notifyDataSetChanged();

            new ToggleWatchAsyncTask() {
                @Override
                protected void onPostExecute(GenericLoader.GenericLoaderResponse<Boolean> result) {
                    // Redraws once the request returns; a failed one flips the flag back first.
                    if (result.hasError()) {
                        issue.setIsWatched(!issue.isWatched());
                    }
                    getAdapter().notifyDataSetChanged();
                }
            }.execute(params);
        }
    }
}
