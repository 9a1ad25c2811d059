/*
 * Holds the content, style and placement of a single text sticker, and lets it move between
 * Android components as a Parcelable. The no-argument constructor fills in defaults from the
 * screen width and dp conversion. textStickerLayoutInfoFromDecorate converts a TDecorateInfo using
 * the shared TPhotoComposeInfo.scale factor. The alignment helpers turn textAlign into Gravity and
 * View text-alignment constants. writeToParcel and the Parcel constructor must keep the same field
 * order.
 */
package com.velritia.collage.ui.custom.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Layout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.velritia.collage.App;
import com.velritia.collage.model.PatternInfo;
import com.velritia.collage.ui.custom.text.helpr.FontLoader;
import com.velritia.collage.ui.custom.text.helpr.TextFontInfo;
import com.velritia.collage.ui.poster.model.TDecorateInfo;
import com.velritia.collage.ui.poster.model.TPhotoComposeInfo;
import com.velritia.collage.util.BitmapDecoder;
import com.velritia.collage.util.DensityUtil;
import com.velritia.photoselector.util.ScreenUtil;

public class TextStickerLayoutInfo implements Parcelable
{
    /**
     * Width of the text content area only; padding is added on top of it by
     * getRealTextLayoutWidth.
     */
    public int textLayoutWidth;

    public int textLayoutPaddingH;

    public int textLayoutPaddingV;

    public float centerX, centerY;
    /**
     * True when centerX/centerY hold the top-left corner rather than the center, as set by
     * textStickerLayoutInfoFromDecorate.
     */
    public boolean isFakeCenter = false;

    public Layout.Alignment textAlign;

    /**
     * lineSpacing is an added amount and lineSpacingMult a multiplier, so 0 and 1 leave line
     * spacing unchanged.
     */
    public float lineSpacing, lineSpacingMult = 1f, letterSpacing;

    public int textColor;

    public PatternInfo bgInfo;

    public int textAlpha;

    public int bgColor;

    public String textStr;   //初始化时为 "" 不为空。

    public TextFontInfo fontInfo;

    /**
     * 当前是否被选中，用于编辑
     */
    public boolean isSelected;

    public int fontSize;

    public float rotateAngle;

    public float scaleFact;

    public int transX;

    public int transY;

    /**
     * 字体阴影模糊半径（单位了 像素）
     */
    public float shadowSize;

    /**
     * 字体阴影颜色
     */
    public int shadowColor;

    /**
     * 字体描边宽度
     */
    public float strokeSize;

    /**
     * 字体描边颜色
     */
    public int strokeColor;

    /**
     * 是否是图片纹理
     */
    public boolean isImageTexture;

    /**
     * 字体使用图片纹理时的纹理正则，本地图片地址，绝对地址
     */
    public String textureImagePath;

    /**
     * 返回的是生成的字帖背景图的本地绝对地址
     */
    public String imagePath;

    public TextStickerLayoutInfo()
    {
        // Multiplies before dividing, so integer truncation happens once: a 1080 px screen gives
        // 2160 / 3 = 720.
        textLayoutWidth = ScreenUtil.getScreenWidth(App.getAppContext()) * 2 / 3;

        textLayoutPaddingH = DensityUtil.dp2px(10f);

        textLayoutPaddingV = DensityUtil.dp2px(10f);

        textAlign = Layout.Alignment.ALIGN_CENTER;

        lineSpacing = 0f;

        lineSpacingMult = 1f;

        letterSpacing = 0f;

        textColor = Color.BLACK;

        textAlpha = 255;

        textStr = "";

        // fontInfo starts non-null, so getTypeface takes the FontLoader path unless it is later
        // cleared.
        fontInfo = TextFontInfo.createDefaultFont();

        isSelected = false;

        fontSize = 60;

        bgColor = Color.TRANSPARENT;

        scaleFact = 1f;

        rotateAngle = 0f;

        shadowSize = 0f;

        shadowColor = Color.BLACK;

        strokeSize = 0f;

        strokeColor = Color.RED;

        isImageTexture = false;
    }

    public static TextStickerLayoutInfo createDefaultLayoutInfo()
    {
        return new TextStickerLayoutInfo();
    }

    /**
     * 由 TDecorateInfo 生成文字布局信息，centerX/centerY 存放左上角坐标。
     */
    public static TextStickerLayoutInfo textStickerLayoutInfoFromDecorate(TDecorateInfo info) {
        // A null source yields null, so callers must check the result.
        if (info == null) {
            return null;
        }
        Rect rect = new Rect();
        // Scales the source frame into the current canvas space and rounds it to whole pixels.
        TPhotoComposeInfo.getScaledRect(info.frame).round(rect);
        TextStickerLayoutInfo textInfo = new TextStickerLayoutInfo();
        textInfo.textLayoutPaddingV = (int) (20 * TPhotoComposeInfo.scale);
        textInfo.textLayoutPaddingH = (int) (20 * TPhotoComposeInfo.scale);
        // Subtracts 20 scaled padding on each side, so the padded width equals the frame: with
        // scale 0.5 and a 400 px frame, padding is 10, width is 380 and getRealTextLayoutWidth
        // returns 380 + 20 = 400.
        textInfo.textLayoutWidth = (int) (rect.width() - 40 * TPhotoComposeInfo.scale);
        textInfo.textStr = info.text;
        textInfo.fontSize = (int) (info.fontSize * TPhotoComposeInfo.scale);
        // Only the font file name is carried over, on a fresh TextFontInfo.
        TextFontInfo fontInfo = new TextFontInfo();
        fontInfo.fontFileName = info.fontFamily;
        textInfo.fontInfo = fontInfo;

        // Alignment code 1 means center and 0 means normal; any other value falls through to
        // opposite.
        if (info.textAlignment == 1) {
            textInfo.textAlign = Layout.Alignment.ALIGN_CENTER;
        } else if (info.textAlignment == 0) {
            textInfo.textAlign = Layout.Alignment.ALIGN_NORMAL;
        } else {
            textInfo.textAlign = Layout.Alignment.ALIGN_OPPOSITE;
        }
        textInfo.centerX = rect.left;
        textInfo.centerY = rect.top;
        textInfo.isFakeCenter = true;
        // Scales at or below 0.005, including zero and negatives, fall back to 1.
        textInfo.scaleFact = info.scale > 0.005f ? info.scale : 1;
        textInfo.rotateAngle = info.rotation;
        // Only strings starting with "#" are parsed; Color.parseColor throws
        // IllegalArgumentException if the rest is not a valid color. The same color goes to both
        // bgColor and a new PatternInfo.
        if (!TextUtils.isEmpty(info.backgroundColor) && info.backgroundColor.startsWith("#")) {
            textInfo.bgInfo = new PatternInfo();
            textInfo.bgColor = Color.parseColor(info.backgroundColor);
            textInfo.bgInfo.bgColor = Color.parseColor(info.backgroundColor);
        }

        textInfo.textColor = info.textColor;
        textInfo.letterSpacing = info.letterSpace;
        // Converts only positive spacing, taking the excess over the font size, scaling it and
        // dividing by 3. For example, spacing 90, font size 60 and scale 1 give (90 − 60) / 3 =
        // 10. Otherwise the constructor's 0 stays.
        if (info.lineSpacing > 0) {
            textInfo.lineSpacing = (info.lineSpacing - info.fontSize) * TPhotoComposeInfo.scale / 3;
        }

        textInfo.lineSpacingMult = info.lineSpacingMult;

        return textInfo;
    }

    public void setBbInfo(PatternInfo bgInfo)
    {
        this.bgInfo = bgInfo;
    }

    /**
     * bgInfo is null after the default constructor and after a decorate without a "#" color, so
     * callers must set it first.
     */
    public Bitmap getBgTexture()
    {
        return bgInfo.getImageBitmap();
    }

    /**
     * A null or unrecognized textAlign keeps the initial Gravity.CENTER.
     */
    public int getGravityFromAlignment()
    {
        int result = Gravity.CENTER;
        if(textAlign == Layout.Alignment.ALIGN_CENTER)
        {
            result = Gravity.CENTER;
        }else if(textAlign == Layout.Alignment.ALIGN_NORMAL)
        {
            result = Gravity.START;
        }else if(textAlign == Layout.Alignment.ALIGN_OPPOSITE)
        {
            result = Gravity.END;
        }
        return result;
    }

    /**
     * Same mapping as getGravityFromAlignment, but to View text-alignment constants; null also
     * gives center.
     */
    public int getTextViewAlignment()
    {
        int result = View.TEXT_ALIGNMENT_CENTER;
        if(textAlign == Layout.Alignment.ALIGN_CENTER)
        {
            result = View.TEXT_ALIGNMENT_CENTER;
        }else if(textAlign == Layout.Alignment.ALIGN_NORMAL)
        {
            result = View.TEXT_ALIGNMENT_TEXT_START;
        }else if(textAlign == Layout.Alignment.ALIGN_OPPOSITE)
        {
            result = View.TEXT_ALIGNMENT_TEXT_END;
        }
        return result;
    }

    /**
     * Without fontInfo, falls back to the platform's normal-style default typeface.
     */
    public Typeface getTypeface(Context context)
    {
        if (fontInfo != null)
        {
            return FontLoader.loadTypeface(context, this.fontInfo);
        } else
        {
            return Typeface.defaultFromStyle(Typeface.NORMAL);
        }
    }

    /**
     * Decodes the file at textureImagePath on every call rather than caching the result.
     */
    public Bitmap getTexture()
    {
        return BitmapDecoder.decodeFile(textureImagePath);
    }

    /**
     * 获取用于绘制的可绘制的文字宽度。
     */
    public int getRealTextLayoutWidth()
    {
        return (int) (this.scaleFact * this.textLayoutWidth + 2 * this.textLayoutPaddingH);
    }
    /**
     * Returns 0, meaning the parcel holds no file descriptors.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * The write order here must match the read order in the Parcel constructor exactly; a new
     * field has to be added at the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(this.textLayoutWidth);
        dest.writeInt(this.textLayoutPaddingH);
        dest.writeInt(this.textLayoutPaddingV);
        dest.writeFloat(this.centerX);
        dest.writeFloat(this.centerY);
        dest.writeByte(this.isFakeCenter ? (byte) 1 : (byte) 0);
        // Stores the enum as its ordinal, with -1 standing for null.
        dest.writeInt(this.textAlign == null ? -1 : this.textAlign.ordinal());
        dest.writeFloat(this.letterSpacing);
        dest.writeFloat(this.lineSpacing);
        dest.writeFloat(this.lineSpacingMult);
        dest.writeInt(this.textColor);
        // Nested Parcelables are written with their class name, so reading them needs the matching
        // class loader.
        dest.writeParcelable(this.bgInfo, flags);
        dest.writeInt(this.textAlpha);
        dest.writeInt(this.bgColor);
        dest.writeString(this.textStr);
        dest.writeParcelable(this.fontInfo, flags);
        dest.writeInt(this.fontSize);
        dest.writeFloat(this.rotateAngle);
        dest.writeInt(this.transX);
        dest.writeInt(this.transY);
        dest.writeFloat(this.scaleFact);
        dest.writeFloat(this.shadowSize);
        dest.writeInt(this.shadowColor);
        dest.writeFloat(this.strokeSize);
        dest.writeInt(this.strokeColor);
        dest.writeString(this.textureImagePath);
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isImageTexture ? (byte) 1 : (byte) 0);
        dest.writeString(this.imagePath);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them.
     */
    protected TextStickerLayoutInfo(Parcel in)
    {
        this.textLayoutWidth = in.readInt();
        this.textLayoutPaddingH = in.readInt();
        this.textLayoutPaddingV = in.readInt();
        this.centerX = in.readFloat();
        this.centerY = in.readFloat();
        this.isFakeCenter = in.readByte() != 0;
        int tmpTextAlign = in.readInt();
        // Rebuilds the enum by indexing values() with the stored ordinal, so it depends on
        // Layout.Alignment keeping the same constant order on both sides.
        this.textAlign = tmpTextAlign == -1 ? null : Layout.Alignment.values()[tmpTextAlign];
        this.letterSpacing = in.readFloat();
        this.lineSpacing = in.readFloat();
        this.lineSpacingMult = in.readFloat();
        this.textColor = in.readInt();
        this.bgInfo = in.readParcelable(PatternInfo.class.getClassLoader());
        this.textAlpha = in.readInt();
        this.bgColor = in.readInt();
        this.textStr = in.readString();
        this.fontInfo = in.readParcelable(TextFontInfo.class.getClassLoader());
        this.fontSize = in.readInt();
        this.rotateAngle = in.readFloat();
        this.transX = in.readInt();
        this.transY = in.readInt();
        this.scaleFact = in.readFloat();
        this.shadowSize = in.readFloat();
        this.shadowColor = in.readInt();
        this.strokeSize = in.readFloat();
        this.strokeColor = in.readInt();
        this.textureImagePath = in.readString();
        this.isSelected = in.readByte() != 0;
        this.isImageTexture = in.readByte() != 0;
        this.imagePath = in.readString();
    }

    /**
     * The Parcelable contract requires this static CREATOR to rebuild instances and typed arrays
     * when unparcelling.
     */
    public static final Creator<TextStickerLayoutInfo> CREATOR = new Creator<TextStickerLayoutInfo>()
    {
        @Override
        public TextStickerLayoutInfo createFromParcel(Parcel source)
        {
            return new TextStickerLayoutInfo(source);
        }

        @Override
        public TextStickerLayoutInfo[] newArray(int size)
        {
            return new TextStickerLayoutInfo[size];
        }
    };
}
