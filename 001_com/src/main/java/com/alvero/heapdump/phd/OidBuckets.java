package com.alvero.heapdump.phd;

import com.alvero.annotations.Nullable2;
import com.alvero.dump.lookup.OidLookup;

/**
 * Maps a heap object id (oid) to a packed index range into the sorted oid array; the lookup
 * table is dump.lookup's OidLookup.
 */
final class OidBuckets {
  private final OidLookup lookup;

  /**
   * allOids may be null and is handed to OidLookup as is.
   */
  public OidBuckets(@Nullable2 long[] allOids) {
    lookup = new OidLookup(allOids);
  }

  long rangeOf(long oid) {
    return lookup.lookup(oid);
  }
}
