/*
 * Gives edit fragments direct references to their hosting PhotoEditActivity, both as that activity
 * and as an EditorHost, plus the activity's adjust surface view. The activity references are taken
 * on attach, the surface on view creation, and all three are dropped on detach.
 */
package com.velritia.collage.ui.common;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velritia.collage.ui.adjust.AdjustFilterSurfaceView;
import com.velritia.collage.ui.adjust.PhotoEditActivity;

public class BaseEditFragment extends BaseFragment2 {

    protected AdjustFilterSurfaceView filterSurface;

    protected PhotoEditActivity editActivity;
    protected EditorHost editHost;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Because the cast has no type check, hosting this fragment in any other activity throws
        // here.
        editActivity = (PhotoEditActivity) context;

        if (editActivity != null) {
            editHost = editActivity;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // onAttach has already run at this point, so the activity reference is set; the surface is
        // read again on each view creation.
        filterSurface = editActivity.getAdjustSurface();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Clearing all three keeps a detached fragment from holding the activity or its surface.
        editActivity = null;
        editHost = null;
        filterSurface = null;
    }
}
