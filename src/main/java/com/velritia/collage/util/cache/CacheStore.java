package com.velritia.collage.util.cache;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import codec.CacheCallback;

/**
 * A folder of files under the app's private storage, one file per key (a key may hold
 * sub-folders, e.g. "folder/icon.png"). The codec turns a value into bytes and back.
 */
public class CacheStore {
    private final File root;

    public CacheStore(Context context, String name) {
        // getDir creates the folder when it does not exist.
        root = context.getDir(name, Context.MODE_PRIVATE);
    }

    public String getRootPath() {
        return root.getAbsolutePath();
    }

    // The decoded value, or null when the key has no readable value.
    public Object get(String key, CacheCallback codec) {
        File file = new File(root, key);
        // A missing key, or a key that names a folder, gives null.
        if (!file.isFile()) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            // The whole file is read into memory at once.
            byte[] data = new byte[(int) file.length()];
            in.readFully(data);
            return codec.decode(data);
        } catch (IOException e) {
            return null;
        }
    }

    public void put(String key, String value, CacheCallback codec) {
        File file = new File(root, key);
        // Creates the sub-folders of a key such as "folder/icon.png".
        file.getParentFile().mkdirs();
        // Opening truncates the old file, so a failed write can leave it empty or partial. The
        // error is only printed.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(codec.encode(value));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void remove(String key) {
        // A missing key is ignored. A key naming a non-empty folder is left in place, because
        // File.delete fails on it.
        new File(root, key).delete();
    }
}
