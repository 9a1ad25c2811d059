/*
 * Lazily created singleton, reached through d(), that starts and stops ad-session tracking and
 * relays two kinds of events. b(Context) must run before e() or f(), because both call the ticker
 * that b builds and would otherwise fail on a null field. e() registers with the b_2 manager,
 * calls its i(), starts the walker through r() and starts the ticker; f() stops them in reverse
 * order. As a d_2.a_2 listener, a(float) stores the value and pushes it to each session that c_2
 * lists; as an app-state observer, a(boolean) switches the walker between r() and p().
 */
package com.iab.omid.library.vungle.internal;

import android.content.Context;
import android.os.Handler;

import vungleutil.VungleAppStateObserver;
import vungleutil.VungleDisplayInfo;
import vungleutil.VungleDisplayInfoProvider;
import vungleutil.VungleTicker;
import vungleutil.VungleTickerFactory;

import com.iab.omid.library.vungle.adsession.q_2;

public class i_2 implements d_2.a_2, VungleAppStateObserver {
    /**
     * Single shared instance, built on the first d() call.
     */
    private static i_2 f;
    private final VungleDisplayInfoProvider c;
    private c_2 e;
    private float a = 0.0f;
    private VungleTicker d;
    private final VungleTickerFactory b;

    public i_2(VungleTickerFactory tickerFactory2, VungleDisplayInfoProvider displayInfoProvider2) {
        b = tickerFactory2;
        c = displayInfoProvider2;
    }

    /**
     * Fetches c_2's instance on first use and then reuses the cached one.
     */
    private c_2 a() {
        if (e == null) {
            e = c_2.e();
        }
        return e;
    }

    public static i_2 d() {
        if (f == null) {
            VungleDisplayInfoProvider displayInfoProvider2 = new VungleDisplayInfoProvider();
            VungleTickerFactory tickerFactory2 = new VungleTickerFactory();
            f = new i_2(tickerFactory2, displayInfoProvider2);
        }
        return f;
    }

    public void b(Context context) {
        VungleDisplayInfo displayInfo = c.provide();
        // The Handler binds to the calling thread's looper, so this must be called on a thread
        // that has one; the ticker also receives this object.
        d = b.create(new Handler(), context, displayInfo, this);
    }

    public float c() {
        return a;
    }

    public void e() {
        b_2.k().b(this);
        b_2.k().i();
        com.iab.omid.library.vungle.walking.a_2.q().r();
        d.start();
    }

    public void f() {
        com.iab.omid.library.vungle.walking.a_2.q().t();
        b_2 manager = b_2.k();
        manager.j();
        d.stop();
    }

    @Override
    public void a(float f) {
        // Cached first so c() reflects the newest value even if no session is open.
        a = f;
        for (q_2 session : a().a()) {
            session.f().b(f);
        }
    }

    @Override
    public void a(boolean z) {
        // true calls the walker's r(), the same call e() makes; false calls its p().
        if (z) {
            com.iab.omid.library.vungle.walking.a_2.q().r();
        } else {
            com.iab.omid.library.vungle.walking.a_2.q().p();
        }
    }
}
