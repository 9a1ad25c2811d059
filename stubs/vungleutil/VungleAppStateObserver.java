// Stand-in for the Open Measurement SDK copy inside the vungle ad SDK (not served): devicevolume.c, the device-volume listener.
package vungleutil;

public interface VungleAppStateObserver {
    void a(float volume);
}
