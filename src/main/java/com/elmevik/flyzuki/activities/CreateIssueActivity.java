/*
 * Builds a new issue and shows a project list for it, using create-issue metadata taken from the
 * app cache or fetched through a loader. onCreate first restores the issue from saved state, then
 * onPostCreate reads the cached metadata and finds or adds the project list fragment. If metadata
 * is cached, its projects go straight to the fragment; otherwise loadInBackground fetches it,
 * caches it and colours its projects, and onLoadFinished stores it and hands the projects over.
 * The issue survives recreation as JSON under a key built from the class name.
 */
package com.elmevik.flyzuki.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;

import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.ZukiApp;
import com.elmevik.flyzuki.activities.fragments.CreateIssueProjectListFragment;
import com.elmevik.flyzuki.async.GenericLoader;
import com.elmevik.flyzuki.entities.IssueDTO;
import com.elmevik.flyzuki.entities.wrappers.CreateMetadataWrapper;
import com.elmevik.flyzuki.services.JiraFactory;
import com.elmevik.flyzuki.utils.ProjectColorManager;

public class CreateIssueActivity
	extends ZukiBaseActivity
	implements IssueContainer, CreateIssueMetadataContainer, GenericLoader.LoaderCallbacksFinishedListener<CreateMetadataWrapper>,
		GenericLoader.DataLoader<CreateMetadataWrapper>
{
	public final static String CREATE_META_KEY = "createMeta";

	public final static String WAS_ISSUE_CREATED_KEY = "wasIssueCreated";

	/**
	 * Derived from the class name, so every instance of this activity uses the same id and
	 * restartLoader replaces any earlier load.
	 */
	private final int LOADER_ID = (getClass().getName() + ":CreateMetadataLoader").hashCode();

	private CreateMetadataWrapper mCreateMeta;

	private CreateIssueProjectListFragment mProjectListFragment;

	private IssueDTO mIssue;

	public CreateIssueActivity(){
		// Starting with an empty issue means getIssue never returns null; saved state can later
		// overwrite its contents.
		this.mIssue = new IssueDTO();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Done before super.onCreate so fragments restored during it already see the saved issue
		// through getIssue.
		checkIssueFromSavedInstanceState(savedInstanceState);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_issue);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setCustomView(R.layout.layout_create_issue_action_bar);
		actionBar.setDisplayShowCustomEnabled(true);
   }

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		// Null when nothing was cached under CREATE_META_KEY, which sends control to the loader
		// below.
		mCreateMeta = (CreateMetadataWrapper) ZukiApp.getApplication().getObjectFromCache(CREATE_META_KEY);

		// A recreated activity gets its project list back from the fragment manager.
		mProjectListFragment = (CreateIssueProjectListFragment) getSupportFragmentManager().findFragmentByTag(CreateIssueProjectListFragment.class.getName());
		if(mProjectListFragment == null){
			mProjectListFragment = new CreateIssueProjectListFragment();
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(R.id.fragments_holder, mProjectListFragment, CreateIssueProjectListFragment.class.getName());
			ft.commit();
		}

		if(mCreateMeta != null){
			// A new fragment gets the projects right after commit(), before it is attached, so
			// onProjectsLoaded must cope with running before its views exist.
			mProjectListFragment.onProjectsLoaded(mCreateMeta.getProjects());
		}
		else{
			startCreateMetadataLoad();
		}

		super.onPostCreate(savedInstanceState);
	}

	public void startCreateMetadataLoad()
	{
		// Restart so the metadata is always fetched again
		getSupportLoaderManager().restartLoader(LOADER_ID, null,
			new GenericLoader.GenericLoaderCallbacksImpl<CreateMetadataWrapper>(this, null, this));
	}

	@Override
	public IssueDTO getIssue()
	{
		return this.mIssue;
	}

	@Override
	public void onLoadFinished(Loader<GenericLoader.GenericLoaderResponse<CreateMetadataWrapper>> loader,
							   GenericLoader.GenericLoaderResponse<CreateMetadataWrapper> result)
	{
		// On failure the fields stay as they were and the fragment receives no projects.
		if (result.success()) {
			this.mCreateMeta = result.getData();
			this.mProjectListFragment.onProjectsLoaded(mCreateMeta.getProjects());
		}
	}

	@Override
	public CreateMetadataWrapper loadInBackground(int loaderId, Bundle args)
		throws Exception
	{
		// Fetch, cache, then colour the projects, so the loader result and later reads of
		// getCreateIssueMetadata both come from this one metadata object.
		CreateMetadataWrapper meta = JiraFactory.getJiraServices().manageIssue().createMeta();
		ZukiApp.getApplication().addObjectToCache(CREATE_META_KEY, meta);
		ProjectColorManager.setColorsToProjects(meta.getProjects());
		return meta;
	}

	@Override
	public void onBackPressed()
	{
		int fragmentCount = getSupportFragmentManager().getBackStackEntryCount();
		// Back first undoes fragment transactions added to the back stack; only with an empty
		// stack does the activity handle it.
		if(fragmentCount > 0){
			getSupportFragmentManager().popBackStack();
		}
		else {
			super.onBackPressed();
		}
	}

	@Override
	public CreateMetadataWrapper getCreateIssueMetadata()
	{
		return mCreateMeta;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// This key must match the one read in checkIssueFromSavedInstanceState.
		outState.putString(getClass().getName() + ":issue", this.mIssue.toJSON());
		super.onSaveInstanceState(outState);
	}

	private void checkIssueFromSavedInstanceState(Bundle savedInstanceState)
	{
		// Restores only when a bundle exists and holds the key, so a first launch keeps the empty
		// issue.
		if(savedInstanceState != null && savedInstanceState.containsKey(getClass().getName() + ":issue")){
			this.mIssue.loadFromJSON(savedInstanceState.getString(getClass().getName() + ":issue"));
		}
	}
}
