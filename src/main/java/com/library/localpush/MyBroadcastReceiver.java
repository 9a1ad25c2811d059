/*
 * Starts the local-push background work through BGService.startBackground whenever a broadcast
 * reaches this receiver.
 */
package com.library.localpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        BGService.startBackground(context);
    }
}
