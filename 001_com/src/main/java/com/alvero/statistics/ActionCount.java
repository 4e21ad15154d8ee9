/*
 * Holds one named tally that Gson writes as a "class" and "count" pair. The name is fixed at
 * construction and null is rejected. The count starts at zero and is raised in place by
 * BuildUsage.
 */
package com.alvero.statistics;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.NotNull;

class ActionCount {
   @Expose
   @SerializedName("class")
   @NotNull
   public final String className;

   @Expose
   @SerializedName("count")
   public int count;

   public ActionCount(@NotNull String className) {
      if (className == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      }

      this.className = className;
   }
}
