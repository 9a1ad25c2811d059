package com.velritia.collage.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.velritia.collage.util.io.AssetUtil;
import com.velritia.collage.util.io.JsonUtil;
import com.velritia.collage.util.io.ZipFileUtil;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class IoTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static byte[] zip(String name, String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry(name));
            out.write(text.getBytes("UTF-8"));
        }
        return bytes.toByteArray();
    }

    @Test
    public void downloadedZipIsWrittenUnpackedAndRead() throws Exception {
        String zipPath = tmp.getRoot() + "/poster_7.zip";
        assertTrue(ZipFileUtil.writeZipData(zip("7/config.json", "{\"ü\":1}"), zipPath));
        ZipFileUtil.unzipFile(new File(zipPath), tmp.getRoot() + "/poster_7");
        assertEquals("{\"ü\":1}", AssetUtil.readText(tmp.getRoot() + "/poster_7/7/config.json"));

        assertFalse(ZipFileUtil.writeZipData(new byte[1], tmp.getRoot() + "/missing/x.zip"));
        assertTrue(ZipFileUtil.writeZipData(zip("../out.txt", "x"), zipPath));
        try {
            ZipFileUtil.unzipFile(new File(zipPath), tmp.getRoot() + "/poster_8");
            fail();
        } catch (IOException expected) {
            assertFalse(new File(tmp.getRoot(), "out.txt").exists());
        }
    }

    @Test
    public void unreadableTextIsNull() {
        assertNull(AssetUtil.readAssetText(RuntimeEnvironment.getApplication(), "no_such.json"));
        assertNull(AssetUtil.readText(tmp.getRoot() + "/no_such.json"));
    }

    @Test
    public void jsonReadsAreLenient() throws Exception {
        JSONObject json = new JSONObject("{\"frame\":{\"left\":10,\"url\":\"fg.png\"}}");
        JSONObject frame = JsonUtil.getJsonObject(json, "frame");
        assertEquals(10, JsonUtil.getInt(frame, "left"));
        assertEquals("fg.png", JsonUtil.getString(frame, "url"));
        assertEquals(0, JsonUtil.getInt(frame, "top"));
        assertNull(JsonUtil.getJsonObject(json, "mask"));
    }
}
