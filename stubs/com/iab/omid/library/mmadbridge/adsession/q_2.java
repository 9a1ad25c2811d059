// Stand-in for the Open Measurement SDK copy inside the mmadbridge ad SDK (not served): the AdSession implementation, f() = its state publisher.
package com.iab.omid.library.mmadbridge.adsession;

public class q_2 {
    private final Publisher a = new Publisher();

    public Publisher f() {
        return a;
    }

    /** Stands for publisher.AdSessionStatePublisher; keeps the device volume it was told. */
    public static class Publisher {
        private float volume;

        public void b(float f) {
            volume = f;
        }

        public float volume() {
            return volume;
        }
    }
}
