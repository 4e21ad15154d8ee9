/*
 * Lists garbage collector setups, each with a display name and a test on the list of collector
 * names. GcNameResolver tries them in declaration order and takes the first match, so the order of
 * the constants decides overlaps.
 */
package com.alvero.graph;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public enum GcType {
    SERIAL("Serial GC") {
        @Override
        public boolean matchesCollectors(@NotNull final List<? extends String> collectors) {
            // Matches either of two name pairs, and both names of a pair must be present; a single
            // name alone does not match.
            return collectors.contains("Copy") && collectors.contains("MarkSweepCompact")
                    || collectors.contains("DefNew") && collectors.contains("SerialOld");
        }
    },
    PARALLEL("Parallel GC") {
        @Override
        public boolean matchesCollectors(@NotNull final List<? extends String> collectors) {
            return collectors.contains("PS Scavenge") && collectors.contains("PS MarkSweep")
                    || collectors.contains("ParallelScavenge") && collectors.contains("ParallelOld");
        }
    },
    /**
     * Checked after PARALLEL, so a list with ParallelScavenge, ParallelOld and SerialOld resolves
     * to PARALLEL, not to this constant.
     */
    PARALLEL_WITH_SERIAL_OLD("ParallelScavenge + SerialOld") {
        @Override
        public boolean matchesCollectors(@NotNull final List<? extends String> collectors) {
            return collectors.contains("ParallelScavenge") && collectors.contains("SerialOld");
        }
    },
    CMS("CMS") {
        @Override
        public boolean matchesCollectors(@NotNull final List<? extends String> collectors) {
            // Both names must be present; ParNew alone does not match.
            return collectors.contains("ParNew") && collectors.contains("ConcurrentMarkSweep");
        }
    },
    G1("G1") {
        @Override
        public boolean matchesCollectors(@NotNull final List<? extends String> collectors) {
            // One name with the prefix G1 is enough; no pairing is required.
            return collectors.stream().anyMatch(name -> name.startsWith("G1"));
        }
    },
    ZGC("ZGC") {
        @Override
        public boolean matchesCollectors(@NotNull final List<? extends String> collectors) {
            // Accepts a ZGC prefix or the exact name Z; the exact match keeps other names that
            // merely begin with Z from matching.
            return collectors.stream().anyMatch(name -> name.startsWith("ZGC") || name.equals("Z"));
        }
    },
    SHENANDOAH("Shenandoah") {
        @Override
        public boolean matchesCollectors(@NotNull final List<? extends String> collectors) {
            return collectors.stream().anyMatch(name -> name.startsWith("Shenandoah"));
        }
    };

    GcType(@NotNull final String name) {
        this.displayName = name;
    }

    public @NotNull String getName() {
        return this.displayName;
    }

    public abstract boolean matchesCollectors(@NotNull List<? extends String> collectors);

    @NotNull private final String displayName;
}
