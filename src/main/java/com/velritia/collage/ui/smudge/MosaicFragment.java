/*
 * Hosts a mosaic painting screen: it loads the source bitmap, builds a MosaicGLSurfaceView over it
 * and wires the cancel, complete, pen-size, pen, eraser, undo, redo and mode buttons to that view.
 * Patterns picked in the brush panel switch the GL view between tiled mosaic mode and image-brush
 * mode. selectedPattern remembers the last pick so the pen button can bring it back after erasing.
 * The GL view reports back through OperateDelegate: undo/redo availability updates the two
 * buttons, and a finished bitmap is saved on a background thread and handed to the host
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
import com.velritia.collage.model.PatternInfo;
import com.velritia.collage.service.material.BrushPatternManager;
import com.velritia.collage.ui.common.BaseFragment;
import com.velritia.collage.ui.custom.ItemSelectListener;
import com.velritia.collage.ui.tusdk.custom.EditResult;
import com.velritia.collage.util.AnimUtils;
import com.velritia.collage.util.ui.SingleClickListener;
import com.velritia.collage.view.BrushScrollView;
import com.velritia.collage.view.compose.color.ColorScrollView;
import com.velritia.collagemaker.R;
import analytics.Analytics;

import java.util.ArrayList;
import java.util.List;

public class MosaicFragment extends BaseFragment implements OperateDelegate, BrushScrollView.BrushSelectListener {
    /**
     * Label sent with the banner ad analytics events.
     */
    public final static String MODE = "Mosaic";
    private final String logTag = "CustomMosaicFragment";
    private NativeView bannerAdView;
    private Bitmap sourceBitmap;
    private FrameLayout imageContainer;
    private ImageView cancelButton;
    private ImageView completeButton;
    private FrameLayout actionWrapView;
    private ColorScrollView colorScrollView;
    /**
     * Ordered smallest to largest, and selectPensize works by position in this list, so index 2 is
     * the third button, the one that starts selected.
     */
    private List<ImageView> pensizeButtons = new ArrayList<>();
    private ImageView penButton;
    private ImageView eraserButton;
    private ImageView undoButton;
    private ImageView redoButton;
    private ImageView modeView;
    private ItemSelectListener host;
    private BrushScrollView brushScrollView;
    /**
     * Last pattern picked in the brush panel; while it is null the pen button falls back to the
     * default mosaic setup.
     */
    private PatternInfo selectedPattern = null;
    /**
     * Created in initViews but added to imageContainer only once loadBitmap finishes; it is null
     * before initViews runs, hence the checks in onPause and onResume.
     */
    private MosaicGLSurfaceView glView;


    /**
     * Use this factory instead of the constructor, because it also turns on setSaveToTemp.
     */
    public static MosaicFragment newInstance() {
        MosaicFragment fragment = new MosaicFragment();
        fragment.setSaveToTemp(true);
        return fragment;
    }

    public static int getLayoutId() {
        return R.layout.fragment_layout_custom_mosaic;
    }

    @Override
    protected void onRootViewCreated(ViewGroup container) {
        super.onRootViewCreated(container);
        // The bitmap must be loaded first, because initViews builds the GL content only when
        // sourceBitmap is non-null.
        loadSourceBitmap();
        initViews();

    }

    private void onCancel() {
        handleBack();
    }

    private void onComplete() {
        // Nothing is saved here; the GL view holds this fragment as its OperateDelegate, and
        // onBitmapSelected is the delegate method that takes a finished bitmap.
        glView.requestResult();
    }


    @Override
    public void onBitmapSelected(Bitmap result) {
        // Saving runs on a new thread rather than on the caller's thread; the host hears of the
        // finished save through onSaveFinished, which posts to the UI thread.
        new Thread(()->{
            emitBitmap(result);
        }).start();
    }

    @Override
    public void onPatternSelected(PatternInfo item) {
        // A pattern is a drawing mode, so the eraser highlight is cleared and the mode icon
        // switches to the pattern's own icon.
        eraserButton.setSelected(false);
        selectedPattern = item;
        applyPattern(item);
        modeView.setImageBitmap(item.getIconBitmap());
    }
    /**
     * Tiled patterns are painted as mosaic through the default colorpen brush; any other pattern
     * becomes the brush shape itself, e.g. isTiledImage false sends getPatternURL to
     * setBrushImagePath in brush mode.
     */
    private void applyPattern(PatternInfo pattern) {
        if (pattern.isTiledImage) {
            glView.setMosaicMode();
            glView.setMosaicImagePath(pattern.getPatternURL());
            glView.setBrushImagePath("smudge/colorpen.png");

        } else {
            glView.setBrushMode();
            glView.setBrushImagePath(pattern.getPatternURL());
        }
    }

    private void onModeClick() {
        toggleBrushPanel();
    }

    /**
     * Selects exactly one size button: for index 3 only the fourth is selected and the other four
     * are cleared, and an index outside 0 to 4 clears them all.
     */
    private void selectPensize(int index) {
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
            if (!TextUtils.isEmpty(AdConfig.getInstance().bannerAdmobId)) {
                // The ad id is set only when AdConfig has a non-empty one; fetchAd runs either
                // way.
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
                   // The banner is revealed from this first-show callback, not right after
                   // fetchAd.
                   showBannerAd();
                }
            });
        } else {
            bannerAdView.setVisibility(View.GONE);
        }
    }

    private void showBannerAd() {
        // A banner that has not loaded is set to GONE so it takes no layout space.
        if (!bannerAdView.hasLoaded()) {
            bannerAdView.setVisibility(View.GONE);
        } else {
            // Returning early when the banner is already visible stops the entry animation from
            // replaying.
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
    private void initBrushPanel() {
        brushScrollView = findView(R.id.brush_scroll_view);
        // The panel lists every pattern from BrushPatternManager, and picks come back through
        // onPatternSelected via the listener set next.
        brushScrollView.setDataList(BrushPatternManager.getInstance().getInfos());
        brushScrollView.setListener(this);
    }

    private void toggleBrushPanel() {
        // Hides the panel when it is visible and shows it otherwise; the 0 given to
        // slideVisibility equals View.VISIBLE.
        if (brushScrollView.getVisibility() == View.VISIBLE) {
            hideBrushPanel();
        } else {
            brushScrollView.setVisibility(View.VISIBLE);
            AnimUtils.slideVisibility(brushScrollView, 0);
        }
    }

    private void hideBrushPanel() {
        // A panel that is already hidden is left alone so the slide-out does not run twice.
        if (brushScrollView.getVisibility() != View.VISIBLE) {
            return;
        }
        AnimUtils.slideVisibility(brushScrollView, View.INVISIBLE);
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
        // Size 3 starts selected to match the initial setBrushSize(56) further down.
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
        redoButton = findView(R.id.btn_redo);
        undoButton = findView(R.id.btn_undo);
        modeView = findView(R.id.iv_mode);
        // The pen starts selected, matching the default mosaic mode applied in addMosaicView.
        penButton.setSelected(true);


        cancelButton.setOnClickListener(clickListener);
        completeButton.setOnClickListener(clickListener);
        btnSize1.setOnClickListener(clickListener);
        btnSize2.setOnClickListener(clickListener);
        btnSize3.setOnClickListener(clickListener);
        btnSize4.setOnClickListener(clickListener);
        btnSize5.setOnClickListener(clickListener);
        penButton.setOnClickListener(clickListener);
        eraserButton.setOnClickListener(clickListener);
        undoButton.setOnClickListener(clickListener);
        redoButton.setOnClickListener(clickListener);
        colorScrollView.setListener(colorListener);
        modeView.setOnClickListener(clickListener);


        // Starts with a white pen, minimum pen size 16 and brush size 56, the same size that
        // pensize button 3 applies.
        glView = new MosaicGLSurfaceView(getContext());
        glView.setPenColor(0xFFFFFFFF);
        glView.setOperateDelegate(this);
        glView.setMinPenSize(16);
        glView.setBrushSize(56);

        if (sourceBitmap != null) {
            // The GL view goes into the container only after the bitmap has loaded; with no source
            // bitmap it is never added.
            glView.loadBitmap(sourceBitmap, true, () -> {
                addMosaicView();
            });
        }
        initBrushPanel();
        initBannerAd();
    }

    /**
     * Field initializers run at construction, so this listener already exists when initViews
     * registers it above.
     */
    private ColorScrollView.ColorSelectListener colorListener = (color, position) -> {
        setPenColorValue(color, position);
    };
    /**
     * Passes a finished result to the host, and does nothing if setHost was never called.
     */
    private void onEditResult(EditResult result) {
        if (host != null) {
            host.onItemSelected(this, result);
        }
    }

    private void addMosaicView() {
        glView.setMosaicMode();
        // Default mode before any pattern is picked; the pen button repeats these three calls
        // while selectedPattern is null.
        glView.setMosaicImagePath("maoboli");
        glView.setBrushImagePath("smudge/colorpen.png");
        imageContainer.addView(glView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Nothing has been drawn yet, so undo and redo both start disabled.
        setUndoRedoEnabled(false, false);
    }

    /**
     * One listener serves every button and dispatches on the view id; SingleClickListener supplies
     * onSingleClick.
     */
    private SingleClickListener clickListener = new SingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v.getId() == R.id.lsq_cancelButton) {
                onCancel();
            } else if (v.getId() == R.id.lsq_completeButton) {
                onComplete();
            } else if (v.getId() == R.id.btn_pensize_1) {
                // The size buttons map to brush sizes 32, 48, 56, 64 and 80 for indexes 0 to 4.
                glView.setBrushSize(32);
                selectPensize(0);
            } else if (v.getId() == R.id.btn_pensize_2) {
                glView.setBrushSize(48);
                selectPensize(1);
            } else if (v.getId() == R.id.btn_pensize_3) {
                glView.setBrushSize(56);
                selectPensize(2);
            } else if (v.getId() == R.id.btn_pensize_4) {
                glView.setBrushSize(64);
                selectPensize(3);
            } else if (v.getId() == R.id.btn_pensize_5) {
                glView.setBrushSize(80);
                selectPensize(4);
            } else if (v.getId() == R.id.btn_eraser) {
                // The brush image is reset to the default colorpen so erasing never uses a pattern
                // brush.
                glView.setEraserMode();
                glView.setBrushImagePath("smudge/colorpen.png");
                modeView.setImageResource(R.mipmap.btn_smudge_eraser);
                colorScrollView.setVisibility(View.INVISIBLE);
                penButton.setSelected(false);
                eraserButton.setSelected(true);
            } else if (v.getId() == R.id.btn_pen) {
                // Coming back from the eraser restores the last pattern if there is one, otherwise
                // the default mosaic settings from addMosaicView.
                if (selectedPattern != null) {
                    applyPattern(selectedPattern);
                    modeView.setImageBitmap(selectedPattern.getIconBitmap());
                } else {
                    glView.setMosaicMode();
                    glView.setMosaicImagePath("maoboli");
                    glView.setBrushImagePath("smudge/colorpen.png");
                    modeView.setImageResource(R.mipmap.gr_smudge);
                }
                colorScrollView.setVisibility(View.INVISIBLE);
                penButton.setSelected(true);
                eraserButton.setSelected(false);
            }  else if (v.getId() == R.id.btn_undo) {
                undo();
            } else if (v.getId() == R.id.btn_redo) {
                redo();
            } else if (v.getId() == R.id.iv_mode) {
                onModeClick();
            }
        }
    };

    private void setPenColorValue(int color, int position) {
        glView.setPenColor(color);
    }

    /**
     * Redo comes first in the parameter order. A disabled button is dimmed to half alpha, e.g.
     * undo false gives enabled false and alpha 0.5.
     */
    private void setUndoRedoEnabled(boolean redo, boolean undo) {
        undoButton.setEnabled(undo);
        undoButton.setAlpha(undo?1.0f:0.5f);
        redoButton.setEnabled(redo);
        redoButton.setAlpha(redo?1.0f:0.5f);
    }

    /**
     * Runs on the thread started in onBitmapSelected; the result carries only the bitmap into the
     * base class's saveResult.
     */
    private void emitBitmap(Bitmap bitmap) {
        EditResult result =  new EditResult();
        result.bitmap = bitmap;
        saveResult(result);
    }


    /**
     * Calls the host directly, without the runOnUi hop that onSaveFinished uses.
     */
    @Override
    protected void onSaveStart(EditResult result) {
        if (host != null) {
            host.onItemSelected(this, result);
        }
    }

    private void loadSourceBitmap() {
        // A null result is allowed; initViews then skips the GL setup.
        sourceBitmap = loadBitmap();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout id is set before delegating, so it is already in place when the base class's
        // onCreateView runs.
        setLayoutRes(getLayoutId());
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    @Override
    protected void onSaveFinished(EditResult result) {
        // Unlike onSaveStart, the host notification is posted with runOnUi, so the host hears of
        // the finished result on the UI thread.
        runOnUi(()->{
            onEditResult(result);
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the fragment's pause to the GL view once that view exists.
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
     * Nothing receives results until this is set; onSaveStart and onSaveFinished both skip a null
     * host.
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
