/*
 * Finds short, int and long storage in a heap snapshot whose values would fit in a narrower width,
 * and reports how many bytes narrowing would save. The constructor does all the work in passes
 * over the marked objects. It picks candidate primitive slots and array-valued reference fields
 * per class and prunes them by an upper bound on savings. It then marks the arrays and instances
 * whose values must be read, reads them in order of primitive data position, and weighs the real
 * savings against the threshold. Arrays not reported through a surviving field are grouped by
 * array class into one general group. The nested stats classes bucket every value or array range
 * by the smallest width (1, 2, 4 or 8 bytes) that holds it.
 */
package com.alvero.ak.httpsession;

import com.alvero.ak.allocation.ValueFormatter2;
import com.alvero.ui.IconSet;
import com.alvero.ui.ProgressModel;
import com.alvero.util2.ByteCounter;
import com.alvero.util2.Checks;
import com.alvero.util2.UnsupportedOsException;
import com.alvero.graph.FilteredRowCache;
import com.alvero.core.snapshot.BitMarkers;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.JavaTypes;
import com.alvero.alloc.types.EnumClassType;
import app.hash.IntBitSet;
import app.hash.IntBuffer;
import app.hash.IntCursor;
import app.hash.IntIntMap;
import app.hash.IntMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

/**
 * Results are fixed once the constructor returns; getResults hands out the same array every time.
 */
final class PrimitiveStatsCollector implements ResultProvider {
  /**
   * Start value for an unsigned minimum: read as unsigned, -1 is the largest 64-bit value, so any
   * real value compares below it.
   */
  private static final long UNSET_VALUE = -1;
  /**
   * Start value for an unsigned maximum, and both bounds of the range given to arrays without
   * primitive storage.
   */
  private static final long ZERO_VALUE = 0;
  @NotNull
  private final JavaTypes typeSystem;
  @NotNull
  private final BaseInspection.ResultGroup[] statGroups;
  // minimal number of bytes that must be saved for a result to be reported
  private final int threshold;

  public PrimitiveStatsCollector(@NotNull IconSet iconSet, @NotNull HeapMarker marker, int threshold, boolean excludeFiltered, boolean mark) {
    this.threshold = threshold;
    HeapSnapshot snapshot = marker.getMemPart();

    this.typeSystem = snapshot.getSizeCalculator();
    // statGroups and typeSystem are final, so every path out of the constructor must assign them,
    // including this early return for an empty snapshot.
    if (snapshot.getSnapshotInfo().isEmpty()) {
      statGroups = BaseInspection.ResultGroup.EMPTY;
      return;
    }

    final int[] roots = snapshot.getRootIds();

    final FilteredRowCache filteredCatalog = snapshot.getReachabilityCatalog();

    // step 1 - for all classes determine the fields of int, short or long type
    IntMap<ElementSlots> allSlots = new IntMap<>();
    // allSlots holds, per class id, the short, int and long slots whose values are read directly.
    // classSlots holds, per class id, a tracker of reference fields that point at primitive
    // arrays.
    IntMap<SlotTracker> classSlots = new IntMap<>();
    for (int rootId : roots) {
      ClassInfo info = snapshot.getClassInfo(rootId);

      // Filtered classes are skipped only when excludeFiltered is set; enum classes are always
      // skipped.
      if (!excludeFiltered || !filteredCatalog.isFiltered(info.getClassName())) {
        Object extraInfo = info.getExtraInfo();
        if (!(extraInfo instanceof EnumClassType)) {
          int count = info.getMethodCount();
          if (count != 0) {
            ElementSlots slots = null;
            for (int i = 0; i < count; i++) {
              char type = info.getMethodTypeChar(i);
              // isAllowedType is false only for 'S', 'I' and 'J'. The ElementSlots is created on
              // the first such slot and sized to the full count, so slot i keeps index i.
              if (!isAllowedType(type)) {
                if (slots == null) {
                  slots = new ElementSlots(info.getMethodCount());
                  allSlots.put(rootId, slots);
                }
                slots.setSlot(i, type);
              }
            }
          }
        }
      }
    }

    // step 2 - count instances per class and collect the arrays referenced from instance fields
    HeapMarker filteredIds = mark ? snapshot.newMarkSet() : null;
    final ProgressModel progress = ProgressModel.getCurrent();
    // Instance count per class id, filled in step 2 and used as the instance count when pruning
    // direct slots.
    IntIntMap fieldCounters = new IntIntMap(roots.length, 1.0f);

    int from = 1;
    int to = 5;
    // Progress is split into ranges: 1-5 here, then 5-9, 9-12, 12-92 for reading values, 92-96 for
    // weighing and 96-99 for grouping.
    progress.pushRange(from, to);
    try {
      ProgressModel.ProgressCounter counter = progress.createCounter(marker);
      while (counter.advance()) {
        int id = counter.getCount();
        // Arrays, class objects and strings are neither counted as instances nor scanned for
        // fields.
        if (snapshot.isArray(id) || snapshot.isClass(id) || snapshot.isStringObject(id)) {
          continue;
        }
        int rootId = snapshot.getClassId(id);
        // Counted before the field check, so classes without reference slots still get a count for
        // the direct-slot pruning.
        fieldCounters.add(rootId, 1);
        ClassInfo classInfo = snapshot.getClassInfo(rootId);
        if (classInfo.getFieldCount() == 0) {
          continue;
        }
        SlotTracker slotTracker = classSlots.get(rootId);
        if (slotTracker == null) {
          slotTracker = new SlotTracker(classInfo.getFieldCount());
          classSlots.put(rootId, slotTracker);
        } else if (slotTracker.exhausted) {
          continue;
        }
        boolean[] done = slotTracker.done;
        for (int i = done.length - 1; i >= 0; i--) {
          if (done[i]) {
            // this slot has already been rejected
            continue;
          }
          // Field slot i is read at reference position 1 + i; steps 3 and the final pass use the
          // same offset, so tracker indexes stay aligned.
          int ref = snapshot.getRef(id, 1 + i);
          if (isZeroOffset(snapshot, ref)) {
            // null or empty array: skip
            continue;
          }
          slotTracker.accumulate(snapshot, i, ref);
        }
      }
    } finally {
      progress.popRange();
    }

    for (int rootId : roots) {
      ElementSlots slots = allSlots.get(rootId);
      if (slots != null) {
        int rootCount = fieldCounters.get(rootId);

        // keep only the slots whose values may save enough bytes
        boolean anySelected = false;
        ValueSlotStats[] stats = slots.slots;
        for (int i = 0; i < stats.length; i++) {
          ValueSlotStats slotStats = stats[i];
          if (slotStats != null) {
            // Upper bound: every value fitting in one byte. An int slot (size 4) in 1000 instances
            // can save at most 1000 * 3 = 3000 bytes, so with a threshold of 4096 it is dropped
            // before any value is read.
            if (exceedsThreshold(rootCount, slotStats.getSize(), 1)) {
              anySelected = true;
            } else {
              stats[i] = null;
            }
          }
        }

        if (!anySelected) {
          allSlots.remove(rootId);
        }
      }

      SlotTracker tracker = classSlots.get(rootId);
      if (tracker != null) {
        ClassInfo info = snapshot.getClassInfo(rootId);
        String className = info.getClassName();

        // When marking is on and the class is filtered, its arrays go into filteredIds so step 3
        // will not treat them as standalone arrays, and the field itself is dropped.
        boolean select = filteredIds != null && filteredCatalog.isFiltered(className);
        boolean anySelected = false;
        FieldStats[] stats = tracker.elements;
        for (int i = 0; i < stats.length; i++) {
          FieldStats fieldStats = stats[i];
          if (fieldStats != null) {
            if (select) {
              fieldStats.pendingRefs.forEach(r -> {
                filteredIds.mark(r);
                return true;
              });

              tracker.markDone(i);
            } else if (exceedsThreshold(fieldStats.pendingTotal, fieldStats.getSize(), 1)) {
              anySelected = true;
            } else {
              tracker.markDone(i);
            }
          }
        }

        if (!anySelected) {
          // Classes removed here are skipped by every later pass.
          classSlots.remove(rootId);
        }
      }
    }

    // step 3 - mark the arrays and instances whose values have to be read
    HeapMarker referencedSignificantIds = snapshot.newMarkSet();

    from = to;
    to += 4;
    progress.pushRange(from, to);

    try {
      ProgressModel.ProgressCounter counter = progress.createCounter(marker);
      while (counter.advance()) {
        int id = counter.getCount();
        if (snapshot.isArray(id)) {
          if (filteredIds != null && filteredIds.isMarked(id)) {
            continue;
          }

          // large int, short and long arrays are significant on their own
          if (isSignificant(snapshot, id)) {
            referencedSignificantIds.mark(id);
          }
        } else {
          int rootId = snapshot.getClassId(id);
          ElementSlots slots = allSlots.get(rootId);
          if (slots != null) {
            // instances with candidate primitive fields are significant too
            referencedSignificantIds.mark(id);
          }
          SlotTracker slotTracker = classSlots.get(rootId);
          if (slotTracker == null) {
            continue;
          }

          FieldStats[] stats = slotTracker.elements;
          for (int i = stats.length - 1; i >= 0; i--) {
            FieldStats fieldStats = stats[i];
            if (fieldStats == null) {
              continue;
            }

            int ref = snapshot.getRef(id, 1 + i);
            if (!isZeroOffset(snapshot, ref)) {
              // Arrays referenced from surviving fields are marked even when too small to be
              // significant alone, so step 4 computes their ranges.
              referencedSignificantIds.mark(ref);
            }
          }
        }
      }
    } finally {
      // filteredIds is only consulted in this pass and is released even if the pass fails.
      BitMarkers.releaseIfNotNull(filteredIds);
      progress.popRange();
    }

    // step 4 - read the values: ranges of arrays and values of candidate fields
    IntMap<ValueRange> arrayStats = new IntMap<>(1000, 0.75f);
    // Sized to the mark count, since every marked id fills exactly one entry.
    SortEntry[] entries = new SortEntry[referencedSignificantIds.size()];
    from = to;
    to += 3;
    progress.pushRange(from, to);
    try {
      ProgressModel.ProgressCounter counter;
      int i = 0;
      counter = progress.createCounter(referencedSignificantIds);
      while (counter.advance()) {
        int id = counter.getCount();
        long sortKey = snapshot.getPrimitiveDataPosition(id);
        entries[i++] = new SortEntry(id, sortKey);
      }
    } finally {
      progress.popRange();
    }

    // Sorting by primitive data position makes the reads below proceed in order of position rather
    // than id order.
    Arrays.sort(entries, 0, entries.length, Comparator.comparingLong(o -> o.sortKey));
    // The mark set is closed once its ids are copied into entries.
    referencedSignificantIds.close();

    from = to;
    to += 80;

    try {
      ProgressModel.StepReporter reporter1 = progress.beginStepping(from, to, entries.length);
      for (SortEntry s : entries) {
        int id = s.index;
        reporter1.step();
        if (snapshot.isArray(id)) {
          // Each marked array gets a range here; the weighing and grouping passes require one for
          // every array referenced from a surviving field.
          ValueRange range = computeRange(snapshot, id);

          arrayStats.put(id, range);
        } else {
          ElementSlots slots = allSlots.get(snapshot.getClassId(id));
          if (slots != null) {
            ValueSlotStats[] stats = slots.slots;
            for (int i = 0; i < stats.length; i++) {
              ValueSlotStats valueStats = stats[i];
              if (valueStats != null) {
                // Direct slots are read by index i as set in step 1, without the 1 + i offset used
                // for references.
                long value = snapshot.readField(id, i);
                valueStats.stats.addByMagnitude(id, value);
              }
            }
          }
        }
      }
    } finally {
      progress.popRange();
    }

    // weigh the array fields; arrays reported through a field are marked as used
    HeapMarker usedIds = snapshot.newMarkSet();

    from = to;
    to += 4;

    // Steps are counted over classSlots entries, and step is called once per remaining tracker.
    ProgressModel.StepReporter reporter = progress.beginStepping(from, to, classSlots.size());
    try {
      for (int rootId : roots) {
        ElementSlots slots = allSlots.get(rootId);
        if (slots != null) {
          boolean anySelected = false;
          ValueSlotStats[] stats = slots.slots;
          for (int i = 0; i < stats.length; i++) {
            ValueSlotStats slotStats = stats[i];
            if (slotStats != null) {
              // Real savings now replace the bound. A long slot with 500 byte-sized and 100
              // int-sized values weighs 500 * 7 + 100 * 4 = 3900 bytes.
              if (slotStats.totalBytes() >= threshold) {
                anySelected = true;
              } else {
                stats[i] = null;
              }
            }
          }

          if (!anySelected) {
            allSlots.remove(rootId);
          }
        }

        SlotTracker tracker = classSlots.get(rootId);
        if (tracker != null) {
          reporter.step();

          boolean anySelected = false;

          FieldStats[] stats = tracker.elements;
          for (int i = stats.length - 1; i >= 0; i--) {
            FieldStats fieldStats = stats[i];
            if (fieldStats == null) {
              continue;
            }
            IntBitSet pendingRefs = fieldStats.pendingRefs;
            int size = fieldStats.getSize();
            IntCursor c = pendingRefs.iterator();
            while (c.hasNext()) {
              int id = c.next();
              ValueRange range = arrayStats.get(id);
              if (range == null) {
                // Every pending array was marked in step 3 and so has a range.
                Checks.fail();
              }

              long length = snapshot.getElementCount(id);
              // An int array of 1000 elements whose range fits in 2 bytes saves (4 - 2) * 1000 =
              // 2000 bytes.
              long bytes = (size - range.size) * length;
              fieldStats.addBySize(range.size, bytes);
            }

            // A kept field marks its arrays as used, so the final pass does not also report them
            // in the general group.
            if (fieldStats.totalBytes() >= threshold) {
              anySelected = true;
              // these arrays are reported through the field
              IntCursor c2 = pendingRefs.iterator();
              while (c2.hasNext()) {
                usedIds.mark(c2.next());
              }
            } else {
              // A rejected field's arrays stay unmarked and may still be reported alone below if
              // large enough.
              tracker.markDone(i);
            }

            // The referenced set is no longer needed; the final pass reads field values again
            // instead.
            fieldStats.pendingRefs = null;
          }

          if (!anySelected) {
            classSlots.remove(rootId);
          }
        }
      }
    } finally {
      progress.popRange();
    }

    IntMap<ArrayStats> groupedStats = new IntMap<>();
    from = to;
    to += 3;
    progress.pushRange(from, to);
    try {
      ProgressModel.ProgressCounter counter = progress.createCounter(marker);
      while (counter.advance()) {
        int id = counter.getCount();
        int rootId = snapshot.getClassId(id);

        if (snapshot.isArray(id)) {
          if (usedIds.isMarked(id)) {
            continue;
          }
          ValueRange range = arrayStats.get(id);
          // Only arrays read in step 4 have a range: standalone significant ones, or ones
          // referenced from a field that survived the first pruning.
          if (range != null) {
            long length = snapshot.getElementCount(id);
            ClassInfo info = snapshot.getClassInfo(rootId);
            char elementType = info.getPrimitiveType();

            int size = snapshot.getSizeCalculator().getSize(elementType);
            // A long array of 100 elements whose range fits in 1 byte saves 100 * (8 - 1) = 700
            // bytes.
            long bytes = length * (size - range.size);
            if (threshold <= bytes) {
              // Standalone arrays are accumulated per array class id.
              ArrayStats stats = groupedStats.get(rootId);
              if (stats == null) {
                stats = new ArrayStats(elementType);
                groupedStats.put(rootId, stats);
              }
              stats.addBySize(range.size, bytes);
              stats.stats.addEntry(range, id);
            }
          }

          continue;
        }
        SlotTracker slotTracker = classSlots.get(rootId);
        if (slotTracker == null || slotTracker.exhausted) {
          continue;
        }

        FieldStats[] fieldStats = slotTracker.elements;
        for (int i = fieldStats.length - 1; i >= 0; i--) {
          FieldStats stats = fieldStats[i];
          if (stats == null) continue;
          int ref = snapshot.getRef(id, 1 + i);
          if (isZeroOffset(snapshot, ref)) {
            continue;
          }

          ValueRange range = arrayStats.get(ref);
          if (range == null) {
            Checks.fail();
          }
          // The holder instance id, not the array id, is recorded under the array's width, so
          // field items list the instances that own the arrays.
          stats.stats.addEntry(range, id);
        }
      }
    } finally {
      progress.popRange();
    }

    ArrayList<PrimitiveTypeInspection.FieldValueItem> generalArrays = new ArrayList<>();
    ArrayList<PrimitiveTypeInspection.ArrayGroupItem> groups = new ArrayList<>();
    // One group per surviving reference field.
    classSlots.forEach((rootId, slots) -> {
      for (int i = slots.elements.length - 1; i >= 0; i--) {
        FieldStats fieldStats = slots.elements[i];
        if (fieldStats == null) {
          continue;
        }
        ArrayList<PrimitiveTypeInspection.FieldValueItem> stats = new ArrayList<>();
        this.addStats(fieldStats, stats);
        ClassInfo classInfo = snapshot.getClassInfo(rootId);
        PrimitiveTypeInspection.ArrayGroupItem group = new PrimitiveTypeInspection.ArrayGroupItem(iconSet, stats, new PrimitiveTypeInspection.ArrayColumn(classInfo, i, fieldStats.getTypeName(), iconSet));
        groups.add(group);
      }

      return true;
    });

    // One group per surviving direct slot.
    allSlots.forEach((rootId, slots) -> {
      for (int i = slots.slots.length - 1; i >= 0; i--) {
        ValueSlotStats valueStats = slots.slots[i];
        if (valueStats == null) {
          continue;
        }
        ArrayList<PrimitiveTypeInspection.FieldValueItem> stats = new ArrayList<>();
        this.addStats(valueStats, stats);
        ClassInfo classInfo = snapshot.getClassInfo(rootId);
        PrimitiveTypeInspection.ArrayGroupItem group = new PrimitiveTypeInspection.ArrayGroupItem(iconSet, stats, new PrimitiveTypeInspection.FieldColumn(classInfo, i, valueStats.getTypeName()));
        groups.add(group);
      }

      return true;
    });

    // All per-class standalone array stats feed a single list.
    groupedStats.forEach((rootId, stats) -> {
      this.addStats(stats, generalArrays);

      return true;
    });
    // arrays not reported through a field are grouped together
    if (!generalArrays.isEmpty()) {
      groups.add(new PrimitiveTypeInspection.ArrayGroupItem(iconSet, generalArrays, null));
    }

    this.statGroups = BaseInspection.ResultGroup.toArray(groups);
  }

  /**
   * Adds one item per non-empty width bucket, narrowest first.
   */
  void addStats(TypedStats slots, ArrayList<PrimitiveTypeInspection.FieldValueItem> stats) {
    this.addStatsOfSize(slots, 1, stats);
    this.addStatsOfSize(slots, 2, stats);
    this.addStatsOfSize(slots, 4, stats);
    this.addStatsOfSize(slots, 8, stats);
  }

  private void addStatsOfSize(TypedStats slots, int size, ArrayList<PrimitiveTypeInspection.FieldValueItem> stats) {
    ValueStats accumulatedStats = slots.stats.statsFor(size);
    if (accumulatedStats.indices.isEmpty()) {
      return;
    }
    String fieldTypeName = slots.nameFor(slots.getSize());
    String valueTypeName = slots.nameFor(size);
    String minValue = isUnsignedType(slots.type) ? Long.toUnsignedString(accumulatedStats.min) : ValueFormatter2.formatCount(accumulatedStats.min);
    String maxValue = isUnsignedType(slots.type) ? Long.toUnsignedString(accumulatedStats.max) : ValueFormatter2.formatCount(accumulatedStats.max);
    // For reference fields, the array count in a bucket is shown only when it differs from the
    // holder count. Two instances sharing one byte-sized array give countBytes 1 against 2
    // indices, so 1 is shown.
    Integer count = null;
    if (slots instanceof FieldStats) {
      int total = ((FieldStats) slots).countFor(size);
      if (total != accumulatedStats.indices.size()) {
        count = total;
      }
    }

    // False only for the grouped standalone arrays, whose indices are array ids.
    boolean isReference = slots instanceof FieldStats || slots instanceof ValueSlotStats;
    String title = PrimitiveTypeInspection.FieldValueItem.buildDescription(fieldTypeName, valueTypeName, minValue, maxValue, count, accumulatedStats.indices.size(), isReference);
    PrimitiveTypeInspection.FieldValueItem item = new PrimitiveTypeInspection.FieldValueItem(title, accumulatedStats.indices, slots.weightFor(size));
    stats.add(item);
  }

  @Override
  public BaseInspection.ResultGroup[] getResults() {
    return statGroups;
  }

  /**
   * Callers treat false as a candidate. Only the short, int and long descriptors give false.
   */
  static boolean isAllowedType(char type) {
    return type != 'S' && type != 'I' && type != 'J';
  }

  /**
   * A reference of 0 is null; a non-null one is also skipped when its element count is zero.
   */
  static boolean isZeroOffset(@NotNull HeapSnapshot memPart, int ref) {
    return ref == 0 || memPart.getElementCount(ref) == 0;
  }

  /**
   * True for a non-empty short, int or long array whose one-byte bound, length * (size - 1),
   * reaches the threshold.
   */
  private boolean isSignificant(@NotNull HeapSnapshot memPart, int id) {
    // only int, short and long arrays that may save enough bytes
    if (memPart.isPrimitiveArray(id)) {
      long length = memPart.getElementCount(id);
      if (length == 0) {
        return false;
      }
      ClassInfo info = memPart.getClassInfoOf(id);
      char elementType = info.getPrimitiveType();
      if (isAllowedType(elementType)) {
        return false;
      }
      JavaTypes types = memPart.getSizeCalculator();
      int size = types.getSize(elementType);
      return exceedsThreshold(length, size, 1);
    } else {
      return false;
    }
  }

  @NotNull
  private ValueRange computeRange(@NotNull HeapSnapshot memPart, int id) {
    // Callers pass only non-empty primitive arrays; anything else fails.
    if (!memPart.isPrimitiveArray(id)) {
      Checks.fail();
    }

    long length = memPart.getElementCount(id);
    if (length <= 0) {
      Checks.fail();
    }

    ClassInfo info = memPart.getClassInfoOf(id);
    boolean unsignedType = isUnsignedType(info.getPrimitiveType());

    if (!memPart.hasPrimitiveStorage(id)) {
      // An array without primitive storage is given the range 0..0, which fits in one byte.
      return new ValueRange(ZERO_VALUE, ZERO_VALUE, unsignedType);
    }

    // The counters hold min and max so the value callbacks can update them.
    ByteCounter min = new ByteCounter(unsignedType ? UNSET_VALUE : Long.MAX_VALUE);
    ByteCounter max = new ByteCounter(unsignedType ? ZERO_VALUE : Long.MIN_VALUE);

    // For a truncated array only the first element is read.
    long end = memPart.isTruncated(id) ? 1 : length;
    if (unsignedType) {
      memPart.processValues(id, (value, index) -> {
        if (Long.compareUnsigned(value, min.get()) < 0) {
          min.set(value);
        }

        if (Long.compareUnsigned(value, max.get()) > 0) {
          max.set(value);
        }
      }, 0, end);
    } else {
      memPart.processValues(id, (value, index) -> {
        if (value < min.get()) {
          min.set(value);
        }

        if (value > max.get()) {
          max.set(value);
        }
      }, 0, end);
    }
    return new ValueRange(min.get(), max.get(), unsignedType);
  }

  /**
   * Savings are total * (size - reduction). With threshold 4096, 2000 ints reduced by one byte
   * give 6000 and pass; 1000 give 3000 and fail. Equality passes.
   */
  boolean exceedsThreshold(long total, int size, int reduction) {
    return threshold <= total * (size - reduction);
  }

  static boolean isUnsignedType(char type) {
    return false;
  }

  /**
   * A null entry is a slot that is not a candidate or was pruned.
   */
  class ElementSlots {
    final ValueSlotStats[] slots;

    public ElementSlots(int slotCount) {
      slots = new ValueSlotStats[slotCount];
    }

    public void setSlot(int index, char type) {
      slots[index] = new ValueSlotStats(type);
    }
  }

  /**
   * markDone keeps the rule that done[i] implies elements[i] is null. exhausted becomes true once
   * every slot is done.
   */
  class SlotTracker {
    @NotNull
    final FieldStats[] elements;
    @NotNull
    final boolean[] done;
    boolean exhausted;

    public SlotTracker(int count) {
      elements = new FieldStats[count];
      done = new boolean[count];
    }

    /**
     * A slot is rejected when a referenced object is not a primitive array, is not short, int or
     * long, or differs in element type from earlier arrays in that slot. Each distinct array adds
     * its element count once.
     */
    public void accumulate(@NotNull HeapSnapshot memPart, int slotIndex, int referenceId) {
      FieldStats fieldStats = elements[slotIndex];

      if (done[slotIndex]) {
        return;
      }

      ClassInfo info = memPart.getClassInfoOf(referenceId);
      char elementType = info.getPrimitiveType();
      if (elementType == 0) {
        // not primitive
        markDone(slotIndex);
        return;
      }

      if (fieldStats == null) {
        if (isAllowedType(elementType)) {
          markDone(slotIndex);
          return;
        }
        fieldStats = new FieldStats(elementType);
        this.elements[slotIndex] = fieldStats;
      } else if (fieldStats.elementType != elementType) {
        markDone(slotIndex);
        return;
      }

      if (fieldStats.pendingRefs.add(referenceId)) {
        // each array is counted only once
        fieldStats.pendingTotal += memPart.getElementCount(referenceId);
      }
    }

    /**
     * Scans every flag on each call, so the cost grows with the class's field count.
     */
    void markDone(int index) {
      elements[index] = null;
      done[index] = true;
      // recalculate "doneness"
      for (boolean b : done) {
        if (!b) return;
      }
      exhausted = true;
    }
  }

  /**
   * indices collects the id of every value or range added; min and max start at the opposite
   * extremes so the first add sets both.
   */
  abstract static class ValueStats {
    final IntBuffer indices = new IntBuffer(2);
    long min = Long.MAX_VALUE;
    long max = Long.MIN_VALUE;

    abstract void addValue(int id, long value);

    abstract void addRange(int id, long min, long max);
  }

  static class SignedValueStats extends ValueStats {
    @Override
    void addValue(int id, long value) {
      if (value > this.max) {
        this.max = value;
      }
      if (value < this.min) {
        this.min = value;
      }
      this.indices.append(id);
    }

    @Override
    void addRange(int id, long min, long max) {
      if (max > this.max) {
        this.max = max;
      }
      if (min < this.min) {
        this.min = min;
      }
      this.indices.append(id);
    }
  }

  /**
   * Uses unsigned comparisons, with min starting at the largest unsigned value and max at zero.
   */
  static class UnsignedValueStats extends ValueStats {
    public UnsignedValueStats() {
      min = UNSET_VALUE;
      max = ZERO_VALUE;
    }

    @Override
    void addValue(int id, long value) {
      if (Long.compareUnsigned(value, max) > 0) {
        max = value;
      }
      if (Long.compareUnsigned(value, min) < 0) {
        min = value;
      }
      indices.append(id);
    }

    @Override
    void addRange(int id, long min, long max) {
      if (Long.compareUnsigned(max, this.max) > 0) {
        this.max = max;
      }
      if (Long.compareUnsigned(min, this.min) < 0) {
        this.min = min;
      }
      indices.append(id);
    }
  }

  /**
   * Keeps one stats object per width; statsFor throws for any size other than 1, 2, 4 or 8.
   */
  abstract static class ValueBuckets {

    final ValueStats byteStats = createStats();
    final ValueStats shortStats = createStats();
    final ValueStats intStats = createStats();
    final ValueStats longStats = createStats();

    protected abstract ValueStats createStats();

    @NotNull
    final ValueStats statsFor(int size) {
      ValueStats slotStats;
      switch (size) {
        case 1:
          slotStats = byteStats;
          break;
        case 2:
          slotStats = shortStats;
          break;
        case 4:
          slotStats = intStats;
          break;
        case 8:
          slotStats = longStats;
          break;
        default:
          throw new UnsupportedOsException(size);
      }
      return slotStats;
    }

    /**
     * A whole array lands in the bucket of its range's narrowest width.
     */
    public void addEntry(@NotNull ValueRange range, int id) {
      ValueStats stats = statsFor(range.size);
      stats.addRange(id, range.min, range.max);
    }

    abstract void addByMagnitude(int id, long value);
  }

  static class SignedBuckets extends ValueBuckets {
    @Override
    protected ValueStats createStats() {
      return new SignedValueStats();
    }

    @Override
    void addByMagnitude(int id, long value) {
      // The first range holding the value wins: 100 goes to bytes, 200 to shorts, 70000 to ints.
      if (value >= Byte.MIN_VALUE && value <= Byte.MAX_VALUE) {
        byteStats.addValue(id, value);
      } else if (value >= Short.MIN_VALUE && value <= Short.MAX_VALUE) {
        shortStats.addValue(id, value);
      } else if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
        intStats.addValue(id, value);
      } else {
        longStats.addValue(id, value);
      }
    }
  }

  static class UnsignedBuckets extends ValueBuckets {
    @Override
    protected ValueStats createStats() {
      return new UnsignedValueStats();
    }

    @Override
    void addByMagnitude(int id, long value) {
      // Unsigned buckets: 255 goes to bytes, 256 to shorts, 65536 to ints.
      if (Long.compareUnsigned(value, 0x100) < 0) {
        byteStats.addValue(id, value);
      } else if (Long.compareUnsigned(value, 0x10000) < 0) {
        shortStats.addValue(id, value);
      } else if (Long.compareUnsigned(value, 0x100000000L) < 0) {
        intStats.addValue(id, value);
      } else {
        longStats.addValue(id, value);
      }
    }
  }

  abstract class TypedStats {
    final ValueBuckets stats;
    final char type;

    public TypedStats(char type) {
      stats = isUnsignedType(type) ? new UnsignedBuckets() : new SignedBuckets();
      this.type = type;
    }

    abstract long weightFor(int size);

    long totalBytes() {
      // Width 8 saves nothing over a long, so it is left out of the total.
      return weightFor(4) + weightFor(2) + weightFor(1);
    }

    public int getSize() {
      return typeSystem.getSize(type);
    }

    public String getTypeName() {
      return nameFor(getSize());
    }

    /**
     * Maps a width to the matching signed descriptor ('B', 'S', 'I', 'J'), or lowercase when
     * unsigned, and returns its type name.
     */
    @NotNull
    String nameFor(int size) {
      boolean unsigned = isUnsignedType(type);
      int classId;
      switch (size) {
        case 1:
          classId = unsigned ? 'b' : 'B';
          break;
        case 2:
          classId = unsigned ? 's' : 'S';
          break;
        case 4:
          classId = unsigned ? 'i' : 'I';
          break;
        case 8:
          classId = unsigned ? 'j' : 'J';
          break;
        default:
          throw new UnsupportedOsException(size);
      }

      String valueTypeName = typeSystem.getType((char) (classId)).name;

      return valueTypeName;
    }
  }

  class ValueSlotStats extends TypedStats {
    public ValueSlotStats(char type) {
      super(type);
    }

    /**
     * Count of values in the bucket times the bytes saved per value. An int slot with 10
     * short-sized values weighs 10 * (4 - 2) = 20. A negative result would mean a bucket wider
     * than the slot.
     */
    @Override
    long weightFor(int size) {
      int slotSize = getSize();
      int count = this.stats.statsFor(size).indices.size();
      int result = count * (slotSize - size);
      if (result < 0) {
        Checks.fail();
      }
      return result;
    }
  }

  /**
   * Sums saved bytes for widths 1, 2 and 4 and counts arrays for all four widths; 8-byte arrays
   * are counted but add no bytes.
   */
  class ArrayStats extends TypedStats {
    final char elementType;
    long sumBytes;
    long sumShorts;
    long sumInts;
    int countBytes;
    int countShorts;
    int countInts;
    int countLongs;

    ArrayStats(char elementType) {
      super(elementType);
      this.elementType = elementType;
    }

    @Override
    long weightFor(int size) {
      switch (size) {
        case 1:
          return sumBytes;
        case 2:
          return sumShorts;
        case 4:
          return sumInts;
        default:
          return 0;
      }
    }

    int countFor(int size) {
      switch (size) {
        case 1:
          return countBytes;
        case 2:
          return countShorts;
        case 4:
          return countInts;
        case 8:
          return countLongs;
        default:
          return 0;
      }
    }

    public void addBySize(int size, long bytes) {
      switch (size) {
        case 1:
          sumBytes += bytes;
          countBytes++;
          break;
        case 2:
          sumShorts += bytes;
          countShorts++;
          break;
        case 4:
          sumInts += bytes;
          countInts++;
          break;
        case 8:
          countLongs++;
          break;
      }
    }

    @NotNull
    @Override
    String nameFor(int size) {
      String typeName = super.nameFor(size) + "[]";
      return typeName;
    }
  }

  /**
   * pendingTotal and pendingRefs are filled in step 2 and pendingRefs is cleared during weighing.
   */
  class FieldStats extends ArrayStats {
    long pendingTotal;
    IntBitSet pendingRefs = new IntBitSet(2, 0.75f);

    public FieldStats(char elementType) {
      super(elementType);
    }
  }

  /**
   * Pairs a marked id with its primitive data position for sorting.
   */
  static class SortEntry {
    final int index;
    final long sortKey;

    public SortEntry(int id, long sortKey) {
      this.index = id;
      this.sortKey = sortKey;
    }
  }

  /**
   * size is the narrowest width holding both bounds, worked out once at construction.
   */
  static class ValueRange {
    final long min;
    final long max;
    final int size;

    public ValueRange(long min, long max, boolean unsignedType) {
      this.min = min;
      this.max = max;
      this.size = unsignedType ? unsignedSize(max) : signedSize(min, max);
    }

    /**
     * min -5 and max 300 need 2 bytes, since 300 exceeds the byte maximum of 127.
     */
    private static int signedSize(long min, long max) {
      if (min >= Byte.MIN_VALUE && max <= Byte.MAX_VALUE) {
        return 1;
      } else if (min >= Short.MIN_VALUE && max <= Short.MAX_VALUE) {
        return 2;
      } else if (min >= Integer.MIN_VALUE && max <= Integer.MAX_VALUE) {
        return 4;
      } else {
        return 8;
      }
    }

    /**
     * Only max matters for unsigned values: 255 needs 1 byte, 256 needs 2.
     */
    private static int unsignedSize(long max) {
      if (Long.compareUnsigned(max, 0x100) < 0) {
        return 1;
      } else if (Long.compareUnsigned(max, 0x10000) < 0) {
        return 2;
      } else if (Long.compareUnsigned(max, 0x100000000L) < 0) {
        return 4;
      } else {
        return 8;
      }
    }
  }
}
