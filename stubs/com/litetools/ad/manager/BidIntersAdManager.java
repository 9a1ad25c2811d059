// Stand-in for the ad library's interstitial manager: no ad ever loads, so none can show.
package com.litetools.ad.manager;

import android.app.Activity;

public class BidIntersAdManager {
    private static final BidIntersAdManager INSTANCE = new BidIntersAdManager();

    public static BidIntersAdManager getInstance() {
        return INSTANCE;
    }

    public void requestInterstitialAd() {
    }

    public boolean canShow() {
        return false;
    }

    public boolean canShowNoLimit() {
        return false;
    }

    public void showInterstitialAd(Activity activity, String where) {
    }
}
