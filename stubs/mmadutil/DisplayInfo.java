// Stand-in for the Open Measurement SDK copy inside the mmadbridge ad SDK (not served): devicevolume.a, the volume ratio calculator (plain: the ticker reads no volume).
package mmadutil;

public class DisplayInfo {
}
