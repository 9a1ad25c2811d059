/*
 * Shows PIP resources in a two-column grid, letting the user pick one that is already local or
 * download one that is not. The list starts from PIPResHelper. It is then replaced by the bundled
 * pip_res.json asset, and later by the "pip_res_config" remote config, each time one of them
 * parses to a non-empty list. Tapping an item looks it up in PIPResHelper: a local entry goes to
 * OnResInfoSelectListener and closes the fragment, while a missing one is fetched by
 * PIPResDownloader as a background thread drives a simulated progress bar through progressHandler.
 * The downloading flag links the tap, the progress thread and the download callbacks, and it also
 * blocks refreshing while set.
 */
package com.velritia.collage.pip.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.velritia.collage.model.BaseJson;
import com.velritia.collage.model.PIPResInfo;
import com.velritia.collage.pip.helper.PIPResDownloader;
import com.velritia.collage.pip.helper.PIPResHelper;
import com.velritia.collage.ui.main.fragment.SelectableMaterialFragment;
import com.velritia.collage.util.ConfigManager;
import com.velritia.collage.util.DensityUtil;
import com.velritia.collage.util.io.AssetUtil;
import com.velritia.collage.util.ui.SingleClickListener;
import com.velritia.collagemaker.R;

import java.util.List;

import io.reactivex.functions.Function;

public class PIPLibraryFragment extends SelectableMaterialFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private static final String TAG = "PosterMaterialActivity";

    private OnResInfoSelectListener listener;

    private FrameLayout topLayout;
    private FrameLayout backButton;

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Side length in pixels of each square card, equal to half the screen width minus 15dp.
     * Example: a 1080 px screen at density 3 gives 540 − 45 = 495.
     */
    private int itemWidth;

    private int unusedIndex = 0;

    private PosterAdapter adapter;
    private List<PIPResInfo> resInfos;

    /**
     * True from downloadResInfo until a download callback runs. The progress loop keeps going
     * while it is true, and loadOnlineResInfos will not refresh in the meantime.
     */
    private boolean downloading = false;
    /**
     * Set only by onSuccess, so message 1 fills the bar to 100 only after a successful download.
     */
    private boolean downloaded = false;

    /**
     * Written by the progress thread and read on the handler's thread when a message arrives.
     */
    private int progress = 0;

    private ProgressBar progressBar;
    private FrameLayout progressLayer;
    private ImageView imageView;

    /**
     * Message 0 pushes the current progress to the bar. Message 1 is sent once the loop ends; it
     * completes the bar after a success and then starts the fade-out.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0: {
                    progressBar.setProgress(progress);
                    break;
                }
                case 1: {
                    if (downloaded) {
						progressBar.setProgress(100);
					}

                    hideProgress();
                    break;
                }
            }
        }
    };

    private void initData() {
        itemWidth = DensityUtil.getScreenWidth() / 2 - DensityUtil.dp2px(15);
        resInfos = PIPResHelper.getInstance().getResInfos();
    }

    private void applyJson(String json) {
        // A null or empty parse result leaves the current list in place, so a bad source keeps the
        // data from earlier sources.
        List<PIPResInfo> list = (List<PIPResInfo>) BaseJson.get().toList(json, PIPResInfo.class);

        if (list != null && list.size() > 0) {
            resInfos = list;
            // The adapter must already exist, which is why onCreateView calls initViews before any
            // source is applied.
            adapter.notifyDataSetChanged();
            onDataChanged();
        }
    }
    private void loadOnlineResInfos() {
        // While a download runs the refresh is ignored, and the spinner is turned off so the swipe
        // does not stay stuck.
        if (downloading) {
            refreshLayout.setRefreshing(false);
            return;
        }
        refreshLayout.setRefreshing(true);

        // The callback applies the content only on success and stops the spinner in every case.
        ConfigManager.getInstance().requestConfig("pip_res_config", new Function<ConfigManager.ConfigResult, Boolean>() {
            @Override
            public Boolean apply(ConfigManager.ConfigResult result) throws Exception {

                if (result.success) {
                    applyJson(result.content);
                }

                refreshLayout.setRefreshing(false);
                return null;
            }
        });
    }


    private class PosterAdapter extends RecyclerView.Adapter<PosterViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull PosterViewHolder holder, int position) {
            try {
                final PIPResInfo info = resInfos.get(position);

                // A null result means the resource is not local yet. The branch below then shows
                // the remote icon with the online mark.
                PIPResInfo detail = PIPResHelper.getInstance().getResInfoById(info.resId);

                if (detail == null) {
                    Glide.with(holder.image).load(info.icon)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(holder.image);
                    holder.onlineMark.setVisibility(View.VISIBLE);
                } else {
                    // Clearing the Glide request first stops a slow remote load from overwriting
                    // the local bitmap on a recycled holder.
                    Glide
                            .with(holder.image).clear(holder.image);
                    Bitmap bitmap = detail.getIconBitmap();
                    holder.image.setImageBitmap(bitmap);
                    holder.onlineMark.setVisibility(View.INVISIBLE);
                }

                // Each bind forces the card to an itemWidth square.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.card.getLayoutParams();

                params.width = itemWidth;
                params.height = itemWidth;

                holder.card.requestLayout();

                holder.image.setOnClickListener(new SingleClickListener() {
                    @Override
                    public void onSingleClick(View view) {
                        onResInfoClicked(info);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @NonNull
        @Override
        public PosterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_item_poster_res_holder, parent, false);
            return new PosterViewHolder(view);
        }

        @Override
        public int getItemCount() {
            if (resInfos != null) {
                return resInfos.size();
            }
            return 0;
        }
    }

    /**
     * The offset of 0 puts the item at the top of the grid, not just somewhere on screen.
     */
    private void scrollToPosition(int position) {
        recyclerView.scrollToPosition(position);

        ((GridLayoutManager) recyclerView.getLayoutManager())
                .scrollToPositionWithOffset(position, 0);
    }

    /**
     * Must run after downloading is set to true. Otherwise the new thread finds the flag false,
     * exits at once and hides the layer.
     */
    private void showProgress() {
        progress = 0;
        progressLayer.setVisibility(View.VISIBLE);

        new Thread(this::runProgressLoop).start();
    }

    private void hideProgress() {
        // The layer stays fully visible for 1 second and then fades out over 300 ms. On end it is
        // hidden, and its alpha, the progress and the placeholder image are reset for the next
        // download.
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(300);
        animation.setStartOffset(1000);
        animation.setFillAfter(false);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                if (progressLayer != null) {
                    progressLayer.setVisibility(View.INVISIBLE);
                    progressLayer.setAlpha(1.0f);

                    progress = 0;
                    progressBar.setProgress(0);
                    imageView.setImageResource(R.mipmap.gr_sticker_holder);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        progressLayer.startAnimation(animation);
    }

    // Simulated progress: grows up to 85 while the download runs
    private void runProgressLoop() {
        // Adds 3 every 100 ms while progress is below 85, so it goes 0, 3, … 84, 87 and then holds
        // at 87 after about 2.9 s until the flag drops.
        while (downloading) {
            try {
                if (progress < 85) {
                    progress += 3;
                }

                // The message is sent on every tick, even once the value has stopped growing.
                progressHandler.sendEmptyMessage(0);
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Reached when a callback clears downloading. It completes or hides the bar on the
        // handler's thread.
        progressHandler.sendEmptyMessage(1);
    }

    private void downloadResInfo(final PIPResInfo info) {
        // Both flags are set before showProgress starts the thread, so the loop sees an active
        // download.
        downloading = true;
        downloaded = false;

        showProgress();

        // Makes the preview square by copying its layout width into its height.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
        params.height = params.width;
        imageView.requestLayout();

        Glide.with(this).load(info.icon)
                .transition(DrawableTransitionOptions.withCrossFade())
                .apply(RequestOptions.placeholderOf(R.mipmap.gr_sticker_holder).fitCenter())
                .into(imageView);

        PIPResDownloader.getInstance().download(info, new PIPResDownloader.DownloadCallback() {
            @Override
            public void onFailed(PIPResInfo info) {
                // Clearing the flag ends the progress loop, which then sends message 1.
                downloading = false;
                hideProgress();

                // The toast is shown only while the fragment is attached, because getContext needs
                // a host.
                if (isAdded()) {
                    Toast.makeText(getContext(), R.string.download_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(PIPResInfo info) {
                downloading = false;
                // downloadResInfo resets it, so a later failure does not show 100.
                downloaded = true;
                hideProgress();

                // Rebinding lets the new item find its local detail, which hides its online mark.
                adapter.notifyDataSetChanged();
                // Sends "pip_res_downloaded" so that receivers outside this fragment can pick up
                // the new resource.
                sendDownloadedBroadcast();
            }
        });
    }

    public static PIPLibraryFragment newInstance(OnResInfoSelectListener listener) {
        PIPLibraryFragment fragment = new PIPLibraryFragment();
        // The listener goes into an instance field, not the arguments Bundle. When it is null, a
        // tap on a local item neither selects it nor closes the fragment.
        fragment.listener = listener;
        return fragment;
    }

    private void onDataChanged() {

    }

    private void sendDownloadedBroadcast() {
        try {
            Intent intent = new Intent();
            intent.setAction("pip_res_downloaded");
            // Exceptions here, such as getActivity returning null after detach, are printed and
            // ignored.
            getActivity().sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first entry with a matching resId, or null when there is none.
     */
    private PIPResInfo findResInfo(int resId) {
        for (int i = 0; i < resInfos.size(); i ++) {
            PIPResInfo info = resInfos.get(i);

            if (info.resId == resId) {
                return info;
            }
        }
        return null;
    }

    private void dismissLibrary() {
        closeFragment();
    }

    private void onResInfoClicked(PIPResInfo info) {
        if (info == null) {
            return;
        }

        // A local detail goes to the listener and closes the library only when a listener is set;
        // a missing one starts a download.
        PIPResInfo detail = PIPResHelper.getInstance().getResInfoById(info.resId);

        if (detail != null) {
            if (listener != null) {
                listener.onResInfoSelected(detail);
                dismissLibrary();
            }
        } else {
            startDownload(info);
        }
    }

    private void startDownload(PIPResInfo info) {
        downloadResInfo(info);
    }

    public interface OnResInfoSelectListener {
        void onResInfoSelected(PIPResInfo info);
    }

    private class PosterViewHolder extends RecyclerView.ViewHolder {
        private CardView card;

        private ImageView image;
        private View onlineMark;

        private ProgressBar loadProgressBar;

        public PosterViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_image);
            onlineMark = itemView.findViewById(R.id.view_online);
            card = itemView.findViewById(R.id.poster_card_view);

            loadProgressBar = itemView.findViewById(R.id.pb_load);
        }
    }

    @Override
    public void onRefresh() {
        loadOnlineResInfos();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == backButton.getId()) {
            dismissLibrary();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initData runs first so itemWidth and the initial list are ready for binding. initViews
        // then creates the adapter that applyJson notifies. Finally the local JSON is applied,
        // followed by the remote config.
        initData();

        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.fragment_pip_lib, container, false);

        initViews(view);

        loadLocalResJson();

        loadOnlineResInfos();

        return view;
    }

    protected void initViews(View view) {
        topLayout = view.findViewById(R.id.ly_top);

        backButton = view.findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        progressLayer = view.findViewById(R.id.ly_progress);
        imageView = view.findViewById(R.id.iv_image);
        progressBar = view.findViewById(R.id.pb_download);

        refreshLayout = view.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.light_green);
        refreshLayout.setOnRefreshListener(this);

        recyclerView = view.findViewById(R.id.recycler_view);

        adapter = new PosterAdapter();
        GridLayoutManager manager = new GridLayoutManager(getContext(), 2);

        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            private int space = DensityUtil.dp2px(10);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {

                // The column comes from the parity of the adapter position. The outer side gets
                // the full space and the inner side half of it, so both edges and the middle gap
                // are 10dp. Example: the left item gets 10 left and 5 right, and the right item
                // gets 5 left and 10 right.
                int index = parent.getChildAdapterPosition(view) % 2;

                if (index == 0) {
                    outRect.left = space;
                    outRect.right = space / 2;
                } else if (index == 1) {
                    outRect.left = space / 2;
                    outRect.right = space;
                }

                outRect.bottom = (int) (space * 0.5);
            }
        });
    }


    private void loadLocalResJson() {
        try {
            // A missing asset or a read failure is printed, and the list loaded earlier stays.
            String json = AssetUtil.readAssetText(getContext(), "pip_res.json");
            applyJson(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An id that is not present falls back to position 0.
     */
    private int indexOfResId(int resId) {
        for (int i = 0; i < resInfos.size(); i ++) {
            if (resId == resInfos.get(i).resId) {
                return i;
            }
        }
        return 0;
    }
}
