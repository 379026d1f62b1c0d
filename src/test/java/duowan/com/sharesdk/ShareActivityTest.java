package duowan.com.sharesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.duowan.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        int[] targets = {R.id.wechat, R.id.weibo, R.id.qzone, R.id.qq};
        for (int target : targets) {
            ShareActivity.start(host, "标题", "简介", "http://www.example/news/1.html", null);
            Intent intent = shadowOf(host).getNextStartedActivity();
            ShareActivity sheet = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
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

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
