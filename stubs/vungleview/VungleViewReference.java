// Stand-in for the Open Measurement SDK copy inside the vungle ad SDK (not served): weakreference.a, a weak reference to a view.
package vungleview;

import android.view.View;

import java.lang.ref.WeakReference;

public class VungleViewReference extends WeakReference<View> {
    public VungleViewReference(View view) {
        super(view);
    }
}
