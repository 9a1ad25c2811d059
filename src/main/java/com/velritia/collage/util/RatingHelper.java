/*
 * Shows the rating dialog and turns each of its five outcomes into an analytics event. A five-star
 * choice also opens the store page, and low-star feedback also opens an email draft. Store ratings
 * and sent feedback are reported to VipChecker's helper; a second method shows the resolution
 * dialog in one call.
 */
package com.velritia.collage.util;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import analytics.Analytics;
import com.fiverate.RateImeAlertDialog;
import com.fiverate.RateImeDialog;
import com.velritia.collage.view.ResolutionAlertDialog;
import vip.VipChecker;

public class RatingHelper {

    public static void showRateDialog(@NonNull final Context context) {
        RateImeAlertDialog.show(context, new RateImeDialog.OnRateListener() {
            @Override
            public void onGoToStore() {
                Analytics.logEvent("新评价分布Event","way", "去商店_5星");
                // The store page is opened before VipChecker is told the user rated.
                DensityUtil.openUrl(context, "market://details?id=com.velritia.instoryeditor");
                VipChecker.RateDialogHelper.onRatedInStore(context);
            }

            @Override
            public void onFeedback(int rating, String feedBack) {
                Analytics.logEvent("新评价分布Event","way", "应用内反馈_1-4星");
                VipChecker.RateDialogHelper.onFeedbackSent(context);

                // A failure to start the chooser, such as no app taking the send intent, is caught
                // and printed; the analytics event and VipChecker call above have already run by
                // then.
                try {
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app.example"});
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback for CollageMaker");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, feedBack);
                    // The message/rfc822 type limits the chooser to apps that handle email.
                    emailIntent.setType("message/rfc822");
                    context.startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRejectFeedback() {
                Analytics.logEvent("新评价分布Event","way", "不反馈_1-4星");
            }

            @Override
            public void onRejectStore() {
                Analytics.logEvent("新评价分布Event","way", "不去商店_5星");
            }

            @Override
            public void onClose() {
                Analytics.logEvent("新评价分布Event","way", "直接关闭");
            }
        });
    }

    public static void showResolutionDialog(Context context, ResolutionAlertDialog.OnResolutionListener listener) {
        ResolutionAlertDialog.create(context, listener).show();
    }
}
