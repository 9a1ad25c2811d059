// Stand-in for the Open Measurement SDK copy inside the mmadbridge ad SDK (not served): adsession.FriendlyObstructionPurpose.
package com.iab.omid.library.mmadbridge.adsession;

public enum i_2 {
}
