/*
 * Writes and reads length-prefixed byte arrays on a FileChannel at its current position, looping
 * until every byte has gone through. A record is a 4-byte big-endian length followed by the data.
 * For example, a 3-byte array takes 7 bytes and leaves the position 7 further on, so records can
 * be written and read back one after another.
 */
package com.midavel.tools.io;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class IoUtils {

    /**
     * Writes data at the channel's position as a 4-byte length in ByteBuffer's default (big-endian)
     * order followed by the bytes themselves.
     */
    public static void serializeByteArray(FileChannel channel, byte[] data) throws IOException {
        // Integer.SIZE / Byte.SIZE is 4, the size of one int.
        final ByteBuffer lengthBuffer = ByteBuffer.allocate(Integer.SIZE / Byte.SIZE);
        lengthBuffer.putInt(data.length);
        // putInt moved the position to the end. Rewinding makes the 4 bytes remaining so
        // writeFully sends them.
        lengthBuffer.rewind();
        writeFully(channel, lengthBuffer);
        writeFully(channel, ByteBuffer.wrap(data));
    }

    /**
     * Reads back what serializeByteArray wrote, from the channel's position.
     */
    public static byte[] deserializeByteArray(FileChannel channel) throws IOException {
        final ByteBuffer lengthBuffer = ByteBuffer.allocate(Integer.SIZE / Byte.SIZE);
        readFully(channel, lengthBuffer);
        // readFully left the position at 4, so the rewind is needed before getInt reads from index
        // 0.
        lengthBuffer.rewind();

        final int length = lengthBuffer.getInt();

        // A length read from corrupt or foreign data can be negative. It is rejected here before
        // new byte[] would throw NegativeArraySizeException.
        if (length < 0) {
            throw new IOException(String.format("negative byte array length: %s", length));
        }

        final byte[] data = new byte[length];
        readFully(channel, ByteBuffer.wrap(data));
        return data;
    }

    private static void writeFully(FileChannel channel, ByteBuffer buffer) throws IOException {
        // A single write may transfer only part of the buffer, so the loop repeats until nothing
        // remains.
        while (buffer.hasRemaining()) {
            channel.write(buffer);
        }
    }

    private static void readFully(FileChannel channel, ByteBuffer buffer) throws IOException {
        while (buffer.hasRemaining()) {
            // A read returning -1 means the file ended mid-record. The message then reports how
            // many bytes were still missing.
            if (channel.read(buffer) < 0) {
                throw new EOFException(String.format("expected %s more bytes", buffer.remaining()));
            }
        }
    }
}
