/*
 * Builds the sticker panel of the photo editor and places chosen stickers on the shared sticker
 * view held by the activity's StickerHolder. When the view is created, it reads an optional
 * sticker id and list id from the arguments. It then fills the category list from a bundled asset
 * and again from a remote config, with the recent category first. A chosen sticker is added at
 * once if it is stored locally; otherwise it is downloaded first while a progress indicator shows.
 * Stickers picked in the sticker library return through onActivityResult.
 */
package com.velritia.collage.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velritia.collage.stickers.activity.StickerLibActivity;
import com.velritia.collage.stickers.helpr.StickerCategoryParser;
import com.velritia.collage.stickers.helpr.StickerDownloader;
import com.velritia.collage.stickers.helpr.StickerHelper;
import com.velritia.collage.stickers.info.StickerCategoryInfo;
import com.velritia.collage.stickers.info.StickerInfo;
import com.velritia.collage.stickers.view.StickerComposeView;
import com.velritia.collage.stickers.view.StickerPageDelegate;
import com.velritia.collage.ui.adjust.PhotoEditActivity;
import com.velritia.collage.ui.common.BaseEditFragment;
import com.velritia.collage.util.ConfigManager;
import com.velritia.collage.util.LogUtil;
import com.velritia.collage.util.io.AssetUtil;
import com.velritia.collagemaker.databinding.FragmentImageStickerBinding;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import analytics.Analytics;
import io.reactivex.functions.Function;

public class StickerFragment extends BaseEditFragment implements StickerPageDelegate {
    public static final String TAG = "Sticker";
    private StickerHolder stickerHolder;
    private FragmentImageStickerBinding binding;

    /**
     * The list is rebuilt by each parseCategories call, so the remote config replaces the asset
     * categories when it arrives.
     */
    private ArrayList<StickerCategoryInfo> categories = new ArrayList<>();
    public static final String KEY_RES_ID = "key_resId";
    public static final String KEY_LIST_ID = "key_listId";
    /**
     * 0 means no pending sticker; applyPendingListSelection resets it after a successful remote
     * config.
     */
    private int resId = 0;  //外部传入
    private int listId = 0; //外部传入
    /**
     * The recent category is read in readArguments and placed before the parsed categories on
     * every parse.
     */
    private StickerCategoryInfo defaultCategory = null;


    @Override
    public void onRefresh() {
        StickerLibActivity.launch(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.log("onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode);
        // Only an OK result with request code 1001 and data is handled; a resId that matches no
        // stored sticker makes useSticker return without doing anything.
        if (resultCode == Activity.RESULT_OK && requestCode == 1001 && data != null) {
            int group_key = data.getIntExtra("group_key", 0);
            int resId = data.getIntExtra("rid_key", 0);
            binding.stickerListView.setSelectedListId(group_key);
            binding.stickerListView.refreshCategoryIcons();
            useSticker(StickerHelper.getInstance().findStickerByResId(resId));
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentImageStickerBinding.inflate(inflater, container, false);
        // Arguments and the holder must be read before setupViews, because parsing uses
        // defaultCategory and the pending ids.
        readArguments();
        setupViews(binding.getRoot());
        return binding.getRoot();
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // After detach the holder is null; download callbacks that arrive later check for it.
        this.stickerHolder = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The sticker view is shown again after onStop may have hidden it.
        stickerHolder.getStickerView().setVisibility(View.VISIBLE);
    }

    @Override
    public void onStop() {
        super.onStop();
        // With a selection, the view only loses its selection and stays visible; without one, it
        // is hidden until onResume.
        if (stickerHolder.getStickerView().hasSelection()) {
            stickerHolder.getStickerView().clearStickerSelection();
        } else {
            stickerHolder.getStickerView().setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onCategorySelected(StickerCategoryInfo info) {

    }

    @Override
    public void onPanelClosed() {
        if (editHost != null) {
            editHost.switchFragment(TAG, false, null);
        }
    }

    @Override
    public void onStickerSelected(StickerInfo info) {
        useSticker(info);
    }

    //下载贴纸
    private void downloadSticker(StickerInfo info) {
        if (info == null) {
            LogUtil.log("info selected is null");
            return;
        }
        editActivity.showProgress();
        // Progress updates are ignored; each finish, failure or incomplete result hides the
        // progress indicator.
        StickerDownloader.getInstance().download(info, new StickerDownloader.DownloadCallback() {
            @Override
            public void onDownloadProgress(StickerInfo info, float percent) {

            }

            @Override
            public void onDownloadFinished(StickerInfo downinfo) {
                LogUtil.log("downloadFinished ");
                if (downinfo != null) {
                    // A result without an icon or source is neither saved nor added.
                    if (downinfo.icon == null || downinfo.src == null) {
                        LogUtil.log("downinfo is null");
                        if (editActivity != null) editActivity.hideProgress();
                        return;
                    }
                    LogUtil.log("downloadFinished rid = " + downinfo.resId);
                    // The sticker is saved and marked recent before it is added, so the refreshed
                    // list can already show it as stored.
                    StickerHelper.getInstance().saveStickerInfo(downinfo);
                    StickerHelper.getInstance().addRecentSticker(downinfo.resId);
                    // The holder may be null after onDetach, so the sticker is added only while
                    // the holder and its view exist.
                    if (stickerHolder != null && stickerHolder.getStickerView() != null) {
                        stickerHolder.getStickerView().addSticker(downinfo, true);
                    }
                    if (editActivity != null) editActivity.hideProgress();
                    if (getView() != null) {
                        binding.stickerListView.refreshStickers();
                    }
                } else {
                    LogUtil.log("downinfo is null");
                    if (editActivity != null) editActivity.hideProgress();
                }
            }

            @Override
            public void onDownloadStart(StickerInfo info) {
                LogUtil.log("downloadStart rid = " + info.resId);
            }

            @Override
            public void onDownloadFailed(StickerInfo info) {
                LogUtil.log("downloadFailed rid = " + info.resId);
                if (editActivity != null) editActivity.hideProgress();
            }
        });
    }

    /**
     * Runs after remote categories replace the list, so the pending list is selected again; both
     * ids are then reset, so later responses do not repeat this.
     */
    private void applyPendingListSelection() {
        if (resId > 0 && listId > 0) {
            StickerInfo info = StickerHelper.getInstance().findStickerByResId(resId);
            if (info != null) {
                binding.stickerListView.setSelectedListId(listId);
            }
        }
        listId = 0;
        resId = 0;
    }

    /**
     * For example, resId 12 and listId 3 select list 3 and add sticker 12 right away if it is
     * stored; nothing is downloaded here.
     */
    private void applyPendingSticker() {
        if (resId > 0 && listId > 0) {
            StickerInfo info = StickerHelper.getInstance().findStickerByResId(resId);
            if (info != null) {
                binding.stickerListView.setSelectedListId(listId);
                useSticker(info); //如果本地已存在指定的贴纸，直接使用
            }
        }
    }

    private void loadRecommendedStickers() { //加载推荐位

        //加载预制贴纸组
        try {
            // Any failure in reading or parsing is only printed, and the panel keeps whatever
            // categories it already had.
            String data = AssetUtil.readAssetText(getContext(), "sticker_recommend.json");
            parseCategories(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //设置视图
    private void setupViews(View parentView) {
        binding.stickerListView.setDelegate(this);
        binding.stickerListView.showCloseButton();
        loadRecommendedStickers();
        loadRemoteStickers();
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey(KEY_RES_ID)) {
                resId = bundle.getInt(KEY_RES_ID);
            }
            if (bundle.containsKey(KEY_LIST_ID)) {
                listId = bundle.getInt(KEY_LIST_ID);
            }
        }
        defaultCategory = StickerHelper.getInstance().getRecentCategory();
        stickerHolder = editActivity.getStickerHolder();
    }

    private void parseCategories(String data) {
        // Null or empty text leaves both the list and the view unchanged.
        if (TextUtils.isEmpty(data)) {
            return;
        }
        try {
            JSONArray categoryArray = new JSONArray(data);
            categories.clear();
            if (defaultCategory != null) {
                categories.add(defaultCategory);
            }
            for (int i = 0; i < categoryArray.length(); i++) {
                JSONObject categoryObj = categoryArray.getJSONObject(i);
                StickerCategoryInfo categoryInfo = StickerCategoryParser.parseCategory(categoryObj);
                categories.add(categoryInfo);
            }
            // If any entry fails to parse, the list stays cleared or partly filled but is not sent
            // to the view.
            binding.stickerListView.setCategoryListInfo(categories);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadRemoteStickers() {
        // The pending sticker is applied before the remote request, so a locally stored sticker
        // appears without waiting for the network.
        applyPendingSticker();
        ConfigManager.getInstance()
                .requestConfig("json_recommend_stickers_array_instory", new Function<ConfigManager.ConfigResult, Boolean>() {
                    @Override
                    public Boolean apply(ConfigManager.ConfigResult resParam) throws Exception {
                        // A failed request leaves the asset categories in place and keeps the
                        // pending ids.
                        if (resParam.success) {
                            parseCategories(resParam.content);
                            applyPendingListSelection();
                        }
                        return null;
                    }
                });
    }

    private void useSticker(StickerInfo info) {
        if (info == null) {
            return;
        }
        try {
            // Analytics runs in its own try block, so a logging failure does not stop the sticker
            // from being used.
            String stickerId = String.valueOf(info.resId);
            Analytics.logEvent("Sticker_Use", "stickerId", stickerId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //有没有下载
        if (StickerHelper.getInstance().isStickerExists(info.resId)) {
            StickerInfo stickerInfo = StickerHelper.getInstance().findStickerByResId(info.resId);
            if (stickerHolder.getStickerView() != null) {
                stickerHolder.getStickerView().addSticker(stickerInfo, true);
            }
        } else {
            downloadSticker(info);
        }
    }

    /**
     * Pairs the edit activity with the sticker view it shares; the view is set separately and can
     * be null until setStickerView is called.
     */
    public static class StickerHolder {
        private PhotoEditActivity activity;
        private StickerComposeView stickerView;

        public StickerHolder(PhotoEditActivity activity) {
            this.activity = activity;
        }

        public PhotoEditActivity getActivity() {
            return activity;
        }

        public StickerComposeView getStickerView() {
            return stickerView;
        }

        public void setActivity(PhotoEditActivity activity) {
            this.activity = activity;
        }

        public void setStickerView(StickerComposeView stickerView) {
            this.stickerView = stickerView;
        }
    }
}
