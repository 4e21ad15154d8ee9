/*
 * Finds the classes that descend from java.lang.ref.Reference and have a referent field, grouped
 * into general, weak, soft and final kinds, and records the slot of the Finalizer class's
 * unfinalized static field. The constructor builds these tables. They are then used to filter
 * reference edges (isKeptEdge, isFinalRefEdge) and to list referent slots per class
 * (collectReferences). Depending on system properties, stripReferences also uses them to clear
 * referent slots in the graph. Slot numbers are field index + 1, because slot 0 of an object holds
 * its class.
 */
package com.alvero.heapdump.phd;

import app.hash.IntList;
import app.hash.IntObjectMap;

import com.alvero.annotations.Preconditions2;
import com.alvero.allocation.ClassMetadata;
import com.alvero.support.SystemProperties;

public final class ReferenceFilter
{
    private final ReferenceKind referenceClass;
    private final ReferenceKind weakReferenceClass;
    private final ReferenceKind softReferenceClass;
    private final ReferenceKind finalReferenceClass;
    /**
     * referentField holds the class id of java.lang.ref.Finalizer once found (0 if none), and
     * nextField holds the slot of its unfinalized static field. They are used together as one edge
     * (referentField, nextField).
     */
    public int referentField;
    public int nextField;

    private final HeapGraph graph;

    public ReferenceFilter(final int[] classes, final HeapGraph graph) {
        referenceClass = new ReferenceKind("java.lang.ref.Reference");
        weakReferenceClass = new ReferenceKind("java.lang.ref.WeakReference");
        softReferenceClass = new ReferenceKind("java.lang.ref.SoftReference");
        finalReferenceClass = new ReferenceKind("java.lang.ref.FinalReference");

        this.graph = graph;

        // A class that is not a Reference subclass, or that lacks a referent field, is skipped
        // entirely. A class that matches weak or soft is not checked against the later kinds.
        for (final int e : classes) {
            if (!referenceClass.registerIfMatches(e)) {
                continue;
            }

            if (weakReferenceClass.registerIfMatches(e)) {
                continue;
            }

            if (softReferenceClass.registerIfMatches(e)) {
                continue;
            }

            // Only the first Finalizer class found is used; later ones are skipped once
            // referentField is set.
            if (!finalReferenceClass.registerIfMatches(e) || referentField != 0) {
                continue;
            }

            final ClassMetadata meta = graph.classOf(e);
            if (!"java.lang.ref.Finalizer".equals(meta.getDescriptor())) {
                continue;
            }

            // Find the Finalizer.unfinalized static field and save its location
            int i = 0;
            while (i < meta.getStaticFieldCount()) {
                final String fieldName = Preconditions2.requireNonNull(meta.getStaticField(i)).getName();
                if ("unfinalized".equals(fieldName)) {
                    referentField = e;
                    // The slot is 5 plus the static field's position; for example, the third
                    // static field (i = 2) gives 7.
                    nextField = 5 + i;
                    break;
                }
                i++;
            }
        }
    }

    /**
     * Returns a flat array of pairs: class id, then referent slot (field index + 1). With
     * skipSoft, classes also registered as SoftReference are left out. Example: class 42 with its
     * referent at field 0 adds 42, then 1.
     */
    public int[] collectReferences(final boolean skipSoft) {
        final IntList refs = new IntList();

        referenceClass.referents.forEachEntry((classId, referentIndex) -> {
            Preconditions2.requireNonNull(referentIndex);
            if (skipSoft && softReferenceClass.referents.containsKey(classId)) {
                return true;
            }

            refs.add(classId);
            refs.add(referentIndex + 1);
            return true;
        });

        return refs.toArray();
    }

    /**
     * Returns false for a referent edge of any registered Reference class and for the Finalizer's
     * unfinalized slot; every other edge is kept.
     */
    public boolean isKeptEdge(final int fromId, final int toId) {
        return !referenceClass.isReferentEdge(fromId, toId) && (fromId != referentField || toId != nextField);
    }

    /**
     * Returns true for the referent edge of a FinalReference class and for the Finalizer's
     * unfinalized slot.
     */
    public boolean isFinalRefEdge(final int fromId, final int toId) {
        return finalReferenceClass.isReferentEdge(fromId, toId) || (fromId == referentField && toId == nextField);
    }

    /**
     * Each property defaults to true, so nothing is stripped unless at least one is set to false.
     * For every object id from 1 up to idLimit, the first dropped kind that matches (weak, then
     * soft, then final) supplies the referent field. Slot field + 1 is then given ref 0 through
     * graph.addRef.
     */
    void stripReferences() {
        final boolean keepWeak = SystemProperties.getBoolean("yjp.keep.weak.refs", true);
        final boolean keepSoft = SystemProperties.getBoolean("yjp.keep.soft.refs", true);
        final boolean keepFinalizer = SystemProperties.getBoolean("yjp.keep.finalizer.refs", true);
        if (keepSoft && keepWeak && keepFinalizer) {
            return;
        }

        for (int i = 1; i < graph.getIdLimit(); i++) {
            final int classId = graph.getClassId(i);
            Integer ref = null;
            if (!keepWeak) {
                ref = weakReferenceClass.referents.get(classId);
            }

            if (ref == null && !keepSoft) {
                ref = softReferenceClass.referents.get(classId);
            }

            if (ref == null && !keepFinalizer) {
                ref = finalReferenceClass.referents.get(classId);
            }

            if (ref != null) {
                graph.addRef(i, 0, ref + 1);
            }
        }

        // The unfinalized slot is cleared the same way when finalizer references are dropped and
        // the Finalizer class was found.
        if (!keepFinalizer && referentField != 0) {
            graph.addRef(referentField, 0, nextField);
        }
    }

    /**
     * Walks from the class itself up through getSuperId until the name matches or the super id is
     * 0, so a class matches its own name too.
     */
    private boolean hasSuperclass(int classId, final String classNameToCheck) {
        while (true) {
            final ClassMetadata meta = graph.classOf(classId);
            if (classNameToCheck.equals(meta.getDescriptor())) {
                return true;
            }

            classId = meta.getSuperId();
            if (classId == 0) {
                return false;
            }
        }
    }

    private final class ReferenceKind
    {
        private final String className;
        private final IntObjectMap<Integer> referents;

        public ReferenceKind(final String className) {
            this.className = className;
            referents = new IntObjectMap<>();
        }

        /**
         * Stores the class with its referent field index only if it descends from className and
         * indexOfInstanceField finds referent; otherwise nothing is stored.
         */
        public boolean registerIfMatches(final int classId) {
            if (!hasSuperclass(classId, className)) {
                return false;
            }

            final ClassMetadata phdClass = graph.classOf(classId);
            final int referentIndex = phdClass.indexOfInstanceField("referent");
            if (referentIndex < 0) {
                return false;
            }

            referents.put(classId, referentIndex);
            return true;
        }

        /**
         * The first argument is an object whose class is looked up. The result is true when index
         * equals that class's referent field + 1.
         */
        public boolean isReferentEdge(final int classId, final int index) {
            final int cid = graph.getClassId(classId);
            final Integer match = referents.get(cid);
            return match != null && match + 1 == index;
        }
    }
}
