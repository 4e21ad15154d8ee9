/*
 * Holds a mutable map from probe name to activity mode, copied from the map or config given to a
 * public constructor. diff compares two configs and returns a new one holding only the probes
 * whose mode differs, which is what gets sent to the agent. Equality and hashing depend only on
 * the map.
 */
package com.alvero.columns;

import com.alvero.util2.ArrayUtils;
import com.alvero.util2.Checks;
import com.alvero.api.ProbeActivityMode;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public final class ProbeConfig {
  public ProbeConfig(@NotNull HashMap<String, ProbeActivityMode> modes) {
    probeModes = new HashMap<>(modes);
  }

  public ProbeConfig(@NotNull ProbeConfig other) {
    probeModes = new HashMap<>(other.probeModes);
  }

  @NotNull
  public HashMap<String, ProbeActivityMode> getProbeModes() {
    // Returns the live map rather than a copy, so callers can change this config through it.
    return probeModes;
  }

  @NotNull
  public String[] getProbeNames() {
    return ArrayUtils.toStringArray(probeModes.keySet());
  }

  public boolean isEmpty() {
    return probeModes.isEmpty();
  }

  @NotNull
  public ProbeActivityMode getMode(@NotNull String probe) {
    // Asking for a probe that is not in the map fails through Checks.fail.
    ProbeActivityMode mode = probeModes.get(probe);
    if (mode == null) {
      Checks.fail();
    }
    return mode;
  }

  public void setMode(@NotNull String probe, @NotNull ProbeActivityMode mode) {
    probeModes.put(probe, mode);
  }

  @NotNull
  public static ProbeConfig diff(@NotNull ProbeConfig old, @NotNull ProbeConfig cur) {
    ProbeConfig diff = new ProbeConfig();
    // Walks only the names in cur; each must also exist in old or getMode fails, and probes
    // present only in old are ignored.
    for (String name : cur.getProbeNames()) {
      ProbeActivityMode oldMode = old.getMode(name);
      ProbeActivityMode curMode = cur.getMode(name);
      if (oldMode != curMode) {
        diff.setMode(name, curMode);
      }
    }
    return diff;
  }

  /**
   * Empty config that diff fills with the changed probes.
   */
  private ProbeConfig() {
    probeModes = new HashMap<>();
  }

  @NotNull
  private final HashMap<String, ProbeActivityMode> probeModes;

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;

    if (!(o instanceof ProbeConfig)) return false;

    ProbeConfig that = (ProbeConfig) o;

    if (!probeModes.equals(that.probeModes)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    return probeModes.hashCode();
  }
}
