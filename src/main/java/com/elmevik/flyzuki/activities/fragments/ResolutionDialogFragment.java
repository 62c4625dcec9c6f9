/*
 * Shows a dialog for picking a resolution during a transition. The resolutions come from the
 * transition creator's resolution field, not from the network, so the progress bar is hidden as
 * soon as the view exists. A click writes the resolution into the creator's fields, tells the
 * listener and dismisses. After recreation onCreate rebuilds the creator and its resolution list
 * from the JSON in the arguments.
 */
package com.elmevik.flyzuki.activities.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.adapters.ResolutionsAdapter;
import com.elmevik.flyzuki.entities.ResolutionDTO;
import com.elmevik.flyzuki.entities.creators.TransitionCreator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResolutionDialogFragment extends ZukiBaseDialogFragment {

    public static final String RESOLUTION_KEY = "RESOLUTION";
    private static final String TRANSITION_CREATOR_KEY = "TRANSITION_CREATOR";

    private static final int LOADER_ID = (String.valueOf(ResolutionDialogFragment.class) + ":"
            + "LOADER_ID").hashCode();

    private ProgressBar mLoader;
    private ListView mListView;
    private TransitionCreator mTransitionCreator;
    /**
     * Filled once, from newInstance or from onCreate, and handed to the adapter in onViewCreated.
     */
    private List<ResolutionDTO> mResolutions = new ArrayList<ResolutionDTO>();
    private ResolutionsAdapter mAdapter;
    private OnResolutionChangeListener mListener;

    public static ResolutionDialogFragment newInstance(TransitionCreator transitionCreator,
                                                       OnResolutionChangeListener listener) {
        ResolutionDialogFragment fragment = new ResolutionDialogFragment();
        Bundle args = new Bundle();
        // The creator is also kept as JSON in the arguments and a listener fragment as the
        // target, so that onCreate and onAttach get them back after recreation.
        args.putString(TRANSITION_CREATOR_KEY, transitionCreator.toJSON());
        fragment.setArguments(args);
        fragment.mTransitionCreator = transitionCreator;
        fragment.mListener = listener;
        if (listener instanceof Fragment) {
            fragment.setTargetFragment((Fragment) listener, 0);
        }
        // The resolutions are read from the creator's transition; a null list leaves the dialog's
        // list empty.
        List<ResolutionDTO> resolutions = fragment.mTransitionCreator.getTransition().getFields()
                .getResolutionField().getResolutions();

        if (resolutions != null) {
            fragment.mResolutions.clear();
            fragment.mResolutions.addAll(resolutions);
        }

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (mListener == null) {
            // Throws ClassCastException if the target fragment or, without one, the activity does
            // not implement the interface.
            mListener = (OnResolutionChangeListener) (getTargetFragment() != null ? getTargetFragment() : activity);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null creator means the fragment was recreated, so the creator is rebuilt from its JSON
        // and the resolutions are read again from it.
        if (mTransitionCreator == null) {
            mTransitionCreator = new TransitionCreator();
            mTransitionCreator.loadFromJSON(getArguments().getString(TRANSITION_CREATOR_KEY));
            mResolutions.addAll(mTransitionCreator.getTransition().getFields().getResolutionField().getResolutions());
        }
        setStyle(STYLE_NO_FRAME, R.style.Theme_AppCompat_Light);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.layout_issue_components_dialog, container, false);

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = (ListView) view.findViewById(android.R.id.list);
        mLoader = (ProgressBar) view.findViewById(R.id.loader);

        mAdapter = new ResolutionsAdapter(getActivity(), mResolutions);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                onResolutionClick((ResolutionDTO) adapterView.getItemAtPosition(i));
            }
        });

        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();

                return true;
            }

        });

        // Every resolution is already known here, so the list is shown at once with no load.
        showResolutions();
    }

    public void showResolutions() {

        hidePreloader();

        // indexOf compares with equals, so the result is -1 when the creator has no resolution yet
        // or it is not in the list.
        mAdapter.setSelected(mResolutions.indexOf(mTransitionCreator.getFields().getResolution()));
        mAdapter.notifyDataSetChanged();
    }

    private void hidePreloader() {
        mLoader.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
    }

    public void onResolutionClick(final ResolutionDTO resolution) {

        Map<String, Object> params = new HashMap<String, Object>();
        params.put(RESOLUTION_KEY, resolution);

        // Disabled so a second click cannot fire before the dialog closes.
        mListView.setEnabled(false);
        // The resolution is stored in the creator before the listener is called, so the listener
        // already gets the updated creator.
        mTransitionCreator.getFields().setResolution(resolution);
        mListener.onResolutionChanged(mTransitionCreator, resolution);
        dismiss();
    }

    public interface OnResolutionChangeListener {
        void onResolutionChanged(TransitionCreator transitionCreator, ResolutionDTO resolution);
    }
}
