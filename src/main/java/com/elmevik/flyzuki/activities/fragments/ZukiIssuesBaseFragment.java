package com.elmevik.flyzuki.activities.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.ZukiApp;
import com.elmevik.flyzuki.activities.IssueDetailsActivity;
import com.elmevik.flyzuki.adapters.IssueListAdapter;
import com.elmevik.flyzuki.async.GenericLoader;
import com.elmevik.flyzuki.entities.IssueDTO;
import com.elmevik.flyzuki.entities.SearchDTO;
import com.elmevik.flyzuki.exceptions.ZukiBaseException;
import com.elmevik.flyzuki.ui.LoadableListViewAdapter;
import com.elmevik.flyzuki.ui.LoadableListViewArrayAdapterBase;
import com.elmevik.flyzuki.ui.SwipeDismissListViewTouchListener;
import com.elmevik.flyzuki.utils.DateUtil;
import com.elmevik.flyzuki.utils.ErrorHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Paged, pull-to-refresh issue list; subclasses supply the search through getIssuesSearch.
 */
public abstract class ZukiIssuesBaseFragment extends ZukiBaseListFragment implements
		GenericLoader.DataLoader<SearchDTO>, GenericLoader.LoaderCallbacksFinishedListener<SearchDTO> {
	public static final int ISSUES_QUANTITY = 25;
	protected int amount = ISSUES_QUANTITY;
	/**
	 * Same value for every instance, so two such fragments sharing one LoaderManager share this
	 * loader.
	 */
	public final int LOADER_ID = (ZukiIssuesBaseFragment.class.getName() + ":IssuesLoader")
			.hashCode();
	protected int layout = R.layout.fragment_home_list;

	private List<IssueDTO> mIssueList = new ArrayList<IssueDTO>();
	private LoadableListViewAdapter<ArrayAdapter<IssueDTO>> mAdapter;
	private PullToRefreshListView mListView;
    private SearchDTO lastSearchDTO;
    private boolean pulling;
	
	protected List<IssueDTO> getIssueList() {
		return mIssueList;
	};

	protected Comparator<IssueDTO> getComparator() {
		return mIssueComparator;
	}
	
    /**
     * Newest first: arguments are reversed so later last-activity dates sort earlier.
     */
    private Comparator<IssueDTO> mIssueComparator = new Comparator<IssueDTO>() {
        @Override
        public int compare(IssueDTO lhs, IssueDTO rhs) {
            return DateUtil.compare(rhs.getLastActivityDate(), lhs.getLastActivityDate());
        }
    };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(this.layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		setZeroState();
        mListView = (PullToRefreshListView) getView().findViewById(R.id.pull_to_refresh_list);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getCurrentSearchDTO().resetIndex();
				loadData();
			}
		});
        mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
        	@Override
        	public void onLastItemVisible() {
        		// The pulling flag blocks a second page request until handleIssues clears it.
        		if (! issuesLastPage() && ! ZukiIssuesBaseFragment.this.pulling) {
        			ZukiIssuesBaseFragment.this.pulling = true;
            		getCurrentSearchDTO().nextPage();
        			loadData();
        		}
        	}
		});
        mAdapter = new LoadableListViewArrayAdapterBase<>(getActivity(),
                -1, createAdapter());
        mAdapter.setLoading(true);

        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        // Loads only when nothing is shown and more pages may exist.
        if ((mIssueList.isEmpty() && (lastSearchDTO == null || !getCurrentSearchDTO().isLastPage()))) {
            loadData();
        }
        super.onResume();
    }

    /**
     * Set the zero state Title and image
     */
    private void setZeroState() {
    	ImageView zeroStateImage = (ImageView)getView().findViewById(R.id.zero_state_image);
    	if (zeroStateImage != null) {
    		zeroStateImage.setImageResource(getZeroStateImageResource());
    	}
    	TextView zeroStateMessage = (TextView)getView().findViewById(R.id.zero_state_message);
    	zeroStateMessage.setText(getZeroStateMessageResource());
	}

	/**
     * Manda a cargar los Issues.
     */
	private void loadData() {
        getLoaderManager().restartLoader(LOADER_ID, null,
        		new GenericLoader.GenericLoaderCallbacksImpl<>(this, null, this));
	}
    

	@Override
    public void onLoadFinished(Loader<GenericLoader.GenericLoaderResponse<SearchDTO>> loader, final GenericLoader.GenericLoaderResponse<SearchDTO> data) {
        // Posts to the main thread so the list is not changed inside the loader callback.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (data.hasError()) {
                    // A failed next page is asked for again at the next scroll, and the pull or
                    // page load ends as it does on success.
                    if (pulling) {
                        lastSearchDTO.setStartAt(lastSearchDTO.getStartAt() - lastSearchDTO.getMaxResults());
                    }
                    mListView.onRefreshComplete();
                    pulling = false;
                    ErrorHandler.handleException(data.getError(), getActivity(), true);
                } else {
                    handleIssues(data.getData());
                }
            }
        });
    }
	
	@Override
	public SearchDTO loadInBackground(int loaderId, Bundle args) throws Exception {
		return getIssuesSearch();
	}
	
    /**
     * This method returns the SearchDTO used to update this fragment's issues.
     * Useful to be implemented in the subclasses of ZukiIssuesBaseFragment
     * @return SearchDTO object
     */
    public abstract SearchDTO getIssuesSearch() throws ZukiBaseException;

	/**
     * Procesa la lista de Issues que se obtuvieron y los muestra.
     *
     * @param searchDTO resultado de la busqueda con los Issues
     */
    public void handleIssues(SearchDTO searchDTO) {
		mListView.onRefreshComplete();
		pulling = false;
        if (searchDTO != null) {
            // Kept as the pagination state; the next page and isFirstPage checks read from it.
            this.lastSearchDTO= searchDTO;
            searchDTO.transferNamesToIssues();
            refreshDataWithIssues(searchDTO.getIssues());
        }
    }


    /*
    * Una de las desventajas que se puede encontrar es que si queremos una lista infinaita hay que chequear estas condiciones en
    * todos lados.
    * */
    public void refreshDataWithIssues(List<IssueDTO> issues){

        // A first-page result replaces the list; later pages append.
        if(lastSearchDTO.isFirstPage()){
            mIssueList.clear();
        }

        // Adds only the issues not yet present, so a page that overlaps the list, because issues
        // arrived between fetches, adds no duplicates.
        for (IssueDTO issue : issues) {
            if (!mIssueList.contains(issue)) {
                mIssueList.add(issue);
            }
        }

        // Turns off the loading row once the last page is in, e.g. a first page of total 20 with
        // max results 25.
        if (lastSearchDTO.isLastPage()) {
            mAdapter.setLoading(false);
        }

        getIssuesAdapter().notifyDataSetChanged();

        ListView lv = mListView.getRefreshableView();
        SwipeCallbacks swipeCallbacks = createSwipeCallbacks();
        // A new swipe listener is built on every refresh so its callbacks see the current list.
        SwipeDismissListViewTouchListener touchListener = new SwipeDismissListViewTouchListener(getListView(), swipeCallbacks);
        swipeCallbacks.setListener(touchListener);
        lv.setOnTouchListener(touchListener);

    }

    public void removeIssue(IssueDTO issue) {
        if (mIssueList != null) {
            mIssueList.remove(issue);
        }
    }

	protected ArrayAdapter<IssueDTO> getIssuesAdapter() {
		return mAdapter.getWrappedAdapter();
	}
	
    protected ArrayAdapter<IssueDTO> createAdapter() {
        return new IssueListAdapter(getActivity(), R.layout.layout_activity_item, mIssueList);
    }
    
    protected SwipeCallbacks createSwipeCallbacks() {
        return new BasicSwipeCallbacks(mIssueList, getListView(), getIssuesAdapter(), this);
    }

    
  
    /**
     * Muestra los detalles de un Issue.
     *
     * @param l ListView.
     * @param v View.
     * @param position Posicion del item.
     * @param id Id del item.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
    	IssueDTO issue = (IssueDTO) l.getAdapter().getItem(position);
        if (issue != null) {
            Intent i = new Intent(getActivity(), IssueDetailsActivity.class);
            i.putExtra("default_tab", getIssueDetailsTab());
            // The issue goes to the details screen through the app's temporary object store, not
            // as an extra.
            ZukiApp.getApplication().addTempObject("issue", issue);
	        startActivityForResult(i, 1);
        }
    	super.onListItemClick(l, v, position, id);
    }

    public String getIssueDetailsTab() {
        return "details";
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if (resultCode == Activity.RESULT_OK) {
    		// Request code 1 matches the startActivityForResult above.
    		if (requestCode == 1) {
    			if (data.getBooleanExtra("issueUpdated", false)) {
    			}
    			//TODO: no habria que ordenar siempre, solo cuando se agrega un item?
	            Collections.sort(getIssueList(), getComparator());
	    		getIssuesAdapter().notifyDataSetChanged();
    		}
    	}
    	super.onActivityResult(requestCode, resultCode, data);
    }

    public boolean issuesLastPage(){
        // With no search yet this reports the last page, so scrolling down loads nothing before
        // the first load.
        if(lastSearchDTO == null) return  true;
        return lastSearchDTO.isLastPage();
    }

	protected void clearPagination(){
		lastSearchDTO = null;
	}

    protected SearchDTO getCurrentSearchDTO(){
        // Starts a search at index 0 with amount results per page, 25 by default.
        if(lastSearchDTO == null) lastSearchDTO = new SearchDTO(0, amount);
        return lastSearchDTO;
    }

	protected SearchDTO getLastSearchDTO(){
		if(lastSearchDTO == null){
			lastSearchDTO = new SearchDTO(0, amount);
		}else{
			// Unlike getCurrentSearchDTO, each call after the first advances a page.
			lastSearchDTO.nextPage();
		}
		return lastSearchDTO;
	}
	
	public void showOptionsMenu(View view, int pos, SwipeCallbacks callbacks) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Drops any open options dialog so only one is shown.
        Fragment prev = getFragmentManager().findFragmentByTag("OptionsDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        //TODO: esto capaz que antes de usarlo, hay que hacerlo IsResumed()
        DialogFragment newFragment = ListOptionsDialogFragment.newInstance(view, pos, callbacks, mIssueList.get(pos));

        // Shows only while the activity is alive; otherwise the transaction is never committed.
        if(!(getActivity() == null || getActivity().isFinishing())){
                newFragment.show(ft, "OptionsDialog");
        }
	}
	
	
	/*****
	 * 
	 * Public Methods
	 *
	 *****/
	
	/**
	 * Checks whether the object is already inside the list
	 * @param iss Issue object
	 * @return true if this object has already been added
	 */

	public boolean hasIssue(IssueDTO iss){
		return mIssueList.contains(iss); 
	}

    /**
     * calls the pull to refresh method to refresh the data with a nice animation.
     */
    public void refresh() {
        mListView.setRefreshing();
        // The library's setRefreshing only shows the spinner; it does not call the refresh listener.
        getCurrentSearchDTO().resetIndex();
        loadData();
    }

    public void goToTop() {
        getListView().setSelection(0);
    }

	/*****
	 * 
	 * Override Methods
	 *
	 *****/
	public int getZeroStateImageResource() {
		return R.drawable.img_zerostate_all;
	}
	
	public int getZeroStateMessageResource() {
		return R.string.issues_zerostate_all;
	}
}
