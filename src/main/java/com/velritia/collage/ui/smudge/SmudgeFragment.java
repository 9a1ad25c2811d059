/*
 * Hosts a smudge painting screen over a loaded source bitmap, using the same MosaicGLSurfaceView
 * as the mosaic screen but in pen mode. Buttons set the brush size, switch between pen, color and
 * eraser, and run undo and redo. The color button shows a color strip whose picks set the pen
 * color. The GL view reports undo/redo availability and returns a finished bitmap through
 * OperateDelegate; that bitmap is saved on a background thread and passed to the host
 * ItemSelectListener. The bottom banner ad is shown only when AdConfig allows it.
 */
package com.velritia.collage.ui.smudge;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.litetools.ad.view.NativeView;
import com.velritia.collage.helpr.AdConfig;
import com.velritia.collage.ui.common.BaseFragment;
import com.velritia.collage.ui.custom.ItemSelectListener;
import com.velritia.collage.ui.tusdk.custom.EditResult;
import com.velritia.collage.util.AnimUtils;
import com.velritia.collage.util.ui.SingleClickListener;
import com.velritia.collage.view.compose.color.ColorScrollView;
import com.velritia.collagemaker.R;
import analytics.Analytics;

import java.util.ArrayList;
import java.util.List;

public class SmudgeFragment extends BaseFragment implements OperateDelegate {
    /**
     * Label sent with the banner ad analytics events.
     */
    public final static String MODE = "Smudge";
    private final String logTag = "CustomSmudgeFragment";
    private NativeView bannerAdView;
    private Bitmap sourceBitmap;
    private FrameLayout imageContainer;
    private ImageView cancelButton;
    private ImageView completeButton;
    private FrameLayout actionWrapView;
    private ColorScrollView colorScrollView;
    /**
     * Ordered smallest to largest; selectPensize selects by position here, and index 2 starts
     * selected.
     */
    private List<ImageView> pensizeButtons = new ArrayList<>();
    private ImageView penButton;
    private ImageView eraserButton;
    private ImageView colorButton;
    private ImageView undoButton;
    private ImageView redoButton;
    private ImageView modeView;
    private ItemSelectListener host;
    /**
     * Created in initViews and added to imageContainer only after the bitmap loads; it is null
     * before that, hence the checks in onPause and onResume.
     */
    private MosaicGLSurfaceView glView;


    /**
     * Use this factory instead of the constructor, because it also turns on setSaveToTemp.
     */
    public static SmudgeFragment newInstance() {
        SmudgeFragment fragment = new SmudgeFragment();
        fragment.setSaveToTemp(true);
        return fragment;
    }

    public static int getLayoutId() {
        return R.layout.fragment_layout_custom_smudge;
    }

    @Override
    protected void onRootViewCreated(ViewGroup container) {
        super.onRootViewCreated(container);
        // The bitmap is loaded before initViews because the GL content is built only when
        // sourceBitmap is non-null.
        loadSourceBitmap();
        initViews();

    }

    private void onCancel() {
        handleBack();
    }

    private void onComplete() {
        // No save happens here; the finished bitmap comes back through onBitmapSelected, the
        // OperateDelegate method this fragment provides to the GL view.
        glView.requestResult();
    }


    @Override
    public void onBitmapSelected(Bitmap result) {
        // The save runs on a new thread; the host is told through onSaveFinished, which posts to
        // the UI thread.
        new Thread(()->{
            emitBitmap(result);
        }).start();
    }

    private void selectPensize(int index) {
        // Selects only the button at index, e.g. index 0 selects the first and clears the other
        // four.
        for (int i = 0; i < pensizeButtons.size(); i++) {
            pensizeButtons.get(i).setSelected(index == i);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // 底部横幅广告
    ///////////////////////////////////////////////////////////////////////////
    private void initBannerAd() {
        bannerAdView = findView(R.id.banner_native_view);
        if (AdConfig.getInstance().adShow) {
            // The ad id is set only for a non-empty AdConfig value, and fetchAd runs either way.
            if (!TextUtils.isEmpty(AdConfig.getInstance().bannerAdmobId)) {
                bannerAdView.setAdId("photopickbanner", AdConfig.getInstance().bannerAdmobId);
            }
            bannerAdView.fetchAd();
            bannerAdView.setCallback(new NativeView.CallbackAdapter() {
                @Override
                public void onClickedAd() {
                    Analytics.logEvent("BannerADClicked", "in", MODE);
                }

                @Override
                public void onFirstShowAd() {
                    Analytics.logEvent("BannerADShow", "in",  MODE);
                   // The banner is revealed only from this first-show callback.
                   showBannerAd();
                }
            });
        } else {
            bannerAdView.setVisibility(View.GONE);
        }
    }

    private void showBannerAd() {
        // An unloaded banner is set to GONE so it takes no layout space.
        if (!bannerAdView.hasLoaded()) {
            bannerAdView.setVisibility(View.GONE);
        } else {
            // An already visible banner returns early so its entry animation does not replay.
            if (bannerAdView.getVisibility() == View.VISIBLE) {
                return;
            }
            bannerAdView.setVisibility(View.VISIBLE);
            if (AdConfig.getInstance().bannerAnimate == true) {
                // The 0 passed here is the value of View.VISIBLE.
                AnimUtils.showWithAnimation(bannerAdView, 0);
            }
        }
    }

    private void initViews() {
        imageContainer = findView(R.id.image_container);
        cancelButton = findView(R.id.lsq_cancelButton);
        completeButton = findView(R.id.lsq_completeButton);
        actionWrapView = findView(R.id.ly_action_wrapview);
        colorScrollView = findView(R.id.color_scroll_view);
        ImageView btnSize1 = findView(R.id.btn_pensize_1);
        ImageView btnSize2 = findView(R.id.btn_pensize_2);
        ImageView btnSize3 = findView(R.id.btn_pensize_3);
        // Size 3 starts selected to match the initial setBrushSize(40) below.
        btnSize3.setSelected(true);
        ImageView btnSize4 = findView(R.id.btn_pensize_4);
        ImageView btnSize5 = findView(R.id.btn_pensize_5);
        pensizeButtons.add(btnSize1);
        pensizeButtons.add(btnSize2);
        pensizeButtons.add(btnSize3);
        pensizeButtons.add(btnSize4);
        pensizeButtons.add(btnSize5);
        eraserButton = findView(R.id.btn_eraser);
        penButton = findView(R.id.btn_pen);
        colorButton = findView(R.id.btn_color);
        redoButton = findView(R.id.btn_redo);
        undoButton = findView(R.id.btn_undo);
        modeView = findView(R.id.iv_mode);
        penButton.setSelected(true);


        cancelButton.setOnClickListener(clickListener);
        completeButton.setOnClickListener(clickListener);
        btnSize1.setOnClickListener(clickListener);
        btnSize2.setOnClickListener(clickListener);
        btnSize3.setOnClickListener(clickListener);
        btnSize4.setOnClickListener(clickListener);
        btnSize5.setOnClickListener(clickListener);
        penButton.setOnClickListener(clickListener);
        colorButton.setOnClickListener(clickListener);
        eraserButton.setOnClickListener(clickListener);
        undoButton.setOnClickListener(clickListener);
        redoButton.setOnClickListener(clickListener);
        colorScrollView.setListener(colorListener);


        // Smudge uses smaller sizes than the mosaic screen: minimum 12 and a starting brush of 40,
        // the size that pensize button 3 applies.
        glView = new MosaicGLSurfaceView(getContext());
        glView.setPenColor(0xFFFFFFFF);
        glView.setOperateDelegate(this);
        glView.setMinPenSize(12);
        glView.setBrushSize(40);

        if (sourceBitmap != null) {
            // The GL view goes into the container only after loading finishes; without a source
            // bitmap it is never added.
            glView.loadBitmap(sourceBitmap, false, () -> {
                addSmudgeView();
            });
        }
        initBannerAd();
    }

    /**
     * Built at construction, so the listener already exists when initViews registers it.
     */
    private ColorScrollView.ColorSelectListener colorListener = (color, position) -> {
        setPenColorValue(color, position);
    };
    /**
     * Passes a finished result to the host, and does nothing if setHost was never called.
     */
    private void onSaveResult(EditResult result) {
        if (host != null) {
            host.onItemSelected(this, result);
        }
    }

    private void addSmudgeView() {
        // Starts in pen mode with the colorpen brush, matching the pen button selected in
        // initViews.
        glView.setPenMode();
        glView.setBrushImagePath("smudge/colorpen.png");
        imageContainer.addView(glView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Nothing has been drawn yet, so undo and redo both start disabled.
        setUndoRedoEnabled(false, false);
    }

    /**
     * One listener serves every button and dispatches on the view id.
     */
    private SingleClickListener clickListener = new SingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v.getId() == R.id.lsq_cancelButton) {
                onCancel();
            } else if (v.getId() == R.id.lsq_completeButton) {
                onComplete();
            } else if (v.getId() == R.id.btn_pensize_1) {
                // The size buttons map to brush sizes 16, 32, 40, 48 and 64 for indexes 0 to 4.
                glView.setBrushSize(16);
                selectPensize(0);
            } else if (v.getId() == R.id.btn_pensize_2) {
                glView.setBrushSize(32);
                selectPensize(1);
            } else if (v.getId() == R.id.btn_pensize_3) {
                glView.setBrushSize(40);
                selectPensize(2);
            } else if (v.getId() == R.id.btn_pensize_4) {
                glView.setBrushSize(48);
                selectPensize(3);
            } else if (v.getId() == R.id.btn_pensize_5) {
                glView.setBrushSize(64);
                selectPensize(4);
            } else if (v.getId() == R.id.btn_eraser) {
                glView.setEraserMode();
                modeView.setImageResource(R.mipmap.btn_smudge_eraser);
                // The eraser hides the color strip and clears the pen and color highlights.
                colorScrollView.setVisibility(View.INVISIBLE);
                colorButton.setSelected(false);
                penButton.setSelected(false);
                eraserButton.setSelected(true);
            } else if (v.getId() == R.id.btn_pen) {
                // Going back to the pen keeps the current pen color and hides the color strip.
                glView.setPenMode();
                modeView.setImageResource(R.mipmap.gr_smudge);
                colorScrollView.setVisibility(View.INVISIBLE);
                colorButton.setSelected(false);
                penButton.setSelected(true);
                eraserButton.setSelected(false);

            } else if (v.getId() == R.id.btn_color) {
                // Color picking draws in pen mode, so pen mode is set again before the color strip
                // is shown.
                glView.setPenMode();
                colorScrollView.setVisibility(View.VISIBLE);
                colorButton.setSelected(true);
                penButton.setSelected(false);
                eraserButton.setSelected(false);
            }  else if (v.getId() == R.id.btn_undo) {
                undo();
            } else if (v.getId() == R.id.btn_redo) {
                redo();
            }
        }
    };

    private void setPenColorValue(int color, int position) {
        glView.setPenColor(color);
    }

    /**
     * Redo comes first in the parameter order; a disabled button is dimmed to alpha 0.5, an
     * enabled one is shown at 1.0.
     */
    private void setUndoRedoEnabled(boolean redo, boolean undo) {
        undoButton.setEnabled(undo);
        undoButton.setAlpha(undo?1.0f:0.5f);
        redoButton.setEnabled(redo);
        redoButton.setAlpha(redo?1.0f:0.5f);
    }

    /**
     * Runs on the background thread from onBitmapSelected and wraps the bitmap for the base
     * class's saveResult.
     */
    private void emitBitmap(Bitmap bitmap) {
        EditResult result =  new EditResult();
        result.bitmap = bitmap;
        saveResult(result);
    }


    /**
     * Calls the host directly, without the runOnUi hop used in onSaveFinished.
     */
    @Override
    protected void onSaveStart(EditResult result) {
        if (host != null) {
            host.onItemSelected(this, result);
        }
    }

    private void loadSourceBitmap() {
        // A null bitmap is allowed; initViews then skips the GL setup.
        sourceBitmap = loadBitmap();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout id is set before delegating, so it is in place when the base class's
        // onCreateView runs.
        setLayoutRes(getLayoutId());
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    @Override
    protected void onSaveFinished(EditResult result) {
        // Unlike onSaveStart, the host call is posted with runOnUi.
        runOnUi(()->{
            onSaveResult(result);
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the fragment's pause to the GL view once it exists.
        if (glView != null) {
            glView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (glView != null) {
            glView.onResume();
        }
    }

    /**
     * Results reach no one until this is set; both save hooks skip a null host.
     */
    public void setHost(ItemSelectListener host) {
        this.host = host;
    }

    private void undo() {
        glView.undo();
    }

    private void redo() {
        glView.redo();
    }

    @Override
    public void onUndoRedoStateChanged(boolean canUndo, boolean canRedo) {
        // The arguments are swapped to fit setUndoRedoEnabled's redo-first order.
        setUndoRedoEnabled(canRedo, canUndo);
    }
}
