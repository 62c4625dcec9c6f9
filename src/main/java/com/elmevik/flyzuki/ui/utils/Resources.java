package com.elmevik.flyzuki.ui.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;

import com.elmevik.flyzuki.ZukiApp;
import com.elmevik.flyzuki.async.AsyncLoaderTask;
import com.elmevik.flyzuki.async.GenericLoader;
import com.elmevik.flyzuki.async.LoaderTask;
import com.elmevik.flyzuki.exceptions.ZukiBaseException;
import com.elmevik.flyzuki.services.JiraFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Singleton that fetches images by URL on a background task, caches them in the application
 * resource map, and calls back every callback bound to that URL on the main thread.
 */
public class Resources implements LoaderTask<Void>, GenericLoader.LoaderCallbacksFinishedListener<Resources.UrlDrawable>, GenericLoader.DataLoader<Resources.UrlDrawable> {

    /**
     * Callbacks waiting for each URL. The list for a URL is emptied and dropped once that URL
     * finishes loading.
     */
    private final Map<String, List<Binder>> mBinderByUrl = new HashMap<String, List<Binder>>();
    private AsyncLoaderTask<Void> mLoader;
    /**
     * Wrapped with a synchronized list because loadAsync adds to it while onExecute reads and
     * removes its first item on the loader thread.
     */
    private List<Bundle> mPendingLoads;


    private static Resources mInstance;
    private Context mCurrentContext;

    /**
     * Lazy and unsynchronized, so the first call should come from a single thread to avoid
     * creating two instances.
     */
    public static Resources getInstance(){
        if(mInstance == null){
            mInstance = new Resources();
        }
        return mInstance;
    }

    public Context getContext(){
        if(mCurrentContext == null){
            mCurrentContext = ZukiApp.getApplication();
        }
        return mCurrentContext;
    }


    private Resources(){
        mPendingLoads = Collections.synchronizedList(new ArrayList<Bundle>());
    }


    public Drawable loadAsync(ResourceCallback callback, String url){
        return loadAsync(callback,url,null, false);
    }

    public Drawable loadAsync(ResourceCallback callback, String url, Object caller){

        return loadAsync(callback,url,caller, false);
    }

    @SuppressWarnings("unchecked")
    public synchronized Drawable loadAsync(ResourceCallback callback, String url, Object caller, boolean force){
        Drawable result = null;
        Map<String, Object> resources = ZukiApp.getApplication().getCachedResources();
        if(url != null){
            if(resources.containsKey(url) && !force){
                // A cache hit answers synchronously, so any earlier pending binding for this
                // callback is dropped to avoid a second delivery when an older load finishes.
                removeBindIfExists(url, new Binder(callback, caller));
                result =  (Drawable) resources.get(url);
            }else{
                Bundle b = new Bundle();
                b.putString("url", url);
                mPendingLoads.add(b);
                // Only one loader runs at a time. A running loader will pick up the new bundle,
                // and onPostExecute starts another if items are left.
                if(mLoader == null || mLoader.getStatus() == AsyncTask.Status.FINISHED){
                    mLoader = new AsyncLoaderTask<Void>();
                    mLoader.execute(this);
                }
                // Binding happens after the task is started, but notifyLoaded takes the same lock,
                // so even a very fast load notifies only after this callback is registered.
                bindToUrl(url, new Binder(callback, caller));
            }
        }
        return result;
    }

    private synchronized void removeBindIfExists(String url, Binder binder){
        List<Binder> binded = mBinderByUrl.get(url);
        if(binded != null && binded.contains(binder)){
            binded.remove(binder);
        }
    }

    private synchronized void bindToUrl(String url, Binder binder) {
        List<Binder> binded = mBinderByUrl.get(url);
        if(binded == null){
            binded = new ArrayList<Binder>();
            mBinderByUrl.put(url, binded);
        }
        if(!binded.contains(binder)){
            binded.add(binder);
        }
    }

    @Override
    public UrlDrawable loadInBackground(int flag, Bundle args) {
        String url = args.getString("url");
        Drawable d = null;
        try {
            Bitmap b = decodeSampledBitmapFromResourceMemOpt(JiraFactory.getJiraServices().manageMetadata().getData(url), 1);
            if(b != null && b.getWidth() > 1000 && b.getHeight() > 1000){
                Bitmap newB = Bitmap.createScaledBitmap(b, b.getWidth() /2 , b.getHeight() /2, false);
                b.recycle();
                b = newB;
            }
            if(b != null) {
                d = new BitmapDrawable(getContext().getResources(), b);
            }
        } catch (ZukiBaseException e){
            e.printStackTrace();
        }
        // Null is cached on failure too, so later non-forced calls get null from the cache until
        // force is used.
        ZukiApp.getApplication().getCachedResources().put(url, d);

        UrlDrawable data = new UrlDrawable(url, d);
        notifyLoaded(data);
        return data;
    }

    public void addToCache(String url, Drawable image){
        ZukiApp.getApplication().getCachedResources().put(url, image);
    }

    public BitmapDrawable scaleToCache(String url, Bitmap image, int newWidth, int newHeight) {
        BitmapDrawable drawable = new BitmapDrawable(getContext().getResources(), scaleCenterCrop(image, newWidth, newHeight));
        // Scaled copies live under the key url + ":scaled", so they never replace the original
        // entry for the same url.
        Resources.getInstance().addToCache(url+":scaled", drawable);
        return drawable;
    }

    public boolean alreadyScaled(String url) {
        return ZukiApp.getApplication().getCachedResources().containsKey(url+":scaled");
    }

    public BitmapDrawable getScaled(String url) {
        return (BitmapDrawable) ZukiApp.getApplication().getCachedResources().get(url+":scaled");
    }


    /**
     * Scales by the larger factor so the image covers the target, then crops from the top-left.
     * For example, 200x100 to 50x50 uses scale 0.5, draws 100x50, and keeps the left 50 px.
     */
    public Bitmap scaleCenterCrop(Bitmap source, int newWidth, int newHeight) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        // Compute the scaling factors to fit the new height and width, respectively.
        // To cover the final image, the final scaling will be the bigger
        // of these two.
        float xScale = (float) newWidth / sourceWidth;
        float yScale = (float) newHeight / sourceHeight;
        float scale = Math.max(xScale, yScale);

        // Now get the size of the source bitmap when scaled
        float scaledWidth = scale * sourceWidth;
        float scaledHeight = scale * sourceHeight;

        // The target rectangle for the new, scaled version of the source bitmap,
        // anchored at the upper left corner
        RectF targetRect = new RectF(0, 0, scaledWidth, scaledHeight);

        // Finally, we create a new bitmap of the specified size and draw our new,
        // scaled bitmap onto it.
        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, source.getConfig());
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(source, null, targetRect, null);

        return dest;
    }




    @Override
    public void onLoadFinished(Loader<GenericLoader.GenericLoaderResponse<UrlDrawable>> loader, GenericLoader.GenericLoaderResponse<UrlDrawable> result) {
    }


    /**
     * Posts each callback to the main looper. Binders whose receiver is no longer available are
     * dropped without being called. Synchronized like bindToUrl and removeBindIfExists, which
     * change the same lists from the main thread.
     */
    private synchronized void notifyLoaded(final UrlDrawable data) {
        final List<Binder> binded = mBinderByUrl.get(data.url);
        if(binded != null){
            for (Iterator<Binder> iterator = binded.iterator(); iterator.hasNext(); ) {
                final Binder binder = iterator.next();
                if (binder.getCallback().isAvailableToReceive(binder.getCaller())){
                    new Handler(getContext().getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            binder.getCallback().onLoadedResource(data.url, data.drawable, binder.getCaller());
                        }
                    });
                }
                iterator.remove();
            }
            mBinderByUrl.remove(data.url);
        }
    }

    @Override
    public void onPostExecute(GenericLoader.GenericLoaderResponse<Void> result, Map<String, Object> params) {
        if(!mPendingLoads.isEmpty()){
            mLoader = new AsyncLoaderTask<Void>();
            mLoader.execute(this);
        }

    }

    @Override
    public boolean awaitingTaskResult(Map<String, Object> params) {
        return true;
    }

    @Override
    public Void onExecute(Map<String, Object> params) throws Exception {
        // The first pending load is read and removed by index, not with an iterator, because
        // loadAsync may add to the list on the main thread meanwhile.
        try{
            while(!mPendingLoads.isEmpty()){
                Bundle bundle = mPendingLoads.get(0);
                String url = bundle.getString("url");

                // A ratio of 1 means no subsampling, so the image is decoded at full size.
                Bitmap b = decodeSampledBitmapFromResourceMemOpt(JiraFactory.getJiraServices().manageMetadata().getData(url), 1);
                // If decoding fails, b is null and null is cached, as when the fetch fails.
                Drawable d = b != null ? new BitmapDrawable(getContext().getResources(), b) : null;
                ZukiApp.getApplication().getCachedResources().put(url, d);
                UrlDrawable data = new UrlDrawable(url, d);
                notifyLoaded(data);

                mPendingLoads.remove(0);
            }
        }catch(Exception e){
            // A failed fetch, also one that never reaches the server, is cached and delivered as
            // null, so its callbacks are called and dropped, it is not fetched again at once, and
            // later non-forced calls get null from the cache.
            String url = mPendingLoads.remove(0).getString("url");
            ZukiApp.getApplication().getCachedResources().put(url, null);
            notifyLoaded(new UrlDrawable(url, null));
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Reads the whole stream into memory, because decodeByteArray needs all the bytes. The stream
     * is always closed, and the method returns null if reading or decoding fails.
     */
    public Bitmap decodeSampledBitmapFromResourceMemOpt(
            InputStream inputStream, int reductionRatio) {
        byte[] byteArr = new byte[0];
        byte[] buffer = new byte[1024];
        Bitmap bitmap = null;

        try {
            int len;
            int count = 0;
            try {
                while ((len = inputStream.read(buffer)) > -1) {
                    if (len != 0) {
                        if (count + len > byteArr.length) {
                            // The buffer doubles past the needed size. For example, 0 bytes plus a
                            // 1024-byte read allocates 2048, so copies stay amortized.
                            byte[] newbuf = new byte[(count + len) * 2];
                            System.arraycopy(byteArr, 0, newbuf, 0, count);
                            byteArr = newbuf;
                        }
                        System.arraycopy(buffer, 0, byteArr, count, len);
                        count += len;
                    }
                }

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // This bounds-only pass fills options with dimensions only. Its return value is
                // unused.
                BitmapFactory.decodeByteArray(byteArr, 0, count, options);
                options.inSampleSize = reductionRatio;
                options.inPurgeable = true;
                options.inInputShareable = true;

                // inJustDecodeBounds set to false to load the actual bitmap
                options.inJustDecodeBounds = false;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                bitmap = BitmapFactory.decodeByteArray(byteArr, 0, count,
                        options);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }


    //Element to hold the drawable cache
    public static class UrlDrawable {
        private String url;
        private Drawable drawable;

        public UrlDrawable(String url, Drawable drawable){
            this.url = url;
            this.drawable = drawable;
        }

    }

    public interface ResourceCallback {
        public boolean isAvailableToReceive(Object caller);
        public void onLoadedResource(String url, Drawable drawable, Object caller);
        public FragmentActivity getActivity();
    }


    public static class Binder{

        private ResourceCallback  mCallback;
        private Object mCaller;

        public Binder(ResourceCallback callback, Object caller) {
            this.mCallback = callback;
            this.mCaller = caller;
        }

        public ResourceCallback getCallback() {
            return mCallback;
        }

        public void setCallback(ResourceCallback callback) {
            mCallback = callback;
        }

        public Object getCaller() {
            return mCaller;
        }

        public void setCaller(Object caller) {
            mCaller = caller;
        }

        @Override
        public boolean equals(Object o) {
            // Equality depends on the callback alone, so the same callback with a different caller
            // counts as one binding. hashCode is not overridden, so Binder should not be used as a
            // hash key.
            return (o instanceof  Binder) ? this.mCallback.equals(((Binder) o).getCallback()) : super.equals(o);
        }
    }


}
