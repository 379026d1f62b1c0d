package duowan.com.sharesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.duowan.Screens;
import com.duowan.wxapi.WXEntryActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    /**
     * Each target of the sheet sends the share through its client, whose answer comes back the
     * way that client returns it (WeChat: the entry activity; QQ: onActivityResult; Weibo:
     * authorisation, then onNewIntent) and is reported and closes the sheet.
     */
    @Test
    public void eachTargetReportsItsShare() {
        int[] targets = {R.id.wechat, R.id.weibo, R.id.qzone, R.id.qq};
        for (int target : targets) {
            ShareActivity sheet = sheet(null);
            sheet.findViewById(target).performClick();
            idle();
            Intent wxAnswer = shadowOf(sheet).getNextStartedActivity();
            if (wxAnswer != null) {
                assertEquals(WXEntryActivity.class.getName(), wxAnswer.getComponent().getClassName());
                Activity entry = Robolectric.buildActivity(WXEntryActivity.class, wxAnswer).setup().get();
                assertTrue(entry.isFinishing());
            }
            idle();
            assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
            assertTrue(sheet.isFinishing());
            ShadowToast.reset();
        }
    }

    /** A photo of the device is sent to WeChat as a thumbnail within the client's 32 KB. */
    @Test
    public void wechatShareOfAPhotoSendsAThumbnail() throws Exception {
        BufferedImage image = new BufferedImage(600, 600, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(7);
        for (int i = 0; i < 600 * 600; i++) {
            image.setRGB(i % 600, i / 600, (i % 600 * 255 / 600) << 16 | (i / 600 * 255 / 600) << 8 | random.nextInt(32));
        }
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        ImageIO.write(image, "png", photo);
        ShareActivity sheet = sheet(photo.getPath());
        sheet.findViewById(R.id.wechat).performClick();
        idle();
        Intent wxAnswer = shadowOf(sheet).getNextStartedActivity();
        Robolectric.buildActivity(WXEntryActivity.class, wxAnswer).setup();
        idle();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    /** Weibo answers the authorisation with a code and no token: the share ends as failed. */
    @Test
    public void weiboAuthorisationWithoutATokenEndsTheShare() {
        ShareActivity sheet = sheet(null);
        sheet.findViewById(R.id.weibo).performClick();
        ShareHelper.authorizeWeiboCallBack(32973, Activity.RESULT_OK, new Intent().putExtra("code", "4f1a"));
        idle();
        assertEquals("分享失败：授权失败", ShadowToast.getTextOfLatestToast());
        assertTrue(sheet.isFinishing());
    }

    private static ShareActivity sheet(String image) {
        ShareActivity.start(Screens.caller(), "标题", "简介", "http://www.example/news/1.html", image);
        return Screens.launch(ShareActivity.class);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
