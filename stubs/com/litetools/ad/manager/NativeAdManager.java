// Stand-in for the ad library's native ad preloader: no ad ever loads.
package com.litetools.ad.manager;

public class NativeAdManager {
    private static final NativeAdManager INSTANCE = new NativeAdManager();

    public static NativeAdManager getInstance(String slot, String adId) {
        return INSTANCE;
    }

    public void fetchAd() {
    }
}
