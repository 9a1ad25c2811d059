/*
 * A card that shows one resource group (stickers, posters or background patterns, picked by mode)
 * with its name, item count, a two-column grid of item icons, and buttons to download or use it,
 * unlock it, or close the card. bindGroup stores the mode and the group. refreshItems then works
 * out whether the group is already stored locally, fills the grid and relabels the buttons. The
 * primary button either starts the mode's downloader or reports use to the DetailListener. The
 * lock button first routes locked groups through a rewarded ad or the rate dialog. The downloaded
 * and downloading flags are shared by the grid, the buttons and the asynchronous download
 * callbacks, which also drive the progress bar.
 */
package com.velritia.collage.ui.custom;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.litetools.ad.manager.RewardAdManager;
import com.velritia.collage.App;
import com.velritia.collage.helpr.FilterUnlocker;
import com.velritia.collage.model.BaseResInfo;
import com.velritia.collage.model.GroupBaseInfo;
import com.velritia.collage.model.PatternGroupInfo;
import com.velritia.collage.model.PatternInfo;
import com.velritia.collage.service.material.BackgroundGridsManager;
import com.velritia.collage.service.material.PatternDownloadManager;
import com.velritia.collage.stickers.helpr.StickerDownloader;
import com.velritia.collage.stickers.helpr.StickerHelper;
import com.velritia.collage.stickers.info.StickerCategoryInfo;
import com.velritia.collage.stickers.info.StickerInfo;
import com.velritia.collage.ui.common.BaseActivity;
import com.velritia.collage.ui.common.UnlockAdDialog;
import com.velritia.collage.ui.main.RateDialogFragment;
import com.velritia.collage.ui.poster.PosterDownloader;
import com.velritia.collage.ui.poster.PosterInfoManager;
import com.velritia.collage.ui.poster.model.TPhotoComposeInfo;
import com.velritia.collage.util.DensityUtil;
import com.velritia.collage.util.LogUtil;
import com.velritia.collage.util.ui.SingleClickListener;
import com.velritia.collagemaker.R;

import analytics.Analytics;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

import vip.VipChecker.RateDialogHelper;

// 第一级列表item， 包含名称，个数，内部还有一个二级列表
public class GroupDetailItemView extends FrameLayout {
    private final String logTag = "FilterDetailItemView";

    /**
     * Set it before setGroupInfo, because refreshItems, refreshViews, isVipLocked, onRateClick and
     * startDownload all branch on it. A value outside 0 to 2 matches no branch in refreshItems,
     * isVipLocked or startDownload.
     */
    private int mode = 0; // 0:sticker 1:poster 2:background

    /**
     * Host callbacks. onGroupClicked fires on every primary-button press, before the download or
     * use. onDownloadStateChanged reports each finished download with its result and group id.
     * onUseGroup fires only when the group is already downloaded. onClose comes from the close
     * button.
     */
    public interface DetailListener {
        void onUseGroup(int groupId);

        void onDownloadStateChanged(boolean succeed, int groupId);

        void onClose();

        void onGroupClicked(int groupId, boolean downloaded);
    }

    /**
     * Null until bindGroup or setGroupInfo runs. Modes 0 and 1 in refreshItems, and every download
     * path, iterate items without a null check, so a bound group is expected to carry a non-null
     * items list.
     */
    private GroupBaseInfo<? extends BaseResInfo> groupInfo;

    private RecyclerView recyclerView;

    private FrameLayout downloadButton;
    private TextView nameView;
    private TextView countView;

    private FrameLayout rateButton;
    private TextView downloadView;
    private TextView rateView;
    private FrameLayout closeButton;
    private ProgressBar progressBar;

    private GroupItemAdapter adapter;

    private DetailListener listener;

    /**
     * Decides whether the primary button says use or download, hides the lock button through
     * isLocked, and picks the icon source in the adapter. refreshItems recomputes it from local
     * storage, and the download callbacks overwrite it.
     */
    private boolean downloaded = false;
    /**
     * Blocks startDownload from starting a second download over a running one. It is set true
     * there and cleared in each finish or failure callback of the three download paths.
     */
    private boolean downloading = false;

    private int progressValue = 0;

    private int batchSize = 3;

    /**
     * All three constructors call initViews, so the layout, grid and click handlers exist
     * whichever way the view is built.
     */
    public GroupDetailItemView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public GroupDetailItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public GroupDetailItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Syncs every label with groupInfo and the downloaded flag. The count string uses the template
     * for the mode, filled with the item count; for example, 12 items in mode 1 formats poster_num
     * with 12, and a null items list counts as 0.
     */
    private void refreshViews() {
        nameView.setText(groupInfo.groupName);
        String textContent = getResources().getString(
                mode == 0 ? R.string.sticker_num : mode == 1 ? R.string.poster_num : R.string.bg_num);
        countView.setText(String.format(textContent, groupInfo.items == null ? 0 : groupInfo.items.size()));

        downloadView.setText(getResources().getString(downloaded ? R.string.use : R.string.download));

        rateButton.setVisibility(isLocked(groupInfo) ? VISIBLE : INVISIBLE);

        // The VIP label wins over the review label: a group that is both VIP and needs review
        // shows unlock_ad, and a group that is neither keeps the download text.
        int rate_id = R.string.download;
        if (groupInfo.isVip) {
            rate_id = R.string.unlock_ad;
        } else {
            if (groupInfo.needReviewing) {
                rate_id = R.string.rate_to_unlock;
            }
        }

        rateView.setText(getResources().getText(rate_id));
        // setCompoundDrawables draws nothing without bounds, so the ad-video icon gets an explicit
        // 16dp square. It is attached only for VIP groups and cleared otherwise.
        Drawable drawable = getResources().getDrawable(R.mipmap.gr_ad_video);
        drawable.setBounds(0, 0, DensityUtil.dp2px(16), DensityUtil.dp2px(16));
        rateView.setCompoundDrawables(groupInfo.isVip ? drawable : null, null, null, null);
    }

    /**
     * Checks run in order. A downloaded group is never locked, even if it is VIP. A null group is
     * not locked. A group that needs review is locked until the user has rated. Otherwise the
     * mode's VIP unlock record decides. Example: an undownloaded VIP sticker group with no unlock
     * record returns true, and the same group returns false once downloaded.
     */
    public boolean isLocked(GroupBaseInfo groupInfo) {
        if (downloaded) {
            return false;
        }

        boolean i = (groupInfo == null);

        if (i) {
            return false;
        }

        if (groupInfo.needReviewing && !RateDialogHelper.hasRated(getContext())) {
            return true;
        }

        boolean isVipLocked = isVipLocked(groupInfo);

        if (isVipLocked) {
            return true;
        }

        return false;
    }

    /**
     * Modes 0 and 1 start with downloaded set to true, and resolveSticker or resolvePoster clears
     * it for any item missing from local storage. So the flag ends true only when every item
     * resolves, and an empty item list also leaves it true. Example: three items with the second
     * missing end with downloaded false and a grid of two stored entries plus one placeholder
     * built from the group's own item.
     */
    private void refreshItems() {

        if (groupInfo == null) {
            return;
        }
        if (mode == 0) {

            ArrayList<StickerInfo> items = new ArrayList<>();
            downloaded = true;
            // With no scheduler given, fromIterable, map and subscribe run synchronously on this
            // thread, so items is filled before setItems hands it to the adapter.
            Observable.fromIterable(groupInfo.items)
                    .map(this::resolveSticker)
                    .subscribe(item -> addSticker(items, item));

            adapter.setItems(items);
        } else if (mode == 1) {
            downloaded = true;

            ArrayList<TPhotoComposeInfo> items = new ArrayList<>();

            Observable.fromIterable(groupInfo.items)
                    .map(this::resolvePoster)
                    .subscribe(item -> addPoster(items, item));

            adapter.setItems(items);
        } else if (mode == 2) {
            PatternGroupInfo patternGroupInfo = BackgroundGridsManager.getInstance().getGroupById(groupInfo.groupId);
            // For patterns, downloaded means only that the background manager already knows this
            // group id. The grid then shows the stored pattern infos instead of the group's remote
            // item list.
            downloaded = patternGroupInfo != null;

            if (downloaded) { // 显示已下载的pattern item
                adapter.setItems(new ArrayList<>(patternGroupInfo.getBgInfos()));
            } else {
                adapter.setItems(new ArrayList<>(groupInfo.items));
            }
        }

        // setItems only swaps the list reference, so this notify is what makes the grid redraw.
        // refreshViews comes last so the labels use the downloaded value just computed.
        adapter.notifyDataSetChanged();

        refreshViews();
    }

    private void onCloseClick() {
        if (listener != null) {
            listener.onClose();
        }
    }

    /**
     * The listener hears the click with the state from before this press. Then an undownloaded
     * group starts downloading, and a downloaded one is reported as used. groupInfo must be bound,
     * because its groupId is read first.
     */
    private void onPrimaryAction() {
        if (listener != null) {
            listener.onGroupClicked(groupInfo.groupId, downloaded);
        }

        if (!downloaded) {
            startDownload();
        } else {
            Analytics.logEvent("Sticker_Group_Use_Event");
            if (listener != null) {
                listener.onUseGroup(groupInfo.groupId);
            }
        }
    }

    /**
     * The three cases are checked in order. A VIP-locked group goes to the rewarded-ad flow. An
     * unrated group that needs review gets the rate dialog, which is marked as prompted, but only
     * when the context is a BaseActivity. A group with neither lock hides the button and downloads
     * directly. The analytics "where" tag names the library by mode.
     */
    private void onRateClick() {

        if (isVipLocked(groupInfo)) {
            String where = mode == 0 ? "HomeStickerLib" : mode == 1 ? "HomePosterLib" : "HomePatternLib";
            Analytics.logEventWithParam("SHOW_REWARD_VIDEO_AD", "where", where);
            requestRewardUnlock();
        } else if (groupInfo.needReviewing && !RateDialogHelper.hasRated(getContext())) {
            String where = mode == 0 ? "HomeStickerLib" : mode == 1 ? "HomePosterLib" : "HomePatternLib";
            Analytics.logEventWithParam("ShowRate", "SaveTimes", where);
            if (getContext() instanceof BaseActivity) {
                RateDialogFragment.showDialog(((BaseActivity) getContext()).getSupportFragmentManager());
                RateDialogHelper.markRatePrompted(getContext());
            }
        } else {
            rateButton.setVisibility(INVISIBLE);
            startDownload();
        }
    }

    // 动画渐变隐藏
    private void fadeOutProgress() {
        Animation animation = new AlphaAnimation(1, 0);   // AlphaAnimation 控制渐变透明的动画效果
        animation.setDuration(300);
        animation.setStartOffset(1000);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (progressBar != null) {
                    progressBar.setVisibility(INVISIBLE);
                    progressBar.setAlpha(1.0f);
                    resetProgress();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        progressBar.startAnimation(animation);
    }

    /**
     * Inflates the layout into this frame itself, sets up a two-column grid with an 8dp gap under
     * each cell, and routes all three buttons to one shared click handler.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_page_filter_detail, this);

        recyclerView = findViewById(R.id.detail_recycler_view);
        nameView = findViewById(R.id.tv_name);
        countView = findViewById(R.id.tv_num);
        downloadButton = findViewById(R.id.btn_download);
        rateButton = findViewById(R.id.btn_rate);
        downloadView = findViewById(R.id.tv_download);
        rateView = findViewById(R.id.tv_rate);
        closeButton = findViewById(R.id.btn_filter_close);
        progressBar = findViewById(R.id.pb_download);


        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        adapter = new GroupItemAdapter();
        recyclerView.setAdapter(adapter);

        final int spacing = DensityUtil.dp2px(8);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect,
                                       @NonNull View view,
                                       @NonNull RecyclerView parent,
                                       @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Only the bottom offset is set, so cells have no horizontal gap. The spacing is
                // converted from dp once, outside the decoration.
                outRect.bottom = spacing;
            }
        });

        downloadButton.setOnClickListener(clickListener);
        rateButton.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);
    }

    /**
     * Compares the clicked view's id with each button's id. A view that matches none of the three
     * buttons is ignored.
     */
    private SingleClickListener clickListener = new SingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v.getId() == downloadButton.getId()) {
                onPrimaryAction();
            } else if (v.getId() == rateButton.getId()) {
                onRateClick();
            } else if (v.getId() == closeButton.getId()) {
                onCloseClick();
            }
        }
    };

    /**
     * Used after a failed download and at the end of the success fade. It zeroes both the bar and
     * the counter, then hides the bar.
     */
    private void resetProgress() {
        progressBar.setProgress(0);
        progressValue = 0;
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Starts the bar at 5 on the same scale the download callbacks use, where a progress fraction
     * is multiplied by 100 (for example, 0.42 becomes 42).
     */
    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(5);
    }

    /**
     * The mode is stored before setGroupInfo because refreshItems branches on it immediately.
     */
    public void bindGroup(GroupBaseInfo<? extends BaseResInfo> groupInfo, int mode) {
        this.mode = mode;
        setGroupInfo(groupInfo);
    }

    public void setGroupInfo(GroupBaseInfo<? extends BaseResInfo> groupInfo) {
        this.groupInfo = groupInfo;
        refreshItems();
    }

    /**
     * Only stores the mode, without refreshing. It takes effect on the next setGroupInfo call,
     * click or download.
     */
    public void setInfoMode(int mode) {
        this.mode = mode;
    }

    public void setListener(DetailListener listener) {
        this.listener = listener;
    }

    /**
     * The placeholder image is layered with the icon and blanked once a real icon is shown.
     */
    private class GroupItemHolder extends RecyclerView.ViewHolder {
        private ImageView iconImage;
        private ImageView holderImage;

        public GroupItemHolder(View itemView) {
            super(itemView);

            iconImage = itemView.findViewById(R.id.iv_icon_image);
            holderImage = itemView.findViewById(R.id.common_holder);
        }
    }

    /**
     * Holds whichever list refreshItems gives it. The caller must notify after setItems.
     */
    private class GroupItemAdapter extends RecyclerView.Adapter<GroupItemHolder> {
        ArrayList<? extends BaseResInfo> items = new ArrayList<>();

        @Override
        public void onBindViewHolder(@NotNull GroupItemHolder holder, int position) {
            // Each bind first resets the placeholder, because recycled holders may have had it
            // cleared.
            BaseResInfo info = items.get(position);

            holder.holderImage.setImageResource(R.mipmap.gr_common_holder);

            if (!TextUtils.isEmpty(info.icon)) {
                String iconUrl = info.icon;
                // Example: an undownloaded sticker whose icon is a local path and that has a
                // non-empty previewUrl loads the remote preview. A downloaded one keeps its local
                // path.
                if (!downloaded) {
                    // 未下载且图标不是网络地址时，改用预览地址
                    if (!info.icon.contains("http") && !TextUtils.isEmpty(info.previewUrl)) {
                        iconUrl = info.previewUrl;
                    }
                }

                // Any string without "http" counts as local. The Glide clear cancels a network
                // load still pending on this recycled view, so that load cannot later overwrite
                // the bitmap set here.
                if (!iconUrl.contains("http")) {
                    // 本地
                    Glide.with(App.getInstance()).clear(holder.iconImage);
                    holder.iconImage.setImageBitmap(info.getIconBitmap());
                    holder.holderImage.setImageResource(0);
                } else {
                    // 网络
                    Glide.with(App.getInstance().getApplicationContext()).load(iconUrl)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    holder.holderImage.setImageResource(0);
                                    // Returning false lets Glide put the drawable into the view
                                    // itself. On failure the placeholder simply stays.
                                    return false;
                                }

                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                                    return false;
                                }
                            })
                            .into(holder.iconImage);
                }
            } else {
                // An item without an icon shows an empty image, with the placeholder still
                // visible.
                holder.iconImage.setImageResource(0);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        @NotNull
        @Override
        public GroupItemHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_filter_detail_item, parent, false);

            return new GroupItemHolder(itemView);
        }

        public void setItems(ArrayList<? extends BaseResInfo> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }
    }

    /**
     * Looks the sticker up in local storage by resId. On a miss it clears the shared downloaded
     * flag and wraps the base item, so the grid still shows the sticker while the group reads as
     * not downloaded.
     */
    private StickerInfo resolveSticker(BaseResInfo item) throws Exception {
        StickerInfo mInfo = StickerHelper.getInstance().findStickerByResId(item.resId);
        if (mInfo == null) {
            downloaded = false;
            mInfo = new StickerInfo(item);
        }

        return mInfo;
    }

    private static void addSticker(ArrayList<StickerInfo> items, StickerInfo info) throws Exception {
        if (info != null) {
            items.add(info);
        }
    }

    /**
     * Same contract as resolveSticker for posters. A miss clears downloaded and yields a
     * placeholder built from the base item.
     */
    private TPhotoComposeInfo resolvePoster(BaseResInfo item) throws Exception {
        TPhotoComposeInfo posterInfo = PosterInfoManager.getInstance().findPosterById(item.resId);
        if (posterInfo == null) {
            posterInfo = new TPhotoComposeInfo(item);
            downloaded = false;
        }
        return posterInfo;
    }

    private static void addPoster(ArrayList<TPhotoComposeInfo> items, TPhotoComposeInfo info) throws Exception {
        items.add(info);
    }

    /**
     * Locked only when the group is VIP and FilterUnlocker has no unlock record for its id in the
     * set for the current mode. Non-VIP groups, and modes outside 0 to 2, are never locked here.
     */
    private boolean isVipLocked(GroupBaseInfo info) {
        if (mode == 0) {
            if (info.isVip && !FilterUnlocker.getInstance().hasStickerUnlock(info.groupId)) {
                return true;
            }
        } else if (mode == 1) {
            if (info.isVip && !FilterUnlocker.getInstance().hasPosterUnlock(info.groupId)) {
                return true;
            }
        } else if (mode == 2) {
            if (info.isVip && !FilterUnlocker.getInstance().hasPatternUnlock(info.groupId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the local storage paths from each resId; for example, resId 42 gives
     * stickers/42_icon.png and stickers/42_src.png. Locale.US keeps the digits ASCII. The remote
     * icon is kept as previewUrl. toList waits for every item, then one category download runs
     * with the group id as listId.
     */
    @SuppressLint("DefaultLocale")
    private void downloadStickers() {
        Observable.fromIterable(groupInfo.items).map(new Function<BaseResInfo, StickerInfo>() {
            @Override
            public StickerInfo apply(BaseResInfo baseResInfo) throws Exception {
                StickerInfo info = new StickerInfo();
                info.resId = baseResInfo.resId;
                info.icon = String.format(Locale.US, "stickers/%d_icon.png", baseResInfo.resId);
                info.src = String.format(Locale.US, "stickers/%d_src.png", baseResInfo.resId);
                info.previewUrl = baseResInfo.icon;
                return info;
            }
        }).toList().subscribe(new Consumer<List<StickerInfo>>() {
            @Override
            public void accept(List<StickerInfo> stickerInfos) throws Exception {
                StickerCategoryInfo categoryInfo = new StickerCategoryInfo();
                categoryInfo.listId = groupInfo.groupId;
                categoryInfo.listArray = stickerInfos;

                StickerDownloader.getInstance().downloadCategory(categoryInfo,
                        new StickerDownloader.DownloadListener() {
                    @Override
                    public void onDownloadStart(int listId) {

                    }

                    @Override
                    public void onDownloadProgress(StickerInfo sticker, float progress) {
                        progressBar.setProgress((int) (progress * 100));
                    }

                    @Override
                    public void onDownloadFinished(boolean succeed, int listId) {
                        downloading = false;
                        downloaded = succeed;
                        // refreshItems looks each sticker up in storage again and overwrites
                        // downloaded. The button text and lock visibility set below therefore
                        // follow that lookup rather than succeed alone.
                        refreshItems();
                        if (listener != null) {
                            listener.onDownloadStateChanged(succeed, listId);
                        }

                        downloadView.setText(downloaded ? R.string.use : R.string.download);

                        rateButton.setVisibility(isLocked(groupInfo) ? VISIBLE : INVISIBLE);

                        if (succeed) {
                            fadeOutProgress();
                        } else {
                            resetProgress();
                        }

                    }
                });
            }
        });
    }

    /**
     * Copies id, icon, VIP flag, zip URL and name into fresh poster infos and downloads them as
     * one batch. Unlike the sticker path, neither callback calls refreshItems, so the grid keeps
     * the items bound earlier.
     */
    private void downloadPosters() {
        Observable.fromIterable(groupInfo.items).map(new Function<BaseResInfo, TPhotoComposeInfo>() {
            @Override
            public TPhotoComposeInfo apply(BaseResInfo baseResInfo) throws Exception {
                TPhotoComposeInfo info = new TPhotoComposeInfo();
                info.resId = baseResInfo.resId;
                info.icon = baseResInfo.icon;
                info.isVip = baseResInfo.isVip;
                info.zipUrl = baseResInfo.zipUrl;
                info.name = baseResInfo.name;
                return info;
            }
        }).toList().subscribe(new Consumer<List<TPhotoComposeInfo>>() {
            @Override
            public void accept(List<TPhotoComposeInfo> posterInfos) throws Exception {
                PosterDownloader.getInstance().downloadPosters(posterInfos, new PosterDownloader.DownloadListener() {
                    @Override
                    public void onFailed(List<TPhotoComposeInfo> posterInfo) {
                        LogUtil.log("onPosterDownloadArrayFailed");
                        if (listener != null) {
                            listener.onDownloadStateChanged(false, groupInfo.groupId);
                        }
                        downloaded = false;
                        downloading = false;
                        downloadView.setText(R.string.download);
                        // downloaded is false here, so the lock button can reappear if the group
                        // is still VIP-locked or unrated.
                        rateButton.setVisibility(isLocked(groupInfo) ? VISIBLE : INVISIBLE);
                        resetProgress();
                    }

                    @Override
                    public void onProgress(TPhotoComposeInfo posterInfo, float progress) {
                        LogUtil.log("onPosterDownloadProgress = " + progress);
                        progressBar.setProgress((int) (progress * 100));
                    }

                    //  整体下载完成
                    @Override
                    public void onCompleted(List<TPhotoComposeInfo> posterInfos) {
                        LogUtil.log("onPosterDownloadArraySucceed");

                        if (listener != null) {
                            listener.onDownloadStateChanged(true, groupInfo.groupId);
                        }
                        downloaded = true;
                        downloading = false;
                        downloadView.setText(R.string.use);
                        rateButton.setVisibility(INVISIBLE);

                        fadeOutProgress();
                    }
                });
            }
        });
    }

    /**
     * Builds a pattern group from the group's own id, name, zip URL, VIP flag and review flag. The
     * items cast as PatternInfo become its bg infos before PatternDownloadManager receives it. The
     * sizes logged before and after give the item count at each step.
     */
    private void downloadPatterns() {

        PatternGroupInfo patternGroupInfo = new PatternGroupInfo();
        patternGroupInfo.resId = groupInfo.groupId;
        patternGroupInfo.name = groupInfo.groupName;
        patternGroupInfo.zipUrl = groupInfo.zipUrl;
        patternGroupInfo.isVip = groupInfo.isVip;
        patternGroupInfo.needReviewing = groupInfo.needReviewing;


        LogUtil.log("item Size = " + groupInfo.items.size());

        Observable.fromIterable(groupInfo.items)
                .map(new Function<BaseResInfo, PatternInfo>() {
                    @Override
                    public PatternInfo apply(BaseResInfo baseResInfo) throws Exception {
                        if (baseResInfo instanceof PatternInfo) {
                            return (PatternInfo) baseResInfo;
                        } else {
                            return null;
                        }
                    }
                })
                .filter(new Predicate<PatternInfo>() {
                    @Override
                    public boolean test(PatternInfo patternInfo) throws Exception {
                        return patternInfo != null;
                    }
                })
                .toList()
                .subscribe(new Consumer<List<PatternInfo>>() {
                    @Override
                    public void accept(List<PatternInfo> patternInfos) throws Exception {
                        LogUtil.log("after filter size = " + patternInfos.size());
                        patternGroupInfo.setBgInfos(new ArrayList<>(patternInfos));
                        PatternDownloadManager.getInstance().download(patternGroupInfo, new PatternDownloadManager.DownloadListener() {
                            @Override
                            public void onSuccess(PatternGroupInfo groupInfo) {
                                if (listener != null) {
                                    // The callback parameter shadows the field of the same name,
                                    // so the outer instance is named to report the bound group's
                                    // id. The grid is not refreshed here, and keeps the items
                                    // bound earlier until setGroupInfo runs again.
                                    listener.onDownloadStateChanged(true, GroupDetailItemView.this.groupInfo.groupId);
                                }
                                downloaded = true;
                                downloading = false;
                                downloadView.setText(R.string.use);

                                rateButton.setVisibility(INVISIBLE);

                                fadeOutProgress();
                            }

                            @Override
                            public void onProgress(float progress) {
                                progressBar.setProgress((int) (progress * 100));
                            }

                            @Override
                            public void onFailed(PatternGroupInfo groupInfo) {

                                if (listener != null) {
                                    listener.onDownloadStateChanged(false, GroupDetailItemView.this.groupInfo.groupId);
                                }
                                downloaded = false;
                                downloading = false;
                                downloadView.setText(R.string.download);
                                rateButton.setVisibility(isLocked(GroupDetailItemView.this.groupInfo) ? VISIBLE : INVISIBLE);
                                resetProgress();
                            }
                        });
                    }
                });
    }

    /**
     * The context is cast to BaseActivity inside the try, so a failed cast or a show error is only
     * printed.
     */
    private void showRewardAd2() {
        try {
            RewardAdManager.getInstance().showRewardAd((BaseActivity) getContext(), "groupDetail", new RewardAdManager.RewardedAdActionListener() {
                @Override
                public void onRewardedAdOpened() {
                    LogUtil.log("onRewardedAdOpened");
                    // The dialog exists only when the ad had to be loaded first. Closing it here
                    // and nulling the field also stops onRewardedAdLoaded from showing the ad a
                    // second time.
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }

                }

                @Override
                public void onRewardedAdClosed() {
                    LogUtil.log("onRewardedAdClosed");
                }

                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    LogUtil.log("onUserEarnedReward = " + rewardItem.getType());

                    // Recording the unlock under the mode's set makes isVipLocked return false for
                    // this group from now on. The download then starts straight away.
                    if (groupInfo != null) {
                        if (mode == 0) {
                            FilterUnlocker.getInstance().addStickerResAdId(groupInfo.groupId);

                        } else if (mode == 1) {
                            FilterUnlocker.getInstance().addPosterResAdId(groupInfo.groupId);

                        } else if (mode == 2) {
                            FilterUnlocker.getInstance().addPatternAdId(groupInfo.groupId);
                        }


                        startDownload();
                    }
                }

                @Override
                public void onRewardedAdFailedToShow(AdError adError) {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns early while a download is running or no group is bound. The downloading flag is set
     * before the mode's downloader is called, and each downloader clears it in its own callbacks.
     */
    private void startDownload() {

        if (downloading) {
            return;
        }

        if (groupInfo == null) {
            return;
        }

        Analytics.logEventWithParam("Sticker_Group_Download_Event", "groupId", String.valueOf(groupInfo.groupId));

        downloadView.setText(R.string.downloading);
        rateButton.setVisibility(INVISIBLE);
        downloading = true;

        if (groupInfo.items.size() > 10) {
            batchSize = 1;
        }

        showProgress();

        if (mode == 0) {
            downloadStickers();
        } else if (mode == 1) {
            downloadPosters();
        } else if (mode == 2) {
            downloadPatterns();
        }
    }

    /**
     * Non-null while the unlock dialog is waiting for an ad. It is cleared when the dialog is
     * closed or the ad opens, and onRewardedAdLoaded checks it, so an ad that loads after the user
     * closed the dialog is not shown.
     */
    private UnlockAdDialog dialog;

    /**
     * If an ad is ready, it is shown at once with no dialog. Otherwise one waiting dialog is
     * shown, never a second while one exists, and a load is requested on every click. On success
     * the ad shows only if the dialog is still open. The context must be a BaseActivity, because
     * the cast here sits outside any try.
     */
    private void requestRewardUnlock() {
        if (RewardAdManager.getInstance().canShow()) {
            showRewardAd2();
        } else {
            if (dialog == null) {
                dialog = UnlockAdDialog.show(((BaseActivity) getContext()).getSupportFragmentManager(), "adlock", groupInfo.groupIcon, groupInfo.getIconBitmap(), new UnlockAdDialog.OnUnlockAdListener() {
                    @Override
                    public void onWatchAd() {
                    }

                    @Override
                    public void onClose() {
                        if (dialog != null) {
                            dialog.dismissAllowingStateLoss();
                            dialog = null;
                        }
                    }
                });
            }

            RewardAdManager.getInstance().loadRewardAd(new RewardAdManager.RewardedAdLoadListener() {
                @Override
                public void onRewardedAdLoaded() {
                    LogUtil.log("onRewardedAdLoaded ");

                    if (dialog == null) {
                        return;
                    }

                    showRewardAd2();
                }

                @Override
                public void onRewardedAdFailedToLoad(LoadAdError adError) {


                    if (dialog != null) {
                        // Switches the still-open dialog into its reward state before the download
                        // below.
                        dialog.showRewardState();
                    }

                    //加载失败一定要下载
                    startDownload();
                }
            });

        }


    }
}
