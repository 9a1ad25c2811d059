/*
 * Extends the support ViewPager with two touch tweaks. While it shows item 0 with no child views
 * attached, it returns false from both intercept and touch handling so the events go elsewhere. An
 * onlyPageScroll flag, true by default, keeps stock scrolling; after setOnlyPageScroll(false),
 * canScroll reports every nested child as able to scroll.
 */
package com.velritia.collage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

public class SafeViewPager extends ViewPager {
    public SafeViewPager(@NonNull Context context) {
        super(context);
    }

    public SafeViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean onlyPageScroll = true;

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // ViewPager asks canScroll about itself and its nested children. With the flag cleared,
        // any view other than the pager answers true, so the pager leaves the drag to that child
        // instead of swiping pages.
        if (onlyPageScroll || v == this){
            return super.canScroll(v, checkV, dx, x, y);
        } else {
            return true;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        //不拦截 children view的touch事件
        if (getCurrentItem() == 0 && getChildCount() == 0) {
            // Returning false here and in onTouchEvent means an empty pager on its first item
            // neither claims nor consumes the gesture.
            return false;
        }else{
            return super.onInterceptTouchEvent(ev);
        }
    }

    //不拦截 ViewPager 子view的 Touch事件传递
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getCurrentItem() == 0 && getChildCount() == 0) {
            return false;
        }else{
            return super.onTouchEvent(ev);
        }
    }


    public void setOnlyPageScroll(boolean onlyPageScroll) {
        this.onlyPageScroll = onlyPageScroll;
    }
}
