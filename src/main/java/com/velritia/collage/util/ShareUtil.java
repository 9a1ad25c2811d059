/*
 * Sends images or text to other apps with ACTION_SEND or ACTION_SEND_MULTIPLE intents, either to a
 * fixed package or through a system chooser. Each per-target method supplies a package name, a
 * display title and localized messages, then hands off to shareToPackage or shareImagesToPackage.
 * Those check that the package is installed, then start the share 200 ms later on the calling
 * thread's looper and report through ShareCallback. On Android N and later, each Uri's path is
 * first turned into a FileProvider content Uri, because file Uris cannot be passed to other apps
 * there.
 */
package com.velritia.collage.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import analytics.Analytics;
import com.velritia.collagemaker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareUtil {
    /**
     * Gets (false, false) when the target package is missing, (true, false) when starting the
     * activity threw, and (true, true) when it started. Success means the intent was launched, not
     * that the other app completed the share.
     */
    public interface ShareCallback {
        /**
         * @param isAppInstalled 分享的App是否存在
         * @param isSharedSuccess 是否分享成功
         */
        void onResult(boolean isAppInstalled, boolean isSharedSuccess);
    }


    /**
     * Must equal the authority of a FileProvider declared for the app; otherwise getUriForFile
     * throws and each share path that uses it fails.
     */
    public static final String FILE_PROVIDER_AUTHORITY="com.velritia.instoryeditor.fileprovider";

    public static boolean isAppInstalled(Context c, String packageName) {
        if(packageName == null) {
            return false;
        }

        PackageInfo info = null;
        try {
            // NameNotFoundException means the package is not installed; it leaves info null, so
            // false is returned.
            info = c.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info != null;
    }

    public static boolean shareImageToApp(Activity activity, String packageName, String title, String content, Uri shareFile) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The Uri's path is read as a file path, so shareFile must be a file Uri under a
                // directory the provider exposes; otherwise getUriForFile throws and this returns
                // false.
                File file = new File(shareFile.getPath());
                shareFile = FileProvider.getUriForFile(activity,
                        FILE_PROVIDER_AUTHORITY,
                        file);
            }
            LogUtil.log("jkm---- share file = " + shareFile.toString());

            intent.putExtra(Intent.EXTRA_STREAM, shareFile);
            intent.putExtra(Intent.EXTRA_TITLE, title);
            intent.putExtra(Intent.EXTRA_TEXT, content);
            // setPackage sends the intent only to that app, with no chooser; if the app has no
            // matching activity, startActivity throws and false is returned.
            intent.setPackage(packageName);
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    public static boolean shareImagesToApp(Activity activity, String packageName, String title, List<Uri> shareFile) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("image/*");

            ArrayList<Uri> fileUris = new ArrayList<>();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                for (int i = 0; i < shareFile.size(); i++) {
                    // Uris are converted in order, so the shared list keeps the caller's order.
                    File file = new File(shareFile.get(i).getPath());
                    fileUris.add(FileProvider.getUriForFile(activity,
                            FILE_PROVIDER_AUTHORITY,
                            file));

                }
            } else {
                // Below N the caller's list is used as is; the cast requires an ArrayList, and a
                // ClassCastException lands in the catch and returns false.
                fileUris = (ArrayList<Uri>) shareFile;
            }
            LogUtil.log("jkm---- share file = " + fileUris.toString());


            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);
            intent.putExtra(Intent.EXTRA_TITLE, title);
            intent.setPackage(packageName);
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    // 调用该方法用于分享给App
    // shareFile: 一定要是您APP的“本地Uri”文件
    protected static void shareToPackage(final Activity activity, final Uri shareFile, final String packageName, final String title, final String content,
                                         final String failMsg, final String installMsg, final ShareCallback callback) {
        // The install check runs before the delay, so a missing app gets its message and callback
        // at once.
        if (!isAppInstalled(activity, packageName)) {
            Toast.makeText(activity, installMsg, Toast.LENGTH_SHORT).show();
            if (callback != null) {
                callback.onResult(false, false);
            }
            return;
        }
        // new Handler() binds to the calling thread's looper, so this must be called on a thread
        // that has one, normally the UI thread.
        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        // shareImageToApp returns false on any exception, which maps to the
                        // failure toast and onResult(true, false).
                        if (!shareImageToApp(activity, packageName, title, content, shareFile)) {
                            Toast.makeText(activity, failMsg, Toast.LENGTH_SHORT).show();
                            if (callback != null) {
                                callback.onResult(true, false);
                            }
                        } else {
                            if (callback != null) {
                                callback.onResult(true, true);
                            }
                        }

                    }
                },
                200);

    }

    // 调用该方法用于分享到不确定目标应用
    public static void shareImage(Context context, Uri fileUri) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.photo_share_title));
        // Uses the same N-and-later FileProvider conversion as shareImageToApp; the type is fixed
        // to image/jpeg whatever the file holds.
        shareIntent.putExtra(Intent.EXTRA_STREAM, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N?
                FileProvider.getUriForFile(context,
                        FILE_PROVIDER_AUTHORITY,
                        new File(fileUri.getPath()))
                :fileUri);
        shareIntent.setType("image/jpeg");

        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share)));
    }


    // 请用此方分享给Facebook
    public static void shareToFacebook(final Activity activity, final Uri shareFile, final String content, final ShareCallback callback) {
        String format = activity.getString(R.string.shareTag2);
        // A null content falls back to the shareTag2 string. Unlike the other single-image
        // targets, a null shareFile is not stopped here; it reaches shareImageToApp and takes the
        // failure path.
        final String facebookContent = (content != null) ? content : format;
        shareToPackage(activity, shareFile, "com.facebook.katana",
                "Facebook",
                facebookContent,
                activity.getString(R.string.shareError),
                activity.getString(R.string.shareFacebookNotInstall),
                callback);
    }

    // 请用此方分享给Instagram
    public static void shareToInstagram(final Activity activity, final Uri shareFile, final String content, final ShareCallback callback) {
        String format = activity.getString(R.string.shareTag2);
        final String instagramContent = (content != null) ? content : format;
        // A null file returns before any toast or callback, so the caller gets no result in this
        // case.
        if (shareFile == null) {
            return;
        }
        shareToPackage(activity, shareFile, "com.instagram.android",
                "Instagram",
                instagramContent,
                activity.getString(R.string.shareError),
                activity.getString(R.string.shareInstagramNotInstall),
                callback);
    }

    // 请用此方分享给Line
    public static void shareToLine(final Activity activity, final Uri shareFile, final String content, final ShareCallback callback) {
        String format = activity.getString(R.string.shareTag2);
        final String lineContent = (content != null) ? content : format;
        if (shareFile == null) {
            return;
        }
        shareToPackage(activity, shareFile, "jp.naver.line.android",
                "Line",
                lineContent,
                activity.getString(R.string.shareError),
                activity.getString(R.string.shareLineNotInstall),
                callback);
    }

    // 请用此方分享给Snapchat
    public static void shareToSnapchat(final Activity activity, final Uri shareFile, final String content, final ShareCallback callback) {
        String format = activity.getString(R.string.shareTag2);
        final String snapchatContent = (content != null) ? content : format;
        if (shareFile == null) {
            return;
        }
        shareToPackage(activity, shareFile, "com.snapchat.android",
                "Snapchat",
                snapchatContent,
                activity.getString(R.string.shareError),
                activity.getString(R.string.shareSnapchatNotInstall),
                callback);
    }

    // 调用该方法用于分享给App
    protected static void shareImagesToPackage(final Activity activity, final List<Uri> shareFiles, final String packageName, final String title,
                                         final String failMsg, final String installMsg, final ShareCallback callback) {
        // The event is logged before the install check, so attempts are counted even when the
        // target app is missing.
        Analytics.logEvent("share_target_app", "app_name", title);

        if (!isAppInstalled(activity, packageName)) {
            Toast.makeText(activity, installMsg, Toast.LENGTH_SHORT).show();
            if (callback != null) {
                callback.onResult(false, false);
            }
            return;
        }
        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        if (!shareImagesToApp(activity, packageName, title, shareFiles)) {
                            Toast.makeText(activity, failMsg, Toast.LENGTH_SHORT).show();
                            if (callback != null) {
                                callback.onResult(true, false);
                            }
                        } else {
                            if (callback != null) {
                                callback.onResult(true, true);
                            }
                        }

                    }
                },
                200);

    }

    // 请用此方法分享给其他更多应用
    public static void shareImagesToChooser(Context context, List<Uri> fileUris) {
        // Uses "more" as app_name where the fixed-package path logs its title.
        Analytics.logEvent("share_target_app", "app_name", "more");

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.photo_share_title));

        ArrayList<Uri> arrayList = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            for (int i=0;i<fileUris.size();i++){
                arrayList.add(FileProvider.getUriForFile(context,
                        FILE_PROVIDER_AUTHORITY,
                        new File(fileUris.get(i).getPath())));

            }
        }else {
            arrayList = (ArrayList<Uri>) fileUris;
        }

        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, arrayList);
        intent.setType("image/jpeg");
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
    }

    // 请用此方法分享给Facebook
    public static void shareImagesToFacebook(final Activity activity, final List<Uri> shareFiles, final ShareCallback callback) {
        // A null list returns with no callback; an empty list passes through and launches an
        // intent with no streams.
        if (shareFiles == null) {
            return;
        }
        shareImagesToPackage(activity, shareFiles, "com.facebook.katana",
                "Facebook",
                activity.getString(R.string.shareError),
                activity.getString(R.string.shareFacebookNotInstall),
                callback);
    }

    // 请用此方法分享给Instagram
    public static void shareImagesToInstagram(final Activity activity, final List<Uri> shareFiles, final ShareCallback callback) {
        if (shareFiles == null) {
            return;
        }
        shareImagesToPackage(activity, shareFiles, "com.instagram.android",
                "Instagram",
                activity.getString(R.string.shareError),
                activity.getString(R.string.shareInstagramNotInstall),
                callback);
    }

    // 请用此方法分享给Line
    public static void shareImagesToLine(final Activity activity, final List<Uri> shareFiles, final ShareCallback callback) {
        if (shareFiles == null) {
            return;
        }
        shareImagesToPackage(activity, shareFiles, "jp.naver.line.android",
                "Line",
                activity.getString(R.string.shareError),
                activity.getString(R.string.shareLineNotInstall),
                callback);
    }

    // 请用此方法分享给Snapchat
    public static void shareImagesToSnapchat(final Activity activity, final List<Uri> shareFiles, final ShareCallback callback) {
        if (shareFiles == null) {
            return;
        }
        shareImagesToPackage(activity, shareFiles, "com.snapchat.android",
                "Snapchat",
                activity.getString(R.string.shareError),
                activity.getString(R.string.shareSnapchatNotInstall),
                callback);
    }

    // 请用此方法分享给WhatsApp
    public static void shareImagesToWhatsApp(final Activity activity, final List<Uri> shareFiles, final ShareCallback callback) {
        if (shareFiles == null) {
            return;
        }
        shareImagesToPackage(activity, shareFiles, "com.whatsapp",
                "WhatsApp",
                activity.getString(R.string.shareError),
                activity.getString(R.string.shareWhatsAppNotInstall),
                callback);
    }

    /**
     * Text goes through the chooser with no target package, so there is no install check or
     * callback.
     */
    public static void shareText(Context context, String content) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.photo_share_title));
        shareIntent.putExtra(Intent.EXTRA_TEXT, content);
        shareIntent.setType("text/plain");

        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share)));
    }
}
