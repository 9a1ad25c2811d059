/*
 * Calls onFirstShow once per fragment lifetime, at the first onResume where the fragment is not
 * hidden. It also gives subclasses default isSavable and isPremium answers of false.
 */
package com.velritia.collage.ui.common;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * 首次可见时只回调一次 onFirstShow
 */

public abstract class BaseFragment2 extends Fragment {

    private View rootView;
    private boolean initialized = false;

    private void reset(){
        initialized = false;
        rootView = null;
    }

    protected void onFirstShow() {

    }

    protected final void finishActivity() {
        getActivity().finish();
    }


    public boolean isSavable() {
        return false;
    }

    public boolean isPremium() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resetting in both onCreate and onDestroy lets a reused or re-created instance fire
        // onFirstShow again.
        reset();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        reset();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fragment that is hidden at resume time is skipped here and waits for a later onResume.
        if (!initialized && !isHidden()) {
            onFirstShow();
            initialized = true;
        }

    }
}
