/*
 * Finds serializable classes among the candidate objects whose nearest non-serializable ancestor
 * declares fields, and turns each into a SuperClassNode finding for the serializable inspection.
 * The constructor does all the work: it visits each candidate once and examines a class only on
 * its first instance. For each class it walks up the superclass chain and reports the topmost
 * serializable ancestor at most once. getResults only returns the array built here. Vanilla HPROF
 * and PHD snapshots give an empty result.
 */
package com.alvero.ae.inspection.heap;

import app.hash.IntCollection;
import com.alvero.annotations.NotNull;
import com.alvero.config.ClassName;
import com.alvero.snapshot.ProfileData;
import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;
import com.alvero.allocation.JdkReferenceFilter;
import com.alvero.marker.MemPartMarker;
import com.alvero.ui.AnalysisProgress;
import com.alvero.ui.IconSet;

import java.util.ArrayList;

final class ControlGroupCollector implements FindingsProvider {
    private final Inspection.InspectionResult[] groups;

    public ControlGroupCollector(@NotNull MemPartMarker candidates, @NotNull IconSet settings) {
        Heap heap = candidates.getMemPart();
        ProfileData profile = heap.getProfile();
        if(!profile.isHprofVanilla() && !profile.isPhd()) {
            int[] classIds = heap.getClassIds();
            JdkReferenceFilter jdkFilter = heap.getJdkFilter();
            MemPartMarker externalizables = jdkFilter.getExternalizableSet();
            MemPartMarker serializables = jdkFilter.getSerializableSet();
            // Holds class ids, not object ids, so a class with many candidate instances is
            // examined only on its first one.
            IntCollection processed = new IntCollection(classIds.length, 1.0F);
            ArrayList result = new ArrayList<>();
            IntCollection reportedClasses = new IntCollection();
            AnalysisProgress progress = AnalysisProgress.current();
            // Scales progress to 0–99 while candidates are iterated; the finally block pops the
            // range even if the scan throws.
            progress.pushRange(0, 99);

            try {
                AnalysisProgress.SetBitIterator i = progress.track(candidates);

                while(i.advance()) {
                    int objId = i.current();
                    int classId = heap.classIdOf(objId);
                    // Only plain instances of classes that are serializable but not externalizable
                    // qualify; arrays and class objects are skipped even when their class id
                    // matches.
                    if(!processed.contains(classId) && serializables.contains(classId) && !externalizables.contains(classId) && !heap.isArray(objId) && !heap.isClassObject(objId)) {
                        processed.add(classId);
                        ClassMetadata classMeta = heap.metaAt(classId);
                        int superRefs = 0;
                        int superInstances = 0;
                        // Starts as the class itself, so with no serializable superclass the class
                        // is its own root.
                        int serializableRoot = classId;
                        // walk up to the first non-serializable superclass
                        for(int superId = classMeta.getSuperId(); superId != 0; superId = heap.getSuperId(superId)) {
                            // Example: for C extends B extends A, with B serializable and A not,
                            // the first step sets the root to B and the next one reads the counts
                            // from A. If every ancestor up to id 0 is serializable, both counts
                            // stay 0 and nothing is reported.
                            if(!serializables.contains(superId)) {
                                superRefs = heap.metaAt(superId).getInstanceFieldCount();
                                superInstances = heap.metaAt(superId).getPrimitiveFieldCount();
                                break;
                            }
                            serializableRoot = superId;
                        }

                        if(superRefs != 0 || superInstances != 0) {
                            int nonTransientRefs = 0;
                            // The loop bounds come from the ancestor's counts, but the flags are
                            // read from the examined class's own field tables at the same indexes.
                            for(int idx = 0; idx < superRefs; ++idx) {
                                if(!ClassMetadata.TRANSIENT_FLAG.matches(classMeta.getInstanceFieldType(idx))) {
                                    ++nonTransientRefs;
                                }
                            }

                            int nonTransientInstances = 0;
                            for(int idx = 0; idx < superInstances; ++idx) {
                                if(!ClassMetadata.TRANSIENT_FLAG.matches(classMeta.getPrimitiveFieldFlags(idx))) {
                                    ++nonTransientInstances;
                                }
                            }

                            // The class is already in processed, so skipping here means it is
                            // never looked at again; siblings sharing the same root are also
                            // reported only once.
                            if(nonTransientInstances == 0 && nonTransientRefs == 0 || reportedClasses.contains(serializableRoot)) {
                                continue;
                            }

                            reportedClasses.add(serializableRoot);
                            ClassName className = heap.metaAt(serializableRoot).getOwner().getClassName();
                            String name = className.getFullName();
                            // Filters by the root's full name, so StringBuilder and StringBuffer
                            // are still added to reportedClasses but produce no node.
                            if(!name.equals("java.lang.StringBuilder") && !name.equals("java.lang.StringBuffer")) {
                                result.add(new SerializableInspection.SuperClassNode(heap, className, serializableRoot, settings));
                            }
                        }
                    }
                }
            } finally {
                progress.popRange();
            }

            this.groups = Inspection.InspectionResult.fromList(result);
        } else {
            this.groups = Inspection.InspectionResult.EMPTY;
        }
    }

    @Override
    public Inspection.InspectionResult[] getResults() {
        return this.groups;
    }
}
