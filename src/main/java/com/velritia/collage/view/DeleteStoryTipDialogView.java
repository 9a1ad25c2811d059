/*
 * Confirmation dialog for deleting a story: create builds it from a layout, shows the story name
 * and routes the two buttons to a listener. Back presses and outside taps are disabled, and the
 * buttons only notify the listener, so the listener's code decides when the dialog closes.
 */
package com.velritia.collage.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.velritia.collagemaker.R;

public class DeleteStoryTipDialogView extends Dialog {

    private TextView storyNameView;
    private FrameLayout cancelButton;
    private FrameLayout deleteButton;
    private String storyName;
    private DeleteStoryListener listener;

    public DeleteStoryTipDialogView(@NonNull Context context) {
        super(context);
    }

    public static DeleteStoryTipDialogView create(Context ctx, String storyName, DeleteStoryListener listener) {
        LayoutInflater inflater = LayoutInflater.from(ctx);
        DeleteStoryTipDialogView dlg = new DeleteStoryTipDialogView(ctx);
        // Has to come before setContentView, because Android refuses window features requested
        // after content is set.
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View layout = inflater.inflate(R.layout.view_delete_story_dialog, null);
        dlg.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dlg.setCancelable(false);
        dlg.setCanceledOnTouchOutside(false);

        dlg.listener = listener;
        // storyName must be set before bindViews, which writes it into the text view at once; the
        // listener is only read when a button is clicked.
        dlg.storyName = storyName;
        dlg.bindViews(layout);
        return dlg;
    }

    @SuppressLint("ClickableViewAccessibility")
    public void bindViews(View rootView) {
        storyNameView = rootView.findViewById(R.id.tv_story_name);
        cancelButton = rootView.findViewById(R.id.btn_cancel_del);
        deleteButton = rootView.findViewById(R.id.btn_del_story);

        storyNameView.setText(storyName);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener the button does nothing.
                if(listener != null) {
                    listener.onCancel();
                }
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null) {
                    listener.onDelete();
                }
            }
        });
    }

    public interface DeleteStoryListener {
        void onCancel();
        void onDelete();
    }
}
