/*
 * Describes a host by OS name, architecture, CPU count and memory, plus a mutable open counter.
 * Equality and hashing use only the four final fields, so two instances that differ only in
 * openCount compare equal and hash alike.
 */
package com.alvero.statistics;

import com.google.gson.annotations.SerializedName;
import com.alvero.util2.MathUtils;

import org.jetbrains.annotations.NotNull;

public class Platform {

    @SerializedName(value = "name")
    @NotNull
    final String platformName;

    @SerializedName(value = "arch")
    @NotNull
    final String arch;

    @SerializedName(value = "cpuCount")
    final int cpuCount;

    @SerializedName(value = "physicalMemoryMb")
    final long physicalMemoryMb;

    /**
     * The constructor does not set this field, so it starts at 0. Because it is excluded from
     * equals and hashCode, changing it never moves an instance within a hash-based collection.
     */
    @SerializedName(value = "openCount")
    int openCount;

    public Platform(@NotNull String platformName,
                    @NotNull String arch,
                    int cpuCount,
                    long physicalMemoryMb) {
        this.platformName = platformName;
        this.arch = arch;
        this.cpuCount = cpuCount;
        this.physicalMemoryMb = physicalMemoryMb;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing exact classes means an instance of a Platform subclass never equals a plain
        // Platform, even with identical fields.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Platform platform = (Platform) o;

        if (cpuCount != platform.cpuCount) {
            return false;
        }
        if (physicalMemoryMb != platform.physicalMemoryMb) {
            return false;
        }
        if (!platformName.equals(platform.platformName)) {
            return false;
        }
        return arch.equals(platform.arch);

    }

    @Override
    public int hashCode() {
        return MathUtils.combineHashes(
                platformName.hashCode(),
                arch.hashCode(),
                cpuCount,
                Long.hashCode(physicalMemoryMb)
        );
    }

}
