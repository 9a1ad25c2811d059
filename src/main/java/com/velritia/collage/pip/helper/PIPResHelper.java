/*
 * Loads the saved frame list from a CacheStore once, when first used, and rewrites it each time a
 * frame is added. The store's root path is also where PIPResDownloader unpacks frames.
 */
package com.velritia.collage.pip.helper;

import com.google.gson.Gson;
import com.velritia.collage.App;
import com.velritia.collage.model.BaseJson;
import com.velritia.collage.model.PIPResInfo;
import com.velritia.collage.util.cache.CacheStore;

import java.util.ArrayList;
import java.util.List;

import codec.CacheCallback;

/**
 * The downloaded PIP frames: each unpacked in its folder under the manager's root, the list kept as
 * JSON under ARCHIVE_KEY.
 */
public class PIPResHelper {
    private static final String ARCHIVE_KEY = "pip_res_archive";
    private static PIPResHelper instance;

    private final CacheStore manager;
    private final List<PIPResInfo> resInfos = new ArrayList<>();

    public static synchronized PIPResHelper getInstance() {
        if (instance == null) {
            instance = new PIPResHelper();
        }
        return instance;
    }

    private PIPResHelper() {
        manager = new CacheStore(App.getAppContext(), "PIPResHelper");
        // Null when nothing was saved, which leaves the list empty.
        String json = (String) manager.get(ARCHIVE_KEY, new CacheCallback());
        if (json != null) {
            resInfos.addAll(BaseJson.get().toList(json, PIPResInfo.class));
        }
    }

    public CacheStore getManager() {
        return manager;
    }

    public List<PIPResInfo> getResInfos() {
        // A copy, so callers can't change the stored list.
        return new ArrayList<>(resInfos);
    }

    public PIPResInfo getResInfoById(int resId) {
        // Returns the first match. After a frame is downloaded again, that first match is the
        // newest copy.
        for (PIPResInfo info : resInfos) {
            if (info.resId == resId) {
                return info;
            }
        }
        return null;
    }

    // The newest frame comes first.
    public void addResInfo(PIPResInfo info) {
        // Duplicates of the same res id are not removed.
        resInfos.add(0, info);
        // The whole list is rewritten as JSON on each add.
        manager.put(ARCHIVE_KEY, new Gson().toJson(resInfos), new CacheCallback());
    }
}
