/*
 * Checks a sticker canvas laid out at 300x300 through touches and assertions, using a 40x40 red
 * picture saved as a PNG as the one sticker. Touches pass through the view's own
 * dispatchTouchEvent, and every selection change the view reports is appended to the shared
 * actions list. The steps run in order: miss, then select, then drag, then export at double size,
 * then tap the delete handle. Each step relies on the geometry left by the one before it.
 */
package com.velritia.collage.stickers.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.velritia.collage.model.EResType;
import com.velritia.collage.stickers.info.StickerInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerComposeViewTest {

    /**
     * Gives the test a fresh directory that JUnit deletes afterwards, so the sticker PNG never
     * outlives the run.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Records each sticker passed to the selection listener in order, null included, so the last
     * entry is the latest report.
     */
    private final List<StickerInfo> actions = new ArrayList<>();

    /**
     * Builds an event with down time 0 and the current uptime as event time. It returns whether
     * the view consumed it, which tells a hit from a miss.
     */
    private boolean touch(StickerComposeView view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        return view.dispatchTouchEvent(event);
    }

    @Test
    public void selectMoveDeleteAndDrawAtScale() throws Exception {
        // The sticker's source must exist on disk because addSticker is given only its path.
        File src = folder.newFile("5_src.png");
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(src)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StickerInfo info = new StickerInfo();
        info.resId = 5;
        info.src = src.getPath();
        info.setResType(EResType.NETWORK);

        // A fixed 300x300 measure and layout give the sticker placement known numbers without a
        // window.
        StickerComposeView view = new StickerComposeView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 300);
        view.setStickerViewActionLisener(actions::add);
        // a third of the width, centred: 100..200
        view.addSticker(info, false);
        assertFalse(view.hasSelection());

        // The point 20,20 lies outside the 100..200 square, so the view does not consume the
        // touch.
        assertFalse(touch(view, MotionEvent.ACTION_DOWN, 20, 20));
        // The point 190,110 is inside the square near its top-right, so the touch is consumed and
        // the listener reports this sticker.
        assertTrue(touch(view, MotionEvent.ACTION_DOWN, 190, 110));
        assertSame(info, actions.get(actions.size() - 1));
        touch(view, MotionEvent.ACTION_MOVE, 210, 110);
        // Moving 20 pixels right from x 190 to 210 shifts the centre from 150 to 170, so the
        // sticker now spans 120..220.
        assertEquals(170f, view.getAllStickerLayoutInfo().get(0).centerX, 0.01f);

        // the saved picture is twice the view: the sticker covers 240..440 x 200..400 there
        Bitmap saved = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        view.drawStickers(new Canvas(saved), 2f, new Paint());
        // The point 250,210 lies just inside the scaled box, past its left edge at 240 and top
        // edge at 200.
        assertEquals(Color.RED, saved.getPixel(250, 210));
        // At x 230 the pixel is left of the box and stays fully transparent.
        assertEquals(0, saved.getPixel(230, 210));
        // At y 190 the pixel is above the box and stays fully transparent.
        assertEquals(0, saved.getPixel(250, 190));

        // drawing the view places the handles; the delete handle sits on the top-left corner
        view.draw(new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
        // After the drag the top-left corner is at 120,100, which is where the delete handle was
        // placed.
        touch(view, MotionEvent.ACTION_DOWN, 120, 100);
        assertFalse(view.hasStickers());
        // Deleting the only sticker clears the selection, and the view reports it by sending null
        // to the listener.
        assertNull(actions.get(actions.size() - 1));
    }
}
