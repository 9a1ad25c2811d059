/*
 * Lazily created singleton, reached through d(), that starts and stops ad-session tracking and
 * relays two kinds of events. b(Context) must run before e() or f(), since both use the ticker it
 * builds. e() registers with the b_2 manager, calls its i(), starts the walker through r() and
 * starts the ticker; f() undoes these in reverse order. As a d_2.a_2 listener, a(float) stores the
 * value and pushes it to every session from c_2. As an app-state observer, a(boolean) switches the
 * walker between r() and p().
 */
package com.iab.omid.library.mmadbridge.internal;

import android.content.Context;
import android.os.Handler;

import mmadutil.AppStateObserver;
import mmadutil.DisplayInfo;
import mmadutil.DisplayInfoProvider;
import mmadutil.Ticker;
import mmadutil.TickerFactory;

import com.iab.omid.library.mmadbridge.adsession.q_2;

public class i_2 implements d_2.a_2, AppStateObserver {
    /**
     * Single shared instance, built on the first d() call.
     */
    private static i_2 f;
    private final DisplayInfoProvider c;
    private c_2 e;
    private float a = 0.0f;
    private Ticker d;
    private final TickerFactory b;


    /**
     * Public, so callers can supply their own ticker factory and display-info provider instead of
     * those that d() creates.
     */
    public i_2(TickerFactory tickerFactory2, DisplayInfoProvider displayInfoProvider2) {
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
            DisplayInfoProvider displayInfoProvider2 = new DisplayInfoProvider();
            TickerFactory tickerFactory2 = new TickerFactory();
            f = new i_2(tickerFactory2, displayInfoProvider2);
        }
        return f;
    }

    public void b(Context context) {
        DisplayInfo displayInfo = c.provide();
        // The ticker gets this object as its last argument and a Handler bound to the calling
        // thread's looper, so b must run on a thread that has one.
        d = b.create(new Handler(), context, displayInfo, this);
    }

    public float c() {
        return a;
    }

    public void e() {
        b_2.k().b(this);
        b_2.k().i();
        com.iab.omid.library.mmadbridge.walking.a_2.q().r();
        d.start();
    }

    public void f() {
        com.iab.omid.library.mmadbridge.walking.a_2.q().t();
        b_2 manager = b_2.k();
        manager.j();
        d.stop();
    }

    @Override
    public void a(float f) {
        // Stored before forwarding so that c() returns the latest value even when no sessions
        // exist.
        a = f;
        for (q_2 session : a().a()) {
            session.f().b(f);
        }
    }

    @Override
    public void a(boolean z) {
        // true calls the walker's r(), the same call e() makes; false calls its p().
        if (z) {
            com.iab.omid.library.mmadbridge.walking.a_2.q().r();
        } else {
            com.iab.omid.library.mmadbridge.walking.a_2.q().p();
        }
    }
}
