package com.velritia.collage.model;

import java.util.List;

/**
 * Parses a JSON array into a list of the given type.
 */
public abstract class BaseJson {

    /**
     * Builds a new Gson-backed parser on each call; nothing is cached.
     */
    public static BaseJson get() {
        return new GsonImplHelp();
    }

    public abstract <T> List<T> toList(String json, Class<T> clazz);
}
