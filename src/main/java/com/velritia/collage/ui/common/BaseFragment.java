/*
 * Adds result saving and tracking of the photo source on top of the layout fragment. The photo can
 * arrive as an in-memory bitmap, a file or a URI string; the URI, the file path and the two save
 * flags survive recreation through the instance state bundle. Subclasses implement onSaveStart and
 * onSaveFinished: postSave runs onSaveStart on the UI thread, and saveResult writes the result's
 * bitmap to the temp directory or the album before calling onSaveFinished.
 */
package com.velritia.collage.ui.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velritia.collage.ui.tusdk.custom.EditResult;
import com.velritia.collage.util.LogUtil;
import com.velritia.collage.util.PhotoStorage;

import java.io.File;

/**
 * 具有保存功能的fragment
 */


public abstract class BaseFragment extends BaseLayoutFragment {


    private Bitmap photoBitmap;
    private String photoUri;
    private File photoFile;

    /**
     * By default a save goes to the temp directory; saveResult checks temp first, so setting both
     * flags still writes only there.
     */
    private boolean saveToTemp = true; //保存到临时目录
    private boolean saveToAlbum = false;//保存到相册


    public void setPhotoFile(File photoFile) {
        this.photoFile = photoFile;
    }

    protected abstract void onSaveStart(EditResult result);

    protected abstract void onSaveFinished(EditResult result);

    /**
     * This only starts the save; writing the file and calling onSaveFinished happen in saveResult.
     */
    private void saveInternal(EditResult result) {
        onSaveStart(result);
    }

    /**
     * Example: temp=true with album=true writes one temp file; temp=false with album=false writes
     * nothing, yet onSaveFinished still runs with result.file left as it was.
     */
    protected void saveResult(EditResult result) {
        if (isSaveToTemp()) {
            saveToTemp(result);
        } else if (isSaveToAlbum()) {
            saveToAlbum(result);
        }
        onSaveFinished(result);
    }


    @Override
    public boolean isSavable() {
        return true;
    }

    /**
     * The in-memory bitmap wins; otherwise the file is decoded on every call without caching, and
     * the result is null when neither source is set or decoding fails.
     */
    protected Bitmap loadBitmap() {
        Bitmap bmp = photoBitmap;

        if (bmp == null && photoFile != null) {
            try {
                bmp = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bmp;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public File getPhotoFile() {
        return photoFile;
    }

    public boolean isSaveToAlbum() {
        return saveToAlbum;
    }

    public boolean isSaveToTemp() {
        return saveToTemp;
    }

    public Bitmap getPhotoBitmap() {
        return photoBitmap;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.log("onCreate ");
        if (savedInstanceState != null) {
            try {
                String uristring = savedInstanceState.getString("photoUri");
                String tempFile = savedInstanceState.getString("tempFile");
                boolean saveToTemp = savedInstanceState.getBoolean("isSaveToTemp");
                boolean saveToAlbum = savedInstanceState.getBoolean("isSaveToAlbum");
                setSaveToTemp(saveToTemp);
                setSaveToAlbum(saveToAlbum);

                if (uristring != null) {
                    setPhotoUri(uristring);
                }
                if (tempFile != null) {
                    File f = new File(tempFile);
                    // A temp file deleted since the state was saved is ignored, which leaves
                    // photoFile null.
                    if (f.exists()) {
                        setPhotoFile(f);
                    }
                }
                LogUtil.log("onCreate uristring = " + uristring);
            } catch (Exception e) {
                e.printStackTrace();
                handleBack();
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("photoUri", getPhotoUri());
        outState.putBoolean("isSaveToTemp", isSaveToTemp());
        outState.putBoolean("isSaveToAlbum", isSaveToAlbum());

        // The path is stored only when a file is set; the bitmap is never put in the bundle, so
        // after recreation loadBitmap can only decode the restored file.
        if (getPhotoFile() != null) {
            outState.putString("tempFile", getPhotoFile().getAbsolutePath());
        }

        LogUtil.log("onSaveInstanceState");

    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        LogUtil.log("onViewStateRestored");


    }

    /**
     * runOnUi drops the runnable when no activity is attached, so a post made after detach never
     * reaches onSaveStart.
     */
    protected void postSave(final EditResult result) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                saveInternal(result);
            }
        });
    }

    protected void saveToAlbum(EditResult result) {
        if (result != null && result.bitmap != null) {
            // result.file is overwritten with the saved file, which can be null on failure; the
            // media scanner is notified only when the file exists on disk.
            result.file = PhotoStorage.saveBitmapWithTimestamp(result.bitmap);
            if (result.file != null && result.file.exists()) {
                LogUtil.log("saveToAlbum succeed");
                PhotoStorage.notifyMediaScanner(result.file.getAbsolutePath(), getContext());
            } else {
                LogUtil.log("saveToAlbum error");
            }
        }
    }

    protected void saveToTemp(EditResult result) {
        if (result != null && result.bitmap != null) {
            // Same contract as saveToAlbum without the scanner step; a null result or bitmap
            // leaves result.file untouched.
            result.file = PhotoStorage.saveTempBitmap(result.bitmap);
            if (result.file != null && result.file.exists()) {
                LogUtil.log("saveToTemp saveSucceed");
            } else {
                LogUtil.log("saveToTemp error");
            }
        }
    }


    public void setPhotoBitmap(Bitmap bitmap) {
        this.photoBitmap = bitmap;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    public void setSaveToAlbum(boolean saveToAlbum) {
        this.saveToAlbum = saveToAlbum;
    }

    public void setSaveToTemp(boolean saveToTemp) {
        this.saveToTemp = saveToTemp;
    }


}
