/*
 * Exercises CircleBlurFilter's two inputs and its focus parameters. setSourceBitmap builds
 * secondInput from the source and setBlurAmount rebuilds it, so the copy's size and pixels show
 * which path ran. setCircleBlur and setCenter are read back through getRadius and getCenterPoint.
 */
package com.velritia.collage.ui.focus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The focus blur: its second input is a blurred half-size copy (unblurred at no strength); the focus waits for the image size and is clamped. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleBlurFilterTest {

    @Test
    public void secondInputIsABlurredHalfSizeCopy() {
        // Black left half and white right half, so a blur leaves grey where they meet.
        Bitmap source = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLACK);
        for (int y = 0; y < 40; y++) {
            for (int x = 40; x < 80; x++) {
                source.setPixel(x, y, Color.WHITE);
            }
        }
        CircleBlurFilter filter = new CircleBlurFilter();
        assertNotNull(CircleBlurFilter.FRAGMENT_SHADER);
        filter.setSourceBitmap(source);
        assertEquals(40, filter.secondInput.getWidth());
        // At half size, x=20 is the old boundary at x=40, and a mixed value there shows the copy
        // was blurred.
        int edge = filter.secondInput.getPixel(20, 10);
        assertNotEquals(Color.BLACK, edge);
        assertNotEquals(Color.WHITE, edge);

        // A negative amount gives a full-size, unblurred copy, in which x=40 is the first white
        // column and stays pure white.
        filter.setBlurAmount(-1f);
        assertEquals(80, filter.secondInput.getWidth());
        assertEquals(Color.WHITE, filter.secondInput.getPixel(40, 10));
    }

    @Test
    public void focusWaitsForTheImageSizeAndIsClamped() {
        CircleBlurFilter filter = new CircleBlurFilter();
        // With no image size yet, the requested radius of 2 is not applied and the radius reads
        // 0.3.
        filter.setCircleBlur(2f, 0.5f, 0.25f);
        assertEquals(0.3f, filter.getRadius(), 0f);

        filter.setImageSize(80, 40);
        filter.setCircleBlur(2f, 0.5f, 0.25f);
        assertEquals(0.9f, filter.getRadius(), 0f);
        assertEquals(0.75f, filter.getCenterPoint().y, 0f);
        // Centre coordinates are clamped to 0..1 on each axis.
        filter.setCenter(-3f, 4f);
        assertEquals(0f, filter.getCenterPoint().x, 0f);
        assertEquals(1f, filter.getCenterPoint().y, 0f);
    }
}
