/*
 * Converts BBCode-style markup into an Android Spanned for display. convert() scans the source for
 * bracketed tags. Text between tags goes through onText, which collapses whitespace. Each opening
 * tag leaves a zero-length marker object at the builder's current end. Each closing tag finds the
 * newest marker of its class, removes it, and turns the covered range into styling spans, an image
 * placeholder, or a deletion. All state lives in the single mBuilder, so the markers, paragraph
 * breaks and final spans depend on the order in which tags arrive.
 */
package com.duowan.bbcode;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.DrawableMarginSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.text.style.UnderlineSpan;

import com.duowan.bbcode.style.AlignmentSpan;
import com.duowan.bbcode.style.LeadingMarginSpan;
import com.duowan.bbcode.text.Layout;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The builder is created in the constructor and never cleared, so a second convert call on the
 * same instance appends to the first result.
 */
class BBCodeToSpannedConverter {

    private final Context mContext;
    /**
     * Keys are the text found between [attach] and [/attach]. The map may be null, which
     * handleAttach treats like a missing entry.
     */
    private final HashMap<String, BBCodeUtils.Attachment> mAttachMap;
    private final String mSource;
    private final int mLineSpacingAdd;
    private final int mParagraphMargin;
    private final int mScaleSize;
    /**
     * Maximum image width in pixels, passed to every NetworkImageSpan along with mScaleSize.
     */
    private final int mMaxSize;
    private final float mDensity;
    private final int mVideoResId;
    private int mQuoteOpenResId;
    private int mQuoteCloseResId;
    /**
     * When false, the contents of img tags and image attachments are deleted instead of being
     * drawn.
     */
    private boolean mShowImage;

    private BBCodeUtils.OnUrlClickListener mOnUrlClickListener;

    /**
     * Holds both the output text and the temporary tag markers, which are swapped for real spans
     * as closing tags arrive.
     */
    private SpannableStringBuilder mBuilder;

    /**
     * Matches '[', one or more non-bracket characters, then ']'. So "[]" is left as text, and in
     * "[[b]" only "[b]" is a tag.
     */
    private static final Pattern TAG_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");

    /**
     * Default image, attachment and smiley sizes below are in dp and go through dp2px before use.
     */
    private static final int IMG_DEFAULT_SIZE = 48;
    private static final int IMG_DEFAULT_WIDTH = 330;
    private static final int IMG_DEFAULT_HEIGHT = 186;
    private static final int ATTACH_DEFAULT_SIZE = 48;
    private static final int SMILE_DEFAULT_SIZE = 16;

    public BBCodeToSpannedConverter(Context context, String source,
                                    HashMap<String, BBCodeUtils.Attachment> attachMap,
                                    int maxSize,
                                    int scaleSize,
                                    int lineSpacingAdd,
                                    int paragraphMargins,
                                    int videoResId,
                                    int quoteOpenResId,
                                    int quoteCloseResId,
                                    boolean showImage,
                                    BBCodeUtils.OnUrlClickListener clickListener) {
        mContext = context;
        mSource = source;
        mAttachMap = attachMap;
        mScaleSize = scaleSize;
        mLineSpacingAdd = lineSpacingAdd;
        mParagraphMargin = paragraphMargins;
        mVideoResId = videoResId;
        mQuoteOpenResId = quoteOpenResId;
        mQuoteCloseResId = quoteCloseResId;
        mShowImage = showImage;
        mOnUrlClickListener = clickListener;
        mDensity = context.getResources().getDisplayMetrics().density;
        // Requests above 330 dp are capped at 330 dp. At density 2, maxSize 400 gives 660 px and
        // maxSize 200 gives 400 px.
        mMaxSize = maxSize > IMG_DEFAULT_WIDTH ? dp2px(IMG_DEFAULT_WIDTH) : dp2px(maxSize);
        mBuilder = new SpannableStringBuilder();
    }

    public void setClickListener(BBCodeUtils.OnUrlClickListener clickListener) {
        mOnUrlClickListener = clickListener;
    }

    public Spanned convert() {
        // Set while the builder is still empty, at 0..0. INCLUSIVE_INCLUSIVE lets the span grow
        // over all text appended later, so it ends up covering the whole result.
        mBuilder.setSpan(new MyLineHeightSpan(mParagraphMargin, mLineSpacingAdd, MyLineHeightSpan.TYPE_PARA), 0, mBuilder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        int pos = 0;
        Matcher matcher = TAG_PATTERN.matcher(mSource);
        while (matcher.find()) {
            if (pos < matcher.start()) {
                onText(pos, matcher.start());
            }
            String tag = matcher.group();

            // Index 1 always exists because the pattern needs at least one character between the
            // brackets.
            if (tag.charAt(1) == '/') {
                onEndTag(matcher.start(), matcher.end());
            } else {
                onStartTag(matcher.start(), matcher.end());
            }
            // Text resumes after the tag. The tag characters themselves are only emitted when a
            // handler falls back to onText.
            pos = matcher.end();
        }
        if (pos < mSource.length()) {
            onText(pos, mSource.length());
        }

        // Paragraph breaks from handleP and onText can leave trailing newlines. They are stripped
        // so the result ends on content.
        while (mBuilder.length() > 0 && mBuilder.charAt(mBuilder.length() - 1) == '\n') {
            mBuilder.delete(mBuilder.length() - 1, mBuilder.length());
        }
        return mBuilder;
    }

    /**
     * Appends source text while collapsing whitespace. The previous emitted character comes from
     * the builder's tail, so collapsing also works across tag boundaries. An empty builder counts
     * as following a newline, so leading spaces and line breaks are dropped.
     */
    private void onText(int start, int end) {
        char pre;
        int len = mBuilder.length();
        if (len == 0) {
            pre = '\n';
        } else {
            pre = mBuilder.charAt(len - 1);
        }

        for (int i = start; i < end; i++) {
            char ch = mSource.charAt(i);
            if (ch == '\r') continue;
            // A source line break becomes a blank line, unless the last emitted character was
            // already a newline. For "a\n\nb", the first '\n' appends "\n\n" and the second is
            // skipped, giving "a\n\nb".
            if (ch == '\n') { //Shrink newline
                if (pre != '\n') {
                    mBuilder.append("\n\n");
                    ch = '\n';
                }
            } else if (Character.isSpaceChar(ch)) { //Shrink space
                if (pre == '\n' || pre == ' ') {
                    continue;
                }
                mBuilder.append(ch);
                ch = ' ';
            } else {
                mBuilder.append(ch);
            }
            pre = ch;
        }
    }

    /**
     * Values are cut from after '=' up to the closing ']'; for example, "[size=3]" yields "3".
     * Order matters: "[url]" is tested before "[url=". isStartTag requires ']' or '=' right after
     * the name, so "[backcolor=...]" does not match "b".
     */
    private void onStartTag(int start, int end) {
        if (mSource.startsWith("[font=", start))        { start(new Font(mSource.substring(start + 6, end - 1))); }
        else if (mSource.startsWith("[size=", start)) {
                try {
                    start(new Size(Integer.valueOf(mSource.substring(start + 6, end - 1))));
                } catch (NumberFormatException ex) {
                    // A non-numeric size leaves the tag in the output as plain text.
                    onText(start, end);
                }
        }
        else if (isStartTag("b", start))        { start(new Bold()); }
        else if (isStartTag("i", start))        { start(new Italic()); }
        else if (isStartTag("u", start))        { start(new Underline()); }
        else if (mSource.startsWith("[color=", start))   { start(new ForeColor(mSource.substring(start + 7, end - 1))); }
        else if (mSource.startsWith("[backcolor=", start))   { start(new BackColor(mSource.substring(start + 11, end - 1))); }
        else if (mSource.startsWith("[url]", start))     { start(new Url()); }
        else if (mSource.startsWith("[url=", start))    { start(new Url(mSource.substring(start + 5, end - 1))); }
        else if (isStartTag("hr", start))       { handleP(); }
        else if (isStartTag("table", start))    { handleP(); }
        else if (isStartTag("tr", start))       { handleP(); }
        else if (isStartTag("td", start))       { handleP(); }
        else if (isStartTag("p", start))        { handleP(); }
        else if (mSource.startsWith("[align=", start))   { start(new Align(mSource.substring(start + 7, end - 1))); }
        else if (isStartTag("float", start))   { start(new Align(mSource.substring(Math.min(start + 7, end - 1), end - 1))); }
        else if (mSource.startsWith("[list=", start))  { handleP(); }
        else if (mSource.startsWith("[list]", start)) { handleP(); }
        else if (mSource.startsWith("[*]", start))      { handleNewLine(); }
        else if (isStartTag("smile", start))      { start(new Smile()); }
        else if (isStartTag("attach", start))   { handleP(); start(new Attach()); }
        else if (mSource.startsWith("[img]", start))       { start(new Img()); }
        else if (mSource.startsWith("[img=", start))     {
                // Expects "[img=w,h]". Anything other than two integer pieces falls back to an
                // image with no size. "[img=200,100]" later draws at 100x50 dp.
                String token = mSource.substring(start + 5, end - 1);
                String[] pieces = token.split(",");
                if(pieces.length == 2) {
                    try {
                        int width = Integer.valueOf(pieces[0]);
                        int height = Integer.valueOf(pieces[1]);
                        start(new Img(width, height));
                    } catch (NumberFormatException ex) {
                        start(new Img());
                    }
                } else {
                    start(new Img());
                }
        }
        else if (isStartTag("audio", start))    { handleP(); start(new Audio());}
        else if (mSource.startsWith("[media]", start))   { handleP(); start(new Media()); }
        else if (mSource.startsWith("[media=", start))   { handleP(); start(new Media(mSource.substring(start + 7, end - 1)));}
        else if (isStartTag("lol", start))   { }
        else if (isStartTag("code", start))   { handleP();}
        else if (isStartTag("free", start))   { handleP();}
        else if (isStartTag("quote", start))   { handleP(); start(new Quote());}
        else if (isStartTag("catalog", start)){}
        else if (isStartTag("warning", start))  { handleP(); start(new Warning());}
        else if (isStartTag("notice", start))   { handleP(); start(new Notice()); }
        else { onText(start, end); }
    }

    /**
     * Closing tags are matched by exact prefix including ']', so "[/b ]" falls through to literal
     * text.
     */
    private void onEndTag(int start, int end) {
        if (mSource.startsWith("[/font]", start))        { handleFont(); }
        else if (mSource.startsWith("[/size]", start))   { handleSize(); }
        else if (mSource.startsWith("[/b]", start))      { end(Bold.class, new StyleSpan(Typeface.BOLD)); }
        else if (mSource.startsWith("[/i]", start))      { end(Italic.class, new StyleSpan(Typeface.ITALIC)); }
        else if (mSource.startsWith("[/u]", start))      { end(Underline.class, new UnderlineSpan()); }
        else if (mSource.startsWith("[/color]", start))       { this.handleColor(); }
        else if (mSource.startsWith("[/backcolor]", start))       { this.handleBackColor(); }
        else if (mSource.startsWith("[/url]", start))    { this.handleUrl(); }
        else if (mSource.startsWith("[/table]", start))  { handleP(); }
        else if (mSource.startsWith("[/tr]", start))     { handleP(); }
        else if (mSource.startsWith("[/td]", start))     { handleP(); }
        else if (mSource.startsWith("[/p]", start))      { handleP(); }
        else if (mSource.startsWith("[/align]", start))  { handleAlign(); }
        else if (mSource.startsWith("[/float]", start))  { handleAlign(); }
        else if (mSource.startsWith("[/list]", start))   { handleP(); }
        else if (mSource.startsWith("[/smile]", start))   { handleSmile(); }
        else if (mSource.startsWith("[/attach]", start)) { handleAttach(); handleP(); }
        else if (mSource.startsWith("[/img]", start))    { handleImg(); }
        else if (mSource.startsWith("[/audio]", start))  { handleAudio(); handleP();}
        else if (mSource.startsWith("[/media]", start))  { handleMedia(); handleP();}
        else if (mSource.startsWith("[/lol]", start))    {}
        else if (mSource.startsWith("[/code]", start))   { handleP(); }
        else if (mSource.startsWith("[/free]", start))   { handleP(); }
        else if (mSource.startsWith("[/quote]", start))   { handleQuote(); handleP();}
        else if (mSource.startsWith("[/catalog]", start)) {}
        else if (mSource.startsWith("[/warning]", start)) { handleWarning(); }
        else if (mSource.startsWith("[/notice]", start))  { handleNotice(); }
        else { onText(start, end); }
    }

    /**
     * Needs room for '[', the name and one more character. The name matches case-sensitively and
     * must be followed by ']' or '='. For "[quote]", the character at start+6 is ']'.
     */
    private boolean isStartTag(String tag, int start) {
        if (mSource.length() - start >= tag.length() + 2) {
            if (mSource.startsWith(tag, start + 1)) {
                char ch = mSource.charAt(start + tag.length() + 1);
                return ch == ']' || ch == '=';
            }
        }
        return false;
    }

    /**
     * Returns the last element of the array getSpans gives, or null when none exist. The close
     * handlers treat it as the innermost open tag of that kind.
     */
    private Object getLast(Class kind) {
        Object[] objects = mBuilder.getSpans(0, mBuilder.length(), kind);
        if (objects.length > 0) {
            return objects[objects.length - 1];
        } else {
            return null;
        }
    }

    /**
     * SPAN_MARK_MARK keeps the zero-length marker at its offset while later text is appended after
     * it. Its start therefore records where the tag's content begins.
     */
    private void start(Object mark) {
        int len = mBuilder.length();
        mBuilder.setSpan(mark, len, len, Spanned.SPAN_MARK_MARK);
    }

    private void end(Class kind, Object repl) {
        int len = mBuilder.length();
        Object obj = getLast(kind);
        int start = mBuilder.getSpanStart(obj);
        mBuilder.removeSpan(obj);


        // A start equal to len means the tag enclosed nothing, so no span is added.
        if (start != -1 && start != len) {
            mBuilder.setSpan(repl, start, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private void handleUnknown(int start, int end) {
        int len = mBuilder.length();
        mBuilder.append(mSource, start, end);
        mBuilder.setSpan(new ForegroundColorSpan(0xFFFF0000), len, mBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Makes the builder end in exactly one blank line. Two trailing newlines add nothing, one adds
     * one more, and other text adds two. An empty builder stays empty, so no leading break
     * appears.
     */
    private void handleP() {
        int len = mBuilder.length();
        if (len >= 1 && mBuilder.charAt(len - 1) == '\n') {
            if (len >= 2 && mBuilder.charAt(len - 2) == '\n') {
                return;
            }
            mBuilder.append('\n');
            return;
        }

        if (len != 0) {
            mBuilder.append("\n\n");
        }
    }

    /**
     * Same as handleP but ensures a single trailing newline only.
     */
    private void handleNewLine() {
        int len = mBuilder.length();

        if (len >= 1 && mBuilder.charAt(len - 1) == '\n')
            return;

        if (len != 0) {
            mBuilder.append("\n");
        }
    }

    /**
     * With [url=href] the given href is the target. With bare [url] the enclosed text itself is
     * the target.
     */
    private void handleUrl() {
        int len = mBuilder.length();
        Url url = (Url) getLast(Url.class);
        int where = mBuilder.getSpanStart(url);

        mBuilder.removeSpan(url);
        if (where != -1 && where != len) {
            String target;

            if (url.href != null) {
                target = url.href;
            } else {
                target = mBuilder.subSequence(where, len).toString();
            }
            mBuilder.setSpan(new BBCodeUtils.UrlSpan(target, mOnUrlClickListener), where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * The smiley tag's enclosed text is used as an image URL. It is replaced by the object
     * replacement character U+FFFC, which carries a 16 dp square network image.
     */
    private void handleSmile() {
        int len = mBuilder.length();
        Smile smile = (Smile) getLast(Smile.class);
        int where = mBuilder.getSpanStart(smile);
        mBuilder.removeSpan(smile);

        if (where != -1 && where != len) {
            String url = mBuilder.subSequence(where, len).toString();
            mBuilder.replace(where, len, "\ufffc");
            len = mBuilder.length();

            int size = dp2px(SMILE_DEFAULT_SIZE);
            mBuilder.setSpan(new NetworkImageSpan(url, mMaxSize, mScaleSize, size, size, true), where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * The enclosed text is an attachment id. Unknown ids and non-image attachments are deleted
     * together with the id text, so nothing of them is shown.
     */
    private void handleAttach() {
        int len = mBuilder.length();
        Attach attach = (Attach) getLast(Attach.class);
        int where = mBuilder.getSpanStart(attach);
        mBuilder.removeSpan(attach);

        if (where != -1 && where != len) {
            String id = mBuilder.subSequence(where, len).toString();
            BBCodeUtils.Attachment attachment = mAttachMap == null ? null : mAttachMap.get(id);

            if (attachment == null || !isImageUrl(attachment.url)) {
                mBuilder.delete(where, len);
                return;
            }

            if (!mShowImage) {
                mBuilder.delete(where, len);
            } else {
                mBuilder.replace(where, len, "\ufffc");
                len = mBuilder.length();

                // A missing width or height falls back to a 48 dp square. Otherwise half the
                // stored size is used, so 400x300 becomes 200x150 dp.
                if (attachment.width == 0 || attachment.height == 0) {
                    int size = dp2px(ATTACH_DEFAULT_SIZE);
                    mBuilder.setSpan(new NetworkImageSpan(attachment.url, mMaxSize, mScaleSize, size, size, true), where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    mBuilder.setSpan(new NetworkImageSpan(attachment.url, mMaxSize, mScaleSize, dp2px((float) attachment.width / 2), dp2px((float) attachment.height / 2), false), where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                // The placeholder is also clickable with the attachment URL and centred on its
                // line.
                mBuilder.setSpan(new BBCodeUtils.UrlSpan(attachment.url, mOnUrlClickListener), where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mBuilder.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * The enclosed text is the image URL. Without a size from "[img=w,h]" the image uses the
     * 330x186 dp default, and with one it uses half of each value in dp.
     */
    private void handleImg() {
        int len = mBuilder.length();
        Img img = (Img) getLast(Img.class);
        int where = mBuilder.getSpanStart(img);
        mBuilder.removeSpan(img);

        if (where != -1 && where != len) {
            if (!mShowImage) {
                mBuilder.delete(where, len);
            } else {
                String url = mBuilder.subSequence(where, len).toString();
                mBuilder.replace(where, len, "\ufffc");
                len = mBuilder.length();
                final int size = dp2px(IMG_DEFAULT_SIZE);
                if (img.width == 0 || img.height == 0)
                    mBuilder.setSpan(new NetworkImageSpan(url, mMaxSize, mScaleSize, dp2px(IMG_DEFAULT_WIDTH), dp2px(IMG_DEFAULT_HEIGHT), true), where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                else
                    mBuilder.setSpan(new NetworkImageSpan(url, mMaxSize, mScaleSize, dp2px((float) img.width / 2), dp2px((float) img.height / 2), false), where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // The image also links to its own URL.
                mBuilder.setSpan(new BBCodeUtils.UrlSpan(url, mOnUrlClickListener), where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * Audio contents are removed entirely; only the surrounding paragraph breaks remain.
     */
    private void handleAudio() {
        int len = mBuilder.length();
        Audio audio = (Audio) getLast(Audio.class);
        int start = mBuilder.getSpanStart(audio);
        mBuilder.removeSpan(audio);

        if (start != -1 && start != len) {
            mBuilder.delete(start, len);
        }
    }

    /**
     * The enclosed text becomes the link target. A bare [media] has an empty cover and shows the
     * video resource image, while [media=cover] loads the cover URL at 48 dp.
     */
    private void handleMedia() {
        int len = mBuilder.length();
        Media video = (Media) getLast(Media.class);
        int where = mBuilder.getSpanStart(video);
        mBuilder.removeSpan(video);

        if (where != -1 && where != len) {
            String url = mBuilder.subSequence(where, len).toString();
            mBuilder.replace(where, len, "\ufffc");
            String cover = video.mCover;
            len = mBuilder.length();
            if (cover.length() == 0) {
                mBuilder.setSpan(new ResourceImageSpan(mContext, mVideoResId), where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                int size = dp2px(IMG_DEFAULT_SIZE);
                mBuilder.setSpan(new NetworkImageSpan(cover, mMaxSize, mScaleSize, size, size, true, true), where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            mBuilder.setSpan(new BBCodeUtils.UrlSpan(url, mOnUrlClickListener), where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mBuilder.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * A closing-quote image is appended after the content first, so the grey colour and the
     * opening-quote drawable (with a 4 dp gap) cover it as well.
     */
    private void handleQuote() {
        int len = mBuilder.length();
        Quote quote = (Quote) getLast(Quote.class);
        int where = mBuilder.getSpanStart(quote);
        mBuilder.removeSpan(quote);

        if (where != -1 && where != len) {
            int start = mBuilder.length();
            mBuilder.append("\ufffc");
            len = mBuilder.length();
            mBuilder.setSpan(new ImageSpan(mContext, mQuoteCloseResId, ImageSpan.ALIGN_BASELINE), start, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mBuilder.setSpan(new ForegroundColorSpan(0xff666666), where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mBuilder.setSpan(new DrawableMarginSpan(mContext.getResources().getDrawable(mQuoteOpenResId), dp2px(4)), where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * handleNewLine runs first so the block range ends on a newline. The extra newline appended
     * afterwards gets a TYPE_NORMAL line-height span, separating the block from the text after it.
     */
    private void handleBlock(Class cls, int foreColor, int backColor, float size, int padding) {
        handleNewLine();
        int len = mBuilder.length();
        Object obj = getLast(cls);
        int where = mBuilder.getSpanStart(obj);
        mBuilder.removeSpan(obj);

        if (where != -1 && where != len) {
            mBuilder.setSpan(new ForegroundColorSpan(foreColor), where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mBuilder.setSpan(new RelativeSizeSpan(size), where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mBuilder.setSpan(new ColorLineBackgroundSpan(backColor), where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mBuilder.setSpan(new LeadingMarginSpan.Standard(padding), where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mBuilder.setSpan(new MyLineHeightSpan(mParagraphMargin, mLineSpacingAdd, MyLineHeightSpan.TYPE_BLOCK, padding, size), where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mBuilder.append('\n');
            mBuilder.setSpan(new MyLineHeightSpan(mParagraphMargin, mLineSpacingAdd, MyLineHeightSpan.TYPE_NORMAL), len, mBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Warning blocks use pink text on a light pink line background, at 0.75 size with a 20 dp
     * leading margin.
     */
    private void handleWarning() {
        handleBlock(Warning.class, 0xffea648e, 0xfffff0f5, 0.75f, dp2px(20));
    }

    /**
     * Notice blocks use the same layout with orange text on a light yellow background.
     */
    private void handleNotice() {
        handleBlock(Notice.class, 0xffffa200, 0xfffff6df, 0.75f, dp2px(20));
    }

    /**
     * Values above 7 are treated as dp and become an absolute pixel size; 7 and below act as a
     * multiplier. At density 2, [size=12] gives 24 px, while [size=3] triples the text.
     */
    private void handleSize() {
        int len = mBuilder.length();
        Size size = (Size) getLast(Size.class);
        if (size == null) {
            return;
        }
        int where = mBuilder.getSpanStart(size);
        float s = size.size;
        mBuilder.removeSpan(size);

        if (where != -1 && where != len) {
            if (s - 7.0f > 0) {
                int pixel = dp2px(s);
                mBuilder.setSpan(new AbsoluteSizeSpan(pixel), where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                mBuilder.setSpan(new RelativeSizeSpan(s), where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    private void handleFont() {
        int len = mBuilder.length();
        Font font = (Font) getLast(Font.class);
        int where = mBuilder.getSpanStart(font);
        mBuilder.removeSpan(font);

        if (where != -1 && where != len) {
            mBuilder.setSpan(new TypefaceSpan(font.font), where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Color.parseColor accepts forms such as "#RRGGBB" and colour names. Unparseable values and
     * pure white are ignored, leaving the text in its default colour.
     */
    private void handleColor() {
        int len = mBuilder.length();
        ForeColor color = (ForeColor) getLast(ForeColor.class);
        if (color == null) {
            return;
        }
        int where = mBuilder.getSpanStart(color);
        Integer c = parseColorValue(color.color);
        mBuilder.removeSpan(color);

        if (c != null && where != -1 && where != len && c != Color.WHITE) {
            mBuilder.setSpan(new ForegroundColorSpan(c), where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Same rules as handleColor, applied as a background colour.
     */
    private void handleBackColor() {
        int len = mBuilder.length();
        BackColor color = (BackColor) getLast(BackColor.class);
        if (color == null) {
            return;
        }
        int where = mBuilder.getSpanStart(color);
        Integer c = parseColorValue(color.color);
        mBuilder.removeSpan(color);

        if (c != null && where != -1 && where != len && c != Color.WHITE) {
            mBuilder.setSpan(new BackgroundColorSpan(c), where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * "center" centres and "right" maps to ALIGN_OPPOSITE, both case-insensitively. Any other
     * non-empty mode, such as "left", gets ALIGN_NORMAL.
     */
    private void handleAlign() {
        int len = mBuilder.length();
        Align align = (Align) getLast(Align.class);
        int where = mBuilder.getSpanStart(align);
        mBuilder.removeSpan(align);

        if (where != -1 && where != len) {
            if (align.mode.isEmpty())
                return ;

            if (align.mode.equalsIgnoreCase("center"))
                mBuilder.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            else if (align.mode.equalsIgnoreCase("right"))
                mBuilder.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE), where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            else
                mBuilder.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Returns null instead of throwing, so callers can skip the span for a bad colour string.
     */
    private static Integer parseColorValue(String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        try {
            return Color.parseColor(value);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    /**
     * The whole URL must end in a lower-case image extension. "a.PNG" and URLs with a query string
     * after the extension do not count.
     */
    private boolean isImageUrl(String url) {
        return url != null && url.matches(".*\\.(png|jpg|jpeg|gif|bmp)$");
    }

    /**
     * Rounds to the nearest pixel. At density 1.5, 33 dp gives 49.5 + 0.5 = 50 px.
     */
    private int dp2px(float dpValue) {
        return (int) (mDensity * dpValue + 0.5f);
    }

    /**
     * The classes below are marker types only. Their class picks the matching close handler, and
     * their fields carry values parsed from the opening tag.
     */
    private static class Font {
        public final String font;

        public Font(String font) {
            this.font = font;
        }
    }

    private static class Size {
        public final int size;

        public Size(int size) {
            this.size = size;
        }
    }

    private static class Bold {
    }

    private static class Underline {
    }

    private static class Italic {
    }

    private static class Notice {
    }

    private static class Warning {
    }

    private static class Quote {
    }

    private static class Media {
        public final String mCover;
        public final String mUrl = null;

        public Media() {
            mCover = "";
        }

        public Media(String cover) {
            mCover = cover;
        }
    }

    private static class Audio {
    }

    /**
     * Zero width or height means the tag gave no size, and handleImg then uses the defaults.
     */
    private static class Img {
        public final int width;
        public final int height;

        public Img() {
            width = 0;
            height = 0;
        }

        public Img(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    private static class Attach {
    }

    private static class Smile {
    }

    /**
     * A null href means the link target is taken from the enclosed text.
     */
    private static class Url {
        public final String href;

        public Url() {
            href = null;
        }

        public Url(String url) {
            href = url;
        }
    }

    private static class ForeColor {
        public final String color;

        public ForeColor(String color) {
            this.color = color;
        }
    }

    private static class BackColor {
        public final String color;

        public BackColor(String color) {
            this.color = color;
        }
    }

    /**
     * An empty mode makes handleAlign add no alignment span.
     */
    private static class Align {
        public final String mode;

        public Align(String mode) {
            this.mode = mode;
        }
    }
}
