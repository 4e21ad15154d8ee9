/*
 * Reads values out of a captured heap graph by following reference slots. It finds a class by
 * name, looks up a static or instance field's index in its ClassInfo, and reads the referenced
 * object id, then decodes strings or walks further. Private helpers report a missing class, a
 * missing field or a zero id by throwing, and pass checked exceptions on undeclared through
 * sneakyThrow. Public methods either let that escape or catch it and return null, 0 or a caller
 * default.
 */
package com.alvero.dump.lookup;

import com.alvero.core.snapshot.BitMarkerIterator;
import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.NodeMarker;
import com.alvero.g.d.collections.EntryCursor;
import com.alvero.g.d.collections.FlaggedEntryAccess;
import app.hash.HandleResolver;
import app.hash.IntBitSet;
import app.hash.IntBuffer;
import app.hash.IntIntMap;
import com.alvero.util2.ArrayUtils;
import com.alvero.util2.Checks;
import com.alvero.support.StringUtils;
import com.alvero.util2.log.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HeapValueReader {
    private HeapValueReader() {
    }

    /**
     * Looks up the static props field first and tries systemProperties only when that lookup
     * throws. A zero id from either path raises a plain Exception, which the outer catch passes on
     * undeclared, so callers get a checked exception rather than an empty map.
     */
    public static HashMap<String, String> readSystemProperties(HeapSnapshot graph) {
        try {
            int propsObjectId;
            try {
                propsObjectId = readStaticFieldRef(graph, "java.lang.System", "props");
            } catch (Exception e) {
                propsObjectId = readStaticFieldRef(graph, "java.lang.System", "systemProperties");
                if (propsObjectId == 0) {
                    throw new Exception();
                }
            }
            if (propsObjectId == 0) {
                throw new Exception();
            }
            HashMap<String, String> properties = new HashMap<>();
            // One bit set per call tracks visited objects across the whole defaults chain.
            readPropertyChain(graph, propsObjectId, properties, new IntBitSet());
            return properties;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Merges one Properties object into the map after recursing into its defaults, so the deepest
     * defaults are written first and each nearer level overwrites them. A failure reading defaults
     * counts as having none.
     */
    private static void readPropertyChain(HeapSnapshot graph, int propsObjectId, HashMap<String, String> properties, IntBitSet seen) {
        seen.add(propsObjectId);
        int defaultsObjectId = 0;
        try {
            defaultsObjectId = readNamedFieldRef(graph, propsObjectId, "java.util.Properties", "defaults");
        } catch (Exception e) {
        }
        // defaults are read first so that entries of this object override them
        if (defaultsObjectId != 0 && !seen.contains(defaultsObjectId)) {
            readPropertyChain(graph, defaultsObjectId, properties, seen);
        }
        FlaggedEntryAccess flaggedArrayLayout = (FlaggedEntryAccess) graph.getClassInfoOf(propsObjectId).getLayout();
        if (flaggedArrayLayout == null) {
            Checks.fail();
        }
        EntryCursor cursor = flaggedArrayLayout.entries(graph, propsObjectId);
        while (cursor.next()) {
            int keyObjectId = cursor.getKey();
            int valueObjectId = cursor.getValue();
            // A zero key id, or a key that does not decode as a string, is logged and skipped.
            String key = keyObjectId != 0 ? graph.readString(keyObjectId, true) : null;
            if (key == null) {
                Log.warn("system properties: null key: " + keyObjectId + " -> " + valueObjectId);
            } else {
                String value = valueObjectId != 0 ? graph.readString(valueObjectId, true) : null;
                // A missing value removes the key instead of storing null, so it also hides what a
                // defaults level put there. For example, defaults a=1 followed by a at this level
                // with value id 0 leaves no entry for a.
                if (value == null) {
                    Log.warn("system properties: null value: " + keyObjectId + " \"" + key + "\" -> " + valueObjectId);
                    properties.remove(key);
                } else {
                    properties.put(key, value);
                }
            }
        }
    }

    /**
     * Returns the names held by the class's static serialPersistentFields array, in array order.
     * Returns null when that field is absent or zero, or when the name field of any non-zero
     * element cannot be looked up. Elements whose name is zero or does not decode are left out.
     */
    public static String[] readSerialPersistentFields(@NotNull HeapSnapshot graph, int classId) {
        if (graph == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (graph.getClassInfo(classId) == null) {
            Checks.fail();
        }
        int serialPersistentFieldsObjectId;
        try {
            serialPersistentFieldsObjectId = readFieldRef(graph, classId, "serialPersistentFields");
            if (serialPersistentFieldsObjectId == 0) {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
        ArrayList<String> fields = new ArrayList<>();
        for (int fieldId : collectFieldIds(graph, serialPersistentFieldsObjectId)) {
            if (fieldId != 0) {
                int nameFieldObjectId;
                try {
                    nameFieldObjectId = readNamedFieldRef(graph, fieldId, "java.io.ObjectStreamField", "name");
                } catch (Exception e) {
                    return null;
                }
                if (nameFieldObjectId != 0) {
                    String name = graph.readString(nameFieldObjectId, true);
                    if (name != null) {
                        fields.add(name);
                    }
                }
            }
        }
        return ArrayUtils.toStringArray(fields);
    }

    /**
     * Returns 0 when HashSet or its PRESENT field is absent from the snapshot.
     */
    public static int readHashSetPresent(HeapSnapshot graph) {
        try {
            return readStaticFieldRef(graph, HashSet.class.getName(), "PRESENT");
        } catch (Exception e) {
            return 0;
        }
    }

    private static int readStaticFieldRef(HeapSnapshot graph, String className, String fieldName) {
        try {
            int classId;
            classId = graph.findClassId(className);
            if (classId == 0) {
                throw new Exception();
            }
            return readFieldRef(graph, classId, fieldName);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Static fields are read from the class object itself, at the field's index plus 5, so index 0
     * maps to slot 5.
     */
    private static int readFieldRef(HeapSnapshot graph, int classId, String fieldName) {
        try {
            ClassInfo classInfo;
            classInfo = graph.getClassInfo(classId);
            if (classInfo == null) {
                throw new Exception();
            }
            int indexInList;
            indexInList = classInfo.indexOfStaticField(fieldName);
            if (indexInList < 0) {
                throw new Exception();
            }
            return graph.getRef(classId, 5 + indexInList);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Takes the field index from the named class's ClassInfo, not from the class objectId actually
     * has, and reads instance slot index plus 1. For example, field index 2 is read from slot 3.
     */
    public static int readNamedFieldRef(HeapSnapshot graph, int objectId, String className, String fieldName) {
        try {
            int classId;
            classId = graph.findClassId(className);
            if (classId == 0) {
                throw new Exception();
            }
            ClassInfo classInfo;
            classInfo = graph.getClassInfo(classId);
            if (classInfo == null) {
                throw new Exception();
            }
            int indexInList;
            indexInList = classInfo.indexOfField(fieldName);
            if (indexInList < 0) {
                throw new Exception();
            }
            return graph.getRef(objectId, 1 + indexInList);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Same slot rule as readNamedFieldRef, but the index comes from the class of objectId itself.
     * The result is the referenced object id, not an offset.
     */
    public static int readFieldOffset(HeapSnapshot graph, int objectId, String fieldName) {
        try {
            ClassInfo classInfo;
            classInfo = graph.getClassInfoOf(objectId);
            if (classInfo == null) {
                throw new Exception();
            }
            int indexInList;
            indexInList = classInfo.indexOfField(fieldName);
            if (indexInList < 0) {
                throw new Exception();
            }
            return graph.getRef(objectId, 1 + indexInList);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * A failed lookup, a zero reference, and a null or empty string all yield defaultValue. Only
     * Exception is caught, so an Error still escapes.
     */
    @Nullable
    public static String readStringField(@NotNull HeapSnapshot graph, int objectId, @NotNull String fieldName, @Nullable String defaultValue, boolean copy) {
        if (graph == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (fieldName == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }
        try {
            int stringObjectId = readFieldOffset(graph, objectId, fieldName);
            if (stringObjectId == 0) {
                return defaultValue;
            }
            String value = graph.readString(stringObjectId, copy);
            return !StringUtils.isEmpty(value) ? value : defaultValue;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static void collectTrackedObjects(@NotNull HeapSnapshot graph, @NotNull IntIntMap trackedObjectsMap, @NotNull HandleResolver resolver) {
        if (graph == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (trackedObjectsMap == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        if (resolver == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }
        Checks.fail();
        // When the class or either member index is not found, the method ends without touching the
        // map.
        int trackedObjectReferenceClassId = graph.findClassId("AlveRo.Probes.ObjectMap<System.Object,System.Int32>/TrackedObjectReference");
        if (trackedObjectReferenceClassId == 0) {
            return;
        }
        ClassInfo fieldInfo = graph.getClassInfo(trackedObjectReferenceClassId);
        int handleFieldIndex = fieldInfo.indexOfMethod("myHandle");
        int objectIdFieldIndex = fieldInfo.indexOfMethod("myObjectID");
        if (handleFieldIndex == -1 || objectIdFieldIndex == -1) {
            return;
        }
        // Every object of that class is marked into the graph's scratch set, which the iterator
        // then walks.
        BitMarkerIterator iterator = NodeMarker.collectMatching(graph.getScratchSet(), false, trackedObjectReferenceClassId).iterator();
        while (iterator.next()) {
            // A failure on one instance skips only that instance. Pairs with a zero object id or a
            // zero resolved handle are not stored.
            try {
                int referenceObjectId = iterator.current();
                int objectId = (int) graph.readField(referenceObjectId, objectIdFieldIndex);
                int resolvedHandle = resolver.resolve(graph.readField(referenceObjectId, handleFieldIndex));
                if (objectId != 0 && resolvedHandle != 0) {
                    trackedObjectsMap.put(objectId, resolvedHandle);
                }
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Collects non-zero references from slot 1 up to the reference count, skipping slot 0. For
     * slots [s0, a, 0, b] it returns [a, b].
     */
    private static int[] collectFieldIds(HeapSnapshot graph, int objectId) {
        IntBuffer childIds = new IntBuffer();
        int fieldCount = graph.getRefCount(objectId);
        for (int fieldIndex = 1; fieldIndex < fieldCount; ++fieldIndex) {
            int childId = graph.getRef(objectId, fieldIndex);
            if (childId != 0) {
                childIds.add(childId);
            }
        }
        return childIds.toArray();
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
