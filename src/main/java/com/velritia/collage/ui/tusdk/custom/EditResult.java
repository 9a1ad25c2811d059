package com.velritia.collage.ui.tusdk.custom;

import android.graphics.Bitmap;

import java.io.File;

/**
 * What an edit tool hands back: the edited picture and, once saved, its file.
 */
public class EditResult {
    /**
     * A plain holder with no checks; either field is null until it is set.
     */
    public Bitmap bitmap;
    public File file;
}
