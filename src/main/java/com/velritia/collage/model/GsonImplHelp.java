/*
 * Gson-backed BaseJson that turns a JSON array into a typed list, using one Gson instance kept for
 * all calls.
 */
package com.velritia.collage.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class GsonImplHelp extends BaseJson {

    private final Gson gson = new Gson();

    /**
     * Empty text gives null; malformed text throws JsonSyntaxException.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> List<T> toList(String json, Class<T> clazz) {
        // getParameterized builds List<clazz>, so the elements come out as clazz objects.
        return (List<T>) gson.fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
    }
}
