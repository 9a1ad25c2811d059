package com.velritia.collage;

import android.provider.MediaStore;

import com.velritia.collage.util.ui.ViewUtils;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import mediastore.FolderMediaStore;

/**
 * The app as Robolectric starts it (Robolectric takes Test + the manifest's application class): the
 * device's media store is the folder stand-in, and the double-tap guard, which reads the real clock,
 * forgets the previous test's last tap.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        super.onCreate();
        // Registers the folder media store under MediaStore's authority, so media queries in tests
        // reach it.
        Robolectric.setupContentProvider(FolderMediaStore.class, MediaStore.AUTHORITY);
        // Resetting to 0 keeps the first tap of a test from counting as a double tap.
        ReflectionHelpers.setStaticField(ViewUtils.class, "lastClickTime", 0L);
    }
}
