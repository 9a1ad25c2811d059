// Stand-in for the Open Measurement SDK copy inside the mmadbridge ad SDK (not served): internal.d with its foreground listener d.a.
package com.iab.omid.library.mmadbridge.internal;

public class d_2 {
    public interface a_2 {
        void a(boolean foreground);
    }
}
