/*
 * Shows a two-column staggered grid of poster templates. The list is filled first from a bundled
 * asset JSON and then from a remotely requested config, and pull-to-refresh requests the remote
 * one again. Each cell shows either a locally stored poster or a remote icon with a state badge. A
 * tap opens the compose screen for a local poster, or else goes through unlock, rating and
 * download steps. Downloads show an overlay with a simulated progress bar that fades out when
 * PosterDownloader reports back. The lockDialog and downloading fields coordinate the reward-ad
 * and download callbacks, which arrive asynchronously.
 */
package com.velritia.collage.ui.poster.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.litetools.ad.manager.RewardAdManager;
import com.velritia.collage.helpr.FilterUnlocker;
import com.velritia.collage.helpr.HotFlagShowManager;
import com.velritia.collage.model.BaseJson;
import com.velritia.collage.model.BaseResInfo;
import com.velritia.collage.ui.common.BaseActivity;
import com.velritia.collage.ui.common.UnlockAdDialog;
import com.velritia.collage.ui.main.RateDialogFragment;
import com.velritia.collage.ui.main.fragment.SelectableMaterialFragment;
import com.velritia.collage.ui.poster.PosterDownloader;
import com.velritia.collage.ui.poster.PosterInfoManager;
import com.velritia.collage.ui.poster.activity.PosterComposeActivity;
import com.velritia.collage.ui.poster.model.TPhotoComposeInfo;
import com.velritia.collage.ui.poster.view.PosterItemView;
import com.velritia.collage.util.ConfigManager;
import com.velritia.collage.util.DensityUtil;
import com.velritia.collage.util.LogUtil;
import com.velritia.collage.util.io.AssetUtil;
import com.velritia.collagemaker.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import analytics.Analytics;

import vip.VipChecker;

import io.reactivex.functions.Function;

/**
 * Implements OnRefreshListener so that the swipe gesture on refreshLayout triggers
 * fetchRemoteConfig through onRefresh.
 */
public class PosterLibraryFragment extends SelectableMaterialFragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "PosterFlowFragment";

    /**
     * Binds posterList entries to PosterItemView holders, reading the outer fragment's posterList
     * and itemWidth fields directly.
     */
    private class PosterAdapter extends RecyclerView.Adapter<PosterItemView> {

        @NonNull
        @Override
        public PosterItemView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_poster_res_holder,
                    parent, false);
            PosterItemView holder = new PosterItemView(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull final PosterItemView holder, int position) {
            try {
                // Whether a poster counts as local is decided on each bind by looking up its resId
                // in PosterInfoManager. A poster that finishes downloading therefore switches to
                // the local branch after the next notifyDataSetChanged.
                final TPhotoComposeInfo item = posterList.get(position);
                TPhotoComposeInfo resInfo = PosterInfoManager.getInstance().findPosterById(item.resId);
                if (resInfo == null) {
                    // 本地无数据，使用远程的

                    Glide.with(holder.getImageView())
                            .load(item.icon)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(holder.getImageView());

                    holder.getStateView().setVisibility(View.VISIBLE);

                    int resId = R.mipmap.gr_download;

                    // The badge priority is lock, then rate, then download. For example, a VIP
                    // poster that is not yet unlocked shows the lock even if it also needs
                    // reviewing.
                    if (item.isVip && !FilterUnlocker.getInstance().hasPosterUnlock(item.resId)) {
                        // 解锁
                        resId = R.mipmap.gr_lock;
                    } else if (needsReview(item)) {
                        // 点评
                        resId = R.mipmap.gr_rate;
                    }

                    holder.setStateIcon(resId);


                    // From here on, the remote item supplies the hot flag and the width and height
                    // used for sizing.
                    resInfo = item;

                } else {
                    // A recycled holder may still have a pending Glide load for a remote icon.
                    // Clearing it stops that load from overwriting the local bitmap set next.
                    Glide.with(holder.getImageView())
                            .clear(holder.getImageView());

                    holder.getImageView().setImageBitmap(resInfo.getIconBitmap());


                    holder.getStateView().setVisibility(View.INVISIBLE);

                }

                // The hot badge stays hidden once the poster's resId has been recorded by
                // onPosterClicked, which happens when a local poster is opened.
                boolean isHot = resInfo.isHot && !HotFlagShowManager.getInstance().isPosterResAdId(resInfo.resId);
                holder.setHotVisible(isHot);


                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.getContentView().getLayoutParams();
                params.width = itemWidth;
                // The cell keeps the poster's aspect ratio at a fixed column width. For example,
                // with itemWidth 495 and a 600x900 poster, the height is 495 * 900 / 600 = 742.
                params.height = (int) (itemWidth * resInfo.height * 1.f / resInfo.width);
                LogUtil.log("poster w = " + resInfo.width + " h = " + resInfo.height);
                holder.getContentView().requestLayout();

                holder.getImageView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onPosterClicked(item);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // posterList stays null until a config has been parsed, so the grid is empty until
            // then.
            return posterList != null ? posterList.size() : 0;
        }
    }

    private RecyclerView recyclerView;
    private List<TPhotoComposeInfo> posterList;
    private PosterAdapter adapter;
    private int itemWidth;
    private int retryCount = 0;
    private SwipeRefreshLayout refreshLayout;
    private UnlockAdDialog lockDialog;

    /**
     * hasLoaded is never read or written in this class.
     */
    private boolean hasLoaded = false;

    /**
     * Rebinding every item redraws the badges and hot flags from the current unlock and rating
     * state.
     */
    @Override
    public void onSelectionCleared() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        fetchRemoteConfig();
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // itemWidth must be set before the first bind, because onBindViewHolder sizes every cell
        // from it.
        calculateItemWidth();
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_home_poster, container, false);
        initViews(view);
        // The local asset gives an immediate list. The remote request that follows replaces it
        // only when it returns successfully with non-empty content.
        loadLocalConfig();
        fetchRemoteConfig();
        return view;
    }

    private void initViews(View view) {
        progressLayout = view.findViewById(R.id.ly_progress);
        imageView = (ImageView) view.findViewById(R.id.iv_image);
        imageContainer = (FrameLayout) view.findViewById(R.id.iv_image_container);
        downloadProgress = (ProgressBar) view.findViewById(R.id.pb_download);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.light_green);
        refreshLayout.setOnRefreshListener(this);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        adapter = new PosterAdapter();
        // The staggered layout lets cells of different heights pack into two columns. It relies on
        // each cell's height being set in onBindViewHolder.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            private int bottomOffset = DensityUtil.dp2px(5.0f);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Only a bottom gap is added, so horizontal spacing comes solely from the 15 dp
                // subtracted in calculateItemWidth and from the item layout.
                outRect.bottom = bottomOffset;
            }
        });

    }

    private FrameLayout progressLayout;
    private ImageView imageView;
    private FrameLayout imageContainer;
    private ProgressBar downloadProgress;

    private boolean needsReview(TPhotoComposeInfo info) {
        if (info == null) {
            return false;
        }

        // Once markRated has been called in showReviewDialog, this returns false, so rating-gated
        // posters then download on the next tap.
        return info.needReviewing && !VipChecker.RateDialogHelper.hasRated(getContext());
    }

    private void onPosterClicked(TPhotoComposeInfo info) {
        if (info == null) {
            return;
        }

        // The lookup is repeated here because the poster may have been downloaded since the cell
        // was bound.
        TPhotoComposeInfo resInfo = PosterInfoManager.getInstance().findPosterById(info.resId);
        if (resInfo != null) {
            HotFlagShowManager.getInstance().addPosterResAdId(resInfo.resId);

            // 本地已存在，直接打开
            PosterComposeActivity.startWithResId(getActivity(), resInfo.resId);
        } else {
            handlePosterClick(info);
        }
    }

    private void handlePosterClick(TPhotoComposeInfo info) {
        // This uses the same checks and order as the badge in onBindViewHolder, so the action
        // taken matches the icon shown.
        if (info.isVip && !FilterUnlocker.getInstance().hasPosterUnlock(info.resId)) {
            // 解锁模板
            Analytics.logEvent("SHOW_REWARD_VIDEO_AD", "where", "HomePosterFlowLib");

            requestRewardUnlock(info);
        } else if (needsReview(info)) {
            showReviewDialog();
        } else {
            downloadPoster(info);
        }
    }

    /**
     * The poster is marked rated as soon as the dialog is shown, whatever the user does in it.
     * Nothing is downloaded on this tap, and a later tap downloads. If the context is not a
     * BaseActivity, nothing happens.
     */
    private void showReviewDialog() {
        if (getContext() instanceof BaseActivity) {
            RateDialogFragment.showDialog((((BaseActivity) getContext()).getSupportFragmentManager()));
            VipChecker.RateDialogHelper.markRated(getContext());
        }

    }

    private boolean downloading = false;

    private void showProgress() {
        progressLayout.setVisibility(View.VISIBLE);
    }

    private void downloadPoster(TPhotoComposeInfo info) {
        // downloading lets updateDownloadProgress ignore ticks after the result arrives. This is
        // in case a tick is delivered after the disposal.
        downloading = true;
        showProgress();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) imageContainer.getLayoutParams();
        // The overlay image container takes the poster's aspect ratio from its current width,
        // using the same formula as the grid cells.
        params.height = (int) (params.width * info.height * 1.f / info.width);
        imageContainer.requestLayout();

        Glide.with(this)
                .load(info.icon)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView);

        // Simulated progress ticks shown while the download runs
        Disposable progressDisposable;
        // Emits 33 ticks, 0 to 32, every 100 ms from the start, so the simulated bar fills over
        // about 3.3 seconds. Completion is forced to 100 in onSuccess, and the ticks are disposed
        // on either result.
        progressDisposable = Observable.intervalRange(0L, 33L, 0L, 100L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updateDownloadProgress);


        PosterDownloader.getInstance().downloadPoster(info, new PosterDownloader.SingleDownloadListener() {
            @Override
            public void onSuccess(TPhotoComposeInfo info) {
                downloading = false;
                // Rebinding moves the finished poster into the local branch, where it shows its
                // stored bitmap without a badge.
                adapter.notifyDataSetChanged();

                if (progressDisposable != null) {
                    progressDisposable.dispose();
                }
                // The simulated ticks stop at 96, so setting 100 here is what shows completion.
                downloadProgress.setProgress(100);

                hideProgressWithFade();
            }

            @Override
            public void onFailed(TPhotoComposeInfo info) {
                downloading = false;

                if (progressDisposable != null) {
                    progressDisposable.dispose();
                }

                hideProgressWithFade();

                if (isAdded()) {
                    Toast.makeText(getContext(), R.string.download_failed,
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * The overlay stays visible for 1000 ms and then fades over 300 ms. When the fade ends, it is
     * hidden and the alpha, progress and placeholder image are reset so the next download starts
     * from a clean state.
     */
    private void hideProgressWithFade() {
        // 隐藏弹窗
        Animation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(300);
        animation.setStartOffset(1000);
        animation.setFillAfter(false);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (progressLayout != null) {
                    progressLayout.setVisibility(View.INVISIBLE);
                    progressLayout.setAlpha(1.0f);
                    downloadProgress.setProgress(0);
                    imageView.setImageResource(R.mipmap.gr_common_holder);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        progressLayout.startAnimation(animation);
    }

    private void updateDownloadProgress(Long integer) throws Exception {
        if (downloading) {
            // Each tick adds 3 percent. Tick 10 gives 30, and the last tick, 32, gives 96.
            downloadProgress.setProgress(3 * integer.intValue());
        }
    }


    private void requestRewardUnlock(final TPhotoComposeInfo info) {
        // If an ad is ready, it is shown straight away. Otherwise a lock dialog is shown, at most
        // one at a time, while an ad is loaded.
        if (RewardAdManager.getInstance().canShow()) {
            unlockWithRewardAd(info);
        } else {
            if (lockDialog == null && getContext() instanceof BaseActivity) {
                lockDialog = UnlockAdDialog.show((((BaseActivity) getContext()).getSupportFragmentManager()),
                        "adlock",
                        info.icon,
                        info.getIconBitmap()
                        ,
                        new UnlockAdDialog.OnUnlockAdListener() {
                            @Override
                            public void onWatchAd() {

                            }

                            @Override
                            public void onClose() {
                                if (lockDialog != null) {
                                    lockDialog.dismiss();
                                    lockDialog = null;
                                }
                            }
                        });
            }

            // Each call starts a new load, even if a lock dialog from an earlier tap is already
            // open.
            RewardAdManager.getInstance().loadRewardAd(new RewardAdManager.RewardedAdLoadListener() {
                @Override
                public void onRewardedAdFailedToLoad(LoadAdError adError) {
                    // If the ad fails to load, the poster is still downloaded, but no unlock is
                    // recorded. The poster therefore stays locked in the grid after the download.
                    if (lockDialog != null) {
                        lockDialog.showRewardState();
                    }

                    downloadPoster(info);
                }

                @Override
                public void onRewardedAdLoaded() {
                    LogUtil.log("onRewardedAdLoaded ");
                    // A null lockDialog means the user closed it before the ad loaded, so no ad is
                    // shown. This is also the case when the context was not a BaseActivity and no
                    // dialog was ever created.
                    if (lockDialog == null) {
                        return;
                    }

                    unlockWithRewardAd(info);
                }
            });
        }
    }

    private void unlockWithRewardAd(final TPhotoComposeInfo info) {
        try {
            // The cast requires the host to be a BaseActivity. A ClassCastException, like any
            // exception from showRewardAd, ends in the catch below, and no ad is shown.
            RewardAdManager.getInstance().showRewardAd((BaseActivity) getContext(), "posterFlow",new RewardAdManager.RewardedAdActionListener() {
                @Override
                public void onRewardedAdOpened() {
                    LogUtil.log("onRewardedAdOpened");
                    if (lockDialog != null) {
                        lockDialog.dismiss();
                        lockDialog = null;
                    }
                }

                @Override
                public void onUserEarnedReward(@NonNull RewardItem reward) {
                    LogUtil.log("onUserEarnedReward = " + reward.getType());
                    if (info != null) {

                        // The unlock is recorded before the download, so the grid no longer shows
                        // a lock once it rebinds.
                        FilterUnlocker.getInstance().addPosterResAdId(info.resId);
                        downloadPoster(info);
                    }
                }

                @Override
                public void onRewardedAdClosed() {
                    LogUtil.log("onRewardedAdClosed");
                }

                @Override
                public void onRewardedAdFailedToShow(AdError adError) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void loadLocalConfig() {
        try {

            // A blank or missing asset leaves posterList unchanged. Any read error is only
            // printed.
            String json = AssetUtil.readAssetText(getContext(), "json_poster_recommend_config.json");
            if (!TextUtils.isEmpty(json)) {
                parsePosterList(json);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fetchRemoteConfig() {
        // The spinner is shown for local calls as well as for swipes, so it is visible on first
        // load too.
        refreshLayout.setRefreshing(true);
        // The remote config is requested under a key that differs from the bundled asset's file
        // name. Unsuccessful results leave the current list untouched.
        ConfigManager.getInstance().requestConfig("json_poster_recommend_config_instory", new Function<ConfigManager.ConfigResult, Boolean>() {
            @Override
            public Boolean apply(ConfigManager.ConfigResult configResult) throws Exception {
                refreshLayout.setRefreshing(false);
                if (configResult.success) {
                    parsePosterList(configResult.content);
                }
                refreshLayout.setRefreshing(false);
                return null;
            }
        });
    }

    private void parsePosterList(String json) {
        try {
            if (TextUtils.isEmpty(json)) {
                return;
            }
            // The whole list is replaced, not merged. If the parse throws, the previous list
            // remains. A null result empties the grid through getItemCount.
            posterList = BaseJson.get().toList(json, TPhotoComposeInfo.class);
            adapter.notifyDataSetChanged();
            if (posterList != null && posterList.size() > 0) {
                onListUpdated();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onListUpdated() {
    }

    private void calculateItemWidth() {
        // Half the screen width minus 15 dp. For example, a 1080 px screen at density 3 gives 540
        // - 45 = 495 px.
        itemWidth = DensityUtil.getScreenWidth() / 2 - DensityUtil.dp2px(15.0f);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter == null) {
            return;
        }

        // Rebinding on resume picks up unlocks, ratings or downloads that changed while another
        // screen was in front.
        adapter.notifyDataSetChanged();
    }
}
