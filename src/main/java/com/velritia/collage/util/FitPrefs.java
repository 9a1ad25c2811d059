/*
 * Reads and writes saved layout settings for three editing modes: collage, free collage and photo
 * editor. Each mode has a background color, a background string and a ratio, and there is one
 * square-ratio flag. All of them go through PrefUtils into the single file named by
 * PREFERENCE_NAME. Each getter and setter pair shares a key literal, so renaming the key on only
 * one side splits the value in two. String setters store "" for null or empty input, which matches
 * the "" fallback the string getters pass.
 */
package com.velritia.collage.util;

import android.text.TextUtils;

public class FitPrefs {
    /**
     * File name passed to every PrefUtils call in this class; changing it makes reads come from a
     * new file and leaves values saved under the old name behind.
     */
    public static final String PREFERENCE_NAME = "PhotoSharedSetting";

    public static int getCollageBgColor() {
        return PrefUtils.getIntInFileApp(PREFERENCE_NAME, "collage_bg_color");
    }

    public static String getCollageBg() {
        // Passing "" as the fallback means an unset key reads as an empty string, never null, just
        // as a cleared one does.
        return PrefUtils.getStringInFileOr(PREFERENCE_NAME, "collage_bg", "");
    }

    public static int getCollageRatio() {
        return PrefUtils.getIntInFileApp(PREFERENCE_NAME, "collage_ratio");
    }

    public static int getFreeCollageBgColor() {
        return PrefUtils.getIntInFileApp(PREFERENCE_NAME, "free_collage_bg_color");
    }

    public static String getFreeCollageBg() {
        return PrefUtils.getStringInFileOr(PREFERENCE_NAME, "free_collage_bg", "");
    }

    public static int getFreeCollageRatio() {
        return PrefUtils.getIntInFileApp(PREFERENCE_NAME, "free_collage_ratio");
    }

    public static int getPhotoEditorBgColor() {
        return PrefUtils.getIntInFileApp(PREFERENCE_NAME, "photo_editor_bg_color");
    }

    public static String getPhotoEditorBg() {
        return PrefUtils.getStringInFileOr(PREFERENCE_NAME, "photo_editor_bg", "");
    }

    public static int getPhotoEditorRatio() {
        return PrefUtils.getIntInFileApp(PREFERENCE_NAME, "photo_editor_ratio");
    }


    public static boolean isEditRatioSquare() {
        return PrefUtils.getBooleanInFileApp(PREFERENCE_NAME, "edit_ratio_square");
    }


    public static void setCollageBgColor(int collageBgColor) {
        PrefUtils.putIntInFileApp(PREFERENCE_NAME, "collage_bg_color", collageBgColor);
    }

    public static void setCollageBg(String collageBg) {
        // TextUtils.isEmpty is true for both null and "", so a null argument is stored as ""
        // rather than handed to PrefUtils.
        if (TextUtils.isEmpty(collageBg)) {
            collageBg = "";
        }
        PrefUtils.putStringInFileApp(PREFERENCE_NAME, "collage_bg",collageBg );
    }

    public static void setCollageRatio(int collageRatio) {
        PrefUtils.putIntInFileApp(PREFERENCE_NAME, "collage_ratio", collageRatio);
    }

    public static void setFreeCollageBgColor(int freeCollageBgColor) {
        PrefUtils.putIntInFileApp(PREFERENCE_NAME, "free_collage_bg_color", freeCollageBgColor);
    }

    public static void setFreeCollageBg(String freeCollageBg) {
        if (TextUtils.isEmpty(freeCollageBg)) {
            freeCollageBg = "";
        }
        PrefUtils.putStringInFileApp(PREFERENCE_NAME, "free_collage_bg", freeCollageBg);
    }

    public static void setFreeCollageRatio(int freeCollageRatio) {
        PrefUtils.putIntInFileApp(PREFERENCE_NAME, "free_collage_ratio", freeCollageRatio);
    }

    public static void setPhotoEditorBg(String photoEditorBg){
        if (TextUtils.isEmpty(photoEditorBg)) {
            photoEditorBg = "";
        }
        PrefUtils.putStringInFileApp(PREFERENCE_NAME, "photo_editor_bg", photoEditorBg);
    }

    public static void setPhotoEditorBgColor(int photoEditorBgColor) {
        PrefUtils.putIntInFileApp(PREFERENCE_NAME, "photo_editor_bg_color", photoEditorBgColor);
    }

    public static void setPhotoEditorRatio(int photoEditorRatio) {
        PrefUtils.putIntInFileApp(PREFERENCE_NAME, "photo_editor_ratio", photoEditorRatio);
    }


    public static void setEditRatioSquare(boolean editRatioSquare) {
        PrefUtils.putBooleanInFileApp(PREFERENCE_NAME, "edit_ratio_square", editRatioSquare);
    }
}
