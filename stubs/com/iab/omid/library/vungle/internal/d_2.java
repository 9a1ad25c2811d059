// Stand-in for the Open Measurement SDK copy inside the vungle ad SDK (not served): internal.d with its foreground listener d.a.
package com.iab.omid.library.vungle.internal;

public class d_2 {
    public interface a_2 {
        void a(boolean foreground);
    }
}
