package com.velritia.collage.model;

/**
 * Where a resource lives: bundled in assets, downloaded to files, or only listed online. The
 * ordinal is written to parcels.
 */
public enum EResType {
    /**
     * The ordinal goes into parcels, so reordering or inserting constants changes what is read
     * back.
     */
    ASSET, NETWORK, ONLINE
}
