/*
 * Opens the issue options dialog for one row of a list and, on dismiss, tells the swipe callbacks
 * which view and position were involved.
 */
package com.elmevik.flyzuki.activities.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.elmevik.flyzuki.entities.IssueDTO;

public class ListOptionsDialogFragment extends OptionsDialogFragment {

    private View mView;
    private int mPosition;
    private SwipeCallbacks mSwipeCallbacks;

    public static ListOptionsDialogFragment newInstance(
            View view, int position, SwipeCallbacks swipeCallbacks, IssueDTO issue) {
        ListOptionsDialogFragment f = new ListOptionsDialogFragment();
        f.setIssue(issue);
        // View, position and callbacks are kept only in fields, not in the arguments, so they are
        // null or zero after recreation.
        f.mView = view;
        f.mPosition = position;
        f.mSwipeCallbacks = swipeCallbacks;
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (mSwipeCallbacks != null) {
            mSwipeCallbacks.onOptionsMenuClosed(mView, mPosition);
        }
        super.onDismiss(dialog);
    }

}
