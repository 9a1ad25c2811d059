/*
 * Runs a live camera screen with a filtered preview, a toolbar that cycles the preview ratio,
 * flash, guide grid and active camera, and a two-level filter picker made of a group strip and a
 * per-group filter list with a strength slider. onCreate reads the screen size and binds views,
 * then wires the surface view and calls initCamera, whose one-shot layout listener applies the
 * first ratio step. Image bytes handed to J0 are rotated, cropped to the current ratio and
 * filtered on a background thread, then saved. Their paths are appended to two parallel lists that
 * feed the preview screen. onResume empties those lists, and onActivityResult refreshes groups or
 * drops deleted photos.
 */
package com.velritia.collage.ui.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.velritia.collage.filter.FilterGroup;
import com.velritia.collage.filter.FilterInfo;
import com.velritia.collage.filter.FilterItemListener;
import com.velritia.collage.filter.FilterLoader;
import com.velritia.collage.filter.FilterManager;
import com.velritia.collage.ui.custom.TextSeekBar;
import com.velritia.collage.ui.custom.filter.CustomFilterMaterialActivity;
import com.velritia.collage.ui.custom.filter.view.CVFilterFolderScrollView;
import com.velritia.collage.ui.custom.filter.view.CVFilterScrollView;
import com.velritia.collage.ui.tusdk.PhotosPreviewActivity;
import com.velritia.collage.util.DensityUtil;
import com.velritia.collage.util.LogUtil;
import com.velritia.collage.util.PhotoStorage;
import com.velritia.collage.util.ui.SingleClickListener;
import com.velritia.collagemaker.R;
import com.velritia.photoselector.util.ScreenUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.cyberagent.android.gpuimage.camera.export.BeautyCameraGLSurfaceView;
import jp.co.cyberagent.android.gpuimage.camera.export.CameraGLSurfaceView;
import jp.co.cyberagent.android.gpuimage.export.CameraCaptureActivity;
import jp.co.cyberagent.android.gpuimage.export.GPUImage;
import jp.co.cyberagent.android.gpuimage.export.a_2;
import jp.co.cyberagent.android.gpuimage.grafika.filter.export.e_2;
import jp.co.cyberagent.android.gpuimage.grafika.filter.export.g_2;

/**
 * The surface view is given this activity through setCameraCaptureCallBack and
 * setCameraOperateCallBack in onCreate, so the r_2 and s_2 overrides below run as its callbacks.
 */
public class RealTimeCameraActivity extends CameraCaptureActivity implements CameraGLSurfaceView.r_2, CameraGLSurfaceView.s_2, SeekBar.OnSeekBarChangeListener, CVFilterFolderScrollView.FilterFolderListener {

    //layout
    private FrameLayout cameraContainer;

    private RelativeLayout bottomBar;
    private ImageView closeButton;
    private ImageView ratioButton;
    private ImageView guideLineButton;
    private ImageView flashButton;
    private ImageView switchButton;
    private ImageView captureButton;
    private FrameLayout filterButton;
    private FrameLayout filterBackButton;
    private ImageView filterBackIcon;
    private ImageView filterIcon;

    private FrameLayout filterConfigView;
    private RelativeLayout filterConfigLayout;
    private RelativeLayout filterContentLayout;
    /**
     * Its height is set to fitBlackHeight in the 4:3 and 1:1 ratios and to 0 in fullscreen by
     * switchPreviewRatio.
     */
    private FrameLayout fitBlackLayout;

    private FrameLayout subFilterContainer;
    private TextSeekBar filterSeekBar;
    private CVFilterScrollView filterScrollView;

    //Filter Folder List View
    private CVFilterFolderScrollView filterFolderScrollView;

    /**
     * Resized and offset by switchPreviewRatio so the grid covers only the visible preview area.
     */
    private TGuideGridView guideLineView;

    //filter and camera
    private final e_2.b_2 defaultFilterType = e_2.b_2.BEAUTYCAM_FILTER_SOFTEN;
    /**
     * Compared with defaultFilterType at capture; an extra filter pass runs only when this is
     * non-null and differs from the default.
     */
    private e_2.b_2 selectedFilterType;

    /**
     * Placeholder sizes until initScreenSize overwrites them with the real screen size in
     * onCreate.
     */
    private int screenWidth = 640;
    private int screenHeight = 960;
    private int cameraWidth = 640;
    private int cameraHeight = 640;
    /**
     * Height of the black filler in the framed ratios, computed once in initScreenSize.
     */
    private int fitBlackHeight = 0;

    /**
     * Shared 0..1 strength for the live preview (through d.setFilterLevel) and for every extra
     * filter pass in J0; the slider starts at 90 to match.
     */
    private float filterLevel = 0.9f;
    /**
     * Strength of the soften pass that J0 applies to every capture.
     */
    private float softenLevel = 0.7f;
    /**
     * -1 until a filter is picked, 0 after the first list entry is tapped, and otherwise the
     * picked filter's id; J0 applies a filter program only when this is above 0.
     */
    private int selectedFilterId = -1;
    private int lastFilterId = -1;
    private ArrayList<FilterGroup> filterGroups = new ArrayList<>();
    /**
     * Position in the flash cycle; switchFlashMode advances it, and updateFlashIcon reads it as 0
     * auto, 1 off, 2 on.
     */
    private int flashModeIndex = 0;
    private boolean guideLineVisible = false;
    /**
     * Starts at fullscreen so that the first switchPreviewRatio call from initCamera lands on 4:3,
     * the ratio initCamera already sets on d.
     */
    private CameraGLSurfaceView.q_2 previewRatio = CameraGLSurfaceView.q_2.Ratio_fullscreen;

    /**
     * Passed to getFilterProgram at capture; switchPreviewRatio sets it to 0.75, 1.0 or
     * width/height depending on the ratio.
     */
    private float filterScale = 1.0f;
    private ArrayList<e_2.b_2> allFilters = new ArrayList<>();

    /**
     * Kept in step with filteredPhotoPaths: J0 appends to both together, and onActivityResult
     * removes the same index from both, so index i in each list refers to the same shot.
     */
    private ArrayList<String> rawPhotoPaths = new ArrayList<String>();
    private ArrayList<String> filteredPhotoPaths = new ArrayList<String>();

    /**
     * Routes toolbar taps by view id; ids not listed fall through to the default case and do
     * nothing.
     */
    SingleClickListener clickListener = new SingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.lsq_closeButton:
                    closeCamera();
                    break;
                case R.id.lsq_ratioButton:
                    switchPreviewRatio();
                    break;
                case R.id.lsq_guideLineButton:
                    toggleGuideLine();
                    break;
                case R.id.lsq_flashButton:
                    switchFlashMode();
                    break;
                case R.id.lsq_switchButton:
                    switchCamera();
                    break;
                case R.id.lsq_captureButton:
                    takePhoto();
                    break;
                case R.id.lsq_filterButton:
                    toggleFilterView();
                    break;
                case R.id.btn_filter_back:
                    hideFilterFolder();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Holds the window brightness read just before setScreenBrightness overwrites it.
     */
    private float screenBrightness = 180.0f;
    /**
     * Runs the decode, crop, filter and save work of J0 off the UI thread; a cached pool lets
     * several captures be processed at once.
     */
    ExecutorService cachedExecutor = Executors.newCachedThreadPool();
    /**
     * Held so a new fade or slide can cancel the one still running on the same view.
     */
    private AlphaAnimation fadeAnimation = null;
    private TranslateAnimation slideAnimation = null;

    /**
     * Returns the sensor orientation in degrees that J0 rotates each capture by.
     */
    private int getCameraOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        int cameraCount = Camera.getNumberOfCameras();
        // Camera.CameraInfo uses facing 1 for CAMERA_FACING_FRONT and 0 for CAMERA_FACING_BACK, so
        // d.h() decides which one is looked for.
        int targetCameraId = d.h() ? 1 : 0;

        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.getCameraInfo(camIdx, info);
            if (info.facing == targetCameraId) {
                break;
            }
        }
        // When no camera matches, info keeps the last camera read; with zero cameras it keeps its
        // default orientation of 0.
        return info.orientation;
    }

    /**
     * filterId is the list position from the scroll view listener, while filterInfo.getFilterId()
     * is the filter's own id.
     */
    private void selectFilter(FilterInfo filterInfo, int filterId)
    {
        // Position 0 resets to the default filter type and hides the config panel rather than
        // selecting a filter program.
        if(filterId == 0)
        {
            selectedFilterId = 0;
            selectedFilterType = defaultFilterType;
            d.K(filterInfo, filterInfo.getName());
            filterConfigView.setVisibility(View.INVISIBLE);
            return;
        }

        // tapping the selected filter again toggles its config panel
        if(filterInfo.getFilterId() == selectedFilterId)
        {
            if(filterConfigView.getVisibility() == View.VISIBLE)
                filterConfigView.setVisibility(View.INVISIBLE);
            else
                filterConfigView.setVisibility(View.VISIBLE);
            return;
        }

        // A different filter is applied to the preview first, and its id is stored afterwards for
        // J0 to use at capture.
        d.K(filterInfo, filterInfo.getName());

        selectedFilterId = filterInfo.getFilterId();
    }
    /**
     * Passes both path lists, so the preview screen gets the filtered and the soften-only file for
     * each shot in matching order.
     */
    private void openPhotosPreview() {
        PhotosPreviewActivity.start(this, filteredPhotoPaths, rawPhotoPaths);
    }

    private void showSubFilterContainer()
    {
        subFilterContainer.setVisibility(View.VISIBLE);
    }

    private void hideSubFilterContainer()
    {
        subFilterContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * Makes both layouts visible at once and then slides the content up from 100 dp below its
     * place over 350 ms.
     */
    private void showFilterView() {
        LogUtil.log("showFilerViewAnimation");
        // Cancelling the previous slide keeps a pending hide from setting the layouts invisible
        // after this show.
        Animation preAnimation = slideAnimation;
        if (preAnimation != null) preAnimation.cancel();

        filterContentLayout.setVisibility(View.VISIBLE);
        filterConfigLayout.setVisibility(View.VISIBLE);

        slideAnimation = new TranslateAnimation(0.0f, 0.0f, ScreenUtil.dpToPx(this, 100f), 0.0f);
        slideAnimation.setFillAfter(false);
        slideAnimation.setDuration(350);
        slideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                LogUtil.log("showFilerViewAnimation onStart");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                LogUtil.log("onAnimationEnd onStart");
                filterContentLayout.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // The old animation is cleared before the new one is attached, so only one slide is bound
        // to the view.
        filterContentLayout.clearAnimation();
        filterContentLayout.setAnimation(slideAnimation);
    }

    /**
     * Hides the config panel at once, then slides the content down 100 dp and hides both layouts
     * only when the slide ends, so the slide stays visible.
     */
    private void hideFilterViewAnimated() {
        LogUtil.log("hideFilterViewAnimation");
        Animation preAnimation = slideAnimation;
        if (preAnimation != null) preAnimation.cancel();

        filterConfigView.setVisibility(View.INVISIBLE);
        slideAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f, ScreenUtil.dpToPx(this, 100f));
        slideAnimation.setFillAfter(false);
        slideAnimation.setDuration(350);
        slideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                LogUtil.log("hideFilterViewAnimation onStart");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                LogUtil.log("hideFilterViewAnimation onEnd");
                filterContentLayout.clearAnimation();
                filterContentLayout.setVisibility(View.INVISIBLE);
                filterConfigLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        filterContentLayout.clearAnimation();
        filterContentLayout.setAnimation(slideAnimation);
    }

    /**
     * Has two paths: one that applies a reported flash mode to the camera, and one that only
     * cycles the icon through three states.
     */
    private void switchFlashMode() {
        //dynamic flashlight
        ArrayList<String> lightFlashList = d.getFlashLightList();
        // When the device reports flash modes and the back camera is in use, the mode at the
        // current index is applied and then the index advances. The index wraps using the list
        // size, for example 1, 2, 0 for three modes. The icon shows the mode that was applied.
        if(lightFlashList.size() != 0 && !d.h())
        {
            // Re-clamps an index that may come from the three-step cycle below; for example, 2
            // becomes 0 for a two-mode list.
            flashModeIndex %= lightFlashList.size();
            if(lightFlashList.get(flashModeIndex).equals("auto"))
                d.setCameraFlashlight("auto");
            else if(lightFlashList.get(flashModeIndex).equals("off"))
                d.setCameraFlashlight("off");
            else if(lightFlashList.get(flashModeIndex).equals("on"))
                d.setCameraFlashlight("on");
            else if(lightFlashList.get(flashModeIndex).equals("torch"))
                d.setCameraFlashlight("torch");

            String appliedMode = lightFlashList.get(flashModeIndex);
            flashModeIndex = ++flashModeIndex % d.getFlashLightList().size();
            // The auto icon is also kept for any mode string other than on, torch or off.
            int appliedRes = R.mipmap.lsq_style_default_camera_flash_auto;
            if (appliedMode.equals("on") || appliedMode.equals("torch"))
                appliedRes = R.mipmap.lsq_style_default_camera_flash_on;
            else if (appliedMode.equals("off"))
                appliedRes = R.mipmap.lsq_style_default_camera_flash_off;
            flashButton.setImageResource(appliedRes);
            return;
        }

        // Reached when no flash modes are reported or d.h() is true. The index moves through 0, 1,
        // 2 with no mode applied, and only while d.h() is true and the capture state is one of the
        // two photo states.
        if((d.getCaptureState()
                == CameraGLSurfaceView.o_2.STATE_CONTINUOUS_PHOTO
                || d.getCaptureState()
                == CameraGLSurfaceView.o_2.STATE_TAKE_PHOTO)
                && d.h())
        {
            flashModeIndex = ++flashModeIndex % 3;
            updateFlashIcon();
        }
    }

    /**
     * Uses filterConfigLayout's visibility as the open or closed state of the filter panel.
     */
    private void toggleFilterView() {
        LogUtil.log("handleFilterAction");
        if (filterConfigLayout.getVisibility() == View.VISIBLE) {
            hideFilterViewAnimated();
        } else {
            showFilterView();
        }
    }

    /**
     * Keeps the flag, the grid view and the button icon in agreement; the pressed icon shows while
     * the grid is visible.
     */
    private void toggleGuideLine() {
        guideLineVisible = !guideLineVisible;
        guideLineView.setGuideLineViewState(guideLineVisible);
        guideLineButton.setImageResource(guideLineVisible ? R.mipmap.lsq_style_default_camera_guideline_dn : R.mipmap.lsq_style_default_camera_guideline);
    }

    /**
     * Cycles fullscreen to 4:3 to 1:1 and back to fullscreen, then resizes the guide grid and the
     * black filler to the new preview area and pushes the ratio to d.
     */
    private void switchPreviewRatio() {
        int nextWidth = screenWidth;
        int nextHeight = screenHeight;
        int topMargin = 0;
        int fitBlackTop = 0;
        if (this.previewRatio ==
                CameraGLSurfaceView.q_2.Ratio_fullscreen) {
            this.previewRatio =
                    CameraGLSurfaceView.q_2.Ratio_four2three;
            filterScale = 0.75f;
            topMargin = 0;
            fitBlackTop = fitBlackHeight;
            // For example, a 1080 px wide screen gives a 1080 x 1440 grid for 4:3.
            nextHeight = nextWidth * 4 / 3;
            bottomBar.setBackgroundColor(getResources().getColor(R.color.basic_black));
        } else if (this.previewRatio ==
                CameraGLSurfaceView.q_2.Ratio_one2one) {
            this.previewRatio =
                    CameraGLSurfaceView.q_2.Ratio_fullscreen;
            nextWidth = screenWidth;
            nextHeight = screenHeight;
            topMargin = 0;
            // For example, 1080 x 1920 gives a filterScale of 0.5625.
            filterScale = (float) nextWidth / nextHeight;
            bottomBar.setBackgroundColor(getResources().getColor(R.color.black_transparent36));
        } else if (this.previewRatio ==
                CameraGLSurfaceView.q_2.Ratio_four2three) {
            this.previewRatio =
                    CameraGLSurfaceView.q_2.Ratio_one2one;
            filterScale = 1.0f;

            // For 1:1 the grid is width x width and moved down by a sixth of the width; 1080 gives
            // a 1080 x 1080 grid 180 px down.
            topMargin = nextWidth / 6;
            fitBlackTop = fitBlackHeight;
            nextHeight = nextWidth;
            bottomBar.setBackgroundColor(getResources().getColor(R.color.basic_black));
        }

        FrameLayout.LayoutParams guideLineParams =
                (FrameLayout.LayoutParams) guideLineView.getLayoutParams();
        guideLineParams.width = nextWidth;
        guideLineParams.height = nextHeight;
        guideLineParams.topMargin = topMargin;
        guideLineView.requestLayout();

        RelativeLayout.LayoutParams fitBlackParams =
                (RelativeLayout.LayoutParams) fitBlackLayout.getLayoutParams();
        // fitBlackTop stays 0 in the fullscreen branch, which collapses the filler.
        fitBlackParams.height = fitBlackTop;
        fitBlackLayout.requestLayout();

        // d is updated before updateFilterBackIcon because that method reads the ratio back from
        // d.getPreviewRatio().
        d.setPreviewRatio(previewRatio);
        d.N(previewRatio);

        updateRatioIcon();

        updateFilterBackIcon();
    }

    /**
     * Fills the filter list with the filters of one group and shows the list container; the caller
     * hides the group strip.
     */
    private void loadFilterGroup(int groupId) {
        FilterGroup subGroup = FilterManager.getInstance().findGroupById(groupId);
        filterScrollView.setFilterData(subGroup.filterInfos);
        filterScrollView.setFilterData(subGroup.filterInfos);
        showSubFilterContainer();
    }

    /**
     * Returns from a group's filter list to the group strip and closes the config panel as well.
     */
    private void hideFilterFolder()
    {
        hideSubFilterContainer();
        filterConfigView.setVisibility(View.INVISIBLE);
        filterFolderScrollView.setVisibility(View.VISIBLE);
    }

    /**
     * The display orientation is computed for the opposite of the current d.h() value, before t()
     * and d.y run.
     */
    private void switchCamera() {
        d.setCamDisplayOrientation(a_2.c(this, !d.h()));
        t();
        d.y(d.h(), false);
        d.setIsTakingPhoto(false);
    }

    /**
     * Sets filter strengths and the default filter on d, sizes the camera to the full screen, and
     * starts in photo state with a 4:3 ratio.
     */
    private void initCamera() {
        d.setSoftVirtualOpen(false);
        d.setUseAutoFocus(true);

        d.setFilterLevel(filterLevel);
        d.setSoftenLevel(softenLevel);

        d.setFilterType(defaultFilterType);
        cameraWidth = screenWidth;
        cameraHeight = screenHeight;
        d.M(0.047058824f,0.07058824f,0.09803922f);
        d.A(cameraWidth, cameraHeight);
        d.setCaptureState(CameraGLSurfaceView.o_2.STATE_TAKE_PHOTO);
        d.setPreviewRatio(CameraGLSurfaceView.q_2.Ratio_four2three);
        d.N(CameraGLSurfaceView.q_2.Ratio_four2three);
        // The listener removes itself on its first call, so the grid reset and the ratio step run
        // once, after the container has been laid out.
        cameraContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                cameraContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                FrameLayout.LayoutParams guideParams = (FrameLayout.LayoutParams) guideLineView.getLayoutParams();
                guideParams.width = screenWidth;
                guideParams.height = screenHeight;
                guideParams.topMargin = 0;
                guideLineView.requestLayout();
                // With previewRatio still at fullscreen, this step moves it to 4:3 and sizes the
                // grid and the black filler to match.
                switchPreviewRatio();
            }
        });
    }

    /**
     * Starts with both panels hidden and forwards list taps to selectFilter with the tapped
     * position.
     */
    private void initFilterListener() {
        filterConfigView.setVisibility(View.INVISIBLE);
        subFilterContainer.setVisibility(View.INVISIBLE);

        filterScrollView.setListener(new FilterItemListener() {
            @Override
            public void onFilterSelected(FilterInfo filter, int pos) {
                selectFilter(filter, pos);
            }
        });
    }

    /**
     * Gives the strip the same filterGroups list that reloadFilterGroups later clears and refills.
     */
    private void initFilterFolderView() {
        filterFolderScrollView = (CVFilterFolderScrollView) findViewById(R.id.filter_group_scroll_view);
        filterFolderScrollView.setItemClickListener(this);
        filterFolderScrollView.setGroupInfos(filterGroups);
    }

    /**
     * Must run after setContentView, because it looks up views from the inflated layout and
     * attaches the click and slider listeners.
     */
    private void bindViews() {
        cameraContainer = (FrameLayout) findViewById(R.id.ly_camera_container);

        filterConfigLayout = (RelativeLayout) findViewById(R.id.ly_filter_config);
        filterContentLayout = (RelativeLayout) findViewById(R.id.ly_filter_content);
        filterConfigView = (FrameLayout) findViewById(R.id.filter_config_view);
        fitBlackLayout = (FrameLayout) findViewById(R.id.ly_fit_black);

        bottomBar = (RelativeLayout) findViewById(R.id.lsq_bottomBar);
        closeButton = (ImageView) findViewById(R.id.lsq_closeButton);
        ratioButton = (ImageView) findViewById(R.id.lsq_ratioButton);
        guideLineButton = (ImageView) findViewById(R.id.lsq_guideLineButton);
        flashButton = (ImageView) findViewById(R.id.lsq_flashButton);
        switchButton = (ImageView) findViewById(R.id.lsq_switchButton);
        captureButton = (ImageView) findViewById(R.id.lsq_captureButton);
        filterButton = (FrameLayout) findViewById(R.id.lsq_filterButton);
        filterBackButton = (FrameLayout) findViewById(R.id.btn_filter_back);
        filterBackIcon = (ImageView) findViewById(R.id.iv_filter_back);

        filterSeekBar = (TextSeekBar) findViewById(R.id.filter_seek_bar);
        // The slider listener is attached only after the initial progress is set, so the starting
        // value of 90 never reaches onProgressChanged.
        filterSeekBar.setProgress(90);
        filterSeekBar.setMax(100);
        filterSeekBar.setOnSeekBarChangeListener(this);
        filterScrollView = (CVFilterScrollView) findViewById(R.id.filter_scroll_view);
        subFilterContainer = (FrameLayout) findViewById(R.id.sub_filter_container);

        filterIcon = (ImageView) findViewById(R.id.iv_filter);

        guideLineView = (TGuideGridView) findViewById(R.id.guide_line_view);
        guideLineView.setGuideLineColor(Color.WHITE);
        guideLineView.setGuideLineViewState(false);

        //clickListeners
        closeButton.setOnClickListener(clickListener);
        ratioButton.setOnClickListener(clickListener);
        guideLineButton.setOnClickListener(clickListener);
        flashButton.setOnClickListener(clickListener);
        switchButton.setOnClickListener(clickListener);
        captureButton.setOnClickListener(clickListener);
        filterButton.setOnClickListener(clickListener);
        filterBackButton.setOnClickListener(clickListener);

        // The folder view relies on filterGroups, which initScreenSize has already filled by the
        // time onCreate calls this method.
        initFilterFolderView();
        initFilterListener();
    }

    private void takePhoto() {
        d.G();
    }

    private void closeCamera() {
        finish();
    }

    /**
     * Measures the screen and loads the filter list and visible groups, so it must run before
     * bindViews uses filterGroups.
     */
    private void initScreenSize() {
        screenWidth = ScreenUtil.getScreenWidth(this);
        screenHeight = ScreenUtil.getScreenHeight(this);
        // The filler is the height left under a 4:3 area minus 164 dp. On a 1080 x 2340 screen the
        // 4:3 area is 1440 px, leaving 900 px; if dp2px(164) returns 492, the filler is 408 px.
        if (screenHeight > screenWidth * 4 / 3.0f) {
            fitBlackHeight = (int) (screenHeight - screenWidth * 4 / 3.0f - DensityUtil.dp2px(164.0f));
        } else {
            fitBlackHeight = 0;
        }

        allFilters.addAll(FilterLoader.getInstance().getFilters());
        filterGroups.addAll(FilterManager.getInstance().getVisibleGroups());
    }

    /**
     * Uses the white back icon only for the fullscreen ratio, matching the see-through bar
     * background set for that ratio.
     */
    private void updateFilterBackIcon() {
        boolean isFullscreenPreview = d.getPreviewRatio()
                == CameraGLSurfaceView.q_2.Ratio_fullscreen;
        int backRes = isFullscreenPreview ?
                R.mipmap.btn_filter_back_w
                : R.mipmap.btn_filter_back;
        filterBackIcon.setImageResource(backRes);
    }

    /**
     * Refills the list in place so the strip keeps the same list object; the null check covers
     * calls before the strip is bound.
     */
    private void reloadFilterGroups() {
        filterGroups.clear();
        filterGroups.addAll(FilterManager.getInstance().getVisibleGroups());
        if (filterFolderScrollView != null) {
            filterFolderScrollView.setGroupInfos(filterGroups);
        }
    }

    /**
     * Does nothing while d.getCamera() returns null; otherwise it restarts the preview and clears
     * the taking-photo flag.
     */
    private void restartPreview() {
        if (d.getCamera() != null) {
            d.getCamera().startPreview();
            d.setIsTakingPhoto(false);
        }
    }

    /**
     * Index 2 maps to the on icon, 1 to off, and any other value to auto.
     */
    private void updateFlashIcon() {
        int flashRes = R.mipmap.lsq_style_default_camera_flash_auto;
        if (flashModeIndex == 2) {
            flashRes = R.mipmap.lsq_style_default_camera_flash_on;
        } else if (flashModeIndex == 1) {
            flashRes = R.mipmap.lsq_style_default_camera_flash_off;
        }

        if (flashButton != null) flashButton.setImageResource(flashRes);
    }

    /**
     * Fullscreen uses the original icon, 1:1 the square icon and 4:3 the 3:4 icon; any other ratio
     * keeps the original icon.
     */
    private void updateRatioIcon() {
        int ratioRes = R.mipmap.lsq_style_default_camera_ratio_orgin;
        if (previewRatio ==
                CameraGLSurfaceView.q_2.Ratio_fullscreen) {
            ratioRes = R.mipmap.lsq_style_default_camera_ratio_orgin;
        } else if (previewRatio ==
                CameraGLSurfaceView.q_2.Ratio_one2one) {
            ratioRes = R.mipmap.lsq_style_default_camera_ratio_1_1;
        } else if (previewRatio ==
                CameraGLSurfaceView.q_2.Ratio_four2three) {
            ratioRes = R.mipmap.lsq_style_default_camera_ratio_3_4;
        }
        ratioButton.setImageResource(ratioRes);
    }

    /**
     * Maps a 0..255 level to the window's 0..1 brightness scale.
     */
    private void setScreenBrightness(int brightness) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        screenBrightness = params.screenBrightness;

        // brightness 0 --> 255
        float brValue = 1f / 255f;
        // For example, 128 gives about 0.502 and 255 gives 1.0.
        params.screenBrightness = brValue * (float) brightness;
        getWindow().setAttributes(params);

        LogUtil.log("screenBrightness = " + screenBrightness);
    }

    /**
     * Paired with restartPreview in onResume; the null check skips both when there is no camera.
     */
    private void stopCameraPreview() {
        if (d.getCamera() != null) {
            d.getCamera().stopPreview();
        }
    }

    /**
     * A null view or a negative duration does nothing.
     */
    public void fadeOutView(final View targetView, int duration) {
        if (targetView != null && duration >= 0) {
            Animation preAnimation = fadeAnimation;
            if (preAnimation != null) preAnimation.cancel();

            fadeAnimation = new AlphaAnimation(1f, 0f);
            fadeAnimation.setDuration(duration);
            fadeAnimation.setFillAfter(false);
            fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Alpha is restored before hiding, so the view is fully opaque when it is next
                    // made visible.
                    targetView.setAlpha(1f);
                    targetView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            targetView.startAnimation(fadeAnimation);
        }
    }


    /**
     * May be called off the UI thread, so the icon update is posted to it.
     */
    @Override
    public void B() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateFlashIcon();
            }
        });
    }

    @Override
    public void O0(boolean oom) {
    }

    /**
     * Clears the switching flag on d once this callback arrives.
     */
    @Override
    public void C0() {
        d.setIsSwitchCamera(false);
    }

    @Override
    public void S(String msg, Exception e) {

    }

    @Override
    public void m(final Bitmap bitmap)
    {

    }

    @Override
    protected Bitmap g(float time) {
        return null;
    }

    @Override
    protected void h() {

    }

    @Override
    public void i(boolean success) {

    }

    @Override
    public void p(int textureId) {

    }

    /**
     * Decodes the bytes, rotates them by the sensor orientation and crops to the preview ratio. It
     * then applies the soften pass, saves a temp copy, applies any further filters and saves the
     * final file. Errors are printed and the shot is dropped without a preview.
     */
    @Override
    public void J0(final byte[] data) {
        cachedExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A decode that returns null ends the task quietly, and no paths are recorded.
                    Bitmap captureBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    if (captureBitmap == null) {
                        return;
                    }

                    // Rotation is applied before the mirror, so the horizontal flip used when
                    // d.h() is true acts on the upright image.
                    Matrix captureRotateMatrix = new Matrix();
                    captureRotateMatrix.postRotate(getCameraOrientation());
                    if (d.h()) {
                        captureRotateMatrix.postScale(-1f, 1f);
                    }
                    captureBitmap = Bitmap.createBitmap(
                            captureBitmap,
                            0,
                            0,
                            captureBitmap.getWidth(),
                            captureBitmap.getHeight(),
                            captureRotateMatrix,
                            true
                    );

                    // crop the capture to the current preview ratio
                    int cropX = 0;
                    // The 4:3 ratio matches neither branch below, so it keeps the whole frame.
                    int cropY = 0;
                    int captureWidth = captureBitmap.getWidth();
                    int captureHeight = captureBitmap.getHeight();

                    // The square is cut from the centre of the longer side; a 3000 x 4000 frame
                    // gives cropY 500 and a 3000 x 3000 result.
                    if (d.getPreviewRatio() ==
                            CameraGLSurfaceView.q_2.Ratio_one2one) {
                        if (captureWidth > captureHeight) {
                            cropX = (captureWidth - captureHeight) / 2;
                            captureWidth = captureHeight;
                        } else {
                            cropY = (captureHeight - captureWidth) / 2;
                            captureHeight = captureWidth;
                        }
                    } else if (d.getPreviewRatio()
                            == CameraGLSurfaceView.q_2.Ratio_fullscreen) {
                        // For a 1080 x 1920 screen the target is 0.5625. A 3000 x 4000 frame
                        // (0.75) is wider, so width becomes 2250 and cropX becomes 375.
                        float targetRatio = 1.0f * screenWidth / screenHeight;
                        float bitmapRatio = 1.0f * captureWidth / captureHeight;
                        if (bitmapRatio >= targetRatio) {
                            float targetWidth = captureHeight * targetRatio;
                            cropX = (int) ((captureWidth - targetWidth) / 2f);
                            captureWidth = (int) targetWidth;
                        } else {
                            float targetHeight = captureWidth / targetRatio;
                            cropY = (int) (captureHeight - targetHeight) / 2;
                            captureHeight = (int) targetHeight;
                        }
                    }

                    // Odd sizes lose one pixel, for example 2251 becomes 2250; the crop origin
                    // stays the same, so the pixel is taken from the right or bottom edge.
                    captureWidth = captureWidth % 2 == 1 ? captureWidth - 1
                            : captureWidth;
                    captureHeight = captureHeight % 2 == 1 ? captureHeight - 1
                            : captureHeight;
                    captureBitmap = Bitmap.createBitmap(
                            captureBitmap,
                            cropX,
                            cropY,
                            captureWidth,
                            captureHeight
                    );

                    // The soften pass runs on every capture, with softenLevel as its strength,
                    // before any selected filter.
                    GPUImage imageFilter = new GPUImage(RealTimeCameraActivity.this);
                    g_2 softenFilter = e_2.b(getBaseContext(), defaultFilterType);
                    softenFilter.M(softenLevel);
                    softenFilter.J(false);
                    imageFilter.z(softenFilter);
                    Bitmap filteredBitmap = imageFilter.m(captureBitmap);
                    // This temp file holds the image after the soften pass only, and its path goes
                    // into rawPhotoPaths.
                    File rawTempFile = PhotoStorage.saveTempBitmap(filteredBitmap);

                    // This pass uses filterLevel and runs only when a non-default filter type is
                    // set.
                    if (selectedFilterType != null &&
                            selectedFilterType != defaultFilterType) {
                        g_2 filter = e_2.b(getBaseContext(), selectedFilterType);
                        if (filter != null) {
                            filter.C(filterLevel);
                            filter.J(false);
                            imageFilter.z(filter);
                            filteredBitmap = imageFilter.m(filteredBitmap);
                        }
                    }

                    // The picked filter's program is built with the ratio-dependent filterScale
                    // and applied on top of the earlier passes.
                    if(selectedFilterId > 0)
                    {
                        FilterInfo filter = FilterManager.getInstance().findFilterById(selectedFilterId);
                        g_2 proFilter = filter.getFilterProgram(filterScale);
                        if(proFilter != null)
                        {
                            proFilter.C(filterLevel);
                            proFilter.J(false);
                            imageFilter.z(proFilter);
                            filteredBitmap = imageFilter.m(filteredBitmap);
                        }
                    }

                    // The final image is saved and announced to the media scanner before the UI
                    // thread is told about it.
                    File photoFile = PhotoStorage.saveBitmapWithTimestamp(filteredBitmap);
                    PhotoStorage.notifyMediaScanner(photoFile.getAbsolutePath(), RealTimeCameraActivity.this);
                    // Both lists are changed only on the UI thread, the same thread as
                    // onActivityResult, so the paired append and removal never interleave.
                    runOnUiThread(() -> {
                        rawPhotoPaths.add(rawTempFile.getAbsolutePath());
                        filteredPhotoPaths.add(photoFile.getAbsolutePath());
                        openPhotosPreview();
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A group whose id FilterManager knows opens its filter list; any other entry opens the
     * material screen instead.
     */
    @Override
    public void onFilterClick(FilterGroup filterGroup) {
        if (filterGroup == null) {
            return;
        }

        if (FilterManager.getInstance().hasGroupId(filterGroup.groupId)) {
            LogUtil.log("open folder");
            loadFilterGroup(filterGroup.groupId);
            filterFolderScrollView.setVisibility(View.INVISIBLE);
        } else {
            CustomFilterMaterialActivity.launchFrom(this, true);
        }
    }

    /**
     * Opens the same material screen as an unknown group does.
     */
    @Override
    public void onAllClick() {
        CustomFilterMaterialActivity.launchFrom(this, true);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Progress 0..100 becomes a 0..1 strength and goes live at once, for example 90 gives 0.9.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        filterLevel = seekBar.getProgress() / 100.0f;
        d.setFilterLevel(filterLevel);
    }

    /**
     * Only the field is updated here, because onProgressChanged has already passed the value to d.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        filterLevel = seekBar.getProgress() / 100.0f;
    }

    /**
     * Order matters: the window setup, layout, screen size and views come first, then the surface
     * view is wired, then the capture state is set and initCamera runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_real_time_camera);

        // The screen size must be known before bindViews and before the sizes passed to e(...) and
        // initCamera.
        initScreenSize();
        bindViews();
        BeautyCameraGLSurfaceView cameraSurfaceView = (BeautyCameraGLSurfaceView) findViewById(R.id.camera_surfaceView);
        cameraSurfaceView.setCameraCaptureCallBack(this);
        cameraSurfaceView.setCameraOperateCallBack(this);
        f(cameraSurfaceView, this, true);
        d.setNeedTestFPS(true);
        d.setSoundOn(false);

        e(screenWidth, screenHeight, CameraGLSurfaceView.o_2.STATE_TAKE_PHOTO);
        initCamera();
    }

    /**
     * Each return to this screen starts a new session: temp files and both path lists are cleared,
     * the preview restarts and groups are reloaded in case they changed elsewhere.
     */
    @Override
    protected void onResume() {
        // The display orientation is set on d before super.onResume runs.
        d.setCamDisplayOrientation(a_2.c(this, d.h()));

        super.onResume();
        PhotoStorage.clearTempFiles();
        filteredPhotoPaths.clear();
        rawPhotoPaths.clear();
        restartPreview();
        reloadFilterGroups();
    }

    /**
     * Stops the preview that onResume restarts.
     */
    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.log(RealTimeCameraActivity.class.getSimpleName()+" onStop");
        stopCameraPreview();
    }

    /**
     * Results other than RESULT_OK are ignored. Request 1003 refreshes the group strip and may
     * open a group, and request 1005 removes deleted photos from the path lists.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode != RESULT_OK)
            return;

        if(requestCode == 1003) {
            filterFolderScrollView.notifyGroupsChanged();
            if (data.hasExtra("GroupId")) {
                // The default of 100 is never used, because the hasExtra check comes first.
                int gid = data.getIntExtra("GroupId", 100);
                filterFolderScrollView.scrollToGroup(gid);
                loadFilterGroup(gid);
                filterFolderScrollView.setVisibility(View.INVISIBLE);
            }
        }else if(requestCode == 1005) {
            // A failure here, such as data being null, is printed and leaves the lists unchanged
            // from that point on.
            try {
                ArrayList<String> deletedItems = data.getStringArrayListExtra("DELETE_ITEMS_STRING");
                if (deletedItems == null)
                    return;

                // Each deleted path is matched against filteredPhotoPaths ignoring case, and only
                // its first match is removed.
                for(int d_index = 0; d_index < deletedItems.size(); d_index++)
                {
                    String toDeleteString = deletedItems.get(d_index);

                    for (int p_index = 0; p_index < filteredPhotoPaths.size(); p_index++) {
                        String path = filteredPhotoPaths.get(p_index);
                        if (toDeleteString.equalsIgnoreCase(path)) {
                            // The same index is removed from both lists to keep the raw and
                            // filtered paths paired.
                            rawPhotoPaths.remove(p_index);
                            filteredPhotoPaths.remove(p_index);
                            break;
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }


}
