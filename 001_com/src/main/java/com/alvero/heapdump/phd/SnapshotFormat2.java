/*
 * Holds the format's numeric codes as int constants in five groups: top-level tags, sub-tags, type
 * codes, single-bit flags and extra tags. Code elsewhere compares values read from a snapshot
 * against these names.
 */
package com.alvero.heapdump.phd;

public interface SnapshotFormat2 {
  /**
   * Top-level tags; the list is not in numeric order, since 0x1C and 0x2C come before 0x0D.
   */
  int TAG_01 = 1;
  int TAG_02 = 2;
  int TAG_04 = 4;
  int TAG_05 = 5;
  int TAG_0A = 10;
  int TAG_0C = 12;
  int TAG_1C = 28;
  int TAG_2C = 44;
  int TAG_0D = 13;
  int TAG_0E = 14;
  int TAG_25 = 37;
  int TAG_26 = 38;
  int TAG_20 = 32;
  int TAG_FF = 0xff;
  int SUB_TAG_01 = 1;
  int SUB_TAG_02 = 2;
  int SUB_TAG_03 = 3;
  int SUB_TAG_04 = 4;
  int SUB_TAG_05 = 5;
  int SUB_TAG_06 = 6;
  int SUB_TAG_07 = 7;
  int SUB_TAG_08 = 8;
  int SUB_TAG_20 = 32;
  int SUB_TAG_21 = 33;
  int SUB_TAG_22 = 34;
  int SUB_TAG_23 = 35;
  int SUB_TAG_24 = 36;
  int SUB_TAG_25 = 37;
  int SUB_TAG_26 = 38;
  int SUB_TAG_27 = 39;
  /**
   * Type codes are 2 and 4 through 19; no code 3 is defined.
   */
  int TYPE_02 = 2;
  int TYPE_04 = 4;
  int TYPE_05 = 5;
  int TYPE_06 = 6;
  int TYPE_07 = 7;
  int TYPE_08 = 8;
  int TYPE_09 = 9;
  int TYPE_0A = 10;
  int TYPE_0B = 11;
  int TYPE_0C = 12;
  int TYPE_0D = 13;
  int TYPE_0E = 14;
  int TYPE_0F = 15;
  int TYPE_10 = 16;
  int TYPE_11 = 17;
  int TYPE_12 = 18;
  int TYPE_13 = 19;
  /**
   * Each flag is a single bit, so flags can be combined with OR and tested with AND.
   */
  int FLAG_01 = 1;
  int FLAG_02 = 2;
  int FLAG_04 = 4;
  int FLAG_08 = 8;
  int FLAG_10 = 16;
  /**
   * Every extra tag is above 0x7F, so none of them overlaps a value in the groups above.
   */
  int EXTRA_TAG_FE = 0xfe;
  int EXTRA_TAG_89 = 0x89;
  int EXTRA_TAG_8A = 0x8a;
  int EXTRA_TAG_8B = 0x8b;
  int EXTRA_TAG_8C = 0x8c;
  int EXTRA_TAG_8D = 0x8d;
  int EXTRA_TAG_8E = 0x8e;
  int EXTRA_TAG_90 = 0x90;
  int EXTRA_TAG_C3 = 0xc3;
}
