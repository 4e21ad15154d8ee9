/*
 * Maps integer codes to heap-dump-on-OOM states; findByCode returns null for an unmatched code,
 * and ofCode turns that null into an exception.
 */
package com.alvero.heapdump;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.support.UnexpectedValueException;

public enum HeapDumpOnOomOption {
  OFF(0),
  ON(1),
  UNSUPPORTED(-1),
  UNKNOWN(-2);

  private final int code;

  HeapDumpOnOomOption(int code) {
    this.code = code;
  }

  public int getCode() {
    return code;
  }

  @Nullable
  public static HeapDumpOnOomOption findByCode(int code) {
    // Linear scan over all constants, so a code such as 5 falls through to null.
    for (HeapDumpOnOomOption option : values()) {
      if (option.getCode() == code) {
        return option;
      }
    }
    return null;
  }

  @NotNull
  public static HeapDumpOnOomOption ofCode(int code) {
    HeapDumpOnOomOption value = findByCode(code);
    if (value == null) throw new UnexpectedValueException(code);
    return value;
  }
}
