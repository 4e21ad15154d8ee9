/*
 * Holds metric category names, dotted "alvero." keys for class, thread, CPU, allocation,
 * exception, GC and memory values, and the text labels shown beside them. Prefix keys end with a
 * dot and are completed by appending a name, so they are matched with startsWith rather than
 * equality. Nothing here is computed. Each constant is a compile-time string, so any class
 * compiled against it holds its own copy of the value and must be recompiled to see a change.
 */
package com.alvero.metrics;

import com.alvero.util2.ConstantsHolder;

/**
 * Only string constants. Key constants hold dotted "alvero." names and Label constants hold
 * display text, so changing a key's value changes the string itself, not just a Java name.
 */
@ConstantsHolder
public final class ProfilerMetrics {
    /**
     * The two category names; unlike the keys, they carry no "alvero." stem.
     */
    public static final String cpuCategory = "cpu";

    public static final String memoryCategory = "memory";

    public static final String objectAllocationsLabel = "Object allocations";

    public static final String allCollectorsLabel = "All collectors";

    public static final String allPoolsLabel = "All pools";

    public static final String classesLabel = "Classes";

    public static final String cpuTimeLabel = "CPU time";

    public static final String exceptionsLabel = "Exceptions";

    public static final String garbageCollectorsLabel = "Garbage collectors";

    public static final String gcCollectionsLabel = "Garbage collections";

    public static final String heapLabel = "Heap";

    public static final String clrHeapLabel = "CLR heap";

    public static final String memoryLabel = "Memory";

    public static final String nonHeapLabel = "Non-Heap";

    public static final String threadsLabel = "Threads";

    /**
     * allGenerationsLabel and allGenerationsGcLabel hold the same text "All generations". They are
     * separate constants, so changing one leaves the other as it is.
     */
    public static final String allGenerationsLabel = "All generations";

    public static final String gcTimeLabel = "Time spent in GC";

    public static final String loadedClassesCountKey = "alvero.classes.loaded.count";

    public static final String loadedClassesLabel = "Loaded classes";

    public static final String unloadedClassesCountKey = "alvero.classes.unloaded.count";

    public static final String unloadedClassesLabel = "Unloaded classes";

    public static final String startedThreadsCountKey = "alvero.threads.started.count";

    public static final String startedThreadsLabel = "Started threads";

    /**
     * The live thread keys share the "alvero.threads.live." stem, while the started and virtual
     * thread keys sit beside it directly under "alvero.threads.".
     */
    public static final String liveThreadsCountKey = "alvero.threads.live.total.count";

    public static final String allThreadsLabel = "All threads";

    public static final String daemonThreadsCountKey = "alvero.threads.live.daemon.count";

    public static final String daemonThreadsLabel = "Daemon threads";

    public static final String virtualThreadsCountKey = "alvero.threads.virtual.total.count";

    public static final String allVirtualThreadsLabel = "All virtual threads";

    public static final String processCpuTotalNsKey = "alvero.cpu.process.total.ns";

    public static final String processCpuLabel = "Process (user + kernel)";

    public static final String processKernelCpuNsKey = "alvero.cpu.process.kernel.ns";

    public static final String processKernelCpuLabel = "Process (kernel)";

    public static final String systemCpuTotalNsKey = "alvero.cpu.system.total.ns";

    public static final String systemCpuLabel = "System";

    public static final String allocationsCountKey = "alvero.allocations.count";

    public static final String objectsLabel = "Objects";

    public static final String allocationsSizeKey = "alvero.allocations.size";

    public static final String bytesLabel = "Bytes";

    public static final String exceptionsCountKey = "alvero.exceptions.count";

    public static final String thrownExceptionsLabel = "Thrown exceptions";

    /**
     * gcTotalKey has no dot at its end, yet it is still a prefix of gcTotalCountKey and
     * gcTotalNsKey, so startsWith on it matches all three.
     */
    public static final String gcTotalKey = "alvero.gc.total";

    /**
     * Prefix keys end with a dot and take a suffix appended after it. "alvero.gc." is also a
     * prefix of gcTotalKey, gcTotalCountKey and gcTotalNsKey, so a plain startsWith test on it
     * matches the totals too.
     */
    public static final String gcPrefixKey = "alvero.gc.";

    /**
     * The "alvero.ynp." keys form a separate branch: heapMemoryKey differs from heapTotalKey only
     * by that extra segment. Neither gcPrefixKey nor ynpGcGenPrefixKey matches a key from the
     * other's branch.
     */
    public static final String processMemoryKey = "alvero.ynp.memory.process.total";

    public static final String processMemoryLabel = "Process memory";

    public static final String heapMemoryKey = "alvero.ynp.memory.heap.total";

    public static final String allGenerationsGcLabel = "All generations";

    public static final String gcTotalCountKey = "alvero.gc.total.count";

    public static final String gcTotalNsKey = "alvero.gc.total.ns";

    public static final String heapTotalKey = "alvero.memory.heap.total";

    public static final String nonHeapTotalKey = "alvero.memory.non.heap.total";

    /**
     * memoryPoolPrefixKey ends at "pool.", so it matches neither heapTotalKey nor nonHeapTotalKey,
     * even though all three begin with "alvero.memory.".
     */
    public static final String memoryPoolPrefixKey = "alvero.memory.pool.";

    public static final String ynpMemoryGenPrefixKey = "alvero.ynp.memory.gen.";

    public static final String ynpGcGenPrefixKey = "alvero.ynp.gc.gen.";
}
