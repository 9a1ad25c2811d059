package com.library.localpush;

/**
 * The local push read from its asset: what the notification shows and the minutes left until it is due.
 */
public class PushConfig {
    public String title;
    public String message;
    public String iconPath;
    public String soundPath;
    /**
     * Whole minutes, truncated, counted once when the config is loaded.
     */
    public long minutesLeft;
}
