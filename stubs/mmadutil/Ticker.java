// Stand-in for the Open Measurement SDK copy inside the mmadbridge ad SDK (not served): devicevolume.d, the observer of the volume setting (plain: reports no change).
package mmadutil;

public class Ticker {
    public void start() {
    }

    public void stop() {
    }
}
