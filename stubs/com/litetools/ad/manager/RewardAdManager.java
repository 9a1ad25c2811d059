// Stand-in for the ad library's rewarded-ad manager: no ad ever loads; loading and showing fail on
// the main thread, as the library reports them.
package com.litetools.ad.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;

public class RewardAdManager {
    private static final RewardAdManager INSTANCE = new RewardAdManager();

    public static RewardAdManager getInstance() {
        return INSTANCE;
    }

    public boolean canShow() {
        return false;
    }

    public void loadRewardAd(RewardedAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onRewardedAdFailedToLoad(new LoadAdError()));
    }

    public void showRewardAd(Activity activity, String where, RewardedAdActionListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onRewardedAdFailedToShow(new AdError()));
    }

    public interface RewardedAdLoadListener {
        void onRewardedAdLoaded();

        void onRewardedAdFailedToLoad(LoadAdError error);
    }

    public interface RewardedAdActionListener {
        void onRewardedAdOpened();

        void onRewardedAdClosed();

        void onRewardedAdFailedToShow(AdError error);

        void onUserEarnedReward(RewardItem item);
    }
}
