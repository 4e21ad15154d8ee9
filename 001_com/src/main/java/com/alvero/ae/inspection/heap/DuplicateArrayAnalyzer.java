/*
 * Finds class names shared by several classes among the objects marked by root, and turns each
 * name whose classes span at least two class-loader entries into a ClassNameGroup result. The
 * constructor does all the work in three progress-reported phases. First it walks the marked
 * objects to collect their class indices. Then it groups the non-array class indices by name. Last
 * it keeps only names held by two or more classes. The groups are converted once into the array
 * that getResults hands back.
 */
package com.alvero.ae.inspection.heap;

import app.hash.IntCollection;
import app.hash.IntList;

import com.alvero.ui.AnalysisProgress;
import com.alvero.allocation.Heap;
import com.alvero.annotations.NotNull;
import com.alvero.marker.MemPartMarker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class DuplicateArrayAnalyzer implements FindingsProvider {
  private final Inspection.InspectionResult[] results;

  public DuplicateArrayAnalyzer(@NotNull final MemPartMarker root) {
    final AnalysisProgress progress = AnalysisProgress.current();

    final IntCollection arrays = new IntCollection();
    final Heap heap = root.getMemPart();

    // Phase one reports over progress 1–60; the finally block pops the range even if the walk
    // throws.
    progress.pushRange(1, 60);
    try {
      final AnalysisProgress.SetBitIterator it = progress.track(root);
      while (it.tryAdvance()) {
        // Each marked object adds its class index, so this collection holds class indices, not
        // object indices.
        arrays.add(heap.getClassIndex(it.getTotal()));
      }
    } finally {
      progress.popRange();
    }

    final Map<String, IntList> nameToArrays = new HashMap<>();
    // Phase two ticks once per collected class index across 61–90 and is closed by the popRange in
    // its finally block.
    final AnalysisProgress.ProgressStep indexingStep = progress.beginSteps(61, 90, arrays.size());
    try {
      arrays.forEach((index) -> {
        indexingStep.tick();
        final String className = heap.getClassInfo(index).getName();
        // array classes are skipped
        if (className.endsWith("]")) {
          return true;
        }

        // Every class index is filed under its name; a name seen on one class ends with a
        // one-element list.
        nameToArrays.computeIfAbsent(className, (key) -> new IntList(1)).add(index);
        return true;
      });
    } finally {
      progress.popRange();
    }

    final List<ClassesWithSameNameInspection.ClassNameGroup> groups = new ArrayList<>();
    final AnalysisProgress.ProgressStep classesAnalyzingStep = progress.beginSteps(91, 99, nameToArrays.size());
    try {
      for (final IntList classArrays : nameToArrays.values()) {
        // A name carried by a single class cannot be a duplicate.
        if (classArrays.size() < 2) {
          continue;
        }

        final int[] arrayArray = classArrays.toArray();

        // Gathers the loader index of each class that shares this name.
        final IntCollection classLoaders = new IntCollection();
        for (final int arr : arrayArray) {
          classLoaders.add(heap.getClassLoaderIndex(arr));
        }

        // Names whose classes yield fewer than two loader entries are not reported.
        if (classLoaders.size() < 2) {
          continue;
        }

        // The group is labelled from the first class in the list and carries the loader count and
        // every class index with that name.
        ClassesWithSameNameInspection.ClassNameGroup group =
          new ClassesWithSameNameInspection.ClassNameGroup(heap.getClassInfo(classArrays.get(0)).getHeapClass().getClassName(),
                                                        classLoaders.size(),
                                                        arrayArray);
        groups.add(group);
        classesAnalyzingStep.tick();
      }
    } finally {
      progress.popRange();
    }

    results = Inspection.InspectionResult.fromList(groups);
  }

  @Override
  public Inspection.InspectionResult[] getResults() {
    return results;
  }
}
