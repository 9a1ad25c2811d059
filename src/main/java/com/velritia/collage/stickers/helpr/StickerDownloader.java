/*
 * Downloads stickers from the ConfigManager storage and stores them locally. For one sticker,
 * download fetches the icon and then the picture, one after the other, writing each through
 * ZipFileUtil into filesDir/stickers. It reports start, progress, success or failure through
 * DownloadCallback. downloadCategory handles the stickers not yet on the device one at a time
 * through downloadNext, registering each finished one with StickerHelper, and stops at the first
 * failure.
 */
package com.velritia.collage.stickers.helpr;

import com.velritia.collage.App;
import com.velritia.collage.model.EResType;
import com.velritia.collage.stickers.info.StickerCategoryInfo;
import com.velritia.collage.stickers.info.StickerInfo;
import com.velritia.collage.util.ConfigManager;
import com.velritia.collage.util.io.ZipFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Fetches a sticker's icon and picture (storage paths stickers/<id>_icon.png and stickers/<id>_src.png)
 * into the app's files. Callbacks come on the main thread.
 */
public class StickerDownloader {
    /**
     * A 10 MiB byte limit handed to getBytes for each single file.
     */
    private static final long MAX_BYTES = 10 * 1024 * 1024;
    private static StickerDownloader instance;

    public interface DownloadCallback {
        void onDownloadStart(StickerInfo info);

        void onDownloadProgress(StickerInfo info, float progress);

        /** The downloaded copy, with local files as icon and src. */
        void onDownloadFinished(StickerInfo info);

        void onDownloadFailed(StickerInfo info);
    }

    public interface DownloadListener {
        void onDownloadStart(int listId);

        void onDownloadProgress(StickerInfo info, float progress);

        void onDownloadFinished(boolean succeed, int listId);
    }

    /**
     * Lazily created single instance; the synchronized method means concurrent first calls still
     * create only one.
     */
    public static synchronized StickerDownloader getInstance() {
        if (instance == null) {
            instance = new StickerDownloader();
        }
        return instance;
    }

    /**
     * Start, progress and failure report the caller's original info; only onDownloadFinished
     * receives the copy with local file paths and the NETWORK type.
     */
    public void download(StickerInfo info, DownloadCallback callback) {
        callback.onDownloadStart(info);
        File dir = new File(App.getAppContext().getFilesDir(), "stickers");
        dir.mkdirs();
        // The copy leaves the caller's ONLINE info with its storage paths, so a failed download
        // changes nothing the caller holds.
        StickerInfo result = new StickerInfo(info);
        result.icon = new File(dir, info.resId + "_icon.png").getPath();
        result.src = new File(dir, info.resId + "_src.png").getPath();
        result.setResType(EResType.NETWORK);
        // The picture fetch is nested in the icon's success, so it starts only after the icon was
        // written. Progress reads 0.5 after the icon and 1 after the picture. A failed icon
        // reports failure once and never fetches the picture.
        fetch(String.format(Locale.US, "stickers/%d_icon.png", info.resId), result.icon, () -> {
            callback.onDownloadProgress(info, 0.5f);
            fetch(String.format(Locale.US, "stickers/%d_src.png", info.resId), result.src, () -> {
                callback.onDownloadProgress(info, 1f);
                callback.onDownloadFinished(result);
            }, () -> callback.onDownloadFailed(info));
        }, () -> callback.onDownloadFailed(info));
    }

    /** Downloads the stickers of a category that are not on the device yet and registers them. */
    public void downloadCategory(StickerCategoryInfo category, DownloadListener listener) {
        listener.onDownloadStart(category.listId);
        List<StickerInfo> missing = new ArrayList<>();
        if (category.listArray != null) {
            for (StickerInfo info : category.listArray) {
                // isStickerExists also checks the file on disk, so a registered sticker whose
                // picture file is gone is downloaded again.
                if (!StickerHelper.getInstance().isStickerExists(info.resId)) {
                    missing.add(info);
                }
            }
        }
        // With nothing missing, this immediately reports onDownloadFinished(true).
        downloadNext(category, missing, 0, listener);
    }

    /**
     * Each finished download starts the next one from its callback, so index counts the downloads
     * already completed.
     */
    private void downloadNext(StickerCategoryInfo category, List<StickerInfo> missing, int index, DownloadListener listener) {
        if (index == missing.size()) {
            listener.onDownloadFinished(true, category.listId);
            return;
        }
        download(missing.get(index), new DownloadCallback() {
            @Override
            public void onDownloadStart(StickerInfo info) {
            }

            @Override
            public void onDownloadProgress(StickerInfo info, float progress) {
            }

            @Override
            public void onDownloadFinished(StickerInfo info) {
                // Each sticker is registered before the next starts, so a later failure keeps the
                // earlier ones saved.
                StickerHelper.getInstance().saveStickerInfo(info);
                // The fraction of missing stickers finished so far. For example, with 3 missing it
                // reports 1/3 ≈ 0.33, then 0.67, then 1.0.
                listener.onDownloadProgress(info, (index + 1) / (float) missing.size());
                downloadNext(category, missing, index + 1, listener);
            }

            @Override
            public void onDownloadFailed(StickerInfo info) {
                // A failure ends the chain: the remaining stickers are not attempted, and no
                // success report follows.
                listener.onDownloadFinished(false, category.listId);
            }
        });
    }

    /**
     * Success requires both the remote fetch and the local write; either failing runs failed.
     */
    private void fetch(String path, String target, Runnable done, Runnable failed) {
        ConfigManager.getInstance().getStorage().getReference().child(path).getBytes(MAX_BYTES)
                .addOnSuccessListener(bytes -> {
                    if (ZipFileUtil.writeZipData(bytes, target)) {
                        done.run();
                    } else {
                        failed.run();
                    }
                })
                .addOnFailureListener(e -> failed.run());
    }
}
