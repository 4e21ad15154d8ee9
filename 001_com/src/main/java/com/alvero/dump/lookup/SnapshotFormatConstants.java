/*
 * Integer codes for the snapshot format, in groups of format tags, kinds, operation codes, bit
 * flags and single tag values. Any class that implements the interface can use them unqualified.
 * Every value lies between 1 and 255, so each one fits in a single unsigned byte. The groups
 * overlap numerically: for example FORMAT_TAG_11 and KIND_14 are both 37, and FORMAT_TAG_3 and
 * OP_4 are both 4. A code therefore means something only within the group it is compared against.
 */
package com.alvero.dump.lookup;

public interface SnapshotFormatConstants
{
  /**
   * The suffix is not the value: FORMAT_TAG_3 is 4, FORMAT_TAG_9 is 13 and FORMAT_TAG_7 is 28.
   */
  public static final int FORMAT_TAG_1 = 1;
  public static final int FORMAT_TAG_2 = 2;
  public static final int FORMAT_TAG_3 = 4;
  public static final int FORMAT_TAG_4 = 5;
  public static final int FORMAT_TAG_5 = 10;
  public static final int FORMAT_TAG_6 = 12;
  public static final int FORMAT_TAG_7 = 28;
  public static final int FORMAT_TAG_8 = 44;
  public static final int FORMAT_TAG_9 = 13;
  public static final int FORMAT_TAG_10 = 14;
  public static final int FORMAT_TAG_11 = 37;
  public static final int FORMAT_TAG_12 = 38;
  public static final int FORMAT_TAG_13 = 32;
  public static final int FORMAT_TAG_14 = 255;

  /**
   * KIND_1 to KIND_8 equal 1 to 8, and KIND_9 to KIND_16 jump to 32 to 39.
   */
  public static final int KIND_1 = 1;
  public static final int KIND_2 = 2;
  public static final int KIND_3 = 3;
  public static final int KIND_4 = 4;
  public static final int KIND_5 = 5;
  public static final int KIND_6 = 6;
  public static final int KIND_7 = 7;
  public static final int KIND_8 = 8;
  public static final int KIND_9 = 32;
  public static final int KIND_10 = 33;
  public static final int KIND_11 = 34;
  public static final int KIND_12 = 35;
  public static final int KIND_13 = 36;
  public static final int KIND_14 = 37;
  public static final int KIND_15 = 38;
  public static final int KIND_16 = 39;

  /**
   * The suffix equals the value here. There is no OP_1 or OP_3.
   */
  public static final int OP_2 = 2;
  public static final int OP_4 = 4;
  public static final int OP_5 = 5;
  public static final int OP_6 = 6;
  public static final int OP_7 = 7;
  public static final int OP_8 = 8;
  public static final int OP_9 = 9;
  public static final int OP_10 = 10;
  public static final int OP_11 = 11;
  public static final int OP_12 = 12;
  public static final int OP_13 = 13;
  public static final int OP_14 = 14;
  public static final int OP_15 = 15;
  public static final int OP_16 = 16;
  public static final int OP_17 = 17;
  public static final int OP_18 = 18;
  public static final int OP_19 = 19;

  /**
   * Powers of two, so they combine with OR and are tested with AND; for example FLAG_2 | FLAG_8 is
   * 10.
   */
  public static final int FLAG_1 = 1;
  public static final int FLAG_2 = 2;
  public static final int FLAG_4 = 4;
  public static final int FLAG_8 = 8;
  public static final int FLAG_16 = 16;

  public static final int TAG_254 = 254;

  public static final int TAG_137 = 137;
  public static final int TAG_138 = 138;
  public static final int TAG_139 = 139;
  public static final int TAG_140 = 140;
  public static final int TAG_141 = 141;
  public static final int TAG_142 = 142;
  public static final int TAG_144 = 144;
  public static final int TAG_195 = 195;
}
