/*
 * Menu dialog with five issue actions; each tap dismisses the menu and then opens the matching
 * screen. Transitions and attachments open as new dialog fragments, while assign, comment and log
 * work are fragments added to R.id.fragments_holder in a back-stacked transaction that also hides
 * this menu. Those three are kept in fields, built with the issue at first use and a null
 * listener, and reused on later taps from the same menu. The issue comes from newInstance or,
 * after recreation, from an IssueContainer host.
 */
package com.elmevik.flyzuki.activities.fragments;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.activities.IssueContainer;
import com.elmevik.flyzuki.entities.IssueDTO;

public class OptionsDialogFragment extends ZukiBaseDialogFragment {
    private ViewGroup mMenu;
    private IssueDTO mIssue;

    private AssignUserOptionsFragment mAssignUserOptionsFragment;
    private AddCommentFragment mAddCommentFragment;
    private LogHoursFragment mLogHoursFragment;

    public OptionsDialogFragment() {
    }

    /**
     * The issue is held only in the field; the arguments bundle stays empty, so recreation depends
     * on onCreate finding it in the host.
     */
    public static OptionsDialogFragment newInstance(IssueDTO issue) {
        OptionsDialogFragment f = new OptionsDialogFragment();
        f.mIssue = issue;
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the issue is the host activity's again; a list's options menu has no
        // such host.
        if (mIssue == null && getActivity() instanceof IssueContainer) {
            mIssue = ((IssueContainer) getActivity()).getIssue();
        }
        // No frame with a full-screen theme; onCreateView also makes the window background
        // transparent.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Theme_AppCompat_Light);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_issue_options_menu,
                container, false);

        // A touch that reaches the root, outside any consuming menu item, closes the menu.
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return true;
            }
        });

        mMenu = (ViewGroup) v.findViewById(R.id.menu);

        bindOptions();

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return v;
    }

    private void bindOptions() {
        mMenu.findViewById(R.id.action_workflow).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each option closes the menu before starting its own fragment
                        // transaction.
                        dismiss();
                        showTransitionsDialog();
                    }
                });

        mMenu.findViewById(R.id.action_assign).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        showAssigneeDialog();
                    }
                });

        mMenu.findViewById(R.id.action_comment).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        showAddCommentDialog();
                    }
                });

        mMenu.findViewById(R.id.action_attach).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        showAddAttachmentsDialog();
                    }
                });

        mMenu.findViewById(R.id.action_log_work).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        showLogHoursDialog();
                    }
                });
    }

    public void showTransitionsDialog() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag(
                TransitionsDialogFragment.class.getName());
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        DialogFragment newFragment = TransitionsDialogFragment.newInstance(
                mIssue, null);
        newFragment.show(ft, "");
    }

    public void showAssigneeDialog() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment fragment = getFragmentManager().findFragmentByTag(
                AssignUserOptionsFragment.class.getName());
        // Built once per menu instance with the issue current at that moment; later taps reuse it.
        if (mAssignUserOptionsFragment == null) {
            mAssignUserOptionsFragment = AssignUserOptionsFragment.newInstance(
                    getIssue(), null);
        }

        // The fragment is added only when no fragment with its tag is in the manager; otherwise it
        // is just shown again.
        if (fragment == null) {
            ft.add(R.id.fragments_holder, mAssignUserOptionsFragment,
                    AssignUserOptionsFragment.class.getName());
        }
        // Hiding the menu and showing the target in one back-stacked transaction lets Back reverse
        // both together.
        ft.hide(this);
        ft.show(mAssignUserOptionsFragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    public void showAddCommentDialog() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment fragment = getFragmentManager().findFragmentByTag(
                AddCommentFragment.class.getName());
        if (mAddCommentFragment == null) {
            mAddCommentFragment = AddCommentFragment.newInstance(getIssue(),
                    null);
        }

        if (fragment == null) {
            ft.add(R.id.fragments_holder, mAddCommentFragment,
                    AddCommentFragment.class.getName());
        }
        ft.hide(this);
        ft.show(mAddCommentFragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    public void showAddAttachmentsDialog() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag(
                AddAttachmentsDialogFragment.class.getName());
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Both trailing arguments are null here.
        DialogFragment newFragment = AddAttachmentsDialogFragment.newInstance(
                mIssue, null, null);
        newFragment.show(ft, "");
    }

    public void showLogHoursDialog() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment fragment = getFragmentManager().findFragmentByTag(
                LogHoursFragment.class.getName());
        if (mLogHoursFragment == null) {
            // With a null listener, LogHoursFragment takes the host activity as its listener in
            // onAttach if the activity implements OnIssueWorkLoggedListener.
            mLogHoursFragment = LogHoursFragment.newInstance(getIssue(), null);
        }

        if (fragment == null) {
            ft.add(R.id.fragments_holder, mLogHoursFragment,
                    LogHoursFragment.class.getName());
        }
        ft.hide(this);
        ft.show(mLogHoursFragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Exposes the menu container so subclasses can reach the option views.
     */
    protected ViewGroup getMenu() {
        return mMenu;
    }

    protected IssueDTO getIssue() {
        return mIssue;
    }

    /**
     * Only affects options opened afterwards; cached fragments keep the issue they were built
     * with.
     */
    protected void setIssue(IssueDTO issue) {
        mIssue = issue;
    }

}
