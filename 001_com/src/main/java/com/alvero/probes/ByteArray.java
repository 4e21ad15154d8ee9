/*
 * Growable byte buffer: add appends one byte, and getBytes returns an exact-length copy of what
 * was added.
 */
package com.alvero.probes;

final class ByteArray {
    private byte[] buffer;
    private int size;

    public ByteArray(int initialCapacity) {
        buffer = new byte[initialCapacity];
    }

    public void add(byte b) {
        // When full, the capacity doubles, for example from 16 to 32, keeping the bytes written so
        // far.
        if (size == buffer.length) {
            byte[] newBuff = new byte[buffer.length * 2];
            System.arraycopy(buffer, 0, newBuff, 0, size);
            buffer = newBuff;
        }
        buffer[size++] = b;
    }

    public byte[] getBytes() {
        byte[] buff = new byte[size];
        System.arraycopy(buffer, 0, buff, 0, size);
        return buff;
    }
}
