/*
 * Shared constants for telemetry records: two sets of integer slot indexes, each ending in a field
 * count, plus string keys and key prefixes.
 */
package com.alvero.api;

public interface TelemetryRecord {
    /**
     * TELEC_ indexes start at 1, and TELEC_FIELD_COUNT 7 is one past the highest index, 6, so slot
     * 0 of an array sized by it has no name here.
     */
    int TELEC_NON_HEAP_MEMORY_MAX_KB_PROP_INDEX = 1;
    int TELEC_UNLOADED_CLASS_COUNT_PROP_INDEX = 2;
    int TELEC_PEAK_THREAD_COUNT_PROP_INDEX = 3;
    int TELEC_TOTAL_STARTED_THREAD_COUNT_PROP_INDEX = 4;
    int TELEC_DEADLOCK_FOUND_PROP_INDEX = 5;
    int TELEC_HEAP_MEMORY_MAX_KB_PROP_INDEX = 6;
    int TELEC_FIELD_COUNT = 7;

    int TELE_HEAP_MEMORY_USED_KB = 0;
    int TELE_HEAP_MEMORY_COMMITTED_KB = 1;
    int TELE_NON_HEAP_MEMORY_USED_KB = 2;
    int TELE_NON_HEAP_MEMORY_COMMITTED_KB = 3;
    int TELE_LOADED_CLASS_COUNT = 4;
    int TELE_LIVE_THREAD_COUNT = 5;
    int TELE_DAEMON_THREAD_COUNT = 6;
    int TELE_GC_COLLECTION1_COUNT = 7;
    int TELE_GC_COLLECTION2_COUNT = 8;
    int TELE_GC_TOTAL_COLLECTION_TIME_MS = 9;
    int TELE_CPU_TIME_MS = 10;
    int TELE_UPTIME_DS = 11;
    int TELE_FIELD_COUNT = 12;
    /**
     * 1000 lies outside the 0 to 11 slot range given by TELE_FIELD_COUNT 12, so it cannot index an
     * array of that size.
     */
    int TELE_GC_COLLECTION_COUNT_SUM = 1000;

    String KEY_PROCESSOR_COUNT = "tele.processor_count";
    /**
     * Prefix keys form full keys only once a suffix is appended.
     */
    String KEY_MEM_POOL_USED_PREFIX = "tele.mem.pool.used.";
    String KEY_MEM_POOL_COMMITTED_PREFIX = "tele.mem.pool.committed.";
    String KEY_TIME_PERCENT_IN_GC = "tele.time_percent_in_gc";
    String KEY_GEN_0_GC_COUNT = "tele.gen_0_gc_count";
    String KEY_GEN_1_GC_COUNT = "tele.gen_1_gc_count";
    String KEY_GEN_2_GC_COUNT = "tele.gen_2_gc_count";
    String KEY_CLOCK_TIME_SEC = "tele.clock_sec";
    String KEY_CPU_TIME_KERNEL_MS = "tele.cpu_time_kernel_ms";
    String KEY_COUNTER_COUNT = "tele.counter.count";
    String KEY_COUNTER_ID_PREFIX = "tele.counter.id.";
    String KEY_COUNTER_VALUE_HIGH_PREFIX = "tele.counter.value.hi.";
    String KEY_COUNTER_VALUE_LOW_PREFIX = "tele.counter.value.lo.";
}
