/*
 * Lets the user take a photo or pick an image, crops it square, and reports the resulting file
 * path through a callback. toggleUpdateAvatarPopup lazily builds a full-screen popup whose
 * take-photo and album entries launch the camera or a picker for a result. The host must forward
 * onActivityResult here, which chains three routes: a camera result is rotated per EXIF and then
 * cropped, a picker result is resolved to a filesystem path and then cropped, and a crop result
 * goes to selectImage. pictureOutputPath is the state shared between these steps; every call to
 * getOutputMediaFileUri points it at a newly named file, which later results read. One static
 * instance is kept, and each init replaces it.
 */
package com.duowan.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.duowan.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SelectImageHelper implements View.OnClickListener {
    private static SelectImageHelper mInstance;

    /**
     * These request codes tell onActivityResult which step of the chain has just returned.
     */
    private static final int TAKE_PICTURE_REQUEST_CODE = 1001;
    private static final int SELECT_PICTURE_REQUEST_CODE = 1002;
    private static final int CROP_PICTURE_REQUEST_CODE = 1003;

    private Activity activity;
    private View popupView;
    private PopupWindow popupWindow;
    private String pictureOutputPath;
    private SelectImageCallback callback;

    /**
     * Replaces any earlier instance; getInstance returns null until init has run.
     */
    public static SelectImageHelper init(Activity activity, SelectImageCallback callback) {
        mInstance = new SelectImageHelper(activity, callback);
        return mInstance;
    }

    public static SelectImageHelper getInstance() {
        return mInstance;
    }

    private SelectImageHelper(Activity activity, SelectImageCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * The first call inflates and shows the popup; later calls show or dismiss it depending on
     * whether it is showing. It covers the whole decor view, is focusable, and dismisses on
     * outside touches.
     */
    public void toggleUpdateAvatarPopup() {
        if (popupWindow != null) {
            if (!popupWindow.isShowing()) {
                popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.LEFT | Gravity.TOP, 0, 0);
            } else {
                popupWindow.dismiss();
            }
        } else {
            popupView = LayoutInflater.from(activity).inflate(R.layout.app_popup_update_avatar, null, false);
            // A tap on the mask area outside the three entries also reaches onClick, which only
            // toggles, so it closes the popup.
            popupView.setOnClickListener(this);
            popupView.findViewById(R.id.tv_take_photo).setOnClickListener(this);
            popupView.findViewById(R.id.tv_album).setOnClickListener(this);
            popupView.findViewById(R.id.tv_cancel).setOnClickListener(this);
            popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.popup_mask)));
            popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.LEFT | Gravity.TOP, 0, 0);
        }
    }

    /**
     * The output file is created before the camera starts, so pictureOutputPath already names the
     * photo when the TAKE result arrives.
     */
    private void takePicture() {
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri imageUri = getOutputMediaFileUri();
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        if (callback != null) {
            callback.startForResult(openCameraIntent, TAKE_PICTURE_REQUEST_CODE);
        } else {
            activity.startActivityForResult(openCameraIntent, TAKE_PICTURE_REQUEST_CODE);
        }
    }

    /**
     * Before KitKat the picker uses GET_CONTENT; from KitKat on it uses OPEN_DOCUMENT limited to
     * openable items. Both are restricted to image MIME types.
     */
    private void selectPicture() {
        Intent intent;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
        } else {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
        }
        intent.setType("image/*");
        if (callback != null) {
            callback.startForResult(intent, SELECT_PICTURE_REQUEST_CODE);
        } else {
            activity.startActivityForResult(intent, SELECT_PICTURE_REQUEST_CODE);
        }
    }

    /**
     * The name is IMG_<yyyyMMdd_HHmmss>.png, so two calls within the same second produce the same
     * path. The FileProvider authority must be the package name plus ".fileprovider" for
     * getUriForFile to accept the file.
     */
    private Uri getOutputMediaFileUri() {
        String path = CacheHelper.getInstance().getThumbPath();
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File file = new File(path.concat(File.separator) + "IMG_" + timeStamp + ".png");
        pictureOutputPath = file.getAbsolutePath();
        return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
    }

    /**
     * The crop defaults to a 200 by 200 output.
     */
    private boolean cropPicture(Uri uri) {
        return cropPicture(uri, 200, 200);
    }

    /**
     * Returns true only when a crop activity was launched. It returns false for a null URI, when
     * no handler exists, or on ActivityNotFoundException, and then onActivityResult delivers the
     * uncropped image instead. The crop is started on the activity directly, never through
     * callback.startForResult.
     */
    private boolean cropPicture(Uri uri, int width, int height) {
        if (uri == null)
            return false;

        boolean success = false;
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // The crop action is not a standard platform intent; an empty result list means no
        // installed app handles it.
        List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(intent, 0);
        if (!resInfo.isEmpty()) {
            List<Intent> targetedShareIntents = new ArrayList<>();
            for (ResolveInfo info : resInfo) {
                Intent targeted = new Intent("com.android.camera.action.CROP");
                targeted.setDataAndType(uri, "image/*");
                targeted.putExtra("crop", "true");
                targeted.putExtra("aspectX", 1);
                targeted.putExtra("aspectY", 1);
                targeted.putExtra("outputX", width);
                targeted.putExtra("outputY", height);
                targeted.putExtra("scale", true);
                targeted.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                Uri output = getOutputMediaFileUri();
                targeted.putExtra(MediaStore.EXTRA_OUTPUT, output);
                // The crop app writes the output through these grants, as the camera does.
                targeted.setClipData(ClipData.newRawUri(null, output));
                targeted.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // With return-data false, the cropped image is written to EXTRA_OUTPUT instead of
                // being returned in the result intent. The CROP branch of onActivityResult
                // therefore reads pictureOutputPath.
                targeted.putExtra("return-data", false);
                targeted.putExtra("noFaceDetection", true);
                targetedShareIntents.add(targeted);
            }
            if (targetedShareIntents != null && targetedShareIntents.size() >= 1) {
                try {
                    activity.startActivityForResult(targetedShareIntents.get(0), CROP_PICTURE_REQUEST_CODE);
                    success = true;
                } catch (ActivityNotFoundException e) {
                }
            }
        }
        return success;
    }

    /**
     * Rewrites the file in place upright when EXIF reports a 90, 180 or 270 degree rotation. It
     * returns true without touching the file when no rotation is needed. The image is decoded
     * downsampled toward 1280 pixels, rotated with filtering, converted to RGB_565, and saved as
     * JPEG. onActivityResult ignores the result.
     */
    private boolean rotateImage(String imgPath) {
        int rotate = getImageRotate(imgPath);
        boolean success = true;

        if (rotate != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotate);
            Bitmap bitmap = loadBitmap(imgPath, 1280, 1280);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
            success = saveBitmap(imgPath, bitmap);
        }

        return success;
    }

    /**
     * A missing file or unreadable EXIF, and orientation values other than the three rotations
     * (normal, undefined, flips), all give 0.
     */
    private int getImageRotate(String imgPath) {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(imgPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        int rotate = 0;
        if (exif != null) {
            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
            }
        }
        return rotate;
    }

    /**
     * Returns the largest power of two for which both halved dimensions, divided by it, still
     * exceed the request. Example: 4000x3000 with 1280x1280 gives halves of 2000x1500. With a
     * sample size of 1 both exceed 1280, so it becomes 2. Then 1500/2 = 750 fails, so 2 is
     * returned and the decode is 2000x1500.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while (halfHeight / inSampleSize > reqHeight
                    && halfWidth / inSampleSize > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    private Bitmap loadBitmap(String imgPath, int targetWidth, int targetHeight) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels, which
        // calculateInSampleSize needs.
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, newOpts);
        newOpts.inSampleSize = calculateInSampleSize(newOpts, targetWidth, targetHeight);
        newOpts.inJustDecodeBounds = false;
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeFile(imgPath, newOpts);
        } catch (OutOfMemoryError e) {
            newOpts.inSampleSize *= 2;
            bitmap = BitmapFactory.decodeFile(imgPath, newOpts);
        }
        return bitmap;
    }

    /**
     * Deletes and recreates the file, then writes JPEG at quality 100. It returns false when the
     * stream cannot be opened or a write or close fails. A failed createNewFile is only logged,
     * and writing is still attempted.
     */
    private boolean saveBitmap(String path, Bitmap bitmap) {
        try {
            File file = new File(path);
            try {
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            FileOutputStream fOut = null;
            try {
                fOut = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                return false;
            }
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Only RESULT_OK is handled, so a cancelled step ends the chain silently. On the camera and
     * picker routes, a successful crop launch returns early and the path is delivered later by the
     * CROP branch; otherwise the uncropped path is delivered right away.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            String path = null;
            if (requestCode == TAKE_PICTURE_REQUEST_CODE && pictureOutputPath != null) {
                rotateImage(pictureOutputPath);
                path = pictureOutputPath;
                boolean success = cropPicture(Uri.fromFile(new File(pictureOutputPath)));
                if (success) {
                    return;
                }
            } else if (requestCode == SELECT_PICTURE_REQUEST_CODE && data != null) {
                Uri originalUri = data.getData();
                Cursor imageCursor;
                // Document URIs end in "type:id". For example, "image:42" gives id 42 and the
                // selection "_id=42" against external MediaStore images. Other URIs are queried
                // directly for the DATA column.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && originalUri.getLastPathSegment().contains(":")) {
                    String id = originalUri.getLastPathSegment().split(":")[1];
                    String[] projection = {MediaStore.Images.Media.DATA};
                    String selection = MediaStore.Images.Media._ID + "=" + id;
                    imageCursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, null, null);
                } else {
                    String[] projection = {MediaStore.Images.Media.DATA};
                    imageCursor = activity.getContentResolver().query(originalUri, projection, null, null, null);
                }
                // With no row, path stays null and nothing is delivered.
                if (imageCursor.moveToFirst()) {
                    path = imageCursor.getString(imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                }
                if (path != null) {
                    boolean success = cropPicture(Uri.fromFile(new File(path)));
                    if (success) {
                        // The cursor is closed both here and below, so it is closed on either
                        // exit.
                        imageCursor.close();
                        return;
                    }
                }
                imageCursor.close();
            } else if (requestCode == CROP_PICTURE_REQUEST_CODE && pictureOutputPath != null) {
                path = pictureOutputPath;
            }
            if (path != null && callback != null) {
                callback.selectImage(path);
            }
        }
    }

    /**
     * After any click, including cancel and the mask, the final toggle dismisses the popup, since
     * it is showing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_take_photo:
                takePicture();
                break;
            case R.id.tv_album:
                selectPicture();
                break;
        }
        toggleUpdateAvatarPopup();
    }

    /**
     * startForResult lets the host launch the camera and picker itself so that it receives their
     * results; selectImage gets the final local file path.
     */
    public interface SelectImageCallback {
        void startForResult(Intent intent, int requestCode);

        void selectImage(String imagePath);
    }
}
