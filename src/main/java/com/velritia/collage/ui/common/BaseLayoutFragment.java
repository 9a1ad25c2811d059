/*
 * Inflates the layout a subclass chose with setLayoutRes, then reports the root once when it is
 * created and once just before its first draw. Edit actions are forwarded to the host only when it
 * is a BaseEditFragmentActivity; with any other host they do nothing and the edit state reads 0.
 */
package com.velritia.collage.ui.common;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velritia.collage.util.LogUtil;
import com.velritia.collage.util.ui.ProgressListener;

/**
 * 具有自动注入layout的fragment2
 */


public class BaseLayoutFragment extends BaseFragment2 implements ViewTreeObserver.OnPreDrawListener {


    private int layoutRes = 0;
    private BaseEditFragmentActivity activity;

    private ViewGroup rootView2;

    public int getEditState() {
        // 0 also stands for having no edit-capable host, which makes handleBack take the goBack
        // branch.
        return activity == null ? 0 : activity.getEditState();
    }


    public void saveEdit() {
        if (activity != null) {
            activity.saveEdit();
        }
    }

    public void finishEdit() {
        if (activity != null) {
            activity.finishEdit();
        }
    }

    public void setEditCallback(final ProgressListener listener) {
        if (activity != null) {
            activity.setEditCallback(listener);
        }
    }


    public int getLayoutRes() {
        return layoutRes;
    }

    public <T extends View> T findView(int id) {
        if (rootView2 == null) {
            return null;
        }
        return rootView2.findViewById(id);
    }

    protected void onLayoutReady(ViewGroup rootView2) {

    }

    protected void onRootViewCreated(ViewGroup rootView2) {

    }

    /**
     * Edit state 0 ends editing through finishEdit; any other state returns to the edit page
     * instead of leaving.
     */
    public void handleBack() {
        if (getEditState() == 0) {
            goBack();
        } else {
            //返回编辑页
            openEditPage();
        }
    }

    public void goBack() {
        finishEdit();
    }

    public void openEditPage() {
        if (activity != null) {
            activity.openEditPage();
        }
    }


    public void runOnUi(Runnable runnable) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(runnable);
        }
    }


    protected void setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BaseEditFragmentActivity) {
            activity = (BaseEditFragmentActivity) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // setLayoutRes must run before the view is created; with 0 the fragment gets no view and
        // findView returns null.
        if (layoutRes == 0) {
            LogUtil.log("root layout cannot be null");
            return null;
        }

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; the cast requires the layout root to be a ViewGroup.
        rootView2 = (ViewGroup) inflater.inflate(layoutRes, container, false);
        rootView2.getViewTreeObserver().addOnPreDrawListener(this);
        onRootViewCreated(rootView2);
        return rootView2;
    }


    @Override
    public boolean onPreDraw() {
        if (rootView2 != null) {
            onLayoutReady(rootView2);
        }
        // Removing the listener makes onLayoutReady fire only once; returning false cancels this
        // drawing pass, so changes made in onLayoutReady are drawn on the next one.
        rootView2.getViewTreeObserver().removeOnPreDrawListener(this);
        return false;
    }
}
