package com.elmevik.flyzuki.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.entities.AttachmentDTO;
import com.elmevik.flyzuki.ui.utils.Resources;
import com.elmevik.flyzuki.utils.FileUtil;

import java.io.FileInputStream;
import java.util.List;

/**
 * Pager of image attachments that registers itself on the given ViewPager and reports to a
 * listener when items are deleted.
 */
public class AttachmentsPagerAdapter extends PagerAdapter {
    //We actually have our list of AttachmentDTO on mAttachments
    private List<AttachmentDTO> mAttachments;
    //mContext will be used to create a layout inflater
    private final Context mContext;
    //View pager will be used to call its setAdapter
    private final ViewPager mViewPager;
    //Interface to know when the list of attachments is empty or have at least one
    private AttachmentsPagerAdapterStateListener mStateListener;

    public AttachmentsPagerAdapter(FragmentActivity context, ViewPager viewPager, List<AttachmentDTO> attachments,
                                    AttachmentsPagerAdapterStateListener listener) {
        mContext = context;
        mViewPager = viewPager;
        mAttachments = attachments;
        mStateListener = listener;

        // Setting the adapter here means callers must not set it again themselves.
        mViewPager.setAdapter(this);

        ((ViewGroup) mViewPager.getParent()).setClipChildren(false);
        mViewPager.setOffscreenPageLimit(3);

        // 100 dp converted to pixels, e.g. 200 px on a density of 2.0, used as a negative page
        // margin.
        int marginInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,
                                                            mContext.getResources().getDisplayMetrics());
        mViewPager.setPageMargin(-marginInPixels);
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

    @Override
    public int getCount() {
        return mAttachments.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final View view = LayoutInflater.from(mContext).inflate(R.layout.layout_image_attachment_item,
                container, false);
        container.addView(view);

        final ImageView iv = (ImageView) view.findViewById(R.id.image);
        //When clicked, we remove the current view (tag) from the list of attachments
        view.findViewById(R.id.action_delete).setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(android.view.View v) {
                int itemPosition = -1;
                //This tag will save the position of the wrapper (this) on the list of attachments
                if (view.getTag() != null) {
                    itemPosition = (Integer) view.getTag();
                }

                // The position tag is set at the end of instantiateItem; without it no item is
                // removed.
                if (itemPosition >= 0) {
                    mAttachments.remove(itemPosition);
                    notifyDataSetChanged();

                    if (mStateListener != null) {
                        if (!mAttachments.isEmpty()) {
                            mStateListener.onAdapterChanged();
                        } else {
                            mStateListener.onAdapterEmpty();
                        }
                    }
                }
            }
        });

        // Loads the bitmap on demand when the attachment holds none; if the file can't be read the
        // bitmap stays null and the page shows no image.
        AttachmentDTO attachment = mAttachments.get(position);

        if (attachment.getBitmap() == null) {
            setImageToAttachment(attachment);
        }

        if (attachment.getBitmap() != null) {
            float height = mContext.getResources().getDimension(R.dimen.layout_image_attachment_height);
            // Scales to the fixed item height and keeps the aspect ratio: height 200, a 400x800 bitmap
            // gives width 100.
            BitmapDrawable b = Resources.getInstance().scaleToCache(attachment.getFilename(), attachment.getBitmap(),
                    (int) (height / attachment.getBitmap().getHeight() * attachment.getBitmap().getWidth()), (int) height);

            iv.setImageDrawable(b);
        }
        //The image keeps a reference to its AttachmentDTO
        iv.setTag(attachment);

        //For always using the latest position to the wrapper (view) we do this:
        view.setTag(Integer.valueOf(position));

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView((View) object);
    }

    /**
     * Loads the bitmap from the attachment's filename (used as a file path) and sets
     * its bitmap, size and mime type
     */
    public static void setImageToAttachment(AttachmentDTO attachment) {
        Bitmap b = getImage(attachment.getFilename());
        if (b != null) {
            attachment.setBitmap(b);

            attachment.setSize(FileUtil.getBitmapSize(b));
        }

        // The mime type is set even when the bitmap couldn't be decoded.
        attachment.setMimeType(FileUtil.getMimeType(attachment.getFilename()));
    }

    /**
     * Returns null on any failure, which is logged and not thrown.
     */
    public static Bitmap getImage(String path) {
        Bitmap bMap = null;

        try {
            FileInputStream in = new FileInputStream(path);
            bMap = Resources.getInstance().decodeSampledBitmapFromResourceMemOpt(in, 1);
        } catch(Exception e){
            Log.e("Error reading file", e.toString());
        }

        return bMap;
    }

    /**
     * This method is necessary to make the images dynamically added to the ViewPager
     */
    @Override
    public int getItemPosition(Object object){
        int index;

        // After a deletion there are more child pages than items, so every page is recreated.
        if (mViewPager.getChildCount() > mAttachments.size()) {
            //This index makes the view recreated
            index = PagerAdapter.POSITION_NONE;
        } else {
            View v = (View) object;
            index = mViewPager.indexOfChild(v);

            // A page whose stored position differs from its child index is treated as stale and
            // recreated.
            if (v.getTag() == null || (Integer) v.getTag() != index) {
                //This index makes the view recreated
                index = PagerAdapter.POSITION_NONE;
            }
        }

        return index;
    }

    public static interface AttachmentsPagerAdapterStateListener {
        /**
         * Called when the list of attachments changes and still has at least one item,
         * or when it becomes empty
         */
        public void onAdapterChanged();
        public void onAdapterEmpty();
    }
}
