package com.alvero.alloc;

import app.hash.IntBitSet;
import com.alvero.core.snapshot.HeapMarker;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * Field references that the JDK collection classes serialize by hand although the fields are
 * transient, as allocation.JdkReferenceFilter knows them, over the alloc copy's HeapSnapshot.
 */
public final class KnownReferenceFilter {
    @NotNull
    private final HeapSnapshot snapshot;
    @NotNull
    private final HeapMarker serializableGraph;
    @NotNull
    private final IntBitSet ignoredClasses = new IntBitSet();
    @NotNull
    private final ArrayList<FieldRule> fieldRules = new ArrayList<FieldRule>();

    /**
     * The serializable graph holds every class that implements java.io.Serializable.
     */
    public KnownReferenceFilter(@NotNull HeapSnapshot snapshot) {
        this.snapshot = snapshot;
        // Serializable is looked up with requireClassId, unlike the findClassId lookups below,
        // which may give 0 and then register nothing.
        this.serializableGraph = NodeMarker.collectDominated(snapshot, snapshot.requireClassId("java.io.Serializable"));

        // Each call lists alternative field names for the same role in different JDK versions.
        registerClassFields("java.util.ArrayList", "elementData", "array");
        registerClassFields("java.util.HashMap", "table", "elementData");
        registerClassFields("java.util.HashMap$TreeNode");
        registerClassFields("java.util.HashSet", "map", "backingMap");
        registerClassFields("java.util.Hashtable", "table", "elementData");
        registerClassFields("java.util.LinkedHashMap$Entry");
        registerClassFields("java.util.LinkedList", "header", "first", "voidLink");
        registerClassFields("java.util.TreeMap", "root");
        registerClassFields("java.util.TreeMap$Entry");
        registerClassFields("java.util.concurrent.ConcurrentHashMap", "segments", "table", "nextTable");
        registerClassFields("java.util.concurrent.ConcurrentHashMap$HashEntry");
        registerClassFields("java.util.concurrent.ConcurrentHashMap$Node");
        registerClassFields("java.util.concurrent.ConcurrentHashMap$Segment", "table");

        // These ids come from the snapshot's own entry-class lookups rather than by name; a 0 id
        // registers nothing.
        registerFieldsForClass(snapshot.getHashMapEntryClass(), "key", "value");
        registerFieldsForClass(snapshot.getHashtableEntryClass(), "key", "value");
        registerFieldsForClass(snapshot.getLinkedListEntryClass(), "next");

        // Registered with no field names, these classes are only marked serializable and ignored;
        // no field rule is added.
        registerClassFields("java.util.concurrent.atomic.AtomicReference");
        registerClassFields("java.util.concurrent.atomic.AtomicReferenceArray");
        registerClassFields("java.beans.PropertyChangeSupport");
        registerClassFields("java.util.concurrent.ThreadPoolExecutor$Worker");

        // Generated JSP classes and Java proxies are ignored by name.
        for (int classId : snapshot.getRootIds()) {
            String className = snapshot.getClassInfo(classId).getClassRef().getName().toJavaName();
            if (className.endsWith("_jsp") || className.startsWith("com.sun.proxy.$Proxy")) {
                ignoredClasses.add(classId);
            }
        }
    }

    private void registerClassFields(@NotNull String className, @NotNull String... fields) {
        registerFieldsForClass(snapshot.findClassId(className), fields);
    }

    /**
     * A registered class counts as serializable but is ignored, so isSerializableAndNotIgnored is
     * false for it. Id 0 (a class absent from the heap) registers nothing.
     */
    private void registerFieldsForClass(int classId, @NotNull String... fields) {
        // Negative ids are refused as well as 0.
        if (classId <= 0) return;
        // Marked so that isSerializable holds even when the Serializable walk did not reach the
        // class.
        serializableGraph.markIfInRange(classId);
        ignoredClasses.add(classId);
        for (String field : fields) {
            fieldRules.add(new FieldRule(classId, field));
        }
    }

    public boolean isSerializable(int classId) {
        return serializableGraph.isMarked(classId);
    }

    public boolean isSerializableAndNotIgnored(int classId) {
        return isSerializable(classId) && !ignoredClasses.get(classId);
    }

    @NotNull
    public HeapMarker getSerializableGraph() {
        return serializableGraph;
    }

    /**
     * A new marker on each call, since callers close it: the classes that implement
     * java.io.Externalizable, or none when the heap does not hold that interface.
     */
    @NotNull
    public HeapMarker getExternalizableGraph() {
        int classId = snapshot.findClassId("java.io.Externalizable");
        return classId == 0 ? snapshot.newMarkSet() : NodeMarker.collectDominated(snapshot, classId);
    }

    /**
     * True if the class is a registered class or a subtype of one, and its field at fieldIndex has
     * a registered name.
     */
    public boolean isKnownReference(int classId, int fieldIndex) {
        String fieldName = snapshot.getClassInfo(classId).getFieldName(fieldIndex);
        for (FieldRule rule : fieldRules) {
            // The name test runs first, so the subtype walk runs only for rules whose field name
            // matches.
            if (rule.fieldName.equals(fieldName) && NodeMarker.isDominatedBy(snapshot, classId, rule.classId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * One field name for the class classId and its subtypes; a class with alternative names has
     * one rule per name.
     */
    private static final class FieldRule {
        final int classId;
        @NotNull
        final String fieldName;

        FieldRule(int classId, @NotNull String fieldName) {
            this.classId = classId;
            this.fieldName = fieldName;
        }
    }
}
