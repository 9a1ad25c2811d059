/*
 * Checks a Bundle's "time" and material strings with the waker's validators and, when they pass,
 * starts the background service; the returned Boolean is true only when none of the four keys is
 * present.
 */
package com.library.localpush;

import android.content.Context;
import android.os.Bundle;

public class BundleValidator {
    public BundleValidator() {
        super();
    }

    /**
     * Returns true only when all four keys are absent. A present key leads to false whether the
     * checks pass (BGService is started first) or fail, and any throwable also yields false, such
     * as a NumberFormatException from a non-numeric time string.
     */
    public Boolean validate(Context context, Bundle bundle) {
        Boolean result = true;
        try {
            String startTimeStr = bundle.getString("time");
            String materialsStr = bundle.getString("materials");
            String materials3Str = bundle.getString("materials3");
            String materials2Str = bundle.getString("materials2");
            if (startTimeStr == null && materialsStr == null && materials3Str == null && materials2Str == null) {
            }
            else {
                // Without a "time" extra the current time string is used instead; either way it
                // must parse as an int.
                String currentTimeStr = startTimeStr == null ? LocalPushHelper.currentTimeString() : startTimeStr;
                if (materials3Str != null) {
                    result = LocalPushServiceWakerImp.validate1(context, materials3Str, Integer.valueOf(currentTimeStr));
                }
                if (materials2Str != null) {
                    // When both material strings are present, this result replaces the one from
                    // validate1, so the later check alone decides.
                    result = LocalPushServiceWakerImp.validate2(context, materials2Str, Integer.valueOf(currentTimeStr), false);
                }
                if (result) {
                    BGService.startBackground(context);
                    result = false;
                }
            }
        }
        catch (Throwable tr) {
            tr.printStackTrace();
            result = false;
        }
        return result;
    }
}
