/*
 * Shows a splash screen that fades in over two seconds, then shows a guide pager on the app's
 * first start and exits straight away otherwise. The stored splash image URL is shown only when
 * ApiClient reports it in the disk cache; with no stored URL, ApiClient.getAppSplash is called
 * instead. The pager holds three guide images plus one blank page. Its buttons, or reaching the
 * blank page, call finishSplash, which fades the whole root out and then clears the first-start
 * flag. The callback is kept in a static field set by newInstance, so every instance shares it.
 */
package com.duowan;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.duowan.api.ApiClient;
import com.duowan.helper.AppPreferencesHelper;
import com.facebook.drawee.view.SimpleDraweeView;

public class SplashGuideFragment extends BaseFragment {

    private View mRootView;

    private View mSplashView;

    private View mSplashLayoutView;

    private SimpleDraweeView mSplashImageView;

    private ViewPager mViewPager;

    private View mFinishGuideView;

    private View mEnterAppView;

    private static SplashFinishCallback mSplashFinishCallback;

    public static SplashGuideFragment newInstance(SplashFinishCallback callback) {
        mSplashFinishCallback = callback;
        return new SplashGuideFragment();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        mRootView =
            inflater.inflate(R.layout.fragment_splash_guide, container, false);
        mSplashView = mRootView.findViewById(R.id.fl_splash);
        mSplashLayoutView = mRootView.findViewById(R.id.ll_splash);
        mSplashImageView = (SimpleDraweeView) mRootView.findViewById(R.id.iv_splash);
        // Sets up the pager and buttons, which the animation listener below uses when the fade
        // ends.
        initIntroView();
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.8f, 1f);
        alphaAnimation.setDuration(2000);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The first-start flag defaults to true, so a missing preference shows the guide.
                if(AppPreferencesHelper.loadBooleanPreferenceByKey(AppPreferencesHelper.IS_FIRST_START_APP, true)) {
                    mViewPager.setVisibility(View.VISIBLE);
                    mViewPager.setAlpha(0f);
                    // The pager fades in from fully transparent over one second. After that the
                    // finish-guide button appears, the splash is removed and the root background
                    // is made transparent.
                    mViewPager.animate().alpha(1).setDuration(1000).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mFinishGuideView.setVisibility(View.VISIBLE);
                            mSplashView.setVisibility(View.GONE);
                            // mutate() gives this view its own drawable state, so zero alpha does
                            // not reach other users of the same drawable.
                            mRootView.getBackground().mutate().setAlpha(0);
                        }
                    });
                } else {
                    finishSplash();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        String url = AppPreferencesHelper.loadStringPreferenceByKey(AppPreferencesHelper.APP_SPLASH);
        if(!TextUtils.isEmpty(url)) {
            // The image is set only when the prefetch reports a disk-cache hit; otherwise no image
            // is set this time.
            boolean inDiskCacheSource = ApiClient.prefetchAppSplash(url);
            if(inDiskCacheSource) {
                mSplashImageView.setImageURI(url);
            }
        } else {
            ApiClient.getAppSplash();
        }

        mSplashView.startAnimation(alphaAnimation);
        return mRootView;
    }

    private void initIntroView() {

        mFinishGuideView = mRootView.findViewById(R.id.btn_finish_guide);
        mFinishGuideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishSplash();
            }
        });

        mEnterAppView = mRootView.findViewById(R.id.btn_enter_app);
        mEnterAppView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishSplash();
            }
        });

        mViewPager = (ViewPager) mRootView.findViewById(R.id.viewpager);

        // There are three guide images, and getCount adds one more page with no image.
        final int[] splashImg = {R.drawable.app_guide1, R.drawable.app_guide2, R.drawable.app_guide3};
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object obj) {
                return view == obj;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                ImageView imageView = (ImageView) object;
                if (imageView != null) {
                    // Clearing the image before removal drops the view's reference to the bitmap.
                    imageView.setImageBitmap(null);
                }
                container.removeView(imageView);
            }

            @Override
            public int getCount() {
                // Example: 3 images give 4 pages, at positions 0 to 3, with position 3 left blank.
                return splashImg.length + 1;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // 设置显示的view
                ImageView imageView = new ImageView(container.getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // Only positions below the last load an image, so the last page is blank.
                if (position < getCount() - 1) {
                    imageView.setImageResource(splashImg[position]);
                }
                // 添加到容器中
                container.addView(imageView);
                return imageView;
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // While the last guide image, at position 2, is dragged toward the blank page,
                // both buttons' right margins follow the pixel offset, so the buttons slide with
                // the page.
                if (position == splashImg.length - 1) {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mFinishGuideView.getLayoutParams();
                    params.rightMargin = positionOffsetPixels;
                    mFinishGuideView.setLayoutParams(params);

                    params = (FrameLayout.LayoutParams) mEnterAppView.getLayoutParams();
                    params.rightMargin = positionOffsetPixels;
                    mEnterAppView.setLayoutParams(params);

                }
            }
            @Override
            public void onPageSelected(int position) {
                // Positions 0 and 1 show the finish-guide button and position 2 shows the enter
                // button. Selecting position 3, the blank page, finishes the splash.
                if (position < splashImg.length - 1) {
                    mFinishGuideView.setVisibility(View.VISIBLE);
                    mEnterAppView.setVisibility(View.GONE);
                } else if(position == splashImg.length - 1) {
                    mFinishGuideView.setVisibility(View.GONE);
                    mEnterAppView.setVisibility(View.VISIBLE);
                } else {
                    finishSplash();
                }
            }

        });
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void finishSplash() {
        // onFinishStart fires before the fade. onFinishEnd fires after it, once the first-start
        // flag has been saved as false.
        if(mSplashFinishCallback != null) {
            mSplashFinishCallback.onFinishStart();
        }
        mRootView.animate().alpha(0).setDuration(1000).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                AppPreferencesHelper.saveBooleanPreferenceByKey(AppPreferencesHelper.IS_FIRST_START_APP, false);
                if(mSplashFinishCallback != null) {
                    mSplashFinishCallback.onFinishEnd();
                }
            }
        });
    }

    /**
     * Receives the start and the end of the exit fade from finishSplash.
     */
    public interface SplashFinishCallback {
        void onFinishStart();
        void onFinishEnd();
    }
}
