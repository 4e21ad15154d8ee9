/*
 * Groups large arrays in the scanned object set by class and by one sampled element value, and
 * turns each group into a result row for the same-elements array inspection. The constructor makes
 * one pass over the objects the progress counter yields. It keeps only arrays that have at least
 * maxCount elements and for which isTruncated is true, and files their ids under a ClassKey. A
 * second pass over the map sums each group's computeSize values and builds a titled ArrayGroup;
 * getResults returns the finished array.
 */
package com.alvero.ak.httpsession;

import app.hash.IntBuffer;
import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.ui.Dimens;
import com.alvero.ui.IconSet;
import com.alvero.ui.ProgressModel;
import com.alvero.ui.Style;
import com.alvero.ui.TextLine;
import com.alvero.ui.views.dominators.PrimitiveValueFormatter;
import com.alvero.util2.ByteCounter;
import com.alvero.util2.MathUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

final class ClassGroups implements ResultProvider {
  /**
   * Filled once in the constructor; getResults hands out this same array on every call.
   */
  private final BaseInspection.ResultGroup[] groups;

  public ClassGroups(@NotNull HeapSnapshot heapSnapshot, @NotNull HeapMarker startFrom, int maxCount, @NotNull IconSet icons) {
    // Arrays that match in kind, class id and sampled value end up in one IntBuffer of ids.
    HashMap<ClassKey, IntBuffer> map = new HashMap<ClassKey, IntBuffer>(1000, 1f);
    ByteCounter scratchCounter = new ByteCounter();
    ProgressModel.ProgressCounter counter = ProgressModel.getCurrent().createCounter(startFrom);
    while (counter.advance()) {
      int id = counter.getCount();
      if (!heapSnapshot.isArray(id))
        continue;
      // Arrays shorter than maxCount are skipped; an array of exactly maxCount elements is kept.
      if (heapSnapshot.getElementCount(id) < maxCount)
        continue;
      if (!heapSnapshot.isTruncated(id))
        continue;
      int classId = heapSnapshot.getClassId(id);
      ClassKey key;
      if (heapSnapshot.isPrimitiveArray(id)) {
        // Recording the total before reading the value, so the difference reflects only the value
        // read here. The counter adds up from one array to the next, so its raw total cannot
        // serve as the key.
        long startTotal = scratchCounter.total();
        heapSnapshot.processValues(id, (obj, index) -> scratchCounter.add(obj), 0L, 1L);
        key = new ClassKey(true, classId, scratchCounter.total() - startTotal);
      }
      else {
        // Object arrays are keyed only by whether the reference at index 1 is set: 0 for a null
        // reference, 1 for any other. So all non-null samples of one class share a group, whatever
        // object they point to.
        int val = heapSnapshot.getRef(id, 1);
        key = new ClassKey(false, classId, val == 0L ? 0L : 1L);
      }
      // A new buffer starts with room for two ids and grows as ids are added.
      IntBuffer buffer = map.computeIfAbsent(key, __ -> new IntBuffer(2));
      buffer.add(id);
    }
    ArrayList<BaseInspection.ResultGroup> groups = new ArrayList<BaseInspection.ResultGroup>();
    for (Map.Entry<ClassKey, IntBuffer> entry: map.entrySet()) {
      ClassKey key = entry.getKey();
      IntBuffer buffer = entry.getValue();

      // The sum is kept in a long, so many large arrays cannot overflow an int total.
      long totalSize = 0L;
      for (int i = 0; i < buffer.size(); ++i) {
        totalSize += computeSize(heapSnapshot, buffer.get(i));
      }

      ClassInfo classInfo = heapSnapshot.getClassInfo(key.classId);
      TextLine title = new TextLine();
      String className = classInfo.getClassName();
      title.append(icons.classIcon);
      title.append(Dimens.separator);
      title.appendText(className);
      // Primitive groups show the sampled value formatted for the class's primitive type. Object
      // groups show "= null" only for value 0, and the non-null group gets just the class name.
      if (key.isPrimitiveArray) {
        char componentType = classInfo.getPrimitiveType();
        title.append(" with all elements = ", Style.MUTED_TEXT);
        title.appendText(PrimitiveValueFormatter.format(componentType, key.value, true));
      }
      else if (key.value == 0) {
        title.append(" with all elements = ", Style.MUTED_TEXT);
        title.appendText("null");
      }

      groups.add(new ArraySameElementsInspection.ArrayGroup(title, buffer.toArray(), totalSize, classInfo.getClassRef().toClassRef()));
    }
    this.groups = BaseInspection.ResultGroup.toArray(groups);
  }

  /**
   * Returns the bytes of every element but one: the per-element size times (element count - 1).
   * The size comes from the size calculator for primitive arrays and is the pointer size for
   * object arrays. Example: 10 elements of a type the calculator sizes at 4 give 4 * 9 = 36, and a
   * one-element array gives 0.
   */
  static long computeSize(@NotNull HeapSnapshot snapshot, int arrayId) {
    int n;
    if (snapshot.isPrimitiveArray(arrayId)) {
      char type = snapshot.getClassInfoOf(arrayId).getPrimitiveType();
      n = snapshot.getSizeCalculator().sizeOf(type);
    }
    else {
      n = snapshot.getPointerSize();
    }
    return n * (snapshot.getElementCount(arrayId) - 1L);
  }

  @Override
  public BaseInspection.ResultGroup[] getResults() {
    return groups;
  }

  /**
   * Grouping key for the map in the constructor; equals and hashCode use all three fields, so keys
   * match only when kind, class id and value all agree.
   */
  private static final class ClassKey {
    final boolean isPrimitiveArray;
    final int classId;
    final long value;

    private ClassKey(boolean isPrimitiveArray, int classId, long value) {
      this.isPrimitiveArray = isPrimitiveArray;
      this.classId = classId;
      this.value = value;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      ClassKey classKey = (ClassKey) o;

      if (classId != classKey.classId) return false;
      if (isPrimitiveArray != classKey.isPrimitiveArray) return false;
      if (value != classKey.value) return false;

      return true;
    }

    @Override
    public int hashCode() {
      return MathUtils.hash(Boolean.hashCode(isPrimitiveArray), classId, Long.hashCode(value));
    }
  }
}
