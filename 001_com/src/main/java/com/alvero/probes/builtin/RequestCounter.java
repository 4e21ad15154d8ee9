/*
 * A CallCounterMs whose per-call detail is the parameter's toString, so HBaseLW description
 * objects render their text here.
 */
package com.alvero.probes.builtin;

import com.alvero.probes.CallCounterMs;
import org.jetbrains.annotations.NotNull;

final class RequestCounter extends CallCounterMs {

  public RequestCounter(String title) {
    super(title);
  }

  @Override
  public String getDetail(@NotNull Object param) {
    return param.toString();
  }
}
