/*
 * Builds a UUID from a 16-byte array on the heap. The first eight bytes become the most
 * significant half and the last eight the least, each read big-endian.
 */
package com.alvero.codec.value;

import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

import java.util.UUID;

public class UuidBytesReader extends DefaultValueReader {
  public UuidBytesReader(@NotNull ClassMetadata info) {
    super(info, new UUID(0, 0));
  }

  @Nullable2
  public UUID readUuid(@NotNull Heap heap, int addr) {
    byte[] bytes = heap.getByteArray(addr, false);
    // No array gives the all-zero default UUID, but an array of any length other than 16 gives
    // null.
    if (bytes == null) return (UUID)defaultValue;
    if (bytes.length != 16) return null;
    long mostSigBits = 0;
    for (int i = 0; i < 8; i++) {
      // Example: bytes 0 to 7 of 00 00 00 00 00 00 01 02 give mostSigBits 0x0102.
      mostSigBits = (mostSigBits << 8) | (bytes[i] & 0xff);
    }
    long leastSigBits = 0;
    for (int i = 8; i < 16; i++) {
      leastSigBits = (leastSigBits << 8) | (bytes[i] & 0xff);
    }

    return new UUID(mostSigBits, leastSigBits);
  }

  @Override
  @Nullable2
  public Object readObject(@NotNull Heap heap, int addr) {
    return readUuid(heap, addr);
  }
}
