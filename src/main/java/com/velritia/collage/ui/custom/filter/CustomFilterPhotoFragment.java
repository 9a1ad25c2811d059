/*
 * Runs the photo filter screen: it loads the source image, lists filter groups in a folder strip
 * and the open group's filters in a second strip, and applies the chosen filter on a background
 * thread before showing the result over the original. Groups start from FilterManager, then a
 * bundled JSON asset and a cached config each replace the list when they parse. Picking a filter
 * sets selectedIndex and filterLevel, and the seek bar later reuses both to re-run the same filter
 * at a new strength. Pressing the image hides the processed layer to reveal the original, and
 * Complete passes filteredBitmap to saveResult on a new thread.
 */
package com.velritia.collage.ui.custom.filter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.litetools.ad.view.NativeView;
import com.velritia.collage.filter.FilterGroup;
import com.velritia.collage.filter.FilterInfo;
import com.velritia.collage.filter.FilterItemListener;
import com.velritia.collage.filter.FilterJsonParser;
import com.velritia.collage.filter.FilterManager;
import com.velritia.collage.helpr.AdConfig;
import com.velritia.collage.ui.common.BaseFragment;
import com.velritia.collage.ui.custom.TextSeekBar;
import com.velritia.collage.ui.custom.ItemSelectListener;
import com.velritia.collage.ui.custom.filter.view.CVFilterFolderScrollView;
import com.velritia.collage.ui.custom.filter.view.CVFilterScrollView;
import com.velritia.collage.ui.custom.filter.view.FilterDetailItemView;
import com.velritia.collage.ui.tusdk.custom.EditResult;
import com.velritia.collage.util.AnimUtils;
import com.velritia.collage.util.ConfigManager;
import com.velritia.collage.util.LogUtil;
import com.velritia.collage.util.io.AssetUtil;
import com.velritia.collage.util.ui.SingleClickListener;
import com.velritia.collagemaker.R;
import com.velritia.photoselector.util.BitmapScaleUtil;
import com.velritia.photoselector.util.ScreenUtil;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import org.json.JSONObject;

import analytics.Analytics;
import io.reactivex.functions.Function;

/**
 * 滤镜
 */
public class CustomFilterPhotoFragment extends BaseFragment implements
        SeekBar.OnSeekBarChangeListener, FilterItemListener,
        CVFilterFolderScrollView.FilterFolderListener ,FilterDetailItemView.FilterDetailListener {

    /**
     * Loaded once in initImages; processFilter copies it for every run, so each filter is applied
     * to the original rather than on top of an earlier result.
     */
    private Bitmap   sourceBitmap; // 原始的
    /**
     * Starts as a copy of the source and is replaced by each filter run on the worker thread;
     * submitResult returns whatever it holds at that moment.
     */
    private Bitmap   filteredBitmap; // 滤镜修改的
    /**
     * Scaled from the source with a 150 by 150 target and given to the filter strip as the
     * thumbnail for each loaded group.
     */
    private Bitmap   thumbBitmap; // 滤镜 缩略图

    private NativeView bannerView;

    private ImageView cancelButton; // 取消
    private ImageView completeButton; // 完成滤镜

    private RelativeLayout imageWrapView;
    private ImageView      imageView; // 源图像显示
    private ImageView      processImageView; // 处理过的图像显示,按住原始图可以显示原始图像

    /**
     * Panel hidden at start; tapping the already selected filter toggles it, and the back button
     * or selecting index 0 hides it.
     */
    private FrameLayout      filterConfigView;
    private TextSeekBar      seekBar;

    private CVFilterScrollView filterScrollView;
    private CVFilterFolderScrollView folderScrollView;

    private FrameLayout backButton; //滤镜后退按钮
    private FrameLayout             loadingContainer;
    private AVLoadingIndicatorView  loadingIndicator;
    private FilterDetailItemView detailItemView;

    private FrameLayout subFilterContainer; // 二级筛选容器

    /**
     * Starts with FilterManager's groups and is replaced completely whenever a config parses into
     * groups; it feeds folderScrollView.
     */
    private ArrayList<com.velritia.collage.filter.FilterGroup> filterGroups = new ArrayList<>();

    private ItemSelectListener editListener;
    /**
     * Strength from 0 to 1, taken from the selected FilterInfo or from the seek bar as progress /
     * 100, so progress 65 gives 0.65.
     */
    private float filterLevel = 0.8f;

    /**
     * Position in filterList; set to -1 when a group loads so the next tap counts as a new
     * selection instead of a repeat.
     */
    private int selectedIndex         = 0; //选中的index
    private int selectedFilterId      = 0; //选中的filter id
    /**
     * Group to open once the views exist; 0 or less means none, and scheduleGroupRestore resets it
     * to 0 after one attempt.
     */
    private int pendingGroupId = 0;  // 要打开的滤镜组id

    /**
     * Filters of the open group; indexes reported by the filter strip are looked up here, so it
     * must hold the same list given to setFilterData.
     */
    private ArrayList<FilterInfo> filterList = new ArrayList<>();
    private ArrayList<Bitmap> thumbList = new ArrayList<>();

    /**
     * setRetainInstance(true) keeps this fragment object, with its bitmaps and selection, across
     * activity recreation, while its views are rebuilt.
     */
    public static CustomFilterPhotoFragment newInstance() {
        CustomFilterPhotoFragment fragment = new CustomFilterPhotoFragment();
        fragment.setRetainInstance(true);
        return fragment;
    }

    public static int getLayoutId() {
        return R.layout.fragment_layout_custom_filter;
    }

    public void setEditListener(ItemSelectListener editListener) {
        this.editListener = editListener;
    }
    
    public void setPendingGroupId(int pendingGroupId) {
        this.pendingGroupId = pendingGroupId;
    }

    @Override
    protected void onRootViewCreated(ViewGroup inflatedView) {

        LogUtil.log("CustomFilterPhotoFragment loadView"); // 下面这些初始化顺序不要改变
        // initViews finds subFilterContainer before initFilterScrollView hides it, initFolderView
        // must set folderScrollView before either config load calls setGroupInfos, and the cached
        // config is requested after the asset so its groups, when it succeeds, replace the
        // asset's.
        initImages();
        initViews();
        initFolderView();
        initFilterScrollView();
        initDetailView();
        loadFilterConfig();
        loadConfigFromCache();
        scheduleGroupRestore();

    }

    /**
     * Shows the banner once its ad has loaded, animating only if the ad config asks; an already
     * visible banner returns early so the animation does not replay, and an unloaded one is set to
     * GONE.
     */
    private void updateBannerVisibility()
    {
        if(bannerView.hasLoaded())
        {
            if(bannerView.getVisibility() == View.VISIBLE)
            {
                return;
            }
            bannerView.setVisibility(View.VISIBLE);
            if(AdConfig.getInstance().bannerAnimate)
            {
                AnimUtils.showWithAnimation(bannerView, 0);
            }
        }
        else
        {
            bannerView.setVisibility(View.GONE);
        }
    }

    /**
     * Posts to the current thread's looper with a 300 ms delay; the folder strip scrolls to the
     * group and its filters open only if FilterManager knows the id, and the id is cleared either
     * way so the restore runs once.
     */
    private void scheduleGroupRestore()
    {
        if(pendingGroupId <=0)
            return;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(FilterManager.getInstance().hasGroupId(pendingGroupId))
                {
                    folderScrollView.scrollToGroup(pendingGroupId);
                    loadGroupFilters(pendingGroupId);
                }
                pendingGroupId = 0;
            }
        }, 300);
    }

    private void initImages()
    {
        if(FilterManager.getInstance().getGroups() != null)
        {
            filterGroups.addAll(FilterManager.getInstance().getGroups());
        }

        // With no groups, filterList stays empty until a group is loaded.
        if(filterGroups.size()>0)
            filterList.addAll(filterGroups.get(0).filterInfos);

        sourceBitmap      = loadBitmap();
        // A mutable ARGB_8888 copy lets the result start as the unfiltered image, so completing
        // without picking a filter still returns a bitmap; loadBitmap must not return null
        // here or copy throws.
        filteredBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        thumbBitmap = BitmapScaleUtil.scaleBitmap(sourceBitmap, 150, 150);
    }

    private void initViews()
    {
        // Fields are nulled first so the lazy getters look the views up again in the current root
        // view instead of keeping views from a view tree the retained fragment had before.
        imageWrapView = null;
        imageWrapView = getImageWrapView();

        cancelButton = null;
        completeButton = null;
        getCancelButton();
        getCompleteButton();

        imageView = (ImageView) findView(R.id.iv_image);
        // The bottom image shows the untouched source; processImageView above it receives filtered
        // results.
        if(imageView != null && loadBitmap()!= null)
        {
            imageView.setImageBitmap(loadBitmap());
        }
        processImageView = (ImageView) findView(R.id.iv_process_image);

        filterConfigView = (FrameLayout)findView(R.id.filter_config_view);
        filterConfigView.setVisibility(View.INVISIBLE);

        seekBar = null;
        seekBar           = getSeekBar();

        loadingContainer = (FrameLayout) findView(R.id.ly_loading_container);
        // The loading overlay stays hidden until applyFilter starts a background run.
        loadingContainer.setVisibility(View.INVISIBLE);
        loadingIndicator = (AVLoadingIndicatorView) findView(R.id.avi_loading);
        backButton = (FrameLayout)findView(R.id.btn_filter_back);
        backButton.setOnClickListener(clickListener);

        subFilterContainer = (FrameLayout) findView(R.id.sub_filter_container);
        initBanner();
    }

    /**
     * When ads are off the banner is set to GONE at once; otherwise it sets the ad id only if one
     * is configured, fetches an ad, and on first show logs the event and calls
     * updateBannerVisibility to reveal it.
     */
    private void initBanner()
    {
        bannerView = (NativeView) findView(R.id.banner_native_view);
        if(AdConfig.getInstance().adShow)
        {
            if (!TextUtils.isEmpty(AdConfig.getInstance().bannerAdmobId)) {
                bannerView.setAdId("photopickbanner", AdConfig.getInstance().bannerAdmobId);
            }
            bannerView.fetchAd();

            bannerView.setCallback(new NativeView.CallbackAdapter() {
                @Override
                public void onClickedAd() {
                    Analytics.logEvent("BannerADClicked" ,"in","Filter" );
                }

                @Override
                public void onFirstShowAd() {
                    Analytics.logEvent("BannerADShow","in", "Filter");
                    updateBannerVisibility();
                }
            });
        }
        else {
            bannerView.setVisibility(View.GONE);
        }
    }

    private void initFolderView()
    {
       folderScrollView = (CVFilterFolderScrollView) findView(R.id.filter_group_scroll_view);
       // Group taps arrive at onFilterClick and the all button at onAllClick.
       folderScrollView.setItemClickListener(this);
    }

    private void initFilterScrollView()
    {
        filterScrollView = (CVFilterScrollView) findView(R.id.filter_scroll_view);
        // Filter taps arrive at onFilterSelected; the sub filter strip stays hidden until a group
        // is loaded.
        filterScrollView.setListener(this);

        hideSubFilter();
    }

    private void initDetailView() {
        detailItemView = (FilterDetailItemView) findView(R.id.filter_detail_view);
        // Download results, use events and close requests from the detail panel arrive at
        // onDownloadResult, onFilterUsed and onCloseRequested.
        detailItemView.setListener(this);
        hideGroupDetail();
    }


    /**
     * Dispatches by view id: cancel goes back, complete saves on a worker thread, and the filter
     * back button closes the strength panel and the sub filter strip.
     */
    protected void handleClick(View v) {
        if (v.getId() == getCancelButton().getId()) {
            onCancelClicked();
        } else if (v.getId() == getCompleteButton().getId()) {
            onCompleteClicked();
        }else if(v.getId()== backButton.getId())
        {
            closeFilterConfig();
        }
    }

    //滤镜 取消
    protected void onCancelClicked() {
        handleBack();
    }

    //滤镜完成
    protected void onCompleteClicked() {
        // submitResult runs on a new thread, so saveResult is called off the main thread;
        // onSaveFinished switches back with runOnUi before notifying editListener.
        new Thread(this::confirmEdit).start();
    }

    @Override
    protected void onSaveFinished(EditResult result) {
        runOnUi(() -> notifyResult(result));
    }

    protected void submitResult()
    {
        // Wraps the current filteredBitmap, which is still the unfiltered copy if no filter run
        // has finished.
        EditResult result = new EditResult();
        result.bitmap = filteredBitmap;
        saveResult(result);
    }

    private void notifyResult(EditResult result)
    {
        if (editListener != null) {
            editListener.onItemSelected(this, result);
        }
    }

    @Override
    protected void onSaveStart(EditResult result) {
        // Forwards the result to editListener on whichever thread saveResult calls it from,
        // without the runOnUi switch that onSaveFinished uses.
        if (editListener != null) {
            editListener.onItemSelected(this, result);
        }
    }

    @Override
    public void onDownloadResult(boolean success, int groupId) {

        // After a successful download the detail panel closes, the folder strip refreshes and the
        // new group's filters open; a failure changes nothing.
        if (success) {
            hideGroupDetail();
            if(folderScrollView != null)
            {
                folderScrollView.notifyGroupsChanged();
            }
            loadGroupFilters(groupId);
        }

    }

    @Override
    public void onFilterUsed(int groupId) {
        // Only closes the detail panel; the group's filters are not opened here.
        hideGroupDetail();
    }

    @Override
    public void onFilterClicked(int index, boolean enabled) {
    }

    public TextSeekBar getSeekBar() {
        // Finds the seek bar once and sets this fragment as its listener; since only
        // onStopTrackingTouch acts, a drag re-runs the filter once, on release.
        if (seekBar == null) {
            seekBar = (TextSeekBar) findView(R.id.filter_seek_bar);
            seekBar.setProgress(100);
            seekBar.setMax(100);

            seekBar.setOnSeekBarChangeListener(this);
        }
        return seekBar;
    }

    protected ImageView getCancelButton() {
        // A missing view leaves the field null, so the next call looks it up again.
        if (cancelButton == null) {
            cancelButton = (ImageView) findView(R.id.lsq_cancelButton);
            if (cancelButton != null) {
                cancelButton.setOnClickListener(clickListener);
            }
        }
        return cancelButton;
    }

    public ImageView getCompleteButton() {
        if (completeButton == null) {
            completeButton = (ImageView) findView(R.id.lsq_completeButton);
            if (completeButton != null) {
                completeButton.setOnClickListener(clickListener);
            }

        }
        return completeButton;
    }

    @SuppressLint("ClickableViewAccessibility")
    public RelativeLayout getImageWrapView() {
        if (imageWrapView == null) {
            imageWrapView = (RelativeLayout) findView(R.id.lsq_imageWrapView);
            // Touches on the wrap view go to onImageTouch, which swaps between the processed and
            // original image.
            imageWrapView.setOnTouchListener((v, event) -> onImageTouch(v, event));
        }
        return imageWrapView;
    }

    public void fadeOutView(final View view, int duration)
    {
        // A null view or negative duration does nothing.
        if (view == null || duration < 0) {
            return;
        }

        // Cancels any running fade so only one shared animation is active at a time.
        if (fadeAnimation != null) {
            fadeAnimation.cancel();
        }

        fadeAnimation = new AlphaAnimation(1, 0);
        fadeAnimation.setDuration(duration);
        fadeAnimation.setFillAfter(false);
        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Alpha is reset to 1 while the view is hidden, so it appears fully opaque when
                // shown again.
                view.setAlpha(1f);
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(fadeAnimation);
    }

    /**
     * Shared by fadeOutView so a new fade can cancel the previous one.
     */
    private AlphaAnimation fadeAnimation = null;


    // 按下时隐藏处理后的图像以显示原图，抬起时恢复
    private boolean onImageTouch(View v, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                processImageView.setVisibility(View.INVISIBLE);
                break;
            case MotionEvent.ACTION_UP:
                processImageView.setVisibility(View.VISIBLE);
                break;
        }
        // Returning true claims the gesture, so ACTION_UP is delivered to this listener after
        // ACTION_DOWN.
        return true;
    }

    private void doNothing()
    {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
        LogUtil.log("onStartTrackingTouch getProgress = " + seekBar.getProgress());
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        LogUtil.log("onProgressChanged getProgress = " + seekBar.getProgress());
        // Progress 80 gives 0.8; the selected filter is then re-applied from the source at that
        // level.
        filterLevel = (float) seekBar.getProgress() / 100.0f;

        // Guards against no selection or an index left over from a longer list.
        if(selectedIndex >= 0 && selectedIndex < filterList.size())
        {
            FilterInfo selectedInfo = filterList.get(selectedIndex);
            applyFilter(selectedInfo.getCommonFilterInfo(),
                    selectedInfo.getGlitchProgram(filterLevel));
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {


    }

    private void confirmEdit()
    {
        submitResult();
    }

    private void prepareGlitchThumbs()
    {
        // For each filter in group 109 after the first, a level is picked by index (1 gives 0.5, 3
        // gives 0.3, 4 and 5 give 0.45, 6 gives 0.79, 7 gives 0.89, 10 gives 0.9, any other 1.0),
        // and the bundled glitchnew.png is passed with that level's glitch program to b_2.e, each
        // return overwriting filteredBitmap.
        final String [] nameArray = {"glitchnew"};
        final int[] groupArray = {109};

        FilterGroup group = FilterManager.getInstance().findGroupById(groupArray[0]);
        Bitmap sourceBitmap = ScreenUtil.getBitmapFromAsset(getContext(),
                String.format("%s.png", nameArray[0]));
        for(int i = 1; i < group.filterInfos.size(); i++)
        {
            FilterInfo filterInfo = group.filterInfos.get(i);

            float level =  i==1?0.5f : i ==3?0.3f :
                    (i==4||i==5)?0.45f : i==7?0.89f:
                            i==6?0.79f : i==10?0.9f :1.0f;
            filteredBitmap = jp.co.cyberagent.android.gpuimage.grafika.filter.export.b_2
                    .e(getContext(),
                            sourceBitmap,
                            filterInfo.getGlitchProgram(level),
                            1.f);
        }
    }

    private void processFilter(final jp.co.cyberagent.android.gpuimage.grafika.filter.export.g_2 glitchProgram,
                               final jp.co.cyberagent.android.gpuimage.grafika.filter.export.f_2 filterInfo)
    {
       try {
           // Runs on a worker thread; a fresh copy of the source is used for every run so earlier
           // results never feed into the next one.
           Bitmap bitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
           // With a glitch program, its level is already built in by getGlitchProgram, so b_2.e is
           // called with it; otherwise b_2.b receives filterInfo and filterLevel.
           if (glitchProgram != null) {
               filteredBitmap = jp.co.cyberagent.android.gpuimage.grafika.filter.export.b_2
                       .e(getContext(),
                               bitmap,
                               glitchProgram,
                               1.f);
           }
           else
           {
               filteredBitmap = jp.co.cyberagent.android.gpuimage.grafika.filter.export.b_2
                       .b(getContext(),
                               bitmap,
                               filterInfo,
                               filterLevel);
           }

           runOnUi(this::showProcessedImage);
       }
       catch (Exception ex)
       {
           ex.printStackTrace();
       }
       finally {
           // The loading overlay is hidden in finally, so a failed run still clears it.
           runOnUi(this::hideLoadingAfterProcess);
       }
    }

    private void showProcessedImage()
    {
        // Runs on the UI thread after a successful run, showing the new result over the original.
        processImageView.setImageBitmap(filteredBitmap);
        hideLoading();
    }

    private void loadConfigFromCache()
    {
        // Asks ConfigManager for the stored filter config under this key; on success the content
        // replaces the group list through parseFilterConfig.
        ConfigManager.getInstance().requestConfig("json_filters_config_instory",
                new Function<ConfigManager.ConfigResult, Boolean>() {
                    @Override
                    public Boolean apply(ConfigManager.ConfigResult ret) throws Exception {
                        if(ret.success)
                        {
                            parseFilterConfig(ret.content);
                        }
                        return null;
                    }
                });
    }

    private void loadFilterConfig()
    {
        try {
            // An empty text or a read error leaves the groups from FilterManager in place.
            String strJson = AssetUtil.readAssetText(getContext(), "json_filters_config.json");

            if (!TextUtils.isEmpty(strJson)) {
               parseFilterConfig(strJson);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseFilterConfig(String strJson)
    {
        // Malformed JSON or a null parse result leaves filterGroups unchanged; otherwise the
        // parsed groups replace it and are pushed to the folder strip, which must already be set.
        if (!TextUtils.isEmpty(strJson)) {

            JSONObject jsonObject = null;
            try {
               jsonObject = new JSONObject(strJson);
            } catch (Exception e) {
              e.printStackTrace();
            }
            if (jsonObject != null) {

                ArrayList<FilterGroup> groups = FilterJsonParser.parseFilterGroupList(jsonObject);
                if (groups != null) {
                    filterGroups.clear();
                    filterGroups.addAll(groups);
                    folderScrollView.setGroupInfos(filterGroups);
                }
            }
        }
    }

    // 显示二级滤镜
    private void showSubFilter()
    {
        subFilterContainer.setVisibility(View.VISIBLE);
    }

    private void hideSubFilter()
    {
        subFilterContainer.setVisibility(View.INVISIBLE);
    }
    private void loadGroupFilters(int groupId)
    {
        // An unknown id still clears filterList and opens an empty sub filter strip; a known group
        // fills the strip with its filters and the shared thumbnail and passes its backgroundColor
        // to addName.
        FilterGroup group = FilterManager.getInstance().findGroupById(groupId);

        filterList.clear();
        if (group != null) {
            filterScrollView.addName(group.backgroundColor);
            filterList.addAll(group.filterInfos);
            filterScrollView.setFilterData(filterList);
            filterScrollView.setFilterThumbData(thumbBitmap);
        }

        // Selection is cleared so the first tap in the new list applies its filter.
        selectedIndex = -1;
        showSubFilter();
    }

    private void showLoading()
    {
        loadingContainer.setVisibility(View.VISIBLE);

        loadingIndicator.show();
    }

    private void hideLoading()
    {
        loadingIndicator.hide();

        loadingContainer.setVisibility(View.INVISIBLE);
    }

    private void hideLoadingAfterProcess()
    {
        hideLoading();
    }

    private void closeFilterConfig()
    {
        hideSubFilter();
        filterConfigView.setVisibility(View.INVISIBLE);
    }

    private void toggleFilterConfigView()
    {
        if(filterConfigView.getVisibility() == View.VISIBLE)
        {

            filterConfigView.setVisibility(View.INVISIBLE);
        }
        else {

            filterConfigView.setVisibility(View.VISIBLE);
        }
    }

    private void setSeekProgress(int progress)
    {
        seekBar.setProgress(progress);
    }

    @Override
	public void onFilterSelected(FilterInfo filterInfo, int index) {

        // A repeat tap on the selected index only toggles the strength panel. A new index updates
        // the selection, takes the filter's own default level, and sets the seek bar to level
        // times 100, so 0.75 gives 75; index 0 hides the panel instead.
        if(filterInfo == null)
        {
            return;
        }

        if(selectedIndex == index) {
            toggleFilterConfigView();
            return;
        }
        else
        {
            selectedIndex = index;
            selectedFilterId = filterInfo.getFilterId();
            filterLevel = filterInfo.getFilterLevel();

            if(index == 0)
            {
                filterConfigView.setVisibility(View.INVISIBLE);
            }
            else {
                setSeekProgress((int) (filterLevel*100));
            }

            // The filter is read back from filterList at index, so index must lie within the list
            // passed to the strip.
            FilterInfo selectedInfo = filterList.get(index);

            Analytics.logEvent("Filter_Use_Event", "resid",
                    String.valueOf(selectedInfo.getFilterId()));

            applyFilter(selectedInfo.getCommonFilterInfo(),
                    selectedInfo.getGlitchProgram(filterLevel));
        }
    }

    private void applyFilter(final jp.co.cyberagent.android.gpuimage.grafika.filter.export.f_2 filterInfo,
                             final jp.co.cyberagent.android.gpuimage.grafika.filter.export.g_2 glitchProgram)
    {
        // Does nothing when both inputs are null.
        if(filterInfo == null && glitchProgram == null) {
            return;
        }
        try {
            // When filterInfo's e field is true, the source bitmap is shown as is and no thread
            // starts; otherwise the overlay shows and processFilter runs on a new thread.
            if (filterInfo != null && filterInfo.e) {
                processImageView.setImageBitmap(sourceBitmap);
                return;
            }
            showLoading();
            new Thread(() -> processFilter(glitchProgram, filterInfo)).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFilterClick(FilterGroup info) {

        if(info == null)
        {
            return;
        }

        // Groups FilterManager already has open directly; others show the detail panel, whose
        // download result returns through onDownloadResult.
        if(FilterManager.getInstance().hasGroupId(info.groupId))
        {

            LogUtil.log("open folder");
            loadGroupFilters(info.groupId);
        }
        else {

            showGroupDetail(info);
        }
    }

    @Override
    public void onAllClick()
    {
        CustomFilterMaterialActivity.launch(getActivity());
    }

    private void showGroupDetail(FilterGroup groupInfo)
    {
        detailItemView.setVisibility(View.VISIBLE);
        detailItemView.setGroupInfo(groupInfo);
    }

    private void hideGroupDetail() {
        detailItemView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For request code 1003 with RESULT_OK the folder strip refreshes and, when the intent
        // carries GroupId, scrolls to that group and opens its filters; 100 is used only if the
        // extra is not an int.
        if(requestCode == 1003)
        {
            if(resultCode == Activity.RESULT_OK)
            {
                folderScrollView.notifyGroupsChanged();
                if(data.hasExtra("GroupId"))
                {
                    int groupId = data.getIntExtra("GroupId", 100);
                    folderScrollView.scrollToGroup(groupId);
                    loadGroupFilters(groupId);

                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle argvs)
    {
        // The layout id is set before the base class inflates it.
        setLayoutRes(getLayoutId());
        return super.onCreateView(inflater, parent, argvs);
    }

    /**
     * Assigned during field initialization, before onCreateView runs, so initViews and the lazy
     * getters can attach it to every button.
     */
    protected View.OnClickListener clickListener = new SingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            handleClick(v);
        }
    };

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onCloseRequested() {
        // Only hides the detail panel; the filter strips stay as they are.
        hideGroupDetail();
    }
}
