// Stand-in for the Open Measurement SDK copy inside the mmadbridge ad SDK (not served): internal.b, the app foreground observer (plain: never reports a change).
package com.iab.omid.library.mmadbridge.internal;

public class b_2 {
    private static final b_2 a = new b_2();

    public static b_2 k() {
        return a;
    }

    public void b(d_2.a_2 listener) {
    }

    public void i() {
    }

    public void j() {
    }
}
