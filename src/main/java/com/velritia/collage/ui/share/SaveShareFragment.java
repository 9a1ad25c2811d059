package com.velritia.collage.ui.share;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.z_2;

import com.litetools.ad.manager.BidIntersAdManager;
import com.litetools.ad.view.NativeView;
import com.velritia.collage.helpr.AdConfig;
import com.velritia.collage.ui.common.BaseFragment2;
import com.velritia.collage.ui.custom.GallaryLayoutManager;
import com.velritia.collage.ui.main.MainActivity;
import com.velritia.collage.ui.main.RateDialogFragment;
import com.velritia.collage.util.DensityUtil;
import com.velritia.collage.util.LogUtil;
import com.velritia.collage.util.ShareUtil;
import com.velritia.collage.view.ProCardView;
import com.velritia.collagemaker.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import analytics.Analytics;
import vip.VipChecker;

/**
 * Save-result screen: a horizontal gallery of the saved images, share buttons, a rate prompt and
 * an interstitial ad.
 */
public class SaveShareFragment extends BaseFragment2 implements View.OnClickListener {


    @Override
    public boolean isPremium() {
        return false;
    }

    private List<Uri> imageUris;

    private boolean rateShown = false;


    private static final int BASE_FLAG = 1;

    private RecyclerView galleryRecycler;

    private float itemScale = 0.1f;
    /**
     * Derived from screen width in pixels. On a 1080 px wide screen with 320 dp equal to 960 px,
     * the height is 1920 - 960 = 960 px.
     */
    private int itemHeight = 1920 * DensityUtil.getScreenWidth() / 1080 - DensityUtil.dp2px(320);
    /**
     * Keeps a 9:16 aspect inside a 10 dp border. With 10 dp equal to 30 px and a height of 960 px,
     * the width is (960 - 30) * 9 / 16 + 30 = 553 px.
     */
    private int itemWidth = (itemHeight - DensityUtil.dp2px(10)) * 9 / 16 + DensityUtil.dp2px(10);

    private FrameLayout facebookButton;
    private FrameLayout lineButton;

    private FrameLayout adLayout;
    private NativeView nativeAd;
    private CardView nativeAdCard;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.layout_pre:
                try{
                    if(getActivity() != null){

                        getActivity().onBackPressed();
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_complete:

                try {
                    Intent intent = new Intent(getContext(), MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getActivity().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_share_whatsapp:
                if(getActivity() == null)
                    return;
                onBeforeShare();
                // The callback fires whether the share failed, was canceled or succeeded; every
                // outcome ends in onShareDone.
                ShareUtil.shareImagesToWhatsApp(getActivity(), imageUris, (x1, x2) -> onWhatsappShared(x1, x2));
                break;
            case R.id.btn_share_line:
                if(getActivity() == null)
                    return;
                onBeforeShare();
                ShareUtil.shareImagesToLine(getActivity(), imageUris, (x1, x2) -> onLineShared(x1, x2));
                break;
            case R.id.btn_share_facebook:
                if(getActivity() == null)
                    return;
                onBeforeShare();
                ShareUtil.shareImagesToFacebook(getActivity(), imageUris, (x1, x2) -> onFacebookShared(x1, x2));
                break;
            case R.id.btn_share_instagram:
                if(getActivity() == null)
                    return;
                onBeforeShare();
                ShareUtil.shareImagesToInstagram(getActivity(), imageUris, (x1, x2) -> onInstagramShared(x1, x2));
                break;
            // Unlike the app-specific buttons, this case does not check for a detached activity
            // and passes getContext(), which can be null.
            case R.id.btn_share_more:

                onBeforeShare();
                ShareUtil.shareImagesToChooser(getContext(), imageUris);
                break;
            default:
                break;

        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_save_share, container, false);
    }

    private class ImageViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;

        /**
         * Forces every item to the computed size so the layout manager's fixed width matches the
         * real child width.
         */
        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.img_result);
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.height = itemHeight;
            layoutParams.width = itemWidth;
        }
    }

    private class GalleryAdapter extends RecyclerView.Adapter<ImageViewHolder> {


        @Override
        public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {

            new StringBuilder().append("onBindViewHolder: ").append(imageUris.get(position).toString());

            // Decodes synchronously on the main thread from the URI path, so only file-scheme URIs
            // give an image; other schemes leave decodeFile with no file to read.
            holder.imageView.setImageBitmap(BitmapFactory.decodeFile(imageUris.get(position).getPath()));
        }

        @NonNull
        @Override
        public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_shadow_image, parent, false);
            return new ImageViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return imageUris == null ? 0 : imageUris.size();
        }

    }


    private void initGallery(View v) {
        galleryRecycler = v.findViewById(R.id.gallary_recycle_view);

        // Adds 10 dp so the item's shadow border is not clipped.
        galleryRecycler.getLayoutParams().height = itemHeight + DensityUtil.dp2px(10);
        galleryRecycler.requestLayout();

        GallaryLayoutManager layoutManager = new GallaryLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        layoutManager.setFixedWidth(itemWidth);
        layoutManager.setScaleDelta(itemScale);

        galleryRecycler.setLayoutManager(layoutManager);

        galleryRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int childIndex = parent.getChildAdapterPosition(view);
                RecyclerView.LayoutManager llm = parent.getLayoutManager();
                int itemCount = llm == null ? 0 : llm.getItemCount();
                // Half of the leftover width goes before the first item and after the last, so
                // either end can scroll to the center. With a 1080 px parent and a 553 px item
                // this is 263 px.
                int extrPadding = (parent.getWidth() - itemWidth) / 2;
                if (childIndex == 0) {
                    outRect.left = extrPadding;
                } else if (childIndex == --itemCount) {
                    outRect.right = extrPadding;
                }
            }
        });

        final GalleryAdapter mAdapter = new GalleryAdapter();
        galleryRecycler.setAdapter(mAdapter);

        new z_2().b(galleryRecycler);


    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        releaseResources();
    }

    private void releaseResources() {

    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.log("interstitail onpause");

    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.log("interstitail onstop");
        // Preloads the next interstitial whenever this screen leaves the foreground, provided ads
        // and interstitials are both enabled.
        if (AdConfig.get().adEnabled && AdConfig.get().interstitialEnabled) {
            BidIntersAdManager.getInstance().requestInterstitialAd();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        facebookButton = view.findViewById(R.id.btn_share_facebook);
        facebookButton.setOnClickListener(this);
        lineButton = view.findViewById(R.id.btn_share_line);
        lineButton.setOnClickListener(this);
        view.findViewById(R.id.btn_share_whatsapp).setOnClickListener(this);
        view.findViewById(R.id.btn_share_instagram).setOnClickListener(this);
        view.findViewById(R.id.btn_share_more).setOnClickListener(this);
        adjustButtonMargins();

        view.findViewById(R.id.layout_pre).setOnClickListener(this);
        view.findViewById(R.id.btn_complete).setOnClickListener(this);

        if(getContext()!=null && !VipChecker.isVip(getContext())) {
            ProCardView proCardView = new ProCardView(getContext());
            FrameLayout layout = view.findViewById(R.id.container_pro_card);
            layout.addView(proCardView);
        }
        initGallery(view);

        // The save is recorded before maybeShowRate reads the count, so the current save is
        // already counted.
        VipChecker.SaveCounter.recordSave(getActivity());

        maybeShowRate();
        Analytics.logEvent("PhotoSave");

        // Must run after maybeShowRate, because it reads rateShown to skip the ad when a rate
        // prompt is queued.
        showInterstitialAd3();
    }

    private void adjustButtonMargins() {
        int bw = DensityUtil.dp2px(30);
        int sbw = DensityUtil.dp2px(20);
        // Spaces five 30 dp buttons with 20 dp side insets into four equal gaps. On a 360 dp
        // screen: (360 - 150 - 40) / 4 + 30 = 72.5 dp, integer-divided in pixels.
        int margin = (DensityUtil.getScreenWidth() - bw * 5 - sbw * 2)/4 + bw;

        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams)facebookButton.getLayoutParams();
        flp.setMarginStart(margin);
        facebookButton.requestLayout();

        flp = (FrameLayout.LayoutParams)lineButton.getLayoutParams();
        flp.setMarginEnd(margin);
        lineButton.requestLayout();
    }

    private void onWhatsappShared(boolean fail, boolean canceled) {
        onShareDone();
    }

    private void onLineShared(boolean fail, boolean canceled) {
        onShareDone();
    }

    private void onFacebookShared(boolean fail, boolean canceled) {
        onShareDone();
    }

    private void onInstagramShared(boolean fail, boolean canceled) {
        onShareDone();
    }

    private void onShareDone() {

    }

    /**
     * Reverses the caller's list in place, so the caller sees the new order, and keeps that same
     * list rather than a copy. The fragment stores it in a field instead of arguments, so it is
     * not restored after the fragment is recreated.
     */
    public static SaveShareFragment newInstance(List<Uri> uris) {
        SaveShareFragment fragment = new SaveShareFragment();
        if(uris == null)
            uris = new ArrayList<>();
        Collections.reverse(uris);
        fragment.imageUris = uris;
        return fragment;
    }

    private void sizeAdCard() {
        // Standard native-ad height: media at a 1.91:1 ratio across the screen width minus 20 dp,
        // plus 128 dp of text and controls.
        int heightOfAdStd = (int)((DensityUtil.getScreenWidth() - DensityUtil.dp2px(20)) / 1.91f + DensityUtil.dp2px(128));
        int maxHeigh = DensityUtil.getScreenHeight() - DensityUtil.dp2px(320);
        nativeAdCard.setMinimumHeight(heightOfAdStd);

        // When the standard height does not fit, the card is capped at maxHeigh and its width is
        // derived back from the 1.91 ratio. Below 300 px wide the card is hidden.
        if(maxHeigh < heightOfAdStd) {
            //need resize
            int widthOfAdStd = (int)((maxHeigh - DensityUtil.dp2px(128))*1.91);
            if(widthOfAdStd < 300){
                //the ad is unusable
                nativeAdCard.setVisibility(View.GONE);
            }else {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)nativeAdCard.getLayoutParams();
                mlp.width = widthOfAdStd;
                mlp.height = maxHeigh;
                nativeAdCard.requestLayout();
            }
        }
    }

    private void loadNativeAd() {
        if(!AdConfig.get().adEnabled)
            return;

        String adid = AdConfig.get().saveWallAdId;

        if(!TextUtils.isEmpty(adid))
            nativeAd.setAdId("savewall", adid);

        // The callback is attached after fetchAd, so a show event fired during the fetch itself
        // would not reach it.
        nativeAd.fetchAd();
        nativeAd.setCallback(new NativeView.CallbackAdapter() {

            @Override
            public void onFirstShowAd() {
                LogUtil.log("saveNative onFirstShowAd");
                Analytics.logEvent("ad_native_save_wall_show");
                showNativeAd();
            }

            @Override
            public void onClickedAd() {
                Analytics.logEvent("ad_native_save_wall_clicked");
            }
        });
    }
    private void showNativeAd() {
        // Shows the ad container only once an ad has loaded; otherwise it is collapsed.
        if (nativeAd.hasLoaded()) {
            adLayout.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.trans_down_out);
            adLayout.startAnimation(anim);
        } else {
            adLayout.setVisibility(View.GONE);
        }
    }

    private void onBeforeShare() {

    }


    private void maybeShowRate() {
        // Prompts on the first two saves until the user has rated. Otherwise, unless dismissed or
        // limited, it prompts on saves 5, 10, 20, 25 and 45; within the range 21 to 49, only 25
        // and 45 leave a remainder of 5 when divided by 20.
        int saveCount = VipChecker.SaveCounter.getSaveCount(getActivity());

        // Prompt on early saves before any rating, or on selected save counts while not dismissed or limited
        if ((saveCount <= 2 && !VipChecker.RateDialogHelper.isRated(getContext()))
                || (!VipChecker.RateDialogHelper.isRateDismissed(getContext()) && !VipChecker.RateDialogHelper.isRateLimited(getContext())
                && (saveCount == 5 || saveCount == 10 || saveCount == 20 || (saveCount < 50 && saveCount > 20 && (saveCount % 20 == 5))))) {
            // Set right away, not when the delayed dialog runs, so showInterstitialAd3 sees it in
            // the same onViewCreated pass.
            rateShown = true;
            Analytics.logEvent("ShowRate", "SaveTimes", String.valueOf(saveCount));
            // The 300 ms delay lets the screen settle before the dialog opens. If the fragment
            // detaches first, getFragmentManager() and getContext() may be null.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    RateDialogFragment.show2(getFragmentManager());
                    VipChecker.RateDialogHelper.markRatePrompted(getContext());
                }
            }, 300);
        }
    }

    private void showInterstitialAd3() {
        try {
            if(rateShown)
                return;
            if (AdConfig.get().adEnabled && AdConfig.get().interstitialEnabled) {
                BidIntersAdManager.getInstance().showInterstitialAd(getActivity(), "Share");
                Analytics.logEvent("AD_INTERSTITIAL_SHOW_EVENT", "where", "SharePage");

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
