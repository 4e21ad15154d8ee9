/*
 * Contract for something with a label and a build status; details is a shorthand that forwards to
 * getDetails.
 */
package com.alvero.youmonitor.events;

import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.eventdata.BuildStatus;

public interface EventSource {
  @NotNull
  String getLabel();
  
  @NotNull
  BuildStatus getDetails();

  @NotNull
  default BuildStatus details() { return getDetails(); }
}
