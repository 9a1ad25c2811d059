/*
 * Lets the user place stickers over a photo and saves the combined image. The root-view hook loads
 * the photo, builds the views, then fills the sticker category strip from a bundled asset and
 * later from remote config. Picks from the strip, the sticker library or a pending id go through
 * applySticker, which adds a stored sticker to the compose view or downloads it first. Saving
 * renders on a background thread at the photo's own size, using the scale computed by layoutPhoto,
 * and hands the result to the callback.
 */
package com.velritia.collage.stickers.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.litetools.ad.view.NativeView;
import com.velritia.collage.helpr.AdConfig;
import com.velritia.collage.stickers.helpr.StickerCategoryParser;
import com.velritia.collage.stickers.helpr.StickerDownloader;
import com.velritia.collage.stickers.helpr.StickerHelper;
import com.velritia.collage.stickers.info.StickerCategoryInfo;
import com.velritia.collage.stickers.info.StickerInfo;
import com.velritia.collage.stickers.view.StickerComposeView;
import com.velritia.collage.stickers.view.StickerLibraryAdapter;
import com.velritia.collage.stickers.view.StickerPageDelegate;
import com.velritia.collage.stickers.view.StickerPageScrollView;
import com.velritia.collage.ui.common.BaseFragment;
import com.velritia.collage.ui.custom.ItemSelectListener;
import com.velritia.collage.ui.tusdk.custom.EditResult;
import com.velritia.collage.util.AnimUtils;
import com.velritia.collage.util.ConfigManager;
import com.velritia.collage.util.DensityUtil;
import com.velritia.collage.util.LogUtil;
import com.velritia.collage.util.io.AssetUtil;
import com.velritia.collage.util.ui.SingleClickListener;
import com.velritia.collagemaker.R;
import com.velritia.photoselector.util.ScreenUtil;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import analytics.Analytics;
import io.reactivex.functions.Function;

/**
 * Acts as delegate for the sticker page view and as click listener for the library adapter, so
 * every sticker pick path ends in applySticker.
 */
public class CustomStickerPhotoFragment extends BaseFragment implements StickerPageDelegate, StickerLibraryAdapter.StickerClickListener {

    private ImageView photoView, cancelButton, completeButton, closeButton;
    private StickerPageScrollView pageScrollView;
    private FrameLayout stickerBar, imageContainer;

    /**
     * originalBitmap is what gets drawn when rendering; workingBitmap starts as a mutable
     * ARGB_8888 copy and is replaced by each rendered result.
     */
    private Bitmap originalBitmap, workingBitmap;
    private NativeView bannerAdView;
    private StickerComposeView composeView;

    private ItemSelectListener callback;
    private AVLoadingIndicatorView loadingIndicator;
    private ArrayList<StickerCategoryInfo> categories = new ArrayList<>();
    private StickerCategoryInfo selectedCategory = null;
    /**
     * Zero means no pending sticker, since applyPendingSticker only acts on ids above zero; both
     * pending ids are cleared once used.
     */
    private int pendingStickerId = 0;
    private int pendingGroupId = 0;

    private boolean stickerBarOpen = false;
    /**
     * Holds the container's margins from the layout file, captured on the first layoutPhoto call,
     * so later relayouts start from them instead of from margins already widened for centring.
     */
    private int[] baseMargins = null;

    /**
     * Ratio of the photo's pixel width to its displayed width; renderBitmap passes it to the
     * compose view to map stickers onto the full-size photo.
     */
    float scale = 1f;
    float aspectRatio = 1f;
    float layoutRatio = 1f;

    public static CustomStickerPhotoFragment newInstance() {
        CustomStickerPhotoFragment fragment = new CustomStickerPhotoFragment();
        // setSaveToTemp is called before the fragment is returned, so the base class has it from
        // the start.
        fragment.setSaveToTemp(true);
        return fragment;
    }

    public static int getLayoutId() {
        return R.layout.fragment_custom_sticker;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setLayoutRes(getLayoutId());
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void onRootViewCreated(ViewGroup container) {
        // The order matters: layoutPhoto inside initViews reads originalBitmap, and
        // parseCategories reads pageScrollView, so the bitmap must load before the views and the
        // views before the remote request.
        loadSourceBitmap();
        initViews();
        fetchRemoteStickers();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener makes notifyProcessingCallback and onSaveStart drop results that
        // arrive after detach.
        this.callback = null;
    }


    private void loadSourceBitmap() {
        originalBitmap =  loadBitmap();
        workingBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        // The recent category is kept so parseCategories can put it at the head of every category
        // list it builds.
        this.selectedCategory = StickerHelper.getInstance().getRecentCategory();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.log("onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode);
        // Only a successful result for request 1001 with data is handled; missing extras default
        // to 0.
        if(resultCode == Activity.RESULT_OK && requestCode == 1001 && data != null) {
            int groupId = data.getIntExtra("group_key", 0);
            int sticerId = data.getIntExtra("rid_key", 0);
            // The group is selected and icons refreshed before applying, so the strip shows the
            // group of the sticker just picked.
            this.pageScrollView.setSelectedListId(groupId);
            this.pageScrollView.refreshCategoryIcons();
            StickerInfo info = StickerHelper.getInstance().findStickerByResId(sticerId);
            applySticker(info);
        }
    }

    private void initViews() {
        imageContainer = (FrameLayout) findView(R.id.image_container);
        loadingIndicator = (AVLoadingIndicatorView) findView(R.id.avi_loading);

        closeButton = (ImageView) findView(R.id.btn_close);
        closeButton.setOnClickListener(clickListener);

        stickerBar = (FrameLayout) findView(R.id.lsq_sticker_bar);
        // The banner view is bound before layoutPhoto, which checks whether an ad has loaded to
        // decide how much height to reserve.
        initBannerAd();
        getCancelButton();
        getCompleteButton();
        layoutPhoto();
        initPageScrollView();
        loadRecommendStickers();

        // Comes last because the pending sticker needs both the compose view and the page scroll
        // view already created.
        applyPendingSticker();
    }

    private void loadRecommendStickers() {
        try {
            String json = AssetUtil.readAssetText(getContext(), "sticker_recommend.json");
            parseCategories(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fetchRemoteStickers()  {
        // The remote list, when it arrives, replaces the one read from the asset, because
        // parseCategories clears the list before filling it.
        ConfigManager.getInstance().requestConfig("json_recommend_stickers_array_instory", new Function<ConfigManager.ConfigResult, Boolean>() {
            @Override
            public Boolean apply(ConfigManager.ConfigResult configResult) throws Exception {
                if(configResult.success) {
                    parseCategories(configResult.content);
                }
                return null;
            }
        });
    }

    private void parseCategories(String json) {
        // Empty or null input leaves the current list untouched.
        if(TextUtils.isEmpty(json))
            return;
        try {
            JSONArray jsonArray = new JSONArray(json);
            categories.clear();
            // The recent category always comes first, ahead of the parsed ones.
            if(this.selectedCategory != null) {
                categories.add(this.selectedCategory);
            }
            for(int i = 0; i < jsonArray.length(); i++) {
                JSONObject jo = jsonArray.getJSONObject(i);
                StickerCategoryInfo info = StickerCategoryParser.parseCategory(jo);
                categories.add(info);
            }

            // If parsing throws, this call is skipped and the page view keeps whatever list it was
            // last given.
            this.pageScrollView.setCategoryListInfo(categories);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void notifyProcessingCallback(EditResult data) {
        if(this.callback != null) {
            this.callback.onItemSelected(this, data);
        }
    }


    public void setCallback(ItemSelectListener callback) {
        this.callback = callback;
    }

    public void setPendingStickerId(int id) {
        this.pendingStickerId = id;
    }

    public void setPendingGroupId(int id) {
        this.pendingGroupId = id;
    }

    private void initPageScrollView() {
        pageScrollView= (StickerPageScrollView) findView(R.id.sticker_page_scroll_view);
        pageScrollView.setDelegate(this);
        // The close button on this view is the one whose taps come back as onPanelClosed.
        pageScrollView.showCloseButton();

    }


    private void openStickerBar() {
        // The flag makes open and close idempotent; without it a repeated call would shift the bar
        // by another 136dp each time.
        if(stickerBarOpen)
            return;
        stickerBarOpen = true;
        pageScrollView.setButtonFlipped(true);
        // Open moves by +136dp and close by -136dp, so each pair returns the bar to where it
        // started.
        AnimUtils.animateLayoutOffset(stickerBar, (RelativeLayout.LayoutParams) stickerBar.getLayoutParams(),  DensityUtil.dp2px(136));
    }

    private void closeStickerBar() {
        if(!stickerBarOpen)
            return;
        stickerBarOpen = false;
        pageScrollView.setButtonFlipped(false);
        AnimUtils.animateLayoutOffset(stickerBar, (RelativeLayout.LayoutParams) stickerBar.getLayoutParams(), -DensityUtil.dp2px(136));
    }

    private void openStickerLibrary() {
        StickerLibActivity.launch(getActivity());
    }

    /**
     * Draws the original photo at its native size and then the stickers scaled by scale.
     * Exceptions and out-of-memory errors are reported to Crashlytics, not thrown, and null is
     * returned instead of a partly drawn result.
     */
    private Bitmap renderBitmap(int width, int height) {
        LogUtil.log(":scale " + scale);
        Bitmap bmp = null;
        try {
            bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setAntiAlias(true);
            canvas.drawBitmap(originalBitmap, 0, 0, paint);

            // The photo is drawn at full pixel size, so the stickers are enlarged by the same
            // factor that shrank the photo on screen; with a 4000px-wide photo shown 1000px wide,
            // scale is 4.
            composeView.drawStickers(canvas, scale, paint);

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            bmp = null;
        } catch (OutOfMemoryError oom) {
            FirebaseCrashlytics.getInstance().recordException(oom);
            bmp = null;
        }
        return bmp;
    }

    /**************
     * events
     */

    @Override
    public void onStickerSelected(StickerInfo info) {
        LogUtil.log("select sticker info :" + info.resId);
        applySticker(info);
    }

    @Override
    public void onStickerClick(StickerInfo info) {
        applySticker(info);
    }

    @Override
    public void onRefresh() {
        openStickerLibrary();
    }

    @Override
    public void onCategorySelected(StickerCategoryInfo info) {
        // Picking a category folds the bar away.
        closeStickerBar();
    }

    @Override
    public void onPanelClosed() {
        // The panel's close button toggles the bar, matching the close button in onToolbarClick.
        if(!stickerBarOpen) {
            openStickerBar();
        } else {
            closeStickerBar();
        }
    }

    private void applySticker(StickerInfo info) {
        if(info == null)
            return;
        // Analytics errors are caught so a logging failure cannot stop the sticker from being
        // applied.
        try {
            Analytics.logEvent("Sticker_Use", "stickerId", String.valueOf(info.resId));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A sticker already stored locally is added from the stored record; otherwise it is
        // fetched first and added when the download finishes.
        if(StickerHelper.getInstance().isStickerExists(info.resId)) {
            StickerInfo selected = StickerHelper.getInstance().findStickerByResId(info.resId);
            if(composeView != null) {
                composeView.addSticker(selected, true);
            }
        } else {
            downloadAndApplySticker(info);
        }

    }


    private void downloadAndApplySticker(StickerInfo info) {
        if(info == null) {
            LogUtil.log("info selected is null");
            return;
        }
        // Every download outcome below, including the incomplete-result case, calls hideLoading,
        // so the spinner is always dismissed.
        showLoading();
        StickerDownloader.getInstance().download(info, new StickerDownloader.DownloadCallback() {
            @Override
            public void onDownloadStart(StickerInfo info) {
                LogUtil.log("downloadStart rid = " + info.resId);
            }

            @Override
            public void onDownloadProgress(StickerInfo info, float progress) {
            }

            @Override
            public void onDownloadFinished(StickerInfo downinfo) {
                LogUtil.log("downloadFinished " );
                // A result missing its icon or source is treated as a failure: nothing is saved or
                // added.
                if(downinfo == null || downinfo.icon == null || downinfo.src == null) {
                    LogUtil.log("downinfo is null");
                    hideLoading();
                    return;
                }
                LogUtil.log("downloadFinished rid = " + downinfo.resId);
                // The sticker is stored and marked recent before it is used, so a later
                // applySticker finds it locally and skips the download.
                StickerHelper.getInstance().saveStickerInfo(downinfo);
                StickerHelper.getInstance().addRecentSticker(downinfo.resId);
                if(selectedCategory != null && selectedCategory.listArray != null) {
                    // The entry goes to the front of the recent category's list, and
                    // refreshStickers below makes the strip show it.
                    selectedCategory.listArray.add(0, info);
                }
                if(composeView != null) {
                    composeView.addSticker(downinfo, true);
                }
                hideLoading();
                pageScrollView.refreshStickers();
            }

            @Override
            public void onDownloadFailed(StickerInfo info) {
                LogUtil.log("downloadFailed rid = " + info.resId);
                hideLoading();
            }

        });
    }

    private void applyPendingSticker() {
        if(pendingStickerId > 0) {
            // Handler() binds to the current thread's looper; the 300 ms delay lets the freshly
            // built views settle before the sticker is added.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    StickerInfo info = StickerHelper.getInstance().findStickerByResId(pendingStickerId);
                    if(info != null) {
                        applySticker(info);

                        // The group is switched only when the sticker was found, but the sticker
                        // id is cleared either way so the pick is not retried.
                        if(pendingGroupId > 0) {
                            pageScrollView.setSelectedListId(pendingGroupId);
                            pendingGroupId = 0;
                        }
                    }
                    pendingStickerId = 0;
                }
            }, 300);
        }
    }

    private void showLoading() {
        loadingIndicator.setVisibility(View.VISIBLE);
        loadingIndicator.show();
    }

    private void hideLoading() {
        loadingIndicator.setVisibility(View.INVISIBLE);
        loadingIndicator.hide();
    }

    private StickerComposeView.StickerActionListener stickerActionListener = new StickerComposeView.StickerActionListener() {
        @Override
        public void onStickerAction(StickerInfo info) {
            // Any sticker action reported by the compose view with a sticker attached brings up
            // the sticker bar.
            if (info != null) {
                openStickerBar();
            }
        }
    };

    private void initBannerAd() {
        bannerAdView = (NativeView) findView(R.id.banner_native_view);

        // With ads turned off the banner is removed with GONE so it takes no space.
        if (AdConfig.getInstance().adShow) {
            // The ad id is set only when the configured id is non-empty.
            if(!TextUtils.isEmpty(AdConfig.getInstance().bannerAdmobId)) {
                bannerAdView.setAdId( "photopickbanner", AdConfig.getInstance().bannerAdmobId);
            }
            bannerAdView.fetchAd();
            bannerAdView.setCallback(new NativeView.CallbackAdapter() {

                @Override
                public void onFirstShowAd() {
                    Analytics.logEvent("BannerADShow", "in", "Sticker");

                    // Once an ad shows, the photo is laid out again so the extra 60dp for the
                    // banner is taken off the photo's space before the banner appears.
                    layoutPhoto();
                    showBannerAd();
                }

                @Override
                public void onClickedAd() {
                    Analytics.logEvent("BannerADClicked", "in", "Sticker");
                }
            });
        } else {
            bannerAdView.setVisibility(View.GONE);
        }
    }

    private void showBannerAd() {
        if(bannerAdView.hasLoaded()) {
            // Returning when already visible stops the show animation from replaying.
            if(bannerAdView.getVisibility() == View.VISIBLE)
                return;
            bannerAdView.setVisibility(View.VISIBLE);
            if (AdConfig.getInstance().bannerAnimate) {
                AnimUtils.showWithAnimation(bannerAdView, 0);
            }
        } else {
            // An unloaded banner is hidden so it reserves no space.
            bannerAdView.setVisibility(View.GONE);
        }

    }

    protected View.OnClickListener clickListener = new SingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            onToolbarClick(v);
        }
    };

    protected void onToolbarClick(View v) {
        // Each case compares ids with the lazily bound buttons; the getters also attach the click
        // listener the first time they find the view.
        if(v.getId() == getCancelButton().getId()) {
            onCancel();
        } else if(v.getId() == getCompleteButton().getId()) {
            startSave();
        } else if(v.getId() == closeButton.getId()) {
            if(stickerBarOpen) closeStickerBar();
            else openStickerBar();
        }
    }

    /**
     * The button is looked up once and cached; if the layout lacks it, this returns null and the
     * lookup is tried again on the next call.
     */
    protected ImageView getCancelButton() {
        if(cancelButton == null) {
            cancelButton = (ImageView) findView(R.id.lsq_cancelButton);
            if(cancelButton != null) {
                cancelButton.setOnClickListener(clickListener);
            }
        }
        return cancelButton;
    }

    public ImageView getCompleteButton() {
        if(completeButton == null) {
            completeButton = (ImageView) findView(R.id.lsq_completeButton);
            if(completeButton != null) {
                completeButton.setOnClickListener(clickListener);
            }
        }
        return completeButton;
    }

    protected void onCancel() {
        handleBack();
    }

    protected void startSave() {
        // Rendering runs off the UI thread because it builds a bitmap the size of the full photo.
        new Thread(this::createResult).start();
    }

    @Override
    protected void onSaveStart(EditResult result) {
        LogUtil.log("CustomStickerPhotoFragment notifyProcessing");
        // The listener is called directly here, with no move to the UI thread, unlike
        // onSaveFinished.
        if(this.callback != null) {
            this.callback.onItemSelected(this, result);
        }
    }


    @Override
    protected void onSaveFinished(EditResult result) {
        LogUtil.log("CustomStickerPhotoFragment asyncNotifyProcessing");
        // The finished result is posted to the UI thread before the listener sees it.
        runOnUi(() -> notifyProcessingCallback(result));
    }

    protected void createResult() {
        EditResult editResult = new EditResult();
        // If rendering failed, renderBitmap returns null and nothing is delivered.
        Bitmap rendered = renderBitmap(originalBitmap.getWidth(), originalBitmap.getHeight());
        if(rendered == null)
            return;
        // Each successful save replaces the working bitmap with the new render.
        workingBitmap = rendered;
        editResult.bitmap = workingBitmap;
        saveResult(editResult);
    }


    private void layoutPhoto() {
        int adHeight = 0;
        // The 60dp ad allowance counts only once the banner has loaded; 88dp is always reserved
        // for the toolbar and sticker bar.
        if(bannerAdView.hasLoaded()) {
            adHeight = 60;
        }
        // The photo is fitted into the space left by the screen size minus the original margins
        // and the reserved height.
        aspectRatio =  (float)originalBitmap.getWidth() / (float)originalBitmap.getHeight();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)imageContainer.getLayoutParams();
        if(baseMargins == null) {
            baseMargins = new int[]{lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin};
        }
        float pw = ScreenUtil.getScreenWidth(getContext()) - (baseMargins[0] + baseMargins[2]);
        float ph = ScreenUtil.getScreenHeight(getContext()) - (baseMargins[1] + baseMargins[3]);
        ph = ph - ScreenUtil.dpToPx(getContext(), 88 + adHeight);
        float containerRatio  = pw/ph;
        layoutRatio = containerRatio;

        float rw, rh;
        // A photo wider in shape than the space fills its width, otherwise its height. Example: a
        // 1080x1920 screen at density 3 with zero margins and no ad gives pw 1080 and ph
        // 1920-264=1656 (ratio about 0.65); a 4000x3000 photo (1.33) fills the width, so rw=1080,
        // rh=810, scale about 3.70, and top and bottom margins of 423.
        if(aspectRatio > containerRatio) {
            rw = pw;
            rh = rw / aspectRatio;
        } else {
            rh = ph;
            rw = aspectRatio * rh;
        }

        scale = originalBitmap.getWidth()/rw;

        lp.width = (int)rw;
        lp.height = (int)rh;

        // Half the leftover space goes on each side, which centres the photo. These margins are
        // added to the layout's original ones.
        lp.topMargin = (int)(baseMargins[1] + (ph-rh)/2);
        lp.leftMargin = (int)(baseMargins[0] + (pw - rw)/2);
        lp.bottomMargin = (int)(baseMargins[3] + (ph-rh)/2);
        lp.rightMargin = (int)(baseMargins[2] + (pw - rw)/2);

        imageContainer.setLayoutParams(lp);

        // The photo and compose views are created once, at the same size and centred; later calls
        // only resize them so both keep matching the container.
        if(photoView == null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(lp.width, lp.height);
            params.gravity = Gravity.CENTER;

            photoView = new ImageView(getContext());
            imageContainer.addView(photoView, params);
            photoView.setImageBitmap(originalBitmap);

        } else {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)photoView.getLayoutParams();
            params.width = lp.width;
            params.height = lp.height;
            photoView.requestLayout();
        }

        if(composeView == null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(lp.width, lp.height);
            params.gravity = Gravity.CENTER;
            composeView = new StickerComposeView(getContext());
            // The action listener is attached once, when the view is created, so sticker actions
            // open the bar.
            composeView.setStickerViewActionLisener(stickerActionListener);
            imageContainer.addView(composeView, params);
        } else {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)composeView.getLayoutParams();
            params.width = lp.width;
            params.height = lp.height;
            composeView.requestLayout();
        }
    }



}
