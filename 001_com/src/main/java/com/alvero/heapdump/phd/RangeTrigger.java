/*
 * Calls fire at most once per instance, when a checked position or a new array start falls
 * strictly inside the span of the last recorded object array.
 */
package com.alvero.heapdump.phd;

abstract class RangeTrigger {
  private boolean armed;
  private long lo = 0L, hi = 0L;

  public RangeTrigger(boolean armed) {
    this.armed = armed;
  }

  protected abstract void fire();

  void checkPoint(long pos) {
    if (!armed) {
      return;
    }
    if (pos > lo && pos < hi) {
      fire();
      armed = false;
    }
  }

  void onInstance(long oid) { checkPoint(oid); }

  void onObjectArray(long oid, long length) { updateRange(oid, length); }

  void updateRange(long start, long elemCount) {
    if (!armed) {
      return;
    }
    if (start > lo && start < hi) {
      fire();
      armed = false;
    } else {
      lo = start;
      // The span is 16 bytes plus 8 per element; for example, start 1000 with 3 elements gives hi
      // 1040, so a later point of 1020 fires.
      hi = start + 16L + elemCount * 8;
    }
  }
}
