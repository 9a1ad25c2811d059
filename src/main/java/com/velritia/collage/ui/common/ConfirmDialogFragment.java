/*
 * Shows a two-button confirmation dialog with a message and reports the user's choice to a
 * ConfirmListener. showConfirm builds the fragment, hands it the listener and message through
 * plain fields, and shows it. onCreateView then fills the inflated layout and wires both buttons
 * to onClick, which notifies the listener and closes the dialog.
 */
package com.velritia.collage.ui.common;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.velritia.collagemaker.R;

public class ConfirmDialogFragment extends DialogFragment implements View.OnClickListener {


    private ConfirmListener listener;
    private FrameLayout cancelButton;
    private FrameLayout okButton;
    private TextView messageView;
    private String message;

    public static ConfirmDialogFragment showConfirm(FragmentManager manager, String tag, String message, ConfirmListener listener) {
        ConfirmDialogFragment fragment = new ConfirmDialogFragment();
        // These values are not put in the arguments bundle, so an instance the system re-creates
        // from saved state has a null listener and message.
        fragment.listener = listener;
        fragment.message = message;
        fragment.show(manager, tag);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        // The listener is called before dismiss; with a null listener the button just closes the
        // dialog, and clicks from other view ids are ignored.
        switch (v.getId()) {
            case R.id.btn_close:
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
                break;
            case R.id.btn_ok:
                if (listener != null) {
                    listener.onConfirm();
                }
                dismiss();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window changes sit in a try, so a failure only logs and the dialog still inflates;
        // the transparent, full-size window lets the layout draw its own frame.
        try {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Inflating with a null parent drops the root view's layout params; a null message leaves
        // the text empty.
        View v = inflater.inflate(R.layout.fragment_dialog_common, null);
        cancelButton = (FrameLayout) v.findViewById(R.id.btn_close);
        okButton = (FrameLayout) v.findViewById(R.id.btn_ok);
        messageView = (TextView) v.findViewById(R.id.tv_msg);
        messageView.setText(message);

        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        return v;
    }


    public interface ConfirmListener {
        void onConfirm();

        void onCancel();
    }
}
