package com.velritia.collage;

import android.provider.MediaStore;

import org.robolectric.Robolectric;

import mediastore.FolderMediaStore;

/**
 * The app as Robolectric starts it (Robolectric takes Test + the manifest's application class): the
 * device's media store is the folder stand-in.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        super.onCreate();
        Robolectric.setupContentProvider(FolderMediaStore.class, MediaStore.AUTHORITY);
    }
}
