// Stand-in for the Google Mobile Ads error type (no ads here).
package com.google.android.gms.ads;

public class AdError {
}
