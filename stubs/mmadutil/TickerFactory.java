// Stand-in for the Open Measurement SDK copy inside the mmadbridge ad SDK (not served): devicevolume.e, which makes the volume-setting observer.
package mmadutil;

import android.content.Context;
import android.os.Handler;

public class TickerFactory {
    public Ticker create(Handler handler, Context context, DisplayInfo displayInfo, AppStateObserver observer) {
        return new Ticker();
    }
}
