/*
 * Holds a width and height pair for Gson. Both fields are private and final, set only by the
 * constructor, with no range check.
 */
package com.alvero.statistics;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Resolution {
   @Expose
   @SerializedName("width")
   private final int width;
   @Expose
   @SerializedName("height")
   private final int height;

   public Resolution(int w, int h) {
      this.width = w;
      this.height = h;
   }
}
