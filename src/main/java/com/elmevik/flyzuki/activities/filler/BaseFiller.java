/*
 * Base for classes that copy an object of type T into views: subclasses implement the ViewGroup
 * overload, and the activity overload finds the window's content root and delegates to it.
 */
package com.elmevik.flyzuki.activities.filler;

import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

public abstract class BaseFiller<T> {

    private FragmentActivity mActivity;

    public BaseFiller(FragmentActivity activity){
        mActivity = activity;
    }

    public void fill(T object, FragmentActivity activity) {
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);

        fill(object, root);
    }

    public abstract void fill(T object, ViewGroup root);

    public FragmentActivity getActivity() {
        return mActivity;
    }
}
