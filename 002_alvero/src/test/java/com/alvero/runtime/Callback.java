package com.alvero.runtime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Test double of the profiler agent's natives: it comes before the real Callback on the test class
 * path and keeps the event tables and object maps in memory, with the members the probes call.
 */
public final class Callback {
  /** Table index to description; indices start at 1. */
  public static final List<String> TABLES = new ArrayList<>(List.of(""));
  /** Table index to row to column to value; a deleted row is gone, a closed row holds "closed". */
  public static final Map<Integer, Map<Integer, Map<Object, Object>>> ROWS = new HashMap<>();
  /** Counter definition id to the last values handed in: detail, count, max ns, sum ns. */
  public static final Map<Integer, List<Object>> COUNTERS = new HashMap<>();
  /** Table index to the minimum recorded time of its lasting events, in ms. */
  public static final Map<Integer, Integer> MINIMUM_TIMES = new HashMap<>();
  /** Strings by id; ids start at 1. */
  public static final List<String> STRINGS = new ArrayList<>(List.of(""));
  /** When set, the probes are to record nothing of the current calls. */
  public static volatile boolean ourSkipThread;
  private static final List<IdentityHashMap<Object, Integer>> MAPS = new ArrayList<>();
  private static final IdentityHashMap<Object, Long> IDS = new IdentityHashMap<>();
  private static int ourLastRow;

  public static synchronized int createEventTable(String probeClassName, String tableDescription) {
    TABLES.add(tableDescription);
    return TABLES.size() - 1;
  }

  public static synchronized int createEventTableRow(int tableIndex) {
    ROWS.computeIfAbsent(tableIndex, t -> new HashMap<>()).put(++ourLastRow, new HashMap<>());
    return ourLastRow;
  }

  public static synchronized void closeEventTableRow(int tableIndex, int row, boolean exceptionOnly, String exception) {
    Map<Object, Object> values = ROWS.get(tableIndex).get(row);
    values.put("exception", exception);
    if (!exceptionOnly)
      values.put("closed", true);
  }

  public static synchronized void deleteEventTableRow(int tableIndex, int row) {
    ROWS.get(tableIndex).remove(row);
  }

  public static synchronized void setEventTableInt32Column(int tableIndex, int row, int column, int value) {
    ROWS.get(tableIndex).get(row).put(column, value);
  }

  public static synchronized void setEventTableLongColumn(int tableIndex, int row, int column, long value) {
    ROWS.get(tableIndex).get(row).put(column, value);
  }

  public static synchronized void setEventTableStringColumn(int tableIndex, int row, int column, String value) {
    ROWS.get(tableIndex).get(row).put(column, value);
  }

  public static synchronized long objectGetId(Object obj) {
    return IDS.computeIfAbsent(obj, o -> 1000L + IDS.size());
  }

  public static synchronized long createObjectMap() {
    MAPS.add(new IdentityHashMap<>());
    return MAPS.size() - 1;
  }

  public static void deleteObjectMap(long mapId) {
  }

  public static synchronized int objectMapPut(long mapId, Object obj, int objectId, boolean atomic, int expected) {
    IdentityHashMap<Object, Integer> map = MAPS.get((int) mapId);
    int previous = map.getOrDefault(obj, 0);
    if (!atomic || previous == expected)
      map.put(obj, objectId);
    return previous;
  }

  public static synchronized int objectMapGet(long mapId, Object obj) {
    return MAPS.get((int) mapId).getOrDefault(obj, 0);
  }

  public static synchronized void setMinimumRecordedLastingEventTime(int tableIndex, int wallTimeMs) {
    MINIMUM_TIMES.put(tableIndex, wallTimeMs);
  }

  public static synchronized void setCallCounterValue(int definitionId, String maxCallDetail, long count, long maxDurationNs, int sumNanoPart, long sumSeconds) {
    COUNTERS.put(definitionId, List.of(String.valueOf(maxCallDetail), count, maxDurationNs, sumSeconds * 1_000_000_000 + sumNanoPart));
  }

  public static boolean shouldSkipThread() {
    return ourSkipThread;
  }

  /** The phase of a running program, past the agent's start. */
  public static int getPhase() {
    return 4;
  }

  public static synchronized int getStrID(String str) {
    if (!STRINGS.contains(str))
      STRINGS.add(str);
    return STRINGS.indexOf(str);
  }

  public static void warningToLogFile(String message) {
    throw new AssertionError(message);
  }
}
