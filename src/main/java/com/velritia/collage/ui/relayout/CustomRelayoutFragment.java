/*
 * Lets the user place one photo on a square canvas and pick its backdrop: a solid colour, a
 * pattern, or a blurred copy of the photo. onRootViewCreated first calls computeSizes, which loads
 * the source bitmap and fits a square canvas and the photo's display size to the screen. It then
 * calls initViews, which sizes the container, centres the photo in it and starts the blur on a
 * worker thread. The colour, pattern and blur handlers each repaint backgroundView and reset the
 * selection state of the other pickers. Completing renders the source plus the container's views
 * into a canvasSize square on the UI thread, saves it on a worker thread and posts the result to
 * the registered ItemSelectListener.
 */
package com.velritia.collage.ui.relayout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velritia.collage.model.PatternInfo;
import com.velritia.collage.service.material.BackgroundGridsManager;
import com.velritia.collage.ui.common.BaseFragment;
import com.velritia.collage.ui.custom.ItemSelectListener;
import com.velritia.collage.ui.smudge.BitmapBlurHelper;
import com.velritia.collage.ui.tusdk.custom.EditResult;
import com.velritia.collage.util.DensityUtil;
import com.velritia.collage.util.LogUtil;
import com.velritia.collage.util.ui.SingleClickListener;
import com.velritia.collage.view.TImageButton;
import com.velritia.collage.view.compose.color.ColorScrollView;
import com.velritia.collage.view.compose.framebg.CollageBGScrollView;
import com.velritia.collagemaker.R;

import java.util.List;

public class CustomRelayoutFragment extends BaseFragment implements ColorScrollView.ColorSelectListener, CollageBGScrollView.PatternSelectListener {
    private final String tag = "CustomRelayoutFragment";
    private FrameLayout container;
    private ImageView backgroundView;
    private ColorScrollView colorView;
    private CollageBGScrollView bgScrollView;

    private TImageButton blurButton;

    /**
     * Side length in pixels of both the square container and the output bitmap, set by
     * computeSizes.
     */
    private int canvasSize;
    private ItemSelectListener callback;
    private ImageView photoView;
    /**
     * Written by the blur thread and shown by onBlurSelected.
     */
    private Bitmap blurredBitmap;
    private Bitmap sourceBitmap;

    private int photoWidth;
    private int photoHeight;

    /**
     * Ratio of source width to displayed photo width, set by computeSizes; the render step divides
     * by it to bring the source down to display size.
     */
    private float scale = 1;

    private void startBlurTask() {
        // Blurring runs off the UI thread; blurredBitmap is assigned only when BitmapBlurHelper
        // returns.
        new Thread(() -> blurSourceBitmap()).start();
    }

    public static int getLayoutId() {
        return R.layout.fragment_custom_relayout;
    }

    /**
     * Returning true for every action keeps the container as the gesture target, so MOVE and UP
     * events keep arriving after DOWN; only the DOWN position is stored, in downX and downY.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    LogUtil.logFormat("ACTION_DOWN x:%d, y:%d", x, y);
                    downX = x;
                    downY = y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    LogUtil.logFormat("ACTION_MOVE x:%d,y:%d", x, y);
                    break;
                case MotionEvent.ACTION_UP:
                    LogUtil.log("ACTION_UP");
                    break;
                case MotionEvent.ACTION_CANCEL:
                    LogUtil.log("ACTION_CANCEL");
                    break;
            }
            return true;
        }
    };

    private void onCancel() {
        handleBack();
    }

    /**
     * Shows blurredBitmap as the image over the background and resets the colour and pattern
     * pickers.
     */
    private void onBlurSelected() {
        backgroundView.setImageBitmap(blurredBitmap);
        blurButton.setSelected(true);
        colorView.setColorSelected(0);
        bgScrollView.clearSelection();
    }

    private void saveAndFinish() {

        buildResult();
    }

    private void loadPatterns() {
        List<PatternInfo> patternInfoList = BackgroundGridsManager.getInstance().getDefaultPatterns();
        bgScrollView.setData(patternInfoList);
        bgScrollView.setItemClickListener(this);
    }

    private SingleClickListener clickListener = new SingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            // The blur button is matched by its runtime id, the complete and cancel buttons by
            // their layout ids.
            if (v.getId() == blurButton.getId()) {
                onBlurSelected();
            } else if (v.getId() == R.id.lsq_completeButton) {
                saveAndFinish();
            } else if (v.getId() == R.id.lsq_cancelButton) {
                onCancel();
            }
        }
    };

    private void initViews() {
        container = (FrameLayout) findView(R.id.image_container);
        backgroundView = (ImageView) findView(R.id.iv_bg_view);
        colorView = (ColorScrollView) findView(R.id.color_select_view);
        bgScrollView = (CollageBGScrollView) findView(R.id.bg_page_view);
        blurButton = (TImageButton) findView(R.id.btn_blur);
        blurButton.setSelectColor(getResources().getColor(R.color.light_blue));

        TImageButton lsq_cancelButton = (TImageButton) findView(R.id.lsq_cancelButton);
        TImageButton lsq_completeButton = (TImageButton) findView(R.id.lsq_completeButton);

        lsq_cancelButton.setOnClickListener(clickListener);
        lsq_completeButton.setOnClickListener(clickListener);
        blurButton.setOnClickListener(clickListener);

        colorView.setListener(this);
        loadPatterns();

        //square for view
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
        // Makes the container a canvasSize square, so what the user sees matches the size of the
        // saved bitmap.
        params.width = canvasSize;
        params.height = canvasSize;
        container.requestLayout();

        // Added last, so the photo view draws above backgroundView; Gravity.CENTER centres the
        // fitted photo, leaving bands of backdrop on the shorter side.
        photoView = new ImageView(getContext());
        photoView.setImageBitmap(sourceBitmap);
        FrameLayout.LayoutParams photoParams = new FrameLayout.LayoutParams(photoWidth, photoHeight, Gravity.CENTER);
        container.addView(photoView, photoParams);

        container.setOnTouchListener(touchListener);
        // Starts only after computeSizes has loaded sourceBitmap, which the worker reads.
        startBlurTask();
    }

    private int downX, downY;

    private void blurSourceBitmap() {
        if (sourceBitmap != null) {
            // A null source leaves blurredBitmap untouched.
            blurredBitmap = BitmapBlurHelper.blur(sourceBitmap, 60);
        }
    }

    private void notifyCallback(EditResult result) {
        // Without a registered callback the result is dropped silently.
        if (callback != null) {
            callback.onItemSelected(this, result);
        }
    }

    private void buildResult() {
        EditResult result = new EditResult();
        // Rendering reads the views, so it happens on the calling click thread; only saveResult
        // moves to the worker.
        result.bitmap = renderResultBitmap();
        new Thread(() -> saveResult(result)).start();
    }

    private Bitmap renderResultBitmap() {
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(canvasSize, canvasSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setAntiAlias(true);
            paint.setStrokeWidth(4.0f);

            Matrix matrix = new Matrix();
            // Shrinks the source by 1/scale to the displayed photo width; e.g. a 3000 px wide
            // source shown 1020 px wide has scale about 2.94, so it is drawn 1020 px wide at the
            // top-left, and the container's views are then drawn over it.
            matrix.postScale(1 / scale, 1 / scale);
            canvas.drawBitmap(sourceBitmap, matrix, paint);

            canvas.save();
            // Clears no flags and forces anti-aliasing plus bitmap filtering on every paint used
            // while the container draws.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            // The container is drawn on the UI thread, where its view state is read.
            container.draw(canvas);
            // Matches the save before the draw filter.
            canvas.restore();
        } catch (Exception e) {
            // If createBitmap itself fails, null is returned; a later failure returns the bitmap
            // with whatever was drawn so far.
            e.printStackTrace();
        }

        return bitmap;
    }


    public static CustomRelayoutFragment newInstance() {
        CustomRelayoutFragment fragment = new CustomRelayoutFragment();
        fragment.setSaveToTemp(true);
        return fragment;
    }

    private void computeSizes() {
        sourceBitmap = loadBitmap();
        // Worked example on a 1080x1920 screen where dp2px(10) is 30 and dp2px(166) is 498:
        // container height 1422, minHeight 1362, maxLength 1020, so canvasSize is 1020.
        int margin = DensityUtil.dp2px(10);
        int screenWidth = DensityUtil.getScreenWidth();
        int screenHeight = DensityUtil.getScreenHeight();

        //操作区域（颜色选择、图案选择、滚动模板区域等）
        int topRectHeight = DensityUtil.dp2px(166);

        int imageContainerHeight = screenHeight - topRectHeight;

        int minHeight = imageContainerHeight - margin * 2;

        //最大的边作为画布大小的标准，图片等比例缩放
        int imageHeight = sourceBitmap.getHeight();
        int imageWidth = sourceBitmap.getWidth();

        int maxLength = screenWidth - margin * 2;

        // The canvas is the largest square that fits both the screen width and the height left
        // below the control area, each less two margins.
        canvasSize = Math.min(maxLength, minHeight);

        //如果是横着的照片，以横边为准，竖着的照片以高为准
        float imageWHRatio = imageWidth * 1.0f / imageHeight;
        // A landscape photo fills the width, and a portrait or square one fills the height; e.g.
        // 3000x2000 gives ratio 1.5, photoWidth 1020 and photoHeight 680.
        if (imageWidth > imageHeight) {
            photoWidth = canvasSize;
            photoHeight = (int) (photoWidth / imageWHRatio);
        } else {
            photoHeight = canvasSize;
            photoWidth = (int) (photoHeight * imageWHRatio);
        }

        scale = imageWidth * 1.0f / photoWidth;
    }

    @Override
    public void onPatternSelected(PatternInfo patternInfo) {
        blurButton.setSelected(false);
        colorView.setColorSelected(0);

        try {
            // Three backdrop kinds: no bitmap means a plain bgColor, a tiled pattern repeats as
            // the view's background with the image cleared, and any other pattern is shown as the
            // image over white.
            Bitmap patternBitmap = patternInfo.getImageBitmap();
            //如果是单一颜色样式
            if (patternBitmap == null) {
                backgroundView.setImageBitmap(null);
                backgroundView.setBackgroundColor(patternInfo.getBgColor());
            } else if (patternInfo.isTiledImage) {
                backgroundView.setImageBitmap(null);
                BitmapDrawable drawable = new BitmapDrawable(getResources(), patternBitmap);
                drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                backgroundView.setBackground(drawable);
            } else {
                backgroundView.setBackgroundColor(Color.WHITE);
                backgroundView.setImageBitmap(patternBitmap);
            }
        } catch (Exception e) {
            // A failure while fetching or applying the pattern is only printed; the backdrop keeps
            // whatever was applied before the failure.
            e.printStackTrace();
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Set before the base call, so the value is in place when super.onCreateView runs.
        setLayoutRes(getLayoutId());
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void onRootViewCreated(ViewGroup vg) {
        super.onRootViewCreated(vg);
        // Order matters: initViews uses the sourceBitmap, canvasSize and photo size that
        // computeSizes sets.
        computeSizes();
        initViews();
    }

    @Override
    protected void onSaveFinished(EditResult editResult) {
        // Results are saved on a worker thread, so the callback is posted to the UI thread.
        runOnUi(() -> notifyCallback(editResult));
    }

    public void setCallback(ItemSelectListener callback) {
        this.callback = callback;
    }

    @Override
    protected void onSaveStart(EditResult editResult) {

    }

    @Override
    public void onColorSelected(int color, int position) {
        blurButton.setSelected(false);
        // The image is cleared so the plain colour shows; this also replaces any earlier tiled
        // background drawable.
        backgroundView.setImageBitmap(null);
        backgroundView.setBackgroundColor(color);
        bgScrollView.clearSelection();
    }
}
