package com.elmevik.flyzuki.ui;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

/**
 * Touch listener for a ListView whose rows are {@link LateralSwipeableView}s. A row dragged
 * sideways moves its content and shows the overlay of that side. Past half the width, or on a
 * fling, the content leaves the row and the callbacks get onSwipedLeft or onSwipedRight; otherwise
 * it slides back. Positions given to the callbacks are adapter positions (header rows are not
 * counted). After a completed swipe no other swipe starts until onSwipeProcessFinished is called.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

    /**
     * Direction given to onStartSwipe when the content moves to the left.
     */
    public static final int DIRECTION_LEFT = 1;
    /**
     * Direction given to onStartSwipe when the content moves to the right.
     */
    public static final int DIRECTION_RIGHT = -1;

    private final int mSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private final long mAnimationTime;

    private final ListView mListView;
    private final DismissCallbacks mCallbacks;
    private int mViewWidth = 1;

    private float mDownX;
    private float mDownY;
    private boolean mSwiping;
    private int mSwipingSlop;
    private int mDirection;
    private VelocityTracker mVelocityTracker;
    private int mDownPosition;
    private LateralSwipeableView mDownView;
    private boolean mSwipeInProcess;

    /**
     * What happens to a swiped row is up to these callbacks.
     */
    public interface DismissCallbacks {
        /**
         * Whether the row at this position may be swiped.
         */
        boolean canSwipe(int position);

        /**
         * Called once when a row starts moving sideways, with DIRECTION_LEFT or DIRECTION_RIGHT.
         */
        void onStartSwipe(ListView listView, View view, int position, int direction);

        void onSwipedLeft(ListView listView, View view, int position);

        void onSwipedRight(ListView listView, View view, int position);

        /**
         * Removes the row of this position; called by the callbacks themselves when a swipe
         * dismisses it.
         */
        void onDismiss(ListView listView, int position);
    }

    public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
        ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
        mSlop = vc.getScaledTouchSlop();
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        mAnimationTime = listView.getContext().getResources().getInteger(
                android.R.integer.config_shortAnimTime);
        mListView = listView;
        mCallbacks = callbacks;
    }

    /**
     * Ends the swipe process of the last swiped row, so the next swipe can start.
     */
    public void onSwipeProcessFinished() {
        mSwipeInProcess = false;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (mViewWidth < 2) {
            mViewWidth = mListView.getWidth();
        }

        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (mSwipeInProcess) {
                    return false;
                }

                // Finds the row under the finger.
                Rect rect = new Rect();
                int x = (int) motionEvent.getX();
                int y = (int) motionEvent.getY();
                for (int i = 0; i < mListView.getChildCount(); i++) {
                    View child = mListView.getChildAt(i);
                    child.getHitRect(rect);
                    if (rect.contains(x, y)) {
                        if (child instanceof LateralSwipeableView) {
                            int position = mListView.getPositionForView(child) - mListView.getHeaderViewsCount();
                            if (position >= 0 && mCallbacks.canSwipe(position)) {
                                mDownView = (LateralSwipeableView) child;
                                mDownPosition = position;
                            }
                        }
                        break;
                    }
                }

                if (mDownView != null) {
                    mDownX = motionEvent.getRawX();
                    mDownY = motionEvent.getRawY();
                    mVelocityTracker = VelocityTracker.obtain();
                    mVelocityTracker.addMovement(motionEvent);
                }
                return false;
            }

            case MotionEvent.ACTION_CANCEL: {
                if (mVelocityTracker == null) {
                    break;
                }

                if (mSwiping) {
                    slideBack(mDownView);
                }
                reset();
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (mVelocityTracker == null) {
                    break;
                }

                float deltaX = motionEvent.getRawX() - mDownX;
                mVelocityTracker.addMovement(motionEvent);
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocityX = mVelocityTracker.getXVelocity();
                float absVelocityX = Math.abs(velocityX);
                float absVelocityY = Math.abs(mVelocityTracker.getYVelocity());
                boolean swiped = false;
                boolean swipedLeft = false;
                if (mSwiping && Math.abs(deltaX) > mViewWidth / 2) {
                    swiped = true;
                    swipedLeft = deltaX < 0;
                } else if (mSwiping && mMinFlingVelocity <= absVelocityX && absVelocityX <= mMaxFlingVelocity
                        && absVelocityY < absVelocityX) {
                    // A fling counts only in the direction the row was dragged.
                    swiped = (velocityX < 0) == (deltaX < 0);
                    swipedLeft = velocityX < 0;
                }

                if (swiped) {
                    finishSwipe(mDownView, mDownPosition, swipedLeft);
                } else if (mSwiping) {
                    slideBack(mDownView);
                }
                reset();
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (mVelocityTracker == null) {
                    break;
                }

                mVelocityTracker.addMovement(motionEvent);
                float deltaX = motionEvent.getRawX() - mDownX;
                float deltaY = motionEvent.getRawY() - mDownY;
                if (!mSwiping && Math.abs(deltaX) > mSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    mSwiping = true;
                    mSwipingSlop = (deltaX > 0 ? mSlop : -mSlop);
                    mListView.requestDisallowInterceptTouchEvent(true);

                    // The list stops its own handling of this gesture (scroll, press, click).
                    MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    mListView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }

                if (mSwiping) {
                    int direction = deltaX < 0 ? DIRECTION_LEFT : DIRECTION_RIGHT;
                    if (direction != mDirection) {
                        mDirection = direction;
                        mCallbacks.onStartSwipe(mListView, mDownView, mDownPosition, direction);
                        if (direction == DIRECTION_LEFT) {
                            mDownView.onLeftSwipe();
                        } else {
                            mDownView.onRightSwipe();
                        }
                    }

                    View content = mDownView.getContainer();
                    ViewHelper.setTranslationX(content, deltaX - mSwipingSlop);
                    ViewHelper.setAlpha(content, Math.max(0f, Math.min(1f,
                            1f - 2f * Math.abs(deltaX) / mViewWidth)));
                    return true;
                }
                break;
            }
        }
        return false;
    }

    /**
     * Moves the content out of the row, then tells the callbacks.
     */
    private void finishSwipe(final LateralSwipeableView swipedView, final int position, final boolean left) {
        mSwipeInProcess = true;
        ViewPropertyAnimator.animate(swipedView.getContainer())
                .translationX(left ? -mViewWidth : mViewWidth)
                .alpha(0)
                .setDuration(mAnimationTime)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The animator is shared by the view: the listener is cleared so later
                        // animations of this view do not call it again.
                        ViewPropertyAnimator.animate(swipedView.getContainer()).setListener(null);
                        if (left) {
                            mCallbacks.onSwipedLeft(mListView, swipedView, position);
                        } else {
                            mCallbacks.onSwipedRight(mListView, swipedView, position);
                        }
                    }
                });
    }

    /**
     * Moves the content back in place and hides the overlays.
     */
    private void slideBack(final LateralSwipeableView swipedView) {
        ViewPropertyAnimator.animate(swipedView.getContainer())
                .translationX(0)
                .alpha(1)
                .setDuration(mAnimationTime)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        ViewPropertyAnimator.animate(swipedView.getContainer()).setListener(null);
                        swipedView.onSwipeFinished();
                    }
                });
    }

    private void reset() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
        }
        mVelocityTracker = null;
        mDownX = 0;
        mDownY = 0;
        mDownView = null;
        mDownPosition = ListView.INVALID_POSITION;
        mSwiping = false;
        mDirection = 0;
    }
}
