// Stand-in for the Google Mobile Ads load error (no ads here).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
