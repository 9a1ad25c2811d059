// Stand-in for the Open Measurement SDK copy inside the vungle ad SDK (not served): devicevolume.e, which makes the volume-setting observer.
package vungleutil;

import android.content.Context;
import android.os.Handler;

public class VungleTickerFactory {
    /**
     * All four arguments are ignored here, while the SDK's factory hands them to the observer it
     * builds.
     */
    public VungleTicker create(Handler handler, Context context, VungleDisplayInfo displayInfo, VungleAppStateObserver observer) {
        return new VungleTicker();
    }
}
