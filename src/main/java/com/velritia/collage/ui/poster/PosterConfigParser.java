/*
 * Turns poster layout JSON into TPhotoComposeInfo objects, each holding photo mask slots and
 * decoration items. Bundled posters are parsed straight from text by parseAssetPosterInfo.
 * Downloaded posters go through loadPosterInfo: it writes the bytes as a zip under the poster
 * cache root, unpacks it into poster_<resId>, reads that folder's config.json, then hands the text
 * to parseNetworkPosterInfo. Both parsers turn frame strings into RectF through parseRectFrame and
 * color strings into ints through parseColorOrDefault. Parse errors are logged and recorded rather
 * than thrown, so callers get a partly filled result instead of an exception.
 */
package com.velritia.collage.ui.poster;

import android.graphics.Color;
import android.graphics.RectF;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.velritia.collage.model.EResType;
import com.velritia.collage.ui.poster.model.TDecorateInfo;
import com.velritia.collage.ui.poster.model.TPhotoComposeInfo;
import com.velritia.collage.ui.poster.model.TPhotoMaskInfo;
import com.velritia.collage.util.LogUtil;
import com.velritia.collage.util.io.AssetUtil;
import com.velritia.collage.util.io.ZipFileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stateless holder of static helpers; the only state it touches is the cache root path it reads
 * from PosterInfoManager.
 */
public class PosterConfigParser {
    /**
     * Parses a bundled poster. Unlike the network variant, a width or height given as zero or
     * negative is kept, and any mask or decoration whose frame parses to an empty RectF is dropped
     * from the result.
     */
    public static TPhotoComposeInfo parseAssetPosterInfo(String content, int resId) {
        TPhotoComposeInfo item = new TPhotoComposeInfo();
        item.resId = resId;
        item.setResType(EResType.ASSET);

        try {
            JSONObject jsonObj = new JSONObject(content);
            // The poster name comes from the JSON key "resId", not from the resId argument; the
            // argument only fills item.resId.
            if (jsonObj.has("resId")) {
                item.name = jsonObj.getString("resId");
            }
            // Missing size keys fall back to a 540 x 960 canvas.
            if (jsonObj.has("width")) {
                item.width = jsonObj.getInt("width");
            } else {
                item.width = 540;
            }
            if (jsonObj.has("height")) {
                item.height = jsonObj.getInt("height");
            } else {
                item.height = 960;
            }

            if (jsonObj.has("backgroundColor")) {
                item.backgroundColor = jsonObj.getString("backgroundColor");
            }
            if (jsonObj.has("backgroundImagePath")) {
                item.backgroundImagePath = jsonObj.getString("backgroundImagePath");
            }
            if (jsonObj.has("foregroundImagePath")) {
                item.foregroundImagePath = jsonObj.getString("foregroundImagePath");
            }
            if (jsonObj.has("foregroundColor")) {
                item.foregroundColor = parseColorOrDefault(jsonObj.getString("foregroundColor"));
            }
            // Mask and decoration image paths are later resolved against this folder; for example,
            // name "summer" gives "posters/summer".
            item.folderName = String.format("posters/%s", item.name);
            if (jsonObj.has("icon")) {
                item.icon = jsonObj.getString("icon");
            }
            // The lists are created before they are filled, so a failure partway through the array
            // still leaves a usable list holding the entries added so far.
            item.photoMaskInfoArray = new ArrayList<TPhotoMaskInfo>();
            if (jsonObj.has("photoMaskInfoArray")) {
                JSONArray jsonArray = jsonObj.getJSONArray("photoMaskInfoArray");
                for (int index = 0; index < jsonArray.length(); index++) {
                    // This lookup sits outside the per-mask try, so a non-object entry jumps to
                    // the outer catch and ends parsing of all remaining masks and decorations.
                    JSONObject jsonMask = jsonArray.getJSONObject(index);
                    TPhotoMaskInfo photoMaskInfo = new TPhotoMaskInfo();
                    try {
                        photoMaskInfo.resType = EResType.ASSET;
                        if (jsonMask.has("maskImagePath")) {
                            photoMaskInfo.maskImagePath = jsonMask.getString("maskImagePath");
                        }
                        if (jsonMask.has("backgroundFrame")) {
                            photoMaskInfo.backgroundFrame = parseRectFrame(jsonMask.getString("backgroundFrame"));
                            // An absent, malformed or zero-sized frame parses to an empty rect;
                            // continue skips the add below, so the slot is left out of the list
                            // and out of imageCount.
                            if (photoMaskInfo.backgroundFrame.isEmpty()) {
                                continue;
                            }
                        }
                        // Both fields refer to the same RectF object, so changing one frame in
                        // place also changes the other.
                        photoMaskInfo.foregroundFrame = photoMaskInfo.backgroundFrame;
                        if (jsonMask.has("backgroundImagePath")) {
                            photoMaskInfo.backgroundImagePath = jsonMask.getString("backgroundImagePath");
                        }
                        if (jsonMask.has("foregroundImagePath")) {
                            photoMaskInfo.foregroundImagePath = jsonMask.getString("foregroundImagePath");
                        }
                        if (jsonMask.has("backgroundColor")) {
                            photoMaskInfo.backgroundColor = parseColorOrDefault(jsonMask.getString("backgroundColor"));
                        }
                        if (jsonMask.has("innerFrame")) {
                            photoMaskInfo.innerFrame = parseRectFrame(jsonMask.getString("innerFrame"));
                            if (photoMaskInfo.innerFrame.isEmpty()) {
                                continue;
                            }
                        }
                    }
                    catch (Exception e) {
                        // A failure inside one mask is only recorded; the mask is still added
                        // below with whatever fields were set before the failure.
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    photoMaskInfo.folderName = item.folderName;
                    item.photoMaskInfoArray.add(photoMaskInfo);
                }
            }
            // imageCount is the number of photo slots actually kept, which can be less than the
            // JSON array length because empty frames are skipped.
            item.imageCount = item.photoMaskInfoArray.size();
            item.decorateInfoArray = new ArrayList<TDecorateInfo>();
            if (jsonObj.has("decorateInfoArray")) {
                JSONArray jsonArray = jsonObj.getJSONArray("decorateInfoArray");
                for (int index = 0; index < jsonArray.length(); index++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(index);
                    TDecorateInfo decorateInfo = new TDecorateInfo();
                    decorateInfo.folderName = item.folderName;
                    try {
                        // As with masks, an empty frame makes the decoration be skipped; when
                        // "frame" is absent, frame keeps whatever TDecorateInfo sets.
                        if (jsonObject.has("frame")) {
                            decorateInfo.frame = parseRectFrame(jsonObject.getString("frame"));
                            if (decorateInfo.frame.isEmpty()) {
                                continue;
                            }
                        }
                        if (jsonObject.has("imagePath")) {
                            decorateInfo.imagePath = jsonObject.getString("imagePath");
                        }
                        if (jsonObject.has("type")) {
                            decorateInfo.type = jsonObject.getInt("type");
                        }
                        if (jsonObject.has("movable")) {
                            decorateInfo.movable = jsonObject.getBoolean("movable");
                        }
                        if (jsonObject.has("editable")) {
                            decorateInfo.editable = jsonObject.getBoolean("editable");
                        }
                        if (jsonObject.has("fontFamily")) {
                            decorateInfo.fontFamily = jsonObject.getString("fontFamily");
                        }
                        if (jsonObject.has("rotation")) {
                            decorateInfo.rotation = (float) jsonObject.getDouble("rotation");
                        }
                        if (jsonObject.has("isBold")) {
                            decorateInfo.isBold = jsonObject.getBoolean("isBold");
                        }
                        if (jsonObject.has("textAlignment")) {
                            decorateInfo.textAlignment = jsonObject.getInt("textAlignment");
                        }
                        if (jsonObject.has("backgroundColor")) {
                            decorateInfo.backgroundColor = jsonObject.getString("backgroundColor");
                        }
                        // Text color defaults to white when absent; an unparsable value becomes 0
                        // through parseColorOrDefault.
                        if (jsonObject.has("textColor")) {
                            decorateInfo.textColor = parseColorOrDefault(jsonObject.getString("textColor"));
                        } else {
                            decorateInfo.textColor = Color.WHITE;
                        }
                        if (jsonObject.has("text")) {
                            decorateInfo.text = jsonObject.getString("text");
                        }
                        if (jsonObject.has("isItalic")) {
                            decorateInfo.isItalic = jsonObject.getBoolean("isItalic");
                        }
                        // Fallbacks for text decorations: font size 24 and no shadow.
                        if (jsonObject.has("fontSize")) {
                            decorateInfo.fontSize = jsonObject.getInt("fontSize");
                        } else {
                            decorateInfo.fontSize = 24;
                        }
                        if (jsonObject.has("isShadow")) {
                            decorateInfo.isShadow = jsonObject.getBoolean("isShadow");
                        } else {
                            decorateInfo.isShadow = false;
                        }
                        if (jsonObject.has("lineSpacing")) {
                            decorateInfo.lineSpacing = (float) jsonObject.getDouble("lineSpacing");
                        }
                        if (jsonObject.has("letterSpacing")) {
                            decorateInfo.letterSpace = (float) jsonObject.getDouble("letterSpacing");
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    item.decorateInfoArray.add(decorateInfo);
                }
            }
        }
        catch (Exception e) {
            // Invalid top-level JSON lands here; the item still carries resId and resType, but
            // fields after the failure point are not set by this method.
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return item;
    }

    /**
     * Parses a downloaded poster's config.json. It differs from the asset parser in several ways:
     * non-positive sizes are replaced, empty frames are kept, isPip is read, and every mask and
     * decoration is tagged NETWORK.
     */
    public static TPhotoComposeInfo parseNetworkPosterInfo(String content, int resId) {
        TPhotoComposeInfo item = new TPhotoComposeInfo();
        item.resId = resId;
        item.setResType(EResType.NETWORK);
        try {
            JSONObject jsonObj = new JSONObject(content);
            if (jsonObj.has("resId")) {
                item.name = jsonObj.getString("resId");
            }
            if (jsonObj.has("width")) {
                item.width = jsonObj.getInt("width");
                // A width of 0 or below, for example -1, is treated like a missing one and becomes
                // 540; the same holds for height, which becomes 960.
                if (item.width <= 0) {
                    item.width = 540;
                }
            } else {
                item.width = 540;
            }
            if (jsonObj.has("height")) {
                item.height = jsonObj.getInt("height");
                if (item.height <= 0) {
                    item.height = 960;
                }
            } else {
                item.height = 960;
            }

            if (jsonObj.has("backgroundColor")) {
                item.backgroundColor = jsonObj.getString("backgroundColor");
            }
            if (jsonObj.has("backgroundImagePath")) {
                item.backgroundImagePath = jsonObj.getString("backgroundImagePath");
            }
            if (jsonObj.has("foregroundImagePath")) {
                item.foregroundImagePath = jsonObj.getString("foregroundImagePath");
            }
            if (jsonObj.has("foregroundColor")) {
                item.foregroundColor = parseColorOrDefault(jsonObj.getString("foregroundColor"));
            }
            // This folder name must match the one extractPosterArchive unpacks into; for resId 12
            // both give "poster_12".
            item.folderName = String.format(Locale.US, "poster_%d", resId);
            if (jsonObj.has("icon")) {
                item.icon = jsonObj.getString("icon");
            }
            if (jsonObj.has("isPip")) {
                item.isPip = jsonObj.getBoolean("isPip");
            }
            item.photoMaskInfoArray = new ArrayList<TPhotoMaskInfo>();
            if (jsonObj.has("photoMaskInfoArray")) {
                JSONArray jsonArray = jsonObj.getJSONArray("photoMaskInfoArray");
                for (int index = 0; index < jsonArray.length(); index++) {
                    JSONObject jsonMask = jsonArray.getJSONObject(index);
                    TPhotoMaskInfo photoMaskInfo = new TPhotoMaskInfo();
                    try {
                        photoMaskInfo.resType = EResType.NETWORK;
                        if (jsonMask.has("maskImagePath")) {
                            photoMaskInfo.maskImagePath = jsonMask.getString("maskImagePath");
                        }
                        // No empty-frame check here, so a slot with a blank or malformed frame is
                        // still added and counted in imageCount.
                        if (jsonMask.has("backgroundFrame")) {
                            photoMaskInfo.backgroundFrame = parseRectFrame(jsonMask.getString("backgroundFrame"));
                        }
                        // Both fields share one RectF reference, just as in the asset parser.
                        photoMaskInfo.foregroundFrame = photoMaskInfo.backgroundFrame;
                        if (jsonMask.has("backgroundImagePath")) {
                            photoMaskInfo.backgroundImagePath = jsonMask.getString("backgroundImagePath");
                        }
                        if (jsonMask.has("foregroundImagePath")) {
                            photoMaskInfo.foregroundImagePath = jsonMask.getString("foregroundImagePath");
                        }
                        if (jsonMask.has("backgroundColor")) {
                            photoMaskInfo.backgroundColor = parseColorOrDefault(jsonMask.getString("backgroundColor"));
                        }
                        if (jsonMask.has("innerFrame")) {
                            photoMaskInfo.innerFrame = parseRectFrame(jsonMask.getString("innerFrame"));
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    photoMaskInfo.folderName = item.folderName;
                    item.photoMaskInfoArray.add(photoMaskInfo);
                }
            }
            item.imageCount = item.photoMaskInfoArray.size();
            item.decorateInfoArray = new ArrayList<TDecorateInfo>();
            if (jsonObj.has("decorateInfoArray")) {
                JSONArray jsonArray = jsonObj.getJSONArray("decorateInfoArray");
                for (int index = 0; index < jsonArray.length(); index++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(index);
                    TDecorateInfo decorateInfo = new TDecorateInfo();
                    decorateInfo.folderName = item.folderName;
                    // Network decorations are tagged NETWORK so their image paths resolve against
                    // the unpacked folder.
                    decorateInfo.resType = EResType.NETWORK;
                    try {
                        if (jsonObject.has("frame")) {
                            decorateInfo.frame = parseRectFrame(jsonObject.getString("frame"));
                        }
                        if (jsonObject.has("imagePath")) {
                            decorateInfo.imagePath = jsonObject.getString("imagePath");
                        }
                        if (jsonObject.has("type")) {
                            decorateInfo.type = jsonObject.getInt("type");
                        }
                        if (jsonObject.has("movable")) {
                            decorateInfo.movable = jsonObject.getBoolean("movable");
                        }
                        if (jsonObject.has("editable")) {
                            decorateInfo.editable = jsonObject.getBoolean("editable");
                        }
                        if (jsonObject.has("fontFamily")) {
                            decorateInfo.fontFamily = jsonObject.getString("fontFamily");
                        }
                        if (jsonObject.has("rotation")) {
                            decorateInfo.rotation = (float) jsonObject.getDouble("rotation");
                        }
                        if (jsonObject.has("isBold")) {
                            decorateInfo.isBold = jsonObject.getBoolean("isBold");
                        }
                        if (jsonObject.has("textAlignment")) {
                            decorateInfo.textAlignment = jsonObject.getInt("textAlignment");
                        }
                        // Network decorations default to a white background color string when the
                        // key is absent; the asset parser leaves it unset.
                        if (jsonObject.has("backgroundColor")) {
                            decorateInfo.backgroundColor = jsonObject.getString("backgroundColor");
                        } else {
                            decorateInfo.backgroundColor = "#ffffff";
                        }
                        if (jsonObject.has("textColor")) {
                            decorateInfo.textColor = parseColorOrDefault(jsonObject.getString("textColor"));
                        } else {
                            decorateInfo.textColor = Color.WHITE;
                        }
                        if (jsonObject.has("text")) {
                            decorateInfo.text = jsonObject.getString("text");
                        }
                        if (jsonObject.has("isItalic")) {
                            decorateInfo.isItalic = jsonObject.getBoolean("isItalic");
                        }
                        if (jsonObject.has("fontSize")) {
                            decorateInfo.fontSize = jsonObject.getInt("fontSize");
                        } else {
                            decorateInfo.fontSize = 24;
                        }
                        if (jsonObject.has("isShadow")) {
                            decorateInfo.isShadow = jsonObject.getBoolean("isShadow");
                        } else {
                            decorateInfo.isShadow = false;
                        }
                        if (jsonObject.has("lineSpacing")) {
                            decorateInfo.lineSpacing = (float) jsonObject.getDouble("lineSpacing");
                        }
                        if (jsonObject.has("letterSpacing")) {
                            decorateInfo.letterSpace = (float) jsonObject.getDouble("letterSpacing");
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    item.decorateInfoArray.add(decorateInfo);
                }
            }
        }
        catch (Exception e) {
            // On a top-level failure the partly filled item is still returned rather than null.
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return item;
    }

    /**
     * Entry point for a downloaded poster. It returns null when the input is rejected, the archive
     * cannot be written or unpacked, config.json is missing or empty, or reading it throws.
     * Otherwise it returns the parsed info.
     */
    public static TPhotoComposeInfo loadPosterInfo(byte[] data, final int resId) {
        // A resId of 0 or below would produce a folder name such as poster_0 or poster_-3, so it
        // is rejected before anything touches the disk.
        if (data == null || resId <= 0) {
            return null;
        }

        // Extraction must finish first, because the config file read below only exists once the
        // archive is unpacked.
        if (!extractPosterArchive(data, resId)) {
            return null;
        }

        // Builds <cacheRoot>/poster_<resId>/config.json, which is the same folder
        // extractPosterArchive unpacks into.
        String configPath = PosterInfoManager.getInstance().getCache().getRootPath()
                + "/"
                + String.format(Locale.US, "poster_%d", resId)
                + "/config.json";
        File configFile = new File(configPath);
        TPhotoComposeInfo photoComposeInfo = null;
        try {
            if (configFile.exists()) {
                String content = AssetUtil.readText(configPath);
                // An empty file yields null rather than an item built from empty JSON.
                if (content != null && content.length() > 0) {
                    photoComposeInfo = PosterConfigParser.parseNetworkPosterInfo(content, resId);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return photoComposeInfo;
    }

    // Writes the downloaded archive to disk and unpacks it; true only if unpacking succeeded.
    private static boolean extractPosterArchive(byte[] data, int resId) {
        // The zip and its target folder sit side by side under the cache root; for resId 12 these
        // are <root>/poster_12.zip and <root>/poster_12.
        String dataPath = PosterInfoManager.getInstance().getCache().getRootPath();
        String folderName = String.format(Locale.US, "poster_%d", resId);
        String zipFilePath = dataPath + "/" + folderName + ".zip";
        String folderFilePath = dataPath + "/" + folderName;
        LogUtil.log(" zipFilePath:" + zipFilePath + " folderFilePath" + folderFilePath);

        boolean zipDatatoFileResult = false;
        File zipFile = new File(zipFilePath);
        // The file is only created when absent; an existing zip from an earlier attempt is reused
        // and overwritten by writeZipData.
        if (!zipFile.exists()) {
            try {
                zipFile.createNewFile();
            }
            catch (IOException e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
                // Returns false here because the archive has no file to be written into.
                return zipDatatoFileResult;
            }
        }

        zipDatatoFileResult = ZipFileUtil.writeZipData(data, zipFilePath);
        LogUtil.log(" zipDatatoFile:" + zipDatatoFileResult);
        if (zipDatatoFileResult) {
            boolean result = false;
            try {
                // Any exception from unpacking is recorded and turned into a false result instead
                // of being thrown.
                ZipFileUtil.unzipFile(zipFile, folderFilePath);
                result = true;
            }
            catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            // The zip is deleted only after a successful unpack; on failure it stays on disk.
            if (result && zipFile.exists()) {
                zipFile.delete();
            }
            // The method's result therefore means "written and unpacked", not just "written".
            zipDatatoFileResult = result;
        }

        return zipDatatoFileResult;
    }

    private static boolean isNotFinite(float edgeLength) {
        return Double.isNaN(edgeLength) || Double.isInfinite(edgeLength);
    }

    /**
     * Reads "x,y,width,height" into left/top/right/bottom; for example, "10,20,100,50" gives left
     * 10, top 20, right 110, bottom 70.
     */
    private static RectF parseRectFrame(String frame) {
        if (TextUtils.isEmpty(frame)) {
            return new RectF();
        }
        RectF rectF = new RectF();
        String[] ray_frame = frame.split(",");
        // Any other number of parts leaves the rect at all zeros, which isEmpty() reports as
        // empty. A non-numeric part throws NumberFormatException, which is left for the caller's
        // per-item catch.
        if (ray_frame.length == 4) {
            rectF.set(Float.parseFloat(ray_frame[0]),
                    Float.parseFloat(ray_frame[1]),
                    Float.parseFloat(ray_frame[0]) + Float.parseFloat(ray_frame[2]),
                    Float.parseFloat(ray_frame[1]) + Float.parseFloat(ray_frame[3]));
        }
        return rectF;
    }

    /**
     * Converts a color string to an ARGB int; for example, "#FF0000" gives 0xFFFF0000.
     */
    private static int parseColorOrDefault(String color) {
        if (TextUtils.isEmpty(color)) {
            // An empty or null string maps to 0, which is fully transparent.
            return 0;
        }

        // Strings Color.parseColor rejects, such as "red1" or "#12", also fall back to 0 instead
        // of throwing.
        try {
            return Color.parseColor(color);
        } catch (Exception e) {
            return 0;
        }
    }
}
