package com.alvero.support;

import app.hash.IntBuffer;
import app.hash.IntList;
import app.hash.IntObjectMap;
import com.alvero.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Collection helpers: adding many elements at once, and the get-or-create lookups of the maps
 * that group values (or int ids) by a key.
 */
public class CollectionUtils {
  /**
   * Protected, so subclasses can add helpers while no plain instance is made.
   */
  protected CollectionUtils() {
  }

  public static @NotNull IntList getOrCreate(@NotNull IntObjectMap<IntList> map, int key) {
    return getOrCreateList(map, key);
  }

  // ---- adding ----

  @SafeVarargs
  public static <T> boolean addAll(@NotNull Collection<? super T> target, @NotNull T... elements) {
    // Returns true only when the target changed; for a set that already holds every element it is
    // false.
    return Collections.addAll(target, elements);
  }

  public static <T> boolean addAll(@NotNull Collection<? super T> target, @NotNull Collection<? extends T> elements) {
    return target.addAll(elements);
  }

  public static <T> boolean addAllList(@NotNull List<? super T> target, @NotNull Collection<? extends T> elements) {
    return target.addAll(elements);
  }

  public static <T> boolean addAllCollection(@NotNull Collection<? super T> target, @NotNull Collection<? extends T> elements) {
    return target.addAll(elements);
  }

  public static <T> boolean addAllToSet(@NotNull Set<? super T> target, @NotNull Collection<? extends T> elements) {
    return target.addAll(elements);
  }

  public static <T> boolean addAllToSet(@NotNull Set<? super T> target, @NotNull T[] elements) {
    return Collections.addAll(target, elements);
  }

  // ---- lists of objects by key ----

  /** The list of the key, put into the map first where the key has none. */
  public static <K, V> @NotNull ArrayList<V> getOrCreateMapList(@NotNull Map<K, ArrayList<V>> map, K key) {
    // A key mapped to null counts as absent and gets a new list. An existing list is returned as
    // it is.
    return map.computeIfAbsent(key, k -> new ArrayList<>());
  }

  public static <K, V> @NotNull ArrayList<V> getOrCreateListInMap(@NotNull Map<K, ArrayList<V>> map, K key) {
    return getOrCreateMapList(map, key);
  }

  public static <V> @NotNull ArrayList<V> getOrCreateListAt(@NotNull IntObjectMap<ArrayList<V>> map, int key) {
    return map.computeIfAbsent(key, k -> new ArrayList<>());
  }

  // ---- int ids by key ----

  /** The id list of the key, made with the given capacity and put into the map where the key has none. */
  public static @NotNull IntBuffer getOrCreateEntryAt(@NotNull IntObjectMap<IntBuffer> map, int key, int capacity) {
    // The capacity applies only when the buffer is created; an existing buffer is returned
    // unchanged.
    return map.computeIfAbsent(key, k -> new IntBuffer(capacity));
  }

  public static @NotNull IntBuffer getOrCreateEntryAt(@NotNull IntObjectMap<IntBuffer> map, int key) {
    return map.computeIfAbsent(key, k -> new IntBuffer());
  }

  public static @NotNull IntBuffer getOrCreateEntryAtDefault(@NotNull IntObjectMap<IntBuffer> map, int key) {
    return getOrCreateEntryAt(map, key);
  }

  public static <K> @NotNull IntBuffer getOrCreateEntry(@NotNull Map<K, IntBuffer> map, K key, int capacity) {
    // The capacity applies only to a new buffer, as in the int-keyed form.
    return map.computeIfAbsent(key, k -> new IntBuffer(capacity));
  }

  public static <K> @NotNull IntBuffer getOrCreateEntryDefault(@NotNull Map<K, IntBuffer> map, K key) {
    return map.computeIfAbsent(key, k -> new IntBuffer());
  }

  public static @NotNull IntList getOrCreateList(@NotNull IntObjectMap<IntList> map, int key) {
    return map.computeIfAbsent(key, k -> new IntList());
  }

  /** The id list of the key, made with the given capacity where the key has none. */
  public static @NotNull IntList getOrCreateList(@NotNull IntObjectMap<IntList> map, int key, int capacity) {
    // The capacity applies only to a new list; an existing list keeps its size.
    return map.computeIfAbsent(key, k -> new IntList(capacity));
  }

  public static <K> @NotNull IntList getOrCreateListInMap(@NotNull Map<K, IntList> map, K key, int capacity) {
    return map.computeIfAbsent(key, k -> new IntList(capacity));
  }

  /**
   * Same as getOrCreateList with a capacity.
   */
  public static @NotNull IntList listForIntKey(@NotNull IntObjectMap<IntList> map, int key, int capacity) {
    return getOrCreateList(map, key, capacity);
  }

  public static <K> @NotNull IntList listFor(@NotNull Map<K, IntList> map, K key, int capacity) {
    // The capacity applies only when the key has no list yet.
    return map.computeIfAbsent(key, k -> new IntList(capacity));
  }

  public static <K> @NotNull IntList listFor(@NotNull Map<K, IntList> map, K key) {
    return map.computeIfAbsent(key, k -> new IntList());
  }
}
