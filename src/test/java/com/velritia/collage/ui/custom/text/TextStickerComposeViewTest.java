/*
 * Checks TextStickerComposeView's touch handling and its export drawing with native graphics, so
 * text is really measured and painted. add puts a red "Hello" sticker on the compose view and lays
 * it out at 320x470. touch feeds events straight to dispatchTouchEvent, and drag holds the finger
 * down past the tap timeout first. The first test follows one sticker through hit tests, a tap, a
 * move, a corner-handle scale and a tap on empty space. The export tests compare pixels drawn on
 * screen with those drawn by drawStickers at twice the size.
 */
package com.velritia.collage.ui.custom.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextStickerComposeViewTest {

    /**
     * Names of the delegate callbacks in arrival order; only selection, clearing and drag start
     * are recorded.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Built on the application context and never attached to a window, so its sizes come only from
     * the explicit measure and layout in add.
     */
    private final TextStickerComposeView compose = new TextStickerComposeView(RuntimeEnvironment.getApplication());

    private TextStickerView add(int x, int y, float rotate) {
        TextStickerLayoutInfo info = new TextStickerLayoutInfo();
        info.textStr = "Hello";
        info.textColor = Color.RED;
        info.centerX = x;
        info.centerY = y;
        info.rotateAngle = rotate;
        // Layout is repeated after each add so the new child has its size before it is returned;
        // the newest sticker is the last child.
        compose.addText(info);
        compose.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        compose.layout(0, 0, 320, 470);
        return (TextStickerView) compose.getChildAt(compose.getChildCount() - 1);
    }

    private void touch(int action, float x, float y) {
        // Every event carries down time and event time 0, so drag makes its press longer than a
        // tap with a real sleep rather than with event times.
        compose.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** A drag: the finger stays down longer than a tap, then moves from a to b; the first move only anchors. */
    private void drag(Point from, Point a, Point b) throws InterruptedException {
        touch(MotionEvent.ACTION_DOWN, from.x, from.y);
        // Twice the tap timeout plus 50 ms, so the press is not read as a tap.
        Thread.sleep(ViewConfiguration.getTapTimeout() * 2 + 50);
        touch(MotionEvent.ACTION_MOVE, a.x, a.y);
        touch(MotionEvent.ACTION_MOVE, b.x, b.y);
        touch(MotionEvent.ACTION_UP, b.x, b.y);
    }

    @Test
    public void stickerIsTappedMovedScaledAndHitWhereItIsDrawn() throws InterruptedException {
        compose.setDelegate(new TextStickerComposeView.ComposeDelegate() {
            @Override public void onStickerSelected(TextStickerView view) { events.add("selected"); }
            @Override public void onSelectionCleared() { events.add("cleared"); }
            @Override public void onStickerEdit(TextStickerView view) { }
            @Override public void onStickerDragStart(TextStickerView view) { events.add("drag"); }
            @Override public void onTouchFinished() { }
            @Override public void onStickerCountChanged(int count) { }
            @Override public void onTextCommitted(String text) { }
        });
        TextStickerView flat = add(120, 150, 0);
        TextStickerView turned = add(200, 330, 90);
        // Half sizes of the unscaled, unrotated text box, used to place points just inside and
        // just outside its edges.
        int halfW = flat.getTextLayoutW() / 2;
        int halfH = flat.getTextLayoutH() / 2;
        // The box must be clearly wider than tall, or the rotated checks below could not tell a
        // turned sticker from a flat one.
        assertTrue(halfW > halfH + 30);
        // A point 2 px in from the right edge hits; 20 px past it, or 20 px below the bottom,
        // misses.
        assertTrue(flat.hitTest(120 + halfW - 2, 150));
        assertFalse(flat.hitTest(120 + halfW + 20, 150));
        assertFalse(flat.hitTest(120, 150 + halfH + 20));
        // turned a quarter: its long side runs down
        assertTrue(turned.hitTest(200, 330 + halfW - 2));
        assertFalse(turned.hitTest(200 + halfW - 2, 330));

        // a tap on a sticker selects it and reports no cleared selection
        touch(MotionEvent.ACTION_DOWN, 120, 150);
        touch(MotionEvent.ACTION_UP, 120, 150);
        assertEquals(flat, compose.getCurSelectView());
        assertEquals("[selected]", events.toString());

        // The first move only anchors, so the 20 px from 120 to 140 is not applied and the 100 px
        // from 140 to 240 moves the centre from 120 to 220.
        drag(new Point(120, 150), new Point(140, 150), new Point(240, 150));
        assertEquals(220f, flat.getStickerLayoutInfo().centerX, 0.5f);
        assertTrue(flat.hitTest(220 + halfW - 2, 150));
        // The old left edge is no longer covered, so the hit area moved with the sticker.
        assertFalse(flat.hitTest(120 - halfW + 2, 150));

        // the corner handle scales by the finger's distance from the centre
        Point rb = flat.getRBpt();
        // The finger ends 1.5 times as far from the centre (220,150) as the handle was, along the
        // same line.
        drag(rb, rb, new Point(220 + (rb.x - 220) * 3 / 2, 150 + (rb.y - 150) * 3 / 2));
        assertEquals(1.5f, flat.getStickerLayoutInfo().scaleFact, 0.05f);
        // Scaled by 1.5, the half width becomes 1.5·halfW, so a point at 4/3·halfW now lies
        // inside.
        assertTrue(flat.hitTest(220 + halfW * 4 / 3, 150));

        // a tap on empty space clears the selection
        touch(MotionEvent.ACTION_DOWN, 5, 460);
        touch(MotionEvent.ACTION_UP, 5, 460);
        assertEquals(null, compose.getCurSelectView());
        assertTrue(events.contains("cleared"));
    }

    @Test
    public void exportAtScaleDrawsTheTextWhereTheViewShowsIt() {
        add(150, 200, 30);
        Bitmap screen = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        compose.draw(new Canvas(screen));
        Bitmap export = Bitmap.createBitmap(640, 940, Bitmap.Config.ARGB_8888);
        // The same stickers are drawn at scale 2 into a canvas twice the screen size, with the
        // paint passed in.
        compose.drawStickers(new Canvas(export), 2f, new Paint());

        Rect shown = redBounds(screen);
        Rect saved = redBounds(export);
        assertTrue(shown.width() > 50);
        // Every edge of the red area doubles within 5 px; this fails if the 30 degree rotation or
        // the centre is scaled differently from the text.
        assertEquals(shown.left * 2, saved.left, 5);
        assertEquals(shown.top * 2, saved.top, 5);
        assertEquals(shown.right * 2, saved.right, 5);
        assertEquals(shown.bottom * 2, saved.bottom, 5);
    }

    @Test
    public void exportStacksOverlappingTextsAsTheScreenDoes() {
        add(150, 200, 0);
        add(150, 200, 0);
        // Both stickers cover the same spot, so a large green count on screen means the green one
        // is on top.
        compose.selectFirstSticker(); // brought to the front
        compose.setTextStickerColor(Color.GREEN);
        Bitmap screen = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        compose.draw(new Canvas(screen));
        Bitmap export = Bitmap.createBitmap(640, 940, Bitmap.Config.ARGB_8888);
        compose.drawStickers(new Canvas(export), 2f, new Paint());
        assertTrue(greens(screen) > 100);
        // Doubling the size quadruples the area, so the export should hold about four times the
        // green pixels, within one screen count.
        assertEquals(greens(screen) * 4, greens(export), greens(screen));
    }

    /**
     * Counts clearly green pixels, green above 128 with red below 100, which leaves out the red
     * sticker and its blended edges.
     */
    private static int greens(Bitmap b) {
        int n = 0;
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                int c = b.getPixel(x, y);
                n += Color.green(c) > 128 && Color.red(c) < 100 ? 1 : 0;
            }
        }
        return n;
    }

    private static Rect redBounds(Bitmap b) {
        // Starts inverted, left at full width and right at 0, so it grows from red pixels alone;
        // with no red pixel it stays inverted and the width check fails.
        Rect r = new Rect(b.getWidth(), b.getHeight(), 0, 0);
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                int c = b.getPixel(x, y);
                // Opaque, strongly red and with little green, so antialiased edges against the
                // transparent background mostly drop out.
                if (Color.alpha(c) > 128 && Color.red(c) > 128 && Color.green(c) < 100) {
                    r.union(x, y);
                }
            }
        }
        return r;
    }
}
