// Stand-in for the ad library's native banner view: no ad ever loads, so it never calls back.
package com.litetools.ad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeView extends FrameLayout {

    public NativeView(Context context) {
        super(context);
    }

    public NativeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdId(String slot, String adId) {
    }

    public void fetchAd() {
    }

    public void setCallback(CallbackAdapter callback) {
    }

    public boolean hasLoaded() {
        return false;
    }

    public static class CallbackAdapter {
        public void onFirstShowAd() {
        }

        public void onClickedAd() {
        }
    }
}
