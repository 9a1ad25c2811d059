/*
 * Draws one decorative text item of a poster from its TDecorateLayoutInfo. The constructor turns
 * the info's bold, italic, font, size, spacing and shadow settings into textPaint. It then sets
 * the text from formatText, which is either the literal text or the current date or time in a
 * format picked by info.type. Each change of text, alignment or line spacing rebuilds a
 * StaticLayout wrapped to the bound width taken at construction. draw moves to the content
 * rectangle, applies the transform matrix, and paints an optional dashed selection outline, a
 * translucent background and the vertically centred text. Text colour and alpha both live in the
 * info's textColor, which draw copies into textPaint.
 */
package com.velritia.collage.ui.poster.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.velritia.collage.App;
import com.velritia.collage.ui.custom.text.helpr.TextFontInfo;
import com.velritia.collage.ui.poster.model.TDecorateLayoutInfo;
import com.velritia.collage.ui.poster.model.TPhotoComposeInfo;
import com.velritia.collage.util.DensityUtil;
import com.velritia.collage.util.LogUtil;
import com.velritia.collage.util.TypefaceUtil;
import com.velritia.photoselector.util.ScreenUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DecorateTextRender extends DecorateRender {
    /**
     * logcat 标签
     */
    private String tag = "TDecorateTextRender";

    /**
     * Pixel size given to textPaint; the constructor replaces it with the value derived from
     * info.fontSize.
     */
    private int textSize = 40;
    /**
     * 是否自定义字体
     */
    private boolean customTypeface = false;

    /**
     * Paint for the selection outline and the background fill in draw; the text itself is drawn
     * with textPaint.
     */
    private Paint paint;
    private String text;
    /**
     * 根据样式渲染的文本layout
     */
    private StaticLayout layout;
    /**
     * Wrap width of the layout, read from getBound() once in the constructor.
     */
    private float textWidth;

    private TextFontInfo defaultFontInfo = null;
    private TextFontInfo fontInfo = null;
    protected float letterSpacing = 0;
    protected float lineSpacing = 0;
    protected int color = Color.BLACK;
    private TextPaint textPaint;

    protected Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    protected float alpha = 1.0f;

    public DecorateTextRender(TDecorateLayoutInfo info) {
        super(info);
        paint = new Paint();
        paint.setAntiAlias(true);

        // Style bits are OR-ed, so bold plus italic gives Typeface.BOLD_ITALIC.
        int style = 0;
        if (info.isBold) {
            style |= Typeface.BOLD;
        }
        if (info.isItalic) {
            style |= Typeface.ITALIC;
        }

        // Both spacings scale with TPhotoComposeInfo.scale divided by 3; e.g. letterSpace 6 at
        // scale 1.5 gives 3.0. Paint letter spacing is measured in ems, while line spacing is
        // added in pixels to each line.
        letterSpacing = info.letterSpace * TPhotoComposeInfo.scale / 3.0f;
        lineSpacing = info.lineSpace * TPhotoComposeInfo.scale / 3.0f;

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setFlags(textPaint.getFlags() | Paint.DEV_KERN_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);


        String fontFamily = info.fontFamily;
        // An empty or null family falls back to "Default", so the asset path becomes
        // fonts/Default.
        fontFamily = TextUtils.isEmpty(fontFamily) ? "Default" : fontFamily;
        textPaint.setTypeface(TypefaceUtil.getTypeface(String.format("fonts/%s", fontFamily), style));

        // Size is 4 for every 10 units above 10, plus the sp size in pixels scaled by scale/3;
        // e.g. fontSize 20, scale 3 and sp2px returning 40 give 4 + 40 = 44.
        textSize = (int) (((info.fontSize / 10 - 1) * 4) + (ScreenUtil.sp2px(App.getAppContext(), info.fontSize) * TPhotoComposeInfo.scale / 3.0f));
        textPaint.setTextSize(textSize);
        if (info.isShadow) {
            // Shadow of radius 2, offset one pixel right and down, in black with alpha 126.
            textPaint.setShadowLayer(2, 1, 1, Color.argb(126, 0, 0, 0));
        }
        textPaint.setLetterSpacing(letterSpacing);

        // Must be set before setText below, because updateLayout uses it as the wrap width.
        textWidth = getBound().width();

        // Runs last so the first layout is built from the fully configured textPaint.
        this.setText(formatCurrentText(info));
    }

    /**
     * 按当前文本、对齐方式和行距重建文本layout
     */
    private void updateLayout() {
        // Any textAlignment other than the three known codes keeps left alignment.
        Layout.Alignment layoutAlignment = Layout.Alignment.ALIGN_NORMAL;

        if (getLayoutInfo().textAlignment == TDecorateLayoutInfo.UITextAlignmentLeft) {
            layoutAlignment = Layout.Alignment.ALIGN_NORMAL;
        } else if (getLayoutInfo().textAlignment == TDecorateLayoutInfo.UITextAlignmentCenter) {
            layoutAlignment = Layout.Alignment.ALIGN_CENTER;
        } else if (getLayoutInfo().textAlignment == TDecorateLayoutInfo.UITextAlignmentRight) {
            layoutAlignment = Layout.Alignment.ALIGN_OPPOSITE;
        }

        // Spacing multiplier 1.0 plus lineSpacing added per line; includepad true keeps the font's
        // extra padding, which counts in getHeight.
        layout = new StaticLayout(text, textPaint, (int) textWidth, layoutAlignment, 1.0f, lineSpacing, true);
    }

    private String formatCurrentText(TDecorateLayoutInfo info) {
        Date now = new Date();
        return formatText(info, now);
    }

    /**
     * Types 2, 3, 4, 11, 12 and 13 format the given date as time, long date, weekday date, month
     * name, day of month or year; type 1 and any other type return info.text unchanged. When
     * DensityUtil's locale name contains "CN", Locale.PRC replaces the default locale, so month
     * and weekday names come out in Chinese.
     */
    public static String formatText(TDecorateLayoutInfo info, Date date) {
        String format = info.text;

        Locale locale = Locale.getDefault();
        if (DensityUtil.getLocaleName().contains("CN")) {
            locale = Locale.PRC;
        }

        if (info.type == 1) {
            format = info.text;
        } else if (info.type == 2) {
            format = new SimpleDateFormat("h:mm a", locale).format(date);
        } else if (info.type == 4) {
            format = new SimpleDateFormat("EEE, MMM d", locale).format(date);
        } else if (info.type == 3) {
            format = new SimpleDateFormat("MMM d, yyyy", locale).format(date);
        } else if (info.type == 11) {
            format = new SimpleDateFormat("MMM", locale).format(date);
        } else if (info.type == 13) {
            format = new SimpleDateFormat("yyyy", locale).format(date);
        } else if (info.type == 12) {
            format = new SimpleDateFormat("dd", locale).format(date);
        }

        return format;
    }

    /**
     * text paint for subclasses
     *
     * @return
     */
    protected TextPaint getTextPaint() {
        return textPaint;
    }


    public boolean isCustomTypeface() {
        return customTypeface;
    }

    /**
     * Stores the choice as a TDecorateLayoutInfo code, which updateLayout reads back; other
     * Alignment values leave the stored code as it was but still rebuild the layout.
     */
    public void setAlignment(Layout.Alignment alignment) {
        if (alignment == Layout.Alignment.ALIGN_CENTER) {
            getLayoutInfo().textAlignment = TDecorateLayoutInfo.UITextAlignmentCenter;
        } else if (alignment == Layout.Alignment.ALIGN_NORMAL) {
            getLayoutInfo().textAlignment = TDecorateLayoutInfo.UITextAlignmentLeft;
        } else if (alignment == Layout.Alignment.ALIGN_OPPOSITE) {
            getLayoutInfo().textAlignment = TDecorateLayoutInfo.UITextAlignmentRight;
        }

        updateLayout();
    }

    public void setFontInfo(TextFontInfo fontInfo) {
        this.fontInfo = fontInfo;
    }

    /**
     * Reformats the item's type for the given date instead of now; for type 1 it just resets the
     * literal text.
     */
    public void setDate(Date date) {
        String format = formatText(getLayoutInfo(), date);
        setText(format);
    }

    public void setLetterSpacing(float letterSpacing) {
        this.letterSpacing = letterSpacing;
        textPaint.setLetterSpacing(letterSpacing);
    }

    public void setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
        updateLayout();
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    //设置文本，重新生成布局
    public void setText(String text) {
        // StaticLayout needs non-null text, so null becomes an empty string, giving a single empty
        // line.
        if (text == null) {
            this.text = "";
        } else {
            this.text = text;
        }

        updateLayout();
    }

    /**
     * Only the RGB part of color is used; the alpha already in textColor is kept, so an earlier
     * setAlpha survives a colour change.
     */
    public void setTextColor(int color) {
        this.color = color;

        int oldAlpha = Color.alpha(getLayoutInfo().textColor);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);

        getLayoutInfo().textColor = Color.argb(oldAlpha, r, g, b);
    }

    public void setLayout(StaticLayout layout) {
        this.layout = layout;
    }

    /**
     * Replaces only the alpha of textColor; e.g. 0.5 gives (int) 127.5 = 127.
     */
    public void setAlpha(float alpha) {
        this.alpha = alpha;
        int a = getLayoutInfo().textColor;
        int r = Color.red(a);
        int g = Color.green(a);
        int b = Color.blue(a);

        getLayoutInfo().textColor = Color.argb((int) (alpha * 255), r, g, b);
    }

    /**
     * 设置字体
     *
     * @param typeface
     */
    public void setTypeface(Typeface typeface) {
        // A null typeface is ignored and the current one stays.
        if (typeface != null) {
            customTypeface = false;
            textPaint.setTypeface(typeface);
        }
    }

    @Override
    void draw(Canvas canvas) {
        // Paired with the restore at the end, so the translations and matrix do not carry over to
        // later drawing.
        canvas.save();
        canvas.translate(getLayoutInfo().contentRect.left, getLayoutInfo().contentRect.top);
        // Concatenated after the move to the content origin, so the transform acts in the item's
        // own coordinates with (0,0) at the content rectangle's top-left.
        canvas.concat(getTransformMatrix());

        LogUtil.log("TextRender left = " + getLayoutInfo().contentRect.left);

        //draw content bound
        if (isSelected()) {
            paint.setColor(0xffff898e);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2);
            // Dashes of 5 px drawn and 5 px skipped, starting 1 px into the pattern.
            DashPathEffect effect = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
            paint.setPathEffect(effect);

            canvas.drawRect(0, 0, getLayoutInfo().contentRect.width(), getLayoutInfo().contentRect.height(), paint);
        }

        //draw text bound
        {
            paint.setStyle(Paint.Style.FILL);
            int colorValue = getLayoutInfo().backgroundColor;
            // Background drawn at 60% of its own alpha; e.g. alpha 255 becomes 153, and a fully
            // transparent colour stays invisible.
            int ave = (int) (0.6f * Color.alpha(colorValue));

            paint.setColor(Color.argb(ave, Color.red(colorValue), Color.green(colorValue), Color.blue(colorValue)));
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(new RectF(0, 0, getBound().width(), getBound().height()), paint);
        }

        LogUtil.log("TextRender bound = " + getBound().width());
        // Centres the layout vertically in the bound; e.g. a bound 200 high and a layout 120 high
        // give an offset of 40. A layout taller than the bound gives a negative offset, so it
        // spills out equally above and below.
        float top = (getBound().height() - layout.getHeight()) / 2.0f;
        int top1 = (int) top;
        canvas.translate(0, top1);

        // Set on every draw, so textColor changes made by setTextColor or setAlpha show up here.
        textPaint.setColor(getLayoutInfo().textColor);
        layout.draw(canvas);

        canvas.restore();
    }

    public TextFontInfo getFontInfo() {
        return fontInfo;
    }

    public String getFontFamily() {
        if (getLayoutInfo() != null) {
            return getLayoutInfo().fontFamily;
        } else {
            return null;
        }
    }

    /**
     * Explicitly set font info wins; otherwise defaultFontInfo is returned.
     */
    public TextFontInfo getResolvedFontInfo() {
        return fontInfo != null ? fontInfo : defaultFontInfo;
    }

    public int getTextSize() {
        return textSize;
    }

    public Paint getPaint() {
        return paint;
    }

    public String getText() {
        return text;
    }

    public RectF getBounds() {
        // Width is the wrap width and height the laid-out text height, both in the item's local
        // units.
        return new RectF(0, 0, textWidth, layout.getHeight());
    }

    public StaticLayout getLayout() {
        return this.layout;
    }

}
