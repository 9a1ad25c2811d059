/*
 * Shows the text-font picker as a three-column grid and decides on each tap whether a font is
 * applied at once, downloaded first, or held behind a rating prompt. Fonts are copied from
 * FontLoader when the view is built. FontAdapter draws each cell from three things: whether the
 * font is on disk, whether it is downloading, and whether it is VIP-locked. Taps go through
 * handleItemClick, which either calls the OnFontSelectedListener or starts downloadFont. A
 * successful download calls the listener and commits the adapter's pending position. The
 * isDownloading flag on each TextFontInfo is state shared by the download path and cell binding.
 */
package com.velritia.collage.ui.custom.text;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.litetools.ad.manager.RewardAdManager;
import com.velritia.collage.App;
import com.velritia.collage.helpr.FilterUnlocker;
import com.velritia.collage.ui.common.BaseActivity;
import com.velritia.collage.ui.common.UnlockAdDialog;
import com.velritia.collage.ui.custom.text.helpr.FontDownloader;
import com.velritia.collage.ui.custom.text.helpr.FontLoader;
import com.velritia.collage.ui.custom.text.helpr.TextFontInfo;
import com.velritia.collage.ui.main.RateDialogFragment;
import com.velritia.collage.util.DensityUtil;
import com.velritia.collage.util.LogUtil;
import com.velritia.collage.util.ui.ProgressUtil;
import com.velritia.collagemaker.R;

import analytics.Analytics;
import vip.VipChecker;

import java.util.ArrayList;
import java.util.List;

public class TextFontScrollView extends FrameLayout {
    private final String TAG = "TextFontScrollView";

    private OnFontSelectedListener itemClickListener;

    private RecyclerView recyclerView;
    private FontAdapter adapter;
    /**
     * Filled once in initViews from the loader's list, and adapter positions index into it. It
     * stays empty if the loader returns null.
     */
    private List<TextFontInfo> fonts = new ArrayList<>();

    /**
     * Dialog shown while a reward ad is still loading. It is cleared when the ad opens or the
     * dialog is closed, and whether it is null tells the load callback whether to still show the
     * ad.
     */
    private UnlockAdDialog unlockDialog;

    public TextFontScrollView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public TextFontScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TextFontScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * The checks run in a fixed order. The VIP check comes first, so a VIP-locked font reaches the
     * listener without being downloaded, even if it is not local. Only then does the rating check
     * apply, then the local check, and anything left is downloaded.
     */
    private void handleItemClick(TextFontInfo info, boolean isLocal) {
        if (isVipLocked(info)) {
            if (itemClickListener != null) {
                itemClickListener.onFontSelected(info);
            }
        } else if (isReviewLocked(info)) {
            // Opens the rating prompt instead of selecting the font. When the context is a
            // BaseActivity, openUpgradePage also marks the app as rated, so the next tap on the
            // same font passes this check.
            openUpgradePage();
        } else if (isLocal) { //로컬에 등록된 폰트라면
            if (itemClickListener != null) {
                itemClickListener.onFontSelected(info);
            }
        } else {
            downloadFont(info);
        }
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_scroll_text_font, this);

        recyclerView = findViewById(R.id.recycler_view);

        adapter = new FontAdapter();

        // A null list from the loader leaves the grid empty instead of failing here.
        if (FontLoader.getInstance().getFontList() != null) {
            fonts.clear();
            fonts.addAll(FontLoader.getInstance().getFontList());
        }

        GridLayoutManager lm = new GridLayoutManager(getContext(), 3);

        recyclerView.setLayoutManager(lm);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                // Each cell gets twice the gap on the left and right and one gap above and below.
                // Neighbours in a row therefore sit four gaps apart and rows sit two gaps apart;
                // with a 5 dp gap that is 20 dp across and 10 dp down.
                int gap = DensityUtil.dp2px(5.0F);
                outRect.set(gap * 2, gap, gap * 2, gap);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Holds the views of one grid cell. The progress bar is styled once here, so recycled cells
     * keep that setup.
     */
    private static class FontViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        ImageView previewImage;
        ImageView onlineIcon;
        ProgressBar progressBar;
        FrameLayout selectState;

        public FontViewHolder(View item) {
            super(item);
            this.title = item.findViewById(R.id.tv_text_font);
            this.previewImage = item.findViewById(R.id.iv_preview);
            this.onlineIcon = item.findViewById(R.id.iv_online);
            this.progressBar = item.findViewById(R.id.pb_download);
            this.selectState = item.findViewById(R.id.bg_select_state);

            ProgressUtil.setupProgressBar(progressBar);
        }
    }

    /**
     * A font is rating-locked when it is flagged for reviewing and the rating helper says the user
     * has not rated yet. A null font is never locked.
     */
    private boolean isReviewLocked(TextFontInfo info) {
        if (info == null) {
            return false;
        }

        return info.needReviewing && !VipChecker.RateDialogHelper.hasRated(getContext());
    }

    private boolean isPurchaseLocked(TextFontInfo info) {
        if (info == null) {
            return false;
        }

        return info.isVip && !FilterUnlocker.getInstance().hasFontUnlock(info.resId);
    }

    /**
     * VIP-locked means the font is marked VIP and the user is not VIP. The check uses the app
     * instance as context, not this view's context.
     */
    private boolean isVipLocked(TextFontInfo info) {
        if (info == null) {
            return false;
        }

        return info.isVip && !VipChecker.isVip(App.getInstance());
    }

    /**
     * Does nothing unless the view sits in a BaseActivity, because the dialog needs its fragment
     * manager.
     */
    private void openUpgradePage() {
        if (getContext() instanceof BaseActivity) {
            RateDialogFragment.showDialog(((BaseActivity) getContext()).getSupportFragmentManager());
            // Marks the app as rated right after the dialog is shown, whatever the user then does
            // in it.
            VipChecker.RateDialogHelper.markRated(getContext());
        }

    }

    /**
     * Binds the font grid and keeps two positions. selectedPosition is drawn as selected;
     * pendingPosition holds a tapped font whose selection waits for a download to finish.
     */
    private class FontAdapter extends RecyclerView.Adapter<FontViewHolder> {
        private int selectedPosition = 0;
        private int pendingPosition = 0; // 다운로드 중에 선택된 position

        /**
         * handleItemClick runs first, then the position bookkeeping. A local, unlocked font
         * becomes selected at once. Any other tap is parked in pendingPosition, so a later tap of
         * that kind replaces an earlier one.
         */
        void onItemClick(TextFontInfo info, boolean isLocal, boolean isVipLocked, int position, View v) {
            handleItemClick(info, isLocal);

            if (isLocal && !isVipLocked) {
                selectedPosition = position;
            } else {
                pendingPosition = position;
            }
            // A full refresh makes both the old and the new selected cell redraw their
            // backgrounds.
            notifyDataSetChanged();
        }

        /**
         * Called only after a download succeeds and a listener is set. It promotes whichever
         * position was parked last.
         */
        public void commitSelection() {
            selectedPosition = pendingPosition;
        }

        @Override
        public int getItemCount() {
            return fonts.size();
        }

        @Override
        public void onBindViewHolder(@NonNull FontViewHolder holder, int position) {
            final TextFontInfo info = fonts.get(position);

            // The grey preview address is made by inserting _gray before the extension, so
            // name.png?alt=media becomes name_gray.png?alt=media. An address without that suffix
            // is used unchanged, and an empty one becomes null.
            String bwObIconUrl = info.icon;
            if (!TextUtils.isEmpty(bwObIconUrl)) {
                bwObIconUrl = info.icon.replace(".png?alt=media", "_gray.png?alt=media");
            } else {
                bwObIconUrl = null;
            }

            holder.title.setText(info.displayName);
            holder.title.setTextColor(getResources().getColor(R.color.black));

            boolean vipLocked = isVipLocked(info);
            // Local state is read from the loader on every bind, so a finished download shows on
            // the next refresh without touching the list.
            boolean isLocal = FontLoader.getInstance().isFontDownloaded(info);

            if (isLocal) { //로컬에 존재하는 폰트라면
                holder.title.setTypeface(FontLoader.loadTypeface(getContext(), info));

                holder.previewImage.setVisibility(View.INVISIBLE);

                holder.title.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.INVISIBLE);

                // Only local fonts can show the selected background. Cells that are downloading or
                // still online always use the plain one.
                holder.selectState.setBackgroundResource(
                        selectedPosition == position ?
                        R.drawable.bg_corner_basic_gray_dn:
                        R.drawable.bg_corner_basic_gray);

            } else {

                // While isDownloading is set, the cell shows the grey preview with a spinner
                // instead of the font name.
                if (info.isDownloading) {

                    holder.title.setVisibility(View.INVISIBLE);

                    holder.previewImage.setVisibility(View.VISIBLE);

                    holder.progressBar.setVisibility(View.VISIBLE);

                    holder.selectState.setBackgroundResource(R.drawable.bg_corner_basic_gray);

                    Glide.with(holder.previewImage)
                            .load(bwObIconUrl)
                            .into(holder.previewImage);
                } else {
                    Glide.with(holder.previewImage)
                            .load(bwObIconUrl)
                            .into(holder.previewImage);

                    // This visibility does not last: the VIP check just below alone decides
                    // whether the icon shows.
                    holder.onlineIcon.setVisibility(View.VISIBLE);
                    holder.previewImage.setVisibility(View.VISIBLE);
                    holder.title.setVisibility(View.INVISIBLE);
                    holder.progressBar.setVisibility(View.INVISIBLE);

                    holder.selectState.setBackgroundResource(R.drawable.bg_corner_basic_gray);
                }
            }

            // Puts the pro badge on VIP-locked cells and hides the icon on all others, whichever
            // branch ran above.
            if (vipLocked) {
                holder.onlineIcon.setImageResource(R.mipmap.gr_pro);
                holder.onlineIcon.setVisibility(View.VISIBLE);
            } else {
                holder.onlineIcon.setVisibility(View.INVISIBLE);
            }

            // The lambda captures position and lock state at bind time. Changes made in this class
            // call notifyDataSetChanged, which rebinds the cell with fresh values.
            holder.itemView.setOnClickListener(v -> onItemClick(info, isLocal, vipLocked, position, v));
        }

        @NonNull
        @Override
        public FontViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View item = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_item_text_font, parent, false);

            return new FontViewHolder(item);
        }
    }

    private void requestRewardUnlock(TextFontInfo info) {
        Analytics.logEvent("SHOW_REWARD_VIDEO_AD", "where", "CustomText");

        unlockWithReward(info);
    }

    /**
     * Shows a reward ad using the BaseActivity context. A context of another type, or any
     * exception from the ad manager, is caught and printed, so the call then has no visible
     * effect.
     */
    private void showRewardAd4(TextFontInfo info) {
        try {
            RewardAdManager.getInstance().showRewardAd(
                    ((BaseActivity) getContext()),
                    "Font",
                    new RewardAdManager.RewardedAdActionListener() {
                        @Override
                        public void onRewardedAdFailedToShow(AdError adError) {
                        }

                        @Override
                        public void onRewardedAdOpened() {
                            LogUtil.log("onRewardedAdOpened");
                            // The waiting dialog is no longer needed once the ad is on screen.
                            if (unlockDialog != null) {
                                unlockDialog.dismiss();
                                unlockDialog = null;
                            }
                        }

                        @Override
                        public void onRewardedAdClosed() {
                            LogUtil.log("onRewardedAdClosed");
                        }

                        @Override
                        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                            LogUtil.log("onUserEarnedReward = " + rewardItem.getType());

                            // 보상 처리
                            if (info != null) {
                                // The reward is recorded in FilterUnlocker under the font's resId
                                // before the download starts. The font is then downloaded and, on
                                // success, selected.
                                FilterUnlocker.getInstance().addFontResAdId(info.resId);
                                downloadFont(info);

                            }

                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts one download per font and marks the font busy so its cell shows a spinner. Both
     * outcomes clear the flag and refresh the grid.
     */
    private void downloadFont(TextFontInfo font) {
        // A repeat tap during a download does not start a second one.
        if (font.isDownloading) {
            return; // 이미 다운로드 중인 경우
        }

        font.isDownloading = true;

        adapter.notifyDataSetChanged();

        FontDownloader.getInstance().download(font, new FontDownloader.FontDownloadListener() {
            @Override
            public void onDownloadProgress(TextFontInfo font, float progress) {

            }

            @Override
            public void onDownloadFailed(TextFontInfo failedFont) {
                // Clears the flag on the font that was passed to downloadFont, not on the
                // callback's argument.
                font.isDownloading = false;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onDownloadSuccess(TextFontInfo downloadedFont) {
                font.isDownloading = false;

                adapter.notifyDataSetChanged();

                // With no listener set, the grid still refreshes but pendingPosition is not
                // committed, so the selected background stays where it was.
                if (itemClickListener != null) {
                    itemClickListener.onFontSelected(downloadedFont);
                    adapter.commitSelection();
                }
            }
        });
    }


    /**
     * If an ad is ready it is shown at once. Otherwise a waiting dialog opens and an ad load
     * starts, and whichever load callback fires continues the flow.
     */
    private void unlockWithReward(TextFontInfo info) {
        if (RewardAdManager.getInstance().canShow()) {
            showRewardAd4(info);
        } else {
            unlockDialog = UnlockAdDialog.show(((BaseActivity) getContext()).getSupportFragmentManager(), "adlock", info.icon, info.getIconBitmap(), new UnlockAdDialog.OnUnlockAdListener() {
                @Override
                public void onWatchAd() {
                }

                @Override
                public void onClose() {
                    if (unlockDialog != null) {
                        unlockDialog.dismissAllowingStateLoss();
                        unlockDialog = null;
                    }
                }
            });

            RewardAdManager.getInstance().loadRewardAd(new RewardAdManager.RewardedAdLoadListener() {
                @Override
                public void onRewardedAdFailedToLoad(LoadAdError loadAdError) {
                    if (unlockDialog != null) {

                        unlockDialog.showRewardState();
                    }
                    // When the ad fails to load, the dialog switches to its reward state and the
                    // font is downloaded anyway.
                    downloadFont(info);
                }


                @Override
                public void onRewardedAdLoaded() {
                    LogUtil.log("onRewardedAdLoaded ");
                    // A null dialog means the user closed it while the ad was loading, so the ad
                    // is not shown.
                    if (unlockDialog == null) {
                        return;
                    }
                    showRewardAd4(info);
                }
            });
        }
    }


    private void releaseResources() {

    }

    public void setItemClickedListener(OnFontSelectedListener listener) {
        itemClickListener = listener;
    }

    public void setSelectedByFileName(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return;
        }

        // Matches fontFileName without regard to case and stops at the first hit. An unknown name
        // leaves both selection and scroll unchanged.
        for (int i=0; i<fonts.size(); i++) {
            TextFontInfo item = fonts.get(i);
            if (fileName.equalsIgnoreCase(item.fontFileName)) {
                adapter.selectedPosition = i;
                adapter.notifyDataSetChanged();

                recyclerView.scrollToPosition(i);

                // The cast holds because GridLayoutManager extends LinearLayoutManager. After
                // scrollToPosition has made the item visible, offset 0 puts its row at the top.
                LinearLayoutManager lm = (LinearLayoutManager)recyclerView.getLayoutManager();
                lm.scrollToPositionWithOffset(i, 0);

                break;
            }
        }
    }

    /**
     * Works like setSelectedByFileName but matches on resId, so there is no empty-key check.
     */
    public void setSelectedId(int resId) {
        for (int i=0; i<fonts.size(); i++) {
            TextFontInfo item = fonts.get(i);
            if (resId == item.resId) {
                adapter.selectedPosition = i;
                adapter.notifyDataSetChanged();

                recyclerView.scrollToPosition(i);

                LinearLayoutManager lm = (LinearLayoutManager)recyclerView.getLayoutManager();
                lm.scrollToPositionWithOffset(i, 0);

                break;
            }
        }
    }

    /**
     * Receives the font to apply, either straight from a tap or after its download succeeds.
     */
    public interface OnFontSelectedListener {
        void onFontSelected(TextFontInfo font);

    }
}
