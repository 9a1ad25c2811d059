/*
 * Shows one filter group as a detail page: its name, its filter count, a two-column grid of filter
 * icons, and buttons to unlock, download, use or close. setGroupInfo must be called first; it asks
 * FilterManager whether the group is installed and fills the views through refreshList. The
 * btnRate button passes an ad gate and a rating gate before startDownload, while btnDownload
 * either downloads or, once the group is installed, reports use. startDownload runs a timer-driven
 * progress bar and a 15-second timeout alongside FilterDownloader, and the shared downloading flag
 * decides which finishing callback still updates the UI.
 */
package com.velritia.collage.ui.custom.filter.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.litetools.ad.manager.RewardAdManager;
import com.velritia.collage.App;
import com.velritia.collage.filter.FilterDownloader;
import com.velritia.collage.filter.FilterGroup;
import com.velritia.collage.filter.FilterInfo;
import com.velritia.collage.filter.FilterManager;
import com.velritia.collage.helpr.FilterUnlocker;
import com.velritia.collage.ui.common.BaseActivity;
import com.velritia.collage.ui.common.UnlockAdDialog;
import com.velritia.collage.ui.main.RateDialogFragment;
import com.velritia.collage.util.DensityUtil;
import com.velritia.collage.util.LogUtil;
import com.velritia.collage.util.ui.SingleClickListener;
import com.velritia.collagemaker.R;

import analytics.Analytics;
import vip.VipChecker;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

import io.reactivex.functions.Consumer;

public class FilterDetailItemView extends FrameLayout {

    private final String TAG = "FilterDetailItemView";

    /**
     * Callbacks to the host. onDownloadResult reports false both for a failure from the loader and
     * for the 15-second timeout. onFilterClicked receives whether the group was already installed
     * at the moment of the click.
     */
    public interface FilterDetailListener {
        void onFilterClicked(int groupId,boolean used);
        void onFilterUsed(int groupId);
        void onCloseRequested();
        void onDownloadResult(boolean success,int groupId);
    }

    private RecyclerView recyclerView;
    private TextView tvName;
    private TextView tvNum;

    private FrameLayout btnDownload;
    private FrameLayout btnRate;
    private TextView tvDownload;
    private TextView tvRate;

    private FrameLayout btnFilterClose;

    private ProgressBar pbDownload;

    private FilterAdapter adapter;

    /**
     * True when FilterManager already holds this group. It switches the grid to local icon
     * bitmaps, drops the first filter from both the list and the count, and hides the unlock
     * action.
     */
    private boolean downloaded = false;
    private FilterGroup groupInfo;

    private FilterDetailListener listener;

    /**
     * Guards against overlapping downloads. startDownload sets it, and success, failure or timeout
     * clears it. onLoadFailed checks it to ignore a failure that arrives after the timeout has
     * already reset the UI.
     */
    private boolean downloading = false;


    /**
     * Routes taps by view id. btnDownload goes to onUseClicked, and btnRate goes to
     * onDownloadClicked, which holds the ad and rating gate.
     */
    private SingleClickListener clickListener = new SingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v.getId() == btnDownload.getId()) {
                onUseClicked();
            } else if (v.getId() == btnRate.getId()) {
                onDownloadClicked();
            } else if (v.getId() == btnFilterClose.getId()) {
                onCloseClicked();
            }
        }
    };

    public FilterDetailItemView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public FilterDetailItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public FilterDetailItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Non-null only while the unlock dialog is showing. The ad load callback checks it and skips
     * showing the ad if the user closed the dialog in the meantime.
     */
    private UnlockAdDialog unlockDialog;

    /**
     * Earning the reward records the unlock for this group in FilterUnlocker and starts the
     * download, so later isLocked checks return false. The cast to BaseActivity throws
     * ClassCastException for any other context, and the catch block only prints it.
     */
    private void showRewardAd() {
        try {
            RewardAdManager.getInstance().showRewardAd((BaseActivity)getContext(), "Filter", new RewardAdManager.RewardedAdActionListener() {


                @Override
                public void onRewardedAdFailedToShow(AdError adError) {
                }

                @Override
                public void onRewardedAdOpened() {
                    LogUtil.log( "onRewardedAdOpened");
                    // The dialog is dismissed once the ad opens. The field is cleared so that a
                    // later request can show a new dialog.
                    if (unlockDialog!= null) {
                        unlockDialog.dismiss();
                        unlockDialog = null;
                    }
                }

                @Override
                public void onRewardedAdClosed() {
                    LogUtil.log( "onRewardedAdClosed");
                }

                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    LogUtil.log( "onUserEarnedReward = " + rewardItem.getType());
                    if (groupInfo != null) {
                        FilterUnlocker.getInstance().addFilterResAdId(groupInfo.groupId);
                        startDownload();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If an ad is ready, it is shown at once. Otherwise the unlock dialog is shown, one at a time,
     * and an ad load starts. A successful load shows the ad only if the dialog is still open. A
     * failed load switches the dialog to its reward state and starts the download anyway, without
     * recording an unlock.
     */
    private void requestUnlockAd() {
        if (RewardAdManager.getInstance().canShow()) {
            showRewardAd();
        } else {
            if (unlockDialog == null) {
                unlockDialog = UnlockAdDialog.show (((BaseActivity)getContext()).getSupportFragmentManager(), "adlock", groupInfo.imageName, groupInfo.getBitmap(), new UnlockAdDialog.OnUnlockAdListener() {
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
            }

            RewardAdManager.getInstance().loadRewardAd(new RewardAdManager.RewardedAdLoadListener() {
                @Override
                public void onRewardedAdLoaded() {
                    LogUtil.log( "onRewardedAdLoaded ");
                    if (unlockDialog == null) {
                        return;
                    }
                    showRewardAd();
                }

                @Override
                public void onRewardedAdFailedToLoad(LoadAdError loadAdError) {
                    LogUtil.log( "onRewardedAdFailedToLoad");
                    if (unlockDialog != null) {
                        unlockDialog.showRewardState();
                    }
                    startDownload();
                }
            });
        }
    }

    /**
     * A group is locked only when it needs an ad and FilterUnlocker has no unlock recorded for its
     * groupId. groupInfo must be non-null.
     */
    private boolean isLocked (FilterGroup groupInfo) {
        if (! groupInfo.needAd) {
            return false;
        }

        return ! FilterUnlocker.getInstance().hasFilterUnlock(groupInfo.groupId);
    }

    /**
     * The gates run in order: ad lock first, then rating, then download. The rating branch shows
     * the dialog and marks the group as rated but does not download, so a second tap is needed. If
     * the context is not a BaseActivity, nothing is shown or marked.
     */
    private void onDownloadClicked() {

        if (isLocked(groupInfo)) {
            Analytics.logEventWithParam ("SHOW_REWARD_VIDEO_AD", "where", "FilterDetailView");
            requestUnlockAd();
        } else   if (groupInfo.needRate && !VipChecker.RateDialogHelper.hasRated(getContext())) {
            Analytics.logEventWithParam("ShowRate", "SaveTimes", "FilterDownload");
            LogUtil.log("name:" + getContext().getClass().getSimpleName());

            if (getContext() instanceof BaseActivity) {
                RateDialogFragment.showDialog(((BaseActivity) getContext()).getSupportFragmentManager());
                VipChecker.RateDialogHelper.markRated(getContext());
            }
        } else {
            btnRate.setVisibility(INVISIBLE);
            startDownload();
        }


    }

    /**
     * Holds the finished bar for 1000 ms, fades it out over 300 ms, then hides it and resets alpha
     * and progress. This way the next download starts from an empty, opaque bar.
     */
    private void fadeOutProgress() {
        AlphaAnimation fadeOutAnimation=new AlphaAnimation(1.0f,0.0f);
        fadeOutAnimation.setDuration(300);
        fadeOutAnimation.setStartOffset(1000); // Wait for 1 sec
        fadeOutAnimation.setFillAfter(true);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (pbDownload != null) {
                    pbDownload.setVisibility(INVISIBLE);
                    pbDownload.setAlpha(1f);
                    resetProgress();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        pbDownload.startAnimation(fadeOutAnimation);

    }

    /**
     * The listener always hears the click first, with the installed state. If the group is not
     * installed, a download starts; if it is installed, onFilterUsed is reported.
     */
    private void onUseClicked() {
        if (listener != null) {
            listener.onFilterClicked(groupInfo.groupId, downloaded);
        }
        if (!downloaded) {
            startDownload();
        } else {
            Analytics.logEvent("Filter_Detail_Use_Event");

            if (listener != null) {
                listener.onFilterUsed(groupInfo.groupId);
            }
        }
    }

    /**
     * Inflates the page layout into this FrameLayout, caches the child views, and sets up a
     * two-column grid with an 8 dp gap below each cell.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_page_filter_detail, this);

        recyclerView = findViewById(R.id.detail_recycler_view);
        tvName = findViewById(R.id.tv_name);
        tvNum = findViewById(R.id.tv_num);

        btnDownload = findViewById(R.id.btn_download);
        btnRate = findViewById(R.id.btn_rate);
        tvDownload = findViewById(R.id.tv_download);
        tvRate = findViewById(R.id.tv_rate);

        btnFilterClose = findViewById(R.id.btn_filter_close);

        pbDownload = findViewById(R.id.pb_download);


        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        adapter = new FilterAdapter();
        recyclerView.setAdapter(adapter);
        final int margin = DensityUtil.dp2px(8);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.bottom = margin;
            }
        });

        btnDownload.setOnClickListener(clickListener);
        btnRate.setOnClickListener(clickListener);
        btnFilterClose.setOnClickListener(clickListener);
    }

    /**
     * Returns silently if a download is already running, no group is set, or the group has no
     * download URL. Otherwise it marks downloading, shows the bar, and starts two timers plus the
     * loader. Whichever of success, failure or timeout comes first disposes the timeout timer and
     * clears downloading.
     */
    private void startDownload() {
        if (downloading) {
            return;
        }
        if (groupInfo == null) {
            return;
        }
        if (TextUtils.isEmpty(groupInfo.downloadUrl)) {
            return;
        }

        Analytics.logEventWithParam("Filter_Download_Event","groupId",String.valueOf(groupInfo.groupId));
        Analytics.logEvent("Filter_Detail_Download_Event");

        tvDownload.setText(R.string.downloading);
        btnRate.setVisibility(INVISIBLE);


        downloading = true;

        //显示进度条
        showProgress();

        // One-element arrays let the lambdas and anonymous callbacks below reach disposables that
        // are assigned after those callbacks are created.
        final io.reactivex.disposables.Disposable [] progressTask = new io.reactivex.disposables.Disposable[1];
        //15秒后超时
        final io.reactivex.disposables.Disposable [] timeoutTask = new io.reactivex.disposables.Disposable[1];

        // Emits 0 to 32, one every 100 ms starting immediately. Progress therefore climbs 0, 3, 6
        // … 96 over about 3.2 s and holds at 96 until success sets 100. Success or failure stops
        // it early.
        progressTask[0] = Observable.intervalRange(0L,33L,0L,100L,TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(i -> FilterDetailItemView.this.updateProgress(i));

        // The first tick comes after 15 s. It reports failure, restores the Download label and the
        // unlock action, then disposes itself so it fires only once.
        timeoutTask[0] = Observable.interval(15, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long i) throws Exception {
                        Analytics.logEventWithParam("Filter_Download_Complete","key","TimeOut");

                        downloading = false;

                        tvDownload.setText(R.string.download);
                        btnRate.setVisibility(shouldShowAction(groupInfo)?VISIBLE:INVISIBLE);


                        if (listener != null) {
                            listener.onDownloadResult(false,groupInfo.groupId);
                        }

                        if (timeoutTask[0] != null) {
                            timeoutTask[0].dispose();
                        }
                    }
                });

        LogUtil.log("download:" + groupInfo.downloadUrl);
        FilterDownloader.getInstance().loadFilter(groupInfo, new FilterDownloader.DownloadCallback() {
            @Override
            public void onLoaded(FilterGroup group) {
                LogUtil.log("onFilterDownloadSucceed:" + group.groupId);
                Analytics.logEventWithParam("Filter_Download_Complete","key","Success");
                if (timeoutTask[0] != null) {
                    timeoutTask[0].dispose();
                }

                downloaded = true;
                tvDownload.setText(R.string.use);
                btnRate.setVisibility(INVISIBLE);
                groupInfo = FilterManager.getInstance().findGroupById(group.groupId);

                downloading = false;

                if (listener != null) {
                    listener.onDownloadResult(true,groupInfo.groupId);
                }

                if (progressTask[0] != null) {
                    progressTask[0].dispose();
                }
                pbDownload.setProgress(100);
                fadeOutProgress();



            }

            @Override
            public void onLoadFailed(FilterGroup group) {
                LogUtil.log("onFilterDownloadFailed:" + group.groupId);
                Analytics.logEventWithParam("Filter_Download_Complete","key","Failed");
                // Failures reported after the timeout are ignored
                if (downloading) {
                    tvDownload.setText(R.string.download);
                    btnRate.setVisibility(shouldShowAction(group)?VISIBLE:INVISIBLE);

                    if (timeoutTask[0] != null) {
                        timeoutTask[0].dispose();
                    }

                    if (listener != null) {
                        listener.onDownloadResult(false,groupInfo.groupId);
                    }


                    downloading = false;
                    if (progressTask[0] != null) {
                        progressTask[0].dispose();
                    }

                    // Unlike success, failure resets and hides the bar at once, with no fade.
                    resetProgress();
                    pbDownload.setVisibility(INVISIBLE);

                }
            }
        });
    }

    private void updateProgress(Long i) throws Exception {
        pbDownload.setProgress(i.intValue() * 3);
    }

    private void resetProgress() {
        pbDownload.setProgress(0);
    }


    private void showProgress() {
        pbDownload.setVisibility(VISIBLE);
    }

    private void updateViews() {
        tvName.setText(groupInfo.groupName);
        // When the group is installed, the count is one less than filterInfos, matching
        // refreshList, which drops the first entry. For example, 9 entries show as 8. A null list
        // shows 0.
        tvNum.setText(String.format(getResources().getString(R.string.filters_num),groupInfo.filterInfos==null?0:(downloaded? groupInfo.filterInfos.size()-1:groupInfo.filterInfos.size())));

        tvDownload.setText(getResources().getString(downloaded? R.string.use :R.string.download));

        btnRate.setVisibility(shouldShowAction (groupInfo) ? VISIBLE:INVISIBLE);

        Drawable drawable = getResources().getDrawable(R.mipmap.gr_ad_video);
        drawable.setBounds(0, 0, DensityUtil.dp2px(16), DensityUtil.dp2px(16));

        // The 16 dp ad icon appears only for ad-locked groups. setCompoundDrawables relies on the
        // bounds set just above.
        tvRate.setCompoundDrawables(groupInfo.needAd ? drawable :null,null,null,null);


        // Label priority is ad unlock, then rating, then plain download.
        tvRate.setText(getResources().getText(groupInfo.needAd? R.string.unlock_ad : groupInfo.needRate? R.string.rate_to_unlock :R.string.download));

    }

    private void onCloseClicked() {
        if (listener != null) {
            listener.onCloseRequested();
        }
    }

    /**
     * For an installed group, the first filter is left out by copying the list and removing index
     * 0, so the group's own list is not changed. A null or empty list is passed through unchanged
     * and clears the grid.
     */
    private void refreshList() {

        if (groupInfo != null) {
            updateViews();

            if (groupInfo.filterInfos != null && groupInfo.filterInfos.size() > 0) {
                if (downloaded) {
                    ArrayList<FilterInfo> items = new ArrayList<>(groupInfo.filterInfos);
                    items.remove(0);
                    adapter.setItems(items);
                } else {
                    adapter.setItems(groupInfo.filterInfos);
                }
            } else {
                adapter.setItems(groupInfo.filterInfos);
            }
            adapter.notifyDataSetChanged();
        }



    }

    /**
     * Shows the unlock button only for a group that is not installed and still needs either a
     * rating not yet given or an ad unlock not yet earned. A null group hides it.
     */
    public boolean shouldShowAction(FilterGroup groupInfo) {
        if (downloaded) {
            return false;
        }
        if (groupInfo == null) {
            return false;
        }

        if (groupInfo.needRate && !VipChecker.RateDialogHelper.hasRated(getContext())) {
            return true;
        }
        if (isLocked(groupInfo)) {
            return true;
        }
        return false;
    }


    /**
     * groupInfo must be non-null, since its groupId is read directly. An installed group is
     * swapped for FilterManager's copy so that the grid reads its local icon bitmaps.
     */
    public void setGroupInfo (FilterGroup groupInfo) {
        this.groupInfo = groupInfo;
        downloaded = FilterManager.getInstance().hasGroupId(groupInfo.groupId);


        if (downloaded) {
            this.groupInfo = FilterManager.getInstance().findGroupById(groupInfo.groupId);
        }


        refreshList();
    }


    public void setListener(FilterDetailListener listener) {
        this.listener = listener;
    }


    /**
     * Grid adapter over a private copy of the items. setItems does not notify, so callers must
     * call notifyDataSetChanged, as refreshList does.
     */
    private class FilterAdapter extends RecyclerView.Adapter<FilterViewHolder> {

        ArrayList<FilterInfo> items = new ArrayList<>();


        @Override
        public void onBindViewHolder(@NotNull FilterViewHolder holder, int position) {
            FilterInfo info = items.get(position);
            // Before install, icons load through Glide on the application context, and the old
            // bitmap is cleared first so a recycled cell does not show the previous icon while
            // loading. After install, the locally held bitmap is shown. A missing icon clears the
            // cell in both cases.
            if (!downloaded) {
                if (!TextUtils.isEmpty(info.getIcon())) {
                    holder.iconView.setImageBitmap(null);
                    Glide.with(App.getInstance().getApplicationContext()).load(info.getIcon()).into(holder.iconView);
                } else {
                    holder.iconView.setImageResource(0);
                }
            } else {
                Bitmap icon = info.getIconImage();
                if (icon == null) {
                    holder.iconView.setImageResource(0);
                } else {
                    holder.iconView.setImageBitmap(icon);
                }
            }

        }

        @NotNull
        @Override
        public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_filter_detail_item, parent, false);
            FilterViewHolder viewHolder = new FilterViewHolder(view);
            return viewHolder;
        }


        public void setItems(ArrayList<FilterInfo> list) {
            this.items.clear();
            if (list != null) {
                this.items.addAll(list);
            }
        }

        @Override
        public int getItemCount() {
            if (items != null) {
                return items.size();
            }

            return 0;
        }
    }




    private static class FilterViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;

        public FilterViewHolder(View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.iv_icon_image);

        }
    }

}
