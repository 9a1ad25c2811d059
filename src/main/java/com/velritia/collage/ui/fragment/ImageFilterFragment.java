/*
 * Runs the photo filter screen: a preset filter list (filterMode 0), a glitch list (mode 1) and a
 * row of adjustment tabs with a tone curve editor (mode 2). All choices live in a FilterState that
 * the fragment takes from the edit activity, so they outlast this fragment. Each slider move, list
 * tap or curve edit writes into that state, and buildFilter turns it into a fresh chain that goes
 * to the activity's preview surface. Applying compares the state with snapshots taken in
 * readArguments. If anything differs it renders the source bitmap on a worker thread and hands the
 * result to editHost; otherwise it reports no change. readArguments must run before initView,
 * because the views read the state, the groups and the thumbnail it prepares.
 */
package com.velritia.collage.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velritia.collage.filter.FilterGroup;
import com.velritia.collage.filter.FilterInfo;
import com.velritia.collage.filter.FilterItemListener;
import com.velritia.collage.filter.FilterJsonParser;
import com.velritia.collage.filter.FilterManager;
import com.velritia.collage.ui.adjust.PhotoEditActivity;
import com.velritia.collage.ui.adjust.ToneCurveView;
import com.velritia.collage.ui.common.BaseEditFragment;
import com.velritia.collage.ui.custom.TextSeekBar;
import com.velritia.collage.ui.custom.filter.CustomFilterMaterialActivity;
import com.velritia.collage.ui.custom.filter.view.CVFilterFolderScrollView;
import com.velritia.collage.ui.custom.filter.view.FilterDetailItemView;
import com.velritia.collage.ui.tusdk.custom.EditResult;
import com.velritia.collage.util.ConfigManager;
import com.velritia.collage.util.DensityUtil;
import com.velritia.collage.util.LogUtil;
import com.velritia.collage.util.PhotoStorage;
import com.velritia.collage.util.io.AssetUtil;
import com.velritia.collage.util.ui.ProgressUtil;
import com.velritia.collage.util.ui.SingleClickListener;
import com.velritia.collage.view.ImageTextButton;
import com.velritia.collagemaker.R;
import com.velritia.collagemaker.databinding.FragmentImageFilterBinding;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.d_2;
import jp.co.cyberagent.android.gpuimage.export.GPUImage;
import jp.co.cyberagent.android.gpuimage.grafika.filter.export.g_2;
import jp.co.cyberagent.android.gpuimage.grafika.filter.n_2;
import jp.co.cyberagent.android.gpuimage.grafika.filter.r_2;
import jp.co.cyberagent.android.gpuimage.grafika.filter.u_2;

import org.json.JSONObject;

import com.velritia.photoselector.util.BitmapScaleUtil;

import io.reactivex.functions.Function;

public class ImageFilterFragment extends BaseEditFragment implements
        SeekBar.OnSeekBarChangeListener, CVFilterFolderScrollView.FilterFolderListener,
        FilterDetailItemView.FilterDetailListener, ToneCurveView.CurveUpdateListener {
    /**
     * Group id passed in the arguments. The ids 109 and 110 switch the fragment to the glitch list
     * instead of scrolling to a group. applyPendingFilter sets it back to 0, so the scroll happens
     * once.
     */
    private int resId;
    /**
     * 0 = preset filters, 1 = glitch, 2 = adjustments. It picks the visible container and decides
     * what onProgressChanged writes the slider value into.
     */
    private int filterMode;
    public static final String TAG_FILTER = "Filter";
    public static final String TAG_GLITCH = "Glitch";
    public static final String TAG_ADJUST = "Adjust";
    /**
     * Shared with the activity, so every change made here goes straight into the activity's state.
     */
    private FilterState state;
    /**
     * Copy of adjustValues taken when the fragment opens; hasAdjustChanged compares the live map
     * against it.
     */
    private HashMap<Integer, Integer> originalParams;
    /**
     * Curve lists copied when the fragment opens. hasCurveChanged compares against them, and
     * applyCurves puts them back into the state.
     */
    private ArrayList<PointF> initialCurve0;
    private ArrayList<PointF> initialCurve1;
    private ArrayList<PointF> initialCurve2;
    private ArrayList<PointF> initialCurve3;
    private FrameLayout configView;
    private FilterDetailItemView detailView;
    /**
     * Positions chosen in this session. hasChanges compares them with the state's values, and
     * onDestroyView writes them back into the state.
     */
    private int glitchIndex;
    private int filterIndex;
    private TextSeekBar seekBar;
    private FrameLayout touchView;
    private ImageTextButton selectedButton;
    private FrameLayout curveContainer;
    private ToneCurveView toneCurveView;
    /**
     * Copied from the state in readArguments and read only by initView to highlight the channel
     * icon.
     */
    private int colorMode;
    private FragmentImageFilterBinding binding;
    public static final String KEY_RES_ID = "key_resId";
    public static final String KEY_FILTER_MODE = "key_filterMode";

    private final int fixedMode = 1;
    /**
     * This array, adjustIconIds, adjustKeys and adjustDefaults all share one index. 0 is the
     * curve, 1 brightness and so on up to 11 grain. The switch in applyAdjustment uses index - 1,
     * so adding or reordering an entry means changing all of them together.
     */
    private final int[] adjustTitleIds = new int[]{
            R.string.lsq_filter_set_curve,
            R.string.lsq_filter_set_brightness,
            R.string.lsq_filter_set_contrast,
            R.string.lsq_filter_set_warm,
            R.string.lsq_filter_set_saturation,
            R.string.lsq_filter_set_fade,
            R.string.lsq_filter_set_highlights,
            R.string.lsq_filter_set_shadows,
            R.string.lsq_filter_set_hue,
            R.string.lsq_filter_set_vignette,
            R.string.lsq_filter_set_sharpness,
            R.string.lsq_filter_set_grain,
    };

    private final int[] adjustIconIds = new int[]{
            R.drawable.edit_icon_curve_selector,
            R.drawable.edit_icon_brightness_selector,
            R.drawable.edit_icon_contrast_selector,
            R.drawable.edit_icon_temperature_selector,
            R.drawable.edit_icon_saturation_selector,
            R.drawable.edit_icon_fade_selector,
            R.drawable.edit_icon_highlights_selector,
            R.drawable.edit_icon_shadows_selector,
            R.drawable.edit_icon_hue_selector,
            R.drawable.edit_icon_vignette_selector,
            R.drawable.edit_icon_sharpness_selector,
            R.drawable.edit_icon_grain_selector,
    };

    private ArrayList<FilterGroup> groups = new ArrayList<>();
    private ArrayList<FilterInfo> filterInfos = new ArrayList<>();

    private Bitmap thumbBitmap;

    /**
     * Only the length of this array is read, in rebuildAdjustTabs, where it sets how many tabs are
     * created.
     */
    private final String[] adjustKeys = {
            "adjust_curve",      // 曲线
            "adjust_brightness", // 亮度
            "adjust_contrast",  // 对比度
            "adjust_warm",       // 暖度
            "adjust_saturation",  // 饱和度
            "adjust_fade",       // 褪色
            "adjust_highlight", // 高光
            "adjust_shadow",    // 阴影
            "adjust_hue",       // 色调
            "adjust_vignette",   // 暗角
            "adjust_sharpness",  // 锐化
            "adjust_grain"      // 颗粒
    };

    /**
     * Two-sided controls start at 50 (the midpoint of a 0..100 slider), one-sided ones at 0. These
     * match the values FilterState.initDefaults uses.
     */
    private final int[] adjustDefaults = {
            0,   // curve（主曲线）
            50,  // 亮度
            50,  // 对比度
            50,  // 暖度
            50,  // 饱和度
            0,   // 褪色
            50,  // 高光
            50,  // 阴影
            50,  // 色调
            0,   // 暗角
            0,   // 锐化
            0    // 颗粒
    };

    /**
     * Makes the sub-filter list panel visible; loadFilterGroup calls this after filling the list.
     */
    private void showProgressBar() {
        binding.normalSubFilterContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Holds everything needed to rebuild the filter chain: curve points for four channels, slider
     * values, the chosen preset and glitch filters, their intensities and three filter stages. The
     * activity is held weakly, so methods that reach activityRef.get() need that activity to still
     * be alive.
     */
    public static class FilterState {
        private Bitmap sourceBitmap;
        private Bitmap resultBitmap;

        private ArrayList<PointF> curvePoints0;
        private ArrayList<PointF> curvePoints1;
        private ArrayList<PointF> curvePoints2;
        private ArrayList<PointF> curvePoints3;
        /**
         * Maps adjustment index 0..11 to a slider value 0..100.
         */
        private HashMap<Integer, Integer> adjustValues;

        private ImageView displayView;
        // 选择的滤镜
        private FilterInfo adjustFilter;
        private FilterInfo glitchFilter;
        /// 位置索引
        private int filterIndex = 0;
        private int glitchIndex = 0;
        private int colorMode = 0;

        /// 滤镜
        /// 基础滤镜
        private n_2 baseFilter;
        private r_2 sharpenFilter;
        /// 曲线
        private u_2 toneCurveFilter;

        /// 滤镜强度,小故障的强度
        private float adjustIntensity = 1.0f;
        private float glitchIntensity = 0.15f;

        /// 预览视图
        private ImageView previewView;
        private WeakReference<PhotoEditActivity> activityRef;

        public FilterState(PhotoEditActivity activity) {
            activityRef = new WeakReference<>(activity);
            baseFilter = new n_2();
            sharpenFilter = new r_2();
            toneCurveFilter = new u_2();
            initDefaults();
        }

        /**
         * Builds a fresh chain from the current fields and sets it on the activity's adjust
         * surface, which updates the live preview.
         */
        private void applyFilter() {
            d_2 filter = buildFilter();
            LogUtil.log("doFilter");
            activityRef.get().getAdjustSurface().setFilter(filter);
        }

        private void initDefaults() {
            adjustValues = new HashMap<>();
            // Same defaults as adjustDefaults in the fragment, indexed identically.
            int[] values = {0, 50, 50, 50, 50, 0, 50, 50, 50, 0, 0, 0};
            for (int i = 0; i < values.length; i++) {
                adjustValues.put(i, values[i]);
            }
            initCurvePoints();
        }

        /**
         * Gives the copy new lists and a new map, so later edits to either object don't change the
         * other's containers. The FilterInfo references are shared. Bitmaps and views are not
         * carried over, and the copy keeps the fresh filter stages its constructor created.
         */
        public static FilterState copyOf(FilterState original) {
            FilterState copy = new FilterState(null);
            copy.curvePoints0 = new ArrayList<>(original.curvePoints0);
            copy.curvePoints1 = new ArrayList<>(original.curvePoints1);
            copy.curvePoints2 = new ArrayList<>(original.curvePoints2);
            copy.curvePoints3 = new ArrayList<>(original.curvePoints3);
            copy.adjustValues = new HashMap<>(original.adjustValues);
            copy.adjustFilter = original.adjustFilter;
            copy.glitchFilter = original.glitchFilter;
            copy.filterIndex = original.filterIndex;
            copy.glitchIndex = original.glitchIndex;
            copy.colorMode = original.colorMode;
            copy.adjustIntensity = original.adjustIntensity;
            copy.glitchIntensity = original.glitchIntensity;
            return copy;
        }

        /**
         * After copying the values it calls updateCurves, which pushes the copied curves into the
         * curve stage. baseFilter and sharpenFilter are not touched here, so stored slider values
         * are not re-sent to them.
         */
        public void copyFrom(FilterState source) {
            this.curvePoints0 = new ArrayList<>(source.curvePoints0);
            this.curvePoints1 = new ArrayList<>(source.curvePoints1);
            this.curvePoints2 = new ArrayList<>(source.curvePoints2);
            this.curvePoints3 = new ArrayList<>(source.curvePoints3);
            this.adjustValues = new HashMap<>(source.adjustValues);
            this.adjustFilter = source.adjustFilter;
            this.glitchFilter = source.glitchFilter;
            this.filterIndex = source.filterIndex;
            this.glitchIndex = source.glitchIndex;
            this.colorMode = source.colorMode;
            this.adjustIntensity = source.adjustIntensity;
            this.glitchIntensity = source.glitchIntensity;
            updateCurves();
        }

        /// 创建滤镜
        public d_2 buildFilter() {
            ArrayList<g_2> list = new ArrayList<>();
            // 基础滤镜
            if (baseFilter != null) {
                list.add(baseFilter);
            }
            if (adjustFilter != null) {
                // The preset program is requested at 1.0, and its strength is then set from
                // adjustIntensity through C. The glitch program below receives glitchIntensity in
                // both calls.
                g_2 filter = adjustFilter.getFilterProgram(1.0f);
                if (filter != null) {
                    filter.C(adjustIntensity);
                    list.add(filter);
                }
            }
            if (glitchFilter != null) {
                g_2 filter = glitchFilter.getGlitchProgram(glitchIntensity);
                if (filter != null) {
                    filter.C(glitchIntensity);
                    list.add(filter);
                }
            }
            if (sharpenFilter != null) {
                list.add(sharpenFilter);
            }
            if (toneCurveFilter != null) {
                list.add(toneCurveFilter);
            }
            return new d_2(list);
        }

        public ImageView getPreviewView() {
            return previewView;
        }

        public Bitmap getSourceBitmap() {
            return sourceBitmap;
        }

        public Bitmap getResultBitmap() {
            return resultBitmap;
        }

        /**
         * Each channel starts as the two end points (0,0) and (1,1), the identity line. The
         * selected channel is also set back to 0, and the curve stage is updated to match.
         */
        public void initCurvePoints() {
            this.colorMode = 0;
            curvePoints0 = new ArrayList<>();
            curvePoints1 = new ArrayList<>();
            curvePoints2 = new ArrayList<>();
            curvePoints3 = new ArrayList<>();
            for (int i = 0; i < 2; i++) {
                float t = i * 1.0f;
                curvePoints0.add(new PointF(t, t));
                curvePoints1.add(new PointF(t, t));
                curvePoints2.add(new PointF(t, t));
                curvePoints3.add(new PointF(t, t));
            }
            updateCurves();
        }

        /**
         * The adjust map is emptied, not refilled. readArguments treats an empty map as "use
         * defaults" the next time the fragment opens. The base and curve stages are replaced with
         * new instances.
         */
        public void resetState() {
            adjustValues.clear();
            adjustFilter = null;
            filterIndex = 0;
            adjustIntensity = 1.0f;
            /// 重置基础滤镜
            baseFilter = new n_2();
            /// 重置曲线
            toneCurveFilter = new u_2();
            sharpenFilter.R(0);
            resetGlitch();
            initCurvePoints();
        }

        public void resetGlitch() {
            glitchIntensity = 0.15f;
            glitchIndex = 0;
            glitchFilter = null;
        }

        public void setDisplayView(ImageView view) {
            this.displayView = view;
        }

        public void setSourceBitmap(Bitmap sourceBitmap) {
            this.sourceBitmap = sourceBitmap;
        }

        public void setResultBitmap(Bitmap resultBitmap) {
            this.resultBitmap = resultBitmap;
        }

        /**
         * Runs on the UI thread after renderCropped. It shows the result and hands it to the
         * activity, then saves it to a temp file and records a history entry labelled "Crop".
         */
        private void onCropBitmapReady() {
            displayView.setImageBitmap(resultBitmap);
            activityRef.get().setEditBitmap(resultBitmap, false);
            activityRef.get().hideProgress();
            activityRef.get().addHistory(PhotoStorage.saveTempBitmap(resultBitmap), "Crop");
            activityRef.get().onRestoreHook();
        }

        /**
         * Runs on a worker thread. The source is first copied to a mutable ARGB_8888 bitmap, so
         * sourceBitmap itself is not handed to the renderer. Exceptions are only printed.
         */
        private void renderCropped(final g_2 filter) {
            try {
                Bitmap bitmap = this.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                this.resultBitmap = jp.co.cyberagent.android.gpuimage.grafika.filter.export.b_2.d(activityRef.get(), bitmap, filter);
                activityRef.get().runOnUiThread(()-> {onCropBitmapReady();});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void setPreviewView(ImageView previewView) {
            this.previewView = previewView;
        }


        /**
         * 更新曲线滤镜
         */
        public void updateCurves() {
            try {
                // The array order is RGB, red, green, blue. This matches colorMode 0..3 and the
                // rgb/red/green/blue buttons.
                toneCurveFilter.e0(this.curvePoints0.toArray(new PointF[0]),
                        this.curvePoints1.toArray(new PointF[0]),
                        this.curvePoints2.toArray(new PointF[0]),
                        this.curvePoints3.toArray(new PointF[0]));
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        // 切换原图，需要重新加载滤镜
        public void setSourceAndReload(Bitmap source) {
            // A null source is ignored and leaves the current one in place.
            if (source == null)
                return;
            this.sourceBitmap = source;
            LogUtil.log("updateFilter 切换原图， 重新加载滤镜");
            // The chain is built on the calling thread from the current fields. Only the rendering
            // moves to the new thread.
            final g_2 filter = buildFilter();
            activityRef.get().showProgress();
            new Thread(()-> {renderCropped(filter);}).start();
        }
    }

    /**
     * Builds one adjustment tab. The index is stored as the tag, which tabClickListener reads
     * back.
     */
    private View createAdjustTab(int index) {
        int titleId = adjustTitleIds[index];
        int drawableId = adjustIconIds[index];

        // Each tab is one 5.5th of the screen width, e.g. 1080 px gives floor(196.36) = 196 px.
        // Rounding down keeps the tabs from adding up to more than the screen.
        int screenWidth = (int) Math.floor(DensityUtil.getScreenWidth() / 5.5f);
        ImageTextButton button = new ImageTextButton(getContext());
        button.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        button.setGravity(Gravity.CENTER);
        button.setTextColor(getResources().getColor(R.color.ui_font_color_white));
        button.setTextSize(10);
        String title = getResources().getString(titleId);
        button.setText(title);
        button.getImageView().setImageResource(drawableId);
        button.setTag(index);
        // Preselects brightness so it matches the default adjustIndex of 1.
        if (index == 1) {  // 第二个按钮（index = 1）
            button.setSelected(true);
            selectedButton = button;
        } else {
            button.setSelected(false);
        }
        button.setOnClickListener(tabClickListener);
        binding.adjustViewLayout.addView(button);
        ProgressUtil.bindPressAnimation(button);
        return button;
    }

    /**
     * 滤镜参数
     */
    private int adjustIndex = 1;

    /**
     * Shared by the back button and every adjustment tab. The back button hides the config panel;
     * a tab switches the edited adjustment.
     */
    private View.OnClickListener tabClickListener = new SingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v.getId() == binding.normalBackButton.getId()) {
                hideConfigPanel();
            } else {
                // Tags are boxed from small ints, which Java caches, so the same index gives the
                // same Integer object. The identity check therefore catches a tap on the tab that
                // is already selected.
                if (v.getTag() == selectedButton.getTag()) {
                    return;
                }
                adjustIndex = (Integer)v.getTag();
                /// 曲线调节
                if (adjustIndex == 0) {
                    showCurveContainer();
                    configView.setVisibility(View.INVISIBLE);
                } else {
                    configView.setVisibility(View.VISIBLE);
                    int value = state.adjustValues.get(adjustIndex);
                    // In mode 2, setProgress reaches onProgressChanged with the new adjustIndex.
                    // That re-applies the stored value, e.g. brightness 70 is written back as 70.
                    seekBar.setProgress(value);
                }
                selectedButton.setSelected(false);
                selectedButton = (ImageTextButton) v;
                selectedButton.setSelected(true);
            }
        }
    };

    /**
     * Any mode other than 0, 1 or 2 shows the blue channel.
     */
    private void setCurveForMode(int mode) {
        ArrayList<PointF> points;
        if (mode == 0) points = state.curvePoints0;
        else if (mode == 1) points = state.curvePoints1;
        else if (mode == 2) points = state.curvePoints2;
        else points = state.curvePoints3;

        toneCurveView.setKeyPoints(points);
        toneCurveView.refreshCurve();
    }

    /**
     * Puts the curve lists back to the snapshot from readArguments, dropping curve edits made
     * since the fragment opened. It then re-renders the preview.
     */
    private void applyCurves() {
        hideCurveView();

        state.curvePoints0 = new ArrayList<>(initialCurve0);
        state.curvePoints1 = new ArrayList<>(initialCurve1);
        state.curvePoints2 = new ArrayList<>(initialCurve2);
        state.curvePoints3 = new ArrayList<>(initialCurve3);
        state.updateCurves();
        state.applyFilter();
    }

    // 曲线是否发生变化
    private boolean hasCurveChanged() {
        // A different point count means the curve changed, without checking coordinates.
        if (state.curvePoints0.size() != initialCurve0.size() ||
                state.curvePoints1.size() != initialCurve1.size() ||
                state.curvePoints2.size() != initialCurve2.size() ||
                state.curvePoints3.size() != initialCurve3.size()) {
            return true;
        }
        try {
            for (int i = 0; i < initialCurve0.size(); i++) {
                PointF p1 = initialCurve0.get(i);
                PointF p2 = state.curvePoints0.get(i);
                // Coordinates within POINT_EPSILON count as equal. For example 0.500 against 0.504
                // is unchanged, while 0.506 is changed. Any exception leads to the final false.
                if (Math.abs(p1.x - p2.x) > POINT_EPSILON ||
                        Math.abs(p1.y - p2.y) > POINT_EPSILON) {
                    return true;
                }
            }

            for (int i = 0; i < initialCurve1.size(); i++) {
                PointF p1 = initialCurve1.get(i);
                PointF p2 = state.curvePoints1.get(i);
                if (Math.abs(p1.x - p2.x) > POINT_EPSILON ||
                        Math.abs(p1.y - p2.y) > POINT_EPSILON) {
                    return true;
                }
            }

            for (int i = 0; i < initialCurve2.size(); i++) {
                PointF p1 = initialCurve2.get(i);
                PointF p2 = state.curvePoints2.get(i);
                if (Math.abs(p1.x - p2.x) > POINT_EPSILON ||
                        Math.abs(p1.y - p2.y) > POINT_EPSILON) {
                    return true;
                }
            }

            for (int i = 0; i < initialCurve3.size(); i++) {
                PointF p1 = initialCurve3.get(i);
                PointF p2 = state.curvePoints3.get(i);
                if (Math.abs(p1.x - p2.x) > POINT_EPSILON ||
                        Math.abs(p1.y - p2.y) > POINT_EPSILON) {
                    return true;
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private FilterItemListener filterListener = new FilterItemListener() {
        @Override
        public void onFilterSelected(FilterInfo info, int position) {
            // Tapping the preset that is already active toggles the slider panel. Opening it shows
            // the intensity, e.g. 0.8 becomes 80. Because filterMode is 0 here, onProgressChanged
            // then writes 0.8 back. Any other preset is recorded and applied at once.
            if (state.adjustFilter != null && state.adjustFilter.getFilterId() == info.getFilterId()) {
                if (configView.getVisibility() == View.VISIBLE) {
                    configView.setVisibility(View.INVISIBLE);
                } else {
                    configView.setVisibility(View.VISIBLE);
                    int value = (int)(state.adjustIntensity * 100);
                    seekBar.setProgress(value);
                }
            } else {
                filterIndex = position;
                state.adjustFilter = info;
                state.applyFilter();
            }
        }
    };

    /**
     * Called after the remote config loads. The ids 109 and 110 switch filterMode to glitch
     * instead of scrolling to the group.
     */
    private void applyPendingFilter() {
        if (resId > 0) {
            FilterManager manager = FilterManager.getInstance();
            if (manager.hasGroupId(resId)) {
                if (resId != 109 && resId != 110) {
                    binding.normalFilterGroupScrollView.scrollToGroup(resId);
                } else {
                    filterMode = 1;
                }
            }
        }
        // Cleared however the checks turn out, so the argument acts only once.
        this.resId = 0;
    }

    private FilterItemListener glitchListener = new FilterItemListener() {
        @Override
        public void onFilterSelected(FilterInfo info, int position) {
            // Same toggle-or-select rule as filterListener, using the glitch fields.
            if (state.glitchFilter != null && state.glitchFilter.getFilterId() == info.getFilterId()) {
                if (configView.getVisibility() == View.VISIBLE) {
                    configView.setVisibility(View.INVISIBLE);
                } else {
                    configView.setVisibility(View.VISIBLE);
                    int value = (int)(state.glitchIntensity * 100);
                    seekBar.setProgress(value);
                }
            } else {
                glitchIndex = position;
                state.glitchFilter = info;
                state.applyFilter();
            }
        }
    };

    /**
     * Largest difference in a curve coordinate that still counts as unchanged.
     */
    static final float POINT_EPSILON = 0.005f;

    /**
     * Opens the group named by resId and selects its second filter at position 1. findGroupById's
     * result is used without a null check, so this relies on hasGroupId having just confirmed the
     * group.
     */
    private void restoreInitialFilter() {
        if (resId > 0) {
            FilterManager manager = FilterManager.getInstance();
            if (manager.hasGroupId(resId)) {
                binding.normalFilterGroupScrollView.scrollToGroup(resId);
                loadFilterGroup(resId);
                FilterGroup group  = manager.findGroupById(resId);
                FilterInfo info = group.getSecondFilter();
                binding.normalFilterScrollView.setSelectInfoId(info.getFilterId());
                selectFilter(info, 1);
            }
        }
    }

    /**
     * Checks run from cheapest to most costly: list positions first, then slider values, then
     * curve points. The first difference found returns true.
     */
    private boolean hasChanges() {
        if (state.filterIndex != filterIndex) {
            return true;
        }

        if (state.glitchIndex != glitchIndex) {
            return true;
        }

        if (hasAdjustChanged()) {
            return true;
        }

        if (hasCurveChanged()) {
            return true;
        }

        return false;
    }

    /**
     * Reads the bundled filter config. Empty text is skipped, and any failure is printed and
     * leaves the groups as they were.
     */
    private void loadFiltersConfig() {
        try {
            String s = AssetUtil.readAssetText(editActivity, "json_filters_config.json");
            if (!TextUtils.isEmpty(s)) {
                parseFilterJson(s);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void rebuildAdjustTabs() {
        // Old tabs are removed first, so calling this again does not add a second row.
        binding.adjustViewLayout.removeAllViews();
        for (int i = 0; i < adjustKeys.length; i++) {
            createAdjustTab(i);
        }
    }

    /**
     * Stores the raw 0..100 value, then turns it into a parameter for the matching stage. Index 0
     * (the curve) gives index - 1 = -1, which reaches default and only gets stored.
     */
    private void applyAdjustment(int index, int value) {
        state.adjustValues.put(index, value);

        switch (index - 1) {
            case 0: { // 亮度
                // Maps 0..100 to -1..1 with 50 as neutral, e.g. 75 gives 0.5.
                float brightness = (value - 50) / 50.0f;
                state.baseFilter.R(brightness);
                break;
            }

            case 1: { // 对比度
                // Maps 0..100 to 0.7..1.3, e.g. 100 gives 1 + 50*0.3/50 = 1.3.
                float contrast = 1.0f + (value - 50) * 0.3f / 50.0f;
                state.baseFilter.Q(contrast);
                break;
            }

            case 2: { // 暖度
                float temperature = (value - 50) / 50.0f;
                state.baseFilter.d0(temperature);
                break;
            }

            case 3: { // 饱和度
                // Raises on the positive side only. 100 gives 1.0*1.05, so a target of 2.05; 0
                // gives -1, so a target of 0.
                float saturation = (value - 50) / 50.0f;
                if (saturation > 0) {
                    saturation *= 1.05f;
                }
                float target = 1.0f + saturation;
                state.baseFilter.Z(target);
                break;
            }

            case 4: // 褪色
                // Passed on as a fraction 0..1, e.g. 30 gives 0.3.
                state.baseFilter.S(value / 100f);
                break;

            case 5: { // 高光
                // Maps 0..100 to 0.25..1.75, e.g. 100 gives 1.75.
                float change = 1.0f + ((value - 50) * 0.75f / 50.0f);
                state.baseFilter.W(change);
                break;
            }

            case 6: { // 阴影
                // Maps 0..100 to 0.45..1.55, e.g. 0 gives 0.45.
                float change = 1.0f + (value - 50) * 0.55f / 50.0f;
                state.baseFilter.a0(change);
                break;
            }

            case 7: { // 色调
                // Maps 0..100 to -10..10, e.g. 60 gives 2.
                float change = (value - 50.0f) / 5.0f;
                state.baseFilter.Y(change);
                break;
            }

            case 8: { // 暗角
                float change = value / 100.0f;
                state.baseFilter.c0(change);
                break;
            }

            case 9: { // 锐化
                // Never drops below 0.11: 0 gives 0.11 and 100 gives 0.71. This value goes to
                // sharpenFilter, not the base stage.
                float change = 0.11f + (value / 100.0f * 0.6f);
                state.sharpenFilter.R(change);
                break;
            }

            case 10: { // 颗粒
                // Maps 0..100 to 0..0.06, e.g. 50 gives 0.02*1.5 = 0.03.
                float change = (value / 100.0f * 0.04f) * 1.5f;
                state.baseFilter.T(change);
                break;
            }

            default:
                break;
        }
    }

    private void hideConfigPanel() {
        hideProgressBar();
        configView.setVisibility(View.INVISIBLE);
    }

    /**
     * Fills the sub-filter list with the group's filters and the small thumbnail used for
     * previews, then shows the list. The group must exist in FilterManager, because its fields are
     * read without a null check.
     */
    private void loadFilterGroup(int groupId) {
        FilterGroup group = FilterManager.getInstance().findGroupById(groupId);
        binding.normalFilterScrollView.addName(group.backgroundColor);
        binding.normalFilterScrollView.setFilterData(group.filterInfos);
        binding.normalFilterScrollView.setFilterThumbData(thumbBitmap);
        showProgressBar();
    }

    private void showCurveContainer() {
        curveContainer.setVisibility(View.VISIBLE);
        binding.curveToolsContainer.setVisibility(View.VISIBLE);
        setCurveForMode(state.colorMode);
    }

    private void hideCurveView() {
        curveContainer.setVisibility(View.INVISIBLE);
        binding.curveToolsContainer.setVisibility(View.INVISIBLE);
    }

    public ImageFilterFragment() {
        resId = 0;
        filterMode = 0;
        adjustIndex = 1;
        filterIndex = 0;
        glitchIndex = 0;
    }

    private void hideDetailView() {
        detailView.setVisibility(View.INVISIBLE);
    }
    private void hideProgressBar() {
        binding.normalSubFilterContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * Used for groups FilterManager does not have yet; the detail view reports back through
     * onDownloadResult and onFilterUsed.
     */
    public void showGroupDetail(FilterGroup group) {
        detailView.setVisibility(View.VISIBLE);
        detailView.setGroupInfo(group);
    }

    public boolean onBackPressed() {
        // While the curve tools are open, back puts the saved curves back and is consumed here
        // instead of leaving the fragment.
        if (binding.curveToolsContainer.getVisibility() == View.VISIBLE) {
            applyCurves();
            return true;
        }
        return false;
    }

    /**
     * Same toggle-or-select rule as filterListener, but the slider is not synced when the panel
     * opens.
     */
    public void selectFilter(FilterInfo info, int position) {
        if (state.adjustFilter != null && state.adjustFilter.getFilterId() == info.getFilterId()) {
            if (configView.getVisibility() == View.VISIBLE) {
                configView.setVisibility(View.INVISIBLE);
            } else {
                configView.setVisibility(View.VISIBLE);
            }
        } else {
            filterIndex = position;
            state.adjustFilter = info;
            state.applyFilter();
        }
    }

    @Override
    public void onFilterClicked(int index, boolean selected) {

    }

    @Override
    public void onFilterClick(FilterGroup group) {
        if (group == null) {
            return;
        }
        // Groups known to FilterManager open as a list; any other group opens the detail view.
        if (FilterManager.getInstance().hasGroupId(group.groupId)) {
            LogUtil.log("open folder");
            loadFilterGroup(group.groupId);
        } else {
            showGroupDetail(group);
        }
    }

    @Override
    public void onDownloadResult(boolean success, int id) {
        if (success) {
            hideDetailView();
            if (binding.normalFilterGroupScrollView != null) {
                binding.normalFilterGroupScrollView.notifyGroupsChanged();
            }
            loadFilterGroup(id);
        }
    }

    @Override
    public void onFilterUsed(int id) {
        hideDetailView();
    }

    /**
     * Press-and-hold compare button on the activity. While held, the surface gets a new g_2 with
     * no settings; on release or cancel the full chain is rebuilt from the state. Returning true
     * keeps the rest of the gesture coming to this listener.
     */
    private void initTouchButton() {
        touchView = editActivity.findViewById(R.id.btn_ab);
        touchView.setVisibility(View.VISIBLE);

        touchView.setOnTouchListener((view, event) -> {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    if (filterSurface != null) {
                        filterSurface.setFilter(new g_2());
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (filterSurface != null) {
                        g_2 filter = state.buildFilter();
                        filterSurface.setFilter(filter);
                    }
                    break;
                default:
                    break;
            }
            return true;
        });
    }

    /**
     * Connects the tab, apply, channel and curve buttons to their handlers. The curve OK button
     * keeps edits, while cancel restores the opening curves.
     */
    private void bindTabClicks() {
        binding.filterTabLayout.setOnClickListener(this::onTabFilterClick);
        binding.glitchTabLayout.setOnClickListener(this::onTabGlitchClick);
        binding.adjustTabLayout.setOnClickListener(this::onTabAdjustClick);

        binding.applyButton.setOnClickListener(this::onApplyClick);

        binding.rgbButton.setOnClickListener(this::onColorMode0Click);
        binding.redButton.setOnClickListener(this::onColorMode1Click);
        binding.greenButton.setOnClickListener(this::onColorMode2Click);
        binding.blueButton.setOnClickListener(this::onColorMode3Click);

        binding.curveOkButton.setOnClickListener(this::onConfirmClick);

        binding.curveCancelButton.setOnClickListener(this::onHideCurveClick);

        binding.curveResetButton.setOnClickListener(this::onResetCurveClick);
    }

    private void initDetailView() {
        detailView.setListener(this);
        hideDetailView();
    }

    /**
     * Groups and listeners are set before any selection is restored. The bundled config loads
     * before the remote one, so remote groups replace bundled ones when they arrive.
     */
    private void initFilterLists() {
        loadFilterGroups();
        initDetailView();
        binding.normalBackButton.setOnClickListener(tabClickListener);
        binding.normalSubFilterContainer.setVisibility(View.INVISIBLE);
        binding.normalFilterScrollView.setListener(filterListener);
        binding.glitchFilterScrollView.setListener(glitchListener);
        // Highlights what the state already holds, so reopening the fragment shows the earlier
        // choices.
        if (state.glitchFilter != null) {
            binding.glitchFilterScrollView.setSelectInfoId(state.glitchFilter.getFilterId());
        }
        if (state.adjustFilter != null) {
            binding.normalFilterScrollView.setSelectInfoId(state.adjustFilter.getFilterId());
        }
        // 加载配置的滤镜
        loadFiltersConfig();
        loadFilterConfigs();
    }

    /**
     * Builds the glitch list by joining every glitch group into one list. The first group adds its
     * filterInfos field, and later groups add getFilters().
     */
    private void loadFilterGroups() {
        binding.normalFilterGroupScrollView.setItemClickListener(this);
        binding.normalFilterGroupScrollView.setGroupInfos(groups);
        FilterManager manager = FilterManager.getInstance();
        ArrayList<FilterGroup> glitchGroup = manager.buildGlitchGroup();
        for (int i = 0; i < glitchGroup.size(); i++) {
            FilterGroup group = glitchGroup.get(i);
            if (i == 0) {
                filterInfos.addAll(group.filterInfos);
            } else {
                filterInfos.addAll(group.getFilters());
            }
        }
        binding.glitchFilterScrollView.setFilterData(filterInfos);
        binding.glitchFilterScrollView.setFilterThumbData(thumbBitmap);
        binding.glitchFilterScrollView.addName("#29D17B");
    }

    /**
     * Most controls are found on the activity rather than in this fragment's layout, so they stay
     * in place after this view is gone. The channel icons reflect the colorMode copied in
     * readArguments.
     */
    private void initView(View view) {
        LogUtil.log("ImageFilterFragment initView");

        configView = editActivity.findViewById(R.id.filter_config_view);
        detailView = editActivity.findViewById(R.id.filter_detail_view);
        seekBar = editActivity.findViewById(R.id.filter_seek_bar);
        seekBar.setOnSeekBarChangeListener(this);

        toneCurveView = editActivity.findViewById(R.id.tone_curve_view);
        toneCurveView.setCurveUpdateListener(this);

        curveContainer = editActivity.findViewById(R.id.curve_container);

        binding.rgbIcon.setSelected(colorMode == 0);
        binding.redIcon.setSelected(colorMode == 1);
        binding.greenIcon.setSelected(colorMode == 2);
        binding.blueIcon.setSelected(colorMode == 3);

        initTouchButton();

        initFilterLists();

        bindTabClicks();

        rebuildAdjustTabs();

        updateTabVisibility();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.log("onActivityResult resutltCode:" + resultCode);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        LogUtil.log("onActivityResult --------------------");
        // 1003 is the request whose result can name a group to open. The group strip is refreshed
        // even when no group id comes back.
        if (requestCode == 1003) {
            binding.normalFilterGroupScrollView.notifyGroupsChanged();
            if (data.hasExtra("GroupId")) {
                // The default of 100 never applies, because the key was just confirmed to be
                // present.
                int groupId = data.getIntExtra("GroupId", 100);
                binding.normalFilterGroupScrollView.scrollToGroup(groupId);
                loadFilterGroup(groupId);
                LogUtil.log("groupid : " + groupId);
            }
        }
        LogUtil.log("onActivityResult");
    }

    @Override
    public void onAllClick() {
        CustomFilterMaterialActivity.launch(editActivity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        binding = FragmentImageFilterBinding.inflate(inflater, container, false);
        // Must come before initView: it fills state, groups, thumbBitmap and the curve snapshots
        // that initView and its helpers read.
        readArguments();
        initView(binding.getRoot());
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        configView.setVisibility(View.INVISIBLE);
        // Writes the session's list positions back, so the next instance restores them and
        // hasChanges has a new baseline.
        state.glitchIndex = glitchIndex;
        state.filterIndex = filterIndex;
        hideCurveView();
        toneCurveView.setCurveUpdateListener(null);
        toneCurveView = null;
        curveContainer = null;
        // touchView uses a touch listener, which this line does not clear; the field is dropped
        // next.
        touchView.setOnClickListener(null);
        touchView = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // seekBar and configView are activity views, so they are released here rather than in
        // onDestroyView.
        seekBar.setOnSeekBarChangeListener(null);
        seekBar = null;
        configView = null;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Routes the slider by filterMode, e.g. progress 35 gives 0.35 intensity. Intensity
        // changes only re-render when the matching filter is chosen, while mode 2 always
        // re-renders.
        if (filterMode == 0) {
            state.adjustIntensity = progress / 100f;
            if (state.adjustFilter != null) {
                state.applyFilter();
            }
        } else if (filterMode == 1) {
            state.glitchIntensity = progress / 100f;
            if (state.glitchFilter != null) {
                state.applyFilter();
            }
        } else if (filterMode == 2) {
            applyAdjustment(adjustIndex, progress);
            state.applyFilter();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The group strip is refreshed in case filters were added elsewhere, and the preview gets
        // a chain rebuilt from the state. Failures are only printed.
        if (binding.normalFilterGroupScrollView != null) {
            binding.normalFilterGroupScrollView.notifyGroupsChanged();
        }
        try {
            this.editActivity.getAdjustSurface().setFilter(state.buildFilter());
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    private void onColorMode3Click(View v) {
        selectColorMode(3);
    }

    /**
     * mode is 0 RGB, 1 red, 2 green or 3 blue. The curve view switches to that channel and shows
     * its stored points.
     */
    public void selectColorMode(int mode) {
        state.colorMode = mode;
        binding.rgbIcon.setSelected(state.colorMode == 0);
        binding.redIcon.setSelected(state.colorMode == 1);
        binding.greenIcon.setSelected(state.colorMode == 2);
        binding.blueIcon.setSelected(state.colorMode == 3);

        toneCurveView.setColorMode(state.colorMode);
        setCurveForMode(state.colorMode);
    }

    /**
     * Keeps the edited curves and only closes the editor; the curve points are already in the
     * state.
     */
    private void onConfirmClick(View v) {
        hideCurveView();
    }

    public void applyEdit() {
        configView.setVisibility(View.INVISIBLE);
        // Without any change the host gets true with no result, so the original image stays.
        // Otherwise rendering runs on a new thread while progress shows.
        boolean hasChange = hasChanges();
        if (editHost != null) {
            if (hasChange) {
                editActivity.showProgress();
                new Thread(()->{renderFilteredImage();}).start();
            } else // 没有调整过滤镜参数，返回原始图像
            {
                editHost.onEditFinished(TAG_FILTER, true, null);
            }
        }
    }

    private void onHideCurveClick(View v) {
        applyCurves();
    }

    private void onResetCurveClick(View v) {
        resetCurves();
    }

    private void onColorMode0Click(View v) {
        selectColorMode(0);
    }

    private void onColorMode1Click(View v) {
        selectColorMode(1);
    }

    private void onColorMode2Click(View v) {
        selectColorMode(2);
    }

    private void onTabFilterClick(View v) {
        selectTab(0);
    }

    private void onTabGlitchClick(View v) {
        selectTab(1);
    }

    private void onTabAdjustClick(View v) {
        selectTab(2);
    }

    private void onApplyClick(View v) {
        applyEdit();
    }

    /**
     * Only the filter and glitch modes restore a list selection, since mode 2 has none.
     */
    public void selectTab(int mode) {
        filterMode = mode;

        if (filterMode == 0) {
            if (state.adjustFilter != null) {
                binding.normalFilterScrollView.setSelectInfoId(state.adjustFilter.getFilterId());
            }
        } else if (filterMode == 1) {
            if (state.glitchFilter != null) {
                binding.glitchFilterScrollView.setSelectInfoId(state.glitchFilter.getFilterId());
            }
        }

        updateTabVisibility();
    }

    private void readArguments() {
        // Takes the activity's shared state, so the activity must already have one.
        state = editActivity.getFilterState();

        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey(ImageFilterFragment.KEY_RES_ID)) {
                this.resId = bundle.getInt(ImageFilterFragment.KEY_RES_ID);
            }
            if (bundle.containsKey(ImageFilterFragment.KEY_FILTER_MODE)) {
                this.filterMode = bundle.getInt(ImageFilterFragment.KEY_FILTER_MODE);
            }
            // 109 and 110 force glitch mode, overriding any mode passed in.
            if (resId == 109 || resId == 110) {
                filterMode = 1;
            }
        }

        // A non-empty map holds earlier edits. Each stored value is sent back through
        // applyAdjustment so the filter stages match the map again. An empty map, for example
        // after resetState, is filled with the defaults.
        if (state.adjustValues != null && !state.adjustValues.isEmpty()) {
            originalParams = new HashMap<>(state.adjustValues);
            for (int i = 0; i < state.adjustValues.size(); i++) {
                if (state.adjustValues.containsKey(i)) {
                    applyAdjustment(i, state.adjustValues.get(i));
                }
            }
        } else {
            state.adjustValues = new HashMap<>();
            originalParams = new HashMap<>();
            for (int i = 0; i < adjustDefaults.length; i++) {
                state.adjustValues.put(i, adjustDefaults[i]);
                originalParams.put(i, adjustDefaults[i]);
            }
        }
        try {
            // A 150x150 preview copy for the filter list thumbnails. If scaling fails, the lists
            // get a null thumbnail.
            thumbBitmap = BitmapScaleUtil.scaleBitmap(state.getSourceBitmap(), 150, 150);
        } catch(Exception e) {
            e.printStackTrace();
        }

        FilterManager filterManager = FilterManager.getInstance();
        groups.addAll(filterManager.getGroups());

        // Snapshots of the curves at opening, used by hasCurveChanged and applyCurves.
        initialCurve0 = new ArrayList<>(state.curvePoints0);
        initialCurve1 = new ArrayList<>(state.curvePoints1);
        initialCurve2 = new ArrayList<>(state.curvePoints2);
        initialCurve3 = new ArrayList<>(state.curvePoints3);

        glitchIndex = state.glitchIndex;
        filterIndex = state.filterIndex;
        colorMode = state.colorMode;
    }

    /**
     * Runs on the worker thread started by applyEdit. It renders the full source bitmap off screen
     * with GPUImage and sends the result to the UI thread.
     */
    private void renderFilteredImage() {
        GPUImage gpuImage = new GPUImage(editActivity);
        g_2 filter = state.buildFilter();
        if (filter != null) {
            filter.C(1.0f);
            filter.J(false);
            gpuImage.z(filter);

            final Bitmap result = gpuImage.m(state.getSourceBitmap());
            editActivity.runOnUiThread(() -> {onImageRendered(result);});
        }
    }

    /**
     * UI thread. The activity gets the result bitmap, and a temp file copy goes to the host in the
     * EditResult with the false flag.
     */
    private void onImageRendered(Bitmap result) {
        editActivity.hideProgress();
        editActivity.setEditBitmap(result, false);
        File cropFile = PhotoStorage.saveTempBitmap(result);
        EditResult editResult = new EditResult();
        editResult.bitmap = result;
        editResult.file = cropFile;
        editHost.onEditFinished(TAG_FILTER, false, editResult);
    }

    /**
     * Invalid JSON is printed and ignored. Hidden groups are dropped, and the rest reach
     * onFilterGroupsLoaded on the main thread.
     */
    @SuppressLint("CheckResult")
    private void parseFilterJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        JSONObject root = null;
        try {
            root = new JSONObject(json);
        } catch(Exception e) {
            e.printStackTrace();
        }
        if (root != null) {
            ArrayList<FilterGroup> filterGroups = FilterJsonParser.parseFilterGroupList(root);
            if (filterGroups != null) {
                Observable.fromIterable(filterGroups)
                        .filter(group -> !group.hidden)
                        .toList()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onFilterGroupsLoaded);
            }
        }
    }

    /**
     * Replaces the contents of the same groups list, then passes it to the group strip again.
     */
    private void onFilterGroupsLoaded(List<FilterGroup> loadedGroups) {
        groups.clear();
        groups.addAll(loadedGroups);
        binding.normalFilterGroupScrollView.setGroupInfos(groups);
    }

    private void loadFilterConfigs() {
        // Runs with resId still set, before the remote request. applyPendingFilter clears resId
        // only when the remote config arrives with success.
        restoreInitialFilter();
        ConfigManager manager = ConfigManager.getInstance();
        manager.requestConfig("json_filters_config_instory", new Function<ConfigManager.ConfigResult, Boolean>() {
            @Override
            public Boolean apply(ConfigManager.ConfigResult result) throws Exception {
                // A failed request leaves the groups and resId as they are. The Boolean result is
                // not used.
                if (result.success) {
                    parseFilterJson(result.content);
                    applyPendingFilter();
                }
                return null;
            }
        });
    }

    private void resetCurves() {
        // initCurvePoints already resets every channel to the identity line and sets colorMode
        // back to 0. The view and the icons are then moved to RGB to match.
        state.initCurvePoints();
        state.updateCurves();
        state.applyFilter();

        toneCurveView.setColorMode(0);
        toneCurveView.setKeyPoints(state.curvePoints0);
        toneCurveView.refreshCurve();

        binding.rgbIcon.setSelected(true);
        binding.redIcon.setSelected(false);
        binding.greenIcon.setSelected(false);
        binding.blueIcon.setSelected(false);
    }

    /**
     * Exactly one container and one indicator are visible for modes 0..2, and the slider panel is
     * always hidden after a switch.
     */
    private void updateTabVisibility() {
        boolean groupView = (filterMode == 0);
        binding.normalFilterContainer.setVisibility(groupView? View.VISIBLE:View.INVISIBLE);
        boolean glitchView = (filterMode == 1);
        binding.glitchFilterContainer.setVisibility(glitchView? View.VISIBLE:View.INVISIBLE);
        boolean adjustView = (filterMode == 2);
        binding.adjustContainer.setVisibility(adjustView? View.VISIBLE:View.INVISIBLE);

        binding.filterIndicator.setVisibility(filterMode == 0? View.VISIBLE:View.INVISIBLE);
        binding.glitchIndicator.setVisibility(filterMode == 1 ? View.VISIBLE:View.INVISIBLE);
        binding.adjustIndicator.setVisibility(filterMode==2? View.VISIBLE:View.INVISIBLE);

        // 隐藏滤镜配置
        configView.setVisibility(View.INVISIBLE);
    }

    private boolean hasAdjustChanged() {
        if (state == null || state.adjustValues == null) {
            return false;
        }

        try {
            // Compares keys 0..size-1 against the opening snapshot. Any exception during the
            // comparison is printed and the result is false.
            for (int i = 0; i < state.adjustValues.size(); i++) {
                Integer currentValue = state.adjustValues.get(i);
                if (!currentValue.equals(originalParams.get(i))) {
                    return true;
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public void onCurveChanged(ArrayList<PointF> points) {
        if (state.colorMode == 0) {
            state.curvePoints0 = points;
        } else if (state.colorMode == 1) {
            state.curvePoints1 = points;
        } else if (state.colorMode == 2) {
            state.curvePoints2 = points;
        } else if (state.colorMode == 3) {
            state.curvePoints3 = points;
        }

        state.updateCurves();
        state.applyFilter();
    }

    @Override
    public void onCloseRequested() {
        // Called from the detail view when it asks to close.
        hideDetailView();
    }
}
