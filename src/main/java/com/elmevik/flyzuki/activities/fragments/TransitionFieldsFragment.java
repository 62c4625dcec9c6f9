/*
 * Collects the values a workflow transition needs before it is sent: resolution, assignee, custom
 * fields and an optional comment, all written into one TransitionCreator. The resolution dialog
 * and the user list report back through onResolutionChanged and onAssigneeChanged, which update
 * both the labels and the creator. On confirm, the comment and the custom field values are added,
 * the creator goes to the completion listener and the fragment is popped. The creator is kept in a
 * field and as JSON in the arguments. When onCreate finds the field empty, it rebuilds the creator
 * from that JSON and sets mRecreated, so setUpResolution keeps the earlier choice. onResume
 * installs a custom action bar whose back and finish buttons drive the same flow.
 */
package com.elmevik.flyzuki.activities.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.ZukiApp;
import com.elmevik.flyzuki.activities.IssueContainer;
import com.elmevik.flyzuki.entities.CommentDTO;
import com.elmevik.flyzuki.entities.IssueDTO;
import com.elmevik.flyzuki.entities.ResolutionDTO;
import com.elmevik.flyzuki.entities.UserDTO;
import com.elmevik.flyzuki.entities.creators.TransitionCreator;
import com.elmevik.flyzuki.entities.metadata.ResolutionFieldDTO;
import com.elmevik.flyzuki.entities.transitions.AddCommentDTO;
import com.elmevik.flyzuki.ui.CommentVisibilityManager;
import com.elmevik.flyzuki.ui.customfields.CustomFieldsManager;
import com.elmevik.flyzuki.ui.utils.KeyboardUtils;
import com.elmevik.flyzuki.ui.utils.Resources;

import org.apache.commons.lang.StringUtils;

public class TransitionFieldsFragment extends ZukiBaseFragment implements ResolutionDialogFragment.OnResolutionChangeListener, UserListFragment.OnAssigneeChangeListener, Resources.ResourceCallback {

    public interface OnTransitionFieldsCompletedListener {
        void onTransitionFieldsCompleted(TransitionCreator transitionCreator);
    }

    private static final String TRANSITION_CREATOR_KEY = "TRANSITION_CREATOR";

    /**
     * Created on the first showAssigneeDialog call and reused on later openings.
     */
    private UserListFragment mUserListFragment;
    private TextView mResolutionTV;
    private TextView mAssigneeTV;
    private ImageView mAssigneeIconIV;
    private ActionBar mActionBar;
    private TransitionCreator mTransitionCreator;
    private IssueDTO mIssue;
    private OnTransitionFieldsCompletedListener mOnTransitionFieldsCompletedListener;
    private CustomFieldsManager mCustomFieldsManager;
    private TextView mCommentTV;
    private CommentVisibilityManager mCommentVisibilityManager;
    /**
     * The same instance goes to CommentVisibilityManager in onViewCreated and is filled in by
     * checkComment on confirm.
     */
    private CommentDTO mComment = new CommentDTO();
    /**
     * True only when onCreate rebuilt the creator from the arguments.
     */
    private boolean mRecreated;

    public static TransitionFieldsFragment newInstance(TransitionCreator transitionCreator, IssueDTO issue,
                                                       OnTransitionFieldsCompletedListener onTransitionFieldsCompletedListener) {
        final TransitionFieldsFragment f = new TransitionFieldsFragment();
        final Bundle args = new Bundle();
        // The creator is also kept as JSON in the arguments and a listener fragment as the
        // target, so that onCreate gets them back after recreation, with the issue of the host.
        args.putString(TRANSITION_CREATOR_KEY, transitionCreator.toJSON());
        f.setArguments(args);
        f.mTransitionCreator = transitionCreator;
        f.mIssue = issue;
        f.mOnTransitionFieldsCompletedListener = onTransitionFieldsCompletedListener;
        // Only a fragment can be a target; a listener that is not a fragment lives only in the
        // field and is not restored by onCreate.
        if (onTransitionFieldsCompletedListener instanceof Fragment) {
            f.setTargetFragment((Fragment) onTransitionFieldsCompletedListener, 0);
        }
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_add_transition_fields, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mCommentTV = (TextView) view.findViewById(R.id.comment);

        // Both helpers use getView(), which is only set once onCreateView has returned, so they
        // run here and not in onCreate.
        setUpResolution();
        setUpAssignee();
        // Gets the transition's field definitions and the issue's current field values; confirm
        // later reads the required values back from it.
        mCustomFieldsManager = new CustomFieldsManager(this,
                mTransitionCreator.getTransition().getFields().attributes(),
                getIssue().getFields().attributes());

        mCommentVisibilityManager = new CommentVisibilityManager(this, mIssue, mComment);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // mActionBar is null until the first onResume; showing this fragment again after the user
        // list brings back the finish button that showAssigneeDialog hid.
        if (!hidden && getActionBar() != null) {
            getActionBar().getCustomView().findViewById(R.id.action_finish).setVisibility(View.VISIBLE);
        }
        super.onHiddenChanged(hidden);
    }

    private void setUpResolution() {
        final View resolutionWrapper = getView().findViewById(R.id.resolution_wrapper);
        ResolutionFieldDTO resolutionField =
                mTransitionCreator.getTransition().getFields().getResolutionField();

        // Null when the transition has no resolution field; the section is then hidden and the
        // creator's resolution is left alone.
        if (resolutionField != null) {
            resolutionWrapper.setVisibility(View.VISIBLE);
            mResolutionTV = (TextView) getView().findViewById(R.id.resolution);
            // Preselects the first offered resolution so a value is set even if the user never
            // opens the dialog, or keeps the one picked before a recreation; an empty resolution
            // list throws here.
            ResolutionDTO resolution = mRecreated ? mTransitionCreator.getFields().getResolution()
                    : resolutionField.getResolutions().get(0);
            mTransitionCreator.getFields().setResolution(resolution);
            onResolutionChanged(mTransitionCreator, resolution);
            resolutionWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showResolutionDialog();
                }
            });
        } else {
            resolutionWrapper.setVisibility(View.GONE);
        }
    }

    private void setUpAssignee() {
        mAssigneeIconIV = (ImageView) getView().findViewById(R.id.assignee_icon);
        mAssigneeTV = (TextView) getView().findViewById(R.id.assignee);
        final View assigneeWrapper = getView().findViewById(R.id.assignee_wrapper);
        // The section shows only if the transition defines an assignee field; the label and icon
        // are filled only when the issue already has an assignee, otherwise the layout's defaults
        // stay.
        if (mTransitionCreator.getTransition().getFields().getAssignee() != null) {
            assigneeWrapper.setVisibility(View.VISIBLE);
            if (getIssue().getAssignee() != null) {
                onAssigneeChanged(getIssue(), getIssue().getAssignee());
            }
            assigneeWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAssigneeDialog();
                }
            });
        } else {
            assigneeWrapper.setVisibility(View.GONE);
        }
    }

    public void showResolutionDialog() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // A dialog already shown under the same tag is removed in the same transaction, so two are
        // never stacked; the back stack entry lets Back close the dialog.
        Fragment prev = getFragmentManager().findFragmentByTag(ResolutionDialogFragment.class.getName());
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        ResolutionDialogFragment newFragment = ResolutionDialogFragment.newInstance(
                mTransitionCreator, this);
        newFragment.show(ft, ResolutionDialogFragment.class.getName());
    }

    public void showAssigneeDialog() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        Fragment fragment = getFragmentManager().findFragmentByTag(UserListFragment.class.getName());

        if (mUserListFragment == null) {
            mUserListFragment = UserListFragment.newInstance(getIssue(), this);
        }

        // The list is added only if the manager does not hold it yet; otherwise the existing one
        // is just shown again.
        if (fragment == null) {
            ft.add(R.id.fragments_holder, mUserListFragment, UserListFragment.class.getName());
        }

        mUserListFragment.setSaveUser(false);

        // Hides this fragment instead of replacing it, so its view and the typed comment stay;
        // popping the entry shows it again and onHiddenChanged runs.
        ft.hide(this);
        ft.show(mUserListFragment);
        ft.addToBackStack(null);
        ft.commit();

        // The finish button stays hidden while the user list is on screen.
        getActionBar().getCustomView().findViewById(R.id.action_finish).setVisibility(View.GONE);
    }

    @Override
    public void onResolutionChanged(TransitionCreator transitionCreator, ResolutionDTO resolution) {
        String resolutionName = null;
        // A null resolution clears the label.
        if (resolution != null) {
            resolutionName = resolution.getName();
        }
        mResolutionTV.setText(resolutionName);
        // A dialog recreated after a rotation picks into its own copy of the creator, so the
        // choice is stored on this fragment's creator, the one that is sent, and in its arguments
        // for a recreation of this fragment.
        mTransitionCreator.getFields().setResolution(resolution);
        getArguments().putString(TRANSITION_CREATOR_KEY, mTransitionCreator.toJSON());
    }

    @Override
    public void onAssigneeChanged(IssueDTO issue, UserDTO user) {

        if (user != null) {
            mAssigneeTV.setText(user.getDisplayName());
            // The drawable returned now is shown at once; when the load completes,
            // onLoadedResource may set the image again.
            Drawable userImage = Resources.getInstance().loadAsync(this, user.getAvatarUrls().getBig());
            mAssigneeIconIV.setImageDrawable(userImage);
        } else {
            mAssigneeTV.setText(R.string.unassigned);
            mAssigneeIconIV.setImageResource(R.drawable.img_user_zero_state);
        }
        // A null user is stored too, meaning unassigned.
        mTransitionCreator.getFields().setAssignee(user);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Assumes the host is an ActionBarActivity; the bar is set up again on every resume.
        mActionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();

        mActionBar.setCustomView(R.layout.layout_add_transition_fields_action_bar);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.show();

        final View actionBarView = mActionBar.getCustomView();

        actionBarView.findViewById(R.id.action_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null name and flags 0, this pops only the topmost back stack entry.
                getFragmentManager().popBackStack(null, 0);
            }
        });
        actionBarView.findViewById(R.id.action_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmClick(v);
            }
        });
        ((TextView) actionBarView.findViewById(R.id.transition_name)).setText(mTransitionCreator.getTransition().getName());

        // The keyboard is shown on resume and hidden on pause using the comment view's window
        // token.
        KeyboardUtils.show(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        KeyboardUtils.hide(getActivity(), mCommentTV.getWindowToken());
    }

    public boolean onConfirmClick(View v) {
        // The comment and the custom field values are written into the creator before the listener
        // receives it; the fragment is popped after that.
        checkComment();
        retrieveRequiredFieldsValues();
        mOnTransitionFieldsCompletedListener.onTransitionFieldsCompleted(mTransitionCreator);
        getFragmentManager().popBackStack();
        return true;
    }

    private void checkComment() {
        String commentBody = mCommentTV.getText().toString();
        // A non-empty comment is added as one add-comment entry authored by the logged-in user;
        // empty text removes the "comment" update so none is sent.
        if (StringUtils.isNotEmpty(commentBody)) {
            mComment.setBody(commentBody);
            mComment.setAuthor(ZukiApp.getApplication().getCacheManager().getLoggedInUser());
            AddCommentDTO addComment = new AddCommentDTO();
            addComment.setAdd(mComment);
            mTransitionCreator.getAndInitializeUpdateField("comment").add(addComment);
        } else {
            mTransitionCreator.getAndInitializeUpdate().remove("comment");
        }
    }

    private void retrieveRequiredFieldsValues() {
        // putAll overwrites any attribute already stored under the same key.
        mTransitionCreator.getFields().attributes().putAll(mCustomFieldsManager.retrieveRequiredFieldsValues());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate; this fragment adds no options menu items.
        setHasOptionsMenu(false);
        super.onCreate(savedInstanceState);
        // Only null when the framework rebuilt the fragment through its no-argument constructor,
        // since newInstance always sets it.
        if (mTransitionCreator == null) {
            mTransitionCreator = new TransitionCreator();
            mTransitionCreator.loadFromJSON(getArguments().getString(TRANSITION_CREATOR_KEY));
            mRecreated = true;
            mOnTransitionFieldsCompletedListener = (OnTransitionFieldsCompletedListener) getTargetFragment();
            // The issue comes back only when the host activity implements IssueContainer;
            // otherwise it stays null.
            if (getActivity() instanceof IssueContainer) {
                mIssue = ((IssueContainer) getActivity()).getIssue();
            }
        }
    }

    public boolean addToBackStack() {
        return true;
    }

    public ActionBar getActionBar() {
        return mActionBar;
    }

    public IssueDTO getIssue() {
        return mIssue;
    }

    @Override
    public void onLoadedResource(String url, Drawable resource, Object lastCaller) {
        // Sets the icon only when the url is the big avatar of the issue's current assignee; other
        // loads are ignored.
        if (getIssue().getAssignee() != null
                && url.equals(getIssue().getAssignee().getAvatarUrls().getBig())) {
            mAssigneeIconIV.setImageDrawable(resource);
        }
    }

    @Override
    public boolean isAvailableToReceive(Object lastCaller) {
        // Accepts every result, whoever started the load.
        return true;
    }
}
