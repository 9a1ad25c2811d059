/*
 * JSONObject subclass whose put overloads for double, Object and boolean rethrow JSONException
 * wrapped in RuntimeException, so callers need no checked-exception handling; the other put
 * overloads behave as in JSONObject.
 */
package com.prisavia.billinglib;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 将 JSONException 转为非受检异常
 */
public class SafeJsonObject extends JSONObject
{
    @Override
    public JSONObject put(String name, double value) {
        try {
            return super.put(name, value);
        } catch (JSONException e) {
            // For the double overload, JSONObject rejects NaN and infinite values, which now
            // surface as an unchecked exception.
            throw new RuntimeException(e);
        }
    }

    @Override
    public JSONObject put(String name, Object value) {
        try {
            return super.put(name, value);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public JSONObject put(String name, boolean value) {
        try {
            return super.put(name, value);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
