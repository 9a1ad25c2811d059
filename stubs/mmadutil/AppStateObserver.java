// Stand-in for the Open Measurement SDK copy inside the mmadbridge ad SDK (not served): devicevolume.c, the device-volume listener.
package mmadutil;

public interface AppStateObserver {
    void a(float volume);
}
