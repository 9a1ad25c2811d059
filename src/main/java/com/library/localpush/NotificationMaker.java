/*
 * Builds and posts the single local-push notification. The icon comes from an asset, a file or a
 * fallback resource, and tapping the notification opens LocalPushConfig.receiverClass.
 * showNotification resolves the icon, title and sound, creates the channel on API 26+, builds the
 * notification with the channel or the legacy builder, then adds flags and defaults. It replaces
 * any earlier notification that used the same id. The Context lives in a static field, so every
 * instance and the static loadBitmap use whichever context was passed to the most recent
 * constructor.
 */
package com.library.localpush;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;

import java.io.InputStream;

public class NotificationMaker {
    String tag = "NotificationMaker";
    /**
     * Static, yet set by each constructor; loadBitmap called before any instance exists fails on a
     * null context, and that exception is caught there.
     */
    private static Context context;

    public NotificationMaker(Context c) {
        this.context = c;
    }


    /**
     * Returns null when the file is missing, can't be decoded, or opening it throws.
     */
    public static Bitmap loadBitmap(String filepath) {
        Bitmap h = null;
        try {

            if (filepath.contains("file:///android_asset/")) {
                String assetFileName = filepath.substring("file:///android_asset/".length());

                //获取assets资源管理器
                AssetManager assetManager = context.getResources().getAssets();
                //通过管理器打开文件并读取
                InputStream inputStream = assetManager.open(assetFileName);
                h = BitmapFactory.decodeStream(inputStream);

            } else {
                // Anything without the asset prefix is treated as a file-system path.
                h = BitmapFactory.decodeFile(filepath);
            }


        } catch (Exception e) {
            e.printStackTrace();

        }
        return h;
    }

    @SuppressLint("NewApi")
    @TargetApi(16)
    protected static Notification buildChannelNotification(Context context, PendingIntent pi, String title, String msg, int smallIcon, Bitmap largeIcon, Uri alarmSound) {
        Notification notification = null;
        // With no sound the builder call is skipped, and showNotification then adds DEFAULT_SOUND
        // instead.
        if (alarmSound == null) {
            notification =
                    new Notification.Builder(context)
                            .setContentTitle(title)
                            .setContentText(msg)
                            .setContentIntent(pi).setSmallIcon(smallIcon)
                            .setLargeIcon(largeIcon)

                            .setChannelId("Collage Maker")
                            .build();
        } else {
            notification =
                    new Notification.Builder(context)
                            .setContentTitle(title)
                            .setContentText(msg)
                            .setContentIntent(pi).setSmallIcon(smallIcon)
                            .setLargeIcon(largeIcon)
                            .setSound(alarmSound)
                            .setChannelId("Collage Maker")
                            .build();
        }
        return notification;
    }

    @SuppressWarnings("deprecation")
    protected static Notification buildLegacyNotification(Context context, PendingIntent pi, String title, String msg, int smallIcon, Bitmap largeIcon, Uri alarmSound) {
        Notification notification = null;
        if (alarmSound == null) {
            notification =
                    new Notification.Builder(context)
                            .setContentTitle(title)
                            .setContentText(msg)
                            .setContentIntent(pi).setSmallIcon(smallIcon)
                            .setLargeIcon(largeIcon)

                            .getNotification();
        } else {
            notification =
                    new Notification.Builder(context)
                            .setContentTitle(title)
                            .setContentText(msg)
                            .setContentIntent(pi).setSmallIcon(smallIcon)
                            .setLargeIcon(largeIcon)
                            .setSound(alarmSound)
                            .getNotification();
        }
        return notification;
    }

    public void showNotification(String iconPath, String notificationTitle, String notificationMessage, String soundPath) {

        try {
            // Tapping the notification opens this class; extras are added below.
            Intent i = new Intent(context, LocalPushConfig.receiverClass);

            try {
                // a message of the form "[name.jpg]text" carries its own asset icon
                if (notificationMessage.contains(".jpg")) {
                    // Example: "[cake.jpg]Hello" finds ".jpg]" at 5, so pos becomes 10, the icon
                    // becomes the asset "cake.jpg", and the text becomes "Hello". A message with
                    // ".jpg" but no ".jpg]" gives pos 4 instead. Any exception in this block,
                    // including on a null message, is swallowed and posting goes on.
                    int pos = notificationMessage.indexOf(".jpg]");
                    pos += 5;

                    iconPath = "file:///android_asset/" + notificationMessage.substring(1, pos - 1);
                    notificationMessage = notificationMessage.substring(pos);

                    // Set only when the message carried its own icon, letting the opened activity
                    // tell these apart.
                    i.putExtra("isFromNoti", true);
                }
            } catch (Exception ex) {

            }

            Bitmap yourBitmap = null;
            // Both a null path and a failed decode fall back to the drawable resource held in
            // LocalPushConfig.startHour; if that resource is not a BitmapDrawable, the cast throws
            // and the outer catch drops the whole notification.
            if (iconPath == null) {
                Drawable d = context.getResources().getDrawable(LocalPushConfig.startHour);
                yourBitmap = ((BitmapDrawable) d).getBitmap();
            } else {
                yourBitmap = loadBitmap(iconPath);
                if (yourBitmap == null) {
                    Drawable d = context.getResources().getDrawable(LocalPushConfig.startHour);
                    yourBitmap = ((BitmapDrawable) d).getBitmap();
                }


            }
            long when = System.currentTimeMillis();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            i.putExtra("LocalPush", true);
            // CLEAR_TOP with SINGLE_TOP brings an existing instance of the target activity to the
            // front and delivers the intent to it, instead of stacking a new copy.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
            // extras each time; FLAG_IMMUTABLE is required when targeting API 31 or later.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            String title = notificationTitle;

            // A null title falls back to the configured text, which also names the channel below.
            if (title == null) {
                title = LocalPushConfig.message;
            }
            Notification notification = null;
            // Small icon resource id taken from LocalPushConfig.endHour.
            int smallIcon = LocalPushConfig.endHour;

            Uri alarmSound = null;
            // soundPath is parsed as given; no check is made that the URI points to anything.
            if (soundPath != null) {
                alarmSound = Uri.parse(soundPath);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_LOW;
                // Created on every call; creating a channel whose id already exists updates its
                // name and description, and keeps the importance the user chose.
                NotificationChannel notificationChannel = new NotificationChannel("Collage Maker", title, importance);

                notificationChannel.setDescription("Collage Maker Notification");
                notificationChannel.setShowBadge(true);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            // This branch uses the channel builder, which needs API 26 like the channel created
            // above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notification = buildChannelNotification(context, contentIntent, title, notificationMessage, smallIcon, yourBitmap, alarmSound);

            } else {
                notification = buildLegacyNotification(context, contentIntent, title, notificationMessage, smallIcon, yourBitmap, alarmSound);
            }

            // Called before the flags below are set, so FLAG_AUTO_CANCEL and the defaults are
            // applied after whatever it changes.
            NotificationHelper.prepareNotification(notification);
            // Auto-cancel removes the notification on tap; vibration is a default every time, and
            // sound only when no custom sound was given.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            if (alarmSound == null) {
                notification.defaults |= Notification.DEFAULT_SOUND;
            }

            // One fixed id, so there is at most one of these notifications at a time and each new
            // post replaces the previous one.
            notificationManager.cancel(12306);
            notificationManager.notify(12306, notification);

            NotificationHelper.onNotificationPosted(context);
        } catch (Throwable e) {
            // Every failure is printed and swallowed, so callers cannot tell whether anything was
            // posted and still run their own follow-up steps.
            e.printStackTrace();
        }
    }
}
