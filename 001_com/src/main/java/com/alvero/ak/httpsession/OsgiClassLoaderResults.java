/*
 * Splits the objects marked in a heap selection into leaked OSGi bundle class loaders and, when
 * the incomplete flag is set, other loaders that map to a bundle. Each kept list becomes a result
 * group that carries its retained size. The constructor does all of the work, and getResults only
 * returns the array it stored.
 */
package com.alvero.ak.httpsession;

import app.hash.IntBitSet;
import app.hash.IntBuffer;
import app.hash.IntIntMap;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.ObjectSetSizer;
import com.alvero.alloc.OsgiLoaderIndex;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.ui.ProgressModel;
import com.alvero.util2.ArrayUtils;

import org.jetbrains.annotations.NotNull;

final class OsgiClassLoaderResults implements ResultProvider {
    @NotNull
    private final BaseInspection.ResultGroup[] results;

    public OsgiClassLoaderResults(@NotNull HeapMarker alloc, boolean incomplete) {
        HeapSnapshot heap = alloc.getMemPart();
        // For a Portable Heap Dump, the result is empty and no scan is done.
        if (heap.getSnapshotInfo().isPhd()) {
            this.results = BaseInspection.ResultGroup.EMPTY;
        } else {
            OsgiLoaderIndex infos = heap.getInstanceCounts();
            IntBitSet leaked = infos.leakedLoaders;
            IntIntMap referer = infos.bundleByLoader;
            IntBuffer leakedBuilder = new IntBuffer();
            IntBuffer legitBuilder = incomplete ? new IntBuffer() : null;
            ProgressModel context = ProgressModel.getCurrent();
            // The scan reports progress inside the 0 to 80 range. Popping that range in finally
            // restores the outer range even when the scan throws.
            context.pushRange(0, 80);

            try {
                ProgressModel.ProgressCounter counter = context.createCounter(alloc);

                while (counter.advance()) {
                    int node = counter.getCount();
                    if (leaked.contains(node)) {
                        leakedBuilder.add(node);
                    } else if (incomplete && referer.containsKey(node)) {
                        legitBuilder.add(node);
                    }
                }
            } finally {
                context.popRange();
            }

            // When incomplete is false, legitBuilder is null, and the short-circuit keeps it from
            // being read.
            if (leakedBuilder.isEmpty() && (!incomplete || legitBuilder.isEmpty())) {
                this.results = BaseInspection.ResultGroup.EMPTY;
            } else {
                int[] objects = leakedBuilder.toArray();
                int[] moreObjects = incomplete ? legitBuilder.toArray() : null;
                ObjectSetSizer subtable = heap.getRetainer();
                // When incomplete is false the second slot is null and withoutNulls drops it. When
                // incomplete is true the second group is always built, even with no members, and
                // its count is fixed at zero.
                this.results = ArrayUtils.withoutNulls(new LeakedOsgiLoadersInspection.LoaderGroup[]{new LeakedOsgiLoadersInspection.LoaderGroup("Leaked OSGi bundle class loaders", objects, subtable.measureArray(objects)), incomplete ? new LeakedOsgiLoadersInspection.LoaderGroup("Legitimate OSGi bundle class loaders", moreObjects, subtable.measureArray(moreObjects)) {
                    @Override
                    public int getCount() {
                        return 0;
                    }
                } : null});
            }
        }
    }

    @Override
    public BaseInspection.ResultGroup[] getResults() {
        return this.results;
    }
}
