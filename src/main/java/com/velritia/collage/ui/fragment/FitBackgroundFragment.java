/*
 * Lets the user choose an output aspect ratio and a background (solid colour, pattern, tiled image
 * or blurred photo) for placing the source photo, then renders the combined image. onCreateView
 * runs readArguments, which builds the ratio maps and reads the stored ratio index, then
 * initViews, which wires buttons owned by the host activity and restores the saved background,
 * then loadInitialPattern. Ratio taps change selectedIndex and resize the activity preview;
 * background picks arrive through onBgInfoChanged. Nothing is written to FitPrefs until the
 * complete button is pressed, which also draws the result bitmap. Cancel puts back the background
 * that was saved when the fragment was created.
 */
package com.velritia.collage.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import analytics.Analytics;

import com.velritia.collage.model.BaseResInfo;
import com.velritia.collage.model.PatternGroupInfo;
import com.velritia.collage.model.PatternInfo;
import com.velritia.collage.service.material.BackgroundGridsManager;
import com.velritia.collage.ui.common.BaseEditFragment;
import com.velritia.collage.ui.tusdk.custom.EditResult;
import com.velritia.collage.util.FitPrefs;
import com.velritia.collage.util.LogUtil;
import com.velritia.collage.util.PhotoStorage;
import com.velritia.collage.util.ui.SingleClickListener;
import com.velritia.collage.view.DragFrameLayout;
import com.velritia.collage.view.compose.ComposeModuleBgView;
import com.velritia.collage.view.compose.color.ColorPalette;
import com.velritia.collagemaker.R;
import com.velritia.collagemaker.databinding.FragmentImageFitBinding;
import com.velritia.photoselector.util.ScreenUtil;

public class FitBackgroundFragment extends BaseEditFragment implements ComposeModuleBgView.BgChangeListener, View.OnClickListener {
    public final static String FIT_TYPE = "Fit";
    private FragmentImageFitBinding binding;
    private DragFrameLayout dragLayout;
    private FrameLayout imageContainer ;
    private ImageView bgImageView;
    private PatternInfo selectedPattern;
    private boolean blurSelected = false;
    private Bitmap sourceBitmap;
    private ArrayMap<Integer, Integer> indexToViewId;
    private ArrayMap<Integer, Integer> viewIdToIndex;
    private ArrayMap<Integer, Float> aspectRatios;
    private FrameLayout selectedButton;
    private final float threshold = 0.005f;
    private int selectedIndex = 0;
    /**
     * Read once when the fragment is constructed, so cancel and restoreBackground see the values
     * from before this session. A stored colour of 0 means no colour was chosen: complete writes 0
     * for patterns and for blur.
     */
    private int savedBgColor = FitPrefs.getPhotoEditorBgColor();
    private String savedPatternName = FitPrefs.getPhotoEditorBg();

    /**
     * resId and listId stay -1 unless the arguments carry them, and loadInitialPattern does
     * nothing unless both are positive.
     */
    private int resId = -1;
    private int listId = -1;

    public static final String KEY_RES_ID = "key_resId";
    public static final String KEY_LIST_ID = "key_listId";

    /**
     * Shows the group given by listId in the background panel and marks its first pattern as
     * selected. The pattern is not drawn onto bgImageView here, but it becomes selectedPattern, so
     * pressing complete stores it.
     */
    private void loadInitialPattern() {
        if (resId <= 0 || listId <= 0) {
            return;
        }
        PatternGroupInfo groupInfo = BackgroundGridsManager.getInstance().getGroupById(listId);
        if (groupInfo == null) {
            return;
        }
        binding.viewBackground.showPatternGroup(groupInfo);
        this.selectedPattern = groupInfo.getBgInfos().get(0);
        if (this.selectedPattern == null) {
            return;
        }
        binding.viewBackground.restoreSelection(selectedPattern);
        binding.viewBackground.setGroupInfoSelectedById(groupInfo.resId);
    }

    /**
     * Returns 1 (square) for any index with no entry, for example a stored ratio preference
     * outside 0 to 11.
     */
    private float getAspectRatio(int index) {
        Float value = aspectRatios.get(index);
        if (value == null) return 1f;
        return value;
    }

    /**
     * Chooses one of three displays: no bitmap gives a plain background colour; a tiled image
     * gives a repeating background drawable with the image cleared; any other image is shown as
     * the ImageView content over black. Exceptions are only logged.
     */
    private void applyPattern(PatternInfo info) {
        try {
            Bitmap bitmap = info.getImageBitmap();
            if (bitmap == null) {
                bgImageView.setImageBitmap(null);
                bgImageView.setBackgroundColor(info.getBgColor());
            } else {
                if (info.isTiledImage) {
                    bgImageView.setImageBitmap(null);
                    BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                    drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    bgImageView.setBackground(drawable);
                } else {
                    bgImageView.setImageBitmap(null);
                    bgImageView.setBackgroundColor(Color.BLACK);
                    bgImageView.setImageBitmap(bitmap);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The blurred photo is set as the image content only. The background colour or drawable
     * underneath is left unchanged, and the analytics call cannot break the display because its
     * exceptions are caught.
     */
    private void showBlurBackground() {
        Bitmap bitmap = editActivity.getBlurBitmap();
        bgImageView.setImageBitmap(bitmap);
        try {
            Analytics.logEvent("Edit_Fit_Layout_Bg_Color", "bgColor", "Blur");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void restoreBackground() {
        // A colour with its alpha high bit set is a negative int, so any opaque saved colour takes
        // this branch. Stored colour 0 with an empty name falls through to blur, which is the pair
        // that complete writes for blur.
        if (savedBgColor < 0) {
            int row = ColorPalette.getInstance().getIdForColor(savedBgColor);
            binding.viewBackground.onColorSelected(savedBgColor, row);
            bgImageView.setBackgroundColor(savedBgColor);
        } else if (!TextUtils.isEmpty(savedPatternName)) {
            PatternInfo info = BackgroundGridsManager.getInstance().getPatternByName(savedPatternName);
            if (info != null) {
                binding.viewBackground.setGroupInfoSelected(info);
                applyPattern(info);
            } else {
                showBlurBackground();
            }
        } else {
            showBlurBackground();
        }
    }

    private void initBgModule() {
        binding.viewBackground.setOnBgChangeListener(this);
        binding.viewBackground.setActivity(editActivity);
        binding.viewBackground.enableMosaic();
    }

    /**
     * indexToViewId maps a ratio index to the icon inside its button, and viewIdToIndex maps the
     * button to that index. Both must list the same indices, because a tap goes button, then
     * index, then icon. For example btn_32 gives 5, and 5 gives iv_32 and ratio 1.5.
     */
    private void initMaps() {
        indexToViewId = new ArrayMap<>();
        indexToViewId.put(0, R.id.iv_11);
        indexToViewId.put(9, R.id.iv_12);
        indexToViewId.put(5, R.id.iv_32);
        indexToViewId.put(6, R.id.iv_23);
        indexToViewId.put(2, R.id.iv_43);
        indexToViewId.put(1, R.id.iv_34);
        indexToViewId.put(3, R.id.iv_54);
        indexToViewId.put(4, R.id.iv_45);
        indexToViewId.put(7, R.id.iv_169);
        indexToViewId.put(8, R.id.iv_916);
        indexToViewId.put(10, R.id.iv_fb);
        indexToViewId.put(11, R.id.iv_twitter);
        viewIdToIndex = new ArrayMap<>();
        viewIdToIndex.put(R.id.btn_11, 0);
        viewIdToIndex.put(R.id.btn_12, 9);
        viewIdToIndex.put(R.id.btn_32, 5);
        viewIdToIndex.put(R.id.btn_23, 6);
        viewIdToIndex.put(R.id.btn_43, 2);
        viewIdToIndex.put(R.id.btn_34, 1);
        viewIdToIndex.put(R.id.btn_54, 3);
        viewIdToIndex.put(R.id.btn_45, 4);
        viewIdToIndex.put(R.id.btn_169, 7);
        viewIdToIndex.put(R.id.btn_916, 8);
        viewIdToIndex.put(R.id.btn_fb, 10);
        viewIdToIndex.put(R.id.btn_twitter, 11);
        float[] ratios = new float[]{
                1.0F,       // 0: 1:1
                0.5F,       // 1: 1:2
                1.5F,       // 2: 3:2
                0.66666667F, // 3: 2:3
                1.33333333F, // 4: 4:3
                0.75F,      // 5: 3:4
                1.25F,      // 6: 5:4
                0.8F,       // 7: 4:5
                1.77777778F, // 8: 16:9
                2.7F,       // 9: 2.7:1
                0.5625F,     // 10: 9:16
                2F           // 11: 2:1
        };

        // Ratios are width divided by height, since renderResultBitmap derives the height as w /
        // ratio. Index 5 (3:2) takes array position 2, which is 1.5.
        aspectRatios = new ArrayMap<>();
        aspectRatios.put(0, ratios[0]);    // 0:1:1 正方形
        aspectRatios.put(9, ratios[1]);    // 1:1:2
        aspectRatios.put(5, ratios[2]);    // 2:3:2
        aspectRatios.put(6, ratios[3]);    // 3:2:3
        aspectRatios.put(2, ratios[4]);    // 4:4:3
        aspectRatios.put(1, ratios[5]);    // 5:3:4
        aspectRatios.put(3, ratios[6]);    // 6:5:4
        aspectRatios.put(4, ratios[7]);    // 7:4:5
        aspectRatios.put(7, ratios[8]);    // 8:16:9
        aspectRatios.put(10, ratios[9]);   // 9:2.7:1
        aspectRatios.put(8, ratios[10]);    // 10:9:16
        aspectRatios.put(11, ratios[11]);    // 11:2:1

    }

    // A selected pattern becomes the background; the mosaic group shows the blurred image
    @Override
    public void onBgInfoChanged(BaseResInfo info) {
        if (info instanceof PatternInfo) {
            PatternInfo patternInfo = (PatternInfo) info;
            selectedPattern = patternInfo;
            blurSelected = false;
            applyPattern(patternInfo);
        } else if (info instanceof PatternGroupInfo) {
            PatternGroupInfo patternGroupInfo = (PatternGroupInfo) info;
            // Only the mosaic group changes the background. Selecting any other group leaves
            // selectedPattern and the preview as they were.
            if (patternGroupInfo.isMosaic()) {
                selectedPattern = null;
                blurSelected = true;
                showBlurBackground();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Cancel only restores the preview and reports cancellation to the host. Nothing is
        // written to FitPrefs.
        if (v.getId() == R.id.lsq_cancelButton) {
            if (TextUtils.isEmpty(savedPatternName)) {
                bgImageView.setBackgroundColor(savedBgColor);
            } else {
                PatternInfo info = BackgroundGridsManager.getInstance().getPatternByName(savedPatternName);
                applyPattern(info);
            }
            if (editHost != null) {
                editHost.onEditFinished(FIT_TYPE, true, null);
            }
        } else if (v.getId() == R.id.lsq_completeButton) {
            // The ratio is always stored. The background is stored only if a pattern or blur was
            // picked in this session; otherwise the previous preference stays.
            FitPrefs.setPhotoEditorRatio(selectedIndex);
            if (selectedPattern != null) {
                if (selectedPattern.isColor()) {
                    FitPrefs.setPhotoEditorBgColor(selectedPattern.getBgColor());
                    FitPrefs.setPhotoEditorBg("");
                } else {
                    FitPrefs.setPhotoEditorBgColor(0);
                    FitPrefs.setPhotoEditorBg(selectedPattern.getName());
                }
            } else if (blurSelected) {
                FitPrefs.setPhotoEditorBgColor(0);
                FitPrefs.setPhotoEditorBg("");
            }
            editActivity.onEditComplete();

            // result.bitmap and result.file are left unset when rendering returns null, and the
            // host still gets a completion call.
            EditResult result = new EditResult();
            Bitmap resultBitmap = renderResultBitmap();
            if (resultBitmap != null) {
                result.bitmap = resultBitmap;
                result.file = PhotoStorage.saveTempBitmap(resultBitmap);
            }
            if (editHost != null) {
                editHost.onEditFinished(FIT_TYPE, false, result);
            }
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        binding = FragmentImageFitBinding.inflate(inflater, container, false);

        // readArguments must run before initViews, because initViews uses the maps and
        // selectedIndex that it sets up.
        readArguments();
        initViews(binding.getRoot());
        loadInitialPattern();
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // These buttons belong to the activity and outlive this view, so the listeners are
        // detached here to stop them calling into a destroyed fragment.
        editActivity.findViewById(R.id.lsq_cancelButton).setOnClickListener(null);
        editActivity.findViewById(R.id.lsq_completeButton).setOnClickListener(null);
        imageContainer = null;
        bgImageView = null;

        if (dragLayout != null) {
            dragLayout.setDragView(null);
        }
    }

    /**
     * The preview views are looked up in the host activity, not in this fragment's binding, so the
     * background drawn here is the one the activity shows and the one renderResultBitmap draws.
     */
    private void initViews(View v) {
        // top
        editActivity.findViewById(R.id.lsq_cancelButton).setOnClickListener(this);
        editActivity.findViewById(R.id.lsq_completeButton).setOnClickListener(this);
        // center
        imageContainer = editActivity.findViewById(R.id.image_container);
        bgImageView = editActivity.findViewById(R.id.iv_bg_view);
        dragLayout = editActivity.findViewById(R.id.drag_layout);
        binding.ratioTabLayout.setOnClickListener(this::onFirstPanelClick);
        binding.backgroundTabLayout.setOnClickListener(this::onSecondPanelClick);
        bindItemClicks();
        initBgModule();
        restoreBackground();
        selectInitialButton();

        // renderResultBitmap needs this bitmap; it is read last, after the preview has been set
        // up.
        sourceBitmap = editActivity.getSourceBitmap();
    }

    /**
     * Every direct child of the ratio strip gets the same listener, which finds the ratio from the
     * child's id.
     */
    private void bindItemClicks() {
        for (int i = 0; i < binding.ratioContainerBinding.ratioContentContainer.getChildCount(); i++) {
            binding.ratioContainerBinding.ratioContentContainer.getChildAt(i).setOnClickListener(itemClickListener);
        }
    }

    private void selectInitialButton() {
        // set current button
        int id = indexToViewId.get(selectedIndex) == null ? R.id.iv_11 : indexToViewId.get(selectedIndex);
        ImageView img = binding.ratioContainerBinding.ratioContentContainer.findViewById(id);
        img.setSelected(true);
        // The icon's parent FrameLayout is the tappable button that itemClickListener compares
        // against and later deselects.
        selectedButton = (FrameLayout) img.getParent();
        // Posted so that the button's left and width are known after layout before the strip is
        // scrolled.
        img.post(this::scrollToSelected);

        // apply the aspect ratio
        float aspectRatio = getAspectRatio(selectedIndex);
        editActivity.setAspectRatio(aspectRatio);

        editActivity.refreshLayout();
    }

    /**
     * Centres the selected button on screen. With left 600, width 120 and a screen width of 1080,
     * the scroll is 600 + 60 - 540 = 120.
     */
    private void scrollToSelected() {
        int selectedCenterInContent =
                selectedButton.getLeft() + selectedButton.getWidth() / 2;

        // 目标：让选中项居中
        int targetScrollX =
                selectedCenterInContent - ScreenUtil.getScreenWidth(getContext()) / 2;

        binding.ratioContainerBinding.ratioScrollView.scrollTo(targetScrollX, 0);
    }

    private void onFirstPanelClick(View v) {
        switchPanel(0);
    }

    private void onSecondPanelClick(View v) {
        switchPanel(1);
    }

    /**
     * Index 0 shows the ratio strip and index 1 the background panel; any other value changes
     * nothing.
     */
    public void switchPanel(int index) {
        switch (index) {
            case 0:
                binding.ratioIndicator.setVisibility(View.VISIBLE);
                binding.bgIndicator.setVisibility(View.INVISIBLE);
                binding.viewBackground.setVisibility(View.INVISIBLE);
                binding.ratioContainerBinding.rootLayout.setVisibility(View.VISIBLE);
                break;
            case 1:
                binding.ratioIndicator.setVisibility(View.INVISIBLE);
                binding.bgIndicator.setVisibility(View.VISIBLE);
                binding.viewBackground.setVisibility(View.VISIBLE);
                binding.ratioContainerBinding.rootLayout.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * The bitmap's longest visible side is set by the photo's shorter side: 640 and under gives w
     * = 640, up to 960 gives 960, up to 1660 gives 1660, and above that 1920. The height is w /
     * ratio. On an exception the error is logged and the result is returned as far as it got, or
     * null if the failure came before the bitmap was created.
     */
    private Bitmap renderResultBitmap() {
        Bitmap mResultImage = null;
        try {
            int bgWidth = bgImageView.getWidth();
            int bgHeight = bgImageView.getHeight();
            int imageWidth = sourceBitmap.getWidth();
            int imageHeight = sourceBitmap.getHeight();
            float imageRatio = 1.0f * imageWidth / imageHeight;
            float aspectRatio = getAspectRatio(selectedIndex);

            // For example, a 3000x2000 photo has a shorter side of 2000, so w = 1920. With ratio
            // 1.5 the height is 1280.
            int w = Math.min(imageWidth, imageHeight) > 640 ? 960 : 640;
            if (Math.min(imageWidth, imageHeight) > 960) {
                w = 1660;
            }
            if (Math.min(imageWidth, imageHeight) > 1660) {
                w = 1920;
            }
            int h = (int) (w / aspectRatio);
            LogUtil.log("makeResultImage w = " + w + " h = " + h);

            // generate result
            mResultImage = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mResultImage);

            Paint bitmapPaint = new Paint();
            bitmapPaint.setColor(Color.WHITE);
            bitmapPaint.setAntiAlias(true);

            // Draw bg
            try {
                // The preview is scaled by output width over view width. save and restore keep
                // that scale off the photo matrix that follows.
                canvas.save();
                float bgScale = 1.0f * w / bgWidth;
                canvas.scale(bgScale, bgScale);
                bgImageView.draw(canvas);
                canvas.restore();
            } catch (Exception e) {
                e.printStackTrace();
            }

            Matrix matrix = new Matrix();
            // The photo is fitted inside the canvas and centred. By default it is scaled to the
            // canvas height, with horizontal centring when the canvas is relatively wider. When
            // the canvas is relatively narrower, it is scaled to the width instead.
            float imageScale = (h * 1.0f) / imageHeight;

            float dx = 0f;
            float dy = 0.0f;

            if (aspectRatio > imageRatio) {
                dx = (w - (imageWidth * imageScale)) / 2.0f;
            } else if (aspectRatio < imageRatio) {
                // Example: a 3000x2000 photo on a 1920x1920 canvas gives scale 0.64, a 1280-pixel
                // height and dy = 320.
                imageScale = w * 1.0f / imageWidth;
                dy = (h - imageHeight * imageScale) / 2f;
            }

            matrix.postScale(imageScale, imageScale);
            matrix.postTranslate(dx, dy);

            // The drag offset is measured in preview pixels, so it is scaled by the same w /
            // bgWidth factor as the background.
            if (dragLayout != null) {
                matrix.postTranslate(dragLayout.getDragViewLeft() * w * 1.0f / bgWidth, dragLayout.getDragViewTop() * w * 1.0f / bgWidth);
            }

            canvas.drawBitmap(sourceBitmap, matrix, bitmapPaint);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mResultImage;
    }

    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(KEY_RES_ID)) {
                resId = args.getInt(KEY_RES_ID);
            }
            if (args.containsKey(KEY_LIST_ID)) {
                listId = args.getInt(KEY_LIST_ID);
            }
        }
        // The maps are built here rather than in initViews because selectInitialButton, called
        // from initViews, reads them together with this stored index.
        initMaps();
        selectedIndex = FitPrefs.getPhotoEditorRatio();
    }

    /**
     * SingleClickListener wraps each tap, and onSingleClick carries the handling below.
     */
    private final View.OnClickListener itemClickListener = new SingleClickListener() {
        @Override
        public void onSingleClick(View view) {
            // A repeated tap on the current button is ignored, so the layout is not refreshed
            // again.
            if (selectedButton == view) return;
            // Set current button
            Integer index = viewIdToIndex.get(view.getId());
            // Unknown buttons fall back to index 0, and unknown indices to the 1:1 icon, so an
            // icon is always found.
            if (index == null) index = 0;
            Integer equalId = indexToViewId.get(index);
            if (equalId == null) equalId = R.id.iv_11;
            view.findViewById(equalId).setSelected(true);
            // The previous button's icon is taken to be its first child, the same view that
            // selectInitialButton selected.
            if (selectedButton != null) {
                selectedButton.getChildAt(0).setSelected(false);
            }
            if (view instanceof FrameLayout) {
                selectedButton = (FrameLayout) view;
            }
            // Only kept in memory here; complete writes it to FitPrefs.
            selectedIndex = index;
            // Apply the aspect ratio
            float aspectRatio = getAspectRatio(index);
            editActivity.setAspectRatio(aspectRatio);

            editActivity.refreshLayout();
        }
    };

}
