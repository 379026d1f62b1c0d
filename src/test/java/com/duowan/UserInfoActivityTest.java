/*
 * Tests the user-info screen opened from the mine tab: saving nicknames and uploading avatars,
 * with each change checked both on that screen and on the mine tab's view kept in the field mine.
 * Every server call is awaited through events.next for its event type before the screens are
 * inspected. Avatars come either from a camera result, for which the test writes a generated PNG
 * to the intent's output uri, or from an album result served by MediaProvider. waitUntilShown then
 * polls Fresco's disk cache until the drawee shows exactly those bytes.
 */
package com.duowan;

import static com.duowan.Screens.launch;
import static com.duowan.Screens.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.duowan.api.event.EditNicknameEvent;
import com.duowan.bbs.api.ApiClient2;
import com.duowan.bbs.common.StringUtils;
import com.duowan.bbs.event.EditProfileEvent;
import com.duowan.bbs.event.GetUserProfileEvent;
import com.duowan.login.LoginStatus;
import com.duowan.login.LoginUser;
import com.facebook.binaryresource.BinaryResource;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.cache.BitmapMemoryCacheKey;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

/**
 * The user-info screen, opened from the mine tab, against the local server.
 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    @Rule
    public final Events events = Events.aroundLocalServer();
    /**
     * Set by openFromMineTab, so each test must open the screen through it before reading the mine
     * tab's views.
     */
    private View mine;

    /** The device's media store, holding one picture: image 42, in the file at path, asked by id or by its own uri. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static, so it is shared across provider instances, and must be set before the provider
         * is registered. A matching query returns it as the single value of its one row, so
         * callers must ask for exactly one column.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Matches two forms of image 42: the external images uri with the selection _id=42, or
            // the item uri ending in /42. Any other query gets an empty cursor with the requested
            // columns.
            if (MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(uri) && (MediaStore.Images.Media._ID + "=42").equals(selection)
                    || ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 42).equals(uri)) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A PNG of one colour. */
    private static byte[] picture(int rgb) throws IOException {
        // Each picture differs from the others only by its colour, so waitUntilShown can compare
        // the fetched bytes exactly against the one expected.
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[16 * 16];
        Arrays.fill(pixels, rgb);
        image.setRGB(0, 0, 16, 16, pixels, 0, 16);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Waits until the drawee asks for the signed-in user's avatar and the picture fetched for it is this one. */
    private static void waitUntilShown(final SimpleDraweeView view, final byte[] picture) {
        // Resolved at call time for whoever is signed in. The drawee's source may carry more after
        // this url, hence the prefix match below.
        final String avatar = StringUtils.getAvatarUrl(LoginStatus.getLoginUser().getUserId(), "big");
        Events.until(new Events.Condition() {
            @Override
            public boolean done() {
                // The cache key is read by reflection from the drawee's controller. The main file
                // cache is looked up under the key's source uri string, so a hit holds the bytes
                // fetched for that url.
                BitmapMemoryCacheKey key = ReflectionHelpers.getField(view.getController(), "mCacheKey");
                BinaryResource fetched = Fresco.getImagePipelineFactory().getMainFileCache()
                        .getResource(new SimpleCacheKey(key.getSourceUriString()));
                try {
                    // A read error counts as not shown yet, so Events.until keeps polling instead
                    // of failing.
                    return key.getSourceUriString().startsWith(avatar) && fetched != null
                            && Arrays.equals(picture, fetched.read());
                } catch (IOException e) {
                    return false;
                }
            }
        });
    }

    /** Launches the app, opens the mine tab and, from it, the user-info screen. */
    private UserInfoActivity openFromMineTab() {
        MainActivity main = MainActivityTest.launched(false).get();
        MainActivityTest.pastSplash(main);
        main.findViewById(R.id.main_tab_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        mine = main.getSupportFragmentManager().findFragmentByTag("mine_tag").getView();
        mine.findViewById(R.id.ll_user_info).performClick();
        // The row click only records the intent; launch builds UserInfoActivity from it.
        return launch(UserInfoActivity.class);
    }

    @Test
    public void typedNicknameIsSavedAndShownOnTheMinePageUnlessEmptyOrTaken() {
        signIn("renamer", "改名者");
        UserInfoActivity info = openFromMineTab();
        EditText field = (EditText) info.findViewById(R.id.et_nickname);
        TextView name = (TextView) info.findViewById(R.id.tv_nickname);

        field.setText(" ");
        info.findViewById(R.id.btn_save).performClick();
        field.setText("卡组达人");
        info.findViewById(R.id.btn_save).performClick();
        // the next answer is the taken name's: the empty one sent nothing
        assertEquals("卡组达人", events.next(EditNicknameEvent.class).nickname);
        shadowOf(Looper.getMainLooper()).idle();
        // The taken name yields a toast and leaves the shown nickname at the one given at sign-in.
        assertEquals("昵称已被使用", ShadowToast.getTextOfLatestToast());
        assertEquals("改名者", name.getText().toString());

        field.setText("新名字");
        info.findViewById(R.id.btn_save).performClick();
        // A free name succeeds, and after idling both this screen and the kept mine-tab view show
        // it.
        assertTrue(events.next(EditNicknameEvent.class).isSuccess());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("新名字", name.getText().toString());
        assertEquals("新名字", ((TextView) mine.findViewById(R.id.tv_nickname)).getText().toString());
        // back on the mine tab, the screen opened again shows the new name
        info.finish();
        mine.findViewById(R.id.ll_user_info).performClick();
        assertEquals("新名字", ((TextView) launch(UserInfoActivity.class).findViewById(R.id.tv_nickname)).getText().toString());
    }

    @Test
    public void avatarFromCameraOrAlbumIsUploadedAndShown() throws Exception {
        // A signature is set before any avatar change and read back at the end, to check that the
        // avatar uploads leave it as it was.
        LoginUser me = signIn("painter", "画家");
        ApiClient2.editUserProfile("只玩火球", null);
        // Consuming this edit's event keeps it from being taken for an upload's answer later.
        events.next(EditProfileEvent.class);
        UserInfoActivity info = openFromMineTab();

        // take photo: the camera writes its picture where the intent asked
        info.findViewById(R.id.iv_avatar).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_take_photo).performClick();
        // No camera runs: the PNG is written through the content resolver to the EXTRA_OUTPUT uri,
        // and RESULT_OK comes back with no data. The screen must therefore read the picture from
        // that uri.
        ShadowActivity.IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        byte[] photo = picture(0xcc3333);
        OutputStream out = info.getContentResolver().openOutputStream(
                (Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        out.write(photo);
        out.close();
        shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertTrue(events.next(EditProfileEvent.class).isSuccess());
        // Both the user-info screen's and the mine tab's avatar views must end up showing the
        // uploaded bytes.
        waitUntilShown((SimpleDraweeView) info.findViewById(R.id.iv_avatar), photo);
        waitUntilShown((SimpleDraweeView) mine.findViewById(R.id.iv_avatar), photo);

        // album: the document picked is image 42 of the media store
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "b.png");
        // The DCIM folder may not exist yet in the test file system, so it is created before
        // writing.
        file.getParentFile().mkdirs();
        byte[] album = picture(0x3333cc);
        out = new FileOutputStream(file);
        out.write(album);
        out.close();
        MediaProvider.path = file.getPath();
        // Registers MediaProvider for the media authority, so the screen's lookups of image 42
        // reach the file just written.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // A documents uri whose last segment is image%3A42, which decodes to image:42. The screen
        // must map it to image 42 of the media store.
        pickFromAlbum(info, Uri.parse("content://com.android.providers.media.documents/document/image%3A42"));
        assertTrue(events.next(EditProfileEvent.class).isSuccess());
        waitUntilShown((SimpleDraweeView) info.findViewById(R.id.iv_avatar), album);
        waitUntilShown((SimpleDraweeView) mine.findViewById(R.id.iv_avatar), album);

        // a gallery app answers with the media store's own uri, which holds no colon
        pickFromAlbum(info, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 42));
        // Only the upload's success is checked here, since this pick yields the same bytes as the
        // previous one.
        assertTrue(events.next(EditProfileEvent.class).isSuccess());

        // the signature stays
        ApiClient2.getUserProfile(me.getUserId());
        assertEquals("只玩火球", events.next(GetUserProfileEvent.class).rsp.Variables.space.sign);
    }

    /** Opens the album from the avatar's popup; the picker answers with the picked uri. */
    private static void pickFromAlbum(UserInfoActivity info, Uri picked) {
        info.findViewById(R.id.iv_avatar).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_album).performClick();
        // The answer is paired with the picker intent the screen started, and the picked uri
        // becomes the result's data.
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(picked));
    }
}
