/*
 * Describes one filter: its ids, asset or file names, blend settings and glitch settings, plus
 * whether it is the unfiltered origin. getFilterProgram turns it into a GPU filter, either a plain
 * pass-through for origin or one built from the f_2 made by getCommonFilterInfo. Glitch groups 109
 * and 110 use getGlitchProgram instead, which builds its filter from the group and filter ids. The
 * class is Parcelable, so it can be passed between Android components; the write order and the
 * read order must match field for field.
 */
package com.velritia.collage.filter;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.velritia.collage.App;
import com.velritia.collage.model.EResType;
import com.velritia.collage.util.io.AssetUtil;
import com.velritia.photoselector.util.ScreenUtil;

import jp.co.cyberagent.android.gpuimage.grafika.filter.p_2;
import jp.co.cyberagent.android.gpuimage.grafika.filter.q_2;
import jp.co.cyberagent.android.gpuimage.grafika.filter.v_2;
import jp.co.cyberagent.android.gpuimage.grafika.filter.export.a_2;
import jp.co.cyberagent.android.gpuimage.grafika.filter.export.b_2;
import jp.co.cyberagent.android.gpuimage.grafika.filter.export.f_2;
import jp.co.cyberagent.android.gpuimage.grafika.filter.export.g_2;

import codec.BitmapCallback;

public class FilterInfo implements a_2, Parcelable {
    public int getFilterId() {
        return filterId;
    }

    public void setFilterId(int filterId) {
        this.filterId = filterId;
    }

    int filterId;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setCurvePath(String curvePath) {
        this.curvePath = curvePath;
    }

    public void setLutPath(String lutPath) {
        this.lutPath = lutPath;
    }

    public String getLutPath() {
        return lutPath;
    }

    public void setResType(EResType resType) {
        this.resType = resType;
    }

    public boolean isOrigin() {
        return isOrigin;
    }

    public EResType getResType() {
        return resType;
    }

    public String getIcon() {
        return icon;
    }

    public String getFolderName() {
        return folderName;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    String icon;

    public String getCurvePath() {
        return curvePath;
    }

    public void setBlendPath(String blendPath) {
        this.blendPath = blendPath;
    }

    public String getBlendPath() {
        return blendPath;
    }

    public void setBlendType(int blendType) {
        this.blendType = blendType;
    }

    String curvePath;
    String lutPath;
    String blendPath;
    /**
     * Defaults to -1 and is copied as is into the f_2 blend field.
     */
    int blendType = -1;

    /**
     * 混合模式
     * @return
     */
    public int getBlendType() {
        return blendType;
    }

    public void setFilterLevel(float filterLevel) {
        this.filterLevel = filterLevel;
    }

    /**
     * Defaults to 0.8; it is parceled but getCommonFilterInfo does not pass it on.
     */
    float filterLevel = 0.8f;

    /**
     * 强度
     * @return
     */
    public float getFilterLevel() {
        return filterLevel;
    }

    /**
     * Can become null after unparceling when -1 was written; getIconImage then takes the cache
     * branch.
     */
    EResType resType =EResType.ASSET;
    boolean  isOrigin;
    int groupId;
    public String folderName;
    String name;


    String glitchPath;
    float glitchOffset;


    int glitchOrient;

    int glitchMode;

    public void setGlitchPath(String glitchPath) {
        this.glitchPath = glitchPath;
    }

    public void setGlitchOffset(float glitchOffset) {
        this.glitchOffset = glitchOffset;
    }

    public void setGlitchMode(int glitchMode) {
        this.glitchMode = glitchMode;
    }

    public String getGlitchPath() {
        return glitchPath;
    }

    public float getGlitchOffset() {
        return glitchOffset;
    }

    public int getGlitchMode() {
        return glitchMode;
    }

    public void setGlitchProgram(int glitchMode, float glitchOffset, int glitchOrient){
        this.glitchMode = glitchMode;
        this.glitchOffset = glitchOffset;
        this.glitchOrient = glitchOrient;
    }

    public int getGlitchOrient() {
        return glitchOrient;
    }

    public void setGlitchOrient(int glitchOrient) {
        this.glitchOrient = glitchOrient;
    }

    public FilterInfo(){

    }

    /**
     * An asset type decodes the icon from app assets; any other type, null included, looks the
     * bitmap up in FilterManager's cache under "folder/icon".
     */
    public Bitmap getIconImage() {
        if(TextUtils.isEmpty(icon)){
            return null;
        }
        Bitmap img = null;
        if (resType == EResType.ASSET) {
            img = ScreenUtil.getBitmapFromAsset(App.getInstance().getApplicationContext(), icon);
            return img;
        } else {
            String key = folderName + "/" + icon;
            img = (Bitmap) FilterManager.getInstance().getCache().get(key, new BitmapCallback());
            return img;
        }

    }

    /**
     * Non-asset filters get full paths rootPath/folder/file, set only for names that are not
     * empty; for example root "/r", folder "f", lut "a.png" gives "/r/f/a.png". Asset filters get
     * the raw names, null included. blendType, the origin flag and whether the source is an asset
     * are copied in both cases.
     */
    public f_2 getCommonFilterInfo() {
        f_2 filterInfo = new f_2();
        if(resType != EResType.ASSET) {
            String rootPath = FilterManager.getInstance().getCache().getRootPath();
            if(!TextUtils.isEmpty(curvePath)){
                filterInfo.d = rootPath + "/" + folderName + "/" + curvePath;
            }
            if(!TextUtils.isEmpty(lutPath)){
                filterInfo.b = rootPath + "/" + folderName + "/" + lutPath;
            }

            if(!TextUtils.isEmpty(blendPath)){
                filterInfo.c = rootPath + "/" + folderName + "/" + blendPath;
            }

        }else{
            filterInfo.d = curvePath;
            filterInfo.b = lutPath;
            filterInfo.c = blendPath;
        }
        filterInfo.a = blendType;
        filterInfo.e = isOrigin;
        filterInfo.f = resType == EResType.ASSET;

        return filterInfo;
    }

    @Override
    public String getFilterName() {
        return name;
    }

    @Override
    public g_2 getFilterProgram(float progress) {
        g_2 filter = null;
        try {
            // Origin filters skip getCommonFilterInfo, so they need no cache or paths.
            if(isOrigin){
                filter = new v_2();
            }else {
                filter = b_2.i(App.getInstance().getApplicationContext(), this.getCommonFilterInfo(), progress);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filter;

    }

    /**
     * Group 110 sets the glitch fields from filterId - 11000 and overwrites the stored values: 0
     * gives offset 0, so strength is 0 at any progress. Other values give offset 0.06, orientation
     * 2 above 3 else 1, and mode i % 3 + 1. For example, 11004 gives orientation 2, mode 2, and
     * strength 0.03 at progress 0.5. Group 109 reads curve text from rootPath/folder/glitchPath
     * and scales progress by 5 for 10907 and by 10 for 10902. Any other group gets null.
     */
    public g_2 getGlitchProgram(float progress) {
        if(groupId == 110){
            q_2 glitchFilter = new q_2();
            int i = filterId - 11000;
            if(i == 0){
                glitchOffset = 0;
                glitchOrient = 1;
                glitchMode = 1;
            }else{
                glitchOffset = 0.06f;
                glitchOrient =  i > 3 ? 2 : 1;
                glitchMode = i%3 + 1;
            }
            float progressNow = glitchOffset * progress;
            glitchFilter.S(progressNow);
            glitchFilter.Q(glitchMode);
            glitchFilter.R(glitchOrient);
            return glitchFilter;
        }else if(groupId == 109){
            String glitchCurve = null;
            try {
                String rootPath = FilterManager.getInstance().getCache().getRootPath();
                String path = rootPath + "/" + folderName + "/" + glitchPath;
                glitchCurve = AssetUtil.readText(path);
            } catch (Exception e) {
                e.printStackTrace();
            }
            p_2 glitchFilter = new p_2(glitchCurve);

            glitchFilter.Q(1);
            float progressNow = progress;
            if(filterId == 10907){
                progressNow = progress * 5;
            }else if(filterId == 10902){
                progressNow = progress * 10;
            }
            glitchFilter.S(progressNow);

            return glitchFilter;
        }

        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in a fixed order that the Parcel constructor reads back in the same order; a
     * field added on one side only shifts every later value. resType is stored as its enum
     * ordinal, or -1 for null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.filterId);
        dest.writeInt(this.groupId);
        dest.writeByte(this.isOrigin ? (byte) 1 : (byte) 0);
        dest.writeString(this.name);
        dest.writeString(this.icon);
        dest.writeString(this.folderName);
        dest.writeString(this.curvePath);
        dest.writeString(this.lutPath);
        dest.writeString(this.blendPath);
        dest.writeInt(this.blendType);
        dest.writeFloat(this.filterLevel);
        dest.writeInt(this.resType == null ? -1 : this.resType.ordinal());
        dest.writeInt(this.glitchMode);
        dest.writeInt(this.glitchOrient);
        dest.writeFloat(this.glitchOffset);
        dest.writeString(this.glitchPath);
    }

    /**
     * Reads in exactly the order writeToParcel writes; the ordinal is turned back with
     * EResType.values().
     */
    protected FilterInfo(Parcel in) {
        this.filterId = in.readInt();
        this.groupId = in.readInt();
        this.isOrigin = in.readByte() != 0;
        this.name = in.readString();
        this.icon = in.readString();
        this.folderName = in.readString();
        this.curvePath = in.readString();
        this.lutPath = in.readString();
        this.blendPath = in.readString();
        this.blendType = in.readInt();
        this.filterLevel = in.readFloat();
        int tmpResType = in.readInt();
        this.resType = tmpResType == -1 ? null : EResType.values()[tmpResType];
        this.glitchMode = in.readInt();
        this.glitchOrient = in.readInt();
        this.glitchOffset = in.readFloat();
        this.glitchPath = in.readString();
    }

    /**
     * Lets Android rebuild FilterInfo objects and arrays from a Parcel through the Parcel
     * constructor.
     */
    public static final Creator<FilterInfo> CREATOR = new Creator<FilterInfo>() {
        @Override
        public FilterInfo createFromParcel(Parcel source) {
            return new FilterInfo(source);
        }

        @Override
        public FilterInfo[] newArray(int size) {
            return new FilterInfo[size];
        }
    };
}
