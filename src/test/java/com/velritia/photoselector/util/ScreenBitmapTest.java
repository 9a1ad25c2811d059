package com.velritia.photoselector.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class ScreenBitmapTest {

    private String writePng(int width, int height) throws Exception {
        File file = File.createTempFile("photo", ".png");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void decodedPhotoFitsTheTargetSizeKeepingItsShape() throws Exception {
        Bitmap big = BitmapScaleUtil.decodeScaledBitmap(writePng(4000, 1000), 1920, 1920);
        assertEquals(1920, big.getWidth());
        assertEquals(480, big.getHeight());
        Bitmap small = BitmapScaleUtil.decodeScaledBitmap(writePng(300, 200), 1920, 1920);
        assertEquals(300, small.getWidth());
    }

    @Test
    public void thumbnailHasExactlyTheAskedSize() {
        Bitmap thumb = BitmapScaleUtil.scaleBitmap(Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888), 150, 150);
        assertEquals(150, thumb.getWidth());
        assertEquals(150, thumb.getHeight());
    }

    @Test
    public void dpConvertsWithTheScreenDensity() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(30, ScreenUtil.dpToPx(context, 10));
        assertEquals(10, ScreenUtil.pxToDp(context, 30));
    }
}
