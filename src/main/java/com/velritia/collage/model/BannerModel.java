package com.velritia.collage.model;

/**
 * One banner of the remote "json_banner_editor" list.
 */
public class BannerModel {

    /**
     * Has no setter or initialiser; it stays 0 unless filled from parsed data.
     */
    private int versionCode;

    public int getVersionCode() {
        return versionCode;
    }
}
