/*
 * Copies the method, line and frame kind from one JMC frame into plain fields that stack encoding
 * reads later.
 */
package com.alvero.jfr.convert;

import com.alvero.util2.CommonUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.openjdk.jmc.common.IMCFrame;
import org.openjdk.jmc.common.IMCMethod;

/**
 * Models a single frame in a stack trace.
 */
public class StackFrame {
  @Nullable
  private final IMCMethod method;
  private final int lineNumber;
  private final int typeFlags;
  private final boolean knownType;

  public StackFrame(@NotNull IMCFrame frame) {
    method = frame.getMethod();
    // A missing line number becomes 0, which the leaf-line step in StackTraceEncoder skips.
    lineNumber = CommonUtils.valueOrDefault(frame.getFrameLineNumber(), 0);
    IMCFrame.Type type = frame.getType();
    // Any frame kind outside these six, including a null type, counts as unknown, and
    // StackTraceEncoder skips such frames.
    knownType = type == IMCFrame.Type.KERNEL
                || type == IMCFrame.Type.NATIVE
                || type == IMCFrame.Type.CPP
                || type == IMCFrame.Type.INLINED
                || type == IMCFrame.Type.INTERPRETED
                || type == IMCFrame.Type.JIT_COMPILED;
    // Native frames get 0x800, kernel and C++ frames get 0x802, and all others get 0; the value is
    // passed to the frame table along with the method.
    if (type == IMCFrame.Type.NATIVE) {
      typeFlags = 0x800;
    } else if (type == IMCFrame.Type.KERNEL || type == IMCFrame.Type.CPP) {
      typeFlags = 0x802;
    } else {
      typeFlags = 0;
    }
  }

  @Nullable
  public IMCMethod getMethod() {return method;}

  public int getLineNumber() {return lineNumber;}

  public boolean isKnownType() {
    return knownType;
  }

  public int getTypeFlags() {
    return typeFlags;
  }
}
