/*
 * Provides null-tolerant helpers: closing or releasing null does nothing, and a null marker reads
 * as unmarked.
 */
package com.alvero.marker;

import com.alvero.annotations.Nullable2;

public class Markers
{
  public static void closeIfNotNull(@Nullable2 Marker<?> marker) {
    if (marker != null) {
      marker.close();
    }
  }

  public static void release(@Nullable2 Marker<?> marker) { closeIfNotNull(marker); }

  public static boolean isBitSet(@Nullable2 PooledMarker marker, int index) {
    // A non-null marker still throws on an index outside its bounds, because get() is used here.
    return marker != null && marker.get(index);
  }

  public static boolean containsOrNull(@Nullable2 PooledMarker marker, int index) { return isBitSet(marker, index); }

  public static boolean hasMarker(@Nullable2 PooledMarker marker, int index) {
    return isBitSet(marker, index);
  }
}
