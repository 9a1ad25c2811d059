/*
 * A horizontal strip of pattern-group thumbnails for picking a collage background, filled by
 * setData and shown through the inner adapter. A tap on a group whose grids BackgroundGridsManager
 * already holds is passed to the item click listener, along with a position. Otherwise the tap
 * leads to a rate dialog, a reward-ad unlock, or a download through PatternDownloadManager. The
 * shared field clickIndex records the tapped row so that download callbacks can redraw it. The
 * shared field unlockDialog is set and cleared across the unlock flow and the ad callbacks.
 */
package com.velritia.collage.view.compose.framebg;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.litetools.ad.manager.RewardAdManager;
import com.velritia.collage.helpr.FilterUnlocker;
import com.velritia.collage.model.EResType;
import com.velritia.collage.model.PatternGroupInfo;
import com.velritia.collage.service.material.BackgroundGridsManager;
import com.velritia.collage.service.material.PatternDownloadManager;
import com.velritia.collage.ui.common.BaseActivity;
import com.velritia.collage.ui.common.UnlockAdDialog;
import com.velritia.collage.ui.main.RateDialogFragment;
import com.velritia.collage.util.DensityUtil;
import com.velritia.collage.util.LogUtil;
import com.velritia.collage.util.ui.ProgressUtil;
import com.velritia.collage.util.ui.SingleClickListener;
import com.velritia.collage.view.StatusImageView;
import com.velritia.collagemaker.R;
import com.velritia.photoselector.util.ScreenUtil;

import analytics.Analytics;

import java.util.ArrayList;
import java.util.List;

import vip.VipChecker;

/**
 * The only constructor takes an AttributeSet, the form used when the view is inflated from XML,
 * and it builds the child views straight away.
 */
public class PatternGroupScrollView extends FrameLayout{

    public interface PatternItemClickListener {
        /**
         * The x value comes from the screen location, but the y value is the item's offset inside
         * the RecyclerView, so the two numbers are measured in different frames.
         */
        void onItemClick(PatternGroupInfo patternGroupInfo,int[] location);     //location[0] : x location[1]: y
    }

    /**
     * The adapter reads this list directly, and setData replaces the reference instead of copying
     * entries.
     */
    List<PatternGroupInfo> patternGroups = new ArrayList<>();

    private RecyclerView recyclerView;
    private PatternAdapter adapter;

    /**
     * Adapter position of the last tapped item, or -1 when none. The download callbacks redraw
     * this row, and refreshItem falls back to it for negative indices.
     */
    private int clickIndex = -1;

    /**
     * Non-null while the unlock dialog is open. It is cleared when the dialog closes or the reward
     * ad opens, and onRewardedAdLoaded checks it to decide whether the ad is still wanted.
     */
    private UnlockAdDialog unlockDialog;

    public PatternGroupScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the layout becomes a child of this FrameLayout; that is what
        // lets findViewById below find the RecyclerView.
        inflater.inflate(R.layout.view_bg_scroll_view, this, true);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Every item gets 10dp on its left and only the last gets 8dp on its right, so
                // with three items the strip reads 10dp, item, 10dp, item, 10dp, item, 8dp.
                if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
                    outRect.right = DensityUtil.dp2px(8.0f);
                }

                outRect.left = DensityUtil.dp2px(10.0f);
            }
        });

        adapter = new PatternAdapter();
        recyclerView.setAdapter(adapter);
    }

    public class PatternViewHolder extends RecyclerView.ViewHolder {
        private StatusImageView patternImage;
        private ImageView lockIcon;
        private ProgressBar downloadProgress;

        public PatternViewHolder(View itemView) {
            super(itemView);

            patternImage = itemView.findViewById(R.id.collage_bg_view);
            lockIcon = itemView.findViewById(R.id.iv_lock);
            downloadProgress = itemView.findViewById(R.id.pb_download);
            ProgressUtil.setupProgressBar(downloadProgress);
        }
    }

    /**
     * True only for groups flagged needReviewing while the user has not been marked as rated; a
     * null group gives false.
     */
    private boolean needsReview(PatternGroupInfo groupInfo) {
        if (groupInfo == null) {
            return false;
        }
        return groupInfo.needReviewing && !VipChecker.RateDialogHelper.hasRated(getContext());
    }

    /**
     * A VIP group stays locked until FilterUnlocker records its resId, which happens after an
     * earned reward or a failed ad load.
     */
    private boolean isVipLocked(PatternGroupInfo groupInfo) {
        if (groupInfo == null) {
            return false;
        }
        return groupInfo.isVip && !FilterUnlocker.getInstance().hasPatternUnlock(groupInfo.resId);
    }

    /**
     * Marks the user as rated right after showing the dialog, so needsReview returns false on the
     * next tap whatever the user does in the dialog. Nothing happens outside a BaseActivity.
     */
    private void openPremiumPage() {
        if (getContext() instanceof BaseActivity) {
            RateDialogFragment.showDialog(((BaseActivity) getContext()).getSupportFragmentManager());
            VipChecker.RateDialogHelper.markRated(getContext());
        }
    }

    /**
     * Catches any exception from the ad layer and prints it, so a failure in the unlock flow does
     * not escape the click handler.
     */
    private void tryRewardUnlock(PatternGroupInfo groupInfo) {
        try {
            Analytics.logEvent("SHOW_REWARD_VIDEO_AD", "where", "PatternGroupScrollView");
            requestUnlock(groupInfo);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class PatternAdapter extends RecyclerView.Adapter<PatternViewHolder> {
        PatternItemClickListener clickListener;

        /**
         * -1 means no item is drawn as selected, because no adapter position equals it.
         */
        int selectedPosition =-1;
        @Override
        public void onBindViewHolder(@NonNull PatternViewHolder holder, int position) {
            final PatternGroupInfo info = patternGroups.get(position);
            // The lock icon first follows isVip; the color and mosaic branches then hide it again.
            holder.lockIcon.setVisibility(info.isVip ? VISIBLE : INVISIBLE);
            if(info.isColor()){
                // Clearing Glide first cancels a load still pending for a recycled holder, which
                // would otherwise overwrite the fixed icon.
                Glide.with(holder.patternImage).clear(holder.patternImage);
                holder.patternImage.setImageResource(R.mipmap.btn_colors);
                holder.patternImage.setSelected(selectedPosition==position);
                holder.lockIcon.setVisibility(INVISIBLE);

                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.patternImage.getLayoutParams();
                params.width = ScreenUtil.dpToPx(getContext(),60.0f);
                holder.patternImage.requestLayout();
            }
            else if(info.isMosaic()){
                Glide.with(holder.patternImage).clear(holder.patternImage);
                holder.patternImage.setImageResource(R.mipmap.btn_blur);
                holder.patternImage.setSelected(selectedPosition==position);
                holder.lockIcon.setVisibility(INVISIBLE);

                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.patternImage.getLayoutParams();
                params.width = ScreenUtil.dpToPx(getContext(),40.0f);
                holder.patternImage.requestLayout();
            }

            else {
                holder.patternImage.setSelected(selectedPosition==position);
                // Icons whose path contains "http", or whose type is ONLINE, load through Glide;
                // any other icon uses the in-memory bitmap after the stale request is cleared.
                if(info.getIcon().contains("http") || info.getResType() == EResType.ONLINE) {
                    Glide.with(holder.patternImage).load(info.getIcon()).into(holder.patternImage);
                }
                else {
                    Glide.with(holder.patternImage).clear(holder.patternImage);
                    holder.patternImage.setImageBitmap(info.getIconBitmap());
                }

                // The width is reset on every bind because holders are recycled, and a holder last
                // used for mosaic would otherwise stay 40dp wide.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.patternImage.getLayoutParams();
                params.width = ScreenUtil.dpToPx(getContext(),60.0f);
                holder.patternImage.requestLayout();


            }


            // The spinner mirrors isDownloading, which downloadPattern sets and clears before
            // redrawing the row.
            holder.downloadProgress.setVisibility(info.isDownloading ? VISIBLE : INVISIBLE);

            holder.patternImage.setOnClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // Taps are ignored while a download is running, so the same group is not
                    // fetched twice.
                    if (info.isDownloading) {
                        return;
                    }
                    // The position is read at click time, not captured from the bind, because
                    // items may have moved since the row was bound.
                    int adapterPosition = holder.getAdapterPosition();
                    clickIndex = adapterPosition;

                    PatternGroupInfo groupInfo = patternGroups.get(adapterPosition);

                    PatternGroupInfo patternGroupInfo = groupInfo;

                    // Color and mosaic entries are always forwarded as they are. Other groups are
                    // looked up by resId, and a null lookup means their grids are not available
                    // yet.
                    if (!groupInfo.isColor() && !groupInfo.isMosaic()) {
                        patternGroupInfo = BackgroundGridsManager.getInstance().getGroupById(groupInfo.resId);
                    }

                    if (patternGroupInfo == null) {
                        // The checks run in order: review, then VIP lock, then download. A VIP
                        // group that also needs review shows the rate dialog first; the next tap
                        // goes to the unlock.
                        if (needsReview(groupInfo)) {
                            openPremiumPage();
                        } else if (isVipLocked(groupInfo)) {
                            tryRewardUnlock(groupInfo);
                        }
                        else {
                            downloadPattern(groupInfo);
                        }
                    }
                    else {
                        if (clickListener == null) {
                            return;
                        }
                        // getLocationOnScreen fills both slots, then the y slot is replaced with
                        // getY, the view's top within its parent.
                        int[] location = new int[2];
                        holder.itemView.getLocationOnScreen(location);
                        location[1] = (int) holder.itemView.getY();
                        clickListener.onItemClick(patternGroupInfo,location);
                    }
                }
            });
        }

        @NonNull
        @Override
        public PatternViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(getContext()).inflate(R.layout.view_holder_collage_bg, parent, false);
            return new PatternViewHolder(v);
        }

        public void setClickListener(PatternItemClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public int getItemCount() {
            return patternGroups == null ? 0 : patternGroups.size();
        }

        /**
         * Only stores the value; setPositionSelected and setSelectedId call notifyDataSetChanged
         * afterwards so the highlight is redrawn.
         */
        public void setSelectedPosition(int position){
            this.selectedPosition = position;
        }
    }

    /**
     * Works only from a BaseActivity. When the ad opens, the unlock dialog is dismissed. When a
     * reward is earned, the resId is unlocked and the download starts. The closed and
     * failed-to-show callbacks only log.
     */
    private void showRewardedAd(PatternGroupInfo groupInfo) {
        try {
            if (!(getContext() instanceof BaseActivity)) {
                return;
            }

            RewardAdManager.getInstance().showRewardAd(((BaseActivity) getContext()), "Pattern", new RewardAdManager.RewardedAdActionListener() {
                @Override
                public void onRewardedAdClosed() {
                    LogUtil.log( "onRewardedAdClosed");
                }

                @Override
                public void onRewardedAdFailedToShow(AdError adError) {
                    LogUtil.log("onRewardedAdFailedToShow");
                }

                @Override
                public void onRewardedAdOpened() {
                    LogUtil.log("onRewardedAdOpened");

                    if (unlockDialog != null) {
                        unlockDialog.dismiss();
                        unlockDialog = null;
                    }
                }

                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    LogUtil.log("onUserEarnedReward = " + rewardItem.getType());

                    if (groupInfo != null) {
                        FilterUnlocker.getInstance().addPatternAdId(groupInfo.resId);
                        downloadPattern(groupInfo);
                    }
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * download
     */
    private void downloadPattern(PatternGroupInfo patternGroupInfo) {
        // notifyItemChanged schedules a rebind instead of binding at once, so by the time it runs
        // isDownloading is already true and the row shows the spinner.
        refreshItem(clickIndex);
        patternGroupInfo.isDownloading = true;
        PatternDownloadManager.getInstance().download(patternGroupInfo, new PatternDownloadManager.DownloadListener() {
            @Override
            public void onProgress(float percentage) {

            }

            @Override
            public void onSuccess(PatternGroupInfo groupInfo) {
                // Clearing the flag and redrawing lets the next tap look up the group in
                // BackgroundGridsManager again.
                patternGroupInfo.isDownloading = false;
                refreshItem(clickIndex);

            }

            @Override
            public void onFailed(PatternGroupInfo groupInfo) {
                // A failure shows a long toast and clears the flag, so the item becomes tappable
                // again for a retry.
                LogUtil.log("onPatternDownloadFailed");
                Toast.makeText(getContext(),R.string.download_failed, Toast.LENGTH_LONG).show();
                patternGroupInfo.isDownloading = false;
                refreshItem(clickIndex);
            }
        });
    }

    /**
     * If an ad can be shown now, it is shown at once. Otherwise the unlock dialog is opened, at
     * most one at a time, and an ad is loaded. A load failure unlocks anyway. A successful load
     * shows the ad only if the dialog is still open, so closing the dialog drops the pending ad.
     */
    private void requestUnlock(PatternGroupInfo groupInfo) {
        if (RewardAdManager.getInstance().canShow()) {
            showRewardedAd(groupInfo);
        }
        else {
            if (unlockDialog == null) {
                if (!(getContext() instanceof BaseActivity)) {
                    return;
                }
                unlockDialog = UnlockAdDialog.show(((BaseActivity) getContext()).getSupportFragmentManager(), "unlockAd", groupInfo.getIcon(),groupInfo.getIconBitmap(), new UnlockAdDialog.OnUnlockAdListener() {
                    @Override
                    public void onWatchAd() {
                    }

                    @Override
                    public void onClose() {
                        unlockDialog = null;
                    }
                });
            }
            RewardAdManager.getInstance().loadRewardAd(new RewardAdManager.RewardedAdLoadListener() {
                @Override
                public void onRewardedAdFailedToLoad(LoadAdError loadAdError) {
                    LogUtil.log("onRewardedAdFailedToLoad");

                    // no ad available: unlock the pattern anyway
                    if (groupInfo != null) {
                        FilterUnlocker.getInstance().addPatternAdId(groupInfo.resId);
                        downloadPattern(groupInfo);
                    }

                    if (unlockDialog != null) {
                        // The dialog switches to its reward state only after the unlock and the
                        // download have already started.
                        unlockDialog.showRewardState();
                    }
                }

                @Override
                public void onRewardedAdLoaded() {
                    LogUtil.log("onRewardedAdLoaded ");

                    if (unlockDialog == null) {
                        return;
                    }

                    showRewardedAd(groupInfo);
                }
            });
        }
    }

    public int getClickIndex() {
        return clickIndex;
    }

    /**
     * A negative index falls back to clickIndex, so callers can pass -1 to mean the last tapped
     * row.
     */
    public void refreshItem(int idx) {
        if (idx < 0) {
            idx = clickIndex;
        }
        adapter.notifyItemChanged(idx);
    }

    /**
     * Replaces the whole list and redraws every row; the selected position is kept as an index,
     * not as a resId.
     */
    public void setData(@NonNull List<PatternGroupInfo> groupInfos) {
        this.patternGroups = groupInfos;
        adapter.notifyDataSetChanged();
    }

    public void setItemClickListener(PatternItemClickListener itemClickListener) {
        adapter.setClickListener(itemClickListener);
    }

    public void setPositionSelected(int position){
        adapter.setSelectedPosition(position);
        adapter.notifyDataSetChanged();
    }

    /**
     * Selects the first group whose resId matches and scrolls it into view. With no match, or with
     * a null list, the selection stays as it was.
     */
    public void setSelectedId(int resId){
        if(patternGroups!=null){
            for(int i=0;i<patternGroups.size();i++){
                if(patternGroups.get(i).resId == resId){
                    adapter.setSelectedPosition(i);
                    adapter.notifyDataSetChanged();
                    recyclerView.scrollToPosition(i);
                    return;
                }
            }
        }
    }

    /**
     * The value becomes the height in pixels as given. getLayoutParams returns null until the view
     * has a parent, so the call needs the view to be attached first.
     */
    public void setViewHeight(int additionHeight){
        ViewGroup.LayoutParams params = this.getLayoutParams();
        params.height = additionHeight;
        this.requestLayout();
    }

    /**
     * Resets both the tap index and the highlight, so refreshItem(-1) then targets position -1.
     */
    public void clearSelection(){
        clickIndex=-1;
        adapter.setSelectedPosition(-1);
        adapter.notifyDataSetChanged();

    }
}
