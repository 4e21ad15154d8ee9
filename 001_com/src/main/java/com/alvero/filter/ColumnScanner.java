/*
 * Selects instances whose primitive fields with a given name all hold values a predicate accepts,
 * and marks them in a new marker from the input's heap. Field lookups are cached per class, so
 * each class's metadata is searched once per call. Subclasses supply progress reporting, which is
 * called once per 10000 instances.
 */
package com.alvero.filter;

import app.hash.IntList;
import app.hash.IntObjectMap;

import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;
import com.alvero.marker.BitIterator;
import com.alvero.marker.MemPartMarker;
import com.alvero.ui.query.ValueConditions.ValuePredicate;

public abstract class ColumnScanner {
    public final MemPartMarker filterByValues(MemPartMarker allInstances, String fieldName,
            ValuePredicate predicate) {
        // Maps a class id to the indices of its primitive fields with that name; empty lists are
        // cached too, so later instances of classes without the field are skipped quickly.
        IntObjectMap matchesByClassId = new IntObjectMap();
        Heap heap = allInstances.getMemPart();
        MemPartMarker matches = heap.newMarker();
        int total = allInstances.getCardinality();
        int i = 0;
        BitIterator it = allInstances.iterator();
        instances: while (it.advance()) {
            // Progress is reported before the count is incremented, so the values passed are 0,
            // 10000, 20000 and so on.
            if (i % 10000 == 0) {
                reportProgress(i, total);
            }
            ++i;
            int instanceId = it.current();
            // Freed and hidden ids are never marked.
            if (!heap.isFreed(instanceId) && !heap.isHidden(instanceId)) {
                int classId = heap.getClassIdOf(instanceId);
                ClassMetadata classMetadata = heap.getClassMetadata(classId);
                IntList matchedFieldIds = (IntList) matchesByClassId.get(classId);
                if (matchedFieldIds == null) {
                    matchedFieldIds = classMetadata.findPrimitiveFieldIndices(fieldName);
                    matchesByClassId.put(classId, matchedFieldIds);
                }
                // An instance whose class has no such field is left unmarked rather than counted
                // as a match.
                if (!matchedFieldIds.isEmpty()) {
                    // every matching field must satisfy the predicate
                    for (int j = 0; j < matchedFieldIds.size(); ++j) {
                        int fieldIndex = matchedFieldIds.get(j);
                        long bits = heap.readFieldBits(instanceId, fieldIndex);
                        char typeCode = classMetadata.getPrimitiveFieldType(fieldIndex);
                        // Raw bits are read by type code: 'D' as a double, 'F' as a float from the
                        // low 32 bits, and anything else as integral bits.
                        if (typeCode == 'D') {
                            if (!predicate.testDecimal(Double.longBitsToDouble(bits))) {
                                continue instances;
                            }
                        } else if (typeCode == 'F') {
                            if (!predicate.testDecimal(Float.intBitsToFloat((int) bits))) {
                                continue instances;
                            }
                        } else if (!predicate.testIntegral(bits)) {
                            continue instances;
                        }
                    }
                    matches.mark(instanceId);
                }
            }
        }

        return matches;
    }

    protected abstract void reportProgress(int processed, int total);
}
