/*
 * Shows sticker categories in a sectioned grid. The bundled JSON fills it at once, and the remote
 * config replaces it when it arrives. A click checks VIP status, finds the sticker's category, and
 * either returns at once or downloads the sticker first, returning it only after the download
 * finishes.
 */
package com.velritia.collage.stickers.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.truizlop.sectionedrecyclerview.SectionedSpanSizeLookup;
import com.velritia.collage.stickers.helpr.StickerCategoryParser;
import com.velritia.collage.stickers.helpr.StickerDownloader;
import com.velritia.collage.stickers.helpr.StickerHelper;
import com.velritia.collage.stickers.info.StickerCategoryInfo;
import com.velritia.collage.stickers.info.StickerInfo;
import com.velritia.collage.stickers.view.StickerLibraryAdapter;
import com.velritia.collage.ui.common.BaseActivity;
import com.velritia.collage.ui.main.SubscriptionActivity;
import com.velritia.collage.util.ConfigManager;
import com.velritia.collage.util.io.AssetUtil;
import com.velritia.collagemaker.R;

import org.json.JSONArray;

import java.util.ArrayList;

import vip.VipChecker;

/**
 * The sticker library: every category in sections. A picked sticker is downloaded when needed and
 * returned to the caller (request 1001) as group_key (category id) and rid_key (sticker id); a VIP
 * sticker picked without VIP opens the subscription screen instead.
 */
public class StickerLibActivity extends BaseActivity implements StickerLibraryAdapter.StickerClickListener {
    public static final int REQUEST_CODE = 1001;

    private final ArrayList<StickerCategoryInfo> categories = new ArrayList<>();
    private StickerLibraryAdapter adapter;
    /**
     * Its visibility also serves as the busy flag, so clicks are ignored while it shows.
     */
    private View progress;

    public static void launch(Activity activity) {
        activity.startActivityForResult(new Intent(activity, StickerLibActivity.class), REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_lib);
        progress = findViewById(R.id.pb_download);
        findViewById(R.id.btn_close).setOnClickListener(v -> finish());
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        adapter = new StickerLibraryAdapter(categories);
        adapter.setListener(this);
        // Five columns. The span lookup lets section rows take the span sizes the adapter gives
        // them.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 5);
        layoutManager.setSpanSizeLookup(new SectionedSpanSizeLookup(adapter, layoutManager));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The bundled list shows at once, before the remote request answers.
        parseCategories(AssetUtil.readAssetText(this, "sticker_recommend.json"));
        ConfigManager.getInstance().requestConfig("json_recommend_stickers_array_instory", result -> {
            // A failed request keeps the current list, and a finishing activity is left alone.
            if (result.success && !isFinishing()) {
                parseCategories(result.content);
            }
            return null;
        });
    }

    private void parseCategories(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONArray array = new JSONArray(json);
            ArrayList<StickerCategoryInfo> parsed = new ArrayList<>();
            // Parsing into a separate list means one bad entry leaves the shown categories
            // unchanged.
            for (int i = 0; i < array.length(); i++) {
                parsed.add(StickerCategoryParser.parseCategory(array.getJSONObject(i)));
            }
            categories.clear();
            categories.addAll(parsed);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStickerClick(StickerInfo info) {
        if (info == null || progress.getVisibility() == View.VISIBLE) {
            return;
        }
        // Leaves the sticker unselected and this screen open.
        if (info.isVip && !VipChecker.isVip(this)) {
            SubscriptionActivity.start(this);
            return;
        }
        int groupId = 0;
        // Does not stop at the first match, so the last category that holds the sticker wins.
        // groupId stays 0 when no category holds it.
        for (StickerCategoryInfo category : categories) {
            if (category.listArray != null && category.listArray.contains(info)) {
                groupId = category.listId;
            }
        }
        // A sticker already stored is returned without downloading.
        if (StickerHelper.getInstance().isStickerExists(info.resId)) {
            finishWithSticker(groupId, info.resId);
            return;
        }
        // A final copy for the callback, since groupId was reassigned.
        int group = groupId;
        progress.setVisibility(View.VISIBLE);
        StickerDownloader.getInstance().download(info, new StickerDownloader.DownloadCallback() {
            @Override
            public void onDownloadStart(StickerInfo info) {
            }

            @Override
            public void onDownloadProgress(StickerInfo info, float progress) {
            }

            @Override
            public void onDownloadFinished(StickerInfo downloaded) {
                progress.setVisibility(View.GONE);
                // The sticker is saved and marked recent before the result is sent back.
                StickerHelper.getInstance().saveStickerInfo(downloaded);
                StickerHelper.getInstance().addRecentSticker(downloaded.resId);
                finishWithSticker(group, downloaded.resId);
            }

            @Override
            public void onDownloadFailed(StickerInfo info) {
                // A failure only hides the progress, so the user can pick again.
                progress.setVisibility(View.GONE);
            }
        });
    }

    private void finishWithSticker(int groupId, int resId) {
        Intent data = new Intent();
        // The keys the caller reads back with the request code 1001.
        data.putExtra("group_key", groupId);
        data.putExtra("rid_key", resId);
        setResult(RESULT_OK, data);
        finish();
    }
}
