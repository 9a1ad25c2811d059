/*
 * Keeps the photo as source and a list of finished strokes, each a path in photo coordinates with
 * its own paint. The result bitmap is rebuilt by copying the source and replaying every stroke;
 * this happens on load, undo, redo and each finished stroke. While a finger is down, the live
 * stroke is drawn straight onto the result, so the partial stroke shows at once. Touches are
 * mapped through the inverse of the fit-to-view matrix, and the stroke's colour or shader is
 * picked from the mode when the stroke starts.
 */
package com.velritia.collage.ui.smudge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.velritia.collage.util.BitmapDecoder;

import java.util.ArrayList;

/**
 * The painting canvas of the mosaic and smudge screens: strokes in pen (colour), mosaic (a blurred
 * copy, "maoboli", a pixelated copy, "mosaic", or a tiled texture), brush (a tiled image) or eraser
 * (the original) mode, with undo and redo; the result is the photo with every stroke drawn at full size.
 */
public class MosaicGLSurfaceView extends View {
    private static final int PEN = 0, MOSAIC = 1, BRUSH = 2, ERASER = 3;

    private static class Stroke {
        final Path path = new Path();
        final Paint paint;

        Stroke(Paint paint) {
            this.paint = paint;
        }
    }

    private final ArrayList<Stroke> strokes = new ArrayList<>();
    /**
     * Strokes removed by undo, the most recent last; cleared when a new stroke is finished.
     */
    private final ArrayList<Stroke> undone = new ArrayList<>();
    private final Matrix viewMatrix = new Matrix();
    private final Matrix inverse = new Matrix();
    private OperateDelegate delegate;
    private Bitmap source, result;
    private Canvas resultCanvas;
    private Stroke current;
    private int mode = PEN, penColor = 0xFFFFFFFF, minPenSize = 1, brushSize = 40;
    private String mosaicImagePath, brushImagePath;
    private Bitmap mosaicImage, brushImage;

    public MosaicGLSurfaceView(Context context) {
        super(context);
    }

    public void setOperateDelegate(OperateDelegate delegate) {
        this.delegate = delegate;
    }

    public void setPenColor(int color) {
        penColor = color;
    }

    public void setMinPenSize(int size) {
        minPenSize = size;
    }

    public void setBrushSize(int size) {
        brushSize = size;
    }

    public void setPenMode() {
        mode = PEN;
    }

    public void setMosaicMode() {
        mode = MOSAIC;
    }

    public void setBrushMode() {
        mode = BRUSH;
    }

    public void setEraserMode() {
        mode = ERASER;
    }

    public void setMosaicImagePath(String path) {
        mosaicImagePath = path;
        // Dropping the cached image makes the next stroke build it again from the new path.
        mosaicImage = null;
    }

    public void setBrushImagePath(String path) {
        brushImagePath = path;
        brushImage = null;
    }

    /** Takes the photo to paint on; onLoaded runs on the UI thread once the canvas is ready. */
    public void loadBitmap(Bitmap bitmap, boolean mosaic, Runnable onLoaded) {
        // The eraser and blur read from this copy, and strokes go to a separate mutable copy, so
        // the caller's bitmap is left as it is.
        source = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        mosaicImage = null;
        mode = mosaic ? MOSAIC : PEN;
        strokes.clear();
        undone.clear();
        redraw();
        // Posted rather than run directly, so onLoaded runs after the current main-thread work
        // even when loadBitmap is called on that thread.
        new Handler(Looper.getMainLooper()).post(onLoaded);
    }

    public void requestResult() {
        if (delegate != null && result != null) {
            // A copy is handed out, so later strokes do not change the delegate's bitmap.
            delegate.onBitmapSelected(result.copy(Bitmap.Config.ARGB_8888, false));
        }
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            undone.add(strokes.remove(strokes.size() - 1));
            redraw();
        }
    }

    public void redo() {
        if (!undone.isEmpty()) {
            strokes.add(undone.remove(undone.size() - 1));
            redraw();
        }
    }

    public void onPause() {
        // A stroke in progress is dropped, not saved; its marks stay on the result until the next
        // redraw replays only finished strokes.
        current = null;
    }

    public void onResume() {
        invalidate();
    }

    private void redraw() {
        // Replaying from the source is what removes undone strokes and dropped partial ones.
        result = source.copy(Bitmap.Config.ARGB_8888, true);
        resultCanvas = new Canvas(result);
        for (Stroke s : strokes) {
            resultCanvas.drawPath(s.path, s.paint);
        }
        invalidate();
        if (delegate != null) {
            delegate.onUndoRedoStateChanged(!strokes.isEmpty(), !undone.isEmpty());
        }
    }

    private Paint newStrokePaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        float[] m = new float[9];
        inverse.getValues(m);
        // The view-to-photo scale turns the on-screen size into photo pixels. For a photo shown at
        // half size, m[0] = 2, so a 40-pixel brush draws 80 photo pixels and looks 40 wide. The
        // larger of minPenSize and brushSize is used.
        paint.setStrokeWidth(Math.max(minPenSize, brushSize) * (m[0] == 0 ? 1 : m[0]));
        if (mode == PEN) {
            paint.setColor(penColor);
        } else if (mode == ERASER) {
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        } else if (mode == MOSAIC) {
            if (mosaicImage == null) {
                // A null or "maoboli" path blurs the photo with radius 40, "mosaic" pixelates it,
                // and any other path is loaded as a tile image.
                mosaicImage = "maoboli".equals(mosaicImagePath) || mosaicImagePath == null
                        ? BitmapBlurHelper.blur(source, 40)
                        : "mosaic".equals(mosaicImagePath) ? pixelate(source) : loadImage(mosaicImagePath);
            }
            paint.setShader(shaderOf(mosaicImage));
        } else {
            if (brushImage == null) {
                brushImage = loadImage(brushImagePath);
            }
            paint.setShader(shaderOf(brushImage));
        }
        return paint;
    }

    private Shader shaderOf(Bitmap image) {
        return image == null ? new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
                : new BitmapShader(image, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    }

    /** The photo in blocks of one colour each, a fortieth of its longer side wide. */
    private static Bitmap pixelate(Bitmap image) {
        // For a 4000x3000 photo, block = 100 and the small copy is 40x30; scaling it back up
        // without filtering gives 100-pixel squares.
        int block = Math.max(1, Math.max(image.getWidth(), image.getHeight()) / 40);
        Bitmap small = Bitmap.createScaledBitmap(image, Math.max(1, image.getWidth() / block),
                Math.max(1, image.getHeight() / block), false);
        return Bitmap.createScaledBitmap(small, image.getWidth(), image.getHeight(), false);
    }

    private static Bitmap loadImage(String path) {
        if (path == null) return null;
        Bitmap bmp = BitmapDecoder.decodeAsset(path);
        return bmp != null ? bmp : BitmapDecoder.decodeFile(path);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (result == null || getWidth() == 0) return;
        updateMatrix();
        canvas.drawBitmap(result, viewMatrix, null);
    }

    /** Fits the picture into the view, centred; inverse maps touches back onto the picture. */
    private void updateMatrix() {
        // Recomputed on every draw and touch, so it follows size changes. A 2000x1000 photo in a
        // 1000x1000 view scales by 0.5 and is moved 250 down.
        float scale = Math.min((float) getWidth() / result.getWidth(), (float) getHeight() / result.getHeight());
        viewMatrix.setScale(scale, scale);
        viewMatrix.postTranslate((getWidth() - result.getWidth() * scale) / 2, (getHeight() - result.getHeight() * scale) / 2);
        viewMatrix.invert(inverse);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (result == null || getWidth() == 0) return false;
        updateMatrix();
        float[] p = {event.getX(), event.getY()};
        inverse.mapPoints(p);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = new Stroke(newStrokePaint());
                current.path.moveTo(p[0], p[1]);
                // The 0.1-pixel segment gives the path some length, so a single tap leaves a round
                // dot.
                current.path.lineTo(p[0] + 0.1f, p[1]);
                break;
            case MotionEvent.ACTION_MOVE:
                // After a cancel or onPause there is no stroke to extend.
                if (current == null) return true;
                current.path.lineTo(p[0], p[1]);
                break;
            case MotionEvent.ACTION_UP:
                if (current != null) {
                    strokes.add(current);
                    // A new stroke ends the redo history.
                    undone.clear();
                    current = null;
                    redraw();
                }
                return true;
            default:
                // Other actions, such as a cancel or a second finger, drop the live stroke without
                // saving it.
                current = null;
                return true;
        }
        // The whole path so far is drawn onto the result again on each move, not just the new
        // segment.
        resultCanvas.drawPath(current.path, current.paint);
        invalidate();
        return true;
    }
}
