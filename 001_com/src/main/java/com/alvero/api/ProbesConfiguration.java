/*
 * Holds a mutable HashMap from name to int state, with copying, lookup, clearing and a diff
 * between two configurations. getDifference returns a new object holding only the names whose
 * state in the new configuration differs from the old.
 */
package com.alvero.api;

import com.alvero.annotations.Preconditions2;

import java.util.HashMap;
import java.util.Set;

/**
 * Configuration state packet for registered probes.
 * Consists of probe class names and their inclusion state (on/off).
 *
 */
public final class ProbesConfiguration {
  public static final int STATE_OFF = 0;
  public static final int STATE_ON = 1;
  private final HashMap states;

  public ProbesConfiguration() {
    this.states = new HashMap();
  }

  public ProbesConfiguration(ProbesConfiguration other) {
    // The map is copied, so later set or clear calls on either object leave the other unchanged.
    this.states = new HashMap(other.states);
  }

  public String[] getProbeClasses() {
    final Set set = states.keySet();
    return (String[]) set.toArray(new String[set.size()]);
  }

  public boolean isEmpty() {
    return states.isEmpty();
  }

  public int getState(String probeName) {
    final Integer integer = (Integer) states.get(probeName);
    // A name never set reads as 0, the same as STATE_OFF.
    return integer != null ? integer.intValue() : 0;
  }

  public boolean isRegistered(String probeName) {
    // Any nonzero state counts, not only STATE_ON; a probe set to 2 is registered.
    return getState(probeName) != STATE_OFF;
  }

  public void clear() {
    states.clear();
  }

  public void set(String probeClass, int state) {
    Preconditions2.notNull(probeClass);
    // The state is boxed to Integer and stored as given, with no check that it is STATE_OFF or
    // STATE_ON.
    states.put(probeClass, state);
  }

  public static ProbesConfiguration getDifference(ProbesConfiguration oldCfg, ProbesConfiguration newCfg) {
    Preconditions2.notNull(oldCfg);
    Preconditions2.notNull(newCfg);
    final ProbesConfiguration change = new ProbesConfiguration();
    // Only names in newCfg are compared, so a probe present in oldCfg but absent from newCfg is
    // not in the result, even if it was STATE_ON.
    for (String probeName : newCfg.getProbeClasses()) {
      int oldState = oldCfg.getState(probeName);
      int newState = newCfg.getState(probeName);
      if (oldState != newState) {
        change.set(probeName, newState);
      }
    }
    return change;
  }

  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof ProbesConfiguration)) return false;

    final ProbesConfiguration that = (ProbesConfiguration) o;

    // Compares the maps directly. A probe explicitly set to STATE_OFF makes this unequal to a
    // configuration without it, though getState gives 0 for both.
    if (!states.equals(that.states)) return false;

    return true;
  }

  public int hashCode() {
    return states.hashCode();
  }
}
