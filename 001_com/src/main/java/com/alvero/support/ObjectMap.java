package com.alvero.support;

import app.hash.IntObjectMap;

import com.alvero.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

/**
 * An int-keyed map (computeIfAbsent and the rest from {@link IntObjectMap}) whose values come back
 * as a list.
 */
public class ObjectMap<V> extends IntObjectMap<V> {

  /** A new list of the values, in the map's iteration order. */
  @NotNull
  public List<V> values() {
    // Sized to the map, so adding every value never grows the list; later changes to the map do
    // not show in it.
    final ArrayList<V> result = new ArrayList<>(size());
    forEachValue(result::add);
    return result;
  }
}
