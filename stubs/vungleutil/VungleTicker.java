// Stand-in for the Open Measurement SDK copy inside the vungle ad SDK (not served): devicevolume.d, the observer of the volume setting (plain: reports no change).
package vungleutil;

public class VungleTicker {
    public void start() {
    }

    public void stop() {
    }
}
