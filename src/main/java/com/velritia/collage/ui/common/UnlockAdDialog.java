/*
 * Shows a full-screen dialog that the user cannot cancel. It has a title, a message, an icon and
 * two buttons, and reports the user's choice through OnUnlockAdListener. The static show method
 * stores the listener, bitmap and image URL on the instance before showing it, so onCreateView can
 * pick the icon from them. The view then opens in the loading state. Callers move it on by calling
 * showLoadingState or showRewardState on the returned instance once its views exist.
 */
package com.velritia.collage.ui.common;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.velritia.collage.util.ui.ProgressUtil;
import com.velritia.collagemaker.R;

public class UnlockAdDialog extends DialogFragment implements View.OnClickListener {

    private TextView titleView;
    private TextView messageView;
    private ImageView iconView;
    private FrameLayout okButton;
    private FrameLayout closeButton;

    private ProgressBar progressBar;

    private OnUnlockAdListener listener;

    private String imageUrl;
    private Bitmap bitmap;


    /**
     * The fields are set before show so they are in place when onCreateView runs.
     * setCancelable(false) stops back presses and outside touches from closing the dialog, so the
     * close button is the way out.
     */
    public static UnlockAdDialog show(FragmentManager fm, String tag, String imageUrl, Bitmap bitmap, OnUnlockAdListener listener) {
        UnlockAdDialog dlg = new UnlockAdDialog();
        dlg.listener = listener;
        dlg.bitmap = bitmap;
        dlg.imageUrl = imageUrl;
        dlg.setCancelable(false);
        dlg.show(fm, tag);
        return dlg;
    }

    /**
     * Only notifies the listener and leaves the dialog open, so the caller decides when to change
     * state or dismiss.
     */
    private void onOkClicked() {
        if (listener != null) {
            listener.onWatchAd();
        }
    }

    /**
     * Switches to the final state: the gift icon shows, and the spinner and OK button are hidden.
     * The view fields stay null until onCreateView has run. The try/catch turns the resulting
     * exception into a printed stack trace instead of a crash.
     */
    public void showRewardState() {
        try {
            titleView.setText(R.string.congradulations);
            messageView.setText(R.string.no_video_ads);
            iconView.setImageResource(R.mipmap.gr_gift);
            iconView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            okButton.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the icon with INVISIBLE rather than GONE, so it still takes up its space in the layout
     * while the spinner shows.
     */
    public void showLoadingState() {
        messageView.setText(R.string.wait_video_ad);
        iconView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        okButton.setVisibility(View.GONE);
    }

    public interface OnUnlockAdListener {

        void onWatchAd();

        void onClose();

    }


    public UnlockAdDialog() {
        super();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Matches on view ids from the layout; clicks on any other view are ignored.
        switch (v.getId()) {
            case R.id.btn_close: {
                if (listener != null) {
                    listener.onClose();
                }
                dismiss();
                break;
            }

            case R.id.btn_ok: {
                onOkClicked();
                break;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
       @Nullable Bundle savedInstanceState) {

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A failure while styling the window is only printed, so the layout is still inflated and
        // returned.
        try {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        View dialogView = inflater.inflate(R.layout.fragment_dialog_unlock, container, false);

        progressBar = dialogView.findViewById(R.id.pb_video_ad);
        ProgressUtil.setupProgressBar(progressBar);
        progressBar.setVisibility(View.GONE);

        closeButton = dialogView.findViewById(R.id.btn_close);
        okButton = dialogView.findViewById(R.id.btn_ok);
        okButton.setVisibility(View.VISIBLE);
        titleView = dialogView.findViewById(R.id.tv_title);
        messageView = dialogView.findViewById(R.id.tv_msg);
        iconView = dialogView.findViewById(R.id.iv_icon);

        // The icon source is chosen in this order: a supplied bitmap, then a URL containing "http"
        // loaded by Glide, then a bundled placeholder. With no bitmap, a null or empty URL falls
        // through to the placeholder.
        if (bitmap != null) {
            iconView.setImageBitmap(bitmap);
        } else if (!TextUtils.isEmpty(imageUrl) && imageUrl.contains("http")) {
            Glide.with(iconView).load(imageUrl).into(iconView);
        } else {
            iconView.setImageResource(R.mipmap.gr_common_holder);
        }

        closeButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        // Runs after the OK button was made visible above, so the dialog opens with that button
        // hidden and the spinner showing.
        showLoadingState();

        return dialogView;
    }

}
