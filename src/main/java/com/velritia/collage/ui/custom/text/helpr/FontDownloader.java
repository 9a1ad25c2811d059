package com.velritia.collage.ui.custom.text.helpr;

import com.velritia.collage.util.ConfigManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Downloads an online font from storage (path fontUrl) into FontLoader's font folder as
 * fontFileName and adds it to the font archive.
 */
public class FontDownloader {
    /**
     * 20 MiB; a larger file fails the download and reaches onDownloadFailed.
     */
    private static final long MAX_FONT_BYTES = 20 * 1024 * 1024;
    private static FontDownloader instance;

    /**
     * Synchronized, so callers that arrive together on first use get the same instance.
     */
    public static synchronized FontDownloader getInstance() {
        if (instance == null) {
            instance = new FontDownloader();
        }
        return instance;
    }

    public void download(final TextFontInfo font, final FontDownloadListener listener) {
        // The listeners of the returned Task run on the main thread unless given an executor.
        ConfigManager.getInstance().getStorage().getReference().child(font.fontUrl).getBytes(MAX_FONT_BYTES)
                .addOnSuccessListener(bytes -> {
                    FontLoader loader = FontLoader.getInstance();
                    // addFont skips fonts whose file exists, so it runs before the file is written.
                    loader.addFont(font);
                    try (FileOutputStream out = new FileOutputStream(new File(loader.getFontDir(), font.fontFileName))) {
                        out.write(bytes);
                    } catch (IOException e) {
                        // A failed write reports failure after addFont has already run.
                        listener.onDownloadFailed(font);
                        return;
                    }
                    // Progress is reported only once, at 1, right before success.
                    listener.onDownloadProgress(font, 1f);
                    listener.onDownloadSuccess(font);
                })
                .addOnFailureListener(e -> listener.onDownloadFailed(font));
    }

    public interface FontDownloadListener {
        void onDownloadProgress(TextFontInfo font, float progress);

        void onDownloadFailed(TextFontInfo font);

        void onDownloadSuccess(TextFontInfo font);
    }
}
