/*
 * Gathers one usage report for JSON output: a random 32-character guid, application and version
 * strings, and BuildUsage entries keyed by build. It also holds the UI platform, a list of
 * distinct snapshot platforms, resolutions, nested counters and free-form properties. Only
 * setUiPlatform and addSnapshotPlatform carry logic, and both keep openCount current on
 * PlatformInfo objects. Snapshot platforms are deduplicated through a transient map built lazily
 * from the list, which relies on PlatformInfo equality ignoring openCount.
 */
package com.alvero.statistics;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.support.RandomStrings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

final class UsageReport {
   @Expose
   @SerializedName("guid")
   @NotNull
   public final String guid = RandomStrings.randomAlphanumeric(32);

   @Expose
   @SerializedName("application")
   @NotNull
   public String application = "Example Performance Analyzer";

   @Expose
   @SerializedName("version")
   @NotNull
   String version = "2026.3";

   @Expose
   @SerializedName("builds")
   @NotNull
   public final HashMap<String, BuildUsage> builds = new HashMap<>();

   @Expose
   @SerializedName("uiPlatform")
   @Nullable
   PlatformInfo uiPlatform;

   @Expose
   @SerializedName("snapshotPlatforms")
   @NotNull
   final ArrayList<PlatformInfo> snapshotPlatforms = new ArrayList<>();

   @Expose
   @SerializedName("resolutions")
   @NotNull
   List<? extends Resolution> resolutions = Collections.emptyList();

   @Expose
   @SerializedName("counters")
   @NotNull
   final HashMap<String, HashMap<String, Long>> counters = new HashMap<>();

   @Expose
   @SerializedName("properties")
   @NotNull
   final HashMap<String, String> properties = new HashMap<>();
   /**
    * Keys and values are the same object. A lookup with an equal but separate PlatformInfo
    * therefore returns the instance already stored in snapshotPlatforms.
    */
   @Nullable
   private transient HashMap<PlatformInfo, PlatformInfo> platformIndex;

   public void setUiPlatform(@NotNull PlatformInfo pi) {
      if (pi == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      }

      // The new platform inherits the open count of the previous one.
      int prevCount = this.uiPlatform == null ? 1 : this.uiPlatform.openCount + 1;
      // Example: the first call gives pi an openCount of 1. A second call with another platform
      // reads that 1 and stores 2 on the new pi, overwriting whatever count that object carried.
      this.uiPlatform = pi;
      this.uiPlatform.openCount = prevCount;
   }

   public void addSnapshotPlatform(@NotNull PlatformInfo pi) {
      if (pi == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      }

      if (this.platformIndex == null) {
         this.platformIndex = new HashMap<>();

         for (PlatformInfo p : this.snapshotPlatforms) {
            this.platformIndex.put(p, p);
         }
      }

      // Example: adding a fresh A, then a separate B equal to A, keeps only A in the list and
      // raises A's openCount from 0 to 1 to 2. B is not stored and its own count is untouched.
      PlatformInfo existing = this.platformIndex.get(pi);
      if (existing == null) {
         existing = pi;
         this.snapshotPlatforms.add(pi);
         this.platformIndex.put(existing, existing);
      }

      // The count is raised both for a newly stored platform and for one already present. So
      // openCount counts every call made with an equal platform, not just the first.
      existing.openCount++;
   }
}
