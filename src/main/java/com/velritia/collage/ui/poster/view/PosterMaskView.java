/*
 * Builds one poster photo slot as a FrameLayout of three stacked children: a full-size background
 * color or image, a MaskImageView sized and placed at maskInfo.innerFrame scaled by
 * TPhotoComposeInfo.scale, and a full-size foreground image. drawLayers replays the same three
 * layers on an export canvas, each translated and clipped to its own frame. Setting, rotating or
 * flipping the photo replaces the image bitmap and pushes it to the mask view. Rotations and flips
 * also build up in displayMatrix, and applyImageScale applies that matrix to any photo set later.
 * Taps on the mask view toggle selection and are passed on to a MaskTapListener.
 */
package com.velritia.collage.ui.poster.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.velritia.collage.ui.poster.model.TPhotoComposeInfo;
import com.velritia.collage.ui.poster.model.TPhotoMaskInfo;
import com.velritia.collage.view.ImagesMovingView;

public class PosterMaskView extends FrameLayout implements ImageViewTouch.SingleTapCallback {

    private static final String TAG = "PosterMaskView";

    /**
     * Holds this slot's frames, layer paths and the saved 9-value matrix.
     */
    private TPhotoMaskInfo maskInfo;
    /**
     * Current photo, already including any rotations and flips; null means the slot is empty.
     */
    private Bitmap image;
    private boolean showPlaceholder = true;

    private ImageView backgroundView;
    private MaskImageView maskView;
    private ImageView foregroundView;

    private MaskTapListener tapListener;
    // 记录 PosterMaskView 的 Matrix
    private Matrix displayMatrix = new Matrix();

    public interface MaskTapListener {
        void onMaskTapped(PosterMaskView maskView);
    }

    /**
     * Creates no children, so maskView stays null; the null checks in several methods cover this
     * case.
     */
    public PosterMaskView(@NonNull Context context) {
        super(context);
    }

    public PosterMaskView(@NonNull Context context, TPhotoMaskInfo maskInfo, boolean showPlaceholder) {
        super(context);
        this.maskInfo = maskInfo;
        this.showPlaceholder = showPlaceholder;
        initViews(context);
    }

    public boolean isImageEmpty() {
        return image == null;
    }

    public Bitmap getImage() {
        return image;
    }

    public TPhotoMaskInfo getMaskInfo() {
        return maskInfo;
    }

    /**
     * Stores the mask view's current pan/zoom into maskInfo.matrix, which must be a non-null array
     * of at least 9 floats. initViews reads it back on the next build.
     */
    public void saveMatrixToInfo() {
        maskView.getDisplayMatrix().getValues(maskInfo.matrix);
    }


    private void initViews(Context context) {
        // 1.初始化 background
        backgroundView = new ImageView(context);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.TOP | Gravity.START;
        addView(backgroundView, lp);
        // A transparent color is skipped, so the view keeps no background of its own.
        if (maskInfo.backgroundColor != Color.TRANSPARENT) {
            backgroundView.setBackgroundColor(maskInfo.backgroundColor);
        }
        if (!TextUtils.isEmpty(maskInfo.backgroundImagePath)) {
            Bitmap backgroundBitmap = maskInfo.getBitmapByPath(maskInfo.backgroundImagePath);
            if (backgroundBitmap != null) {
                backgroundView.setScaleType(ImageView.ScaleType.FIT_XY);
                backgroundView.setImageBitmap(backgroundBitmap);
                // When a background image loads, it replaces the color, so only the stretched
                // image shows.
                backgroundView.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        // 2.初始化 maskImage
        maskView = new MaskImageView(context, showPlaceholder);
        if (!TextUtils.isEmpty(maskInfo.maskImagePath)) {
            maskView.setMask(maskInfo.getBitmapByPath(maskInfo.maskImagePath));
        }
        // Restores a pan/zoom saved earlier by saveMatrixToInfo.
        if (maskInfo.matrix != null) {
            Matrix matrix = new Matrix();
            matrix.setValues(maskInfo.matrix);
            maskView.setDisplayMatrix(matrix);
        }

        // The size is rounded up. With a scale of 0.5 and an inner width of 301, 150.5 becomes
        // 151. drawLayers clips with the same formula, so screen and export sizes match.
        lp = new LayoutParams((int)Math.ceil(1.0 * TPhotoComposeInfo.scale * maskInfo.innerFrame.width()), (int)Math.ceil(1.0 * TPhotoComposeInfo.scale * maskInfo.innerFrame.height()));
        lp.gravity = Gravity.TOP | Gravity.START;
        lp.topMargin = TPhotoComposeInfo.getScaledValue(maskInfo.innerFrame.top);
        lp.leftMargin = TPhotoComposeInfo.getScaledValue(maskInfo.innerFrame.left);

        addView(maskView, lp);
        // Routes the mask view's taps to onSingleTap.
        maskView.setSingleTapListener(this);

        // 3.初始化 foregroundView
        foregroundView = new ImageView(context);
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.TOP | Gravity.START;
        addView(foregroundView, lp);
        if (!TextUtils.isEmpty(maskInfo.foregroundImagePath)) {
            Bitmap foregroundBitmap = maskInfo.getBitmapByPath(maskInfo.foregroundImagePath);
            if (foregroundBitmap != null) {
                foregroundView.setScaleType(ImageView.ScaleType.FIT_XY);
                foregroundView.setImageBitmap(foregroundBitmap);
            }
        }
    }

    /**
     * Each layer sits inside save/restore so its translation and clip do not reach the next one.
     * drawMaskedImage also leaves a scale on the canvas, and restore removes it.
     */
    public void drawLayers(Canvas canvas) {
        // 1.绘制背景
        canvas.save();
        canvas.translate(TPhotoComposeInfo.getScaledValue(maskInfo.backgroundFrame.left), TPhotoComposeInfo.getScaledValue(maskInfo.backgroundFrame.top));
        canvas.clipRect(0, 0, TPhotoComposeInfo.getScaledValue(maskInfo.backgroundFrame.width()), TPhotoComposeInfo.getScaledValue(maskInfo.backgroundFrame.height()));
        backgroundView.draw(canvas);
        canvas.restore();

        // 2.绘制图片层
        canvas.save();
        canvas.translate(TPhotoComposeInfo.getScaledValue(maskInfo.backgroundFrame.left), TPhotoComposeInfo.getScaledValue(maskInfo.backgroundFrame.top));
        // The second translation places innerFrame relative to backgroundFrame's origin.
        canvas.translate(TPhotoComposeInfo.getScaledValue(maskInfo.innerFrame.left), TPhotoComposeInfo.getScaledValue(maskInfo.innerFrame.top));
        canvas.clipRect(0, 0, (int)Math.ceil(1.0 * TPhotoComposeInfo.scale * maskInfo.innerFrame.width()), (int)Math.ceil(1.0 * TPhotoComposeInfo.scale * maskInfo.innerFrame.height()));
        maskView.drawMaskedImage(canvas);
        canvas.restore();

        // 3.绘制前景
        canvas.save();
        canvas.translate(TPhotoComposeInfo.getScaledValue(maskInfo.foregroundFrame.left), TPhotoComposeInfo.getScaledValue(maskInfo.foregroundFrame.top));
        canvas.clipRect(0, 0, TPhotoComposeInfo.getScaledValue(maskInfo.foregroundFrame.width()), TPhotoComposeInfo.getScaledValue(maskInfo.foregroundFrame.height()));
        foregroundView.draw(canvas);
        canvas.restore();
    }

    /**
     * Applies the accumulated rotations and flips to a newly set photo. After one rotateImage90, a
     * new 400x300 image becomes 300x400. The result replaces the bitmap the caller just gave the
     * mask view.
     */
    private void applyImageScale() {
        if (!isImageEmpty()) {
            image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), displayMatrix, true);
        }
        if (maskView != null) {
            maskView.setBitmap(image, false);
        }
    }

    public void setImageWithMatrix(Bitmap bitmap, Matrix matrix) {
        maskView.setBitmapWithMatrix(bitmap, true, matrix);
        image = bitmap;
        applyImageScale();
    }

    public void setImage(Bitmap bitmap) {
        // Passes true as the fit flag.
        setImage(bitmap, true);
    }

    public void setImage(Bitmap bitmap, boolean fitToScreen) {
        maskView.setBitmap(bitmap, fitToScreen);
        image = bitmap;
        applyImageScale();
    }

    public void rotateImage90() {
        if (isImageEmpty()) {
            return;
        }
        Matrix m90 = new Matrix();
        m90.postRotate(90);
        // Positive degrees rotate clockwise, and createBitmap moves the result back to the origin
        // with width and height swapped.
        image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), m90, true);
        if (maskView != null) {
            maskView.setImageBitmap(image);
            // Recorded so photos set later through applyImageScale get the same rotation.
            displayMatrix.postRotate(90);
        }
    }

    public void flipHorizontal() {
        if (isImageEmpty()) {
            return;
        }
        Matrix m90 = new Matrix();
        // The pivot is the image center; createBitmap re-translates the result either way, and the
        // size does not change.
        m90.postScale(-1, 1, image.getWidth() / 2f, image.getHeight() / 2f);
        image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), m90, true);
        if (maskView != null) {
            maskView.setImageBitmap(image);
            displayMatrix.postScale(-1, 1, image.getWidth() / 2f, image.getHeight() / 2f);
        }
    }

    public void flipVertical() {
        if (isImageEmpty()) {
            return;
        }
        Matrix m90 = new Matrix();
        m90.postScale(1, -1, image.getWidth() / 2f, image.getHeight() / 2f);
        image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), m90, true);
        if (maskView != null) {
            maskView.setImageBitmap(image);
            // A flip keeps the bitmap size, so this pivot matches the one used for the bitmap.
            displayMatrix.postScale(1, -1, image.getWidth() / 2f, image.getHeight() / 2f);
        }
    }

    public void setMovingViewDelegate(ImagesMovingView.MovingViewListener delegate) {
        if (maskView != null) {
            maskView.setMovingListener(delegate);
        }
    }

    public void setSingleTapListener(MaskTapListener listener) {
        this.tapListener = listener;
    }

    /**
     * An empty slot is always forced to unselected. The listener is called after the selection
     * changes, in both cases.
     */
    @Override
    public void onSingleTap() {
        // 一旦触发了singleTap 事件，选中状态翻转
        if (!isImageEmpty()) {
            setSelected(!isSelected());
        } else {
            setSelected(false);
        }
        if (tapListener != null) {
            tapListener.onMaskTapped(this);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // Passes the state on to the mask view, which draws the selection border.
        super.setSelected(selected);
        if (maskView != null) {
            maskView.setSelected(selected);
        }
    }

    public void setMaskViewScrollable(boolean scrollable) {
        if (maskView != null) {
            // Turns panning of the photo inside the mask view on or off.
            maskView.setScrollEnabled(scrollable);
        }
    }


}
