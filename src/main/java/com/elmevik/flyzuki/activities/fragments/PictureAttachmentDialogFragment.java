package com.elmevik.flyzuki.activities.fragments;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.ui.utils.Resources;

/**
 * Full-screen frameless dialog that shows one picture and closes on any touch; it receives the
 * drawable through the Resources callback when it was not ready on first request.
 */
public class PictureAttachmentDialogFragment extends ZukiBaseDialogFragment implements Resources.ResourceCallback {

    private static final String URL_KEY = "URL";

    private ImageView mView;
    private String mUrl;

    public static PictureAttachmentDialogFragment newInstance(String url) {

        PictureAttachmentDialogFragment fragment = new PictureAttachmentDialogFragment();

        // The URL is also kept in the arguments bundle, so a fragment recreated by the system gets
        // it back in onCreate.
        fragment.mUrl = url;

        Bundle args = new Bundle();
        args.putString(URL_KEY, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUrl = getArguments().getString(URL_KEY);
        setStyle(STYLE_NO_FRAME, R.style.Theme_AppCompat_Light);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.layout_issue_picture_attachment, container, false);

        v.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return true;
            }

        });


        // A colour value of 0 is fully transparent, so the window background does not cover the
        // area around the layout.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        mView = (ImageView) v.findViewById(R.id.image);
        this.setOrLoadImage(mUrl, mView);

        return v;
    }

    /**
     * Shows the drawable at once when loadAsync returns one; on null nothing is set here and
     * onLoadedResource calls back into this method once the resource is available.
     */
    private void setOrLoadImage(String item, ImageView imageView) {
        final Drawable drawable = Resources.getInstance().loadAsync(this, item);

        if (drawable != null) {
            imageView.setImageDrawable(drawable);
        }
    }

    @Override
    public boolean isAvailableToReceive(Object lastCaller) {
        // Callbacks are accepted while the fragment is added, also before its dialog is shown, so a
        // load that finishes meanwhile is not lost and one that finishes after dismissal is dropped.
        return isAdded();
    }

    @Override
    public void onLoadedResource(String resourceUrl, Drawable resource,
                                 Object lastCaller) {
        // The loaded drawable argument is ignored; the image is fetched again by the stored URL,
        // which relies on loadAsync now returning it rather than starting another load.
        setOrLoadImage(mUrl, mView);
    }
}
