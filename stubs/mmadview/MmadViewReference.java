// Stand-in for the Open Measurement SDK copy inside the mmadbridge ad SDK (not served): weakreference.a, a weak reference to a view.
package mmadview;

import android.view.View;

import java.lang.ref.WeakReference;

public class MmadViewReference extends WeakReference<View> {
    public MmadViewReference(View view) {
        super(view);
    }
}
