/*
 * Displays one poster preview image and turns a quick tap on it into a call to the listener
 * supplied by newInstance. Glide loads the image from the entry's preview URL with a cross-fade.
 * While the listener handles the tap, a progress spinner is shown, and it is hidden again the next
 * time the fragment resumes. The entry is saved in the instance-state bundle and read back only
 * when the field is still empty.
 */
package com.velritia.collage.ui.poster.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.litetools.ad.admob.R;
import com.velritia.collage.ui.common.BaseFragment2;
import com.velritia.collage.ui.poster.model.TPhotoComposeInfo;

public class PosterPreviewItemFragment extends BaseFragment2 {

    private ProgressBar progressBar;
    private ImageView imageView;

    private TPhotoComposeInfo composeInfo;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClicked(TPhotoComposeInfo info);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupViews(@NonNull View root) {
        progressBar = root.findViewById(R.id.progress_bar);

        imageView = root.findViewById(com.velritia.collagemaker.R.id.img);
        Glide.with(imageView).load(composeInfo.previewUrl).transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView);
        imageView.setOnTouchListener(new View.OnTouchListener() {
            private long downTime = 0;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // do nothing, just record the ACTION_DOWN timestamp
                        downTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_UP:
                        // A tap counts only when the finger lifts within twice the system tap
                        // timeout of the last down event, so longer presses are ignored. Returning
                        // true for every action keeps this view receiving the rest of the gesture.
                        if(System.currentTimeMillis() - downTime < 2* ViewConfiguration.getTapTimeout()) {

                            onImageTapped();
                        }
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Without a listener a tap does nothing and the spinner stays hidden.
     */
    private void onImageTapped() {
        if(listener != null) {
            progressBar.setVisibility(View.VISIBLE);
            listener.onItemClicked(composeInfo);
        }
    }

    public static PosterPreviewItemFragment newInstance(TPhotoComposeInfo info, final OnItemClickListener listener) {
        PosterPreviewItemFragment f = new PosterPreviewItemFragment();
        f.composeInfo = info;
        f.listener = listener;
        return f;
    }


    private void restoreState(@Nullable Bundle savedStateBundle) {
        if(savedStateBundle != null) {
            // A composeInfo already set by newInstance takes precedence over the saved copy.
            if(composeInfo == null) {
                composeInfo = savedStateBundle.getParcelable("composeinfo");
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("composeinfo",composeInfo);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(com.velritia.collagemaker.R.layout.fragment_story_preview_item, container, false);
    }


    @Override
    public void onResume() {
        // Hides the spinner that a tap showed. This relies on onViewCreated having already
        // assigned progressBar.
        progressBar.setVisibility(View.GONE);
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        restoreState(savedInstanceState);

        setupViews(view);


    }


}
