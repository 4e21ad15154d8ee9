/*
 * Constant strings for metrics: five category names, dotted keys under "alvero.", and
 * human-readable labels, with most keys placed just before a matching label. Keys end in a segment
 * such as count, ns, total or size, and the _PREFIX constants are fragments ending in a dot rather
 * than full keys.
 */
package com.alvero.metrics;

import com.alvero.support.ApiMarker;

@ApiMarker
public final class MetricNames {
  /**
   * Category names are single lower-case words, unlike the dotted keys below.
   */
  public static final String CATEGORY_CPU = "cpu";
  public static final String CATEGORY_MEMORY = "memory";
  public static final String CATEGORY_ALLOCATIONS = "allocations";
  public static final String CATEGORY_EXCEPTIONS = "exceptions";
  public static final String CATEGORY_THREADS = "threads";

  // labels
  public static final String LABEL_OBJECT_ALLOCATIONS = "Object allocations";
  /**
   * The labels in this group are not placed beside any key in this class.
   */
  public static final String LABEL_ALL_COLLECTORS = "All collectors";
  public static final String LABEL_ALL_POOLS = "All pools";
  public static final String LABEL_CLASSES = "Classes";
  public static final String LABEL_CPU_TIME = "CPU time";
  public static final String LABEL_EXCEPTIONS = "Exceptions";
  public static final String LABEL_GARBAGE_COLLECTORS = "Garbage collectors";
  public static final String LABEL_GARBAGE_COLLECTIONS = "Garbage collections";
  public static final String LABEL_HEAP = "Heap";
  public static final String LABEL_CLR_HEAP = "CLR heap";
  public static final String LABEL_MEMORY = "Memory";
  public static final String LABEL_NON_HEAP = "Non-Heap";
  public static final String LABEL_THREADS = "Threads";
  public static final String LABEL_ALL_GENERATIONS = "All generations";
  public static final String LABEL_TIME_SPENT_IN_GC = "Time spent in GC";

  // class lifecycle
  public static final String KEY_CLASSES_LOADED_COUNT = "alvero.classes.loaded.count";
  /**
   * From here on, keys are grouped by topic and most are directly followed by their label.
   */
  public static final String LABEL_LOADED_CLASSES = "Loaded classes";
  public static final String KEY_CLASSES_UNLOADED_COUNT = "alvero.classes.unloaded.count";
  public static final String LABEL_UNLOADED_CLASSES = "Unloaded classes";

  // threads lifecycle
  public static final String KEY_THREADS_STARTED_COUNT = "alvero.threads.started.count";
  public static final String LABEL_STARTED_THREADS = "Started threads";
  public static final String KEY_THREADS_LIVE_TOTAL_COUNT = "alvero.threads.live.total.count";
  public static final String LABEL_ALL_THREADS = "All threads";
  public static final String KEY_THREADS_LIVE_DAEMON_COUNT = "alvero.threads.live.daemon.count";
  public static final String LABEL_DAEMON_THREADS = "Daemon threads";

  /**
   * Unlike the two live-thread keys above, the virtual-thread key has no "live" segment.
   */
  public static final String KEY_THREADS_VIRTUAL_TOTAL_COUNT = "alvero.threads.virtual.total.count";
  public static final String LABEL_ALL_VIRTUAL_THREADS = "All virtual threads";

  // CPU
  public static final String KEY_CPU_PROCESS_TOTAL_NS = "alvero.cpu.process.total.ns";
  public static final String LABEL_PROCESS_USER_KERNEL = "Process (user + kernel)";
  /**
   * Differs from KEY_CPU_PROCESS_TOTAL_NS only in its kernel segment.
   */
  public static final String KEY_CPU_PROCESS_KERNEL_NS = "alvero.cpu.process.kernel.ns";
  public static final String LABEL_PROCESS_KERNEL = "Process (kernel)";
  public static final String KEY_CPU_SYSTEM_TOTAL_NS = "alvero.cpu.system.total.ns";
  public static final String LABEL_SYSTEM = "System";

  // allocations
  public static final String KEY_ALLOCATIONS_COUNT = "alvero.allocations.count";
  public static final String LABEL_OBJECTS = "Objects";
  public static final String KEY_ALLOCATIONS_SIZE = "alvero.allocations.size";
  public static final String LABEL_BYTES = "Bytes";

  // exceptions
  public static final String KEY_EXCEPTIONS_COUNT = "alvero.exceptions.count";
  public static final String LABEL_THROWN_EXCEPTIONS = "Thrown exceptions";

  // gc
  public static final String KEY_GC_TOTAL = "alvero.gc.total";
  /**
   * KEY_GC_TOTAL, KEY_GC_TOTAL_COUNT and KEY_GC_TOTAL_NS all start with this text, and
   * KEY_GC_TOTAL is itself the start of the other two.
   */
  public static final String KEY_GC_PREFIX = "alvero.gc.";
  /**
   * The ynp keys sit under "alvero.ynp.", so none of them starts with KEY_GC_PREFIX,
   * KEY_YNP_GC_GEN_PREFIX included.
   */
  public static final String KEY_YNP_MEMORY_PROCESS_TOTAL = "alvero.ynp.memory.process.total";
  public static final String LABEL_PROCESS_MEMORY = "Process memory";
  public static final String KEY_YNP_MEMORY_HEAP_TOTAL = "alvero.ynp.memory.heap.total";
  /**
   * Same text as LABEL_ALL_GENERATIONS, so the label alone does not tell the two generation groups
   * apart.
   */
  public static final String LABEL_ALL_YNP_GENERATIONS = "All generations";

  public static final String KEY_GC_TOTAL_COUNT = "alvero.gc.total.count";
  public static final String KEY_GC_TOTAL_NS = "alvero.gc.total.ns";

  public static final String KEY_MEMORY_HEAP_TOTAL = "alvero.memory.heap.total";
  public static final String KEY_MEMORY_NON_HEAP_TOTAL = "alvero.memory.non.heap.total";
  /**
   * Shares the "alvero.memory." start with the heap and non-heap total keys above it.
   */
  public static final String KEY_MEMORY_POOL_PREFIX = "alvero.memory.pool.";

  public static final String KEY_YNP_MEMORY_GEN_PREFIX = "alvero.ynp.memory.gen.";
  /**
   * Differs from KEY_YNP_MEMORY_GEN_PREFIX only in the gc versus memory segment.
   */
  public static final String KEY_YNP_GC_GEN_PREFIX = "alvero.ynp.gc.gen.";
}
