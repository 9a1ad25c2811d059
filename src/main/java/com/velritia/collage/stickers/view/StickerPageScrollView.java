/*
 * Shows a sticker panel: a horizontal strip of category icons above a five-column grid holding the
 * stickers of the selected category, and reports sticker picks, refresh taps and closing to a
 * StickerPageDelegate. setCategoryListInfo copies the categories and rebuilds the strip, and each
 * strip item carries its index as a tag so clicks, setSelectedListId and refreshCategoryIcons can
 * find it again. Selecting a category copies its stickers into the one list the adapter reads,
 * then notifies the grid. A rewarded-ad path records a category as unlocked through FilterUnlocker
 * and downloads it, showing a progress overlay that also blocks category switching until the
 * download ends.
 */
package com.velritia.collage.stickers.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.litetools.ad.manager.RewardAdManager;
import com.velritia.collage.App;
import com.velritia.collage.helpr.FilterUnlocker;
import com.velritia.collage.model.EResType;
import com.velritia.collage.stickers.helpr.StickerDownloader;
import com.velritia.collage.stickers.helpr.StickerHelper;
import com.velritia.collage.stickers.info.StickerCategoryInfo;
import com.velritia.collage.stickers.info.StickerInfo;
import com.velritia.collage.ui.common.BaseActivity;
import com.velritia.collage.ui.common.UnlockAdDialog;
import com.velritia.collage.ui.main.RateDialogFragment;
import com.velritia.collage.util.DensityUtil;
import com.velritia.collage.util.LogUtil;
import com.velritia.collage.util.ui.SingleClickListener;
import com.velritia.collagemaker.R;
import com.velritia.photoselector.util.ScreenUtil;

import analytics.Analytics;
import vip.VipChecker;
import vip.VipChecker.RateDialogHelper;

import java.util.ArrayList;
import java.util.List;

public class StickerPageScrollView extends FrameLayout {

    private FrameLayout closeButton;

    private FrameLayout loadingContainer;
    private ProgressBar downloadProgressBar;

    private LinearLayout categoryLayout;
    private HorizontalScrollView categoryScrollView;
    private RecyclerView recyclerView;
    private StickerAdapter adapter;

    /**
     * Own copy of the categories; strip item tags are indexes into this list, so the strip must be
     * rebuilt through refreshCategories whenever it changes.
     */
    private ArrayList<StickerCategoryInfo> categoryInfos = new ArrayList<>();
    /**
     * Stickers of the selected category and the only list the adapter reads, so it is cleared and
     * refilled rather than replaced.
     */
    private ArrayList<StickerInfo> stickerInfos = new ArrayList<>();
    /**
     * Index into categoryInfos of the highlighted category; refreshCategories and
     * onDownloadFinished use it only after checking it is below the list size.
     */
    private int selectedCategoryIndex = 0;
    /**
     * Strip item currently highlighted, kept so that its highlight can be cleared when another
     * category is chosen.
     */
    private StickerCategoryItemView selectedCategoryView;
    private StickerPageDelegate delegate;

    public StickerPageScrollView(@NonNull Context context) {
        super(context);
        initView();
    }

    public StickerPageScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public StickerPageScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Ignores clicks on anything but a category item tagged with an Integer, and also any click
     * while the download overlay is visible, so the grid cannot switch away from a category that
     * is still downloading.
     */
    private View.OnClickListener categoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v instanceof StickerCategoryItemView && v.getTag() instanceof Integer) {
                if (loadingContainer.getVisibility() == View.VISIBLE) {
                    return;
                }
                int index = (Integer) v.getTag();
                selectedCategoryIndex = index;
                StickerCategoryInfo categoryInfo = categoryInfos.get(index);
                showStickers(categoryInfo.listArray);
                // The old highlight is cleared before the clicked item is marked, so only one
                // strip item shows as selected.
                selectedCategoryView.setSelected(false);
                v.setSelected(true);
                ensureCategoryVisible(v);
                selectedCategoryView = (StickerCategoryItemView) v;

                if (delegate != null) {
                    delegate.onCategorySelected(categoryInfo);
                }
            }
        }
    };

    /**
     * One listener serves both the more and close buttons, told apart by view id; without a
     * delegate neither does anything.
     */
    private SingleClickListener buttonClickListener = new SingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v.getId() == moreButton.getId()) {
                if (delegate != null) {
                    delegate.onRefresh();
                }
            } else if (v.getId() == closeButton.getId()) {
                if (delegate != null) {
                    delegate.onPanelClosed();
                }
            }
        }
    };

    private FrameLayout moreButton;
    /**
     * Scrolls the strip so the view's left edge ends half a visible width from the left; the
     * visible width is the screen width minus 68dp. Example: on a 1080px screen where 68dp is
     * 204px the width is 876, so a view at left 1500 scrolls the strip to x = 1500 - 438 = 1062.
     */
    private void scrollToCenter(View view) {
        int offset = view.getLeft();
        int width = ScreenUtil.getScreenWidth(getContext()) - DensityUtil.dp2px(68.0f);
        categoryScrollView.scrollTo(offset - width / 2, 0);
    }

    /**
     * Posted to the view so its left position is read after pending layout has run, not while the
     * item may still be unplaced.
     */
    private void scrollToViewLater(View v) {
        v.post(() -> scrollToCenter(v));
    }

    /**
     * Nudges the strip by one item width when the tapped item nears an edge: it scrolls right if
     * the right edge plus one more width, minus the scroll, passes the visible width (screen minus
     * 68dp), and left if the left edge minus one width, minus the scroll, falls below zero.
     * Example: width 150, right 900, scroll 0, visible 876 gives 1050 > 876, so it scrolls 150
     * right.
     */
    private void ensureCategoryVisible(View view) {
        int width = view.getWidth();
        int left = view.getLeft();
        int right = view.getRight();
        int offset = categoryScrollView.getScrollX();

        if ((right + width - offset) > (ScreenUtil.getScreenWidth(getContext()) - DensityUtil.dp2px(68.0f))) {
            categoryScrollView.smoothScrollBy(width, 0);
        } else if ((left - width - offset) < 0) {
            categoryScrollView.smoothScrollBy(-width, 0);
        }
    }

    /**
     * A category counts as locked only when it needs a rating and the user has not rated; null
     * counts as unlocked, and VIP status plays no part here.
     */
    private boolean isLocked(StickerCategoryInfo categoryInfo) {
        if (categoryInfo == null) {
            return false;
        }

        if (categoryInfo.needReviewing && !RateDialogHelper.hasRated(getContext())) {
            return true;
        }

        return false;
    }

    /**
     * Acts only from a BaseActivity context, and marks the user as rated as soon as the rating
     * dialog is shown.
     */
    private void openRateOrVipPage() {
        if (getContext() instanceof BaseActivity) {
            RateDialogFragment.showDialog(((BaseActivity) getContext()).getSupportFragmentManager());
            RateDialogHelper.markRated(getContext());
        }
    }

    /**
     * Logs the analytics event before starting the ad flow; any exception from that flow is caught
     * and printed so the panel keeps running.
     */
    private void showRewardVideoAd(StickerCategoryInfo categoryInfo) {
        try {
            Analytics.logEvent("SHOW_REWARD_VIDEO_AD", "where", "StickerPageScrollView");
            loadAndShowRewardAd(categoryInfo);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows an ad that is already loaded; the cast to BaseActivity throws for any other context,
     * and the catch below absorbs that.
     */
    private void showRewardedAd(StickerCategoryInfo categoryInfo) {
        try {
            RewardAdManager.getInstance().showRewardAd((BaseActivity) getContext(), "stickerPage", new RewardAdManager.RewardedAdActionListener() {
                @Override
                public void onRewardedAdClosed() {
                    LogUtil.log("onRewardedAdClosed");
                }

                @Override
                public void onRewardedAdFailedToShow(AdError adError) {
                }

                @Override
                public void onRewardedAdOpened() {
                    LogUtil.log("onRewardedAdOpened");
                    // The ad now covers the screen, so the waiting dialog is dismissed and
                    // cleared; the cleared field also tells a later load callback not to show the
                    // ad again.
                    if (rewardDialog != null) {
                        rewardDialog.dismiss();
                        rewardDialog = null;
                    }
                }

                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    LogUtil.log("onUserEarnedReward = " + rewardItem.getType());
                    // On a reward the category is recorded as unlocked first, then downloaded.
                    if (categoryInfo != null) {
                        FilterUnlocker.getInstance().addStickerResAdId(categoryInfo.listId);
                        downloadCategory(categoryInfo);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dialog shown while an ad loads; null means none is open, which the load callback uses to
     * decide whether the ad should still be shown.
     */
    private UnlockAdDialog rewardDialog;
    /**
     * Shows an ad at once if one is ready; otherwise opens a single waiting dialog (reused if
     * already open) with the category icon and its first sticker's icon, then starts loading an
     * ad. The first sticker is read without a size check, so the category needs at least one
     * sticker here.
     */
    private void loadAndShowRewardAd(StickerCategoryInfo categoryInfo) {
        if (RewardAdManager.getInstance().canShow()) {
            showRewardedAd(categoryInfo);
        } else {
            if (rewardDialog == null) {
                StickerInfo info = categoryInfo.listArray.get(0);
                rewardDialog = UnlockAdDialog.show(((BaseActivity) getContext()).getSupportFragmentManager(), "adlock", categoryInfo.listIcon, info.getIconBitmap(), new UnlockAdDialog.OnUnlockAdListener() {
                    @Override
                    public void onWatchAd() {


                    }

                    @Override
                    public void onClose() {
                        // dismissAllowingStateLoss lets the dialog close even after the activity
                        // saved its state; clearing the field makes a later ad load skip showing
                        // the ad.
                        if (rewardDialog != null) {
                            rewardDialog.dismissAllowingStateLoss();
                            rewardDialog = null;
                        }
                    }
                });
            }
            RewardAdManager.getInstance().loadRewardAd(new RewardAdManager.RewardedAdLoadListener() {
                @Override
                public void onRewardedAdFailedToLoad(LoadAdError loadAdError) {
                    // The dialog, if still open, switches to its reward state and stays up.
                    if (rewardDialog != null) {
                        rewardDialog.showRewardState();
                    }
                    // without an ad the category is downloaded anyway
                    downloadCategory(categoryInfo);
                }

                @Override
                public void onRewardedAdLoaded() {
                    LogUtil.log("onRewardedAdLoaded ");
                    // If the user closed the dialog before the ad loaded, the ad is not shown.
                    if (rewardDialog == null) {
                        return;
                    }
                    showRewardedAd(categoryInfo);
                }
            });

        }
    }

    private void onAdLockNoop() {
    }

    /**
     * Rebuilds the whole strip: one item per category, tagged with its index and highlighted when
     * it matches selectedCategoryIndex, then shows that category's stickers if the index is still
     * in range. Old items are removed first so repeated calls do not duplicate them.
     */
    private void refreshCategories() {
        categoryLayout.removeAllViews();

        if (categoryInfos == null) {
            return;
        }

        int categoryCount = categoryInfos.size();
        LogUtil.log("stickerCategoryInfos.size = " + categoryCount);

        // One params object is shared by every item: wrapped width, full strip height.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        for (int i = 0; i < categoryCount; i++) {
            StickerCategoryInfo categoryInfo = categoryInfos.get(i);
            StickerCategoryItemView itemView = new StickerCategoryItemView(getContext());
            itemView.setNormalColor(getResources().getColor(R.color.ui_font_color_white));
            itemView.setSelectedColor(getResources().getColor(R.color.ui_font_color_white));

            itemView.setSelected(selectedCategoryIndex == i);
            itemView.setTag(i);
            itemView.setOnClickListener(categoryClickListener);
            bindCategoryIcon(itemView, categoryInfo);

            if (i == selectedCategoryIndex) {
                selectedCategoryView = itemView;
            }

            categoryLayout.addView(itemView, layoutParams);
        }

        if (selectedCategoryIndex < categoryInfos.size()) {
            showStickers(categoryInfos.get(selectedCategoryIndex).listArray);
        }
    }

    /**
     * The overlay appears on start and hides on finish whether or not the download succeeded; the
     * grid is then rebound so downloaded stickers show.
     */
    private void downloadCategory(StickerCategoryInfo categoryInfo) {
        StickerDownloader.getInstance().downloadCategory(categoryInfo, new StickerDownloader.DownloadListener() {
            @Override
            public void onDownloadProgress(StickerInfo info, float progress) {
                LogUtil.log("downloadProgress id =  progress = " + progress);
                // Progress arrives as a fraction and is scaled by 100, so 0.42 becomes 42.
                downloadProgressBar.setProgress((int) (progress * 100.0f));
            }

            @Override
            public void onDownloadFinished(boolean suc, int cid) {
                LogUtil.log("downloadFinished suc = " + suc + " cid = " + cid);
                loadingContainer.setVisibility(View.INVISIBLE);
                adapter.notifyDataSetChanged();

                // Only the selected item's icon is rebound, and only after the index is checked
                // against the category count.
                if (selectedCategoryIndex < categoryInfos.size()) {
                    if (selectedCategoryView != null) {
                        bindCategoryIcon(selectedCategoryView, categoryInfos.get(selectedCategoryIndex));
                    }
                }
            }

            @Override
            public void onDownloadStart(int cid) {
                LogUtil.log("downloadStart cid = " + cid);
                loadingContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    // badge for a category: pro, rate-locked or downloadable
    private int getCategoryIconRes(StickerCategoryInfo categoryInfo) {
        // Checked in order: the pro badge when the category is VIP, the user is not VIP and no ad
        // unlock is recorded for it; else the rate-lock badge when a rating is needed and missing;
        // otherwise the download badge.
        if (categoryInfo.isVip && !VipChecker.isVip(getContext())
                && !FilterUnlocker.getInstance().hasStickerUnlock(categoryInfo.listId)) {
            return R.mipmap.gr_pro;
        }

        if (categoryInfo.needReviewing && !RateDialogHelper.hasRated(getContext())) {
            return R.mipmap.gr_rate_lock;
        }

        return R.mipmap.gr_download;
    }

    /**
     * Clears the item's flag, then prefers the icon bitmap of the locally known sticker matching
     * the category's first sticker resId; it falls back to listIcon when the category has no
     * stickers or no match is found.
     */
    private void bindCategoryIcon(StickerCategoryItemView itemView, StickerCategoryInfo categoryInfo) {
        itemView.updateFlag(false, 0);
        if (categoryInfo.listArray != null && categoryInfo.listArray.size() > 0) {
            StickerInfo iconSticker = StickerHelper.getInstance().findStickerByResId(categoryInfo.listArray.get(0).resId);
            if (iconSticker == null) {
                itemView.setImage(categoryInfo.listIcon);
            } else {
                itemView.setImageBitmap(iconSticker.getIconBitmap());
            }
        } else {
            itemView.setImage(categoryInfo.listIcon);
        }
    }

    /**
     * Copies the given stickers instead of keeping the caller's list, so outside edits cannot
     * change the grid unnoticed; null gives an empty grid. The adapter is attached again if the
     * grid has none.
     */
    private void showStickers(List<StickerInfo> stickerInfoList) {
        stickerInfos.clear();
        if (stickerInfoList != null) {
            stickerInfos.addAll(stickerInfoList);
        }

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(adapter);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Called from every constructor, so all view fields are set before any other method runs; the
     * grid is fixed at five columns.
     */
    private void initView() {
        inflate(getContext(), R.layout.scroll_page_view_sticker, this);

        categoryLayout = (LinearLayout) findViewById(R.id.ly_category);
        categoryScrollView = (HorizontalScrollView) findViewById(R.id.hsv_category);

        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 5);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new StickerAdapter();
        recyclerView.setAdapter(adapter);

        moreButton = (FrameLayout) findViewById(R.id.btn_more);
        moreButton.setOnClickListener(buttonClickListener);

        closeButton = (FrameLayout) findViewById(R.id.btn_sticker_close);
        closeButton.setOnClickListener(buttonClickListener);

        loadingContainer = (FrameLayout) findViewById(R.id.ly_loading_container);
        downloadProgressBar = (ProgressBar) findViewById(R.id.pb_download);
    }

    /**
     * For the first category the stickers are copied again from categoryInfos, which reads index 0
     * and so needs categories set first; for any other category only the grid is rebound.
     */
    public void refreshStickers() {
        if (selectedCategoryIndex == 0) {
            showStickers(categoryInfos.get(0).listArray);
        } else {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Finds each strip item through its index tag and rebinds its icon; indexes with no matching
     * item are skipped.
     */
    public void refreshCategoryIcons() {
        for (int i = 0; i < categoryInfos.size(); i++) {
            StickerCategoryInfo categoryInfo = categoryInfos.get(i);
            StickerCategoryItemView itemView = (StickerCategoryItemView) categoryLayout.findViewWithTag(i);
            if (itemView != null) {
                bindCategoryIcon(itemView, categoryInfo);
            }
        }
    }

    public void setButtonFlipped(boolean flipped) {
        // The child gets the same scale, so a flipped parent (-1) and flipped child (-1) multiply
        // back to 1.
        closeButton.setScaleY(flipped ? -1.0f : 1.0f);
        closeButton.getChildAt(0).setScaleY(closeButton.getScaleY()); // the word reads upright
    }

    public void showCloseButton() {
        closeButton.setVisibility(VISIBLE);
    }

    /**
     * Copies the list so the caller keeps its own; null clears every category. The strip is
     * rebuilt with the current selectedCategoryIndex, which is not reset here.
     */
    public void setCategoryListInfo(List<StickerCategoryInfo> listInfos) {
        categoryInfos.clear();
        if (listInfos != null) {
            categoryInfos.addAll(listInfos);
        }

        refreshCategories();
    }

    public void setDelegate(StickerPageDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Changes only the grid: the strip highlight and selectedCategoryView stay as they were, and
     * index must lie within the categories.
     */
    public void setSelectedCategoryIndex(int index) {
        selectedCategoryIndex = index;
        showStickers(categoryInfos.get(index).listArray);
    }

    /**
     * Selects the first category with a matching listId: moves the highlight, scrolls the strip to
     * it after layout and shows its stickers. An unknown listId changes nothing.
     */
    public void setSelectedListId(int listId) {
        if (categoryInfos == null) {
            return;
        }

        for (int i = 0; i < categoryInfos.size(); i++) {
            StickerCategoryInfo categoryInfo = categoryInfos.get(i);
            if (categoryInfo.listId == listId) {
                selectedCategoryIndex = i;

                if (selectedCategoryView != null) {
                    selectedCategoryView.setSelected(false);
                }

                StickerCategoryItemView itemView = (StickerCategoryItemView) categoryLayout.findViewWithTag(selectedCategoryIndex);
                if (itemView != null) {
                    itemView.setSelected(true);
                    selectedCategoryView = itemView;
                    scrollToViewLater(selectedCategoryView);
                }

                showStickers(categoryInfo.listArray);
                break;
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Holds a cell's image and the badge shown on VIP stickers to users who are not VIP.
     */
    private static class StickerViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private ImageView onlineBadge;

        public StickerViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_image);
            onlineBadge = (ImageView) itemView.findViewById(R.id.view_online);
        }
    }

    private class StickerAdapter extends RecyclerView.Adapter<StickerViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull StickerViewHolder holder, int position) {
            // Any Glide request still running for this recycled cell is cleared first, so an older
            // image cannot land after the cell is rebound.
            StickerInfo sticker = stickerInfos.get(position);
            ImageView imageView = holder.imageView;
            Glide.with(App.getInstance().getApplicationContext()).clear(imageView);

            if (sticker != null) {
                // Stickers with an http icon or the ONLINE type load previewUrl through Glide with
                // a 300 ms cross-fade and a placeholder; all others show their locally held icon
                // bitmap.
                if (sticker.getIcon().startsWith("http")
                        || sticker.getResType() == EResType.ONLINE) {
                    imageView.setImageBitmap(null);
                    DrawableCrossFadeFactory animation = new DrawableCrossFadeFactory.Builder(300)
                            .setCrossFadeEnabled(true)
                            .build();
                    Glide.with(App.getInstance().getApplicationContext())
                            .load(sticker.previewUrl)
                            .transition(DrawableTransitionOptions.withCrossFade(animation))
                            .apply(RequestOptions.placeholderOf(R.mipmap.gr_sticker_holder).fitCenter())
                            .into(imageView);
                } else {
                    imageView.setImageBitmap(sticker.getIconBitmap());
                }

                holder.onlineBadge.setVisibility(sticker.isVip && !VipChecker.isVip(getContext()) ? View.VISIBLE : View.GONE);
            } else {
                imageView.setImageBitmap(null);
            }

            // A new listener is set on each bind and captures this position's sticker, so a
            // recycled cell reports the sticker it now shows.
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (delegate != null) {
                        delegate.onStickerSelected(sticker);
                    }
                }
            });
        }

        @NonNull
        @Override
        public StickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.view_item_cell_sticker_info, parent, false);
            return new StickerViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            return stickerInfos.size();
        }

    }
}
