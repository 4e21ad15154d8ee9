/*
 * Maps object ids to dense one-based object indexes. With an id array, it binary-searches the
 * sorted ids within a range taken from OidLookup; without one, it uses the id itself as the index.
 */
package com.alvero.dump.lookup;

import com.alvero.util2.Checks;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class SnapshotOptions {
  private final int count;
  
  @Nullable
  final long[] oids;
  
  @NotNull
  final OidLookup index;
  
  SnapshotOptions(int count, @Nullable long[] oids) {
    // A non-null array whose length differs from count is handed to Checks.fail.
    if (oids != null && oids.length != count) {
      Checks.fail();
    }
    this.count = count;
    this.oids = oids;
    index = new OidLookup(this.oids);
  }
  
  int getCount() {
    return this.count;
  }
  
  int indexOf(long oid) {
    if (oid == 0L)
      return 0; 
    if (this.oids == null) {
      return (int)oid;
    }
    // The lookup packs the search range: low 32 bits are the start, high 32 bits the end
    long li = this.index.lookup(oid);
    int pos = Arrays.binarySearch(this.oids, (int)li, (int)(li >> 32L), oid);
    // Misses map to 0, the same as the null id. For sorted ids 10, 20, 30, looking up 20 finds
    // position 1 and returns 2.
    return (pos < 0) ? 0 : (pos + 1);
  }
}
