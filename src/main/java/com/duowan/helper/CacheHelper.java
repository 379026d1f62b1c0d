/*
 * Keeps one shared set of cache directories and reports or clears the app's cached data. init must
 * run before getInstance, which returns null until then, and the first context passed is kept from
 * then on. The base directory is the app's external pictures directory when external storage is
 * mounted, otherwise the internal files directory, and three folders are created under it.
 * clearCache and refreshCacheSize do their file and cache work on an AsyncTask background thread
 * and report through the given callback on the main thread.
 */
package com.duowan.helper;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;

import com.duowan.api.ApiClient;
import com.duowan.bbs.util.FileUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;

import java.io.File;

public class CacheHelper {
    /**
     * Relative paths joined to the base directory; .img and .thumb sit inside cache/, so deleting
     * cache/ removes them too.
     */
    public static final String CACHE_PATH = "cache/";
    public static final String IMAGE_PATH = "cache/.img/";
    public static final String THUMB_PATH = "cache/.thumb/";

    private static CacheHelper mInstance;
    private Context context;
    private String cachePath;
    private String imagePath;
    private String thumbPath;

    /**
     * Synchronized and null-checked, so only the first call creates the instance; contexts passed
     * later are ignored.
     */
    public static synchronized void init(Context context){
        if(mInstance == null){
            mInstance = new CacheHelper(context);
        }
    }

    public static CacheHelper getInstance(){
        return mInstance;
    }

    private CacheHelper(Context context){
        this.context = context;
        initPath();
    }

    /**
     * Example: base "/data/files/Pictures" gives cachePath "/data/files/Pictures/cache/",
     * imagePath ".../cache/.img/" and thumbPath ".../cache/.thumb/". Calling it again only
     * recreates folders that are missing.
     */
    private void initPath(){
        String path;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
            path = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
        }else{
            path = context.getFilesDir().getAbsolutePath();
        }

        if(path != null) {
            cachePath = path.concat(File.separator) + CACHE_PATH;
            imagePath = path.concat(File.separator) + IMAGE_PATH;
            thumbPath = path.concat(File.separator) + THUMB_PATH;
        }

        File fileCachePath = new File(cachePath);
        if(!fileCachePath.exists()){
            fileCachePath.mkdirs();
        }

        File fileImagePath = new File(imagePath);
        if(!fileImagePath.exists()){
            fileImagePath.mkdirs();
        }

        File fileThumbPath = new File(thumbPath);
        if(!fileThumbPath.exists()){
            fileThumbPath.mkdirs();
        }
    }

    public String getCachePath(){
        return cachePath;
    }

    public String getThumbPath(){
        return thumbPath;
    }

    public String getImagePath(){
        return imagePath;
    }

    public void clearCache(final ClearCacheCallback callback){
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                ImagePipeline imagePipeline = Fresco.getImagePipeline();
                imagePipeline.clearCaches();
                ApiClient.clearCaches();
                // Deleting cachePath also removes the image and thumb folders beneath it.
                FileUtils.deleteFile(cachePath);
                clearWebViewCache();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Recreates the folders deleted above before the callback runs, so the paths exist
                // again when callers use them.
                initPath();
                if(callback != null){
                    callback.onFinish();
                }
            }
        }.execute();
    }

    /**
     * Adds up the cache folder, the image pipeline's main disk cache, the "volley" folder in the
     * cache dir and the WebView cache, then formats the byte total as text.
     */
    public void refreshCacheSize(final CacheSizeCallback callback){
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                long size = 0 ;
                try {
                    size = FileUtils.getFileSize(new File(cachePath));
                    // If any step throws, the remaining parts are skipped and the total so far is
                    // formatted.
                    size += Fresco.getImagePipelineFactory().getMainFileCache().getSize();
                    size += FileUtils.getFileSize(new File(context.getCacheDir(), "volley"));
                    size += getWebViewCacheSize();
                }catch (Exception e){
                }
                return FileUtils.formatFileSize(size);
            }

            @Override
            protected void onPostExecute(String size) {
                super.onPostExecute(size);
                if(callback != null){
                    callback.onResult(size);
                }
            }
        }.execute();
    }

    /**
     * Picks the WebView cache folder to measure by API level: 23 and up, 19 to 22, or older, where
     * two folders are added; an exception returns whatever was summed before it.
     */
    private long getWebViewCacheSize(){//webview 缓存处理
        long size = 0;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                size += FileUtils.getFileSize(new File(context.getCacheDir(), "org.chromium.android_webview"));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                size = FileUtils.getFileSize(new File(context.getCacheDir().getParent(), "app_webview/Cache"));
            } else {
                size += FileUtils.getFileSize(new File(context.getCacheDir(), "webviewCacheChromium"));
                size += FileUtils.getFileSize(new File(context.getCacheDir(), "webviewCacheChromiumStaging"));
            }
        }catch (Exception e){
        }
        return size;
    }

    /**
     * Deletes the same per-API-level folders that getWebViewCacheSize measures.
     */
    private void clearWebViewCache(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            FileUtils.deleteFile(new File(context.getCacheDir(), "org.chromium.android_webview").getAbsolutePath());
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            FileUtils.deleteFile(new File(context.getCacheDir().getParent(), "app_webview/Cache").getAbsolutePath());
        }else{
            FileUtils.deleteFile(new File(context.getCacheDir(), "webviewCacheChromium").getAbsolutePath());
            FileUtils.deleteFile(new File(context.getCacheDir(), "webviewCacheChromiumStaging").getAbsolutePath());
        }
    }

    public interface CacheSizeCallback{
        /**
         * Receives the formatted size on the main thread.
         */
        void onResult(String size);
    }

    public interface ClearCacheCallback{
        void onFinish();
    }
}
