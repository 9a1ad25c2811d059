/*
 * Hosts a free-form collage in which each bitmap becomes a FreeStyleImageView child, placed from
 * layout positions given on a 306-unit reference square and scaled to the canvas size. All touches
 * are handled here: a tap picks the topmost image under the finger, a one-finger drag moves it,
 * two fingers rotate and scale it, and dragging the overlay's rotate icon rotates and scales it
 * with one finger. The gesture code writes the shared currentScale and currentAngle, and each
 * event ends by pushing them into the selected image and moving a TextStickerActionView overlay to
 * its corners. setCanvasSize has to run before images are added, and setBitmaps before
 * setComposeInfo, because sizing, placement and the bitmap lookup read them.
 */
package com.velritia.collage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

import com.almeros.android.multitouch.gesturedetectors.MoveGestureDetector;
import com.almeros.android.multitouch.gesturedetectors.RotateGestureDetector;
import com.velritia.collage.App;
import com.velritia.collage.model.TPhotoFreeComposeLayoutInfo;
import com.velritia.collage.model.TPhotoFreeFrameLayoutInfo;
import com.velritia.collage.ui.custom.text.TextStickerActionView;
import com.velritia.collage.util.LogUtil;
import com.velritia.collagemaker.R;
import com.velritia.photoselector.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class ComposeFreeView extends FrameLayout {
    private static final String LOG_TAG = "ComposeFreeView";
    /**
     * Layout positions are in a 306x306 space, so 153 is its middle.
     */
    private static final int referenceSize = 306; // 参考尺寸

    /**
     * Static, so it is computed once when the class loads: half the screen width, used as the
     * longest side an added image gets.
     */
    private static final int screenWidth = ScreenUtil.getScreenWidth(App.getAppContext()) / 2;
    private TPhotoFreeFrameLayoutInfo composeInfo;
    private List<TPhotoFreeComposeLayoutInfo> layoutInfoList = new ArrayList<>();
    /**
     * bitmaps and imageViews are read with the same index by removal, replacement and
     * setComposeInfo.
     */
    private List<Bitmap> bitmaps = new ArrayList<>();
    private List<FreeStyleImageView> imageViews = new ArrayList<>();
    private FreeStyleImageView selectedImage;
    /**
     * Position of selectedImage in imageViews, or -1 after clearSelection, a removal or a tap on
     * empty space.
     */
    private int selectedIndex = 0;
    private FreeCollageDelegate delegate;

    // 缩放、移动相关变量
    private float scaleFactor = 1.0f;

    private ScaleGestureDetector scaleDetector;

    private RotateGestureDetector rotateDetector;
    private MoveGestureDetector moveDetector;
    private float lastTouchX, lastTouchY;

    // 记录当前状态
    private float currentScale = 1.0f;
    /**
     * Scale and angle applied to selectedImage; gesture code changes them and dispatchTouchEvent
     * copies them into the image after each event.
     */
    private float currentAngle = 0.0f;
    /**
     * Values captured at ACTION_DOWN, which the one-finger rotate-and-scale multiplies and offsets
     * from.
     */
    private float baseScale = 1.0f;
    private float baseAngle = 0.0f;

    // 画布尺寸
    private int canvasWidth;
    private int canvasHeight;

    // 添加触摸模式标志
    private int touchMode = 0;
    private TextStickerActionView actionView;

    /**
     * Needs composeInfo set. Each image goes to its layout position scaled from the 306 reference,
     * e.g. (153,153) on a 612x400 canvas gives (306,200); an image with no layout entry goes to
     * the canvas center, found with integer division so a 301-wide canvas gives 150.
     */
    public void layoutImages() {
        // 更新图片位置
        for (int i = 0; i < imageViews.size(); i++) {
            FreeStyleImageView imageView = imageViews.get(i);
            float left = canvasWidth / 2;
            float top = canvasHeight / 2;
            if (composeInfo.layoutInfos != null && i < composeInfo.layoutInfos.size()) {
                Point point = composeInfo.layoutInfos.get(i).position;
                left = point.x * 1.0f / referenceSize * canvasWidth;
                top = point.y * 1.0f / referenceSize * canvasHeight;
            }
            imageView.setPosition(left,top);
            imageView.updateDisplay();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int pointerCount = event.getPointerCount();
        // Single-pointer events run the tap and icon-drag logic; with two or more pointers the
        // rotate and scale detectors take over.
        if (pointerCount == 1) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();

                    // Overlay icons are checked before images, so a tap on an icon is not taken as
                    // a tap on an image below it.
                    if (hitDeleteButton(lastTouchX, lastTouchY)) {
                        removeSelectedImage();
                    } else if (hitActionButton(lastTouchX, lastTouchY)) {
                        touchMode = 2;
                    } else {
                        // A miss gives null and index -1, and the delegate is told with those
                        // values as well.
                        selectedImage = findImageAt(lastTouchX, lastTouchY);
                        selectedIndex = indexOfImage(selectedImage);
                        if (delegate != null) {
                            delegate.onImageTouched(selectedImage, selectedIndex);
                        }
                    }
                    // Also runs after a rotate-icon hit, or after a delete refused because only
                    // one image is left, keeping the current selection.
                    if (selectedImage != null) {
                        // Moving it to the last child makes it draw on top and makes findImageAt
                        // check it first.
                        selectedImage.bringToFront();
                        onImageSelected();
                        // Loading the image's own scale and angle makes the new gesture continue
                        // from where this image was left, not from another image's values.
                        currentAngle = selectedImage.getLastAngle();
                        currentScale = selectedImage.getLastScale();
                        baseScale = currentScale;
                        baseAngle = currentAngle;
                        updateActionViewVisibility();
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    touchMode = 0;
                    if (selectedImage != null) {
                        selectedImage.onTouchUp();
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (touchMode == 2) {
                        // 单点旋转和缩放
                        if(selectedImage != null) {
                            PointF center = selectedImage.getCenterPoint();
                            PointF end = new PointF(event.getX(), event.getY());

                            // lastTouchX and lastTouchY stay at the ACTION_DOWN point during the
                            // drag, so each move is measured from the grab point and applied to
                            // baseScale and baseAngle instead of being added up.
                            double oldDis = distance(lastTouchX, lastTouchY, center.x, center.y);
                            double a = distance(end.x, end.y, lastTouchX, lastTouchY);
                            double b = distance(end.x, end.y, center.x, center.y);
                            oldDis = oldDis == 0 ? 1 : oldDis; // 确保非零分母
                            b = b == 0 ? 1 : b; // 确保非零分母
                            a = a == 0 ? 1 : a; // 确保非零分母

                            // Law of cosines on the triangle of center, grab point and current
                            // point gives the cosine of the angle at the center between the two
                            // radii.
                            double cosfds = (oldDis * oldDis + b * b - a * a) / (2 * oldDis * b);
                            // 限制 cosfds 在 [-1, 1] 范围内，避免 NaN
                            cosfds = Math.max(-1, Math.min(1, cosfds));

                            // 判断缩放比例
                            float scale = (float) (b / oldDis);

                            // 计算弧度值
                            double fds = Math.acos(cosfds);

                            // 判断旋转方向，调整角度
                            float temp = (lastTouchY - center.y) / (lastTouchX - center.x);
                            // temp and var describe the line through the center and the grab point
                            // (y = temp * x + var); the side of that line the current point lies
                            // on, together with the side of the center the grab point is on, picks
                            // the rotation direction.
                            float var = lastTouchY - temp * lastTouchX;

                            if (((end.y - temp * end.x - var > 0) && (lastTouchX > center.x)) ||
                                    ((end.y - temp * end.x - var < 0) && (lastTouchX < center.x))) {
                                fds = -fds;
                            }

                            // 将弧度转换为角度
                            double angle = 180 * (fds / Math.PI);
                            // E.g. grabbing 100px from the center and dragging to 150px away gives
                            // scale 1.5, so a baseScale of 1.2 becomes 1.8.
                            currentScale = baseScale * scale;
                            currentAngle = (float) (baseAngle - angle);
                        }
                    }
                    break;
            }
        } else {
            // Both detectors see each multi-pointer event, so one pinch can rotate and scale at
            // once through their listeners.
            rotateDetector.onTouchEvent(event);
            scaleDetector.onTouchEvent(event);
        }

        // The move detector also receives multi-pointer events, so moving the two fingers' focus
        // point drags the image too.
        if (touchMode != 2) {
            moveDetector.onTouchEvent(event);
        }


        // 应用变换
        if (selectedImage != null) {
            // Runs on every event, including ACTION_DOWN and ACTION_UP, so the selected image
            // shows the latest currentScale and currentAngle.
            selectedImage.setLastScale(currentScale);
            selectedImage.setLastAngle(currentAngle);
            selectedImage.applyTransform();
            selectedImage.updateDisplay();

            //更新操作图层
            updateActionView();
        }

        return true;
    }

    /**
     * 添加图片
     */
    public void addBitmap(Bitmap bitmap) {
        if (bitmaps == null) {
            bitmaps = new ArrayList<>();
        }
        bitmaps.add(bitmap);
        // New images get scale 1, no rotation and the reference center, so on a 612x400 canvas
        // they land at (306,200); the tag is the new last index of bitmaps.
        TPhotoFreeComposeLayoutInfo info = new TPhotoFreeComposeLayoutInfo();
        info.scale = 1.0f;
        info.position = new Point(153, 153); // 参考尺寸中点
        info.rotateRadius = 0;
        addImageView(info, bitmap, bitmaps.size() - 1);
    }

    /**
     * Returns -1 whenever nothing is selected, whatever selectedIndex holds.
     */
    public int getSelectIndex() {
        if (selectedImage != null) {
            return selectedIndex;
        }
        return -1;
    }

    /**
     * Only the selection and the overlay change; image views keep their transforms.
     */
    public void clearSelection() {
        if (actionView != null && actionView.getVisibility() == VISIBLE) {
            actionView.setVisibility(View.INVISIBLE);
        }
        selectedIndex = -1;
        selectedImage = null;
    }

    public void setBorderWidth2(int size) {
        for (int i = 0; i < imageViews.size(); i++) {
            FreeStyleImageView imageView = imageViews.get(i);
            imageView.setBorderWidth(size);
        }
    }

    /**
     * Draws image children in child order, so the stacking matches the screen, onto a
     * caller-supplied canvas with the given scale; an exception from one image is printed and the
     * images after it are skipped.
     */
    public void drawImages(Canvas canvas, float scale, Paint paint) {
        try {
            for (int i = 0; i < getChildCount(); i++) {
                View childAt = getChildAt(i);
                if (childAt instanceof FreeStyleImageView) {
                    FreeStyleImageView imageView = (FreeStyleImageView) childAt;
                    imageView.drawOnCanvas(canvas, scale, paint);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void flipSelectedHorizontal() {
        if (selectedImage != null) {
            selectedImage.flipHorizontal();
        }
    }

    public void flipSelectedVertical() {
        if (selectedImage != null) {
            selectedImage.flipVertical();
        }
    }

    /**
     * Callbacks to the host: onImageTouched fires on each tap that is not on an overlay icon, with
     * null and -1 on a miss, and onImageRemoved gets the index removed from bitmaps.
     */
    public interface FreeCollageDelegate {
        void onImageTouched(FreeStyleImageView imageView, int index);

        void onImageRemoved(int index);
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The detector's factor is relative to the previous event, so multiplying compounds
            // it; the clamp keeps the result between 0.1 and 5, e.g. 4.5 times 1.2 gives 5.
            currentScale *= detector.getScaleFactor();
            // 限制缩放范围
            currentScale = Math.max(0.1f, Math.min(currentScale, 5.0f));
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
        }
    }

    private RotateGestureDetector.OnRotateGestureListener rotateListener = new RotateGestureDetector.OnRotateGestureListener() {
        @Override
        public boolean onRotateBegin(RotateGestureDetector detector) {
            return true;
        }

        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            // Accumulates each event's rotation into currentAngle with its sign flipped.
            currentAngle -= detector.getRotationDegreesDelta() * 1;
            return true;
        }

        @Override
        public void onRotateEnd(RotateGestureDetector detector) {

        }
    };

    private class MoveListener extends MoveGestureDetector.SimpleOnMoveGestureListener {
        @Override
        public boolean onMove(MoveGestureDetector detector) {
            // Translates by the change of the fingers' focus point since the previous event.
            PointF delta = detector.getFocusDelta();
            if (selectedImage != null) {
                selectedImage.moveBy(delta.x, delta.y);
            }
            return true;
        }
    }

    /**
     * Replaces the stored entries with the given ones; a null argument leaves them unchanged.
     */
    public void setBitmaps(List<Bitmap> bitmaps) {
        if (bitmaps == null) {
            return;
        }
        if (this.bitmaps == null) {
            this.bitmaps = new ArrayList<>();
        } else {
            this.bitmaps.clear();
        }
        this.bitmaps.addAll(bitmaps);
    }

    public void setComposeInfo(TPhotoFreeFrameLayoutInfo composeInfo) {
        if (composeInfo == null) {
            return;
        }
        this.composeInfo = composeInfo;
        // Removing all views also detaches the action overlay, so the actionView field is cleared
        // and the overlay is created again on the next selection.
        this.removeAllViews();
        actionView = null;
        imageViews.clear();
        // Each layout entry is paired with the bitmap at the same index, so bitmaps needs at least
        // as many entries as layoutInfos.
        if (this.composeInfo.layoutInfos != null) {
            for (int i = 0; i < this.composeInfo.layoutInfos.size(); i++) {
                TPhotoFreeComposeLayoutInfo layoutInfo = this.composeInfo.layoutInfos.get(i);
                Bitmap bitmap = bitmaps.get(i);
                addImageView(layoutInfo, bitmap, i);
            }
        }
    }

    private void addImageView(TPhotoFreeComposeLayoutInfo layoutInfo, Bitmap bitmap, int index) {
        if (bitmap == null) {
            return;
        }
        FreeStyleImageView imageView = new FreeStyleImageView(getContext());
        imageView.setTag(index);
        this.addView(imageView);
        // bw is width over height and the longer side gets minSize; e.g. 800x400 gives bw 2, and
        // with half screen width 540 and a 612x400 canvas, minSize becomes 400 and the image is
        // 400x200.
        float bw = bitmap.getWidth() * 1.0f / bitmap.getHeight();
        float minSize = screenWidth;
        // minSize starts at half the screen width and is replaced by the canvas height, then the
        // canvas width, whenever it exceeds them; the width check runs last and wins when both
        // apply.
        if (screenWidth > canvasHeight) {
            minSize = canvasHeight;
        }
        if (screenWidth > canvasWidth) {
            minSize = canvasWidth;
        }
        float h = bw > 1 ? minSize / bw : minSize;
        float w = bw > 1 ? minSize : minSize * bw;
        float left = layoutInfo.position.x * 1.0f / referenceSize * canvasWidth;
        float top = layoutInfo.position.y * 1.0f / referenceSize * canvasHeight;
        imageView.setImageSize(w, h);
        imageView.setLastScale(layoutInfo.scale);
        // Layout rotation is in radians and the view's angle in degrees, e.g. pi/2 becomes 90.
        imageView.setLastAngle((float) (layoutInfo.rotateRadius * 180 / Math.PI));
        imageView.setPosition(left,top);
        imageView.setBitmap(bitmap);
        imageView.updateDisplay();
        imageViews.add(imageView);
    }

    public void setFreeCollageDelegate(FreeCollageDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Keeps the given list itself rather than a copy and gives view i the bitmap at i, so the list
     * needs at least as many entries as there are image views.
     */
    public void replaceBitmaps(List<Bitmap> bitmaps) {
        if (bitmaps == null) {
            return;
        }
        this.bitmaps = bitmaps;

        //立即更新到视图
        for (int i = 0; i < imageViews.size(); i++) {
            FreeStyleImageView imageView = imageViews.get(i);
            imageView.setBitmap(bitmaps.get(i));
        }
    }

    /**
     * Swaps the entry at index and, if an image is selected, shows the new bitmap on the selected
     * view with its transform reset; the view's size is left as it was.
     */
    public void replaceBitmapAt(int index, Bitmap bitmap) {
        if (bitmaps == null || bitmaps.size() <= index) {
            return;
        }
        bitmaps.set(index, bitmap);
        if (selectedImage != null) {
            //立即更新到视图
            selectedImage.setBitmap(bitmap);
            selectedImage.resetMatrix(); // 复位操作矩阵
        }
    }

    /**
     * Like replaceBitmapAt, but also refits the selected view to the new bitmap's aspect ratio
     * with the rule addImageView uses and moves the overlay to its new corners.
     */
    public void replaceBitmapAndFit(int index, Bitmap newBitmap) {
        if (bitmaps == null || bitmaps.size() <= index) {
            return;
        }
        bitmaps.set(index, newBitmap);
        if (selectedImage != null) {
            selectedImage.setBitmap(newBitmap);
            float bw = newBitmap.getWidth() * 1.0f / newBitmap.getHeight();
            float minSize = screenWidth;
            if (screenWidth > canvasHeight) {
                minSize = canvasHeight;
            }
            if (screenWidth > canvasWidth) {
                minSize = canvasWidth;
            }
            float h = bw > 1 ? minSize / bw : minSize;
            float w = bw > 1 ? minSize : minSize * bw;
            selectedImage.setImageSize(w, h);
            selectedImage.setBitmap(newBitmap);
            selectedImage.resetMatrix(); // 复位操作矩阵
            selectedImage.updateDisplay();

            // 更新工具条位置
            updateActionView();
        }
    }

    /**
     * Sizes and positions are computed from these values when images are added or laid out;
     * changing them later does not move existing images.
     */
    public void setCanvasSize(int w, int h) {
        this.canvasWidth = w;
        this.canvasHeight = h;
    }

    /**
     * 重置所有图片位置和大小
     */
    public void resetAllImages() {
        for (int i = 0; i < imageViews.size(); i++) {
            imageViews.get(i).resetTransform();
        }
    }

    /**
     * 删除选中的图片
     */
    private void removeSelectedImage() {
        // The last image cannot be deleted; updateActionViewVisibility also hides the delete icon
        // in that case.
        if (bitmaps.size() == 1) {
            return;
        }
        if (selectedImage != null) {
            // Removes the same index from both lists, then detaches the view and reports that
            // index.
            bitmaps.remove(selectedIndex);
            imageViews.remove(selectedIndex);
            this.removeView(selectedImage);
            if (delegate != null) {
                delegate.onImageRemoved(selectedIndex);
            }
            selectedIndex = -1;
            selectedImage = null;
            updateActionViewVisibility();
        }
    }

    /**
     * 获取View中心点 （相对于父容器）
     */
    private PointF getViewCenter(View v) {
        if (v != null) {
            RectF rectF = new RectF(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
            return new PointF((rectF.left + rectF.right) / 2, (rectF.top + rectF.bottom) / 2);
        }
        return new PointF(0, 0);
    }

    /**
     * Compares by identity, so null or a view not in the list gives -1.
     */
    private int indexOfImage(FreeStyleImageView selectedImage) {
        for (int i = 0; i < imageViews.size(); i++) {
            if (selectedImage == imageViews.get(i)) {
                return i;
            }
        }
        return -1;
    }

    private float distance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * The detectors are created once here and fed from dispatchTouchEvent; the inflated layout
     * becomes this view's first children.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_free_compose, this, true);
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
        rotateDetector = new RotateGestureDetector(getContext(), rotateListener);

        moveDetector = new MoveGestureDetector(getContext(), new MoveListener());

        LogUtil.log("ScreenW = " + screenWidth);
    }

    /**
     * 取消图片：判断点击位置是否在取消图标的范围内
     *
     * @return 是否选择取消图片
     */
    private boolean hitDeleteButton(float x, float y) {
        // Only a visible overlay counts, so once it is hidden taps go to image hit testing;
        // coordinates are truncated to int.
        if (actionView != null && actionView.getVisibility() == View.VISIBLE) {
            return actionView.isInCancelArea((int) x, (int) y);
        }
        return false;
    }

    /**
     * 旋转缩放操作：判断点击位置是否在旋转图标的范围内
     *
     * @return 是否进入旋转缩放模式
     */
    private boolean hitActionButton(float x, float y) {
        if (actionView != null && actionView.getVisibility() == View.VISIBLE) {
            return actionView.isInRotateArea((int) x, (int) y);
        }
        return false;
    }

    /**
     * 更新操作视图的显示位置/状态
     */
    private void updateActionViewVisibility() {
        // The overlay is created on the first selection with its edit icon hidden and added as a
        // child of this view.
        if (selectedImage != null) {
            if (actionView == null) {
                actionView = new TextStickerActionView(getContext());
                actionView.setEditIconVisible(false);
                addView(actionView);
            }
            if (bitmaps != null) {
                // The delete icon shows only while more than one bitmap is left, matching the
                // refusal in removeSelectedImage.
                actionView.setCancelIconVisible(bitmaps.size() > 1);
            }
            actionView.setCornerPoints(selectedImage.getLTpt(), selectedImage.getRTpt(),
                    selectedImage.getRBpt(), selectedImage.getLBpt());
            actionView.setVisibility(View.VISIBLE);
            // Keeps the overlay above images that bringToFront moved to the top.
            actionView.bringToFront();
        } else {
            actionView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 更新操作视图的位置
     */
    private void updateActionView() {
        // Repositions only, without changing visibility, and does nothing before the overlay
        // exists.
        if (selectedImage != null && actionView != null) {
            actionView.setCornerPoints(
                    selectedImage.getLTpt(),
                    selectedImage.getRTpt(),
                    selectedImage.getRBpt(),
                    selectedImage.getLBpt()
            );
        }
    }

    private FreeStyleImageView findImageAt(float x, float y) {
        // Walks children from last to first, so the topmost drawn image wins where images overlap.
        for (int i = this.getChildCount() - 1; i >= 0; i--) {
            View child = this.getChildAt(i);
            if (child instanceof FreeStyleImageView) {
                FreeStyleImageView imageView = (FreeStyleImageView) child;
                if (imageView.containsPoint(x, y)) {
                    return imageView;
                }
            }
        }
        if (actionView != null) {
            actionView.setVisibility(INVISIBLE); // 未选中图片，取消操作视图显示
        }
        return null;
    }

    private void onImageSelected() {
    }

    public ComposeFreeView(Context context) {
        super(context);
        initViews();
    }

    public ComposeFreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ComposeFreeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }
}
