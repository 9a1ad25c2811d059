/*
 * Holds two parallel lists of Integer-to-Bitmap maps in one process-wide instance, one pair per
 * index. addBitmapMaps appends a pair, getPrimaryMap and getSecondaryMap return the map at an
 * index, removeMapsAt drops both maps at an index, and clearAll empties both lists. The lists stay
 * aligned only as long as callers add and remove in matching order.
 */
package com.velritia.collage.global;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;

public class CacheManager {

    private static CacheManager instance;

    private ArrayList<HashMap<Integer, Bitmap>> primaryBitmapMaps;
    private ArrayList<HashMap<Integer, Bitmap>> secondaryBitmapMaps;

    public static CacheManager getInstance() {
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    instance = new CacheManager();
                }
            }
        }
        return instance;
    }

    public CacheManager() {
        primaryBitmapMaps = new ArrayList<>();
        secondaryBitmapMaps = new ArrayList<>();
    }

    public void addBitmapMaps(HashMap<Integer, Bitmap> subMap, HashMap<Integer, Bitmap> subMap2) {
        primaryBitmapMaps.add(subMap);
        secondaryBitmapMaps.add(subMap2);
    }

    public void clearAll() {
        if (primaryBitmapMaps != null) {
            primaryBitmapMaps.clear();
        }
        if (secondaryBitmapMaps != null) {
            secondaryBitmapMaps.clear();
        }

    }

    /**
     * An out-of-range index appends a new empty map at the end, not at that index: with two maps,
     * asking for index 5 returns a new map stored at index 2, and asking for 5 again creates yet
     * another.
     */
    public HashMap<Integer, Bitmap> getPrimaryMap(int index) {
        HashMap<Integer, Bitmap> map1 = null;
        if (primaryBitmapMaps.size() > index) {
            map1 = primaryBitmapMaps.get(index);
        } else {
            map1 = new HashMap<Integer, Bitmap>();
            primaryBitmapMaps.add(map1);
        }
        return map1;
    }

    public HashMap<Integer, Bitmap> getSecondaryMap(int index) {
        HashMap<Integer, Bitmap> map2 = null;
        if (secondaryBitmapMaps.size() > index) {
            map2 = secondaryBitmapMaps.get(index);
        } else {
            map2 = new HashMap<Integer, Bitmap>();
            secondaryBitmapMaps.add(map2);
        }
        return map2;
    }

    /**
     * Removal shifts later maps down, so the pair that was at index + 1 is afterwards at index.
     */
    public void removeMapsAt(int index) {
        if (secondaryBitmapMaps.size() > index) {
            secondaryBitmapMaps.remove(index);
        }
        if (primaryBitmapMaps.size() > index) {
            primaryBitmapMaps.remove(index);
        }
    }

}
