/*
 * Each constant names a collector setup and tests a list of collector names against it. SERIAL,
 * PARALLEL, PARALLEL_WITH_SERIAL_OLD and CMS require one or more pairs of exact names, while G1,
 * ZGC and SHENANDOAH accept any name with a given prefix. GcNames tries values() in declaration
 * order and takes the first match, so the order settles any overlap.
 */
package com.alvero.snapshot;

import com.alvero.annotations.NotNull;

import java.util.List;

public enum GcType {

    SERIAL("Serial GC") {
        @Override
        public boolean matches(@NotNull List<? extends String> collectorNames) {
            return collectorNames.contains("Copy") && collectorNames.contains("MarkSweepCompact")
                    || collectorNames.contains("DefNew") && collectorNames.contains("SerialOld");
        }
    },

    PARALLEL("Parallel GC") {
        @Override
        public boolean matches(@NotNull List<? extends String> collectorNames) {
            return collectorNames.contains("PS Scavenge") && collectorNames.contains("PS MarkSweep")
                    || collectorNames.contains("ParallelScavenge") && collectorNames.contains("ParallelOld");
        }
    },

    /**
     * Placed after PARALLEL, so a list holding ParallelScavenge, ParallelOld and SerialOld is
     * reported as PARALLEL.
     */
    PARALLEL_WITH_SERIAL_OLD("ParallelScavenge + SerialOld") {
        @Override
        public boolean matches(@NotNull List<? extends String> collectorNames) {
            return collectorNames.contains("ParallelScavenge") && collectorNames.contains("SerialOld");
        }
    },

    CMS("CMS") {
        @Override
        public boolean matches(@NotNull List<? extends String> collectorNames) {
            return collectorNames.contains("ParNew") && collectorNames.contains("ConcurrentMarkSweep");
        }
    },

    G1("G1") {
        @Override
        public boolean matches(@NotNull List<? extends String> collectorNames) {
            return collectorNames.stream().anyMatch(name -> name.startsWith("G1"));
        }
    },

    ZGC("ZGC") {
        @Override
        public boolean matches(@NotNull List<? extends String> collectorNames) {
            // Besides the prefix, the exact name Z also matches.
            return collectorNames.stream().anyMatch(name -> name.startsWith("ZGC") || name.equals("Z"));
        }
    },

    SHENANDOAH("Shenandoah") {
        @Override
        public boolean matches(@NotNull List<? extends String> collectorNames) {
            return collectorNames.stream().anyMatch(name -> name.startsWith("Shenandoah"));
        }
    };

    /**
     * Display string returned by getName; it differs from the constant's Enum.name().
     */
    @NotNull private final String name;

    GcType(@NotNull String name) {
        this.name = name;
    }

    public abstract boolean matches(@NotNull List<? extends String> collectorNames);

    @NotNull
    public String getName() {
        return name;
    }
}
