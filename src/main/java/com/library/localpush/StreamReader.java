package com.library.localpush;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * A wrapper around an {@link InputStream} that allows it to be read as a little-
 * or big-endian.
 */
public final class StreamReader {

    /**
     * Null until reset is called; every read method dereferences it, so the no-arg constructor
     * leaves the reader unusable until then.
     */
    private InputStream input;
    private boolean bigEndian;
    /**
     * Bytes consumed or skipped since the last reset. It counts what was consumed even when a read
     * then throws EOFException.
     */
    private int position;

    public StreamReader() {
    }

    public StreamReader(InputStream input, boolean bigEndian) {
        reset(input, bigEndian);
    }

    /**
     * Closing twice is harmless because input becomes null after the first call. Close errors are
     * swallowed so that the reset below still happens.
     */
    public final void close() {
        if (input == null) {
            return;
        }
        try {
            input.close();
        } catch (IOException e) {
            // Do nothing.
        }
        reset((InputStream) null, false);
    }

    public final int available() throws IOException {
        return input.available();
    }

    public final int getPosition() {
        return position;
    }

    public final InputStream getInput() {
        return input;
    }

    public final boolean isBigEndian() {
        return bigEndian;
    }

    /**
     * Reads a single byte of data.
     */
    public final int readByte() throws IOException {
        return readUnsigned(1);
    }

    /**
     * Reads a number of bytes from the wrapped stream.
     *
     * @param length The number of bytes to read.
     * @return The read bytes.
     * @throws EOFException If fewer than {@code length} bytes were read.
     */
    public final byte[] readBytes(int length) throws IOException {
        // A single read call may return fewer bytes than are available, so a short read throws
        // even before the true end of the stream. If that call returns -1 at end of stream,
        // position is decreased by one.
        byte[] bytes = new byte[length];
        int count = input.read(bytes);
        position += count;
        if (count != length) {
            throw new EOFException();
        }
        return bytes;
    }

    /**
     * Reads a single int of data.
     *
     * @return The read int.
     * @throws EOFException If there is not an int's worth of data left in the
     *     stream.
     */
    public final int readInt() throws IOException {
        return readUnsigned(4);
    }

    /**
     * Reads the given number of bytes (at most four) as an int.
     *
     * @return The read value.
     * @throws EOFException If there is not the requested number of bytes left in
     *     the stream.
     */
    public final int readUnsigned(int bytes) throws IOException {
        // More than four bytes would shift past the 32-bit int. With four bytes a high byte of
        // 0x80 or above yields a negative int, so "unsigned" holds only for one to three bytes.
        // Zero bytes returns 0 without reading.
        if (bytes < 0 || bytes > 4) {
            throw new IllegalArgumentException();
        }
        int value = 0;
        if (bigEndian) {
            // The first byte read takes the highest position. For example, with two bytes 0x12
            // then 0x34 the shifts are 8 and 0, giving 0x1234.
            int shift = (bytes - 1) * 8;
            while (shift >= 0) {
                int count = input.read();
                if (count == -1) {
                    throw new EOFException();
                }
                position++;
                value |= count << shift;
                shift -= 8;
            }
        } else {
            int i = 0;
            byte[] array = new byte[1];
            while (i < bytes) {
                // A zero-length read is retried without advancing i, so the loop ends only on a
                // full byte or at end of stream.
                int count = input.read(array);
                if (count == -1) {
                    throw new EOFException();
                }
                if (count > 0) {
                    // Masking drops Java's sign extension. Without it, byte 0xFF would become -1
                    // and set every higher bit.
                    int val = array[0] & 0xFF;
                    position++;
                    // The first byte is least significant. For example, 0x34 then 0x12 gives
                    // 0x1234.
                    value |= val << (i * 8);
                    i++;
                }
            }
        }
        return value;
    }

    /**
     *
     * @param intarray the int array to read onto
     * @param offset the offset within intarray to start reading
     * @param length number of ints to read
     * Read the number of ints specified by length and place them in intarray starting at offset.
     */
    public final void readIntsInto(int[] intarray, int offset, int length) throws IOException {
        // Each element uses the current byte order. On EOF the earlier elements stay written and
        // offset no longer matters. An index past the array end throws after those reads.
        while (length > 0) {
            intarray[offset] = readInt();
            --length;
            ++offset;
        }
    }

    /**
     *
     * @param length number of ints to read.
     * @return an array of ints that was read.
     */
    public final int[] readInts(int length) throws IOException {
        int[] intarray = new int[length];
        readIntsInto(intarray, 0, length);
        return intarray;
    }

    /**
     * Reads a single short of data.
     *
     * @return The read short.
     * @throws EOFException If there is not a short's worth of data left in the
     *     stream.
     */
    public final int readShort() throws IOException {
        return readUnsigned(2);
    }

    /**
     * Position restarts at zero even when the same stream is passed again.
     */
    public final void reset(InputStream newInput, boolean newBigEndian) {
        this.input = newInput;
        this.bigEndian = newBigEndian;
        this.position = 0;
    }

    public final void setBigEndian(boolean newBigEndian) {
        this.bigEndian = newBigEndian;
    }

    /**
     * Skips the specified number of bytes.
     *
     * @param count The number of bytes to skip.
     * @throws EOFException If the end of the stream is reached.
     */
    public final void skipBytes(int count) throws IOException {
        if (count <= 0) {
            return;
        }
        // skip may return fewer bytes than asked for, or zero, before the end. Either case is
        // reported as EOF after position has already been advanced.
        long skipped = input.skip(count);
        position += skipped;
        if (skipped != count) {
            throw new EOFException();
        }
    }

    /**
     * Skips a single int of data.
     *
     * @throws EOFException If there is not an int's worth of data left in the
     *     stream.
     */
    public final void skipInt() throws IOException {
        skipBytes(4);
    }

}
