// Stand-in for the Google Mobile Ads reward (never given here: no ad loads).
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    String getType();
}
