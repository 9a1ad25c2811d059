// Stand-in for the five-star rating library's alert dialog: stars and a feedback field; five stars
// lead to the store, fewer to feedback, "Not now" rejects either, cancelling closes.
package com.fiverate;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;

public class RateImeAlertDialog {
    public static void show(Context context, RateImeDialog.OnRateListener listener) {
        RatingBar stars = new RatingBar(context);
        stars.setNumStars(5);
        stars.setStepSize(1);
        EditText feedback = new EditText(context);
        feedback.setHint("Feedback");
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.addView(stars, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        box.addView(feedback);
        new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setView(box)
                .setPositiveButton("Submit", (d, w) -> {
                    if (stars.getRating() == 5) listener.onGoToStore();
                    else listener.onFeedback((int) stars.getRating(), feedback.getText().toString());
                })
                .setNegativeButton("Not now", (d, w) -> {
                    if (stars.getRating() == 5) listener.onRejectStore();
                    else listener.onRejectFeedback();
                })
                .setOnCancelListener(d -> listener.onClose())
                .show();
    }
}
