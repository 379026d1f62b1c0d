/*
 * Checks BBCodeView on its own, with no server: which tags become plain text, collected image URLs
 * or separated blocks, how padding adds to the measured height, and that tapping a link hands its
 * URL to the listener.
 */
package com.duowan.bbcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BBCodeViewTest {
    private BBCodeView view;

    @Before
    public void setUp() {
        view = new BBCodeView(RuntimeEnvironment.getApplication());
    }

    /**
     * Measures at an exact width and an unspecified height, so the view picks its own height, then
     * lays it out at that size; this fills getMeasuredHeight for the assertions.
     */
    private void layout(int width) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, width, view.getMeasuredHeight());
    }

    @Test
    public void tagsBecomeTextImagesAndBlocks() {
        view.setText("[b]粗体[/b][u]下划[/u][float]浮动[/float][float=left]靠左[/float][attach]9[/attach]"
                + "[img]http://img.example/a.jpg[/img][url=http://a.example/p.png]图[/url][smile]http://img.example/s.gif[/smile]"
                + "[quote]引用[/quote][list][*]一[*]二[/list][warning]注意[/warning][media]http://v.example/1[/media]");
        // [u] stays inline; [float] and [float=left] keep their text; [attach] without attachments and the image marks drop out
        assertEquals("粗体下划浮动靠左\n\n图\n\n引用\n\n一\n二\n\n注意", view.getText());
        // Only the [img] address and the image link of [url=...] are collected; the [smile] and
        // [media] addresses are not.
        assertEquals(Arrays.asList("http://img.example/a.jpg", "http://a.example/p.png"), view.getImageUrls());
        layout(720);
        // the [img] without a size takes its 330x186 dp default box
        assertTrue(view.getMeasuredHeight() > 186 * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density);
    }

    @Test
    public void paddingIsMeasuredAroundTheText() {
        view.setText("一行字");
        layout(720);
        int height = view.getMeasuredHeight();
        view.setPadding(10, 20, 30, 40);
        layout(720);
        assertEquals(720, view.getMeasuredWidth());
        // The width is fixed by the EXACTLY spec, so padding only grows the height, by top plus
        // bottom: 20 + 40 = 60.
        assertEquals(height + 60, view.getMeasuredHeight());
    }

    @Test
    public void tapOnLinkReportsItsUrl() {
        final ArrayList<String> clicked = new ArrayList<>();
        view.setUrlClickListener(new BBCodeUtils.OnUrlClickListener() {
            @Override
            public void onClick(String url) {
                clicked.add(url);
            }
        });
        view.setText("[url=http://bbs.example/thread-1-1-1.html]帖子链接在这里[/url] 后面是普通文字");
        layout(720);
        long t = SystemClock.uptimeMillis();
        // Down and up at (5, 5) land on the link, which starts the text, and the listener must
        // receive its URL exactly once.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(Arrays.asList("http://bbs.example/thread-1-1-1.html"), clicked);
    }
}
