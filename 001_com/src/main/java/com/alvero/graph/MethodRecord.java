/*
 * Holds one method entry as six ints: five string-table indexes, which MethodTable resolves, and
 * the bit mask that Method's flags test. The no-argument form sets all six to zero.
 */
package com.alvero.graph;

public class MethodRecord {
  public final int methodName;
  public final int parameters;
  public final int className;
  public final int returnType;
  public final int sourceName;
  public final int mask;

  public MethodRecord() {
    this(0, 0, 0, 0, 0, 0);
  }

  public MethodRecord(int methodName, int parameters, int className, int returnType, int sourceName, int mask) {
    this.methodName = methodName;
    this.parameters = parameters;
    this.className = className;
    this.returnType = returnType;
    this.sourceName = sourceName;
    this.mask = mask;
  }
}
