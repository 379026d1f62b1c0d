/*
 * Shows a full-screen, swipeable gallery of image URLs, with one page fragment per URL, opened and
 * closed with zoom animations. The activity owns the URL list and the current position, and it
 * talks to the page fragments only through EventBus. It posts a sticky page-changed event on every
 * page change and a show-original request when the button is pressed. It receives origin-shown
 * events that swap a thumbnail URL in the list for its original URL. After each change the page
 * counter and the original button are refreshed from the list and position. Saving runs on a new
 * thread once the storage-permission callback reports a grant.
 */
package com.duowan.bbs.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.login.ARTPermissionManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ImageGalleryActivity extends BaseStatFragmentActivity implements View.OnClickListener {
    static final String URL = "com.duowan.bbs.URL";
    static final String URL_LIST = "com.duowan.bbs.URL_LIST";

    private int mPosition;
    private ArrayList<String> mUrlList;
    private TextView mPage;
    private View mSave;
    private View mOrigin;

    /**
     * The url must be non-empty and, when a list is given, must occur in it, otherwise onCreate
     * finishes at once. The context is cast to FragmentActivity for the transition, so another
     * kind of context throws ClassCastException.
     */
    public static void start(Context context, String url, ArrayList<String> list) {
        Intent intent = new Intent(context, ImageGalleryActivity.class);
        intent.putExtra(URL, url);
        if (list != null) {
            intent.putStringArrayListExtra(URL_LIST, list);
        }
        context.startActivity(intent);
        ((FragmentActivity) context).overridePendingTransition(R.anim.translucent_zoom_in, R.anim.stay);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_gallery);
        // Registration comes before any early finish, and onDestroy always unregisters, which
        // keeps the pair balanced on every path.
        EventBus.getDefault().register(this);

        String url = getIntent().getStringExtra(URL);
        if (TextUtils.isEmpty(url)) {
            finish();
        } else {
            mUrlList = getIntent().getStringArrayListExtra(URL_LIST);
            if (mUrlList != null) {
                // For a list [a, b, c] and url b this gives position 1, and updateView then shows
                // "2/3".
                mPosition = mUrlList.indexOf(url);
                if (mPosition == -1) {
                    finish();
                    return;
                }
            } else {
                // Without a list the gallery holds just this one URL, so updateView hides the
                // counter.
                mUrlList = new ArrayList<>();
                mUrlList.add(url);
                mPosition = 0;
            }

            mPage = (TextView) findViewById(R.id.image_gallery_page);
            mSave = findViewById(R.id.image_gallery_save);
            mSave.setOnClickListener(this);
            mOrigin = findViewById(R.id.btn_origin);
            mOrigin.setOnClickListener(this);
            ViewPager viewPager = (ViewPager) findViewById(R.id.image_gallery_view_pager);
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    mPosition = position;
                    updateView();
                    // The event is sticky so that pages the pager creates later learn the current
                    // position as soon as they register.
                    EventBus.getDefault().postSticky(new PageChangedEvent(mPosition));
                }
            });
            viewPager.setAdapter(new ImageGalleryAdapter(getSupportFragmentManager(), mUrlList));

            viewPager.setCurrentItem(mPosition, false);
            // The starting position is posted explicitly here, so pages registering afterwards
            // receive it as their sticky event.
            EventBus.getDefault().postSticky(new PageChangedEvent(mPosition));
            updateView();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.stay, R.anim.translucent_zoom_exit);
    }

    @Override
    public int getStatusBarBgRes() {
        return R.color.black;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_gallery_save:
                // The URL is read inside run(), so the save uses whatever page is current when the
                // thread starts. Once the original has been shown, that entry already holds the
                // original URL rather than the thumbnail.
                ARTPermissionManager.newInstance(this).handlePermissions(null, new ARTPermissionManager.ARTPermissionCallback() {
                    @Override
                    public void onCallback(boolean hasPermissions) {
                        if (hasPermissions) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    ImageGalleryPageFragment.saveImage(mUrlList.get(mPosition));
                                }
                            }).start();
                        }
                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;
            case R.id.btn_origin:
                // This is a plain post to every registered page; each page compares the position
                // itself and ignores the request unless it matches.
                EventBus.getDefault().post(new ShowOriginEvent(mPosition));
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passes the system's permission result to the permission manager used in onClick.
        ARTPermissionManager.newInstance(this).handlePermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Replaces the entry with its original URL, so updateView hides the original button and later
     * saves fetch the original. For example, "h/a.jpg.thumb.jpg" becomes "h/a.jpg", and an entry
     * that is already an original is stored unchanged.
     */
    public void onEventMainThread(OriginShownEvent event) {
        String url = mUrlList.get(event.position);
        mUrlList.set(event.position, ImageGalleryPageFragment.getOriginUrl(url));
        updateView();
    }

    /**
     * With position 0 of 3 images this shows "1/3", while a single image hides the counter. The
     * original button is visible only while the current URL still ends with the thumbnail suffix.
     */
    private void updateView() {
        if (mUrlList.size() > 1) {
            mPage.setText(String.format("%d/%d", mPosition + 1, mUrlList.size()));
            mPage.setVisibility(View.VISIBLE);
        } else {
            mPage.setVisibility(View.GONE);
        }
        mOrigin.setVisibility(ImageGalleryPageFragment.isThumbUrl(mUrlList.get(mPosition)) ? View.VISIBLE : View.GONE);
    }

    static class ImageGalleryAdapter extends FragmentStatePagerAdapter {
        /**
         * This is the activity's own list instance, so URLs replaced in onEventMainThread are used
         * for pages created afterwards.
         */
        ArrayList<String> mData;

        public ImageGalleryAdapter(FragmentManager fm, ArrayList<String> data) {
            super(fm);
            mData = data;
        }

        @Override
        public Fragment getItem(int position) {
            return ImageGalleryPageFragment.newInstance(position, mData.get(position));
        }

        @Override
        public int getCount() {
            return mData.size();
        }
    }

    /**
     * A sticky event that carries the currently selected pager position.
     */
    static class PageChangedEvent {
        final int position;

        public PageChangedEvent(int position) {
            this.position = position;
        }
    }

    /**
     * Asks the page at this position to load its original image.
     */
    static class ShowOriginEvent {
        final int position;

        public ShowOriginEvent(int position) {
            this.position = position;
        }
    }

    /**
     * Reports that the page at this position has loaded a non-thumbnail URL.
     */
    static class OriginShownEvent {
        final int position;

        public OriginShownEvent(int position) {
            this.position = position;
        }
    }
}
