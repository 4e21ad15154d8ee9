/*
 * Integer record type codes; the numbers 4 and 7 have no constant.
 */
package com.alvero.graph;

public interface RecordTypes {

  int RECORD_TYPE_1 = 1;
  int RECORD_TYPE_2 = 2;
  int RECORD_TYPE_3 = 3;
  int RECORD_TYPE_5 = 5;
  int RECORD_TYPE_6 = 6;
  int RECORD_TYPE_8 = 8;
  int RECORD_TYPE_9 = 9;
}
