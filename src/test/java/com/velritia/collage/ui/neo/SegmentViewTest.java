/*
 * Checks SegmentView's composed result. The mask's left half is opaque white and its right half
 * transparent, the original is solid blue and the back layer solid red, so each half of the result
 * shows which layer won. The view is laid out at 10x10 and the back layer is 10x10, yet the result
 * takes the 20x20 size of the original.
 */
package com.velritia.collage.ui.neo;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The cut-out result: where the mask is set the original shows, elsewhere the back layer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SegmentViewTest {

    @Test
    public void maskPunchesTheBackLayerDownToTheOriginal() {
        SegmentView view = new SegmentView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 10, 10);
        Bitmap mask = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        mask.eraseColor(Color.TRANSPARENT);
        for (int y = 0; y < 20; y++) {
            for (int x = 0; x < 10; x++) {
                mask.setPixel(x, y, Color.WHITE);
            }
        }
        view.setMaskBitmap(mask);
        view.setBackBitmap(solid(10, Color.RED));
        view.setOriBitmap(solid(20, Color.BLUE));

        Bitmap result = view.getResultBitmap();
        assertEquals(20, result.getWidth());
        assertEquals(Color.BLUE, result.getPixel(3, 10));
        // The red reaches x=16 though the back bitmap is only 10 wide, so it is drawn across the
        // whole result.
        assertEquals(Color.RED, result.getPixel(16, 10));
    }

    private static Bitmap solid(int size, int color) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }
}
