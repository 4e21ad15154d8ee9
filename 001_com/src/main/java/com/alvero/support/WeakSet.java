/*
 * Holds values weakly as keys of a WeakHashMap with null values. Equal values collapse into one
 * entry, and each element drops out once it is garbage-collected, so iteration and streams only
 * see entries still present.
 */
package com.alvero.support;

import com.alvero.annotations.NotNull;

import java.util.Iterator;
import java.util.WeakHashMap;
import java.util.stream.Stream;

public final class WeakSet<V> implements Iterable<V> {
  private final WeakHashMap<V, Object> map = new WeakHashMap<V, Object>(); 

  public void add(V value) {
    map.put(value, null);
  }
  
  @NotNull
  @Override
  public Iterator<V> iterator() {
    return map.keySet().iterator();
  }
  
  @NotNull
  public Stream<V> stream() {
    return map.keySet().stream();
  }
}
