/*
 * Full-screen progress dialog whose message text and backdrop can be toggled apart from the
 * progress bar. contentVisible records the latest showContent or hideContent call, so a choice
 * made before the views exist is applied in onCreateView; after that, the same calls switch the
 * views directly.
 */
package com.velritia.collage.ui.common;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.velritia.collage.util.ui.ProgressUtil;
import com.velritia.collagemaker.R;

public class LoadingDialog extends DialogFragment {

    private TextView messageView;
    private View background;
    /**
     * False by default, so showLoading shows only the progress bar.
     */
    private boolean contentVisible;

    /**
     * The returned instance can be kept to toggle content or dismiss later; show commits a
     * fragment transaction, so the views do not exist yet when this returns.
     */
    public static LoadingDialog showLoading(FragmentManager manager, String tag) {
        LoadingDialog fragment = new LoadingDialog();
        fragment.show(manager, tag);
        return fragment;
    }

    /**
     * showContent before the view exists is remembered and applied in onCreateView.
     */
    public static LoadingDialog showLoadingVisible(FragmentManager manager, String tag) {
        LoadingDialog fragment = new LoadingDialog();
        fragment.showContent();
        fragment.show(manager, tag);
        return fragment;
    }


    /**
     * Before onCreateView has created the views, the choice is kept and applied there.
     */
    public void hideContent() {
        contentVisible = false;
        if (messageView != null) {
            messageView.setVisibility(View.INVISIBLE);
        }
        if (background != null) {
            background.setVisibility(View.INVISIBLE);
        }
    }

    public void showContent() {
        contentVisible = true;
        if (messageView != null) {
            messageView.setVisibility(View.VISIBLE);
        }
        if (background != null) {
            background.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStyle must run before the dialog is built, so it is called here rather than in
        // onCreateView; the theme makes the dialog full-screen and untitled.
        setStyle(STYLE_NORMAL,
                android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets whatever lies behind show through where the layout
        // draws nothing, including the hidden backdrop.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A null parent drops the root's layout params, and the explicit window size above keeps
        // the dialog filling the screen.
        View v = inflater.inflate(com.velritia.collagemaker.R.layout.fragment_process, null);

        messageView = v.findViewById(R.id.tv_loading);
        ProgressBar processBar = (ProgressBar) v.findViewById(R.id.pb_process);

        ProgressUtil.setupProgressBar(processBar);

        // Text and backdrop start invisible, so only the progress bar shows, unless showContent
        // was called.
        messageView.setVisibility(contentVisible ? View.VISIBLE : View.INVISIBLE);
        background = v.findViewById(R.id.view_bg);
        background.setVisibility(contentVisible ? View.VISIBLE : View.INVISIBLE);

        return v;
    }
}
