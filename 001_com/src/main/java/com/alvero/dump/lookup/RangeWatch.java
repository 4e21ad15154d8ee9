/*
 * Calls onTriggered at most once, when a position falls strictly inside the last armed range;
 * armRange(100, 3) covers 100 to 140, so 120 triggers but 100 and 140 do not.
 */
package com.alvero.dump.lookup;

abstract class RangeWatch {
  protected abstract void onTriggered();

  private long rangeStart = 0, rangeEnd = 0;

  private boolean armed;

  public RangeWatch(boolean enabled) {
    armed = enabled;
  }

  void checkPosition(long pos) {
    if (!armed) { return; }

    if (pos > rangeStart && pos < rangeEnd) {
      onTriggered();
      armed = false;
    }
  }

  void armRange(long descriptorPos, long length) {
    if (!armed) { return; }

    if (descriptorPos > rangeStart && descriptorPos < rangeEnd) {
      onTriggered();
      armed = false;
    } else {
      rangeStart = descriptorPos;
      rangeEnd = descriptorPos + 16 + length * 8;
    }
  }
}
