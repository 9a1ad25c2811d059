// Stand-in for the Open Measurement SDK copy inside the vungle ad SDK (not served): devicevolume.a, the volume ratio calculator (plain: the ticker reads no volume).
package vungleutil;

public class VungleDisplayInfo {
}
