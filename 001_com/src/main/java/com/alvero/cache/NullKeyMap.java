/*
 * Stores entries in an ObjectMap except for the null key, whose value is held in a separate field.
 * put, get, size, the two iterators and clear each check that field before or instead of the
 * backing map.
 */
package com.alvero.cache;

import app.hash.ObjectMap;
import app.hash.BiVisitor;
import app.hash.Visitor;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

/**
 * Map that keeps the value for the null key outside the backing map.
 */
public final class NullKeyMap<K, V>
{
  @NotNull
  private final ObjectMap<K, V> map;
  
  public NullKeyMap(int capacity, float loadFactor)
  {
    this.map = new ObjectMap(capacity, loadFactor);
  }
  
  public V put(@Nullable2 K key, @Nullable2 V value)
  {
    if (key == null)
    {
      Object result = this.nullKeyValue;
      this.nullKeyValue = value;
      return (V)result;
    }
    return this.map.put(key, value);
  }
  
  /**
   * A null value here counts as absent: size ignores it and the iterators skip it, so put(null,
   * null) removes the null-key entry.
   */
  @Nullable2
  V nullKeyValue;
  public V get(@Nullable2 K key)
  {
    if (key == null) {
      return this.nullKeyValue;
    }
    return this.map.get(key);
  }
  
  public int size()
  {
    int result = this.map.size();
    // Example: two backing entries plus a non-null null-key value give 3.
    if (this.nullKeyValue != null) {
      result++;
    }
    return result;
  }
  
  public boolean forEachEntry(@NotNull BiVisitor<K, V> action)
  {
    // The null-key entry is visited first; if the visitor returns false on it, the backing map is
    // not visited at all.
    if ((this.nullKeyValue != null) && 
      (!action.execute(null, this.nullKeyValue))) {
      return false;
    }
    return this.map.forEachEntry(action);
  }
  
  public boolean forEachValue(@NotNull Visitor<V> action)
  {
    if ((this.nullKeyValue != null) && 
      (!action.execute(this.nullKeyValue))) {
      return false;
    }
    return this.map.forEachValue(action);
  }
  
  public void clear()
  {
    this.nullKeyValue = null;
    this.map.clear();
  }
}
