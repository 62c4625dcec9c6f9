/*
 * A FrameLayout that holds one content container plus two full-size overlay frames, inflated from
 * the left and right layout IDs. onRightSwipe and onLeftSwipe first pin the view's height, then
 * show one overlay and hide the other; onSwipeFinished hides both. The addView overloads all go
 * through delegateAddView. That method keeps the overlays as direct children, takes the first
 * other child as the container, and forwards any later child into that container.
 */
package com.elmevik.flyzuki.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elmevik.flyzuki.R;

public class LateralSwipeableView extends FrameLayout {

    private ViewGroup mContainer;
    private FrameLayout mLeftForegroundView;
    private FrameLayout mRightForegroundView;

    /**
     * Either layout can be replaced at runtime through setRightLayoutId and setLeftLayoutId.
     */
    private int mRightLayoutId = R.layout.layout_swipeable_right_foreground_view;
    private int mLeftLayoutId = R.layout.layout_swipeable_unfollow_foreground_view;

    public LateralSwipeableView(Context context) {
        super(context);
        init(context, null);
    }

    public LateralSwipeableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LateralSwipeableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Each overlay is inflated with this view as the parent for layout parameters but not attached
     * to it, then placed inside its own MATCH_PARENT frame.
     */
    private void init(Context context, AttributeSet attrs) {
        mLeftForegroundView = new FrameLayout(context);
        mLeftForegroundView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mLeftForegroundView.addView(LayoutInflater.from(context).inflate(mLeftLayoutId, this, false));

        mRightForegroundView = new FrameLayout(context);
        mRightForegroundView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mRightForegroundView.addView(LayoutInflater.from(context).inflate(mRightLayoutId, this, false));

        if (getChildCount() > 1)
            throw new RuntimeException("LateralSwipeableView can only host one child");
        if (getChildCount() > 0)
            mContainer = (ViewGroup) getChildAt(0);

        // Both overlays are inserted at index 0, so the right one ends up first and the left one
        // second. A content child added later is drawn above both, since FrameLayout draws later
        // children on top.
        addView(mLeftForegroundView, 0);
        addView(mRightForegroundView, 0);
    }

    public ViewGroup getContainer() {
        return mContainer;
    }

    @Override
    public void addView(View child) {
        if (delegateAddView(child))
            mContainer.addView(child);
        else
            super.addView(child);
    }

    @Override
    public void addView(View child, int index) {
        if (delegateAddView(child))
            mContainer.addView(child, index);
        else
            super.addView(child, index);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (delegateAddView(child))
            mContainer.addView(child, index, params);
        else
            super.addView(child, index, params);
    }

    @Override
    public void addView(View child, int width, int height) {
        if (delegateAddView(child))
            mContainer.addView(child, width, height);
        else
            super.addView(child, width, height);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        if (delegateAddView(child))
            mContainer.addView(child, params);
        else
            super.addView(child, params);
    }

    /**
     * Has a side effect: the call itself may assign mContainer, so it is meant to be called only
     * from the addView overloads.
     */
    public boolean delegateAddView(View child) {
        boolean delegate = false;

        if (child == mLeftForegroundView || child == mRightForegroundView)
            delegate = false;
        else {
            // While only the two overlays are present, the child becomes the container and is
            // added to this frame; for example, the child inflated from XML arrives as the third
            // child. Every child after that goes inside the container. The container child must be
            // a ViewGroup or the cast throws.
            if (getChildCount() <= 2)
                mContainer = (ViewGroup) child;
            else
                delegate = true;
        }

        return delegate;
    }

    private void onSwipe() {
        // If the view is 120 px tall and neither overlay measures 120, the layout params height is
        // set to 120. This fixes the size before an overlay is shown, and onSwipeFinished does not
        // undo it.
        if (mustRelayout()) {
            ViewGroup.LayoutParams lp = getLayoutParams();
            lp.height = getHeight();
            setLayoutParams(lp);
            invalidate();
        }
    }

    private boolean mustRelayout() {
        // Relayout happens only when both overlay frames exist and neither one's measured height
        // matches the current height.
        return mLeftForegroundView != null && mRightForegroundView != null && mLeftForegroundView.getMeasuredHeight() != getHeight() && mRightForegroundView.getMeasuredHeight() != getHeight();
    }

    public void onRightSwipe() {
        onSwipe();
        mLeftForegroundView.setVisibility(GONE);
        mRightForegroundView.setVisibility(VISIBLE);
    }

    public void onLeftSwipe() {
        onSwipe();
        mLeftForegroundView.setVisibility(VISIBLE);
        mRightForegroundView.setVisibility(GONE);
    }

    /**
     * Hides both overlays and requests a layout; the height pinned by onSwipe stays in the layout
     * params.
     */
    public void onSwipeFinished() {
        mLeftForegroundView.setVisibility(GONE);
        mRightForegroundView.setVisibility(GONE);
        requestLayout();
    }

    /**
     * The overlay is re-inflated only when the ID actually changes, which replaces the overlay
     * frame's previous contents.
     */
    public void setRightLayoutId(int layoutId) {
        if (mRightLayoutId != layoutId) {
            mRightLayoutId = layoutId;
            mRightForegroundView.removeAllViews();
            mRightForegroundView.addView(LayoutInflater.from(getContext()).inflate(layoutId, this, false));
        }
    }

    public void setLeftLayoutId(int layoutId) {
        if (mLeftLayoutId != layoutId) {
            mLeftLayoutId = layoutId;
            mLeftForegroundView.removeAllViews();
            mLeftForegroundView.addView(LayoutInflater.from(getContext()).inflate(layoutId, this, false));
        }
    }

}
