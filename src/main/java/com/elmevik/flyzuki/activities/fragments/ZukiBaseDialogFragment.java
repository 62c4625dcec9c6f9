package com.elmevik.flyzuki.activities.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.elmevik.flyzuki.ui.utils.AnalyticsUtils;

/**
 * Base dialog fragment that keeps the dialog's visibility across pause, hide and recreation, so a
 * dialog hidden before a restart stays hidden.
 */
public class ZukiBaseDialogFragment extends DialogFragment {

    public static final String SAVED_IS_SHOWN_KEY = ZukiBaseDialogFragment.class.getName() + ":isDialogShown";
    /**
     * Defaults to true, so a new dialog with no saved state is shown on its first start.
     */
    private boolean mWasShown = true;

    /*
    * Cuando se inicia el fragment, si mWasShown, se muestra el cuadro de dialogo
    * */
    @Override
    public void onStart() {
        AnalyticsUtils.fragmentStart(this);
        super.onStart();
        if(mWasShown){
            getDialog().show();
        }else{
            getDialog().hide();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Evaluated after super.onPause; if the dialog is null the result is false and the next
        // onStart hides it.
        mWasShown = (getDialog() != null) && getDialog().isShowing() && getDialog().getWindow().getDecorView().isShown();
    }

    /*
    * Guarda en que estado se encuentra.
    * */
    @Override
    public void onHiddenChanged(boolean hidden){
        super.onHiddenChanged(hidden);
        mWasShown = (getDialog() != null) && getDialog().isShowing() && getDialog().getWindow().getDecorView().isShown();
    }

    /*
    * Cuando se crea el la actividad hija, tengo que cargar el estado de visibilidad del fragment
    * que contiene la actividad hija.
    * */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(savedInstanceState != null) {
            // A missing key reads as false, so a bundle without this entry hides the dialog.
            mWasShown = savedInstanceState.getBoolean(SAVED_IS_SHOWN_KEY);
        }
    }

    /*
    * Guarda en el bundle del estado del fragment el estado de visibilidad
    * */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(SAVED_IS_SHOWN_KEY, mWasShown);
    }
}
