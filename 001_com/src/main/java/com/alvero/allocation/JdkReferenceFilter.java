/*
 * Decides which references to skip when searching the heap, based on fixed knowledge of JDK
 * collection and holder classes. The constructor gathers the subclasses of java.io.Serializable
 * into a marker through InstanceSelector, then registers each known class. Registering a class
 * marks its index as serializable, adds it to the excluded set, and pairs it with the names of its
 * internal fields as field rules. matchesExcludedField tests a class and field index against those
 * rules, while the isSerializable methods query the marker and the excluded set.
 */
package com.alvero.allocation;

import com.alvero.annotations.NotNull;
import com.alvero.marker.MemPartMarker;

import app.hash.IntCollection;

import java.util.ArrayList;

/**
 * A filter for field reference based on JDK collections classes knowledge
 */
public final class JdkReferenceFilter {
    @NotNull
    private final ArrayList<FieldRule> fieldRules;
    /**
     * Holds class indices: the registered JDK classes, plus classes whose names mark them as JSPs
     * or proxies.
     */
    @NotNull
    private final IntCollection excludedObjects;
    @NotNull
    private final Heap snapshot;
    @NotNull
    private final MemPartMarker serializableSet;

    public JdkReferenceFilter(@NotNull Heap snapshot) {
        this.excludedObjects = new IntCollection();
        this.fieldRules = new ArrayList<>();

        this.snapshot = snapshot;
        // Must be built before registerJdkClasses runs, because registration marks classes into
        // this set.
        serializableSet = InstanceSelector.collectSubclasses(this.snapshot, this.snapshot.getClassIndex("java.io.Serializable"));

        registerJdkClasses();
    }

    private void registerJdkClasses() {
        Heap s = snapshot;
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

        // These class indices come straight from the heap rather than from a name lookup and may
        // be 0. Rules with class index 0 are skipped in matchesExcludedField.
        registerFieldsForClass(s.getMapEntryClass(), "key", "value");
        registerFieldsForClass(s.getMapNodeClass(), "key", "value");
        registerFieldsForClass(s.getLinkedEntryClass(), "next");

        registerClassFields("java.util.concurrent.atomic.AtomicReference");
        registerClassFields("java.util.concurrent.atomic.AtomicReferenceArray");
        registerClassFields("java.beans.PropertyChangeSupport");
        registerClassFields("java.util.concurrent.ThreadPoolExecutor$Worker");

        for (int t : s.getClassIndices()) {
            ClassMetadata c = s.getClassMetadata(t);
            String className = c.getDescriptor();
            if (className.endsWith("_jsp") || className.startsWith("com.sun.proxy.$Proxy")) { // exclude JSPs and java proxies
                excludedObjects.add(t);
            }
        }
    }

    private void registerClassFields(String clazz, @NotNull String... fields) {
        int classIndex = snapshot.findClassIndex(clazz);
        if (classIndex > 0) { // ignore non-existent classes
            registerFieldsForClass(classIndex, fields);
        }
    }

    /**
     * When no field names are given, only the serializable mark and the exclusion take effect, and
     * no field rule is added.
     */
    private void registerFieldsForClass(int classIndex, @NotNull String... fields) {
        serializableSet.markIfInRange(classIndex);
        excludedObjects.add(classIndex);
        for (String field : fields) {
            fieldRules.add(new FieldRule(classIndex, field));
        }
    }

    public boolean isSerializable(int obj) {
        return serializableSet.get(obj);
    }

    public boolean isSerializableNotExcluded(int obj) {
        return isSerializable(obj) && !excludedObjects.contains(obj);
    }

    @NotNull
    public MemPartMarker getSerializableSet() {
        return serializableSet;
    }

    /**
     * Returns true when InstanceSelector.isSubtypeOf places the source class under a rule's class
     * and the instance field at fieldIndex has that rule's name. For example, a class under
     * java.util.ArrayList with the field elementData matches. Rules are scanned in registration
     * order and the first hit returns.
     */
    public boolean matchesExcludedField(int sourceClassIndex, int fieldIndex) {
        ClassMetadata sourceClassData = snapshot.getClassMetadata(sourceClassIndex);
        for (FieldRule fieldRule : fieldRules) {
            if (fieldRule.classIndex == 0 || !InstanceSelector.isSubtypeOf(snapshot, sourceClassIndex, fieldRule.classIndex)) {
                continue;
            }
            if (fieldRule.fieldName.equals(sourceClassData.getInstanceFieldName(fieldIndex))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the heap's empty marker when java.io.Externalizable is absent (index 0), otherwise
     * the subclasses of that interface. A null from either source ends in IllegalStateException.
     */
    @NotNull
    public MemPartMarker getExternalizableSet() {
        int classIndex = snapshot.findClassIndex("java.io.Externalizable");
        if (classIndex == 0) {
            MemPartMarker extColl = snapshot.emptyMarker();
            if (extColl != null) {
                return extColl;
            }
        } else {
            MemPartMarker sub = InstanceSelector.collectSubclasses(snapshot, classIndex);
            if (sub != null) {
                return sub;
            }
        }
        throw new IllegalStateException("Method must not return null");
    }

    /**
     * Pairs one class index with one field name to exclude.
     */
    private static final class FieldRule {
        public final int classIndex;
        public final String fieldName;

        public FieldRule(int classIndex, String fieldName) {
            this.classIndex = classIndex;
            this.fieldName = fieldName;
        }
    }
}
