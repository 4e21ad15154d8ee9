/*
 * Accumulates usage figures for one build for JSON output: named UI sample durations and named
 * action counts. Each kind is kept in a serialized list, with a transient HashMap index for lookup
 * by name. The first time either add method runs, it rebuilds its index from the list. It then
 * finds or creates the entry and adds to it in place. Adding a name that is already present
 * updates the existing entry rather than appending a second one.
 */
package com.alvero.statistics;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

import java.util.ArrayList;
import java.util.HashMap;

public final class BuildUsage {
   @Expose
   @SerializedName("totalUsageMs")
   long totalUsageMs;

   @Expose
   @SerializedName("actionInvocations")
   @NotNull
   public final ArrayList<ActionCount> actionInvocations = new ArrayList<>();

   /**
    * The JSON key is "uiSamples2", not the field name, so anything reading the output must look
    * under that key.
    */
   @Expose
   @SerializedName("uiSamples2")
   @NotNull
   public final ArrayList<TimedEntry> uiSamples = new ArrayList<>();
   /**
    * Being transient keeps both indexes out of Gson output. They start null, including after
    * deserialization, and are filled lazily from the lists.
    */
   @Nullable
   private transient HashMap<String, ActionCount> actionIndex;
   @Nullable
   private transient HashMap<String, TimedEntry> uiSampleIndex;

   public void addUiSampleTime(@NotNull String entryName, long duration) {
      if (entryName == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      }

      // A negative duration is dropped without error and without creating an entry. A zero
      // duration still creates the entry if the name is new.
      if (duration < 0L) {
         return;
      } else {
         // The index is not serialized, so it is rebuilt from the list on first use.
         if (this.uiSampleIndex == null) {
            this.uiSampleIndex = new HashMap<>();

            for (TimedEntry e : this.uiSamples) {
               this.uiSampleIndex.put(e.entryId, e);
            }
         }

         // Example: addUiSampleTime("x", 40) followed by addUiSampleTime("x", 25) leaves a single
         // entry for "x" with durationMs at 65.
         TimedEntry entry = this.uiSampleIndex.get(entryName);
         if (entry == null) {
            entry = new TimedEntry(entryName);
            this.uiSamples.add(entry);
            this.uiSampleIndex.put(entryName, entry);
         }

         entry.durationMs += duration;
      }
   }

   public void recordAction(@NotNull String actionName) {
      if (actionName == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      }

      // Example: two calls for "save" leave that entry's count at 2.
      this.addActionCount(actionName, 1);
   }

   /**
    * Unlike addUiSampleTime, amount is not range-checked: zero or a negative value is added as
    * given. A zero amount still creates the entry for a new name.
    */
   void addActionCount(@NotNull String actionName, int amount) {
      if (actionName == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      }

      // Once built, this index is the only lookup by name. New entries must therefore go through
      // this method to be found on later calls.
      if (this.actionIndex == null) {
         this.actionIndex = new HashMap<>();

         for (ActionCount e : this.actionInvocations) {
            this.actionIndex.put(e.className, e);
         }
      }

      ActionCount entry = this.actionIndex.get(actionName);
      if (entry == null) {
         entry = new ActionCount(actionName);
         this.actionInvocations.add(entry);
         this.actionIndex.put(actionName, entry);
      }

      entry.count += amount;
   }
}
