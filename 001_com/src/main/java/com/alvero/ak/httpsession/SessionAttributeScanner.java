/*
 * Scans a heap snapshot once, inside its constructor, for instances of known servlet-container
 * session classes and for ids linked to them. It marks each session found in the caller's filter
 * set, reads the key/value entries of its attribute map, and groups the entry ids by attribute
 * name. Each group then goes to SerializabilityChecker, and only groups that contain
 * non-serializable objects become results. getResults only returns what the constructor stored,
 * which is EMPTY after any early return.
 */
package com.alvero.ak.httpsession;

import app.hash.IntBuffer;
import app.hash.IntMap;
import com.alvero.graph.SnapshotData;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.KnownReferenceFilter;
import com.alvero.g.d.collections.ArrayElements;
import com.alvero.g.d.collections.EntryCursor;
import com.alvero.g.d.collections.FlaggedEntryAccess;
import com.alvero.dump.lookup.HeapValueReader;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.ui.ProgressModel;
import com.alvero.support.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

final class SessionAttributeScanner implements ResultProvider
{
    /**
     * Stays EMPTY when the constructor returns early: an unsupported format, no matching session
     * class, or no class having the attribute field.
     */
    private BaseInspection.ResultGroup[] results = BaseInspection.ResultGroup.EMPTY;

    public SessionAttributeScanner(@NotNull HeapMarker scope, @NotNull HeapMarker filter)
    {
        HeapSnapshot memPart = scope.getMemPart();
        SnapshotData snapshotData = memPart.getSnapshotInfo();
        if (snapshotData.isHprofVanilla() || snapshotData.isPhd())
            return;

        // session implementation class -> name of the field holding its attributes
        Map<String, String> attributeFields = new HashMap<String, String>();
        attributeFields.put("org.apache.catalina.session.StandardSession", "attributes");
        attributeFields.put("io.undertow.server.session.InMemorySessionManager$SessionImpl", "attributes");
        attributeFields.put("com.ibm.ws.session.store.memory.MemorySession", "_attributes");
        attributeFields.put("weblogic.servlet.internal.session.SessionData", "attributes");
        attributeFields.put("org.eclipse.jetty.server.session.MemSession", "_attributes");
        attributeFields.put("org.mortbay.jetty.servlet.AbstractSessionManager$Session", "_values");
        attributeFields.put("com.caucho.server.session.SessionImpl", "_values");

        // The ids from getRootIds are looked up as classes here. sessionClasses maps an id to the
        // session class name it matched.
        int[] roots = memPart.getRootIds();
        IntMap<String> sessionClasses = new IntMap<String>(roots.length);
        for (int root : roots) {
            String className = memPart.getClassInfo(root).getName();
            if (attributeFields.containsKey(className))
                sessionClasses.put(root, className);
        }
        if (sessionClasses.isEmpty())
            return;

        // repeat until no further class gets a known session class assigned
        boolean done;
        // Repeats until a pass assigns nothing new. An unassigned id takes the session class name
        // recorded for the id returned by getClassInstanceSize. Chains resolve over several
        // passes, e.g. A links to B and B to a matched class: if A is visited before B, A gets the
        // name only on the next pass. The loop ends because each repeated pass assigns at least
        // one id and the ids are finite.
        do {
            done = true;
            for (int root : roots) {
                if (sessionClasses.get(root) != null)
                    continue;

                int relatedId = memPart.getClassInstanceSize(root);
                String relatedClassName = sessionClasses.get(relatedId);
                if (relatedClassName != null) {
                    sessionClasses.put(root, relatedClassName);
                    done = false;
                }
            }
        } while (!done);

        IntMap<AttributeFieldLocator> pathTargets = new IntMap<AttributeFieldLocator>();
        for (int root : roots) {
            String sessionClassName = sessionClasses.get(root);
            if (sessionClassName == null)
                continue;

            String attrName = attributeFields.get(sessionClassName);
            // The field is looked up by name in each assigned class; a class without the field
            // (index -1) is dropped.
            int fieldIndex = memPart.getClassInfo(root).getFieldIndex(attrName);
            if (fieldIndex == -1)
                continue;

            AttributeFieldLocator pathTarget = new AttributeFieldLocator(fieldIndex);
            pathTargets.put(root, pathTarget);
        }
        if (pathTargets.isEmpty())
            return;

        final Map<String, IntBuffer> attributeObjects = new HashMap<String, IntBuffer>();
        HeapMarker visited = memPart.newMarkSet();
        ProgressModel progress = ProgressModel.getCurrent();
        // The first phase takes progress 0–20 and the second takes 20–99; each finally pops the
        // range its phase opened.
        progress.pushRange(0, 20);
        try {
            ProgressModel.ProgressCounter counter = progress.createCounter(scope);
            while (counter.advance()) {
                int subjectId = counter.getCount();
                int classId = memPart.getClassId(subjectId);
                AttributeFieldLocator pathTarget2 = pathTargets.get(classId);
                if (pathTarget2 == null)
                    continue;

                // Marking here is what makes this session visible to the path root and the session
                // label in the inspection.
                filter.mark(subjectId);

                EntryCursor refCursor = pathTarget2.attributeRefs(memPart, subjectId);
                while (refCursor.advance()) {
                    int keyId = refCursor.getKey();
                    int valueId = refCursor.getValue();
                    int entryId = refCursor.getEntryId();
                    // An entry lacking a key, value or entry object is skipped.
                    if (keyId == 0 || valueId == 0 || entryId == 0) {
                        continue;
                    }
                    String attrName2 = memPart.readString(keyId, true);
                    // Keys that cannot be read as a string are skipped, so their values are never
                    // checked.
                    if (attrName2 == null)
                        continue;

                    IntBuffer buffer = CollectionUtils.getOrCreateEntry(attributeObjects, attrName2, 2);
                    // Entry ids, not value ids, are collected, so an attribute name used in
                    // several sessions gathers every one of their entries in one buffer.
                    buffer.add(entryId);
                }
            }
        } finally {
            progress.popRange();
        }

        KnownReferenceFilter histogram = memPart.getHistogram();
        ProgressModel.StepReporter step2 = progress.beginStepping(20, 99, attributeObjects.size());
        try {
            List<BaseInspection.ResultGroup> results2 = new ArrayList<BaseInspection.ResultGroup>();
            // One filter serves every group and is also stored as each group's pathTarget for the
            // lower path view. The visited set is likewise shared across every checker call.
            SerializabilityChecker.NonReachabilityFilter reachabilityFilter = new SerializabilityChecker.NonReachabilityFilter(memPart);
            int hashSetPresent = HeapValueReader.readHashSetPresent(memPart);
            for (Map.Entry<String, IntBuffer> entry : attributeObjects.entrySet()) {
                int[] objIds = SerializabilityChecker.collectNonSerializable(entry.getValue().toArray(), histogram, visited, memPart, reachabilityFilter, false, hashSetPresent);
                // Attribute names whose objects all passed the check produce no group.
                if (objIds.length != 0) {
                    HttpSessionSerializationInspection.NonSerializableObject result =
                            new HttpSessionSerializationInspection.NonSerializableObject(entry.getKey(), objIds, reachabilityFilter);
                    results2.add(result);
                }
                step2.step();
            }

            this.results = BaseInspection.ResultGroup.toArray(results2);
        } finally {
            progress.popRange();
        }
    }

    @Override
    public BaseInspection.ResultGroup[] getResults()
    {
        return results;
    }

    private static class AttributeFieldLocator
    {
        final int fieldOffset;

        AttributeFieldLocator(int fieldOffset)
        {
            this.fieldOffset = fieldOffset;
        }

        int findAttributeField(@NotNull HeapSnapshot memPart, int i)
        {
            // Reads the reference at slot fieldOffset + 1, so field index 2 reads slot 3. A
            // negative offset yields 0.
            return fieldOffset >= 0 ? memPart.getRef(i, 1 + fieldOffset) : 0;
        }

        @NotNull
        EntryCursor attributeRefs(@NotNull HeapSnapshot memPart, int objectId)
        {
            int attributeMap = findAttributeField(memPart, objectId);
            ArrayElements ae;
            // A cursor is returned only when the field holds an object whose class exposes
            // FlaggedEntryAccess. A null or other map gives the empty cursor, so that session adds
            // no entries.
            if (attributeMap != 0 && (ae = memPart.getClassInfoOf(attributeMap).getElementAccess()) instanceof FlaggedEntryAccess) {
                FlaggedEntryAccess rea = (FlaggedEntryAccess) ae;
                return rea.createCursor(memPart, attributeMap);
            }

            return FlaggedEntryAccess.EMPTY_CURSOR;
        }
    }
}
