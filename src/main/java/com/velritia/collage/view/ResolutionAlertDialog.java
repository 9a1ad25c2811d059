package com.velritia.collage.view;

import android.app.AlertDialog;
import android.content.Context;

import com.velritia.collagemaker.R;

/**
 * Asks for the output resolution: the picked row goes to the listener as its level (0 normal, 1 high, 2 highest).
 */
public class ResolutionAlertDialog {

    public interface OnResolutionListener {
        void onResolutionSelected(int level);
    }

    public static AlertDialog create(Context context, OnResolutionListener listener) {
        // The row index is passed straight on as the level, so resolution_levels must list its
        // rows in level order 0, 1, 2.
        return new AlertDialog.Builder(context)
                .setTitle(R.string.resolution_title)
                .setItems(R.array.resolution_levels, (dialog, which) -> listener.onResolutionSelected(which))
                .create();
    }
}
