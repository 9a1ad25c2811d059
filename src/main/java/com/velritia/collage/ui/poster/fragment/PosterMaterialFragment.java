/*
 * Shows poster templates in a two-column grid, grouped into nine sections by how many photos each
 * template holds, with a row of nine numbered tabs kept in step with the scroll position. Local
 * poster data fills the list first. A remote config request then replaces it and rebuilds the
 * per-count tallies in sectionCounts, which the adapter, tab jumping and section lookup all read.
 * Tapping a poster opens it if it is already downloaded. Otherwise a locked VIP item goes through
 * a rewarded ad, an item needing a rating shows a rating dialog, and the rest download under a
 * timed progress overlay that then fades out.
 */
package com.velritia.collage.ui.poster.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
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
import com.velritia.collage.ui.main.fragment.SelectableMaterialFragment;
import com.velritia.collage.ui.main.RateDialogFragment;
import com.velritia.collage.ui.poster.PosterDownloader;
import com.velritia.collage.ui.poster.PosterInfoManager;
import com.velritia.collage.ui.poster.activity.PosterComposeActivity;
import com.velritia.collage.ui.poster.model.TPhotoComposeInfo;
import com.velritia.collage.ui.poster.model.TPosterListModel;
import com.velritia.collage.ui.poster.view.PosterItemView;
import com.velritia.collage.util.DensityUtil;
import com.velritia.collage.util.LogUtil;
import com.velritia.collage.util.ConfigManager;
import com.velritia.collage.view.TabItemView;
import com.velritia.collagemaker.R;
import com.truizlop.sectionedrecyclerview.SectionedRecyclerViewAdapter;
import com.truizlop.sectionedrecyclerview.SectionedSpanSizeLookup;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import analytics.Analytics;

import vip.VipChecker;

import io.reactivex.functions.Function;

public class PosterMaterialFragment extends SelectableMaterialFragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "PosterMaterialActivity";
    private RecyclerView recyclerView;
    private PosterSectionAdapter adapter;
    private LinearLayout tabContainer;

    private FrameLayout progressLayer;
    private ImageView posterImage;
    private FrameLayout imageContainer;
    private ProgressBar progressBar;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Pixel width of each grid cell: half the screen width less 15dp, set in loadLocalData and
     * applied when binding items. For example, a 1080px screen at density 3 gives 540 - 45 = 495.
     */
    private int itemWidth;
    private List<TPhotoComposeInfo> composeInfos;

    /**
     * Keys 1 to 9 map an image count to the number of templates with that count. All position math
     * assumes each section takes its item count plus one header position.
     */
    private SparseIntArray sectionCounts = new SparseIntArray();
    /**
     * Zero-based index of the highlighted tab, so the tab labelled n has index n-1.
     */
    private int selectedTab = 0;
    /**
     * Set by a tab click so the scroll it causes does not pick the tab again from the first
     * visible item. Cleared on the next scroll-state change.
     */
    private boolean suppressScrollSelect = false;

    /**
     * True from downloadAndShow until the downloader reports back. updateProgress drops timer
     * ticks while it is false, so a late tick cannot move the bar after completion.
     */
    private boolean downloading = false;
    /**
     * Non-null only while the unlock dialog is up. onRewardedAdLoaded uses it to tell whether the
     * user is still waiting for the ad.
     */
    private UnlockAdDialog adLockDialog;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Local data is loaded before inflation so composeInfos and sectionCounts already exist
        // when initViews attaches the adapter.
        loadLocalData();

        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_poster_material, container, false);
        initViews(view);

        // Must run after initViews, because it touches refreshLayout and adapter, which are null
        // until then.
        fetchRemoteData();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinding on resume picks up lock, download and hot state that may have changed while
        // the fragment was in the background.
        if(adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onSelectionCleared() {
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        fetchRemoteData();
    }

    //region 여백설정
    private RecyclerView.ItemDecoration getItemDecoration() {
        return new RecyclerView.ItemDecoration() {
            private int spacing = DensityUtil.dp2px(5.0F);
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Only vertical spacing is added; the horizontal gap comes from itemWidth being
                // narrower than half the screen.
                outRect.bottom = spacing;
            }
        };
    }
    //endregion

    //region 멤벼변수 초기화, 데이타 적재
    protected void initViews(View view) {
        progressLayer = view.findViewById(R.id.ly_progress);
        posterImage = view.findViewById(R.id.iv_image);
        imageContainer = view.findViewById(R.id.iv_image_container);
        progressBar = view.findViewById(R.id.pb_download);

        //리프레쉬
        refreshLayout = view.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.light_green);
        refreshLayout.setOnRefreshListener(this);

        //spans를 2로 설정
        recyclerView = view.findViewById(R.id.recycler_view);
        adapter = new PosterSectionAdapter();
        GridLayoutManager lm = new GridLayoutManager(getContext(), 2);
        // The sectioned span lookup lets header rows take both spans while each poster takes one.
        lm.setSpanSizeLookup(new SectionedSpanSizeLookup(adapter, lm));
        recyclerView.setLayoutManager(lm);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(getItemDecoration());

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any scroll-state change, such as the user starting a drag, turns tab syncing
                // back on after a tab click turned it off.
                suppressScrollSelect = false;
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if(suppressScrollSelect) return;

                GridLayoutManager glm = (GridLayoutManager)recyclerView.getLayoutManager();
                // The first visible position counts header rows too, matching the layout that
                // getSectionIndex expects.
                int firstVisiblePos = glm.findFirstVisibleItemPosition();

                int currentSection = getSectionIndex(firstVisiblePos);
                if(currentSection != selectedTab) {
                    //선택된 탭 삭제, 새로운 선택 탭 설정
                    clearTabSelection();
                    selectTab(currentSection);
                    selectedTab = currentSection;
                }
            }
        });

        tabContainer = view.findViewById(R.id.tab_container);

        //TAB_CONTAINER 설정
        final int tabWidth = DensityUtil.dp2px(50.0F);
        LinearLayout.LayoutParams tabLayoutParam;
        View.OnClickListener tabClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //선택된 탭 삭제, 새로 선택된 탭을 추가시킨다.
                clearTabSelection();
                v.setSelected(true);

                //태그값(1, 2, 3, 4, ..., 9)으로부터 선택 탭의 첨자값을 얻는다.
                selectedTab = (int) v.getTag()-1;
                suppressScrollSelect = true;
                scrollToPosition(getPositionOfRow(selectedTab));
            }
        };

        TabItemView titem;
        // Nine tabs, one per image count 1 to 9, match the nine adapter sections. Tab i sits at
        // child index i-1.
        for(int i=1; i<10; i++) {
            titem = new TabItemView(getContext());
            titem.getTitleView().setText(String.valueOf(i));
            titem.setSelected(i == 1);  //처음 선택된 탭은 첫번째탭(1)이다.
            titem.setTag(i);
            titem.setOnClickListener(tabClickListener);
            titem.setMinimumWidth(tabWidth);
            tabLayoutParam = new LinearLayout.LayoutParams(tabWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            tabContainer.addView(titem, tabLayoutParam);
        }
    }

    private void loadLocalData() {
        // Computed once here; a change in screen width after creation is not picked up.
        itemWidth = DensityUtil.getScreenWidth() / 2 - DensityUtil.dp2px(15.0F);
        composeInfos = PosterInfoManager.getInstance().getPosters();
        rebuildSectionCounts();
    }

    private void fetchRemoteData() {

        refreshLayout.setRefreshing(true);
        String posterJsonKey = "json_poster_material_instory";
        // If the request fails or yields an empty list, the current data stays. The refreshing
        // spinner is cleared either way. Only the first model's array is used.
        ConfigManager.getInstance().requestConfig(posterJsonKey, new Function<ConfigManager.ConfigResult, Boolean>() {
            @Override
            public Boolean apply(ConfigManager.ConfigResult result) throws Exception {

                if(result.success) {
                    String jsonString = result.content;
                    List<TPosterListModel> items = BaseJson.get().toList(jsonString, TPosterListModel.class);
                    if (items != null && items.size() > 0) {
                        //읽어들인 정보로부터 최초의 Model을 구성한다.
                        composeInfos = items.get(0).getMagsArray();
                        rebuildSectionCounts();

                        //Section구성한다.
                        adapter.notifyDataSetChanged();
                        // After new data arrives, the list jumps back toward the template recorded
                        // in the inherited selectedPosition.
                        scrollToCurrentPosition();
                    }
                }

                refreshLayout.setRefreshing(false);
                return null;
            }
        });
    }

    //이미지 수(1~9)별 template 개수를 다시 센다.
    private void rebuildSectionCounts() {
        // Every call recounts from the current composeInfos. Templates whose image count is
        // outside 1 to 9 are counted in no section and never shown.
        sectionCounts.clear();
        for(int i=1; i<10; i++) {
            sectionCounts.put(i, countByImageCount(i));
        }
    }
    //endregion

    //region 선택된 RESID의 Position으로 RecyclerView를 스크롤한다.
    private void scrollToCurrentPosition() {
        try {
            // A selectedPosition of zero or less is treated as nothing to scroll to.
            if(selectedPosition <= 0) return;
            //선택된 RESID에 해당한 TPhotoComposeInfo를 찾는다.
            TPhotoComposeInfo cinfo = findInfoByResId(selectedPosition);
            int selectedRow = indexOfResId(selectedPosition); //정보목록에서의 위치.
            int existingSpanCount = cinfo.imageCount; //template의 이미지 수.
            // The target is the template's index in composeInfos plus its image count. For
            // example, index 10 with 3 images gives position 13. If no template has that id, cinfo
            // is null, the exception is caught and nothing scrolls.
            int pos = selectedRow + existingSpanCount;
            scrollToPosition(pos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //endregion

    //region RecyclerView의 Scroll함수(선택탭과 RecyclerView의 Position들을 동기화한다.)
    private void clearTabSelection() {
        // The bounds check leaves the tabs untouched when selectedTab is 9, the value
        // getSectionIndex returns past the last section.
        if(selectedTab < tabContainer.getChildCount()) {
            TabItemView titem = (TabItemView) tabContainer.getChildAt(selectedTab);
            titem.setSelected(false);
        }
    }

    private TPhotoComposeInfo findInfoByResId(int resid) {
        TPhotoComposeInfo comp = null;
        for(int i=0; i<composeInfos.size(); i++) {
            comp = composeInfos.get(i);
            if(comp.resId == resid)
                return comp;
        }
        return null;
    }

    /**
     * Keeps the order of composeInfos, so a row within a section follows list order. The list is
     * rebuilt on every call.
     */
    private List<TPhotoComposeInfo> getInfosByImageCount(int imageCount) {
        ArrayList<TPhotoComposeInfo> items = new ArrayList<>();
        TPhotoComposeInfo info;
        for(int i=0; i<composeInfos.size(); i++) {
            info = composeInfos.get(i);
            if(info.imageCount == imageCount) {
                items.add(info);
            }
        }
        return items;
    }

    private int countByImageCount(int imageCount) {
        int count = 0;
        for(TPhotoComposeInfo info : composeInfos) {
            if(info.imageCount == imageCount) {
                count++;
            }
        }
        return count;
    }

    private int indexOfResId(int resid) {
        int index = 0;
        TPhotoComposeInfo cinfo = null;
        for(int i=0; i<composeInfos.size(); i++) {
            cinfo = composeInfos.get(i);
            if(resid == cinfo.resId) {
                // Since index starts at 0, this yields i. An id that is not found also returns 0,
                // the same as the first entry.
                index += i;
                break;
            }
        }
        return index;
    }

    /**
     * Sums sections 1 to row, each taking its count plus one header, which gives the header
     * position of the zero-based section row. Row 0 is position 0.
     */
    private int getPositionOfRow(int row) {
        int position = 0;
        if(row>0) {
            for(int i=1; i<row+1; i++) {
                position += sectionCounts.get(i)+1;   //각 섹션은 아이템 수 + 헤더 1개만큼의 position을 차지한다.
            }
            LogUtil.log(" row " +row + " is postion of " + position);
        }
        return position;
    }

    /**
     * Finds the first section whose cumulative end exceeds the position. For example, with counts
     * 4 and 6, positions 0 to 4 give 0 and positions 5 to 11 give 1. Anything at or past the ninth
     * cumulative end gives 9.
     */
    private int getSectionIndex(int position) {

        if(position <= 0) return 0;

        if(position < getCumulativeCount(1)) { //선택된 tab이 "1"이다의 전개들.
            return 0;
        } else if(position < getCumulativeCount(2)) {
            return 1;
        } else if(position < getCumulativeCount(3)) {
            return 2;
        } else if(position < getCumulativeCount(4)) {
            return 3;
        } else if(position < getCumulativeCount(5)) {
            return 4;
        } else if(position < getCumulativeCount(6)) {
            return 5;
        } else if(position < getCumulativeCount(7)) {
            return 6;
        } else if(position < getCumulativeCount(8)) {
            return 7;
        } else if(position < getCumulativeCount(9)) {
            return 8;
        }
        return 9;
    }

    /**
     * Total positions taken by sections 1 through section, including one header each.
     */
    private int getCumulativeCount(int section) {
        int count = 0;
        for(int i=1; i<=section; i++) {
            count += sectionCounts.get(i)+1; //section 수 + 1을 계수에 포함시킨다.(총 아이템수)
        }
        return count;
    }

    //지정한 position으로 스크롤한다.
    private void scrollToPosition(int position) {
        // The second call pins the target to the top edge with offset 0, instead of only making it
        // visible somewhere on screen.
        recyclerView.scrollToPosition(position);
        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        layoutManager.scrollToPositionWithOffset(position, 0);
    }

    /* 지정한 index에 해당하는 Tab을 선택한다 */
    private void selectTab(int index) {
        // Indexes 9 and above have no tab and are ignored.
        if(index < tabContainer.getChildCount()) {
            TabItemView titem = (TabItemView) tabContainer.getChildAt(index);
            titem.setSelected(true);
        }
    }
    //endregion

    //region RecyclerView Adapter
    private class PosterSectionAdapter extends SectionedRecyclerViewAdapter<HeaderViewHolder, PosterItemView, RecyclerView.ViewHolder> {

        @Override
        protected int getSectionCount() {
            // Always nine sections, so a section with no templates still shows its header.
            return 9;
        }

        @Override
        protected int getItemCountForSection(int section) {
            // Sections are zero-based while the count keys run from 1, hence section + 1. After a
            // rebuild the array holds nine entries, so sections 0 to 8 pass the check.
            if(sectionCounts.size() > section) {
                return sectionCounts.get(section + 1);
            }
            return 0;
        }

        @Override
        protected boolean hasFooterInSection(int section) {
            return false;
        }

        @Override
        protected HeaderViewHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_header_stickerinfo, null, false);
            return new HeaderViewHolder(view);
        }

        @Override
        protected RecyclerView.ViewHolder onCreateSectionFooterViewHolder(ViewGroup parent, int viewType) {
            return null;
        }

        @Override
        protected PosterItemView onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_poster_res_holder, parent, false);
            return new PosterItemView(view);
        }

        @Override
        protected void onBindSectionHeaderViewHolder(HeaderViewHolder holder, int section) {
            // For example, section 0 reads "1 Photo" and section 2 reads "3 Photos".
            holder.setTitle(String.format("%d %s", section + 1,  section == 0 ? "Photo" : "Photos"));
        }

        @Override
        protected void onBindSectionFooterViewHolder(RecyclerView.ViewHolder holder, int section) {

        }

        @Override
        protected void onBindItemViewHolder(PosterItemView holder, int section, int row) {
            //정보선택
            try {
                // Filters by image count and takes the row-th match. An out-of-range row throws,
                // and the catch below handles it.
                TPhotoComposeInfo a = getInfosByImageCount(section + 1).get(row);
                //이미 다운로드된 template인지 확인한다.
                TPhotoComposeInfo cinfo = PosterInfoManager.getInstance().findPosterById(a.resId);
                if(cinfo == null) { //아직 다운로드되지 않은 template
                    Glide.with(holder.getImageView()).load(a.icon).transition(DrawableTransitionOptions.withCrossFade()).into(holder.getImageView());

                    //상태 아이콘 표시
                    holder.getStateView().setVisibility(View.VISIBLE);
                    // Icon priority: the lock for a VIP item without an unlock, then the rate icon
                    // when a rating is still needed, otherwise the download icon.
                    int iconResId = a.isVip && !FilterUnlocker.getInstance().hasPosterUnlock(a.resId) ? R.mipmap.gr_lock : needsReview(a) ? R.mipmap.gr_rate : R.mipmap.gr_download;
                    holder.setStateIcon(iconResId);
                    // From here on the not-yet-downloaded case uses the remote entry for the hot
                    // flag and sizing.
                    cinfo = a;
                } else {
                    // Clearing the Glide target first stops an earlier pending load on this
                    // recycled holder from replacing the local bitmap.
                    Glide.with(holder.getImageView()).clear(holder.getImageView());
                    holder.getImageView().setImageBitmap(cinfo.getIconBitmap());

                    //상태 아이콘 감추기
                    holder.getStateView().setVisibility(View.INVISIBLE);
                }

                //hot 지시
                boolean isHot = cinfo.isHot && !HotFlagShowManager.getInstance().isPosterResAdId(cinfo.resId);
                holder.setHotVisible(isHot);

                //기본크기를 담당한다.
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.getContentView().getLayoutParams();
                layoutParams.width = itemWidth;
                // Height keeps the template's aspect ratio. For example, itemWidth 495 and a
                // 600x800 template give 660.
                layoutParams.height = (int)(itemWidth * cinfo.height * 1.0f / cinfo.width);
                holder.getContentView().requestLayout();    //param크기변경됨을 알린다.

                //클릭하면 template을 열거나 다운로드한다.
                holder.getImageView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the remote entry; onPosterClicked checks the download state again
                        // at click time.
                        onPosterClicked(a);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        public HeaderViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
        }

        public void setTitle(String title) {
            titleView.setText(title);
        }
    }
    //endregion

    //region RecyclerView Item의 클릭응답처리
    private boolean needsReview(TPhotoComposeInfo cinfo) {
        // True only for a non-null template that needs reviewing while the user has not rated yet.
        return cinfo != null && cinfo.needReviewing && !VipChecker.RateDialogHelper.hasRated(getContext());
    }

    private void onPosterClicked(TPhotoComposeInfo cinfo) {
        if(cinfo == null) return;
        // A downloaded poster opens straight away and its hot badge is recorded as seen; anything
        // else goes through the unlock, rate or download checks.
        BaseResInfo posterInfo = PosterInfoManager.getInstance().findPosterById(cinfo.resId);
        if (posterInfo != null) {
            //이미 다운로드된 poster이므로 hot 표시를 끄고 곧바로 연다.
            HotFlagShowManager.getInstance().addPosterResAdId(posterInfo.resId);

            PosterComposeActivity.startWithResId(getActivity(), posterInfo.resId);

        } else {    //online
            handleItemClick(cinfo);
        }
    }

    private void handleItemClick(TPhotoComposeInfo cinfo) {
        // Order of checks: a VIP lock first, then the rating prompt, and only then a free
        // download.
        if(cinfo.isVip && !FilterUnlocker.getInstance().hasPosterUnlock(cinfo.resId)) {    //VIP & not unlocked
            Analytics.logEvent("SHOW_REWARD_VIDEO_AD", "where", "HomeMainPosterLib");
            requestRewardThenShow(cinfo);
        } else {
            if (needsReview(cinfo)) {
                showUpgradeDialog();
            } else {
                downloadAndShow(cinfo);
            }
        }
    }

    private void showUpgradeDialog() {
        // The dialog needs a BaseActivity host; with any other host, nothing is shown and no
        // prompt is recorded.
        if (getContext() instanceof BaseActivity) {
            RateDialogFragment.showDialog(((BaseActivity) getContext()).getSupportFragmentManager());
            VipChecker.RateDialogHelper.markRatePrompted(getContext());
        }
    }

    //region RewaredAd 처리를 위한 요청들
    private void requestRewardThenShow(TPhotoComposeInfo temp) {
        // A rewarded ad that is already loaded is shown at once. Otherwise the unlock dialog
        // appears while an ad loads.
        if(RewardAdManager.getInstance().canShow()) {
            showRewardAd5(temp);
        } else {

            //광고를 로딩하면서 광고로딩대화창을 현시화한다.
            if(adLockDialog == null && getContext() instanceof BaseActivity) {
                adLockDialog = UnlockAdDialog.show(((BaseActivity)getContext()).getSupportFragmentManager(), "adlock", temp.icon, temp.getIconBitmap(), new UnlockAdDialog.OnUnlockAdListener() {
                    @Override
                    public void onWatchAd() {
                    }

                    @Override
                    public void onClose() {
                        //닫기단추 눌리웠다.
                        if (adLockDialog != null) {
                            adLockDialog.dismiss();
                            adLockDialog = null;
                        }
                    }
                });
            }
            //RewardAd 로딩
            RewardAdManager.getInstance().loadRewardAd(new RewardAdManager.RewardedAdLoadListener() {
                @Override
                public void onRewardedAdLoaded() {
                    //대화창이 이미 닫기되였다면 광고현시를 하지 않는다.
                    LogUtil.log("onRewardedAdLoaded ");
                    // If the user closed the dialog while the ad was loading, the ad is not shown.
                    if (adLockDialog == null) return;
                    showRewardAd5(temp);
                }

                @Override
                public void onRewardedAdFailedToLoad(LoadAdError p0) {
                    if (adLockDialog != null)
                        adLockDialog.showRewardState();
                    // When the ad fails to load, the download goes ahead anyway, but the poster is
                    // not recorded as unlocked.
                    downloadAndShow(temp);  //일단 다운로드 허용
                }
            });
        }
    }

    private void showRewardAd5(TPhotoComposeInfo temp) {
        //RewardedAd에 의해 다운로드를 허용한다.
        try {
            RewardAdManager.getInstance().showRewardAd((BaseActivity)getContext(), "posterMaterial", new RewardAdManager.RewardedAdActionListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    LogUtil.log("onUserEarnedReward = " + rewardItem.getType());
                    if(temp != null) {
                        // 보상으로 잠금을 해제한다.
                        FilterUnlocker.getInstance().addPosterResAdId(temp.resId);
                        // Reward처리에 따라 다운로드를 허용한다.
                        downloadAndShow(temp);
                    }
                }

                @Override
                public void onRewardedAdOpened() {
                    LogUtil.log("onRewardedAdOpened");
                    //RewardAd가 현시되였을때 Unlock대화창을 닫기한다.
                    if (adLockDialog != null) {
                        adLockDialog.dismiss();
                        adLockDialog = null;
                    }
                }

                @Override
                public void onRewardedAdFailedToShow(AdError p0) {
                }

                @Override
                public void onRewardedAdClosed() {
                    LogUtil.log("onRewardedAdClosed");
                }
            });
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //endregion
    //endregion

    //region 다운로드와 진행시작, 진행완료 처리
    private void downloadAndShow(TPhotoComposeInfo temp) {
        // Set before the timer subscribes, so the first tick, which has zero delay, is accepted.
        downloading = true;
        showProgressLayer();

        //template 비률에 맞추어 이미지 컨테이너의 높이를 정한다.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) imageContainer.getLayoutParams();
        // The container height follows the template's ratio from its laid-out width. For example,
        // width 600 with a 600x900 template gives 900.
        layoutParams.height = (int) (layoutParams.width * temp.height * 1.0f / temp.width);
        imageContainer.requestLayout();

        Glide.with(PosterMaterialFragment.this).load(temp.icon).transition(DrawableTransitionOptions.withCrossFade()).into(posterImage);

        //100ms간격으로 33번 진행률을 갱신한다.
        Disposable[] disposables = {
                Observable.intervalRange(0L, 33L, 0L, 100L, TimeUnit.MILLISECONDS)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(l -> updateProgress(l))
        };

        //template다운로드(single download)
        PosterDownloader.getInstance().downloadPoster(temp, new PosterDownloader.SingleDownloadListener() {
            // The timer's Disposable sits in a one-element array so these callbacks can reach it.
            // Ticks 0 to 32 arrive every 100 ms, so the bar reaches at most 96 before success sets
            // it to 100.
            @Override
            public void onSuccess(TPhotoComposeInfo temp) {
                downloading = false;
                // Rebinding turns the poster's item into the downloaded form, with no state icon.
                adapter.notifyDataSetChanged();

                //진행 타이머를 멈춘다.
                if (disposables[0] != null)
                    disposables[0].dispose();

                //progress를 100%로 완성한다.
                progressBar.setProgress(100);
                hideProgressWithFade();
            }

            @Override
            public void onFailed(TPhotoComposeInfo temp) {
                //다운로드 실패: 진행 타이머를 멈추고 실패를 알린다.
                downloading = false;
                if (disposables[0] != null)
                    disposables[0].dispose();
                // The toast needs a context, which is only available while the fragment is
                // attached.
                if(isAdded())
                    Toast.makeText(getContext(), R.string.download_failed, Toast.LENGTH_LONG).show();
                hideProgressWithFade();
            }
        });
    }
    //endregion

    //region 다운로드 Progress bar
    private void showProgressLayer() {
        progressLayer.setVisibility(View.VISIBLE);
    }

    //progress layer를 100ms 지연 후 300ms동안 페이드아웃(alpha : 1->0)한다.
    private void hideProgressWithFade() {
        // The fade starts after 100 ms and takes 300 ms. It leaves the view state alone
        // afterwards, and the listener below handles cleanup.
        AlphaAnimation fade = new AlphaAnimation(1, 0);
        fade.setDuration(300);
        fade.setStartOffset(100L);
        fade.setFillAfter(false);

        fade.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                //progress layer를 Invisible해주고 다음번 실행을 위해 alpha를 1로 회복시킨다.
                if (progressLayer != null) {
                    progressLayer.setVisibility(View.INVISIBLE);
                    // Hides the layer and restores its alpha so the next showProgressLayer shows
                    // it fully opaque.
                    progressLayer.setAlpha(1.0f);
                    //프로그레스값을 0으로, 템플릿Holder image를 재배치한다.
                    progressBar.setProgress(0);
                    // Restores the placeholder and resets the bar so the next download starts from
                    // a blank overlay.
                    posterImage.setImageResource(com.velritia.collagemaker.R.mipmap.gr_common_holder);
                }

            }
        });
        progressLayer.startAnimation(fade);
    }

    //interval 값의 3배를 progressBar에 써넣는다.
    private void updateProgress(Long l) throws Exception {
        // Ticks arriving after success or failure are ignored.
        if (!downloading) return;
        // Each tick adds 3 percent. For example, tick 10 gives 30 and the last tick, 32, gives 96.
        progressBar.setProgress((int) l.intValue() * 3);
    }
    //endregion
}
