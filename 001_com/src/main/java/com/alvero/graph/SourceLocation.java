/*
 * Immutable pair of a method index and a line number, one per code-point record.
 */
package com.alvero.graph;

public class SourceLocation {
  public final int methodIndex;
  public final int lineNumber;

  public SourceLocation(int methodIndex, int lineNumber) {
    this.methodIndex = methodIndex;
    this.lineNumber = lineNumber;
  }
}
