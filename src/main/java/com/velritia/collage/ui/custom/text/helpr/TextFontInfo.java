/*
 * Describes one selectable font: the file it loads from, the name shown to users, whether it comes
 * from the online feed, and the font names for its normal, italic, bold and bold-italic styles.
 * Its fields are the ones FontLoader fills in for built-in fonts and that Gson writes to and reads
 * from the archived JSON. It can also travel between Android components as a Parcelable, written
 * after the fields of its BaseResInfo parent.
 */
package com.velritia.collage.ui.custom.text.helpr;

import android.os.Parcel;
import android.os.Parcelable;

import com.velritia.collage.model.BaseResInfo;

import org.json.JSONObject;

public class TextFontInfo extends BaseResInfo implements Parcelable {
    /**
     * Style variants, read by index through getFontNameWithIndex() and set individually or
     * together by init().
     */
    private String normalFontName;
    private String boldFontName;
    private String italicFontName;
    private String boldItalicFontName;

    public String fontUrl;
    /**
     * False marks a built-in asset font for FontLoader; true means the file is looked for in the
     * download directory.
     */
    public boolean isOnlineFont;
    public long size;
    /**
     * File name relative to the asset "fonts/" folder or to the download directory, depending on
     * the flag above.
     */
    public String fontFileName;
    public String displayName;

    public TextFontInfo(){

    }

    /**
     * "Default" is the file name that FontLoader.loadAssetTypeface() maps to the platform default
     * typeface.
     */
    public static TextFontInfo createDefaultFont(){
        TextFontInfo sf = new TextFontInfo();
        sf.isOnlineFont = false;
        sf.fontFileName = "Default";
        sf.displayName = "Default";
        return sf;
    }

    /**
     * Reads nothing from the JSON object; the result differs from a new instance only in being
     * flagged as online.
     */
    public static TextFontInfo parseFontInfoByJsonObject(JSONObject jo) {
        TextFontInfo fontInfo = new TextFontInfo();
        fontInfo.isOnlineFont = true;
        return fontInfo;
    }

    public String getBoldFontName() {
        return boldFontName;
    }

    public String getBoldItalicFontName() {
        return boldItalicFontName;
    }

    /**
     * 0 is normal, 1 italic, 2 bold and 3 bold italic; any other index, such as 7 or -1, falls
     * back to the normal name.
     */
    public String getFontNameWithIndex(int fontIndex) {
        switch (fontIndex) {
            case 0://normal
                return getNormalFontName();
            case 1:
                return getItalicFontName();
            case 2:
                return getBoldFontName();
            case 3:
                return getBoldItalicFontName();
            default:
                return getNormalFontName();
        }
    }

    public String getItalicFontName() {
        return italicFontName;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getNormalFontName() {
        return normalFontName;
    }

    /**
     * A null style argument keeps the current value of that style, while the name is always
     * overwritten.
     */
    public void init(String fontName, String normal, String bold, String italic, String bolditalic) {
        setName(fontName);
        if (normal != null) {
            setNormalFontName(normal);
        }
        if (bold != null) {
            setBoldFontName(bold);
        }
        if (italic != null) {
            setItalicFontName(italic);
        }
        if (bolditalic != null) {
            setBoldItalicFontName(bolditalic);
        }
    }

    public void setBoldFontName(String boldFontName) {
        this.boldFontName = boldFontName;
    }

    public void setBoldItalicFontName(String boldItalicFontName) {
        this.boldItalicFontName = boldItalicFontName;
    }

    public void setItalicFontName(String italicFontName) {
        this.italicFontName = italicFontName;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public void setNormalFontName(String normalFontName) {
        this.normalFontName = normalFontName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The parent's fields come first, and the order of writes must match the reads in the Parcel
     * constructor exactly; the boolean is stored as a single byte, 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.normalFontName);
        dest.writeString(this.boldFontName);
        dest.writeString(this.italicFontName);
        dest.writeString(this.boldItalicFontName);
        dest.writeString(this.fontUrl);
        dest.writeByte(this.isOnlineFont ? (byte) 1 : (byte) 0);
        dest.writeLong(this.size);
        dest.writeString(this.fontFileName);
        dest.writeString(this.displayName);
    }

    /**
     * Reads the fields back in the same order they were written, so any new field must be added in
     * the same place in both methods.
     */
    protected TextFontInfo(Parcel in) {
        super(in);
        this.normalFontName = in.readString();
        this.boldFontName = in.readString();
        this.italicFontName = in.readString();
        this.boldItalicFontName = in.readString();
        this.fontUrl = in.readString();
        this.isOnlineFont = in.readByte() != 0;
        this.size = in.readLong();
        this.fontFileName = in.readString();
        this.displayName = in.readString();
    }

    /**
     * Required by the Parcelable contract; it builds instances through the protected Parcel
     * constructor.
     */
    public static final Creator<TextFontInfo> CREATOR = new Creator<TextFontInfo>() {
        @Override
        public TextFontInfo createFromParcel(Parcel source) {
            return new TextFontInfo(source);
        }

        @Override
        public TextFontInfo[] newArray(int size) {
            return new TextFontInfo[size];
        }
    };
}
