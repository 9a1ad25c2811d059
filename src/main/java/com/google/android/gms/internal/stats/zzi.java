package com.google.android.gms.internal.stats;

import javax.annotation.CheckForNull;

/**
 * Unchecked exception type with an optional message; the message constructor takes a string that
 * may be null.
 */
public final class zzi extends RuntimeException {
    public zzi() {
    }

    /**
     * The message is handed straight to RuntimeException and is not checked here.
     */
    public zzi(@CheckForNull String str) {
        super(str);
    }
}
