package com.alvero.heapdump.phd;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;

import java.util.Arrays;

/**
 * Sorted oids with a bucket lookup; positions are one-based so that 0 can mean "absent".
 */
final class OidIndex
{
    private final int count;
    final @Nullable long[] oids;
    final @NotNull OidBuckets index;

    OidIndex(int count, @Nullable long[] oids) {
        // A null array means oids are used directly as positions, so count is not checked against
        // it.
        Preconditions2.requireTrue(oids == null || oids.length == count);
        this.count = count;
        this.oids = oids;
        this.index = new OidBuckets(this.oids);
    }

    int getObjectCount() { return getCount(); }

    /**
     * Number of oids in this index.
     */
    int getCount() {
        return count;
    }

    /**
     * Returns the one-based position of the specified oid, or 0 if it is not found.
     * Without stored oids the oid itself is returned.
     */
    int indexOf(final long oid) {
        if (oid == 0L) {
            return 0;
        }
        if (oids == null) {
            // Without stored oids the value is narrowed to int, so oids above Integer.MAX_VALUE
            // wrap.
            return (int)oid;
        }

        // low half is the start, high half the end of the range to search
        final long bucket = index.rangeOf(oid);
        final int from = (int)bucket;
        final int to = (int)(bucket >> 32);
        // The search covers only from (inclusive) to to (exclusive); a match outside that bucket
        // is reported as 0.
        final int index = Arrays.binarySearch(oids, from, to, oid);

        // Example: a match at array slot 4 returns 5.
        return index < 0 ? 0 : index + 1;
    }
}
