/*
 * Raw method entry: the first five fields are string-table ids that MethodTable resolves, the last
 * is the flag bit mask; the no-argument constructor zeroes all six.
 */
package com.alvero.snapshot;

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
