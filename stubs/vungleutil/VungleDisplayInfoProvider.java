// Stand-in for the Open Measurement SDK copy inside the vungle ad SDK (not served): devicevolume.b, which supplies the volume ratio calculator.
package vungleutil;

public class VungleDisplayInfoProvider {
    public VungleDisplayInfo provide() {
        return new VungleDisplayInfo();
    }
}
