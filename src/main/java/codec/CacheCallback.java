package codec;

import java.nio.charset.StandardCharsets;

// The codec of CacheStore values: text as UTF-8.
public class CacheCallback {

    /**
     * Subclasses return other types, so callers cast the result to what they expect.
     */
    public Object decode(byte[] data) {
        return new String(data, StandardCharsets.UTF_8);
    }

    public byte[] encode(String value) {
        return value.getBytes(StandardCharsets.UTF_8);
    }
}
