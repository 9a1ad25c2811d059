package codec;

import android.graphics.BitmapFactory;

// Reads CacheStore files as bitmaps (null when the bytes are no image).
public class BitmapCallback extends CacheCallback {

    /**
     * Decodes to a Bitmap where the base class returns a String.
     */
    @Override
    public Object decode(byte[] data) {
        // Decodes the whole array from offset 0.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
