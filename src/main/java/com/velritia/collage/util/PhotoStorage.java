/*
 * Writes bitmaps as JPEG files, copies files and folders, deletes temporary files, and tells the
 * Android media store about new or removed images. Most target folders come from getStorePath. It
 * prefers a path that setStorePath saved in the preferences held in the static fields, and
 * otherwise falls back to getSaveDirectory: the public DCIM/Camera folder when external storage is
 * mounted, or a private app directory when it is not. The timestamped and temp save methods build
 * a file name and then delegate to saveBitmap. Apart from deleteFile, none of the save or copy
 * methods notifies the media store, so callers must call notifyMediaScanner themselves.
 */
package com.velritia.collage.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.velritia.collage.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Objects;

public class PhotoStorage {
    private static final String toolTag = "savePhotoTool";
    private static final String appDirName = "PhotoEditor";
    /**
     * Preferences file "acquirePath" that holds the chosen folder under the key "storePath". It is
     * opened once in the static block, so App.getInstance() must already return a context when
     * this class is first used.
     */
    private static SharedPreferences pathPrefs;
    /**
     * A single editor shared by every setStorePath call.
     */
    private static Editor pathEditor;

    static {
        pathPrefs = App.getInstance().getSharedPreferences("acquirePath", 0);
        pathEditor = pathPrefs.edit();
    }

    /**
     * Deletes each entry directly inside the private temp directory, which is also where
     * saveTempBitmap writes and the no-card fallback of getSaveDirectory points. File.delete fails
     * on a subdirectory that is not empty, so such a folder stays in place and only a failure line
     * is logged.
     */
    public static void clearTempFiles() {
        File dir = App.getInstance().getDir(appDirName, 0);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // listFiles returns null on an I/O error, and the null check then skips deletion entirely.
        File[] files = dir.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].delete()) {
                    LogUtil.log("temp file delete succeed：" + files[i].getAbsolutePath());
                } else {
                    LogUtil.log("temp file delete failed:" + files[i].getAbsolutePath());
                }
            }
        }
    }

    /**
     * Streams oldPath into newPath chunk by chunk, creating or truncating the target file. It
     * returns true only after reading to the end of the input. It returns false when the source
     * does not exist or when any exception is thrown, and in that case the stack trace is printed.
     */
    public static boolean copyFile(String oldPath, String newPath) {
        try {
            File f = new File(oldPath);
            if (f.exists()) {
                InputStream inStream = new FileInputStream(oldPath);
                FileOutputStream fs = new FileOutputStream(newPath);
                byte[] buffer = new byte[1444];
                int bytesum = 0;
                while (true) {
                    // read returns -1 at end of stream; any other count is added to the running
                    // total printed to stdout and written out.
                    int byteread = inStream.read(buffer);
                    if (byteread != -1) {
                        bytesum += byteread;
                        System.out.println(bytesum);
                        fs.write(buffer, 0, byteread);
                    } else {
                        inStream.close();
                        fs.close();
                        return true;
                    }
                }
            }
            return false;
        }
        catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Recursively copies the contents of oldPath into newPath, creating newPath first. If oldPath
     * is not a listable directory, list() returns null and the resulting exception is caught and
     * printed. Because the try wraps the whole loop, the first failing entry also stops copying of
     * every entry after it.
     */
    public static void copyFolder(String oldPath, String newPath) {
        try {
            new File(newPath).mkdirs();
            String[] file = new File(oldPath).list();
            File temp = null;
            for (int i = 0; i < file.length; i++) {
                // Checks for a trailing separator so that the child path does not get a doubled
                // separator.
                if (oldPath.endsWith(File.separator)) {
                    temp = new File(oldPath + file[i]);
                } else {
                    temp = new File(oldPath + File.separator + file[i]);
                }
                if (temp.isFile()) {
                    FileInputStream input = new FileInputStream(temp);
                    FileOutputStream output = new FileOutputStream(newPath + "/" + temp.getName().toString());
                    byte[] b = new byte[5120];
                    while (true) {
                        int len = input.read(b);
                        if (len == -1) {
                            break;
                        }
                        output.write(b, 0, len);
                    }
                    output.flush();
                    output.close();
                    input.close();
                }
                // Subfolders are joined with "/" and handled by the same method, so nested trees
                // are copied depth first.
                if (temp.isDirectory()) {
                    copyFolder(oldPath + "/" + file[i], newPath + "/" + file[i]);
                }
            }
        }
        catch (Exception e) {
            System.out.println("复制整个文件夹内容操作出错");
            e.printStackTrace();
        }
    }

    /**
     * Deletes the file at the given path, which may lie anywhere, not just in the private
     * directory that is created first. Only when the delete succeeds are the broadcast and scanner
     * called, so that galleries can drop the stale entry.
     */
    public static void deleteFile(String path) {
        Context context = App.getInstance();
        File dir = context.getDir(appDirName, 0);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try {
            File deleteFile = new File(path);
            if (deleteFile.exists()) {
                if (deleteFile.delete()) {
                    LogUtil.log("temp file delete succeed：" + deleteFile.getAbsolutePath());
                    broadcastMediaScan(path, App.getInstance());
                    scanFileWithScanner(path, App.getInstance());
                } else {
                    LogUtil.log("temp file delete failed:" + deleteFile.getAbsolutePath());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The card path ends in "/Camera/", while the private path has no trailing slash. Callers join
     * a file name with new File(dir, name), which works for both forms.
     */
    public static String getSaveDirectory(boolean bHaveSdcard) {
        String savePath;
        if (bHaveSdcard) {
            savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/Camera/";
            File savePathFile = new File(savePath);
            if (!savePathFile.exists()) {
                savePathFile.mkdirs();
            }
        } else {
            savePath = App.getInstance().getDir(appDirName, 0).getAbsolutePath();
            File tempDir = new File(savePath);
            if (!tempDir.exists()) {
                tempDir.mkdirs();
            }
        }
        return savePath;
    }

    public static String getStorePath() {
        String savePath;
        // "mounted" is the value of Environment.MEDIA_MOUNTED, so any other state, such as
        // read-only, takes the private-directory branch.
        boolean bHaveSdcard = Environment.getExternalStorageState().equals("mounted");
        new StringBuilder().append("savePhotoToolbHaveSdcard :").append(bHaveSdcard);
        // A saved path is used only while it still exists. For example, if the saved folder was
        // deleted, the fallback from getSaveDirectory is returned for that call, and the fallback
        // is never written back to preferences.
        savePath = pathPrefs.getString("storePath", null);
        if (savePath == null) {
            savePath = getSaveDirectory(bHaveSdcard);
        } else if (!new File(savePath).exists()) {
            savePath = getSaveDirectory(bHaveSdcard);
        }
        return savePath;
    }

    /**
     * quality is passed to Bitmap.compress, which expects 0 to 100. The null check throws before
     * any file is opened, so a null bitmap creates no empty file. Exceptions are recorded in
     * Crashlytics and rethrown. An Error such as OutOfMemoryError is recorded but not rethrown, so
     * the method returns normally.
     */
    public static void saveBitmap(Bitmap bitmap, String path, int quality) throws Exception {
        Objects.requireNonNull(bitmap);
        try {
            File f = new File(path);
            FileOutputStream fOut = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fOut);
            fOut.flush();
            fOut.close();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            throw e;
        } catch (Error e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Saves to the store path as "img" plus the current milliseconds plus ".jpg". The File is
     * returned even when saving failed, so callers must check whether it exists. Two calls in the
     * same millisecond produce the same name, and the second one overwrites the first.
     */
    public static File saveBitmapWithTimestamp(Bitmap bitmap) {
        boolean bHaveSdcard = Environment.getExternalStorageState().equals("mounted");
        new StringBuilder().append("bHaveSdcard :").append(bHaveSdcard);
        String savePath = getStorePath();
        String fileName = "img" + System.currentTimeMillis() + ".jpg";
        File mediaStorageDir = new File(savePath, fileName);
        try {
            saveBitmap(bitmap, mediaStorageDir.getAbsolutePath(), 100);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        new StringBuilder().append("mediaStorageDir :").append(mediaStorageDir);
        return mediaStorageDir;
    }

    /**
     * Chooses the folder like getSaveDirectory but ignores any stored path. Without a card it uses
     * the private "Camera" directory rather than the temp one, so clearTempFiles never removes
     * these files. An existing file with the same name is truncated and overwritten.
     */
    public static File saveBitmapAs(Bitmap bitmap, String name) {
        String savePath;
        boolean bHaveSdcard = Environment.getExternalStorageState().equals("mounted");
        new StringBuilder().append("savePhotoToolbHaveSdcard :").append(bHaveSdcard);
        if (bHaveSdcard) {
            savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/Camera/";
            File savePathFile = new File(savePath);
            if (!savePathFile.exists()) {
                savePathFile.mkdirs();
            }
        } else {
            savePath = App.getInstance().getDir("Camera", 0).getAbsolutePath();
            File tempDir = new File(savePath);
            if (!tempDir.exists()) {
                tempDir.mkdirs();
            }
        }
        File mediaStorageDir = new File(savePath, name);
        try {
            saveBitmap(bitmap, mediaStorageDir.getAbsolutePath(), 100);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        new StringBuilder().append("savePhotoToolmediaStorageDir :").append(mediaStorageDir);
        return mediaStorageDir;
    }

    /**
     * Copies oldPath under a fresh timestamped name in the store path. It returns null when
     * copyFile reports failure, including when the source is missing, and otherwise returns the
     * new file.
     */
    public static File copyFileToStorage(String oldPath) {
        String savePath = getStorePath();
        String fileName = "img" + System.currentTimeMillis() + ".jpg";
        File mediaStorageDir = new File(savePath, fileName);
        new StringBuilder().append("savePhotoToolmediaStorageDir :").append(mediaStorageDir);
        boolean result = false;
        try {
            result = copyFile(oldPath, mediaStorageDir.getAbsolutePath());
        } catch (Exception e) {
            return null;
        }
        if (!result) {
            return null;
        }
        return mediaStorageDir;
    }

    /**
     * Writes to the private temp directory with a "temp_" prefix, which clearTempFiles later
     * empties. Exceptions here are only printed, so the returned file may not exist.
     */
    public static File saveTempBitmap(Bitmap bitmap) {
        String tempPath = App.getInstance().getDir(appDirName, 0).getAbsolutePath();
        File tempDir = new File(tempPath);
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        String fileName = "temp_" + System.currentTimeMillis() + ".jpg";
        File mediaStorageDir = new File(tempPath, fileName);
        try {
            saveBitmap(bitmap, mediaStorageDir.getAbsolutePath(), 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
        new StringBuilder().append("savePhotoToolmediaStorageDir :").append(mediaStorageDir);
        return mediaStorageDir;
    }

    // Tells the media store about the file through three separate mechanisms.
    public static void notifyMediaScanner(String filePath, Context context) {
        // Each helper catches its own exceptions, so a failure in one still lets the next one run.
        insertMediaDatabase(filePath, context);
        broadcastMediaScan(filePath, context);
        scanFileWithScanner(filePath, context);
    }

    private static void insertMediaDatabase(String filePath, Context context) {
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            values.put(MediaStore.Images.Media.DATE_TAKEN, new File(filePath).lastModified());
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Uri uri;
            if (Build.VERSION.SDK_INT >= 24) {
                uri = FileProvider.getUriForFile(context, "com.velritia.instoryeditor.fileprovider", new File(filePath));
            } else {
                uri = Uri.parse("file://" + filePath);
            }
            context.getContentResolver().notifyChange(uri, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void broadcastMediaScan(String filePath, Context context) {
        try {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(new File(filePath));
            mediaScanIntent.setData(contentUri);
            context.sendBroadcast(mediaScanIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null MIME type lets the scanner infer the type from the extension. The scan runs
     * asynchronously, and the empty callback means nothing waits for or uses the resulting URI.
     */
    private static void scanFileWithScanner(String filePath, Context context) {
        try {
            MediaScannerConnection.scanFile(context,
                    new String[]{filePath}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * commit writes synchronously, so a getStorePath call that follows sees the new value. The
     * path is not checked here; getStorePath ignores it whenever it does not exist.
     */
    public static void setStorePath(String path) {
        pathEditor.putString("storePath", path);
        pathEditor.commit();
    }
}
