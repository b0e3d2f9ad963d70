package com.sb.sdk.sipmanager.util.common;

import java.nio.ByteBuffer;

/**
 * Reads big-endian (network order) values from a byte array, front to back.
 */
public final class ByteUnpacker {
    private final ByteBuffer buffer;

    private ByteUnpacker(byte[] data) {
        buffer = ByteBuffer.wrap(data);
    }

    public static ByteUnpacker wrap(byte[] data) {
        return new ByteUnpacker(data);
    }

    public int readByte() {
        return buffer.get() & 0xff;
    }

    public short readShort() {
        return buffer.getShort();
    }

    public int readInt() {
        return buffer.getInt();
    }

    public int remaining() {
        return buffer.remaining();
    }

    /**
     * The next count bytes.
     */
    public byte[] readBytes(int count) {
        byte[] out = new byte[count];
        buffer.get(out);
        return out;
    }

    /**
     * The whole wrapped array, whatever has been read.
     */
    public byte[] array() {
        return buffer.array();
    }
}
