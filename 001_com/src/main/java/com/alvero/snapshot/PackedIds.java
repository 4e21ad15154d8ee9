package com.alvero.snapshot;

/**
 * Packs two int values into a single long and extracts them back.
 */
public class PackedIds {
  private PackedIds() {
  }

  public static long pack(int classNameId, int methodId) {
    return ByteCodec.packInts(classNameId, methodId);
  }

  public static int high(long packed) {
    // The arithmetic shift and narrowing cast return the upper 32 bits as a signed int.
    return (int) (packed >> 32);
  }

  public static int low(long packed) {
    // For example, 0x0000000500000007L gives 7 here and 5 from high.
    return (int) packed;
  }
}
