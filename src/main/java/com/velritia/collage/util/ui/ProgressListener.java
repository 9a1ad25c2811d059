package com.velritia.collage.util.ui;

/**
 * The edit callback a fragment hands to its edit host.
 */
public interface ProgressListener {
}
