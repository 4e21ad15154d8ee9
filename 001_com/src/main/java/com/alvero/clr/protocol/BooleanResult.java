/*
 * Result payload that holds one boolean under the JSON key result.
 */
package com.alvero.clr.protocol;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.clr.ProfilerMarker;

@ProfilerMarker
public class BooleanResult extends Result {
  @Expose @SerializedName("result") public boolean result;
}
