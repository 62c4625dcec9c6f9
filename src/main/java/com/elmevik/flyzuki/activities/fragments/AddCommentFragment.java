/*
 * Shows a full-screen editor for commenting on an issue, swapping in a custom action bar while
 * resumed and restoring the previous one on pause. Done is enabled only while the text is
 * non-empty. Pressing it fills mComment with the text and the logged-in user and runs an
 * AsyncLoaderTask that carries the comment in its params map. onExecute saves the comment through
 * the service, and onPostExecute adds the result to the issue, updates its comment fields and
 * notifies the listener. The editor then pops off the back stack; a failed save shows its error
 * and keeps the editor open. CommentVisibilityManager receives the same mComment instance the save
 * sends.
 */
package com.elmevik.flyzuki.activities.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;

import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.ZukiApp;
import com.elmevik.flyzuki.async.AsyncLoaderTask;
import com.elmevik.flyzuki.async.GenericLoader.GenericLoaderResponse;
import com.elmevik.flyzuki.async.LoaderTask;
import com.elmevik.flyzuki.entities.CommentDTO;
import com.elmevik.flyzuki.entities.IssueDTO;
import com.elmevik.flyzuki.entities.ProjectRoleDTO;
import com.elmevik.flyzuki.services.JiraFactory;
import com.elmevik.flyzuki.ui.CommentVisibilityManager;
import com.elmevik.flyzuki.utils.ErrorHandler;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class AddCommentFragment extends ZukiBaseFragment implements LoaderTask<CommentDTO> {

	private static final int LOADER_ID = (String.valueOf(AddCommentFragment.class) + ":LOADER_ID").hashCode();
	/**
	 * Key under which onDoneClick stores the comment and onExecute reads it back.
	 */
	private static final String COMMENT_KEY = "commentDTO";
	private static final String ISSUE_KEY = "issue";
	private View mPrevActionBarView;
	private ActionBar mActionBar;
	private View mActionBarView;
	private View mLoader;
    private View mDoneAction;
	/**
	 * Created once per fragment and reused, so the visibility manager and the save both work on
	 * this one object.
	 */
	private CommentDTO mComment = new CommentDTO();

	private OnIssueCommentedListener mListener;

	private ProjectRoleDTO mSelectedProjectRole;

	private CommentVisibilityManager mCommentVisibilityManager;

	private EditText mContent;

	private IssueDTO mIssue;


	public AddCommentFragment() {
		super();
	}
	
	/**
	 * The issue is also kept as JSON in the arguments, so a fragment the framework recreates reads
	 * it back in onCreate; onAttach finds the listener again.
	 */
	public static AddCommentFragment newInstance(IssueDTO issue, OnIssueCommentedListener listener) {
		AddCommentFragment f = new AddCommentFragment();
		Bundle args = new Bundle();
		args.putString(ISSUE_KEY, issue.toJSON());
		f.setArguments(args);
		
		f.mListener = listener;
		f.mIssue = issue;
		
		return f;
	}
	
	@Override
    public void onAttach(Activity activity) {
		// The host activity becomes the listener only when newInstance gave none.
		if (mListener == null && activity instanceof OnIssueCommentedListener) {
			mListener = (OnIssueCommentedListener) activity;
		}
		
	    super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mIssue == null) {
			mIssue = new IssueDTO();
			mIssue.loadFromJSON(getArguments().getString(ISSUE_KEY));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_comment_issue, container, false);
		
		// Requires the host to be an ActionBarActivity that already shows a custom action bar
		// view; the new bar copies that view's layout params so it fills the same space.
		mActionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
		mActionBarView = inflater.inflate(R.layout.layout_comment_issue_action_bar, null, false);
		mPrevActionBarView = mActionBar.getCustomView();
		mActionBarView.setLayoutParams(new LayoutParams(mPrevActionBarView.getLayoutParams()));
		mDoneAction = mActionBarView.findViewById(R.id.action_done);
		
		mLoader = v.findViewById(R.id.loader);

		mContent = (EditText) v.findViewById(R.id.content);
		mContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// StringUtils.isEmpty is true only for a zero-length string, so text of only
				// whitespace still enables done.
				if (StringUtils.isEmpty(s.toString()) ) {
					mDoneAction.setEnabled(false);
				} else {
					mDoneAction.setEnabled(true);
				}
			}
			
		});
		
		
		return v;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mCommentVisibilityManager = new CommentVisibilityManager(this, mIssue, mComment);
	}
	
	/**
	 * The custom bar is installed and its listeners are attached on every resume; back pops this
	 * fragment off the back stack.
	 */
	@Override
	public void onResume() {
		mActionBar.setCustomView(mActionBarView);
		mActionBarView.findViewById(R.id.action_back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
		mDoneAction.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onDoneClick(v);
			}
		});
		super.onResume();
	}
	
	private void onDoneClick(View v) {
		
		showPreloader();
		// The body is read from the view at click time; the watcher only toggles the button.
		mComment.setBody(((EditText) getView().findViewById(R.id.content)).getText().toString());
		mComment.setAuthor(ZukiApp.getApplication().getCacheManager().getLoggedInUser());

		Map<String, Object> params = new HashMap<String, Object>();
		params.put(COMMENT_KEY, mComment);
		new AsyncLoaderTask<CommentDTO>().setParamsMap(params).execute(this);
	}
	
	@Override
	public void onPause() {
		// Puts the previous action bar view back, so the host screen gets its own bar again when
		// this fragment leaves.
		mActionBar.setCustomView(mPrevActionBarView);
		super.onPause();
	}
	
	private void showPreloader() {
		mLoader.setVisibility(View.VISIBLE);
	}

	private void hidePreloader() {
		mLoader.setVisibility(View.GONE);
	}

	public void close() {
		getFragmentManager().popBackStack();
	}
	
	@Override
	public void onPostExecute(GenericLoaderResponse<CommentDTO> result,
			Map<String, Object> params) {
		// The loader is hidden either way; only success touches the issue and the listener and
		// closes the editor, a failure shows its error.
		hidePreloader();
		// Notify the listener that the Comment was added
		if (result.success()) {
			CommentDTO comment = result.getData();
			mIssue.getComments().add(comment);
			// Raises the stored comment maxResults by one to match the appended comment, so 5
			// becomes 6.
			mIssue.getFields().getComment().setMaxResults(mIssue.getFields().getComment().getMaxResults() + 1);
			mIssue.setLastCommentDate(comment.getUpdated());
			mIssue.getLastActivityDate();
			if (mListener != null) mListener.onIssueCommented(mIssue, comment);
			close();
		} else {
			ErrorHandler.handleException(result.getError(), getActivity());
		}
	}

	@Override
	public CommentDTO onExecute(Map<String, Object> params) throws Exception {
		// Runs in the background and takes the comment from params rather than from the field.
		return JiraFactory.getJiraServices().manageIssue().saveComment(mIssue, (CommentDTO)params.get(COMMENT_KEY));
	}

	@Override
	public boolean awaitingTaskResult(Map<String, Object> params) {
		// Lets the task deliver its result only while the host activity exists and is not
		// finishing.
		return getActivity() != null && !getActivity().isFinishing();
	}

	public static interface OnIssueCommentedListener {
		public void onIssueCommented(IssueDTO issue, CommentDTO comment);
	}
}
