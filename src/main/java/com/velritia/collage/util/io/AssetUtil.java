/*
 * Both readers open a stream, close it through try-with-resources and copy it fully into memory
 * through one shared helper before decoding.
 */
package com.velritia.collage.util.io;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

// Text of an asset or a file as UTF-8; null when it cannot be read.
public class AssetUtil {

    public static String readAssetText(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            return read(in);
        } catch (Exception e) {
            return null;
        }
    }

    public static String readText(String filePath) {
        try (InputStream in = new FileInputStream(filePath)) {
            return read(in);
        } catch (Exception e) {
            return null;
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        // Bytes are gathered first and decoded once at the end, so a multi-byte UTF-8 character
        // split across two 8 KB reads is not broken. The stream is left open for the caller to
        // close.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
