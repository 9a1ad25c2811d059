package com.velritia.collage.ui.main;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.velritia.collage.util.RatingHelper;

/**
 * The rate prompt, opened through a screen's FragmentManager: once attached it shows the rating
 * dialog of RatingHelper on that screen and leaves.
 */
public class RateDialogFragment extends Fragment {

    public static void showDialog(FragmentManager fm) {
        // The commit allows state loss, so the prompt can be asked for even after the screen's
        // state is saved.
        fm.beginTransaction().add(new RateDialogFragment(), "RateDialogFragment").commitAllowingStateLoss();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        RatingHelper.showRateDialog(context);
        // The fragment has no view; it is removed right after the dialog is requested.
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
