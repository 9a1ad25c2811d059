/*
 * Renders a rotatable, scalable text sticker as a custom view and keeps its settings in a
 * TextStickerLayoutInfo that the setters write into. After text or style changes, refresh rebuilds
 * several things in order: the paints, the StaticLayouts for the fill, optional stroke and
 * optional shadow, the rotated bounding quad with its background path, the touch quad, and the
 * draw matrices. The order matters because each step reads fields the step before it sets. Corner
 * points are local to the view, whose size is the rotated text extent plus handleRadius, while
 * centerPoint places the view in its parent; syncLayoutParams turns that center into FrameLayout
 * margins. Gesture rotation and scale stay apart in imageRotate and imageScale until
 * commitTransform folds them into rotateAngle and scaleFact, and drawSticker repeats the onDraw
 * passes on another canvas at a given scale.
 */
package com.velritia.collage.ui.custom.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Shader;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.velritia.collage.model.PatternInfo;
import com.velritia.collage.ui.common.ViewSize;
import com.velritia.collage.ui.custom.text.helpr.TextFontInfo;
import com.velritia.collage.util.DensityUtil;

public class TextStickerView extends View {

    private final String TAG = "TextStickerView";

    // region core layers
    private StaticLayout textLayout;
    /**
     * Set to null whenever strokeSize (or shadowSize, for shadowLayout) is at most 0.005; onDraw
     * and drawSticker test for null to skip that pass.
     */
    private StaticLayout strokeLayout;
    private StaticLayout shadowLayout;

    private TextPaint textPaint;
    /**
     * strokePaint starts as a copy of textPaint and shadowPaint as a copy of strokePaint, so all
     * three lay out identical glyph positions.
     */
    private TextPaint strokePaint;
    private TextPaint shadowPaint;
    // endregion

    // region background
    private boolean hasBackground;
    /**
     * Holds either a plain colour or a repeating bitmap shader, chosen in setBGTexture.
     */
    private Paint bgPaint;
    /**
     * The rotated text rectangle in view-local coordinates, rebuilt on every updateBounds call.
     */
    private Path bgPath;
    // endregion

    // region geometry
    private int stickerWidth;
    /**
     * stickerWidth and stickerHeight give the view size: the axis-aligned extent of the rotated
     * text rectangle plus handleRadius.
     */
    private int stickerHeight;
    /**
     * Unpadded StaticLayout size; the rotation pivot and drawSticker placement use these values.
     */
    private int layoutWidth;
    private int layoutHeight;
    /**
     * Shift from text-rectangle space into view space. Unrotated, this is handleRadius / 2 on each
     * axis.
     */
    private int offsetX;
    private int offsetY;

    /**
     * Rotated corners of the text rectangle, in view-local coordinates after updateBounds applies
     * the offset.
     */
    private PointF topLeft = new PointF();
    private PointF topRight = new PointF();
    private PointF bottomRight = new PointF();
    private PointF bottomLeft = new PointF();

    /**
     * Corners of the touch quad from layoutCorners. Unrotated, this quad extends about
     * handleRadius / 4 past the text rectangle on each side.
     */
    private PointF actionTopLeft = new PointF();
    private PointF actionTopRight = new PointF();
    private PointF actionBottomRight = new PointF();
    private PointF actionBottomLeft = new PointF();

    /**
     * Sticker center in parent coordinates, mirrored into layoutInfo.centerX/centerY by the
     * setters that move it.
     */
    private PointF centerPoint;
    // endregion

    // region transform state
    public float rotateAngle = 0.0f;
    public float scaleFact = 1.0f;
    /**
     * Built by updateTransformMatrices to map StaticLayout coordinates into view coordinates.
     */
    private Matrix textMatrix;
    private Matrix shadowMatrix;
    // endregion

    //handle
    private int handleRadius;
    private TextStickerLayoutInfo layoutInfo;
    /**
     * Only stored and returned; no drawing in this view reads it.
     */
    private int curColorFrom;
    private boolean flip = false;
    /**
     * Padded layout size from updateLayouts, used as the rectangle that updateBounds and
     * layoutCorners rotate.
     */
    private int totalWidth;
    private int totalHeight;
    /**
     * Text as the caller gave it, which can differ from layoutInfo.textStr (see setLabelTextStr).
     */
    private String text = "";

    public TextStickerView(Context context) {
        super(context);
        initDefaults();
    }

    public interface OnStickerChangeListener {
        void onStickerChanged(TextStickerView textStickerView);
    }

    public PointF getTopLeftPoint() {
        return topLeft;
    }

    public PointF getTopRightPoint() {
        return topRight;
    }

    public PointF getBottomRightPoint() {
        return bottomRight;
    }

    /**
     * Rotates the rectangle around its own center, sizes the view to the rotated extent plus
     * handleRadius, then moves the corners so that center sits at the view center. Example with
     * handleRadius 150: (0,0,200,100) at 0° gives 350x250 and offset (175-100, 125-50) = (75,75).
     */
    public void updateBounds(int l, int t, int r, int b, float rotateAngle) {
        PointF p1 = new PointF(l, t);
        PointF p2 = new PointF(r, t);
        PointF p3 = new PointF(r, b);
        PointF p4 = new PointF(l, b);
        PointF center = new PointF((l + r) / 2f, (t + b) / 2f);

        topLeft = rotatePoint(center, p1, rotateAngle);
        topRight = rotatePoint(center, p2, rotateAngle);
        bottomRight = rotatePoint(center, p3, rotateAngle);
        bottomLeft = rotatePoint(center, p4, rotateAngle);

        PointF bounds = computeBoundsSize(topLeft, topRight, bottomRight, bottomLeft);
        stickerWidth = (int) bounds.x;
        stickerHeight = (int) bounds.y;

        offsetX = (int) (bounds.x / 2f - center.x);
        offsetY = (int) (bounds.y / 2f - center.y);

        topRight = offsetPoint(topRight, offsetX, offsetY);
        topLeft = offsetPoint(topLeft, offsetX, offsetY);
        bottomRight = offsetPoint(bottomRight, offsetX, offsetY);
        bottomLeft = offsetPoint(bottomLeft, offsetX, offsetY);

        bgPath.reset();
        bgPath.moveTo(topLeft.x, topLeft.y);
        bgPath.lineTo(topRight.x, topRight.y);
        bgPath.lineTo(bottomRight.x, bottomRight.y);
        bgPath.lineTo(bottomLeft.x, bottomLeft.y);
        bgPath.close();
    }

    /**
     * Must run after updateBounds, because it centers the rotated touch rectangle of size (width +
     * handleRadius/2) x (height + handleRadius/2) on stickerWidth/2, stickerHeight/2. The local
     * offsetX/offsetY shadow the fields and leave them untouched.
     */
    private void layoutCorners(int width, int height, float rotateAngle) {
        float fullWidth = width + handleRadius / 2f;
        float fullHeight = height + handleRadius / 2f;

        PointF center = new PointF(fullWidth / 2f, fullHeight / 2f);

        int offsetX = (int) (stickerWidth / 2f - center.x);
        int offsetY = (int) (stickerHeight / 2f - center.y);

        PointF a1 = new PointF(0, 0);
        PointF a2 = new PointF(fullWidth, 0);
        PointF a3 = new PointF(fullWidth, fullHeight);
        PointF a4 = new PointF(0, fullHeight);

        actionTopLeft = rotatePoint(center, a1, rotateAngle);
        actionTopRight = rotatePoint(center, a2, rotateAngle);
        actionBottomRight = rotatePoint(center, a3, rotateAngle);
        actionBottomLeft = rotatePoint(center, a4, rotateAngle);

        actionTopLeft = offsetPoint(actionTopLeft, offsetX, offsetY);
        actionTopRight = offsetPoint(actionTopRight, offsetX, offsetY);
        actionBottomRight = offsetPoint(actionBottomRight, offsetX, offsetY);
        actionBottomLeft = offsetPoint(actionBottomLeft, offsetX, offsetY);
    }

    /**
     * Returns the axis-aligned width and height spanned by the four points, with handleRadius
     * added to each.
     */
    private PointF computeBoundsSize(PointF tl, PointF tr, PointF br, PointF bl) {
        float width = Math.max(Math.max(Math.max(tl.x, tr.x), br.x), bl.x) -
                Math.min(Math.min(Math.min(tl.x, tr.x), br.x), bl.x);
        float height = Math.max(Math.max(Math.max(tl.y, tr.y), br.y), bl.y) -
                Math.min(Math.min(Math.min(tl.y, tr.y), br.y), bl.y);
        return new PointF(width + handleRadius, height + handleRadius);
    }

    private PointF offsetPoint(PointF p, int offsetX, int offsetY) {
        return new PointF(p.x + offsetX, p.y + offsetY);
    }

    private PointF lineIntersection(PointF p1, PointF p2, PointF p3, PointF p4) {
        PointF result = new PointF(0, 0);
        double d1 = (p2.y - p1.y) * (p1.x - p3.x) - (p2.x - p1.x) * (p1.y - p3.y);
        double d2 = (p2.y - p1.y) * (p4.x - p3.x) - (p2.x - p1.x) * (p4.y - p3.y);
        result.x = (int) (p3.x + (p4.x - p3.x) * d1 / d2);
        result.y = (int) (p3.y + (p4.y - p3.y) * d1 / d2);
        return result;
    }

    /**
     * View rectangle in parent coordinates, centred on centerPoint; integer halving can make it
     * one pixel narrower than stickerWidth when that size is odd.
     */
    public Rect getViewFrame() {
        return new Rect(
                (int) centerPoint.x - stickerWidth / 2,
                (int) centerPoint.y - stickerHeight / 2,
                (int) centerPoint.x + stickerWidth / 2,
                (int) centerPoint.y + stickerHeight / 2
        );
    }

    /**
     * Spans actionTopLeft to actionBottomRight in view-local coordinates, not parent coordinates.
     */
    public Rect getActionViewFrame() {
        return new Rect(
                (int) actionTopLeft.x,
                (int) actionTopLeft.y,
                (int) actionBottomRight.x,
                (int) actionBottomRight.y
        );
    }

    public ViewSize getViewSize() {
        return new ViewSize(stickerWidth, stickerHeight);
    }

    /**
     * x and y are parent coordinates; the touch quad is shifted by the view's left/top, derived
     * from centerPoint, before the point-in-quad test.
     */
    public boolean hitTest(int x, int y) {
        float left = centerPoint.x - stickerWidth / 2f;
        float top = centerPoint.y - stickerHeight / 2f;

        PointF tl = new PointF(actionTopLeft.x + left, actionTopLeft.y + top);
        PointF tr = new PointF(actionTopRight.x + left, actionTopRight.y + top);
        PointF br = new PointF(actionBottomRight.x + left, actionBottomRight.y + top);
        PointF bl = new PointF(actionBottomLeft.x + left, actionBottomLeft.y + top);
        PointF p = new PointF(x, y);

        return QuadHitUtils.isPointInQuadF(tl, tr, br, bl, p);
    }

    public int getViewBottom() {
        return (int) (centerPoint.y + stickerHeight / 2);
    }

    public static double toRadians(double degree) {
        return degree * Math.PI / 180;
    }

    /**
     * Converts the offset from center to polar form, adds rotateAngle degrees, and converts back.
     * Angles run from +x toward +y, so on screen a positive angle turns clockwise. Example: center
     * (0,0), point (10,0), 90° gives (0,10).
     */
    public static PointF rotatePoint(PointF center, PointF point, float rotateAngle) {
        double dx = point.x - center.x;
        double dy = point.y - center.y;
        PointF result = new PointF();
        double radius = Math.sqrt(dx * dx + dy * dy);

        // A point on the center returns the very center object passed in, not a new PointF.
        if (dx == 0 && dy == 0) {
            return center;
        }

        double angle = 0;
        // Each quadrant picks the asin argument whose result lies in [0, π/2] and adds that
        // quadrant's base angle. For example, (-1,-1) gives asin(0.707) + π = 5π/4.
        if (dx >= 0 && dy >= 0) {
            angle = Math.asin(dy / radius);
        } else if (dx < 0 && dy >= 0) {
            angle = Math.asin(Math.abs(dx) / radius) + Math.PI / 2;
        } else if (dx < 0 && dy < 0) {
            angle = Math.asin(Math.abs(dy) / radius) + Math.PI;
        } else if (dx >= 0 && dy < 0) {
            angle = Math.asin(dx / radius) + Math.PI * 3 / 2;
        }

        angle = toDegrees(angle) + rotateAngle;
        angle = toRadians(angle);

        // The rotated offsets are rounded to whole pixels before the center is added back.
        result.x = (int) Math.round(radius * Math.cos(angle));
        result.y = (int) Math.round(radius * Math.sin(angle));

        result.x += center.x;
        result.y += center.y;

        return result;
    }

    public static double toDegrees(double radian) {
        return radian * 180 / Math.PI;
    }

    /**
     * Returns the live field, so a caller that mutates it moves the sticker without updating
     * layoutInfo.
     */
    public PointF getCenterPoint() {
        return centerPoint;
    }

    public PointF getCenterPt() {
        return centerPoint;
    }

    public int getCurColorFrom() {
        return curColorFrom;
    }

    public TextFontInfo getFontInfo() {
        return layoutInfo.fontInfo;
    }

    /**
     * Converts the view-local corner to parent coordinates by adding the view's left/top edge;
     * getLTpt, getRBpt and getRTpt do the same for the other corners.
     */
    public Point getLBpt() {
        return new Point(
                (int) bottomLeft.x + (int) centerPoint.x - stickerWidth / 2,
                (int) bottomLeft.y + (int) centerPoint.y - stickerHeight / 2
        );
    }

    public Point getLTpt() {
        return new Point(
                (int) topLeft.x + (int) centerPoint.x - stickerWidth / 2,
                (int) topLeft.y + (int) centerPoint.y - stickerHeight / 2
        );
    }

    public float getLetterSpacing() {
        return layoutInfo.letterSpacing;
    }

    public float getLineSpacingAdd() {
        return layoutInfo.lineSpacing;
    }

    public Point getRBpt() {
        return new Point(
                (int) bottomRight.x + (int) centerPoint.x - stickerWidth / 2,
                (int) bottomRight.y + (int) centerPoint.y - stickerHeight / 2
        );
    }

    public Point getRTpt() {
        return new Point(
                (int) topRight.x + (int) centerPoint.x - stickerWidth / 2,
                (int) topRight.y + (int) centerPoint.y - stickerHeight / 2
        );
    }

    public TextStickerLayoutInfo getStickerLayoutInfo() {
        return layoutInfo;
    }

    public String getText() {
        return text;
    }

    public Layout.Alignment getTextAlign() {
        return layoutInfo.textAlign;
    }

    public int getTextColor() {
        return layoutInfo.textColor;
    }

    /**
     * Requires textLayout, which exists only after the first refresh; the padding is counted on
     * both sides.
     */
    public int getTextLayoutH() {
        return textLayout.getHeight() + layoutInfo.textLayoutPaddingV * 2;
    }

    public int getTextLayoutW() {
        return textLayout.getWidth() + layoutInfo.textLayoutPaddingH * 2;
    }

    public int getTextSize() {
        return layoutInfo.fontSize;
    }

    /**
     * Keeps layoutInfo's stored center in step with centerPoint, so a later setTextLayoutInfo or
     * commit sees the moved position.
     */
    public void moveCenter(int dx, int dy) {
        centerPoint.x += dx;
        centerPoint.y += dy;

        layoutInfo.centerX = centerPoint.x;
        layoutInfo.centerY = centerPoint.y;
    }

    /**
     * Order is required: the layouts read the paints, updateBounds reads totalWidth/totalHeight,
     * layoutCorners reads stickerWidth/stickerHeight, and the matrices read offsetX/offsetY. View
     * size and margins change only through syncLayoutParams.
     */
    public void refresh() {
        updateTextStyles();
        updateLayouts();
        // The effective angle is the committed rotation minus the pending gesture rotation.
        updateBounds(0, 0, totalWidth, totalHeight, rotateAngle - imageRotate);
        layoutCorners(totalWidth, totalHeight, rotateAngle - imageRotate);
        updateTransformMatrices();
        invalidate();
    }

    /**
     * A null info is ignored. A colour pattern draws a background only for a non-zero colour; a
     * texture pattern always draws, using a white paint carrying a repeating shader.
     */
    public void setBGTexture(PatternInfo info) {
        if (info == null) return;
        layoutInfo.bgInfo = info;

        if (info.isColor()) {
            hasBackground = (info.bgColor != 0);
            bgPaint.setColor(layoutInfo.bgInfo.bgColor);
            bgPaint.setShader(null);
        } else {
            hasBackground = true;
            bgPaint.setColor(Color.WHITE);
            Bitmap bmp = layoutInfo.getBgTexture();
            bgPaint.setShader(new BitmapShader(bmp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        }
        invalidate();
    }

    public void setCenter(int x, int y) {
        centerPoint.x = (float) x;
        centerPoint.y = (float) y;

        layoutInfo.centerX = centerPoint.x;
        layoutInfo.centerY = centerPoint.y;
    }

    public void setFlip(boolean flip) {
        this.flip = flip;
    }

    /**
     * Like the other layoutInfo setters here, this only records the value; the layouts and paints
     * pick it up on the next refresh.
     */
    public void setFontLabelFontInfo(TextFontInfo fontInfo) {
        layoutInfo.fontInfo = fontInfo;
    }

    public void setFontLabelSize(int size) {
        layoutInfo.fontSize = size;
    }

    /**
     * Pending gesture rotation, subtracted from rotateAngle when drawing and folded in by
     * commitTransform.
     */
    public void setImageRotate(float rotate) {
        imageRotate = rotate;
    }

    public void setImageScale(float scale) {
        imageScale = scale;
    }

    public void setLabelStrokeColor(int color) {
        layoutInfo.strokeColor = color;
    }

    public void setLabelStrokeSize(int size) {
        layoutInfo.strokeSize = size;
    }

    /**
     * Copies only the side that applies: the texture path when isImageTexture is set, otherwise
     * the text colour.
     */
    public void setLabelTextImage(TextStickerLayoutInfo labelInfo) {
        layoutInfo.isImageTexture = labelInfo.isImageTexture;
        if (labelInfo.isImageTexture) {
            layoutInfo.textureImagePath = labelInfo.textureImagePath;
        } else {
            layoutInfo.textColor = labelInfo.textColor;
        }
    }

    /**
     * text keeps the input as given, while layoutInfo.textStr gets a space after a trailing
     * newline: "Hi\n" stores text "Hi\n" and textStr "Hi\n ". Empty or null input clears text, and
     * textStr receives the input unchanged.
     */
    public void setLabelTextStr(String content) {
        if (!TextUtils.isEmpty(content)) {
            text = content;
            String lastChar = content.substring(content.length() - 1);
            if (lastChar.equals("\n")) {
                content += " ";
            }
        } else {
            text = "";
        }

        layoutInfo.textStr = content;
    }

    public void setLetterSpacing(float spacing) {
        layoutInfo.letterSpacing = spacing;
    }

    /**
     * Same effect as setImageScale: it sets the pending scale, not scaleFact.
     */
    public void setNewScale(float scale) {
        imageScale = scale;
    }

    public void setShadowLabelColor(int color) {
        layoutInfo.shadowColor = color;
    }

    public void setShadowLabelVal(int val) {
        layoutInfo.shadowSize = val;
    }

    public void setTextLabelAlpha(int alpha) {
        layoutInfo.textAlpha = alpha;
        invalidate();
    }

    public void setTextLayoutAlign(Layout.Alignment align) {
        layoutInfo.textAlign = align;
    }

    /**
     * Replaces the whole layout info and copies its transform and center into the view's own
     * fields; centerPoint already exists from initDefaults.
     */
    public void setTextLayoutInfo(TextStickerLayoutInfo info) {
        this.layoutInfo = info;
        text = info.textStr;
        scaleFact = info.scaleFact;
        rotateAngle = info.rotateAngle;
        centerPoint.set(info.centerX, info.centerY);
    }

    public void setLineSpacing(float spacing, float multiplier) {
        layoutInfo.lineSpacing = spacing;
        layoutInfo.lineSpacingMult = multiplier;
    }

    /**
     * invalidate alone redraws with the old textPaint colour; the new colour reaches textPaint on
     * the next refresh.
     */
    public void setTextColor(int color, int colorFrom) {
        curColorFrom = colorFrom;
        layoutInfo.textColor = color;
        invalidate();
    }

    public void setTextPadding(int paddingH, int paddingV) {
        layoutInfo.textLayoutPaddingH = paddingH;
        layoutInfo.textLayoutPaddingV = paddingV;
    }

    public TextStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaults();
    }

    public TextStickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDefaults();
    }

    public Point getBitmapSpacing() {
        return new Point(offsetX, offsetY);
    }

    /**
     * Rebuilds the drawing state, then pushes the new size and position to the parent's layout
     * params.
     */
    public void refreshAll() {
        refresh();
        syncLayoutParams();
    }

    public void syncLayoutParams() {
        // A fake center marks centerPoint as the top-left of the padded text. It is turned into a
        // real center once, by adding half of totalWidth/totalHeight, and the flag is cleared.
        if (layoutInfo.isFakeCenter) {
            layoutInfo.isFakeCenter = false;
            centerPoint.set(
                    centerPoint.x + totalWidth / 2f,
                    centerPoint.y + totalHeight / 2f
            );
            layoutInfo.centerX = centerPoint.x;
            layoutInfo.centerY = centerPoint.y;
        }

        // Example: center (500,400) with a 350x250 view gives margins (325,275).
        int leftMargin = (int) (centerPoint.x - stickerWidth / 2);
        int topMargin = (int) (centerPoint.y - stickerHeight / 2);

        // The parent must use FrameLayout.LayoutParams for this cast to succeed.
        FrameLayout.LayoutParams params =
                (FrameLayout.LayoutParams) getLayoutParams();
        if (params == null) {
            params = new FrameLayout.LayoutParams(stickerWidth, stickerHeight);
        }

        params.leftMargin = leftMargin;
        params.topMargin = topMargin;
        params.gravity = Gravity.START | Gravity.TOP;
        params.width = stickerWidth;
        params.height = stickerHeight;

        setLayoutParams(params);
    }

    public void clearText() {
        layoutInfo.textStr = "";
        text = "";
    }

    public void toggleFlip() {
        flip = !flip;
    }

    /**
     * Folds the pending gesture into the committed values. Example: scaleFact 1.2 with imageScale
     * 1.5 becomes 1.8; rotateAngle 30 with imageRotate 10 becomes 20. The pending values are reset
     * to identity.
     */
    public void commitTransform() {
        scaleFact *= imageScale;
        imageScale = 1.0f;
        rotateAngle -= imageRotate;
        imageRotate = 0.0f;
        layoutInfo.rotateAngle = rotateAngle;
        layoutInfo.scaleFact = scaleFact;
        layoutInfo.centerX = centerPoint.x;
        layoutInfo.centerY = centerPoint.y;
    }

    /**
     * Pending gesture rotation (degrees) and scale, kept apart from the committed rotateAngle and
     * scaleFact.
     */
    private float imageRotate = 0;
    private float imageScale = 1;

    private Bitmap flipBitmap(Bitmap bitmap, int flipType) {
        float[] mirror_y = null;
        switch (flipType) {
            case 0:
                mirror_y = new float[]{
                        -1, 0, 0,
                        0, 1, 0,
                        0, 0, 1
                };
                break;
            case 1:
                mirror_y = new float[]{
                        1, 0, 0,
                        0, -1, 0,
                        0, 0, 1
                };
                break;
        }

        if (mirror_y != null) {
            Matrix matrix = new Matrix();
            matrix.setValues(mirror_y);
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }

        return null;
    }

    /**
     * Every constructor calls this; it must run before any setter, since they all write through
     * layoutInfo and centerPoint.
     */
    private void initDefaults() {
        layoutInfo = TextStickerLayoutInfo.createDefaultLayoutInfo();

        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPath = new Path();
        hasBackground = false;

        totalWidth = 100;
        // A zero height tells updateLayouts that no previous layout exists, so the first layout
        // does not shift the center.
        totalHeight = 0;
        imageScale = 1.0f;
        imageRotate = 0.0f;

        textMatrix = new Matrix();
        shadowMatrix = new Matrix();

        textPaint = new TextPaint();
        strokePaint = new TextPaint();
        shadowPaint = new TextPaint();

        handleRadius = DensityUtil.dp2px(50);
        text = "";

        // Starts the sticker at the screen center, raised by 50dp.
        int centerX = getResources().getDisplayMetrics().widthPixels / 2;
        int centerY = getResources().getDisplayMetrics().heightPixels / 2 - DensityUtil.dp2px(50);
        centerPoint = new PointF(centerX, centerY);
    }

    /**
     * Rebuilds the three paints from layoutInfo; updateLayouts must run afterwards because
     * StaticLayout measures with these paints.
     */
    private void updateTextStyles() {
        textPaint.setAntiAlias(true);
        textPaint.setFilterBitmap(true);
        textPaint.setColor(layoutInfo.textColor);
        textPaint.setTextSize(layoutInfo.fontSize);
        textPaint.setLetterSpacing(layoutInfo.letterSpacing);
        textPaint.setTypeface(layoutInfo.getTypeface(getContext()));

        // Copying textPaint first gives the stroke the same size, typeface and letter spacing.
        // FILL_AND_STROKE then widens each glyph by half the stroke width on every side.
        strokePaint.set(textPaint);
        strokePaint.setColor(layoutInfo.strokeColor);
        strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // strokeSize is in dp and is converted to pixels here.
        strokePaint.setStrokeWidth(DensityUtil.dp2px(layoutInfo.strokeSize));
        strokePaint.setStrokeMiter(0);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setShader(null);

        // The shadow copies the stroked paint, so its silhouette includes the outline; SOLID keeps
        // the glyph opaque and adds a 12px blurred halo outside it.
        shadowPaint.set(strokePaint);
        shadowPaint.setColor(layoutInfo.shadowColor);
        shadowPaint.setMaskFilter(new BlurMaskFilter(12, BlurMaskFilter.Blur.SOLID));
    }

    /**
     * Wraps the text at layoutWidth, which scales with both committed and pending scale. Example:
     * textLayoutWidth 300, scaleFact 1.5 and imageScale 1 give 450.
     */
    private void updateLayouts() {
        layoutWidth = (int) (layoutInfo.textLayoutWidth * imageScale * scaleFact);

        textLayout = new StaticLayout(
                layoutInfo.textStr,
                textPaint,
                layoutWidth,
                layoutInfo.textAlign,
                layoutInfo.lineSpacingMult,
                layoutInfo.lineSpacing,
                true
        );

        // Sizes at or below 0.005 count as zero and drop that layer.
        if (layoutInfo.strokeSize <= 0.005) {
            strokeLayout = null;
        } else {
            strokeLayout = new StaticLayout(
                    layoutInfo.textStr,
                    strokePaint,
                    layoutWidth,
                    layoutInfo.textAlign,
                    layoutInfo.lineSpacingMult,
                    layoutInfo.lineSpacing,
                    true
            );
        }

        if (layoutInfo.shadowSize <= 0.005) {
            shadowLayout = null;
        } else {
            shadowLayout = new StaticLayout(
                    layoutInfo.textStr,
                    shadowPaint,
                    layoutWidth,
                    layoutInfo.textAlign,
                    layoutInfo.lineSpacingMult,
                    layoutInfo.lineSpacing,
                    true
            );
        }

        layoutHeight = textLayout.getHeight();
        totalWidth = layoutWidth + layoutInfo.textLayoutPaddingH * 2;
        int newHeight = layoutHeight + layoutInfo.textLayoutPaddingV * 2;

        // Moving the center by half the height change keeps the top edge fixed. Example: a height
        // change from 100 to 140 moves center y down 20, so the top stays at center - 50.
        if (totalHeight != 0) {
            centerPoint.y += (newHeight - totalHeight) / 2f;
        }

        totalHeight = newHeight;
    }

    /**
     * Both matrices rotate about the unpadded layout center, then translate by the view offset
     * plus padding. The shadow matrix adds shadowSize dp on both axes, which pushes the shadow
     * down and to the right.
     */
    private void updateTransformMatrices() {
        textMatrix.reset();
        textMatrix.postRotate(rotateAngle - imageRotate, layoutWidth / 2f, layoutHeight / 2f);
        textMatrix.postTranslate(
                offsetX + layoutInfo.textLayoutPaddingH,
                offsetY + layoutInfo.textLayoutPaddingV
        );

        float offset = DensityUtil.dp2px(layoutInfo.shadowSize);

        shadowMatrix.reset();
        shadowMatrix.postRotate(rotateAngle - imageRotate, layoutWidth / 2f, layoutHeight / 2f);
        shadowMatrix.postTranslate(
                offset + offsetX + layoutInfo.textLayoutPaddingH,
                offset + offsetY + layoutInfo.textLayoutPaddingV
        );
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Paint order, back to front: background, shadow, stroke, fill.
        if (hasBackground && bgPath != null) {
            canvas.drawPath(bgPath, bgPaint);
        }

        if (textLayout == null) return;

        if (shadowLayout != null) {
            canvas.save();
            // Starts from the canvas's current matrix and pre-concatenates, so the view's own
            // placement on screen is kept.
            Matrix shadowMat = canvas.getMatrix();
            shadowMat.preConcat(shadowMatrix);
            canvas.setMatrix(shadowMat);
            shadowLayout.draw(canvas);
            canvas.restore();
        }

        canvas.save();
        Matrix matrix = canvas.getMatrix();
        matrix.preConcat(textMatrix);
        canvas.setMatrix(matrix);

        // The stroke layout shares textMatrix and is drawn first, so the fill covers the inner
        // half of the stroke.
        if (strokeLayout != null) {
            strokeLayout.draw(canvas);
        }
        textLayout.draw(canvas);

        canvas.restore();
    }

    /**
     * Draws the sticker onto another canvas whose coordinates are the parent's scaled by
     * drawScale; setMatrix replaces that canvas's existing matrix rather than adding to it.
     */
    public void drawSticker(Canvas canvas, float drawScale, Paint paint) {
        int width = layoutWidth;
        int height = layoutHeight;
        float rotate = rotateAngle - imageRotate;

        // Example: center (500,400), layout 300x100, drawScale 2 gives left (500-150)*2 = 700 and
        // top (400-50)*2 = 700.
        float left = (centerPoint.x - layoutWidth/2f) * drawScale;
        float top  = (centerPoint.y - layoutHeight/2f) * drawScale;
        float scale = drawScale;

        if (hasBackground && bgPath != null) {
            canvas.save();
            canvas.translate(left, top);
            canvas.scale(scale, scale);
            // The background path is stored with the offsetX/offsetY shift, so that shift and the
            // text padding are undone here to line the path up with the text.
            canvas.translate(-offsetX - layoutInfo.textLayoutPaddingH,
                    -offsetY - layoutInfo.textLayoutPaddingV);
            canvas.drawPath(bgPath, bgPaint);
            canvas.restore();
        }

        if (textLayout == null) return;
        canvas.save();

        // The shadow offset is scaled along with the text, so it keeps the same proportion at any
        // drawScale.
        if (shadowLayout != null ){
            float shadowOffset = DensityUtil.dp2px(layoutInfo.shadowSize);
            Matrix shadowMat = new Matrix();
            shadowMat.postScale(scale, scale);
            shadowMat.postRotate(rotate, width*scale / 2f, height*scale / 2f);
            shadowMat.postTranslate(left + shadowOffset*scale, top + shadowOffset*scale);
            canvas.setMatrix(shadowMat);
            shadowLayout.draw(canvas);
        }

        // Scale first, then rotate about the scaled layout center, then translate, so the pivot
        // stays on the text at any scale.
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postRotate(rotate, width*scale / 2f, height*scale / 2f);
        matrix.postTranslate(left, top);
        canvas.setMatrix(matrix);

        if (strokeLayout != null) strokeLayout.draw(canvas);
        textLayout.draw(canvas);
        canvas.restore();
    }

}
