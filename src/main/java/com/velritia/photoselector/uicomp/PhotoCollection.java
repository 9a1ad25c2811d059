package com.velritia.photoselector.uicomp;

import android.content.Context;

import java.util.List;

/**
 * A named collection (album) of photos; its cover is its first photo.
 */
public class PhotoCollection {

    private final String name;
    private final List<PhotoItem> photos;

    public PhotoCollection(String name, List<PhotoItem> photos) {
        this.name = name;
        // The list is kept as passed, so later changes made by the caller show up here.
        this.photos = photos;
    }

    public String getName() {
        return name;
    }

    public List<PhotoItem> getPhotos() {
        return photos;
    }

    public String getCover(Context context) {
        // An empty collection has no cover and yields null.
        return photos.isEmpty() ? null : photos.get(0).getPath();
    }
}
