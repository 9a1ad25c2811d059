// Stand-in for the Open Measurement SDK copy inside the mmadbridge ad SDK (not served): devicevolume.b, which supplies the volume ratio calculator.
package mmadutil;

public class DisplayInfoProvider {
    public DisplayInfo provide() {
        return new DisplayInfo();
    }
}
