/*
 * Downloads a filter group's data from Firebase Storage, parses it and registers it with
 * FilterManager. Results come back through DownloadCallback: onLoaded after a successful parse and
 * registration, onLoadFailed on a download error, a parse exception or a null parse result.
 */
package com.velritia.collage.filter;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.StorageReference;
import com.velritia.collage.util.ConfigManager;

public class FilterDownloader {
    private static FilterDownloader instance;

    /**
     * Created lazily on the first call; later calls return the same object.
     */
    public static FilterDownloader getInstance() {
        if (instance == null) {
            synchronized (FilterDownloader.class) {
                if (instance == null) {
                    instance = new FilterDownloader();
                }
            }
        }
        return instance;
    }

    public void loadFilter(final FilterGroup group, final DownloadCallback callback) {
        // The limit is 2 MiB (1024 × 1024 × 2 = 2,097,152 bytes) despite the name; getBytes fails
        // for a larger object, which ends in onLoadFailed.
        final long ONE_MEGABYTE = 1024 * 1024 *2;
        // downloadUrl is used as a child path under the storage root, not as a full URL.
        StorageReference gsReference = ConfigManager.getInstance().getStorage().getReference().child(group.downloadUrl);
        gsReference.getBytes(ONE_MEGABYTE).addOnSuccessListener(new OnSuccessListener<byte[]>() {
            @Override
            public void onSuccess(byte[] bytes) {
                try {
                    FilterGroup loadedGroup = FilterJsonParser.loadCachedGroup(bytes, group);
                    // A null parse result is reported as a load failure, and the group is not added.
                    if(loadedGroup != null) {
                        FilterManager.getInstance().addGroup(loadedGroup);
                        if (callback != null) {
                            callback.onLoaded(loadedGroup);
                        }
                    } else if (callback != null) {
                        callback.onLoadFailed(group);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onLoadFailed(group);
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // A null callback is allowed everywhere, and the download then runs without
                // notifying anyone.
                if (callback != null) {
                    callback.onLoadFailed(group);
                }
            }
        });
    }


    public interface DownloadCallback {
        void onLoaded(FilterGroup group);

        void onLoadFailed(FilterGroup group);
    }
}
