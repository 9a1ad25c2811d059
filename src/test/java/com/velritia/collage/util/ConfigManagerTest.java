package com.velritia.collage.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.storage.StorageReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<Object> answers = new ArrayList<>();

    @Before
    public void pointAtFolder() {
        System.setProperty("firebase.local.dir", folder.getRoot().getPath());
    }

    @After
    public void clearFolder() {
        System.clearProperty("firebase.local.dir");
    }

    private ConfigManager.ConfigResult request(String key) {
        answers.clear();
        ConfigManager.getInstance().requestConfig(key, result -> answers.add(result));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, answers.size());
        return (ConfigManager.ConfigResult) answers.get(0);
    }

    private void write(String name, byte[] bytes) throws Exception {
        File file = new File(folder.getRoot(), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    @Test
    public void requestConfigDeliversTheValueOrFails() throws Exception {
        write("json_banner_editor", "[{\"a\":1}]".getBytes("UTF-8"));
        ConfigManager.ConfigResult found = request("json_banner_editor");
        assertTrue(found.success);
        assertEquals("[{\"a\":1}]", found.content);

        assertFalse(request("pip_res_config").success);

        System.clearProperty("firebase.local.dir");
        assertFalse(request("json_banner_editor").success);
    }

    @Test
    public void storageGetBytesFailsWhenMissingOrTooLarge() throws Exception {
        byte[] zip = {1, 2, 3, 4};
        write("filters/12.zip", zip);
        StorageReference root = ConfigManager.getInstance().getStorage().getReference();
        for (long max : new long[]{4, 3}) {
            root.child("filters/12.zip").getBytes(max)
                    .addOnSuccessListener(answers::add).addOnFailureListener(answers::add);
        }
        root.child("filters/13.zip").getBytes(100).addOnFailureListener(answers::add);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, answers.size());
        assertArrayEquals(zip, (byte[]) answers.get(0));
        assertTrue(answers.get(1) instanceof Exception);
        assertTrue(answers.get(2) instanceof Exception);
    }
}
