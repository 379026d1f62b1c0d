package com.duowan.helper;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;

import com.duowan.api.ApiClient;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Process-wide singleton. init must run before getInstance, which otherwise returns null, and
 * later init calls are ignored.
 */
public class CacheHelper {
    public static final String CACHE_PATH = "cache/";
    public static final String IMAGE_PATH = "cache/.img/";
    public static final String THUMB_PATH = "cache/.thumb/";

    private static CacheHelper mInstance;
    private Context context;
    private String cachePath;
    private String imagePath;
    private String thumbPath;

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

    private void initPath(){
        String path;
        // The base is the app's external Pictures directory when storage is mounted, otherwise
        // internal files. From a base B the paths are B/cache/, B/cache/.img/ and B/cache/.thumb/,
        // so the image and thumb folders sit inside the cache folder.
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
                // Runs off the main thread: clears Fresco, then ApiClient, then the cache folder,
                // then the WebView cache.
                ImagePipeline imagePipeline = Fresco.getImagePipeline();
                imagePipeline.clearCaches();
                ApiClient.clearCaches();
                deleteCacheFile(cachePath);
                clearWebViewCache();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Deleting cachePath also removed .img and .thumb, so they are recreated here on
                // the main thread before the callback runs.
                initPath();
                if(callback != null){
                    callback.onFinish();
                }
            }
        }.execute();
    }

    public void refreshCacheSize(final CacheSizeCallback callback){
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                long size = 0 ;
                try {
                    // The total is the app cache folder, the Fresco main disk cache, the "volley"
                    // folder and the WebView cache. If any step throws, the sum up to that point
                    // is still formatted and reported.
                    size = getCacheSize(cachePath);
                    size += Fresco.getImagePipelineFactory().getMainFileCache().getSize();
                    size += getCacheSize(new File(context.getCacheDir(), "volley"));
                    size += getWebViewCacheSize();
                }catch (Exception e){
                }
                return formatCacheSize(size);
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
     * The WebView cache lives in a different place by API level: M and later, KitKat to L, and two
     * folders before KitKat.
     */
    private long getWebViewCacheSize(){//webview 缓存处理
        long size = 0;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                size += getCacheSize(new File(context.getCacheDir(), "org.chromium.android_webview"));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                size = getCacheSize(new File(context.getCacheDir().getParent(), "app_webview/Cache"));
            } else {
                size += getCacheSize(new File(context.getCacheDir(), "webviewCacheChromium"));
                size += getCacheSize(new File(context.getCacheDir(), "webviewCacheChromiumStaging"));
            }
        }catch (Exception e){
        }
        return size;
    }

    private void clearWebViewCache(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            deleteCacheFile(new File(context.getCacheDir(), "org.chromium.android_webview").getAbsolutePath());
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            deleteCacheFile(new File(context.getCacheDir().getParent(), "app_webview/Cache").getAbsolutePath());
        }else{
            deleteCacheFile(new File(context.getCacheDir(), "webviewCacheChromium").getAbsolutePath());
            deleteCacheFile(new File(context.getCacheDir(), "webviewCacheChromiumStaging").getAbsolutePath());
        }
    }

    private long getCacheSize(String path){
        File file = new File(path);
        return getCacheSize(file);
    }

    /**
     * A missing path counts as 0. Directories add only their files' lengths, recursing into
     * subfolders.
     */
    private long getCacheSize(File file){
        long size = 0;
        if(file.exists()) {
            if (!file.isDirectory()) {
                size = file.length();
            } else {
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        size = size + getCacheSize(files[i]);
                    } else {
                        size = size + files[i].length();
                    }
                }
            }
        }
        return size;
    }

    /**
     * Children are deleted before their directory, because File.delete does not remove a non-empty
     * directory. The root directory itself is deleted last.
     */
    private void deleteCacheFile(String path){
        File file = new File(path);
        if(file.exists()) {
            if (!file.isDirectory()) {
                file.delete();
            } else {
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        deleteCacheFile(files[i].getAbsolutePath());
                    }
                    files[i].delete();
                }

                file.delete();
            }
        }
    }

    /**
     * Anything under 1024 bytes shows as "0 K". 1536 gives "1.5 K" and 5242880 gives "5.0 M". The
     * "###.0" pattern always keeps one decimal.
     */
    private String formatCacheSize(long size) {
        float SIZE_BT = 1024L; // 定义KB的计算常量
        float SIZE_MB = SIZE_BT * SIZE_BT; // 定义MB的计算常量
        float SIZE_GB = SIZE_MB * SIZE_BT; // 定义GB的计算常量

        DecimalFormat df = new DecimalFormat("###.0");
        String fileSizeString = "";
        if (size < (long) SIZE_BT) {
            fileSizeString = "0 K";
        } else if (size < (long) SIZE_MB) {
            fileSizeString = df.format(size / SIZE_BT) + " K";
        } else if (size < (long) SIZE_GB) {
            fileSizeString = df.format(size / SIZE_MB) + " M";
        } else {
            fileSizeString = df.format(size / SIZE_GB) + " G";
        }
        return fileSizeString;
    }


    public interface CacheSizeCallback{
        void onResult(String size);
    }

    public interface ClearCacheCallback{
        void onFinish();
    }
}
