/*
 * Describes a resource made of an icon, a foreground image, a mask image, the mask's rectangle and
 * a canvas size. Asset resources load their paths directly from assets. Other resources resolve
 * paths under PIPResHelper's root directory joined with folderName. When the mask rectangle or the
 * size is missing, the getters log an analytics event and fall back either to values read from the
 * folder's config.json or to a 612 by 612 default, so they never return null geometry. The parcel
 * form appends these four fields after BaseResInfo's.
 */
package com.velritia.collage.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Parcel;
import android.text.TextUtils;

import com.velritia.collage.pip.helper.PIPResHelper;
import com.velritia.collage.util.BitmapDecoder;
import com.velritia.collage.util.LogUtil;
import com.velritia.collage.util.io.AssetUtil;
import com.velritia.collage.util.io.JsonUtil;

import analytics.Analytics;

import org.json.JSONObject;

public class PIPResInfo extends BaseResInfo {
    public String fgPath;
    public String maskPath;
    /**
     * Null until a builder, the parcel or repairMaskFrame sets it; read it through getMaskFrame to
     * get the fallback.
     */
    public Rect maskFrame;
    public Point infoSize;

    public PIPResInfo() {
    }

    public static PIPResInfo buildAssetPIPResInfo(int resId, String name, String iconPath, String fgPath, String maskPath, Rect maskFrame) {
        // All asset resources are filed under the folder name "pipres".
        return buildPIPResInfo(resId, name, iconPath, fgPath, maskPath, "pipres", maskFrame, EResType.ASSET);
    }

    public static PIPResInfo buildNetworkPIPResInfo(int resId, String name, String iconPath, String fgPath,
                                                    String maskPath, String folderName, Rect maskRect) {
        return buildPIPResInfo(resId, name, iconPath, fgPath, maskPath, folderName, maskRect, EResType.NETWORK);
    }

    public static PIPResInfo buildPIPResInfo(int resId, String name, String iconPath, String fgPath,
                                             String maskPath, String folderName,
                                             Rect maskRect, EResType resType) {
        PIPResInfo pipResInfo = new PIPResInfo();
        pipResInfo.resId = resId;
        pipResInfo.setName(name);
        pipResInfo.setIcon(iconPath);
        pipResInfo.fgPath = fgPath;
        pipResInfo.maskPath = maskPath;
        pipResInfo.maskFrame = maskRect;
        pipResInfo.folderName = folderName;
        // Every resource built here gets a 612 by 612 size; only the parcel constructor can set a
        // different one.
        pipResInfo.infoSize = new Point(612, 612);
        pipResInfo.setResType(resType);
        return pipResInfo;
    }

    private void repairMaskFrame() {
        // Runs only for positive ids that have a folder, since config.json is looked up under
        // root/folderName.
        if (this.resId > 0 && !TextUtils.isEmpty(this.folderName)) {
            String jsonPath = PIPResHelper.getInstance().getManager().getRootPath()
                    + "/" + this.folderName + "/config.json";
            String jsonText = AssetUtil.readText(jsonPath);
            LogUtil.log("PIPResInfo folderName = " + folderName);

            try {
                JSONObject json = new JSONObject(jsonText);
                if (json.has("frame")) {
                    JSONObject frameObject = JsonUtil.getJsonObject(json, "frame");

                    if (frameObject.has("left") && frameObject.has("top")
                            && frameObject.has("width") && frameObject.has("height")) {
                        int left = JsonUtil.getInt(frameObject, "left");
                        int top = JsonUtil.getInt(frameObject, "top");
                        int width = JsonUtil.getInt(frameObject, "width");
                        int height = JsonUtil.getInt(frameObject, "height");
                        // Width and height become the right and bottom edges; for example, left
                        // 10, top 20, width 300 and height 400 give Rect(10, 20, 310, 420). All
                        // four keys must be present, or maskFrame is left unchanged.
                        this.maskFrame = new Rect(left, top,left + width, top + height);
                    }
                    if (frameObject.has("url")) {
                        // A url in the frame object replaces the foreground path, which
                        // getFgBitmap then joins under the folder.
                        this.fgPath = JsonUtil.getString(frameObject, "url");
                    }
                }
            } catch (Exception e) {
                // Unreadable or malformed JSON is swallowed, leaving maskFrame null for the
                // caller's default.
                e.printStackTrace();
            }
        }
    }

    public Bitmap getFgBitmap() {
        if (this.resType == EResType.ASSET) {
            return BitmapDecoder.decodeAsset(this.fgPath);
        } else {
            String path = this.fgPath;

            // Without a folder, the stored path is used as is, so it must already be a full file
            // path.
            if (!TextUtils.isEmpty(this.folderName)) {
                path = PIPResHelper.getInstance().getManager().getRootPath()
                        + "/" + this.folderName + "/" + this.fgPath;
            }

            return BitmapDecoder.decodeFile(path);
        }
    }

    @Override
    public Bitmap getIconBitmap() {
        if (this.resType == EResType.ASSET) {
            return BitmapDecoder.decodeAsset(this.icon);
        } else {
            String path = this.icon;

            if (!TextUtils.isEmpty(this.folderName)) {
                path = PIPResHelper.getInstance().getManager().getRootPath()
                        + "/" + this.folderName + "/" + this.icon;
            }

            return BitmapDecoder.decodeFile(path);
        }
    }

    public String getIconPath() {
        String path = this.icon;

        // Asset icons keep the raw asset path.
        if (this.resType == EResType.ASSET) {

        } else {
            if (!TextUtils.isEmpty(this.folderName)) {
                path = PIPResHelper.getInstance().getManager().getRootPath()
                        + "/" + this.folderName + "/" + this.icon;
            }
        }

        return path;
    }

    public Point getInfoSize() {
        if (this.infoSize == null) {
            // Because the default is stored back, the event is logged at most once per instance.
            Analytics.logEvent("PIPError", "size_res_id", String.valueOf(this.resId));
            this.infoSize = new Point(612, 612);
        }
        return this.infoSize;
    }

    public Bitmap getMaskBitmap() {
        Bitmap maskBitmap = null;
        if (this.resType == EResType.ASSET) {
            maskBitmap = BitmapDecoder.decodeAsset(this.maskPath);
        } else {
            if (!TextUtils.isEmpty(this.folderName) && !TextUtils.isEmpty(this.maskPath)) {
                maskBitmap = BitmapDecoder.decodeFile(PIPResHelper.getInstance().getManager().getRootPath() + "/" + this.folderName + "/" + this.maskPath);
            } else {
                maskBitmap = null;
            }
        }

        // A missing or undecodable mask becomes an opaque white bitmap the size of the mask frame.
        // getMaskFrame may itself run repairMaskFrame to find that size.
        if (maskBitmap == null) {
            maskBitmap = Bitmap.createBitmap(getMaskFrame().width(), getMaskFrame().height(), Bitmap.Config.ARGB_8888);
            Canvas maskCanvas = new Canvas(maskBitmap);
            maskCanvas.drawColor(Color.WHITE);
        }

        return maskBitmap;
    }

    public Rect getMaskFrame() {
        if (this.maskFrame == null) {
            Analytics.logEvent("PIPError", "frame_res_id", String.valueOf(this.resId));
            repairMaskFrame();

            if (this.maskFrame == null) {
                // The last fallback covers the whole canvas; for example, the default size gives
                // Rect(0, 0, 612, 612).
                this.maskFrame = new Rect(0, 0, infoSize==null ? 612 : infoSize.x, infoSize==null ? 612 : infoSize.y);
            }
        }
        return this.maskFrame;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(fgPath);
        dest.writeString(maskPath);
        // writeParcelable records nulls, so a missing maskFrame or infoSize comes back null and
        // the getters' fallbacks still apply.
        dest.writeParcelable(maskFrame, flags);
        dest.writeParcelable(infoSize, flags);
    }

    protected PIPResInfo(Parcel in) {
        super(in);
        fgPath = in.readString();
        maskPath = in.readString();
        maskFrame = in.readParcelable(Rect.class.getClassLoader());
        infoSize = in.readParcelable(Point.class.getClassLoader());
    }

    public static final Creator<PIPResInfo> CREATOR = new Creator<PIPResInfo>() {
        @Override
        public PIPResInfo createFromParcel(Parcel source) {
            return new PIPResInfo(source);
        }

        @Override
        public PIPResInfo[] newArray(int size) {
            return new PIPResInfo[size];
        }
    };
}
