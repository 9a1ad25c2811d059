package com.velritia.collage.util.ui;

import android.view.View;

/**
 * A click listener that drops clicks coming within ViewUtils' rapid-click window of the last
 * accepted one.
 */
public abstract class SingleClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View v) {
        // onClick is final, so every subclass gets the filter. Dropped clicks never reach
        // onSingleClick.
        if (!ViewUtils.isRapidClick()) {
            onSingleClick(v);
        }
    }

    public abstract void onSingleClick(View v);
}
