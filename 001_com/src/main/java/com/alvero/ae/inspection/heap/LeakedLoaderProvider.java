/*
 * Sorts the OSGi bundle class loaders among the marked objects into leaked loaders and,
 * optionally, the remaining ones, and turns them into findings. The constructor does all the work
 * and getResults only returns the array it fixed. It walks the marker's set ids inside a progress
 * sub-range and tests each id against the bundle inspector's leaked set and loader-to-bundle map.
 * It then wraps each id list with its total size in a group. Portable Heap Dumps and runs that
 * find nothing both yield the empty results.
 */
package com.alvero.ae.inspection.heap;

import app.hash.IntIntMap;
import app.hash.IntCollection;
import app.hash.IntList;

import com.alvero.allocation.BundleLoaderInspector;
import com.alvero.allocation.Heap;
import com.alvero.allocation.SizeCalculator;
import com.alvero.annotations.NotNull;
import com.alvero.marker.MemPartMarker;
import com.alvero.support.ArrayUtil;
import com.alvero.ui.AnalysisProgress;

final class LeakedLoaderProvider implements FindingsProvider {
  @NotNull
  private final Inspection.InspectionResult[] leakGroups;

  public LeakedLoaderProvider(@NotNull MemPartMarker marker, boolean includeGood) {
    Heap part = marker.getMemPart();
    if (part.getDatabase().isPhd()) {
      leakGroups = Inspection.InspectionResult.EMPTY_RESULTS;
      return;
    }

    BundleLoaderInspector loaders = part.getBundleInspector();
    IntCollection leakedIds = loaders.leakedLoaders;
    IntIntMap bundleIds = loaders.loaderToBundle;
    IntList bad = new IntList();
    IntList good = includeGood ? new IntList() : null;

    AnalysisProgress progress = AnalysisProgress.current();
    progress.pushRange(0, 80);
    try {
      AnalysisProgress.SetBitIterator it = progress.track(marker);
      while (it.tryAdvance()) {
        int id = it.getTotal();
        if (leakedIds.contains(id)) {
          bad.add(id);
        } else if (includeGood && bundleIds.containsKey(id)) {
          good.add(id);
        }
      }
    } finally {
      // Popping in finally keeps the pushed range balanced even if iteration throws.
      progress.popRange();
    }

    // Groups are built only when at least one list that will be shown is non-empty. With
    // includeGood false, only bad decides.
    if (bad.isEmpty() && (!includeGood || good.isEmpty())) {
      leakGroups = Inspection.InspectionResult.EMPTY_RESULTS;
      return;
    }

    int[] leakedLoaders = bad.toArray();
    int[] otherLoaders = includeGood ? good.toArray() : null;

    SizeCalculator sizes = part.getSizeCalculator();
    // When includeGood is false the second slot is null, and removeNulls drops it, so only the
    // leaked group is returned.
    leakGroups = ArrayUtil.removeNulls(new LeakedOsgiLoaderInspection.LoaderGroup[]{
        new LeakedOsgiLoaderInspection.LoaderGroup("Leaked OSGi bundle class loaders", leakedLoaders, sizes.sizeOfAll(leakedLoaders)),
        includeGood ? new LeakedOsgiLoaderInspection.LoaderGroup("Legitimate OSGi bundle class loaders", otherLoaders, sizes.sizeOfAll(otherLoaders)) {
          // The legitimate group overrides priority to 0, while the leaked group keeps the
          // inherited priority.
          @Override
          public int getPriority() {
            return 0;
          }
        } : null
    });
  }

  @Override
  public Inspection.InspectionResult[] getResults() {
    return leakGroups;
  }
}
