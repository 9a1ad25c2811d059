package com.velritia.collage.ui.main.fragment;

import androidx.fragment.app.Fragment;

/**
 * Base of the material library pages shown over a screen: the host clears their selection, and a
 * page removes itself when done. selectedPosition holds the selected resource id.
 */
public class SelectableMaterialFragment extends Fragment {
    protected int selectedPosition;

    public void onSelectionCleared() {
    }

    protected void closeFragment() {
        // Only removes while added, so a second call after removal does nothing.
        if (isAdded()) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
