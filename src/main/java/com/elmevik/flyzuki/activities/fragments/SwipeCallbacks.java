/*
 * Abstract base for the swipe callbacks of an issue list; it holds the shared issue list, the list
 * view, its adapter and the fragment that shows an options menu. A right swipe asks that fragment
 * to show its menu and passes this object along. When the menu closes, onOptionsMenuClosed slides
 * the row back and tells the touch listener the swipe is done. The touch listener must be set
 * through setListener before any menu closes, because the end of that animation calls it. Just
 * before a positive-direction swipe, the row's left layout is picked from the issue's watched
 * state.
 */
package com.elmevik.flyzuki.activities.fragments;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.entities.IssueDTO;
import com.elmevik.flyzuki.ui.LateralSwipeableView;
import com.elmevik.flyzuki.ui.SwipeDismissListViewTouchListener;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.List;

public abstract class SwipeCallbacks implements SwipeDismissListViewTouchListener.DismissCallbacks {

    private SwipeDismissListViewTouchListener mListener;
    private List<IssueDTO> mIssueList;
    private ListView mListView;
    private BaseAdapter mAdapter;
    private long mAnimationTime;
    private ZukiIssuesBaseFragment mMenuProvider;

    public SwipeCallbacks(List<IssueDTO> issueList, ListView listView, BaseAdapter adapter, ZukiIssuesBaseFragment menuProvider) {
        mIssueList = issueList;
        mListView = listView;
        mAdapter = adapter;
        // Reads the platform's short animation duration in milliseconds; the slide-back in
        // onOptionsMenuClosed uses it.
        mAnimationTime = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        mMenuProvider = menuProvider;
    }

    protected List<IssueDTO> getIssueList() {
        return mIssueList;
    }

    protected void setIssueList(List<IssueDTO> issueList) {
        mIssueList = issueList;
    }

    protected ListView getListView() {
        return mListView;
    }

    protected void setListView(ListView listView) {
        mListView = listView;
    }

    protected BaseAdapter getAdapter() {
        return mAdapter;
    }

    protected void setAdapter(BaseAdapter adapter) {
        mAdapter = adapter;
    }

    protected long getAnimationTime() {
        return mAnimationTime;
    }

    protected void setAnimationTime(long animationTime) {
        mAnimationTime = animationTime;
    }

    protected ZukiIssuesBaseFragment getMenuProvider() {
        return mMenuProvider;
    }

    protected void setMenuProvider(ZukiIssuesBaseFragment menuProvider) {
        mMenuProvider = menuProvider;
    }

    protected SwipeDismissListViewTouchListener getListener() {
        return mListener;
    }

    public void setListener(SwipeDismissListViewTouchListener listener) {
        mListener = listener;
    }

    @Override
    public void onDismiss(ListView listView, int position) {
        // The list is changed before the adapter is notified, because the adapter redraws from
        // this same list; the position must be inside the list.
        mIssueList.remove(position);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean canSwipe(int position) {
        // A position at or past the end of the issue list cannot swipe: with 3 issues, positions 0
        // to 2 swipe and 3 does not.
        return position < mIssueList.size();
    }

    public void onOptionsMenuClosed(View view, int position) {
        // Assumes every row view is a LateralSwipeableView; any other view throws
        // ClassCastException.
        final LateralSwipeableView swipeableView = (LateralSwipeableView) view;
        if (canSwipe(position)) {
            // Brings the row's container back to x offset 0 and full opacity; rows that fail
            // canSwipe are not animated and get no finish calls.
            ViewPropertyAnimator.animate(swipeableView.getContainer()).translationX(0).alpha(1).setDuration(mAnimationTime).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The touch listener is told first and the row view second; a null listener
                    // throws here.
                    mListener.onSwipeProcessFinished();
                    swipeableView.onSwipeFinished();
                    super.onAnimationEnd(animation);
                }
            });
        }
    }

    @Override
    public void onSwipedRight(ListView listView, View view, int position) {
        mMenuProvider.showOptionsMenu(view, position, this);
    }

    @Override
    public void onStartSwipe(ListView listView, View v, int position, int direction) {
        // Only a positive direction changes the left layout; other directions keep the one set
        // before.
        if (direction > 0) {
            IssueDTO issue = (IssueDTO) getAdapter().getItem(position);
            // A watched issue gets the unfollow layout and any other issue gets the follow layout.
            if (issue.isWatched()) {
                ((LateralSwipeableView) v).setLeftLayoutId(R.layout.layout_swipeable_unfollow_foreground_view);
            } else {
                ((LateralSwipeableView) v).setLeftLayoutId(R.layout.layout_swipeable_follow_foreground_view);
            }
        }
    }
}
