package com.alvero.ak.threadfilter;

import com.alvero.ak.allocation.ThreadState;
import com.alvero.util2.Checks;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Finds consecutive runs of rows having the same state. */
final class StateRunFinder {
  @NotNull
  private final ArrayList<ThreadRow> rows;

  @Nullable
  private ThreadState state;

  private int cursor;
  private int runStart;
  private int runEnd;

  public StateRunFinder(@NotNull ArrayList<ThreadRow> rows) {
    this.rows = rows;
    // The finder starts with no state and no run, so the getters fail until findNextRun succeeds.
    setState(null);
  }

  public void setState(@Nullable ThreadState state1) {
    state = state1;
    // Resetting to -1 makes the next search start at row 0, so changing the state restarts the
    // scan.
    cursor = -1;
    runStart = -1;
    runEnd = -1;
  }

  /** Searches for a next run of rows. Sets run start/end internal variables, retrieved via
   * getRunStart()/getRunEnd(). */
  public boolean findNextRun() {
    ArrayList<ThreadRow> list = rows;
    int size = list.size();

    // Find the next visible row matching the state
    int start;
    {
      start = -1;
      for (int i = cursor + 1; i < size; i++) {
        if (isMatching(i)) {
          start = i;
          break;
        }
      }
      if (start < 0) {
        // The previous run's start and end are left unchanged here.
        return false;
      }
    }

    // Find the end of the consecutive run
    int end = start;

    for (int i = start + 1; i < size; i++) {
      if (!isMatching(i)) break;
      end = i;
    }

    // The next search resumes after this run. For example, with matches at rows 2, 3 and 5,
    // successive calls give 2..3, then 5..5, then false.
    cursor = end;
    runStart = start;
    runEnd = end;

    return true;
  }

  private boolean isMatching(int i) {
    ThreadRow x = rows.get(i);
    // A hidden row ends a run even if its state matches.
    return x.isVisible() && state == x.getState2();
  }

  public int getRunStart() {
    if (runStart < 0) {
      Checks.fail();
    }

    return runStart;
  }

  public int getRunEnd() {
    if (runEnd < 0) {
      Checks.fail();
    }

    return runEnd;
  }
}
