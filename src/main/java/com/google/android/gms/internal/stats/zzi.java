package com.google.android.gms.internal.stats;

import nullness.NotNull2;

/**
 * Unchecked exception type with an optional message; the message constructor takes a non-null
 * string.
 */
public final class zzi extends RuntimeException {
    public zzi() {
    }

    /**
     * The message is handed straight to RuntimeException and is not checked here.
     */
    public zzi(@NotNull2 String str) {
        super(str);
    }
}
