/*
 * Scans a heap snapshot for the session objects of a fixed set of server classes and their
 * subclasses. It reads each session's attribute collection and groups the entries by attribute
 * name. For each name it collects the non-serializable objects reachable from those entries. The
 * work runs entirely in the constructor. The first 20 percent of progress covers the session scan
 * and the range from 20 to 99 covers the per-name search. Each session object found is marked in
 * `markResult`, and `getResults` returns the groups that have at least one target.
 */
package com.alvero.ae.inspection.heap;

import app.hash.IntList;
import app.hash.IntObjectMap;

import com.alvero.annotations.NotNull;
import com.alvero.snapshot.ProfileData;
import com.alvero.allocation.Heap;
import com.alvero.allocation.JdkReferenceFilter;
import com.alvero.g.d.collections.CollectionAdapter;
import com.alvero.g.d.collections.EntryCursor;
import com.alvero.g.d.collections.EntryProvider;
import com.alvero.heapdump.phd.HeapReader;
import com.alvero.marker.MemPartMarker;
import com.alvero.support.CollectionUtils;
import com.alvero.ui.AnalysisProgress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class SessionAttributeFinder implements FindingsProvider {

    /**
     * Starts out empty, and every early return in the constructor leaves it empty.
     */
    private Inspection.InspectionResult[] results;

    public SessionAttributeFinder(@NotNull MemPartMarker snapshot, @NotNull MemPartMarker markResult) {
        this.results = Inspection.InspectionResult.EMPTY;
        Heap heap = snapshot.getMemPart();
        ProfileData profileData = heap.getProfile();
        if (profileData.isHprofVanilla() || profileData.isPhd()) {
            // not supported for HPROF and PHD snapshots
            return;
        }
        // Maps each supported session class name to the field that holds its attribute collection.
        Map<String, String> requiredClasses = new HashMap<>();
        requiredClasses.put("org.apache.catalina.session.StandardSession", "attributes");
        requiredClasses.put("io.undertow.server.session.InMemorySessionManager$SessionImpl", "attributes");
        requiredClasses.put("com.ibm.ws.session.store.memory.MemorySession", "_attributes"); // IBM WebSphere Application Server
        requiredClasses.put("weblogic.servlet.internal.session.SessionData", "attributes"); // WebLogic
        requiredClasses.put("org.eclipse.jetty.server.session.MemSession", "_attributes"); // Jetty
        requiredClasses.put("org.mortbay.jetty.servlet.AbstractSessionManager$Session", "_values"); // Jetty
        requiredClasses.put("com.caucho.server.session.SessionImpl", "_values"); // Resin
        int[] objectIds = heap.getClassIds();

        // Keyed by class id. The value is the name of the listed ancestor class, not the class's
        // own name, so a subclass later looks up the field name of the server class it extends.
        IntObjectMap<String> matchedClasses = new IntObjectMap<>(objectIds.length);
        for (int objectId : objectIds) {
            String className = heap.getClassInfo(objectId).getName();
            if (requiredClasses.containsKey(className)) {
                matchedClasses.put(objectId, className);
            }
        }
        if (matchedClasses.isEmpty()) {
            return;
        }
        // Repeats passes until one adds nothing, because `objectIds` need not list a parent before
        // its children. Example: C extends B, which extends a listed class. If C comes before B,
        // pass 1 matches only B, pass 2 matches C, and pass 3 makes no change and stops.
        boolean convergence = false;
        while (!convergence) {
            convergence = true;
            for (int objectId : objectIds) {
                if (matchedClasses.get(objectId) == null) { // add subclasses
                    String superId = matchedClasses.get(heap.getSuperclassId(objectId));
                    if (superId != null) {
                        matchedClasses.put(objectId, superId);
                        convergence = false;
                    }
                }
            }
        }

        IntObjectMap<AttributeRef> attributeRefs = new IntObjectMap<>();
        for (int objectId : objectIds) {
            String className = matchedClasses.get(objectId);
            if (className != null) {
                String fieldName = requiredClasses.get(className);
                // The field index is resolved for each class separately, since a subclass's layout
                // can differ. Classes without the field get no `AttributeRef` and are ignored.
                int fieldIndex = heap.getClassInfo(objectId).findFieldIndex(fieldName);
                if (fieldIndex != -1) {
                    attributeRefs.put(objectId, new AttributeRef(fieldIndex));
                }
            }
        }
        if (attributeRefs.isEmpty()) {
            return;
        }
        Map<String, IntList> objectsByAttributeName = new HashMap<>();
        MemPartMarker reachable = heap.getReachableMarker();

        AnalysisProgress progress = AnalysisProgress.current();
        // The session scan reports progress in the range from 0 to 20. The finally block pops that
        // range even if the scan throws.
        progress.pushRange(0, 20);
        try {
            final AnalysisProgress.SetBitIterator itr = progress.track(snapshot);
            while (itr.tryAdvance()) {
                int objectId = itr.getTotal();
                // Objects whose class has no `AttributeRef` are skipped, which covers every object
                // that is not a session.
                AttributeRef ref = attributeRefs.get(heap.getClassIdOf(objectId));
                if (ref == null) {
                    continue;
                }
                // The session is marked before its entries are read, so a session with no readable
                // attributes still becomes a path root.
                markResult.mark(objectId);
                final EntryCursor entries = ref.openTraversal(heap, objectId);
                while (entries.hasNext()) {
                    final int keyId = entries.getKey();
                    final int valueId = entries.getValue();
                    final int containerId = entries.entry();
                    // An id of 0 means "no object". Entries lacking a key, a value or an entry
                    // object are skipped.
                    if (keyId == 0 || valueId == 0 || containerId == 0) {
                        continue;
                    }
                    // Entries whose key cannot be read as a string return null and are dropped.
                    String attributeName = heap.readString(keyId, true);
                    if (attributeName == null) {
                        continue;
                    }
                    // The entry object, not the value, is stored. Entries with the same name in
                    // different sessions build up in one list. For example, "user" in two sessions
                    // gives a list of two entry ids.
                    CollectionUtils.getOrCreateListInMap(objectsByAttributeName, attributeName, 2).add(containerId);
                }
            }
        } finally {
            progress.popRange();
        }
        JdkReferenceFilter jdkFilter = heap.getJdkFilter();
        // Ticks once per attribute name across the range from 20 to 99. With 4 names, each tick
        // moves about 20 percent.
        AnalysisProgress.ProgressStep ps = progress.beginSteps(20, 99, objectsByAttributeName.size());
        try {
            List<HttpSessionSerializationInspection.NonSerializableGroup> groups = new ArrayList<>();
            SerializableReferenceFinder.SerializationReferenceFilter serializationFilter =
                    new SerializableReferenceFinder.SerializationReferenceFilter(heap);
            int hashMapClassId = HeapReader.readHashSetPresent(heap);
            for (Map.Entry<String, IntList> entry : objectsByAttributeName.entrySet()) {
                int[] values = entry.getValue().toArray();
                int[] objectIds1 = SerializableReferenceFinder.collectTargets(values, jdkFilter, reachable, heap,
                        serializationFilter, false, hashMapClassId);
                // Attribute names whose entries reach no target produce no group.
                if (objectIds1.length != 0) {
                    groups.add(new HttpSessionSerializationInspection.NonSerializableGroup(entry.getKey(), objectIds1,
                            serializationFilter));
                }
                ps.tick();
            }
            results = Inspection.InspectionResult.fromList(groups);
        } finally {
            progress.popRange();
        }
    }

    @Override
    public Inspection.InspectionResult[] getResults() {
        return results;
    }

    /**
     * Remembers where a session class keeps its attribute collection, as a field index.
     */
    private static class AttributeRef {
        final int index;

        AttributeRef(int fieldIndex) {
            this.index = fieldIndex;
        }

        int findValueIndex(@NotNull Heap heap, int objectId) {
            // Reads the reference at slot 1 + index. A negative index gives 0, which callers treat
            // as no collection.
            return index >= 0 ? heap.readRef(objectId, 1 + index) : 0;
        }

        @NotNull
        EntryCursor openTraversal(@NotNull Heap heap, int objectId) {
            int collectionId = findValueIndex(heap, objectId);
            CollectionAdapter collection;
            // Returns the shared empty cursor when the field is null or its collection does not
            // provide entries, so the caller's loop runs zero times.
            if (collectionId == 0 ||
                    !((collection = heap.getItem(collectionId).getCollection())
                            instanceof EntryProvider)) {
                return EntryProvider.EMPTY_ENTRY;
            }
            return ((EntryProvider) collection).open(heap, collectionId);
        }
    }
}
