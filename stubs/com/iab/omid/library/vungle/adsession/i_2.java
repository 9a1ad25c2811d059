// Stand-in for the Open Measurement SDK copy inside the vungle ad SDK (not served): adsession.FriendlyObstructionPurpose.
package com.iab.omid.library.vungle.adsession;

public enum i_2 {
}
