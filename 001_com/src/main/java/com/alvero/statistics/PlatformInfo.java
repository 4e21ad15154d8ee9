/*
 * Describes a machine by name, architecture, CPU count and physical memory in megabytes, plus a
 * mutable openCount, all written by Gson. Equality and hashing use only the four final fields and
 * leave openCount out. As a result, an instance keeps the same hash while its count changes and
 * can stay a HashMap key, as UsageReport uses it.
 */
package com.alvero.statistics;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.NotNull;
import com.alvero.support.Utils;

public class PlatformInfo {
   @Expose
   @SerializedName("name")
   @NotNull
   final String name;

   @Expose
   @SerializedName("arch")
   @NotNull
   final String arch;

   @Expose
   @SerializedName("cpuCount")
   final int cpuCount;

   @Expose
   @SerializedName("physicalMemoryMb")
   final long physicalMemoryMb;

   /**
    * openCount is the only non-final field. It starts at zero and is set or raised by UsageReport.
    */
   @Expose
   @SerializedName("openCount")
   int openCount;

   public PlatformInfo(@NotNull String name, @NotNull String arch, int cpuCount, long physicalMemoryMb) {
      if (name == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      }

      if (arch == null) {
         throw new IllegalArgumentException("Parameter 2 must not be null");
      }

      this.name = name;
      this.arch = arch;
      this.cpuCount = cpuCount;
      this.physicalMemoryMb = physicalMemoryMb;
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      } else if (o != null && this.getClass() == o.getClass()) {
         PlatformInfo that = (PlatformInfo)o;
         // Fields are compared from cheapest to costliest: cpuCount, then physicalMemoryMb, then
         // name, then arch. The comparison stops at the first mismatch.
         return this.cpuCount != that.cpuCount
            ? false
            : (this.physicalMemoryMb != that.physicalMemoryMb ? false : (!this.name.equals(that.name) ? false : this.arch.equals(that.arch)));
      } else {
         return false;
      }
   }

   @Override
   public int hashCode() {
      // combineHashes is fed exactly the fields that equals compares, which keeps hashCode
      // consistent with equals. Long.hashCode folds the high and low halves of the memory value
      // into one int.
      return Utils.combineHashes(this.name.hashCode(), this.arch.hashCode(), this.cpuCount, Long.hashCode(this.physicalMemoryMb));
   }
}
