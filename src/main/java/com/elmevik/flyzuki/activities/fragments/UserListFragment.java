/*
 * Lists the users an issue can be assigned to, with a search box that filters the list as the user
 * types, and applies the user's choice. A loader fetches the assignable users: for a saved issue
 * they come from the issue key, for an unsaved one from the project key. An "Unassigned" entry is
 * placed first. For a saved issue, when saving is enabled, a pick is sent to the Jira service
 * through AsyncLoaderTask; onPostExecute then records a changelog entry, updates the issue and
 * notifies the listener. Otherwise the issue is only updated locally. Both paths end by popping
 * the back stack; a failed save shows its error and keeps the list open instead.
 */
package com.elmevik.flyzuki.activities.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.adapters.UserListAdapter;
import com.elmevik.flyzuki.async.AsyncLoaderTask;
import com.elmevik.flyzuki.async.GenericLoader;
import com.elmevik.flyzuki.async.LoaderTask;
import com.elmevik.flyzuki.entities.AvatarUrlsDTO;
import com.elmevik.flyzuki.entities.ChangelogHistoryItemDTO;
import com.elmevik.flyzuki.entities.IssueDTO;
import com.elmevik.flyzuki.entities.UserDTO;
import com.elmevik.flyzuki.services.JiraFactory;
import com.elmevik.flyzuki.ui.LoadableListViewAdapter;
import com.elmevik.flyzuki.ui.LoadableListViewArrayAdapterBase;
import com.elmevik.flyzuki.ui.utils.KeyboardUtils;
import com.elmevik.flyzuki.utils.ErrorHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserListFragment extends ZukiBaseListFragment implements LoaderTask<Void>, GenericLoader.LoaderCallbacksFinishedListener<List<UserDTO>>,
        GenericLoader.DataLoader<List<UserDTO>> {

    public interface OnAssigneeChangeListener {
        void onAssigneeChanged(IssueDTO issue, UserDTO user);
    }

    /**
     * Params key for the chosen user; its value is null when "Unassigned" was picked.
     */
    public static final String USER_KEY = "USER";
    public static final String USERS_KEY = "USERS";
    private static final String ISSUE_KEY = "ISSUE";

    // Local
    private LoadableListViewAdapter<ArrayAdapter<UserDTO>> mAdapter;
    private OnAssigneeChangeListener mListener;
    private IssueDTO mIssue;
    /**
     * Guards against starting a second load while one is running; onLoadFinished clears it.
     */
    private boolean mLoading;
    private View mLoader;
    /**
     * Backing list of the wrapped UserListAdapter; it is only changed in place, so the adapter
     * keeps seeing it.
     */
    private List<UserDTO> mUsers = new ArrayList<>();
    private EditText mSearchTV;
    /**
     * When false, a pick only updates the local issue and never calls the service.
     */
    private boolean mSaveUser = true;

    // Final
    private final static int LOADER_ID = (String.valueOf(IssueTypesDialogFragment.class) + ":LOADER_ID").hashCode();

    public static UserListFragment newInstance(IssueDTO issue, OnAssigneeChangeListener listener) {
        UserListFragment f = new UserListFragment();
        f.mIssue = issue;
        f.mListener = listener;
        Bundle args = new Bundle();
        // Kept as JSON too, so a fragment the framework recreates reads the issue back in onCreate.
        args.putString(ISSUE_KEY, issue.toJSON());
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        // When no listener was given, as after recreation, falls back to the parent fragment that
        // holds this list, else to the host activity, and throws if that does not implement
        // OnAssigneeChangeListener.
        if (mListener == null) {
            mListener = (OnAssigneeChangeListener) (getParentFragment() instanceof OnAssigneeChangeListener
                    ? getParentFragment() : activity);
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(
                R.layout.fragment_assign_issue_users_list, container,
                false);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        UserListAdapter userListAdapter = UserListAdapter.newInstance(getActivity(), mUsers, getListView());
        // Wraps the user adapter so the list can show a loading state until the first load
        // finishes.
        mAdapter = new LoadableListViewArrayAdapterBase<>(getActivity(), -1, userListAdapter);
        mLoader = view.findViewById(R.id.loader);
        mSearchTV = (EditText) view.findViewById(R.id.search);
        mSearchTV.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit refilters the user adapter by the current search text.
                userListAdapter.getFilter().filter(s);
            }
        });
        setListAdapter(mAdapter);
        showUsers();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the soft keyboard whenever the fragment resumes.
        KeyboardUtils.hide(getActivity(), getView().getWindowToken());
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        onUserClick((UserDTO) l.getAdapter().getItem(position));

        super.onListItemClick(l, v, position, id);
    }

    public void onUserClick(UserDTO user) {
        Map<String, Object> params = new HashMap<>();
        // The "Unassigned" entry from getUnassignedUser has no self value set, so it becomes null;
        // null is what goes to the service and onto the issue as the assignee.
        if (user.getSelf() == null){
            user = null;
        }
        params.put(USER_KEY, user);
        // Blocks further clicks while the change is being applied.
        getListView().setEnabled(false);
        // An issue without an id has not been saved, so its assignee is only set locally; the same
        // happens when mSaveUser is false.
        if (mIssue.getId() != null && mSaveUser) {
            showPreloader();
            new AsyncLoaderTask<Void>().setParamsMap(params)
                    .execute(this);
        } else {
            mIssue.setAssignee(user);
            mListener.onAssigneeChanged(mIssue, user);
            close();
        }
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
    public void onPostExecute(GenericLoader.GenericLoaderResponse<Void> result, Map<String, Object> params) {
        hidePreloader();
        // On failure nothing is changed: the error is shown and the list stays open for another
        // pick.
        if (result.success()) {
            UserDTO user = (UserDTO) params.get(USER_KEY);
            // This must run before setAssignee, because the changelog entry reads the previous
            // assignee from mIssue.
            createChangelogEvent(user);
            mIssue.setAssignee(user);
            mListener.onAssigneeChanged(mIssue, user);
            close();
        } else {
            ErrorHandler.handleException(result.getError(), getActivity());
            getListView().setEnabled(true);
        }
    }

    private void createChangelogEvent(UserDTO user) {
        ChangelogHistoryItemDTO item = new ChangelogHistoryItemDTO();
        item.setField(ChangelogHistoryItemDTO.ChangelogEvents.ASSIGNEE.eventName());
        item.setFieldType(ChangelogHistoryItemDTO.FieldTypes.JIRA.fieldName());
        // A null user means the issue was unassigned
        if (user != null) {
            item.setTo(user.getName());
            item.setToString(user.getDisplayName());
        }
        // An issue that had no assignee leaves the "from" values of the entry unset.
        if (mIssue.getAssignee() != null) {
            item.setFrom(mIssue.getAssignee().getName());
            item.setFromString(mIssue.getAssignee().getDisplayName());
        }
        mIssue.createChangelogEvent(item);
    }

    @Override
    public Void onExecute(Map<String, Object> params) throws Exception {
        JiraFactory.getJiraServices().manageIssue().changeAssignee(mIssue, (UserDTO) params.get(USER_KEY));
        return null;
    }

    @Override
    public boolean awaitingTaskResult(Map<String, Object> params) {
        return getActivity() != null && !getActivity().isFinishing();
    }

    @Override
    public void onLoadFinished(Loader<GenericLoader.GenericLoaderResponse<List<UserDTO>>> loader, GenericLoader.GenericLoaderResponse<List<UserDTO>> data) {
        if (data.success()) {
            mUsers.clear();
            mUsers.addAll(data.getData());
            // The "Unassigned" entry is put back at the top after every successful load.
            mUsers.add(0, getUnassignedUser());
            mAdapter.setLoadingAndNotify(false);
            // Reapplies any search text typed while the load was running, so the results match the
            // filter.
            mAdapter.getWrappedAdapter().getFilter().filter(mSearchTV.getText());
        } else {
            Toast.makeText(getActivity(), data.getError().getMessage(), Toast.LENGTH_LONG).show();
        }
        mLoading = false;
    }

    public UserDTO getUnassignedUser() {
        UserDTO unassignedUser = new UserDTO();
        unassignedUser.setAvatarUrls(new AvatarUrlsDTO());
        unassignedUser.setName(getString(R.string.unassigned));
        return unassignedUser;
    }

    @Override
    public List<UserDTO> loadInBackground(int loaderId, Bundle args) throws Exception {
        // Saved issues get users assignable to that issue; unsaved ones get users assignable in
        // their project.
        return mIssue.getId() != null ? JiraFactory.getJiraServices().manageMetadata().getAssignableUsers(mIssue.getKey()) :
                JiraFactory.getJiraServices().manageMetadata().getProjectAssignableUsers(mIssue.getProject().getKey());
    }

    private void startUsersLoad() {
        if (!mLoading) {
            mLoading = true;
            getLoaderManager().restartLoader(LOADER_ID, null, new GenericLoader.GenericLoaderCallbacksImpl<List<UserDTO>>(this, null,
                    this));
        }

    }

    public void showUsers() {
        if (!mLoading) {
            // Only an empty list triggers a load; otherwise the existing users are redrawn.
            if (mUsers.isEmpty()) {
                mAdapter.setLoading(true);
                startUsersLoad();
            } else {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Must be set before a user is clicked; onUserClick reads it.
     */
    public void setSaveUser(boolean saveUser) {
        mSaveUser = saveUser;
    }

}
