package com.velritia.collagemaker;

/** The app's binding-resource ids; no layout declares variables, so only "_all" (0) exists. */
public class BR {
    /**
     * Id 0 stands for all variables at once in binding notifications.
     */
    public static final int _all = 0;
}
