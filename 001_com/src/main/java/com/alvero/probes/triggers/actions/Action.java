/*
 * Base type of trigger actions; serialize turns any subclass into text through Serialization.
 */
package com.alvero.probes.triggers.actions;

import com.alvero.annotations.NotNull;
import com.alvero.probes.triggers.Serialization;

public abstract class Action {
  @NotNull
  public final String serialize() {
    return Serialization.serialize(this);
  }
}
