/*
 * Checks FontLoader's built-in catalogue and FontDownloader's handling of online fonts. Built-in
 * fonts resolve from assets. The download test points the firebase.local.dir property at a
 * temporary folder holding a copy of an asset font, and downloads one missing file and one present
 * file. It then builds a new FontLoader to see what that loader reads back from the fonts_archive
 * file in the font directory.
 */
package com.velritia.collage.ui.custom.text.helpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;


import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FontCatalogueTest {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @After
    public void clearStorage() {
        // The property is set only by the download test; clearing it keeps that test's folder from
        // serving later tests.
        System.clearProperty("firebase.local.dir");
    }

    @Test
    public void builtInFontsComeFromAssetsAndVipOnesAreMarked() {
        FontLoader loader = new FontLoader();
        TextFontInfo quote = loader.findFontByName("Quote");
        // Built-in fonts count as downloaded and load a Typeface without any download step.
        assertEquals(1006, quote.resId);
        assertTrue(loader.isFontDownloaded(quote));
        assertNotNull(FontLoader.loadTypeface(RuntimeEnvironment.getApplication(), quote));
        assertFalse(loader.isVipFont(quote));
        // The catalogue marks some built-in fonts as VIP, and resource id 2000 is one of them.
        assertTrue(loader.isVipFont(loader.findFontByResId(2000)));
    }

    @Test
    public void downloadedFontIsKeptAcrossRestart() throws Exception {
        System.setProperty("firebase.local.dir", storage.getRoot().getPath());
        File remote = storage.newFolder("fonts");
        // The online font is a copy of the Quote asset under a new name, so it is a valid font
        // file.
        Files.copy(new File("src/main/assets/fonts/Quote.ttf").toPath(), new File(remote, "Online.ttf").toPath());
        List<String> events = new ArrayList<>();

        download("fonts/Missing.ttf", "Missing.ttf", events);
        download("fonts/Online.ttf", "Online.ttf", events);
        // Missing reports only a failure, and Online reports one progress call and then success;
        // the order holds because each download is drained before the next starts.
        assertEquals("[failed Missing.ttf, progress Online.ttf, success Online.ttf]", events.toString());

        File archive = new File(FontLoader.getInstance().getFontDir(), "fonts_archive");
        // The archive is written asynchronously, so this waits up to 100 × 50 ms = 5 s for it to
        // name Online.ttf.
        for (int i = 0; i < 100 && !(archive.isFile() && new String(Files.readAllBytes(archive.toPath())).contains("Online.ttf")); i++) {
            Thread.sleep(50);
        }
        // A new loader, built as on an app restart, has to rebuild its list from the archive plus
        // the built-in fonts.
        FontLoader restarted = new FontLoader();
        TextFontInfo online = restarted.findFontByFileName("Online.ttf");
        assertTrue(online.isOnlineFont);
        assertTrue(restarted.isFontDownloaded(online));
        assertNotNull(FontLoader.loadTypeface(RuntimeEnvironment.getApplication(), online));
        assertNotNull(restarted.findFontByResId(1000));
        // A failed download leaves no entry behind.
        assertNull(restarted.findFontByFileName("Missing.ttf"));
    }

    private void download(String path, String file, List<String> events) {
        TextFontInfo font = new TextFontInfo();
        font.isOnlineFont = true;
        // The path is relative to the folder set in firebase.local.dir, where the fonts folder was
        // created.
        font.fontUrl = path;
        font.fontFileName = file;
        FontDownloader.getInstance().download(font, new FontDownloader.FontDownloadListener() {
            @Override
            public void onDownloadProgress(TextFontInfo f, float progress) {
                events.add("progress " + f.fontFileName);
            }

            @Override
            public void onDownloadFailed(TextFontInfo f) {
                events.add("failed " + f.fontFileName);
            }

            @Override
            public void onDownloadSuccess(TextFontInfo f) {
                events.add("success " + f.fontFileName);
            }
        });
        // Runs the callbacks posted to the main looper before the next download begins.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
