/*
 * Scans a heap subset for short, int and long data that would fit in a narrower type and turns the
 * estimated byte savings into inspection results: one group per qualifying primitive field, one
 * per object field that holds primitive arrays, and one shared group for standalone primitive
 * arrays. All the work runs in the constructor as a chain of passes over the subset. Classes are
 * screened first, then instances are counted and the arrays behind each reference slot are
 * tracked, and a cheap upper bound (every value shrunk to one byte) drops candidates that could
 * never reach the threshold. Surviving arrays and objects are then read value by value into Range
 * objects and per-width accumulators, real savings are summed per width, and anything under the
 * threshold is pruned again before descriptors are built. The per-class maps and the markers are
 * shared between passes, so each pass relies on the pruning done by the one before it.
 */
package com.alvero.ae.inspection.heap;

import app.hash.FrameStack;
import app.hash.IntCollection;
import app.hash.IntIterator;
import app.hash.IntList;
import app.hash.IntObjectMap;

import com.alvero.ae.statistics.TimeLabels;
import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;
import com.alvero.allocation.TypeSignatures;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.codec.value.EnumValue;
import com.alvero.marker.MemPartMarker;
import com.alvero.marker.Markers;
import com.alvero.snapshot.ColumnCache;
import com.alvero.support.MutableLong;
import com.alvero.support.UnexpectedValueException;
import com.alvero.ui.AnalysisProgress;
import com.alvero.ui.IconSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/** optimization: try to compress arrays and fields storing arrays */
final class ArrayCompressor implements FindingsProvider {

    /**
     * All 64 bits set, which is the largest value under unsigned comparison; used as the starting
     * minimum of an unsigned range scan.
     */
    private static final long UNSIGNED_MAX = -1;
    /**
     * Starting maximum of an unsigned range scan, and both bounds of the range recorded for an
     * array that has no entries.
     */
    private static final long ZERO_LONG = 0;

    /**
     * Gives byte sizes and type names for signature characters; read by the inner summary classes.
     */
    @NotNull private final TypeSignatures typeTable;
    /**
     * Built once in the constructor and handed out as is by getResults.
     */
    @NotNull private final Inspection.InspectionResult[] results;
    /**
     * Minimum number of bytes a finding must save to be kept; every check compares it with <=, so
     * a saving exactly equal to it passes.
     */
    private final int threshold;

    /**
     * subset selects the objects examined; excludeVendor narrows only the primitive-field
     * candidates; includeMarked drops array fields of vendor-flagged classes and keeps the arrays
     * they reference out of the standalone candidates.
     */
    public ArrayCompressor(@NotNull IconSet icons, @NotNull MemPartMarker subset, int threshold, boolean excludeVendor,
            boolean includeMarked) {
        this.threshold = threshold;
        Heap part = subset.getMemPart();
        typeTable = part.getTypeSignatures();
        // When the database reports isPhd, no analysis runs and results is the shared empty result
        // array.
        if (part.getDatabase().isPhd()) {
            results = Inspection.InspectionResult.EMPTY;
            return;
        }
        int[] classIds = part.getClassIds();
        ColumnCache vendorFlags = part.getColumnCache();
        // Primitive-field candidates keyed by class id; a class gets an entry only if at least one
        // of its fields is short, int or long.
        IntObjectMap<ColumnHandlers> pOrdinalColumns = new IntObjectMap<>();
        // Per-class trackers of instance-field slots that reference primitive arrays, keyed by
        // class index and created lazily in the first pass.
        IntObjectMap<SlotTracker> arrayColumns = new IntObjectMap<>();
        for (int classId : classIds) {
            ClassMetadata metadata = part.getClassMetadata(classId);
            // Vendor filtering here only narrows primitive-field candidates; array-holding slots
            // are still tracked for every class in the first pass.
            if (excludeVendor && vendorFlags.hasFlag(metadata.getDescriptor())) {
                continue;
            }
            if (metadata.getArrayLayout() instanceof EnumValue) {
                continue;
            }
            // Slot indexes in this loop are primitive-field indexes, the same indexes later passed
            // to getFieldValue.
            int refFieldCount = metadata.getPrimitiveFieldCount();
            if (refFieldCount != 0) {
                ColumnHandlers ordinalColumnsForClass = null;
                for (int slotIndex = 0; slotIndex < refFieldCount; slotIndex++) {
                    // isNonSignedType is false only for 'S', 'I' and 'J', so every other field
                    // type is skipped.
                    char sigChar = metadata.getPrimitiveFieldType(slotIndex);
                    if (isNonSignedType(sigChar))
                        continue;
                    // The handler array is created on the first matching field, so a class with no
                    // matching field never enters the map.
                    if (ordinalColumnsForClass == null) {
                        ordinalColumnsForClass = new ColumnHandlers(metadata.getPrimitiveFieldCount());
                        pOrdinalColumns.put(classId, ordinalColumnsForClass);
                    }
                    ordinalColumnsForClass.put(slotIndex, sigChar);
                }
            }
        }

        // Present only when includeMarked is set; collects arrays referenced from vendor-flagged
        // classes so the marking pass can leave them out of the standalone candidates.
        MemPartMarker filteredObjects = includeMarked ? part.newMarker() : null;
        AnalysisProgress progress = AnalysisProgress.create();
        // Instance counts per class index, filled in the first pass and used as the count in the
        // upper bound for primitive-field savings.
        FrameStack instanceTotalsForClass = new FrameStack(classIds.length, 1.0f);
        // The passes run through progress stages 1–5, 5–9, 9–12, 12–92, 92–96 and 96–99 in that
        // order.
        progress.setStages(1, 5);
        try {
            // First pass: count instances per class and, for each non-empty array reference in a
            // still-open slot, record the array in that slot's tracker.
            AnalysisProgress.SetBitIterator setIt = progress.iterate(subset);
            while (setIt.hasNext()) {
                int i = setIt.next();
                // Arrays, class objects and strings are not instances with fields, so they are
                // neither counted nor tracked.
                if (part.isPrimitiveArray(i) || part.isClassObject(i) || part.isString(i)) {
                    continue;
                }
                int classIndex = part.getClassIndex(i);
                // Counted before the field check so classes without instance fields still get an
                // instance total.
                instanceTotalsForClass.add(classIndex, 1);
                ClassMetadata clsInfo = part.getClassMetadata(classIndex);
                int fieldCount = clsInfo.getInstanceFieldCount();
                if (fieldCount == 0) {
                    continue;
                }
                // Once every slot of a class is done, its instances are skipped for the rest of
                // this pass.
                SlotTracker aim = arrayColumns.get(classIndex);
                if (aim == null) {
                    aim = new SlotTracker(clsInfo.getInstanceFieldCount());
                    arrayColumns.put(classIndex, aim);
                } else if (aim.full) {
                    continue;
                }
                // Slots are walked from last to first and the reference is read at slotIndex + 1;
                // every later pass uses the same offset, so slot indexes line up across passes.
                boolean[] slotSkipFlags = aim.done;
                for (int slotIndex = slotSkipFlags.length - 1; slotIndex >= 0; slotIndex--) {
                    if (slotSkipFlags[slotIndex])
                        continue;
                    int entryId = part.getReference(i, slotIndex + 1);
                    // Null references and zero-length arrays neither open a slot nor close it.
                    if (isEmptyEntry(part, entryId))
                        continue;
                    aim.accumulate(part, slotIndex, entryId);
                }
            }
        } finally {
            progress.finish();
        }

        // First pruning: keep only candidates whose best case, every value shrunk to one byte,
        // could reach the threshold.
        for (int classIndex : classIds) {
            ColumnHandlers ordinalColumnsForClass = pOrdinalColumns.get(classIndex);
            if (ordinalColumnsForClass != null) {
                int instanceCount = instanceTotalsForClass.get(classIndex);
                boolean anyFits = false;
                PlainSummary[] slotHandlers = ordinalColumnsForClass.handlers;
                for (int i = 0; i < slotHandlers.length; i++) {
                    PlainSummary summary = slotHandlers[i];
                    if (summary == null)
                        continue;
                    // Example: 400 instances of an int field allow at most 400 * (4 - 1) = 1200
                    // bytes; with a threshold of 1000 the field stays, while 300 instances (900
                    // bytes) drop it.
                    if (fitsThreshold(instanceCount, summary.getSize(), 1))
                        anyFits = true;
                    else
                        slotHandlers[i] = null;
                }
                // A class whose fields were all dropped leaves the map, so later passes skip it.
                if (!anyFits) {
                    pOrdinalColumns.remove(classIndex);
                }
            }

            SlotTracker sumsForClass = arrayColumns.get(classIndex);
            if (sumsForClass != null) {
                ClassMetadata classMetadata = part.getClassMetadata(classIndex);
                // True only with includeMarked and a vendor-flagged class; its array slots are
                // then dropped and their arrays marked for exclusion.
                boolean suppressThis = filteredObjects != null && vendorFlags.hasFlag(classMetadata.getDescriptor());
                boolean anyFits = false;
                ArrayTrack[] trackers = sumsForClass.slots;
                for (int slotIndex = 0; slotIndex < trackers.length; slotIndex++) {
                    ArrayTrack sum = trackers[slotIndex];
                    if (sum == null)
                        continue;
                    if (suppressThis) {
                        // Marks every array this slot referenced before the slot is cleared.
                        sum.rowIndex.forEach(objectId -> {
                            filteredObjects.mark(objectId);
                            return true;
                        });
                        sumsForClass.clearSlot(slotIndex);
                    } else if (fitsThreshold(sum.totalLength, sum.getSize(), 1)) {
                        anyFits = true;
                    } else {
                        sumsForClass.clearSlot(slotIndex);
                    }
                }
                if (!anyFits) {
                    arrayColumns.remove(classIndex);
                }
            }
        }

        // Collects every object the value-reading pass must visit: promotable standalone arrays,
        // instances of classes with field candidates, and arrays behind surviving array slots.
        MemPartMarker ordinalColumnRefs = part.newMarker();

        progress.setStages(5, 9);
        try {
            AnalysisProgress.SetBitIterator it = progress.iterate(subset);
            while (it.hasNext()) {
                int base = it.next();
                if (part.isPrimitiveArray(base)) {
                    // Only arrays not in filteredObjects that pass isPromotable are marked through
                    // this branch; an excluded array can still be marked below if a surviving slot
                    // of another class references it.
                    if ((filteredObjects == null || !filteredObjects.get(base)) && isPromotable(part, base)) {
                        ordinalColumnRefs.mark(base);
                    }
                } else {
                    int classIndex = part.getClassIndex(base);
                    if (pOrdinalColumns.get(classIndex) != null) {
                        ordinalColumnRefs.mark(base);
                    }

                    SlotTracker sumsForClass = arrayColumns.get(classIndex);
                    if (sumsForClass == null) {
                        continue;
                    }

                    ArrayTrack[] sums = sumsForClass.slots;
                    for (int slotIndex = sums.length - 1; slotIndex >= 0; slotIndex--) {
                        ArrayTrack sum = sums[slotIndex];
                        if (sum == null)
                            continue;
                        int entryId = part.getReference(base, slotIndex + 1);
                        if (isEmptyEntry(part, entryId)) {
                            continue;
                        }
                        // Referenced arrays are marked even when they would fail isPromotable on
                        // their own, because the slot as a whole passed the bound.
                        ordinalColumnRefs.mark(entryId);
                    }
                }
            }
        } finally {
            // filteredObjects is not needed after the marking pass; closeIfNotNull covers the case
            // where includeMarked was false.
            Markers.closeIfNotNull(filteredObjects);
            progress.finish();
        }

        // Value range of each visited primitive array, keyed by object id; later passes require an
        // entry for every array behind a surviving slot.
        IntObjectMap<Range> lengthRanges = new IntObjectMap<>(1000, .75f);
        // Sized from the marker's cardinality, so the fill loop writes exactly one SortKey per
        // marked object.
        SortKey[] objectsBySizeWithId = new SortKey[ordinalColumnRefs.getCardinality()];
        progress.setStages(9, 12);
        try {
            int j = 0;
            AnalysisProgress.SetBitIterator setIt = progress.iterate(ordinalColumnRefs);
            while (setIt.hasNext()) {
                int i = setIt.next();
                objectsBySizeWithId[j++] = new SortKey(i, part.getObjectSize(i));
            }
        } finally {
            progress.finish();
        }

        // Ascending by object size, so objects are read from smallest to largest and rows are
        // appended to the accumulators in that order.
        Arrays.sort(objectsBySizeWithId, 0, objectsBySizeWithId.length, Comparator.comparingLong(it -> it.sortKey));

        // Closed right after sorting because the sorted array now holds every id the value-reading
        // pass needs.
        ordinalColumnRefs.close();

        try {
            // Value-reading pass, with one progress tick per object.
            AnalysisProgress.ProgressStep tick = progress.startStep(12, 92, objectsBySizeWithId.length);
            for (SortKey entry : objectsBySizeWithId) {
                int i = entry.index;
                tick.step();
                // Arrays get a Range; objects of classes with field candidates feed each surviving
                // field value into the width bucket that holds it.
                if (part.isPrimitiveArray(i)) {
                    lengthRanges.put(i, computeRange(part, i));
                    continue;
                }
                int classIndex = part.getClassIndex(i);
                ColumnHandlers counters = pOrdinalColumns.get(classIndex);
                if (counters != null) {
                    PlainSummary[] countersForClass = counters.handlers;
                    for (int j = 0; j < countersForClass.length; j++) {
                        PlainSummary summary = countersForClass[j];
                        if (summary != null) {
                            // j is the primitive-field index, matching the index used when the
                            // ColumnHandlers were built.
                            long value = part.getFieldValue(i, j);
                            // Example: values 5 and 300 of an int field land in the byte and short
                            // buckets, later adding 3 and 2 bytes of saving in totalCost.
                            summary.accumulators.addValue(i, value);
                        }
                    }
                }
            }
        } finally {
            progress.finish();
        }

        // Arrays that end up reported under a field; the final pass skips them so they are not
        // counted again as standalone arrays.
        MemPartMarker retainedRefs = part.newMarker();
        // One tick per class that still has array slots.
        AnalysisProgress.ProgressStep step = progress.startStep(92, 96, arrayColumns.size());
        try {
            for (int classIndex : classIds) {
                ColumnHandlers ordinalColumnsForClass = pOrdinalColumns.get(classIndex);
                if (ordinalColumnsForClass != null) {
                    boolean anyFits = false;
                    PlainSummary[] slotHandlers = ordinalColumnsForClass.handlers;
                    for (int slotIndex = 0; slotIndex < slotHandlers.length; ++slotIndex) {
                        PlainSummary countersForField = slotHandlers[slotIndex];
                        if (countersForField == null)
                            continue;
                        // Second pruning uses real savings: totalCost sums each narrower bucket's
                        // row count times the bytes saved per value.
                        if (countersForField.totalCost() >= threshold) {
                            anyFits = true;
                        } else {
                            slotHandlers[slotIndex] = null;
                        }
                    }
                    if (!anyFits) {
                        pOrdinalColumns.remove(classIndex);
                    }
                }

                SlotTracker sumsForClass = arrayColumns.get(classIndex);
                if (sumsForClass != null) {
                    step.step();
                    boolean anyFits = false;
                    ArrayTrack[] sums = sumsForClass.slots;
                    for (int slotIndex = sums.length - 1; slotIndex >= 0; slotIndex--) {
                        ArrayTrack sum = sums[slotIndex];
                        if (sum == null)
                            continue;
                        IntCollection objs = sum.rowIndex;
                        int sz = sum.getSize();
                        for (IntIterator it = objs.iterator(); it.hasNext();) {
                            int i = it.nextInt();
                            // Every array behind a surviving slot was marked in the marking pass,
                            // so its Range must exist by now.
                            Range range = Preconditions2.requireNonNull(lengthRanges.get(i));
                            long arraySize = part.getElementCount(i);
                            // Example: an int[] of 10 elements whose range fits a byte saves 10 *
                            // (4 - 1) = 30 bytes in the byte bucket; a range needing 8 bytes is
                            // counted but adds nothing to totalCost.
                            long savings = arraySize * (sz - range.size);
                            sum.addSample(range.size, savings);
                        }
                        // Only slots whose summed savings reach the threshold put their arrays
                        // into retainedRefs.
                        if (sum.totalCost() >= threshold) {
                            anyFits = true;
                            for (IntIterator it = objs.iterator(); it.hasNext();) {
                                int i = it.nextInt();
                                retainedRefs.mark(i);
                            }
                        } else {
                            sumsForClass.clearSlot(slotIndex);
                        }
                        // The id set is dropped once used; later code reads only the sums, counts
                        // and accumulators.
                        sum.rowIndex = null;
                    }
                    if (!anyFits) {
                        arrayColumns.remove(classIndex);
                    }
                }
            }
        } finally {
            progress.finish();
        }
        // Standalone array summaries, one per array class index.
        IntObjectMap<ArraySummary> arraySummaries = new IntObjectMap<>();

        progress.setStages(96, 99);
        try {
            // Final pass: summarize standalone arrays and attach holder objects to the surviving
            // array slots.
            AnalysisProgress.SetBitIterator setIt = progress.iterate(subset);
            while (setIt.hasNext()) {
                int i = setIt.next();
                int classIndex = part.getClassIndex(i);
                if (part.isPrimitiveArray(i)) {
                    // Arrays already counted under a surviving field are skipped here.
                    if (retainedRefs.get(i))
                        continue;
                    Range range = lengthRanges.get(i);
                    // No Range means the array was not marked for the value-reading pass, so it is
                    // not a standalone candidate.
                    if (range == null) {
                        continue;
                    }
                    long arraySize = part.getElementCount(i);
                    char elemType = part.getClassMetadata(classIndex).getArrayElementType();
                    // Savings use the array's own element size; example: a short[] of 2000
                    // elements that fits a byte saves 2000 * (2 - 1) = 2000 bytes.
                    long savings = arraySize * (part.getTypeSignatures().getSizeBySignature(elemType) - range.size);
                    // Each standalone array is checked against the threshold on its own, not
                    // summed with others of its class.
                    if (savings < threshold) {
                        continue;
                    }
                    ArraySummary summary = arraySummaries.get(classIndex);
                    if (summary == null) {
                        summary = new ArraySummary(elemType);
                        arraySummaries.put(classIndex, summary);
                    }
                    summary.addSample(range.size, savings);
                    // For standalone arrays the recorded row is the array itself.
                    summary.accumulators.addEntry(range, i);
                    continue;
                }

                SlotTracker tracker = arrayColumns.get(classIndex);
                // A full tracker has no slots left, and a class removed during pruning has no
                // tracker.
                if (tracker == null || tracker.full) {
                    continue;
                }

                ArrayTrack[] candidates = tracker.slots;
                for (int slotIndex = candidates.length - 1; slotIndex >= 0; slotIndex--) {
                    ArrayTrack candidate = candidates[slotIndex];
                    if (candidate == null) {
                        continue;
                    }
                    int objectId = part.getReference(i, slotIndex + 1);
                    if (isEmptyEntry(part, objectId)) {
                        continue;
                    }
                    Range range = Preconditions2.requireNonNull(lengthRanges.get(objectId));
                    // Here the row is the holder object and the bucket follows the width its
                    // referenced array needs, so an array shared by several holders adds one row
                    // per holder.
                    candidate.accumulators.addEntry(range, i);
                }
            }
        } finally {
            retainedRefs.close();
            progress.finish();
        }

        ArrayList<PrimitiveTypeInspection.ArrayGroup> result = new ArrayList<>();

        // One result group per surviving array-holding slot.
        arrayColumns.forEach((classIndex, currentClass) -> {
            ArrayTrack[] candidates = currentClass.slots;
            for (int slotIndex = candidates.length - 1; slotIndex >= 0; slotIndex--) {
                ArrayTrack candidate = currentClass.slots[slotIndex];
                if (candidate == null) {
                    continue;
                }
                ArrayList<PrimitiveTypeInspection.ArrayEntry> descriptors = new ArrayList<>();
                collectDescriptors(candidate, descriptors);
                ClassMetadata classInfo = part.getClassMetadataAt(classIndex);
                result.add(new PrimitiveTypeInspection.ArrayGroup(icons, descriptors,
                        new PrimitiveTypeInspection.ArrayFieldColumn(classInfo, slotIndex, candidate.getDescriptor(), icons)));
            }
            return true;
        });
        // One result group per surviving primitive field.
        pOrdinalColumns.forEach((classIndex, currentClass) -> {
            PlainSummary[] simpleNumberSummaries = currentClass.handlers;
            for (int slotIndex = simpleNumberSummaries.length - 1; slotIndex >= 0; slotIndex--) {
                PlainSummary summary = currentClass.handlers[slotIndex];
                if (summary == null) {
                    continue;
                }
                ArrayList<PrimitiveTypeInspection.ArrayEntry> descriptors = new ArrayList<>();
                collectDescriptors(summary, descriptors);
                ClassMetadata classInfo = part.getClassMetadataAt(classIndex);
                result.add(new PrimitiveTypeInspection.ArrayGroup(icons, descriptors,
                        new PrimitiveTypeInspection.PrimitiveFieldColumn(classInfo, slotIndex, summary.getDescriptor())));
            }
            return true;
        });
        // All standalone array classes share one group, added only when non-empty and built with
        // no column.
        ArrayList<PrimitiveTypeInspection.ArrayEntry> summaryCandidates = new ArrayList<>();
        arraySummaries.forEach((classIndex, currentClass) -> {
            collectDescriptors(currentClass, summaryCandidates);
            return true;
        });
        if (!summaryCandidates.isEmpty()) {
            result.add(new PrimitiveTypeInspection.ArrayGroup(icons, summaryCandidates, null));
        }
        this.results = Inspection.InspectionResult.fromList(result);
    }

    /**
     * Emits descriptors in the order byte, short, int, long; empty widths add nothing.
     */
    void collectDescriptors(TypeSummary summary, ArrayList<PrimitiveTypeInspection.ArrayEntry> results) {
        collectDescriptor(summary, 1, results);
        collectDescriptor(summary, 2, results);
        collectDescriptor(summary, 4, results);
        collectDescriptor(summary, 8, results);
    }

    /**
     * Builds one entry for the values in one width bucket: the message names the current and the
     * narrower type, the value bounds and the row count, and the saved bytes come from sumSizes
     * for that width.
     */
    private void collectDescriptor(TypeSummary summary, int size, ArrayList<PrimitiveTypeInspection.ArrayEntry> results) {
        ValueAccumulator d = summary.accumulators.forSize(size);
        if (d.rows.isEmpty())
            return;
        String sizeDescription = summary.getTypeName(summary.getSize());
        String smallerType = summary.getTypeName(size);

        String low;
        String high;
        if (isUnsigned(summary.typeChar)) {
            low = Long.toUnsignedString(d.minValue);
            high = Long.toUnsignedString(d.maxValue);
        } else {
            low = TimeLabels.format(d.minValue);
            high = TimeLabels.format(d.maxValue);
        }
        // Stays null unless the number of distinct arrays sampled for this width differs from the
        // number of holder rows.
        Integer arrayLength = null;
        if (summary instanceof ArrayTrack) {
            ArrayTrack sum = (ArrayTrack) summary;
            int totalForLength = sum.getCount(size);
            if (totalForLength != d.rows.size()) {
                arrayLength = totalForLength;
            }
        }
        // False only for standalone ArraySummary groups.
        boolean isSecondary = summary instanceof ArrayTrack || summary instanceof PlainSummary;
        PrimitiveTypeInspection.ArrayEntry descriptor = new PrimitiveTypeInspection.ArrayEntry(PrimitiveTypeInspection.ArrayEntry.createWasteDescription(sizeDescription, smallerType,
                low, high, arrayLength, d.rows.size(), isSecondary), d.rows, summary.sumSizes(size));
        results.add(descriptor);
    }

    @Override
    public Inspection.InspectionResult[] getResults() {
        return results;
    }

    // Unsigned element types are not detected; all values are treated as signed.
    static boolean isUnsigned(char sigChar) {
        return false;
    }

    /**
     * Returns false only for the short, int and long signatures; every other character, including
     * '\0', returns true and makes callers skip the type.
     */
    static boolean isNonSignedType(char ordinal) {
        switch (ordinal) {
        case 'S':
        case 'I':
        case 'J':
            return false;
        default:
            return true;
        }
    }

    /**
     * Id 0 is a null reference; nulls and zero-length arrays are passed over by every pass that
     * reads references.
     */
    static boolean isEmptyEntry(@NotNull Heap part, int arrayId) {
        return arrayId == 0 || part.getElementCount(arrayId) == 0;
    }

    /**
     * Cheap bound for a standalone array: non-empty, short, int or long elements, and length times
     * bytes saved by a one-byte type must reach the threshold; with threshold 1000 an int[] of 400
     * gives 1200 and passes, 300 gives 900 and fails.
     */
    private boolean isPromotable(@NotNull Heap part, final int id) {

        if (!part.isArray(id))
            return false;

        long arraySize = part.getElementCount(id);

        if (arraySize == 0)
            return false;

        char elemType = part.getObjectClass(id).getArrayElementType();

        if (isNonSignedType(elemType)) {
            return false;
        }

        int currentSize = part.getTypeSignatures().getSizeBySignature(elemType);
        int smallerType = 1;

        return fitsThreshold(arraySize, currentSize, smallerType);

    }

    /**
     * Scans an array for its minimum and maximum; callers must pass a non-empty array, which the
     * preconditions enforce.
     */
    @NotNull
    private Range computeRange(@NotNull Heap part, final int id) {
        Preconditions2.requireTrue(part.isArray(id));
        long size = Preconditions2.requirePositive(part.getElementCount(id));
        boolean isUnsigned = isUnsigned(part.getObjectClass(id).getArrayElementType());

        // Arrays with no stored entries get the range 0..0, which is one byte wide.
        if (!part.hasEntries(id))
            return new Range(ZERO_LONG, ZERO_LONG, isUnsigned);
        MutableLong minHolder = new MutableLong(isUnsigned ? UNSIGNED_MAX : Long.MAX_VALUE);
        MutableLong maxHolder = new MutableLong(isUnsigned ? ZERO_LONG : Long.MIN_VALUE);

        // The last argument of forEachValue is the end index: an array whose elements are all the
        // same (isDense) has only index 0 read, any other array every index up to its length.
        long step = part.isDense(id) ? 1 : size;

        // Unsigned comparison keeps values with the top bit set as large positives instead of
        // negatives.
        if (isUnsigned) {
            part.forEachValue(id, (value, idx) -> {
                if (Long.compareUnsigned(value, minHolder.get()) < 0)
                    minHolder.set(value);
                if (Long.compareUnsigned(value, maxHolder.get()) > 0)
                    maxHolder.set(value);
            }, 0, step);
        } else {
            part.forEachValue(id, (value, idx) -> {
                if (value < minHolder.get())
                    minHolder.set(value);
                if (value > maxHolder.get())
                    maxHolder.set(value);
            }, 0, step);
        }

        return new Range(minHolder.get(), maxHolder.get(), isUnsigned);
    }

    /**
     * Upper-bound test: count times bytes saved per value must reach the threshold; example: 500
     * values narrowed from 4 to 1 byte give 1500.
     */
    boolean fitsThreshold(long instanceCountAndElementCount, int currentSize, int smallerSize) {
        return threshold <= instanceCountAndElementCount * (currentSize - smallerSize);
    }

    /**
     * Value bounds of an array plus the smallest width in bytes, 1, 2, 4 or 8, that holds both.
     */
    static class Range {
        final int size;
        final long minValue;
        final long maxValue;

        public Range(long minValue, long maxValue, boolean unsigned) {
            this.minValue = minValue;
            this.maxValue = maxValue;
            // Example: bounds -5 and 300 exceed the byte range but fit a short, so size is 2.
            this.size = unsigned ? unsignedSizeFor(maxValue) : signedSizeFor(minValue, maxValue);
        }

        private static int signedSizeFor(long min, long max) {
            if (min >= Byte.MIN_VALUE && max <= Byte.MAX_VALUE) {
                return 1;
            }
            if (min >= Short.MIN_VALUE && max <= Short.MAX_VALUE) {
                return 2;
            }
            if (min >= Integer.MIN_VALUE && max <= Integer.MAX_VALUE) {
                return 4;
            }
            return 8;
        }

        /**
         * Only the maximum matters for unsigned values; example: 255 gives 1 and 256 gives 2.
         */
        private static int unsignedSizeFor(long value) {
            if (Long.compareUnsigned(value, 1L << 8) < 0) {
                return 1;
            }
            if (Long.compareUnsigned(value, 1L << 16) < 0) {
                return 2;
            }
            if (Long.compareUnsigned(value, 1L << 32) < 0) {
                return 4;
            }
            return 8;
        }
    }

    /**
     * Bounds and rows for the values that fell into one width bucket.
     */
    abstract static class ValueAccumulator {

        final IntList rows;
        long minValue;
        long maxValue;

        public ValueAccumulator() {
            this.rows = new IntList(2);
            // Extreme starting values make the first added value set both bounds.
            this.minValue = Long.MAX_VALUE;
            this.maxValue = Long.MIN_VALUE;
        }

        abstract void addValue(int row, long value);

        /**
         * Folds in a whole range: min can lower the lower bound, value can raise the upper bound,
         * and the row is appended once.
         */
        abstract void addValueWithMin(int row, long min, long value);
    }

    static class UnsignedAccumulator extends ValueAccumulator {

        public UnsignedAccumulator() {
            super();
            // All bits set is the largest unsigned value, so the first value added becomes the
            // minimum.
            this.minValue = ZERO_LONG - 1;
            this.maxValue = ZERO_LONG;
        }

        @Override
        void addValue(int row, long value) {
            if (Long.compareUnsigned(value, this.maxValue) > 0)
                this.maxValue = value;
            if (Long.compareUnsigned(value, this.minValue) < 0)
                this.minValue = value;
            this.rows.add(row);
        }

        @Override
        void addValueWithMin(int row, long min, long value) {
            if (Long.compareUnsigned(value, this.maxValue) > 0)
                this.maxValue = value;
            if (Long.compareUnsigned(min, this.minValue) < 0)
                this.minValue = min;
            this.rows.add(row);
        }
    }

    static class SignedAccumulator extends ValueAccumulator {

        @Override
        void addValue(int row, long value) {
            if (value > maxValue)
                maxValue = value;
            if (value < minValue)
                minValue = value;
            this.rows.add(row);
        }

        @Override
        void addValueWithMin(int row, long min, long value) {
            if (value > maxValue)
                maxValue = value;
            if (min < minValue)
                minValue = min;
            this.rows.add(row);
        }
    }

    /**
     * Four width buckets; addValue picks the bucket for a single value, addEntry the bucket given
     * by a Range's size.
     */
    abstract static class AccumulatorSet {
        protected abstract ValueAccumulator createStore();

        abstract void addValue(int row, long value);

        final ValueAccumulator byteAcc;
        final ValueAccumulator shortAcc;
        final ValueAccumulator intAcc;
        final ValueAccumulator longAcc;

        /**
         * createStore runs inside this constructor before subclass fields are initialized, so
         * overrides must not depend on them.
         */
        public AccumulatorSet() {
            byteAcc = createStore();
            shortAcc = createStore();
            intAcc = createStore();
            longAcc = createStore();
        }

        @NotNull
        final ValueAccumulator forSize(int size) {
            ValueAccumulator accumulator;
            switch (size) {
            case 1:
                accumulator = byteAcc;
                break;
            case 2:
                accumulator = shortAcc;
                break;
            case 4:
                accumulator = intAcc;
                break;
            case 8:
                accumulator = longAcc;
                break;
            default:
                // Any width other than 1, 2, 4 or 8 throws.
                throw new UnexpectedValueException(size);
            }
            return accumulator;
        }

        /**
         * The range's maximum is passed as the value and its minimum separately, so both bounds
         * reach the bucket.
         */
        public void addEntry(@NotNull Range range, int row) {
            ValueAccumulator acc = forSize(range.size);
            acc.addValueWithMin(row, range.minValue, range.maxValue);
        }
    }

    static class UnsignedAccumulatorSet extends AccumulatorSet {

        @Override
        protected ValueAccumulator createStore() {
            return new UnsignedAccumulator();
        }

        @Override
        void addValue(int row, long value) {
            // Example: 255 goes to the byte bucket, 256 to the short bucket.
            if (Long.compareUnsigned(value, (1L << (Byte.SIZE))) < 0) {
                byteAcc.addValue(row, value);
            } else if (Long.compareUnsigned(value, (1L << (Short.SIZE))) < 0) {
                shortAcc.addValue(row, value);
            } else if (Long.compareUnsigned(value, (1L << (Integer.SIZE))) < 0) {
                intAcc.addValue(row, value);
            } else {
                longAcc.addValue(row, value);
            }
        }
    }

    static class SignedAccumulatorSet extends AccumulatorSet {

        @Override
        protected ValueAccumulator createStore() {
            return new SignedAccumulator();
        }

        @Override
        void addValue(int row, long value) {
            // Example: 127 goes to the byte bucket, 200 and -129 to short, 40000 to int.
            if (value >= Byte.MIN_VALUE && value <= Byte.MAX_VALUE) {
                byteAcc.addValue(row, value);
            } else if (value >= Short.MIN_VALUE && value <= Short.MAX_VALUE) {
                shortAcc.addValue(row, value);
            } else if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
                intAcc.addValue(row, value);
            } else {
                longAcc.addValue(row, value);
            }
        }
    }

    /**
     * Pairs an object id with its object size for the ascending sort before value reading.
     */
    static class SortKey {
        final int index;
        final long sortKey;

        public SortKey(int index, long sortKey) {
            this.index = index;
            this.sortKey = sortKey;
        }
    }

    /**
     * Inner rather than static because sizes and names come from the enclosing typeTable; typeChar
     * is the signature of the field or array element being narrowed.
     */
    abstract class TypeSummary {
        final AccumulatorSet accumulators;
        final char typeChar;

        public TypeSummary(char typeChar) {
            this.accumulators = isUnsigned(typeChar) ? new UnsignedAccumulatorSet() : new SignedAccumulatorSet();
            this.typeChar = typeChar;
        }

        abstract long sumSizes(int newSize);

        /**
         * Sums the 4, 2 and 1 byte buckets only; example: an int field with 100 byte-sized and 10
         * short-sized values gives 100 * 3 + 10 * 2 = 320.
         */
        long totalCost() {
            return sumSizes(4) + sumSizes(2) + sumSizes(1);
        }

        public int getSize() {
            return typeTable.getSizeBySignature(typeChar);
        }

        public String getDescriptor() {
            return getTypeName(getSize());
        }

        @NotNull
        String getTypeName(int newSize) {
            boolean unsigned = isUnsigned(typeChar);
            int relevantSignatureByte;
            switch (newSize) {
            case 1:
                relevantSignatureByte = unsigned ? 'b' : 'B';
                break;
            case 2:
                relevantSignatureByte = unsigned ? 's' : 'S';
                break;
            case 4:
                relevantSignatureByte = unsigned ? 'i' : 'I';
                break;
            case 8:
                relevantSignatureByte = unsigned ? 'j' : 'J';
                break;
            default:
                throw new UnexpectedValueException(newSize);
            }
            return typeTable.getTypeBySignature((char) relevantSignatureByte).name;
        }
    }

    class PlainSummary extends TypeSummary {

        public PlainSummary(char typeChar) {
            super(typeChar);
        }

        /**
         * Row count times bytes saved per value; a field's values never leave its own type's
         * range, so buckets wider than the field stay empty and the product is never negative.
         */
        @Override
        long sumSizes(int newSize) {
            int currentSize = getSize();
            ValueAccumulator acc = accumulators.forSize(newSize);
            return Preconditions2.requireNonNegative(acc.rows.size() * (currentSize - newSize));
        }
    }

    /**
     * Savings and array counts per target width, filled by addSample; used directly for standalone
     * arrays and as the base of array-slot tracking.
     */
    class ArraySummary extends TypeSummary {
        final char elemType;
        long byteSum;
        long shortSum;
        long intSum;
        /**
         * Arrays needing 8 bytes are only counted, since narrowing to 8 bytes saves nothing.
         */
        int longCount;
        int intCount;
        int shortCount;
        int byteCount;

        ArraySummary(char elemType) {
            super(elemType);
            this.elemType = elemType;
        }

        /**
         * Widths other than 1, 2 and 4 report no saving.
         */
        @Override
        long sumSizes(int newSize) {
            long result;
            switch (newSize) {

            case 1:
                result = byteSum;
                break;
            case 2:
                result = shortSum;
                break;
            case 4:
                result = intSum;
                break;
            default:
                result = 0;
            }
            return result;
        }

        int getCount(int smallerSize) {
            int result;
            switch (smallerSize) {
            case 1:
                result = byteCount;
                break;
            case 2:
                result = shortCount;
                break;
            case 4:
                result = intCount;
                break;
            case 8:
                result = longCount;
                break;
            default:
                result = 0;
            }
            return result;
        }

        /**
         * Range sizes are always 1, 2, 4 or 8, so every call from this class lands in one of the
         * cases.
         */
        public void addSample(int size, long savings) {
            switch (size) {
            case 1:
                byteSum += savings;
                byteCount++;
                break;
            case 2:
                shortSum += savings;
                shortCount++;
                break;
            case 4:
                intSum += savings;
                intCount++;
                break;
            case 8:
                longCount++;
                break;
            }
        }

        @Override
        @NotNull
        String getTypeName(int newSize) {
            // Appends [] so messages name array types.
            return super.getTypeName(newSize) + "[]";
        }
    }

    /**
     * Tracks the arrays held in one field slot: totalLength sums the lengths of distinct
     * referenced arrays, and rowIndex holds their ids until the savings pass clears it.
     */
    class ArrayTrack extends ArraySummary {
        long totalLength;
        IntCollection rowIndex;

        public ArrayTrack(char elemType) {
            super(elemType);
            rowIndex = new IntCollection(2, .75f);
        }
    }

    /**
     * One PlainSummary per primitive-field index of a class; null marks a field that is not a
     * candidate or was pruned.
     */
    class ColumnHandlers {
        final PlainSummary[] handlers;

        public ColumnHandlers(int refFieldCount) {
            handlers = new PlainSummary[refFieldCount];
        }

        public void put(int slotIndex, char elemType) {
            handlers[slotIndex] = new PlainSummary(elemType);
        }
    }

    /**
     * Per-class slot state: an ArrayTrack while a slot still holds arrays of one short, int or
     * long element type, and a done flag once it is ruled out.
     */
    class SlotTracker {
        @NotNull final ArrayTrack[] slots;
        @NotNull final boolean[] done;
        boolean full;

        public SlotTracker(int length) {
            slots = new ArrayTrack[length];
            done = new boolean[length];
        }

        /**
         * A slot is ruled out the first time it references an array of a different element type
         * than before, a non-candidate element type, or an object reporting '\0' as its element
         * type.
         */
        public void accumulate(@NotNull Heap part, int slotIndex, int arrayId) {
            ArrayTrack sum = slots[slotIndex];
            if (done[slotIndex]) {
                return;
            }
            char elemType = part.getObjectClass(arrayId).getArrayElementType();
            if (elemType == '\0') {
                clearSlot(slotIndex);
                return;
            }
            if (sum == null) {
                if (isNonSignedType(elemType)) {
                    clearSlot(slotIndex);
                    return;
                }
                sum = new ArrayTrack(elemType);
                slots[slotIndex] = sum;
            } else if (sum.elemType != elemType) {
                clearSlot(slotIndex);
                return;
            }
            // count each referenced array's length only the first time it is seen
            if (sum.rowIndex.add(arrayId)) {
                sum.totalLength += part.getElementCount(arrayId);
            }
        }

        /**
         * Also used to drop slots during pruning; full is recomputed by scanning every flag, so it
         * turns true only once no slot is left open.
         */
        void clearSlot(int slotIndex) {
            slots[slotIndex] = null;
            done[slotIndex] = true;
            for (boolean b : done) {
                if (!b) {
                    return;
                }
            }
            full = true;
        }
    }
}
