/*
 * Downloads a frame's zip into memory and writes it beside the frame folder under PIPResHelper's
 * root. It then unzips and removes the zip, and registers a local copy of the frame. Every outcome
 * reaches the caller through exactly one DownloadCallback call.
 */
package com.velritia.collage.pip.helper;

import android.text.TextUtils;

import com.velritia.collage.model.PIPResInfo;
import com.velritia.collage.util.ConfigManager;
import com.velritia.collage.util.io.ZipFileUtil;

import java.io.File;

/**
 * Fetches a frame's zip (foreground, mask, icon.png and config.json) from storage at zipUrl,
 * unpacks it into the frame's folder and adds the frame to PIPResHelper.
 */
public class PIPResDownloader {
    /**
     * 5242880 bytes is 5 MiB, the byte limit passed to getBytes.
     */
    private static final long MAX_ZIP_SIZE = 5242880L;
    private static PIPResDownloader instance;

    public static synchronized PIPResDownloader getInstance() {
        if (instance == null) {
            instance = new PIPResDownloader();
        }
        return instance;
    }

    public void download(final PIPResInfo info, final DownloadCallback callback) {
        // A frame with no zip path fails at once, before any request.
        if (TextUtils.isEmpty(info.zipUrl)) {
            callback.onFailed(info);
            return;
        }
        ConfigManager.getInstance().getStorage().getReference().child(info.zipUrl).getBytes(MAX_ZIP_SIZE)
                .addOnSuccessListener(bytes -> {
                    try {
                        callback.onSuccess(unpack(info, bytes));
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onFailed(info);
                    }
                })
                .addOnFailureListener(e -> callback.onFailed(info));
    }

    private PIPResInfo unpack(PIPResInfo info, byte[] bytes) throws Exception {
        // Without a folder name the res id is used, so frame 12 unpacks to root/12.
        String folderName = TextUtils.isEmpty(info.folderName) ? String.valueOf(info.resId) : info.folderName;
        String root = PIPResHelper.getInstance().getManager().getRootPath();
        File zip = new File(root, folderName + ".zip");
        if (!ZipFileUtil.writeZipData(bytes, zip.getPath())) {
            throw new Exception("cannot write " + zip);
        }
        ZipFileUtil.unzipFile(zip, root + "/" + folderName);
        // Removed only after the unzip succeeds. An exception before this line leaves the zip file
        // in place.
        zip.delete();

        // The icon is named "icon.png" inside the unpacked folder, whatever the remote info named.
        PIPResInfo local = PIPResInfo.buildNetworkPIPResInfo(info.resId, info.getName(), "icon.png",
                info.fgPath, info.maskPath, folderName, info.maskFrame);
        if (info.infoSize != null) {
            // Keeps the remote size when one is given.
            local.infoSize = info.infoSize;
        }
        // This also persists the updated list, so the frame survives restarts.
        PIPResHelper.getInstance().addResInfo(local);
        return local;
    }

    public interface DownloadCallback {
        void onFailed(PIPResInfo info);

        void onSuccess(PIPResInfo info);
    }
}
