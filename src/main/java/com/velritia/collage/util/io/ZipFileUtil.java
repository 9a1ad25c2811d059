/*
 * Writes downloaded bytes to a file and unpacks a zip archive entry by entry into a folder,
 * creating any folders the entries need.
 */
package com.velritia.collage.util.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipFileUtil {

    // Overwrites the file with data; false when it cannot be written.
    public static boolean writeZipData(byte[] data, String path) {
        // FileOutputStream truncates an existing file, and the try block closes it even when the
        // write fails.
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    // Extracts every entry under dir; an entry that would leave dir is refused.
    public static void unzipFile(File zip, String dir) throws IOException {
        // Canonical paths resolve ".." and symbolic links, so the prefix test below compares real
        // locations: with dir "/a/b", an entry "../c" maps to "/a/c" and is refused.
        File root = new File(dir).getCanonicalFile();
        try (ZipFile zipFile = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(root, entry.getName()).getCanonicalFile();
                // The separator suffix also refuses a sibling such as "/a/bc" and an entry naming
                // dir itself; the throw stops extraction, leaving entries already written in
                // place.
                if (!target.getPath().startsWith(root.getPath() + File.separator)) {
                    throw new IOException("Bad zip entry " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Archives may list files without their folder entries, so parents are made here.
                target.getParentFile().mkdirs();
                try (InputStream in = zipFile.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
    }
}
