package com.velritia.collage.service.material;

import android.text.TextUtils;

import com.velritia.collage.model.EResType;
import com.velritia.collage.model.PatternGroupInfo;
import com.velritia.collage.model.PatternInfo;
import com.velritia.collage.util.ConfigManager;
import com.velritia.collage.util.io.ZipFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Downloads a pattern group's zip (zipUrl, from storage) into BackgroundGridsManager's file cache
 * as the folder "pattern_<resId>" and adds the group there. The zip holds the group icon (when the
 * group names one) and each pattern's icon and image under their file names.
 */
public class PatternDownloadManager {

    /**
     * 5 MiB. A larger object fails the getBytes task, which reaches onFailed.
     */
    private static final long MAX_ZIP_SIZE = 5 * 1024 * 1024;

    private static PatternDownloadManager instance;

    public interface DownloadListener {
        void onProgress(float percentage);

        void onSuccess(PatternGroupInfo groupInfo);

        void onFailed(PatternGroupInfo groupInfo);
    }

    public static PatternDownloadManager getInstance() {
        if (instance == null) {
            synchronized (PatternDownloadManager.class) {
                if (instance == null) {
                    instance = new PatternDownloadManager();
                }
            }
        }
        return instance;
    }

    public void download(final PatternGroupInfo group, final DownloadListener listener) {
        // Fails at once, before any request is made.
        if (TextUtils.isEmpty(group.zipUrl)) {
            listener.onFailed(group);
            return;
        }
        ConfigManager.getInstance().getStorage().getReference().child(group.zipUrl).getBytes(MAX_ZIP_SIZE)
                .addOnSuccessListener(bytes -> {
                    // Runs on the task's listener thread, which is the main thread by default.
                    if (saveGroup(bytes, group)) {
                        // Registered with the rewritten paths before the listener hears of
                        // success.
                        BackgroundGridsManager.getInstance().addInfo(group);
                        // The only progress report is 1, sent just before onSuccess.
                        listener.onProgress(1f);
                        listener.onSuccess(group);
                    } else {
                        listener.onFailed(group);
                    }
                })
                .addOnFailureListener(e -> listener.onFailed(group));
    }

    /**
     * Unzips the data and points the group and its patterns at the unzipped files: icons by full
     * path, images relative to the cache root (as PatternInfo.getImageBitmap reads them).
     */
    private boolean saveGroup(byte[] data, PatternGroupInfo group) {
        String root = BackgroundGridsManager.getInstance().getFileCache().getRootPath();
        // Locale.US keeps the digits ASCII on every device locale; for example resId 12 gives
        // "pattern_12".
        String folder = String.format(Locale.US, "pattern_%d", group.resId);
        File zip = new File(root, folder + ".zip");
        try {
            if (!ZipFileUtil.writeZipData(data, zip.getPath())) {
                return false;
            }
            ZipFileUtil.unzipFile(zip, root + "/" + folder);
            List<PatternInfo> patterns = new ArrayList<>();
            for (PatternInfo p : group.getBgInfos()) {
                // Icons get a full path. Images are relative to the cache root, because
                // getImageBitmap adds the root. For resId 12, "a/b/x.png" becomes
                // "pattern_12/x.png".
                PatternInfo info = PatternInfo.ItemByInfo(p.name, root + "/" + folder + "/" + fileName(p.icon),
                        EResType.NETWORK, folder + "/" + fileName(p.getPatternURL()));
                // ItemByInfo does not set these, so they are copied by hand.
                info.resId = p.resId;
                info.isVip = p.isVip;
                info.isTiledImage = p.isTiledImage;
                patterns.add(info);
            }
            // A group without an icon keeps null.
            if (group.icon != null) {
                group.icon = root + "/" + folder + "/" + fileName(group.icon);
            }
            group.setBgInfos(patterns);
            group.setResType(EResType.NETWORK);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs on success and on failure alike; the unzipped folder stays.
            zip.delete();
        }
    }

    private static String fileName(String path) {
        // A path without "/" is returned whole (lastIndexOf gives -1). A null path throws, and
        // saveGroup then returns false.
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
