/*
 * Narrows a given marker to the instances whose named field values lie inside the thresholds, and
 * returns a new marker from the same snapshot. Ids are scanned in iterator order while onProgress
 * reports to the subclass. Indexes are looked up once per class and cached, each raw value from
 * readField is decoded by its type character, and an object is marked only if every value passes.
 */
package com.alvero.query.xml;

import app.hash.IntBuffer;
import app.hash.IntMap;
import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.core.snapshot.BitMarkerIterator;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.ak.search.FindByFieldValuePanel.Thresholds;

import org.jetbrains.annotations.NotNull;

abstract public class NumericValueFilter {

  @NotNull
  public final HeapMarker filterByValue(
          @NotNull HeapMarker original,
    @NotNull String fieldName,
    @NotNull Thresholds thresholds
  )
  {
    if (original == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (fieldName == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (thresholds == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    // Keyed by class id, so findMethods runs once per class; an empty buffer is cached too, so
    // that class is rejected quickly afterwards.
    final IntMap<IntBuffer> cache = new IntMap<>();
    final HeapSnapshot g = original.getMemPart();
    final HeapMarker result = g.newMarkSet();
    int progress = 0, total = original.size();

    for (BitMarkerIterator bmi = original.iterator(); bmi.next(); ) {

      // Checked before the increment, so onProgress fires at 0, 10000, 20000 and so on, and
      // skipped class and array ids are counted too.
      if (progress % 10000 == 0) {
        onProgress(progress, total);
      }
      progress++;

      final int id = bmi.current();
      if (g.isClass(id) || g.isArray(id)) {
        continue;
      }

      int classId = g.getClassId(id);
      ClassInfo ci = g.getClassInfo(classId);

      final IntBuffer fieldIndexes;
      IntBuffer cached = cache.get(classId);
      if (null == cached) {
        fieldIndexes = ci.findMethods(fieldName);
        cache.put(classId, fieldIndexes);
      } else {
        fieldIndexes = cached;
      }
      if (fieldIndexes.isEmpty()) {
        continue;
      }

      // Every index must pass: with two indexes valued 5 and 50 and thresholds 0 to 10, the second
      // fails and the object is dropped.
      boolean ok = true;
      for (int j = 0; j < fieldIndexes.size(); j++) {
        final int fieldIndex = fieldIndexes.get(j);
        long v = g.readField(id, fieldIndex);
        char fieldTypeSignature = ci.getMethodTypeChar(fieldIndex);
        boolean value_between_min_max = false ;
        switch (fieldTypeSignature) {
        case 'D':
                  value_between_min_max = thresholds.containsDouble(
                    Double.longBitsToDouble(v)
                  );
                  break;
        case 'F':
                  // Only the low 32 bits of the raw value hold the float bits; any other type
                  // character is compared as the raw long.
                  value_between_min_max = thresholds.containsDouble(
                    Float.intBitsToFloat((int)v)
                  );
                  break;
        default:
                  value_between_min_max = thresholds.containsLong(
                    v
                  );
                  break;
        }
        if (!value_between_min_max) {
          ok = false;
          break;
        }
      }
      if (ok) {
        result.mark(id);
      }
    }

    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  protected abstract void onProgress(int progress, int total);
}
