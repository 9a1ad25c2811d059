/*
 * Immutable holder created once per registered view: it wraps the view in a view-reference wrapper
 * and records the view class's canonical name, the ad-session context and an optional custom
 * reference id; getters a() to d() return them.
 */
package com.iab.omid.library.mmadbridge.internal;

import android.view.View;

import androidx.annotation.Nullable;

import mmadview.MmadViewReference;

public class e_2 {
    private final com.iab.omid.library.mmadbridge.adsession.i_2 c;
    private final String d;
    private final MmadViewReference a;
    private final String b;

    public e_2(View view, com.iab.omid.library.mmadbridge.adsession.i_2 adSessionContext, @Nullable String customReferenceId) {
        a = new MmadViewReference(view);
        // Taken once here, so later getters never touch the view again; getCanonicalName is null
        // for anonymous and local classes, so d() can return null.
        b = view.getClass().getCanonicalName();
        c = adSessionContext;
        d = customReferenceId;
    }

    public String a() {
        return d;
    }

    public com.iab.omid.library.mmadbridge.adsession.i_2 b() {
        return c;
    }

    public MmadViewReference c() {
        return a;
    }

    public String d() {
        return b;
    }
}
