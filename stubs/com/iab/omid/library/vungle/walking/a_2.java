// Stand-in for the Open Measurement SDK copy inside the vungle ad SDK (not served): walking.TreeWalker (plain: walks no views, only keeps whether it runs).
package com.iab.omid.library.vungle.walking;

public class a_2 {
    private static final a_2 a = new a_2();
    private boolean walking;

    public static a_2 q() {
        return a;
    }

    public void r() {
        walking = true;
    }

    public void t() {
        walking = false;
    }

    public void p() {
        walking = false;
    }

    public boolean isWalking() {
        return walking;
    }
}
