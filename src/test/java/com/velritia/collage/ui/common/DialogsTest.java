/*
 * Shows each dialog in a plain FragmentActivity, waits for it to attach, and then checks its view.
 */
package com.velritia.collage.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.velritia.collagemaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The confirm dialog reports its button and closes; the loading dialog shows its text only when asked. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    @Test
    public void confirmReportsTheTappedButtonAndCloses() {
        // A bare FragmentActivity is enough to host the dialogs.
        FragmentManager fm = Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager();
        List<String> answers = new ArrayList<>();
        ConfirmDialogFragment.ConfirmListener listener = new ConfirmDialogFragment.ConfirmListener() {
            @Override
            public void onConfirm() {
                answers.add("ok");
            }

            @Override
            public void onCancel() {
                answers.add("cancel");
            }
        };
        // OK is tapped first and close second. Each round shows a new dialog under the same tag.
        for (int button : new int[]{R.id.btn_ok, R.id.btn_close}) {
            ConfirmDialogFragment dialog = ConfirmDialogFragment.showConfirm(fm, "confirm", "Delete?", listener);
            // Running pending transactions attaches the dialog at once, so getView is no longer
            // null.
            fm.executePendingTransactions();
            assertEquals("Delete?", ((TextView) dialog.getView().findViewById(R.id.tv_msg)).getText().toString());
            dialog.getView().findViewById(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // After the tap and an idle, the dialog has been removed from the fragment manager.
            assertNull(fm.findFragmentByTag("confirm"));
        }
        // The order of the answers shows that OK calls onConfirm and the close button calls
        // onCancel.
        assertEquals("[ok, cancel]", answers.toString());
    }

    @Test
    public void loadingShowsItsTextOnlyWhenAsked() {
        FragmentManager fm = Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager();
        LoadingDialog dialog = LoadingDialog.showLoading(fm, "loading");
        fm.executePendingTransactions();
        View text = dialog.getView().findViewById(R.id.tv_loading);
        // The text starts INVISIBLE rather than GONE, so it already takes up space in the layout,
        // and showContent makes it visible.
        assertEquals(View.INVISIBLE, text.getVisibility());
        dialog.showContent();
        assertEquals(View.VISIBLE, text.getVisibility());
    }
}
