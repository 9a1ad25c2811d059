/*
 * Checks two things for both the mmadbridge copy and the vungle copy of the library. First, a
 * volume set through the i_2 singleton reaches every q_2 added to c_2's collection, and i_2
 * reports it back. Second, i_2's b, e, a and f calls switch a_2's walking state on and off.
 */
package com.iab.omid.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.iab.omid.library.mmadbridge.adsession.q_2;
import com.iab.omid.library.mmadbridge.internal.c_2;
import com.iab.omid.library.mmadbridge.internal.i_2;
import com.iab.omid.library.mmadbridge.walking.a_2;

@RunWith(RobolectricTestRunner.class)
public class OmidHubTest {

    @Test
    public void volumeChangeReachesEveryActiveSession() {
        q_2 m1 = new q_2(), m2 = new q_2();
        c_2.e().a().add(m1);
        c_2.e().a().add(m2);
        // Both sessions must be in the collection before the call, because the volume is pushed to
        // the sessions already there.
        i_2.d().a(0.25f);
        assertEquals(0.25f, m1.f().volume(), 0f);
        assertEquals(0.25f, m2.f().volume(), 0f);
        assertEquals(0.25f, i_2.d().c(), 0f);

        // The vungle classes keep their own singletons, so a session added here sees only the
        // vungle volume.
        com.iab.omid.library.vungle.adsession.q_2 v = new com.iab.omid.library.vungle.adsession.q_2();
        com.iab.omid.library.vungle.internal.c_2.e().a().add(v);
        com.iab.omid.library.vungle.internal.i_2.d().a(0.75f);
        assertEquals(0.75f, v.f().volume(), 0f);
        assertEquals(0.75f, com.iab.omid.library.vungle.internal.i_2.d().c(), 0f);
    }

    @Test
    public void startAndStopDriveTheTreeWalker() {
        i_2 m = i_2.d();
        // b gets the application before e, which the assertion that follows shows starts walking.
        m.b(RuntimeEnvironment.getApplication());
        m.e();
        assertTrue(a_2.q().isWalking());
        // a(false) stops walking and a(true) starts it again, while the setup from b is kept.
        m.a(false);
        assertFalse(a_2.q().isWalking());
        m.a(true);
        assertTrue(a_2.q().isWalking());
        m.f();
        assertFalse(a_2.q().isWalking());

        com.iab.omid.library.vungle.internal.i_2 v = com.iab.omid.library.vungle.internal.i_2.d();
        v.b(RuntimeEnvironment.getApplication());
        v.e();
        assertTrue(com.iab.omid.library.vungle.walking.a_2.q().isWalking());
        v.f();
        assertFalse(com.iab.omid.library.vungle.walking.a_2.q().isWalking());
    }
}
