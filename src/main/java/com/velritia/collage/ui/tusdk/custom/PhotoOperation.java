/*
 * Pairs a name with an optional image file and can delete that file.
 */
package com.velritia.collage.ui.tusdk.custom;

import com.velritia.collage.util.LogUtil;

import java.io.File;

public class PhotoOperation {

    public String name;
    public File file; // 对应的图片文件

    public PhotoOperation(String name) {
        this.name = name;
    }

    public PhotoOperation(String name, File file) {
        this.name = name;
        this.file = file;
    }

    public void deleteFile() {
        // Errors raised while deleting are printed and swallowed rather than propagated.
        try {
            if (file != null && file.exists()) {
                file.delete();
                LogUtil.log("PhotoOperation file deleted.");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
