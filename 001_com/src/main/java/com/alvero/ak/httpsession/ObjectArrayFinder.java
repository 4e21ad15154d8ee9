/*
 * Runs three progress-tracked passes over the marked objects: it collects the distinct class ids
 * of all marked objects, buckets those ids by class name, and then keeps each bucket whose classes
 * map to two or more distinct loader ids. The constructor builds the kept buckets into result
 * groups once, and getResults returns that same array.
 */
package com.alvero.ak.httpsession;

import com.alvero.ui.ProgressModel;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.alloc.HeapSnapshot;
import app.hash.IntBitSet;
import app.hash.IntBuffer;
import com.alvero.reference.ClassRef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/*
 Groups the classes of the marked objects by name and reports the names
 whose classes come from at least two different class loaders.
 */
final class ObjectArrayFinder implements ResultProvider {
  private final BaseInspection.ResultGroup[] groups;

  public ObjectArrayFinder(@NotNull HeapMarker marker) {
    ProgressModel pm = ProgressModel.getCurrent();
    IntBitSet set = new IntBitSet();
    HeapSnapshot snapshot = marker.getMemPart();
    // This pass owns progress 1–60. Each pushRange is paired with a popRange in finally, so an
    // exception does not leave the range pushed.
    pm.pushRange(1, 60);
    try {
      ProgressModel.ProgressCounter pc = pm.createCounter(marker);
      while (pc.advance()) {
        // Marked objects of the same class resolve to the same id, and the bit set keeps it once.
        int id = snapshot.resolveClassId(pc.getCount());
        set.add(id);
      }
    } finally {
      pm.popRange();
    }

    Map<String, IntBuffer> allTypes = new HashMap<>();
    ProgressModel.Stepper typeStepper = pm.pushSteppedRange(61, 90, set.size());
    try {
      set.forEachWhile(id -> {
        typeStepper.step();
        String name = snapshot.getClassInfo(id).getName();
        if (name.endsWith("]")) {
          return true;
        }
        allTypes.computeIfAbsent(name, s -> new IntBuffer(1)).add(id);
        return true;
      });
    } finally {
      pm.popRange();
    }

    List<BaseInspection.ResultGroup> groups = new ArrayList<>();
    ProgressModel.Stepper groupStepper = pm.pushSteppedRange(91, 99, allTypes.size());
    try {
      for (IntBuffer types : allTypes.values()) {
        // A name with a single class cannot span two loaders, so the loader lookup is skipped.
        if (types.size() < 2) {
          continue;
        }
        int[] idArr = types.toArray();
        IntBitSet bs = new IntBitSet();
        for (int id : idArr) {
          int loader = snapshot.getClassLoaderId(id);
          bs.add(loader);
        }
        // Example: two classes with the same name and loader ids 3 and 3 give a set of size 1 and
        // are dropped; loader ids 3 and 5 give size 2 and are reported.
        if (bs.size() < 2) {
          continue;
        }
        // The first class in the bucket stands for the whole name.
        ClassRef type = snapshot.getClassInfo(types.get(0)).getInfo().toClassRef();
        groups.add(new ObjectArrayEntries.Entry(type, bs.size(), idArr));
        groupStepper.step();
      }
    } finally {
      pm.popRange();
    }

    this.groups = BaseInspection.ResultGroup.toArray(groups);
  }

  @Override
  public BaseInspection.ResultGroup[] getResults() {
    return groups;
  }
}
