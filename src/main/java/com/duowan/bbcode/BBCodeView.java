/*
 * Renders BBCode text as a ViewGroup: setText turns the raw string into a Spanned with
 * BBCodeToSpannedConverter, onMeasure lays it out with CustomStaticLayout at the available width,
 * and onDraw draws it shifted by the padding. Network images are drawn by a BBCodeImageView child
 * that is measured and laid out to cover the whole view, so it is painted over the text. The child
 * keeps one Fresco drawee holder per NetworkImageSpan, and the holders and spans share the same
 * index. When an image finishes loading it resizes its span and calls relayout on this parent,
 * which drops the layout so the next measure rebuilds it. Touches on ClickableSpans are turned
 * into a click or a long click depending on how long the press lasted.
 */
package com.duowan.bbcode;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.duowan.bbcode.text.CustomStaticLayout;
import com.duowan.bbcode.text.Layout;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.DraweeHolder;
import com.facebook.drawee.view.MultiDraweeHolder;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 支持BBC代码的TextView
 */

public class BBCodeView extends ViewGroup {
    private static final String TAG = BBCodeView.class.getSimpleName();
    private ColorStateList mTextColor;
    private ColorStateList mLinkTextColor;
    private Layout mLayout;
    private String mText;
    /**
     * Converted text behind the layout, link hit testing, the image span list and getText; it
     * starts as an empty SpannableString so these work before any text is set.
     */
    private Spanned mTransformed;

    /**
     * Uptime of the last ACTION_DOWN that landed on a link; onTouchEvent compares it with the
     * long-press timeout on ACTION_UP.
     */
    private long mDownTime;

    // Text color resolved from mTextColor for the current drawable state
    private int mCurTextColor;
    private BBCodeImageView mBBCodeImageView;

    /**
     * Attachment map handed to the converter by the one-argument setText.
     */
    private HashMap<String, BBCodeUtils.Attachment> mAttachment;
    private BBCodeUtils.OnUrlClickListener mUrlClickListener;

    private TextPaint mTextPaint;

    /**
     * Extra line spacing in pixels given to CustomStaticLayout; it comes from the XML attribute,
     * from setLineSpacingExtra, or from the lineSpacingAdd argument of the next text change.
     */
    private float mSpacingAdd;

    /**
     * Values the one-argument setText passes to the converter unchanged.
     */
    private final int mMaxSize = 360;
    private final int mScaleSize = 1;
    /**
     * The one-argument setText copies this into mSpacingAdd, so a lineSpacingExtra read from XML
     * is replaced by this value (15 unless setLineSpacingExtra ran) on the first text change.
     */
    private int mLineSpacingAdd = 15;
    private int mParagraphMargin = 48;
    private boolean mShowImage = true;
    /**
     * Placeholder color shown for each image until it loads, opaque white here.
     */
    private int mDefaultColor = 0xffffffff;

    /**
     * Zero means not set; init fills in the bundled drawables. mOverlayResId is read by the child
     * on every draw.
     */
    private int mQuoteOpenResId;
    private int mQuoteCloseResId;
    private int mVideoResId;
    private int mOverlayResId;

    public BBCodeView(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public BBCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public BBCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BBCodeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr,
                      int defStyleRes) {
        Resources res = getResources();

        // ViewGroup skips onDraw by default; without this flag the text would never be drawn.
        setWillNotDraw(false);

        mText = "";
        mTransformed = new SpannableString(mText);
        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        //for dip to px
        mTextPaint.density = res.getDisplayMetrics().density;
        // Children are drawn after the parent's onDraw, so images added through this child appear
        // above the text.
        mBBCodeImageView = new BBCodeImageView(getContext());
        addView(mBBCodeImageView);

        //set default value
        if (mQuoteOpenResId == 0)
            mQuoteOpenResId = R.drawable.yinyong1;
        if (mQuoteCloseResId == 0)
            mQuoteCloseResId = R.drawable.yinyong2;
        if (mVideoResId == 0)
            mVideoResId = R.drawable.default_video;
        if (mOverlayResId == 0)
            mOverlayResId = R.drawable.play_overlay;

        ColorStateList textColor = null, textColorLink = null;

        // Raw pixels, since setRawTextSize does no unit conversion; a textSize attribute replaces
        // it.
        int textSize = 15;

        Resources.Theme theme = context.getTheme();

        TypedArray appearance = theme.obtainStyledAttributes(attrs, R.styleable.BBCodeView, defStyleAttr, defStyleRes);
        int attr;

        // getIndexCount covers only the attributes actually present, so values that are not given
        // keep the defaults above.
        final int n = appearance.getIndexCount();
        for (int i = 0; i < n; i++) {
            attr = appearance.getIndex(i);

            if (attr == R.styleable.BBCodeView_textColor)
                textColor = appearance.getColorStateList(attr);
            else if (attr == R.styleable.BBCodeView_textColorLink)
                textColorLink = appearance.getColorStateList(attr);
            else if (attr == R.styleable.BBCodeView_textSize)
                textSize = appearance.getDimensionPixelSize(attr, textSize);
            else if (attr == R.styleable.BBCodeView_lineSpacingExtra)
                mSpacingAdd = appearance.getDimensionPixelSize(attr, (int) mSpacingAdd);
        }
        appearance.recycle();

        // Without an attribute, text is opaque black and links a fixed blue.
        if (textColor == null) {
            textColor = ColorStateList.valueOf(0xff000000);
        }
        // setTextColor runs before setLinkTextColor, so updateTextColors sees a null link list
        // here and skips it.
        setTextColor(textColor);
        if (textColorLink == null) {
            textColorLink = ColorStateList.valueOf(0xff30a5ef);
        }
        setLinkTextColor(textColorLink);

        // mLayout is still null, so this only sets the paint size and triggers no relayout.
        setRawTextSize(textSize);
    }

    /**
     * Wraps the single color in a state list so updateTextColors treats both overloads the same
     * way.
     */
    public void setTextColor(@ColorInt int color) {
        mTextColor = ColorStateList.valueOf(color);
        updateTextColors();
    }

    /**
     * Sets the text colors for the different states.
     */
    public void setTextColor(ColorStateList colors) {
        if (colors == null) {
            throw new NullPointerException();
        }

        mTextColor = colors;
        updateTextColors();
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
    }

    /**
     * Gets the text colors for the different states (normal, selected, focused) of the view.
     *
     * @see #setTextColor(android.content.res.ColorStateList)
     * @see #setTextColor(int)
     */
    public final ColorStateList getTextColors() {
        return mTextColor;
    }

    /**
     * <p>Return the current color selected for normal text.</p>
     *
     * @return Returns the current text color.
     */
    @ColorInt
    public final int getCurrentTextColor() {
        return mCurTextColor;
    }

    /**
     * Sets the color of links in the text.
     *
     * @param color the color of the text
     * @see #setLinkTextColor(android.content.res.ColorStateList)
     * @see #getLinkTextColors()
     */
    public final void setLinkTextColor(@ColorInt int color) {
        mLinkTextColor = ColorStateList.valueOf(color);
        updateTextColors();
    }

    /**
     * Sets the color of links in the text.
     *
     * @param colors the link colors
     * @see #setLinkTextColor(int)
     * @see #getLinkTextColors()
     */
    public final void setLinkTextColor(ColorStateList colors) {
        // Null is accepted here; updateTextColors then leaves the paint's current link color in
        // place.
        mLinkTextColor = colors;
        updateTextColors();
    }

    /**
     * Gets the text color for links in the text view.
     *
     * @return the text color for links
     * @see #setLinkTextColor(int)
     * @see #setLinkTextColor(android.content.res.ColorStateList)
     */
    public final ColorStateList getLinkTextColors() {
        return mLinkTextColor;
    }

    /**
     * Resolves both state lists for the current drawable state, falling back to 0 (transparent)
     * when no state matches, and invalidates only if either resolved color differs from what was
     * in use.
     */
    private void updateTextColors() {
        boolean inval = false;

        int color = mTextColor.getColorForState(getDrawableState(), 0);
        if (color != mCurTextColor) {
            mCurTextColor = color;
            inval = true;
        }

        if (mLinkTextColor != null) {
            color = mLinkTextColor.getColorForState(getDrawableState(), 0);
            // Link color lives on the paint's linkColor, where the spans read it while the layout
            // draws.
            if (color != mTextPaint.linkColor) {
                mTextPaint.linkColor = color;
                inval = true;
            }
        }

        if (inval) {
            // Text needs to be redrawn with the new color
            invalidate();
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // A plain color gives the same result in every state, so the lists are resolved again only
        // when one of them varies by state.
        if ((mTextColor != null && mTextColor.isStateful())
                || (mLinkTextColor != null && mLinkTextColor.isStateful())) {
            updateTextColors();
        }
    }

    protected void makeNewLayout(int wantWidth) {

        // A negative width, e.g. a 20px view with 32px of padding giving -12, is clamped to 0
        // before building the layout.
        if (wantWidth <= 0) {
            wantWidth = 0;
        }

        // Spacing multiplier 1.0 keeps the natural line height, and mSpacingAdd pixels are added
        // to each line.
        mLayout = new CustomStaticLayout(mTransformed, mTextPaint, wantWidth, Layout
                .Alignment.ALIGN_NORMAL, 1.0f, mSpacingAdd, true); //true >> use fallback
    }

    private void assumeLayout() {
        // Uses the current view width minus padding; onDraw calls this only when no layout has
        // been built yet.
        int wantWidth = getWidth() - getPaddingLeft() - getPaddingRight();

        makeNewLayout(wantWidth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;
        int lineCount = 0;
        int lineTop = 0;
        int want = 0;

        int paddingHW = getPaddingLeft() + getPaddingRight();
        int widthSize = 0;
        // With an UNSPECIFIED width the text is laid out at width 0 and the view asks only for its
        // horizontal padding; EXACTLY and AT_MOST both use the spec size minus padding.
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            want = widthSize;
        } else {
            widthSize = MeasureSpec.getSize(widthMeasureSpec) - paddingHW;
            want = widthSize;
        }
        width = widthSize + paddingHW;

        // The cached layout is reused while its width matches; relayout sets mLayout to null so
        // that text, spacing or image size changes also rebuild it.
        if (mLayout == null || mLayout.getWidth() != want)
            makeNewLayout(want);

        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSpecSize;
        } else {
            lineCount = mLayout.getLineCount();
            // The top of line lineCount is the bottom of the last line, which is the full text
            // height. The vertical padding is added, since the text is drawn below the top one.
            lineTop = mLayout.getLineTop(lineCount) + getPaddingTop() + getPaddingBottom();
            // The suggested minimum height counts for UNSPECIFIED only; under AT_MOST the text
            // height is just capped, e.g. 300px of text plus 20px padding against a 200px limit
            // gives 200.
            height = Math.max(lineTop, getSuggestedMinimumHeight());

            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(lineTop, heightSpecSize);
            }
        }
        // The child gets exactly the parent's size so its image bounds share the parent's
        // coordinate space.
        mBBCodeImageView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The child covers the full bounds of this view, starting at its top-left corner.
        mBBCodeImageView.layout(0, 0, r - l, b - t);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int color = mCurTextColor;

        Layout layout = null;

        // Covers drawing before any measure pass has built a layout.
        if (mLayout == null)
            assumeLayout();
        layout = mLayout;
        // Color and drawable state are pushed onto the paint on each draw so state-dependent
        // colors resolved in updateTextColors take effect.
        mTextPaint.setColor(color);
        mTextPaint.drawableState = getDrawableState();

        canvas.save();

        canvas.translate(getPaddingLeft(), getPaddingTop());
        layout.draw(canvas, null, null, 0);
        canvas.restore();
        // After the text pass, the child collects each span's bounds-changed flag so visibility
        // and image redraws follow the latest layout.
        this.mBBCodeImageView.checkBoundsChanged();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_DOWN) {
            if (mLayout != null) {
                // Touch coordinates are moved into layout space by removing padding and adding
                // scroll, the same offset onDraw applies when drawing.
                int x = (int) event.getX();
                int y = (int) event.getY();

                x -= getPaddingLeft();
                y -= getPaddingTop();

                x += getScrollX();
                y += getScrollY();

                Layout layout = mLayout;
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // A zero-length range at the offset returns every ClickableSpan touching that
                // character; only the first one found is used.
                ClickableSpan[] link = mTransformed.getSpans(off, off, ClickableSpan.class);

                if (link.length != 0) {

                    // A press shorter than the long-press timeout is a click, e.g. 300ms against a
                    // 500ms timeout; a longer press long-clicks only UrlSpans and does nothing for
                    // other link spans.
                    if (action == MotionEvent.ACTION_UP) {
                        if (SystemClock.uptimeMillis() - mDownTime < ViewConfiguration.getLongPressTimeout()) {
                            link[0].onClick(this);
                        } else if (link[0] instanceof BBCodeUtils.UrlSpan) {
                            ((BBCodeUtils.UrlSpan) link[0]).onLongClick(this);
                        }
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        mDownTime = SystemClock.uptimeMillis();
                    }
                    // Consuming ACTION_DOWN on a link is what makes the matching ACTION_UP arrive
                    // here.
                    return true;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    void relayout() {
        // Clearing the layout forces onMeasure to rebuild it even when the width is unchanged, and
        // requestLayout makes sure that measure happens.
        mLayout = null;
        requestLayout();
        invalidate();
    }

    public void setText(String text) {
        setText(text, mAttachment, mMaxSize, mScaleSize, mLineSpacingAdd, mParagraphMargin,
                mDefaultColor, mVideoResId, mQuoteOpenResId, mQuoteCloseResId, mShowImage, mUrlClickListener);
    }

    public void setText(String text, HashMap<String, BBCodeUtils.Attachment> attachment, int maxSize, int scaleSize,
                        int lineSpacingAdd, int paragraphMargin, int defaultColor, int videoResId, int quoteOpenResId,
                        int quoteCloseResId, boolean showImage, BBCodeUtils.OnUrlClickListener onUrlClickListener) {
        // Nothing happens when the text is unchanged, even if other arguments differ. Attachment,
        // quote and video resource, image and listener settings made through setters only apply
        // with the next different text.
        if (!mText.equals(text)) {
            mText = text;
            // The line spacing argument replaces any value set earlier, so each text change resets
            // the spacing.
            mSpacingAdd = lineSpacingAdd;
            mTransformed = new BBCodeToSpannedConverter(getContext(), text, attachment, maxSize, scaleSize,
                    lineSpacingAdd, paragraphMargin, videoResId, quoteOpenResId,
                    quoteCloseResId, showImage, onUrlClickListener).convert();
            // The child creates one holder per span in the order of this array, and that index
            // links each holder to its span from then on.
            mBBCodeImageView.setImages(mTransformed.getSpans(0, mTransformed.length(), NetworkImageSpan.class), defaultColor);

            relayout();
        }

    }

    /**
     * Returns the plain text of the converted spans passed through formatText, not the BBCode
     * source kept in mText.
     */
    public String getText() {
        return BBCodeUtils.formatText(mTransformed.toString());
    }

    public float getTextSize() {
        return mTextPaint.getTextSize();
    }
    public float getScaledTextSize() {
        // Divides by the display density, e.g. 45px at density 3 gives 15; font scaling is not
        // taken out.
        return mTextPaint.getTextSize() / mTextPaint.density;
    }

    public void setTextSize(float size) {
        // Size is read as sp and scaled by the display metrics.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    /**
     * These setters only store values; they reach the text through the one-argument setText, and
     * setOverlayResource applies on the child's next draw.
     */
    public void setUrlClickListener(BBCodeUtils.OnUrlClickListener l) {
        mUrlClickListener = l;
    }

    public void setAttachment(HashMap<String, BBCodeUtils.Attachment> attachment) {
        mAttachment = attachment;
    }

    public void setQuoteResource(int openResId, int closeResId) {
        mQuoteOpenResId = openResId;
        mQuoteCloseResId = closeResId;
    }

    public void setVideoResource(int videoResId) {
        mVideoResId = videoResId;
    }

    public void setOverlayResource(int overlayResId) {
        mOverlayResId = overlayResId;
    }

    public void setShowImage(boolean isShow) {
        mShowImage = isShow;
    }

    public void setTextSize(int unit, float size) {
        Context c = getContext();
        Resources r;

        // Without a context the system resources supply the display metrics for the conversion.
        if (c == null)
            r = Resources.getSystem();
        else
            r = c.getResources();

        setRawTextSize(TypedValue.applyDimension(
                unit, size, r.getDisplayMetrics()));
    }

    private void setRawTextSize(float size) {
        // The layout is rebuilt only if one exists; otherwise the next measure creates it with the
        // new size.
        if (size != mTextPaint.getTextSize()) {
            mTextPaint.setTextSize(size);

            if (mLayout != null) {
                relayout();
            }
        }
    }

    public float getLineSpacingExtra() {
        return mSpacingAdd;
    }

    /**
     * Set line spacing in extra space in pixels between lines of text. This
     * value is added to the natural line spacing of the text.
     *
     * @see #getLineSpacingExtra()
     */
    public void setLineSpacingExtra(float add) {
        if (mSpacingAdd != add) {
            mSpacingAdd = add;
            // Kept in step with mSpacingAdd, truncated to whole pixels (2.7 becomes 2), so the
            // next one-argument setText does not undo the change.
            mLineSpacingAdd = (int) add;
            if (mLayout != null) {
                relayout();
            }
        }
    }

    /**
     * Set the margin between paragraphs of text.
     */

    public void setParagraphMargin(int paraMargin) {
        // The margin is used only by the converter, so the relayout here rebuilds the already
        // converted text; the new margin shows after the next differing setText.
        if (mParagraphMargin != paraMargin) {
            mParagraphMargin = paraMargin;
            if (mLayout != null) {
                relayout();
            }
        }
    }

    public ArrayList<String> getImageUrls() {
        // Collects every UrlSpan in the converted text and keeps those whose URL ends in an image
        // extension.
        BBCodeUtils.UrlSpan[] spans = mTransformed.getSpans(0, mTransformed.length(), BBCodeUtils.UrlSpan.class);
        ArrayList<String> urls = new ArrayList<>();
        for (BBCodeUtils.UrlSpan s : spans) {
            if (isImageUrl(s.getUrl())) {
                urls.add(s.getUrl());
            }
        }
        return urls;
    }

    private static boolean isImageUrl(String url) {
        // The match is case-sensitive and the extension must end the string, so "a.JPG" or
        // "a.png?x=1" are not counted.
        return url.matches(".*\\.(png|jpg|jpeg|gif|bmp)$");
    }

    /**
     * Draws Fresco-loaded images at the bounds of their NetworkImageSpans; mHolders and
     * mImageSpans are read by the same index, so setImages must replace both together.
     */
    public static class BBCodeImageView extends View {
        private MultiDraweeHolder<GenericDraweeHierarchy> mHolders;
        /**
         * Lets checkBoundsChanged and the draw loops run over zero spans before setImages is
         * called.
         */
        private static final NetworkImageSpan[] EMPTY_ARRAY = new NetworkImageSpan[0];
        private NetworkImageSpan[] mImageSpans = EMPTY_ARRAY;

        /**
         * Reused by updateImageVisibility to receive the visible part of this view in local
         * coordinates.
         */
        private Rect mTempRect = new Rect();
        /**
         * Any scroll in the view tree may move images on or off screen, so visibility is checked
         * again each time.
         */
        private ViewTreeObserver.OnScrollChangedListener mOnScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                updateImageVisibility();
            }
        };

        public BBCodeImageView(Context context) {
            super(context);
            init();
        }

        public BBCodeImageView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        public BBCodeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init();
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public BBCodeImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
            init();
        }

        private void init() {
            this.mHolders = new MultiDraweeHolder<>();
        }

        /**
         *
         * create fresco controller, and bind drawee holder
         *
         * @param holder  bind holder.
         * @param imageSpan imageSpan info.
         */
        private void bindImage(final DraweeHolder<GenericDraweeHierarchy> holder,
                               final NetworkImageSpan imageSpan) {
            int iter;
            for (iter = 0; iter < mHolders.size(); iter++) {
                if (mHolders.get(iter) == holder) {
                    break;
                }
            }
            String url = imageSpan.getUrl();
            holder.getTopLevelDrawable().setCallback(this);

            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();

            if (!url.endsWith(".thumb.jpg")) {
                builder.setLowResImageRequest(ImageRequest.fromUri(Uri.parse(url + ".thumb.jpg")));
            }

            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                    .setResizeOptions(new ResizeOptions(4096, 4096))
                    .build();

            builder.setImageRequest(request)
                    .setAutoPlayAnimations(true)
                    .setOldController(holder.getController());

            // calculate imagespan size
            builder.setControllerListener(new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
                    float density = getResources().getDisplayMetrics().density;
                    int width = (int) (imageInfo.getWidth() / 2f * density + 0.5f);
                    int height = (int) (imageInfo.getHeight() / 2f * density + 0.5f);

                    if(imageSpan.setSize(width, height)) {
                        //由于图片加载是异步的,保证图片完全加载完成，重新计算layout
                        ((BBCodeView)getParent()).relayout();
                    }
                }
            });

            holder.setController(builder.build());

            invalidate();
        }

        private void updateImageVisibility() {
            // getLocalVisibleRect reports the on-screen part in this view's coordinates, the same
            // space as the span bounds, and returns false when none of it is visible.
            boolean visible = getLocalVisibleRect(mTempRect);
            if (visible) {
                for (int iter = 0; iter < mHolders.size(); iter++) {
                    DraweeHolder<GenericDraweeHierarchy> holder = mHolders.get(iter);
                    // Requires mImageSpans to hold at least as many entries as mHolders, which
                    // setImages keeps by filling both from the same array.
                    NetworkImageSpan imageSpan = mImageSpans[iter];
                    boolean onScreen = Rect.intersects(mTempRect, imageSpan.getBounds());
                    boolean visibilityChanged;
                    if (onScreen) {
                        // Each holder's top-level drawable is shown only while its span rectangle
                        // overlaps the visible area.
                        visibilityChanged = holder.getTopLevelDrawable().setVisible(true, true);
                    } else {
                        visibilityChanged = holder.getTopLevelDrawable().setVisible(false, false);
                    }
                }
            } else {
                for (int iter = 0; iter < mHolders.size(); iter++) {
                    DraweeHolder<GenericDraweeHierarchy> holder = mHolders.get(iter);
                    holder.getTopLevelDrawable().setVisible(false, false);

                }
            }
        }
        private void addScrollListener() {
            ViewTreeObserver observer = getViewTreeObserver();
            if (observer != null) {
                observer.addOnScrollChangedListener(mOnScrollChangedListener);
            }
        }
        private void removeScrollListener() {
            ViewTreeObserver observer = getViewTreeObserver();
            if (observer != null) {
                observer.removeOnScrollChangedListener(mOnScrollChangedListener);
            }
        }
        @Override
        public void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            // Detaching the holders and the scroll listener together keeps image loading and
            // scroll callbacks tied to the window lifetime.
            mHolders.onDetach();
            removeScrollListener();
        }

        @Override
        public void onStartTemporaryDetach() {
            super.onStartTemporaryDetach();
            mHolders.onDetach();
            removeScrollListener();
        }

        @Override
        public void onAttachedToWindow() {
            super.onAttachedToWindow();
            mHolders.onAttach();
            addScrollListener();
            // Visibility may have changed while detached, so it is recomputed as soon as holders
            // and listener are back.
            updateImageVisibility();
        }

        @Override
        public void onFinishTemporaryDetach() {
            super.onFinishTemporaryDetach();
            mHolders.onAttach();
            addScrollListener();
            updateImageVisibility();
        }

        @Override
        public void invalidateDrawable(Drawable drawable) {
            // Finds the index of the changed drawable and redraws only its span area; spans with
            // empty bounds have not been laid out yet and are skipped.
            if (mHolders.verifyDrawable(drawable)) {
                int iter;
                for (iter = 0; iter < mHolders.size(); iter++) {
                    if (mHolders.get(iter).getTopLevelDrawable() == drawable) {
                        break;
                    }
                }
                if (!mImageSpans[iter].getBounds().isEmpty()) {
                    invalidate(mImageSpans[iter].getBounds());
                }
            } else {
                super.invalidateDrawable(drawable);
            }
        }

        @Override
        protected boolean verifyDrawable(Drawable who) {
            // Without accepting holder drawables here, View would ignore their invalidations and
            // animation scheduling.
            return mHolders.verifyDrawable(who) || super.verifyDrawable(who);
        }


        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // Each image is drawn at its span's bounds plus this view's padding, resized to the
            // bound; empty bounds are skipped.
            for (int iter = 0; iter < mHolders.size(); iter++) {
                Rect bound = mImageSpans[iter].getBounds();
                if (!bound.isEmpty()) {
                    canvas.save();
                    canvas.translate(getPaddingLeft() + bound.left, getPaddingTop() + bound.top);
                    Drawable d = mHolders.get(iter).getTopLevelDrawable();
                    d.setBounds(0, 0, bound.width(), bound.height());
                    d.draw(canvas);

                    // The overlay is loaded from the parent's resource on each draw, must be a
                    // BitmapDrawable, and is centered at its bitmap size, e.g. a 60x60 overlay on
                    // a 300x200 image moves by 120 and 70.
                    if (mImageSpans[iter].getDrawOverlay()) {
                        Drawable overlay = getContext().getResources().getDrawable(((BBCodeView) getParent()).mOverlayResId);
                        int width = ((BitmapDrawable) overlay.getCurrent()).getBitmap().getWidth();
                        int height = ((BitmapDrawable) overlay.getCurrent()).getBitmap().getHeight();
                        overlay.setBounds(0, 0, width, height);
                        canvas.translate((bound.width() - width) / 2, (bound.height() - height) / 2);
                        overlay.draw(canvas);
                    }

                    canvas.restore();
                }
            }
        }

        void setImages(NetworkImageSpan[] imageSpans, int defaultColor) {
            // Old drawables lose their callback and scheduled frames before the holders are
            // cleared, so running animations stop calling into this view.
            for (int iter = 0; iter < mHolders.size(); iter++) {
                Drawable d = mHolders.get(iter).getTopLevelDrawable();
                d.setCallback(null);
                unscheduleDrawable(d);
            }
            mHolders.clear();

            mImageSpans = imageSpans;

            if (mImageSpans != null) {
                for (int iter = 0; iter < mImageSpans.length; iter++) {
                    GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                            .setPlaceholderImage(new ColorDrawable(defaultColor))
                            .build();
                    // New images start hidden; updateImageVisibility shows them once their span
                    // bounds are known to be on screen.
                    hierarchy.getTopLevelDrawable().setVisible(false, false);
                    final DraweeHolder<GenericDraweeHierarchy> holder = DraweeHolder.create(hierarchy, getContext());
                    mHolders.add(holder);
                    bindImage(holder, mImageSpans[iter]);
                }
            }

            invalidate();
        }

        void checkBoundsChanged() {
            boolean boundsChanged = false;
            // Every span's flag is read and cleared; the separate call before the OR keeps later
            // spans from being skipped once one change is found.
            for (int iter = 0; iter < mImageSpans.length; iter++) {
                boolean boundsChangedSingle = mImageSpans[iter].clearBoundsChanged();
                boundsChanged |= boundsChangedSingle;
            }

            if (boundsChanged) {
                updateImageVisibility();
                invalidate();
            }
        }
    }
}
