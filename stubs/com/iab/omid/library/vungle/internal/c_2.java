// Stand-in for the Open Measurement SDK copy inside the vungle ad SDK (not served): internal.c, the registry of active ad sessions.
package com.iab.omid.library.vungle.internal;

import java.util.ArrayList;
import java.util.Collection;

import com.iab.omid.library.vungle.adsession.q_2;

public class c_2 {
    private static final c_2 b = new c_2();
    private final Collection<q_2> sessions = new ArrayList<>();

    public static c_2 e() {
        return b;
    }

    public Collection<q_2> a() {
        return sessions;
    }
}
