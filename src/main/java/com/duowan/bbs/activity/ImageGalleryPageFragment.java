/*
 * Renders one gallery page as a zoomable Fresco view for a single URL, moving from a thumbnail URL
 * ending in ".thumb.jpg" to the original when asked or when the original is already in the disk
 * cache. Pages react to the activity's events by position: the sticky page-changed event sets
 * focus, a show-original request reloads, and every non-thumbnail load posts OriginShownEvent
 * back. A tap goes to the listener or back navigation, and a long press offers saving. The static
 * helpers map thumbnail URLs to originals and save the encoded image bytes under the public
 * Pictures folder in a folder named after the app label. Each save result goes out as a
 * SaveImageEvent, which the page whose URL matches shows as a toast.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.duowan.bbs.AppContext;
import com.duowan.bbs.R;
import com.duowan.bbs.widget.AppToast;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.memory.PooledByteBuffer;
import com.facebook.imagepipeline.memory.PooledByteBufferInputStream;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.samples.gestures.GestureDetector;
import com.facebook.samples.gestures.TransformGestureDetector;
import com.facebook.samples.zoomable.DefaultZoomableController;
import com.facebook.samples.zoomable.ZoomableDraweeView;

import de.greenrobot.event.EventBus;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageGalleryPageFragment extends Fragment {

    static final String POSITION = "position";
    static final String URL = "url";

    /**
     * A thumbnail URL is the original URL with this suffix appended, for example "h/a.jpg" and
     * "h/a.jpg.thumb.jpg".
     */
    static final String THUMB = ".thumb.jpg";

    int mPosition;
    String mUrl;
    ZoomableDraweeView mImageView;
    /**
     * True when the last PageChangedEvent named this page's position.
     */
    boolean mFocus;

    GestureDetector mGestureDetector;

    /**
     * When this is null, a tap calls the activity's onBackPressed instead.
     */
    private OnClickListener onClickListener;

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public static ImageGalleryPageFragment newInstance(int position, String url) {
        ImageGalleryPageFragment fragment = new ImageGalleryPageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(POSITION, position);
        bundle.putString(URL, url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The arguments must come from newInstance, since both values are read from them here.
        mPosition = getArguments().getInt(POSITION);
        mUrl = getArguments().getString(URL);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.image_gallery_page, container, false);
        mGestureDetector = GestureDetector.newInstance(getContext());
        mGestureDetector.setClickListener(new GestureDetector.ClickListener() {

            @Override
            public boolean onClick() {
                if (onClickListener != null) {
                    onClickListener.onClick();
                } else {
                    getActivity().onBackPressed();
                }
                return true;
            }

            @Override
            public boolean onLongClick() {
                String[] list= {getResources().getString(R.string.save)};
                BasicPopupMenu menu = new BasicPopupMenu(getActivity(), list, new BasicPopupMenu.OnItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // Saves mUrl as it is when the menu item is chosen, which is the original
                        // once the page has switched. The call only starts an asynchronous fetch.
                        saveImage(mUrl);
                    }
                }, null);
                menu.show();
                return true;
            }

            @Override
            public boolean onDoubleClick() {
                return false;
            }
        });
        mImageView = (ZoomableDraweeView) root.findViewById(R.id.image_gallery_page_image);
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
        GenericDraweeHierarchy hierarchy = builder
                .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                .setProgressBarImage(new ProgressBarDrawable())
                .build();
        mImageView.setHierarchy(hierarchy);
        // just for click detection
        DefaultZoomableController controller = new DefaultZoomableController(TransformGestureDetector.newInstance()) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // feed the click detector before the zoom handling
                mGestureDetector.onTouchEvent(event);
                super.onTouchEvent(event);
                return true;
            }
        };
        mImageView.setZoomableController(controller);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Sticky registration delivers the last PageChangedEvent right away, so mFocus is set
        // before any page change. It pairs with the unregister in onDestroyView.
        EventBus.getDefault().registerSticky(this);
        loadImage(mUrl);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(ImageGalleryActivity.PageChangedEvent event) {
        mFocus = event.position == mPosition;
    }

    public void onEventMainThread(ImageGalleryActivity.ShowOriginEvent event) {
        // Only the page at that position reloads, and only while it still shows a thumbnail, so
        // repeated requests do nothing.
        if (event.position == mPosition && isThumbUrl(mUrl)) {
            loadImage(ImageGalleryPageFragment.getOriginUrl(mUrl));
        }
    }

    /**
     * Every live page receives each save result, and the URL check makes only the page showing
     * that URL display the toast. After a switch from thumbnail to original, a result for the
     * thumbnail URL shows nothing.
     */
    public void onEventMainThread(SaveImageEvent event) {
        if (event.url.equals(mUrl)) {
            if (event.success) {
                AppToast.makeText(getActivity(), getString(R.string.image_gallery_saved_to, event.path), Toast.LENGTH_SHORT).show();
            } else {
                AppToast.makeText(getActivity(), getString(R.string.image_gallery_save_failed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    void loadImage(String url) {
        // mUrl is updated first because the controller listener and the later events read it.
        mUrl = url;
        PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();
        // For an original URL, the thumbnail is shown as a low-resolution placeholder while it
        // loads, so "h/a.jpg" shows "h/a.jpg.thumb.jpg" first.
        if (!isThumbUrl(url)) {
            controller.setLowResImageRequest(ImageRequest.fromUri(Uri.parse(url + THUMB)));
        }
        // The resize options cap decoding at 4096 by 4096.
        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(mUrl))
                .setResizeOptions(new ResizeOptions(4096, 4096))
                .build();
        controller.setImageRequest(request)
                .setAutoPlayAnimations(true)
                .setOldController(mImageView.getController())
                .setControllerListener(mControllerListener);
        mImageView.setController(controller.build());
        // This is posted for every non-thumbnail load, including a first load whose URL is already
        // an original. The activity's replacement leaves such an entry unchanged.
        if (!isThumbUrl(url)) {
            EventBus.getDefault().post(new ImageGalleryActivity.OriginShownEvent(mPosition));
        }
    }

    /**
     * When a thumbnail finishes displaying, this asks whether the original is in the disk cache
     * and, if so, loads it without a button press. The subscriber runs on the UI-thread executor,
     * so loadImage touches the view on the main thread.
     */
    ControllerListener mControllerListener = new BaseControllerListener<ImageInfo>() {
        @Override
        public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
            // from thumb to origin
            if (isThumbUrl(mUrl)) {
                DataSource<Boolean> inCache = Fresco.getImagePipeline().isInDiskCache(Uri.parse(getOriginUrl(mUrl)));
                DataSubscriber<Boolean> subscriber = new BaseDataSubscriber<Boolean>() {
                    @Override
                    protected void onNewResultImpl(DataSource<Boolean> dataSource) {
                        if (dataSource.isFinished() && dataSource.getResult()) {
                            loadImage(getOriginUrl(mUrl));
                        }
                    }

                    @Override
                    protected void onFailureImpl(DataSource<Boolean> dataSource) {

                    }
                };
                inCache.subscribe(subscriber, UiThreadImmediateExecutorService.getInstance());
            }
        }
    };

    /**
     * The suffix match is case-sensitive and exact.
     */
    public static boolean isThumbUrl(String url) {
        return url.endsWith(THUMB);
    }

    public static String getOriginUrl(String url) {
        // For "h/a.jpg.thumb.jpg" this cuts the suffix's length from the end to give "h/a.jpg",
        // and any other URL is returned unchanged.
        return isThumbUrl(url) ? url.substring(0, url.length() - THUMB.length()) : url;
    }

    /**
     * Uses a new task for each call and returns immediately, because the fetch and the file
     * writing are asynchronous.
     */
    public static void saveImage(String url) {
        SaveImageTask task = new SaveImageTask();
        task.saveImage(url);
    }

    /**
     * On success, path holds the target directory rather than the file; on failure it is null.
     */
    static class SaveImageEvent {
        final boolean success;
        final String path;
        final String url;

        public SaveImageEvent(boolean success, String url, String path) {
            this.success = success;
            this.path = path;
            this.url = url;
        }
    }

    static class SaveImageTask {
        void saveImage(final String url) {
            // Encoded bytes are fetched instead of a decoded bitmap, so the saved file keeps the
            // image's format as downloaded.
            ImageRequest imageRequest = ImageRequest.fromUri(Uri.parse(url));
            DataSource<CloseableReference<PooledByteBuffer>> dataSource =
                    Fresco.getImagePipeline().fetchEncodedImage(imageRequest, null);
            DataSubscriber<CloseableReference<PooledByteBuffer>> subscriber =
                    new BaseDataSubscriber<CloseableReference<PooledByteBuffer>>() {
                        @Override
                        protected void onNewResultImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                            // Intermediate results are ignored, and only the finished result is
                            // written.
                            if (dataSource.isFinished()) {
                                final CloseableReference<PooledByteBuffer> result = dataSource.getResult();
                                if (result != null) {
                                    final PooledByteBuffer pooledByteBuffer = result.get();
                                    if (pooledByteBuffer != null) {
                                        // Writing moves off the UI thread on which this subscriber
                                        // runs. The finally block releases the reference even if
                                        // saving throws.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    saveImage(url, pooledByteBuffer);
                                                } finally {
                                                    CloseableReference.closeSafely(result);
                                                }
                                            }
                                        }).start();
                                    }
                                }
                            }
                        }

                        @Override
                        protected void onFailureImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                            EventBus.getDefault().post(new SaveImageEvent(false, url, null));
                        }
                    };
            dataSource.subscribe(subscriber, UiThreadImmediateExecutorService.getInstance());
        }

        void saveImage(String url, PooledByteBuffer pooledByteBuffer) {
            if (!android.os.Environment.getExternalStorageState().equals(
                    android.os.Environment.MEDIA_MOUNTED)) {
                // sdcard not mounted
                EventBus.getDefault().post(new SaveImageEvent(false, url, null));
            } else {
                // The folder is named after the application's label, giving Pictures/<label>.
                String appName = AppContext.getInstance().getResources().getString(
                        AppContext.getInstance().getApplicationInfo().labelRes);
                File directory = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES), appName);
                // mkdirs returns false when the folder already exists, so isDirectory accepts an
                // existing folder.
                boolean success = directory.mkdirs() || directory.isDirectory();
                if (!success) {
                    EventBus.getDefault().post(new SaveImageEvent(false, url, null));
                    return;
                }

                SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmmss");
                // Takes everything from the last '.' in the file name of the URL's path, so a dot
                // in the host or the query is not taken. A name without a dot gets no extension.
                String fileName = Uri.parse(url).getLastPathSegment();
                int dot = fileName == null ? -1 : fileName.lastIndexOf(".");
                String fileExtension = dot < 0 ? "" : fileName.substring(dot);
                String photoName = formatter.format(new Date()) + fileExtension;
                File photoFile = new File(directory, photoName);
                boolean copied = copyFile(pooledByteBuffer, photoFile);

                if (!copied) {
                    EventBus.getDefault().post(new SaveImageEvent(false, url, null));
                    return;
                }

                // Has the media scanner index the new file, with no MIME type and no completion
                // callback.
                MediaScannerConnection.scanFile(
                        /* context */ AppContext.getInstance(),
                        /* paths */ new String[] { photoFile.toString() },
                        /* mimeTypes */ null,
                        /* completed */ null);

                EventBus.getDefault().post(new SaveImageEvent(true, url, directory.getAbsolutePath()));
            }
        }

        /**
         * Copies in 8 KB chunks and returns true only if reading, writing and both closes succeed.
         * On an IOException it deletes the partial file and returns false.
         */
        boolean copyFile(PooledByteBuffer from, File to) {
            OutputStream os = null;
            InputStream is = null;
            try {
                is = new PooledByteBufferInputStream(from);
                os = new BufferedOutputStream(new FileOutputStream(to));
                byte[] buffer = new byte[8 * 1024];
                int n;
                while ((n = is.read(buffer, 0, buffer.length)) != -1) {
                    os.write(buffer, 0, n);
                }
                // closing inside the try so a failed flush counts as a failed copy
                os.close();
                // Clearing the variable after a successful close keeps the finally block from
                // closing the stream twice.
                os = null;
                is.close();
                is = null;
                return true;
            } catch (IOException ioe) {
                to.delete();
                return false;
            } finally {
                // Closes whatever an exception left open, with errors ignored because the result
                // is already decided.
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException ioe) {
                        // ignore
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ioe) {
                        // ignore
                    }
                }
            }
        }
    }

    /**
     * A listener that replaces the default tap action of back navigation.
     */
    public interface OnClickListener {
        void onClick();
    }
}
