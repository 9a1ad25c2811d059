/*
 * Screen that shows filter groups in a vertical list plus a full-screen pager of group details,
 * and returns the id of a chosen installed group to the caller as the activity result. Groups load
 * first from a bundled asset JSON and then from a remotely requested config. Both go through
 * parseFilters, which replaces the shared filters list and refreshes both adapters, so list row n
 * and pager page n show the same group. Pull-to-refresh requests the remote config again, and Back
 * closes the pager before it closes the screen.
 */
package com.velritia.collage.ui.custom.filter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.velritia.collage.App;
import com.velritia.collage.filter.FilterGroup;
import com.velritia.collage.filter.FilterJsonParser;
import com.velritia.collage.filter.FilterManager;
import com.velritia.collage.helpr.HotFlagShowManager;
import com.velritia.collage.ui.common.BaseActivity;
import com.velritia.collage.ui.custom.filter.view.FilterDetailItemView;
import com.velritia.collage.util.ConfigManager;
import com.velritia.collage.util.DensityUtil;
import com.velritia.collage.util.io.AssetUtil;
import com.velritia.collage.util.ui.SingleClickListener;
import com.velritia.collage.view.RoundImageView;
import com.velritia.collagemaker.R;

import java.util.ArrayList;

import org.json.JSONObject;

import io.reactivex.functions.Function;
import vip.VipChecker.RateDialogHelper;

public class CustomFilterMaterialActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    public static void launch(Activity activity) {

        Intent intent = new Intent(activity, CustomFilterMaterialActivity.class);

        // The caller receives request code 1003 and, on success, a GroupId extra set by
        // finishWithGroup.
        activity.startActivityForResult(intent, 1003);
    }

    public static void launchFrom(Activity activity, boolean comeFrom) {

        Intent intent = new Intent(activity, CustomFilterMaterialActivity.class);
        // readComeFrom reads this flag in onCreate before any groups are parsed.
        intent.putExtra("ComeFrom", comeFrom);

        activity.startActivityForResult(intent, 1003);

    }

    /**
     * Reached from a row's button when the group is already installed, and from a detail page's
     * onFilterUsed.
     */
    private void finishWithGroup(int groupId) {
        Intent intent = new Intent();
        intent.putExtra("GroupId", groupId);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void closeActivity() {
        finish();
    }

    private SwipeRefreshLayout refreshLayout;
    private FrameLayout backButton;
    private FrameLayout leftButton;
    private FrameLayout rightButton;
    private RecyclerView filterList;
    private ViewPager viewPager;
    private FilterListAdapter filterAdapter;
    private FilterPagerAdapter pagerAdapter;
    private final String tag = "CustomFilterMaterialFragment";

    private boolean comeFrom = false;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.custom_filter_material_activity);

        // Must run before loading, because parseFilters decides which groups to drop from
        // comeFrom.
        readComeFrom();

        // Views and adapters must exist before the loads, because parseFilters notifies both
        // adapters.
        initViews();
        // The bundled config is read synchronously, so the list can show before the remote request
        // answers. A later remote result replaces it.
        loadLocalConfig();
        loadRemoteFilters();

    }

    private SingleClickListener clickListener = new SingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            // Views are matched by id. Left moves to the previous page and right to the next.
            if (v.getId() == backButton.getId()) {
                closeActivity();
            } else if (v.getId() == leftButton.getId()) {
                switchPage(true);
            } else if (v.getId() == rightButton.getId()) {
                switchPage(false);
            }
        }
    };

    private void loadLocalConfig() {
        try {
            String config = AssetUtil.readAssetText(this, "json_filters_config.json");
            if (!TextUtils.isEmpty(config)) {
                parseFilters(config);
            }
        } catch (Exception e) {
            // A failed asset read leaves the list empty until the remote config arrives.
            e.printStackTrace();
        }
    }

    private void initViews() {
        backButton = (FrameLayout) findViewById(R.id.btn_back);
        leftButton = (FrameLayout) findViewById(R.id.btn_left);
        rightButton = (FrameLayout) findViewById(R.id.btn_right);
        // The arrow buttons start hidden and are shown only through updateNavButtons.
        leftButton.setVisibility(View.INVISIBLE);
        rightButton.setVisibility(View.INVISIBLE);
        leftButton.setOnClickListener(clickListener);
        rightButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.light_green);
        // The spinner shows from the start and is turned off in the remote request's callback,
        // whether or not that request succeeds.
        refreshLayout.setRefreshing(true);
        refreshLayout.setOnRefreshListener(this);
        filterList = (RecyclerView) findViewById(R.id.filter_recycle_view);
        filterList.setLayoutManager(new LinearLayoutManager(CustomFilterMaterialActivity.this));

        final int padding = DensityUtil.dp2px(3.0F);
        filterList.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                // Adds a 3dp gap below every row.
                outRect.bottom = padding;

            }
        });

        filterAdapter = new FilterListAdapter();
        filterList.setAdapter(filterAdapter);

        viewPager = (ViewPager) findViewById(R.id.filter_view_pager);
        pagerAdapter = new FilterPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // The pager stays hidden until a row or its button is tapped.
        viewPager.setVisibility(View.INVISIBLE);
    }

    private void readComeFrom() {

        if (getIntent() != null) {
            Intent intent = getIntent();

            if (intent.hasExtra("ComeFrom")) {
                comeFrom = intent.getBooleanExtra("ComeFrom", false);
            }
        }
    }

    private void showPage(int position) {
        viewPager.setVisibility(View.VISIBLE);
        // Out-of-range positions still make the pager visible but keep its current page.
        if (pagerAdapter.getCount() > position) {
            viewPager.setCurrentItem(position, false);
        }
    }

    private void hideViewPager() {
        viewPager.setVisibility(View.INVISIBLE);
    }

    private void switchPage(boolean left) {
        int page = viewPager.getCurrentItem();
        if (left) {
            page = page - 1;
            // Clamped at both ends. With 5 groups, left on page 0 stays on 0 and right on page 4
            // stays on 4.
            if (page < 0) {
                page = 0;
            }
            viewPager.setCurrentItem(page, false);
        } else {
            page = page + 1;
            if (page >= pagerAdapter.getCount()) {
                page = pagerAdapter.getCount() - 1;
            }
            viewPager.setCurrentItem(page, false);
        }

    }

    @Override
    public void onRefresh() {
        loadRemoteFilters();
    }

    @Override
    public void onBackPressed() {
        // The first Back only hides an open detail pager. The next one closes the screen.
        if (viewPager != null && viewPager.getVisibility() == View.VISIBLE) {
            hideViewPager();
            return;
        }
        super.onBackPressed();
    }

    private ArrayList<FilterGroup> filters = new ArrayList<>();

    private void parseFilters(String json) {

        if (!TextUtils.isEmpty(json)) {
            JSONObject filtersObject = null;
            try {
                filtersObject = new JSONObject(json);
            } catch (Exception e) {
                // Invalid JSON leaves filtersObject null, so the current list is kept unchanged.
                e.printStackTrace();
            }
            if (filtersObject != null) {

                ArrayList<FilterGroup> groups = FilterJsonParser.parseFilterGroupList(filtersObject);
                ArrayList<FilterGroup> tempGroups = new ArrayList<>();
                if (groups != null) {

                    // groups 110 and 109 are left out when opened with the ComeFrom flag
                    if (comeFrom) {
                        for (int i = 0; i < groups.size(); i++) {
                            int category = groups.get(i).groupId;
                            if (110 != category && 109 != category) {
                                tempGroups.add(groups.get(i));
                            }
                        }
                    } else {
                        tempGroups.addAll(groups);
                    }
                    // Clear before adding so a remote result replaces the bundled groups instead
                    // of being appended to them.
                    filters.clear();
                    filters.addAll(tempGroups);

                    filterAdapter.notifyDataSetChanged();
                    // Works with getItemPosition returning POSITION_NONE, so existing pages are
                    // rebuilt for the new list.
                    pagerAdapter.notifyDataSetChanged();
                }

            }
        }
    }

    private void loadRemoteFilters() {
        ConfigManager.getInstance()
                .requestConfig("json_filters_config_instory", new Function<ConfigManager.ConfigResult, Boolean>() {
                    @Override
                    public Boolean apply(ConfigManager.ConfigResult result) throws Exception {

                        // Turned off on failure too. A failed request leaves whatever the bundled
                        // config loaded.
                        refreshLayout.setRefreshing(false);
                        if (result.success) {
                            parseFilters(result.content);
                        }
                        return null;
                    }
                });
    }

    private void notifyAdapter() {
        // Refreshes only the list, so a freshly downloaded group's row switches to the installed
        // style.
        filterAdapter.notifyDataSetChanged();
    }

    private void updateNavButtons(boolean left, boolean right) {
        leftButton.setVisibility(left ? View.VISIBLE : View.INVISIBLE);
        rightButton.setVisibility(right ? View.VISIBLE : View.INVISIBLE);
    }

    private class FilterListAdapter extends RecyclerView.Adapter<FilterItemHolder> {

        @Override
        public FilterItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_group_material_land, parent, false);
            return new FilterItemHolder(view);
        }

        @Override
        public void onBindViewHolder(final FilterItemHolder holder, int position) {
            final FilterGroup group = filters.get(position);
            if (group != null) {

                // Read at bind time and captured by the button listener below. It stays as read
                // until the row is bound again.
                final boolean installed = FilterManager.getInstance().hasGroupId(group.groupId);

                // The new badge shows only when the group is new and HotFlagShowManager does not
                // report its id.
                holder.newFlag.setVisibility((group.isNew && !HotFlagShowManager.getInstance().isFilterResAdId(group.groupId)) ? View.VISIBLE : View.INVISIBLE);
                holder.downloadText.setTextColor(getResources().getColor(installed ? R.color.black_22 : R.color.white));
                // Label choice: installed gives "use". Otherwise a group that needs a rating, when
                // the user has not rated, gives "rate to unlock". Everything else gives
                // "download".
                holder.downloadText.setText(installed ? R.string.use : (group.needRate && !RateDialogHelper.hasRated(CustomFilterMaterialActivity.this)) ? R.string.rate_to_unlock : R.string.download);
                holder.downloadButton.setBackgroundResource(installed ? R.drawable.filter_use_bg : R.drawable.gr_filter_download_bg);
                holder.nameText.setText(group.title);
                holder.countText.setText(String.format(getString(R.string.filters_num), group.filterInfos.size()));

                // Clears the previous cover so a recycled row does not show another group's image
                // while Glide loads.
                holder.coverImage.setImageBitmap(null);

                com.bumptech.glide.Glide.with(App.getInstance().getApplicationContext()).load(group.coverPath)
                        .apply(com.bumptech.glide.request.RequestOptions.placeholderOf(new ColorDrawable(Color.parseColor("#ffffff")))).into(holder.coverImage);

                holder.itemView.setOnClickListener(new SingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {

                        // Reads the holder's position at click time rather than the bound
                        // position, which may have shifted since binding.
                        int position = holder.getAdapterPosition();

                        showPage(position);
                    }
                });

                holder.downloadButton.setOnClickListener(new SingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        // Installed groups return at once. Others open the group's detail page,
                        // where the download happens.
                        if (installed) {
                            finishWithGroup(group.groupId);
                        } else {
                            int position = holder.getAdapterPosition();
                            showPage(position);
                        }

                    }
                });

            } else {
                // For a null entry only the cover is cleared.
                holder.coverImage.setImageBitmap(null);
            }
        }

        @Override
        public int getItemCount() {
            return filters != null ? filters.size() : 0;
        }
    }

    private class FilterItemHolder extends RecyclerView.ViewHolder {
        private RoundImageView coverImage;
        private FrameLayout downloadButton;
        private ImageView rateFlag;
        private ImageView newFlag;
        private TextView nameText;
        private TextView downloadText;
        private TextView countText;

        public FilterItemHolder(View itemView) {
            super(itemView);
            coverImage = (RoundImageView) itemView.findViewById(R.id.iv_main_view);
            // Rounds the cover's corners by 5dp.
            coverImage.setCornerRadiusDP(5);
            downloadButton = (FrameLayout) itemView.findViewById(R.id.btn_download);
            rateFlag = (ImageView) itemView.findViewById(R.id.iv_rate_flag);
            newFlag = (ImageView) itemView.findViewById(R.id.iv_new_flag);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            downloadText = (TextView) itemView.findViewById(R.id.tv_download);
            countText = (TextView) itemView.findViewById(R.id.tv_count);
        }
    }

    private class FilterPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return filters != null ? filters.size() : 0;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page object is its own view, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Marks every page as changed so notifyDataSetChanged destroys and rebuilds all pages
            // from the current list.
            return PagerAdapter.POSITION_NONE;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Each page is a new detail view bound to the group at the same index as the list row.
            FilterDetailItemView detailView = new FilterDetailItemView(container.getContext());
            final FilterGroup group = filters.get(position);
            detailView.setGroupInfo(group);
            detailView.setListener(new FilterDetailItemView.FilterDetailListener() {
                @Override
                public void onFilterClicked(int filterId, boolean selected) {

                }

                @Override
                public void onFilterUsed(int groupId) {
                    finishWithGroup(groupId);
                }

                @Override
                public void onDownloadResult(boolean success, int errorCode) {
                    if (success) {
                        // After a successful download the list is refreshed so the row shows the
                        // installed state.
                        notifyAdapter();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.download_failed, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onCloseRequested() {
                    // A page's close request hides the whole pager and leaves the list showing.
                    hideViewPager();
                }
            });
            container.addView(detailView);
            return detailView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            if (object instanceof View) {
                // Removes the detail view added in instantiateItem.
                container.removeView((View) object);
            }
        }
    }
}
