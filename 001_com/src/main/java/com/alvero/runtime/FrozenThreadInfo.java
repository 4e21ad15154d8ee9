/*
 * Immutable holder for myTrn, myFrame and the uptime in nanoseconds of the last change, plus a
 * shared empty array.
 */
package com.alvero.runtime;

public final class FrozenThreadInfo {

  public static final FrozenThreadInfo[] EMPTY = new FrozenThreadInfo[0];

  public final int myTrn;
  public final int myFrame;
  public final long myLastChangeUptimeNs;

  public FrozenThreadInfo(int trn, int frame, long uptimeNs) {
    myTrn = trn;
    myFrame = frame;
    myLastChangeUptimeNs = uptimeNs;
  }
}
