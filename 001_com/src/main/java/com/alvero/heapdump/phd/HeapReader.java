/*
 * Static helpers that read values out of a parsed Heap by class and field name: system properties,
 * the names in serialPersistentFields, HashSet's PRESENT sentinel, string fields, and pairs from
 * tracked-reference objects. The field finders all come down to Heap.getReference on a slot index.
 * A static field sits at its class's static-field index plus 5, and an instance field at its
 * instance-field index plus 1. Inside the finders, the Preconditions2 checks turn a missing class
 * or field into an exception. Most public readers catch that exception and return null, 0 or a
 * caller's default instead.
 */
package com.alvero.heapdump.phd;

import app.hash.FrameStack;
import app.hash.IntCollection;
import app.hash.IntList;
import app.hash.LongIntMap;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;
import com.alvero.allocation.InstanceSelector;
import com.alvero.g.d.collections.EntryCursor;
import com.alvero.g.d.collections.EntryProvider;
import com.alvero.marker.BitIterator;
import com.alvero.support.ArrayUtil;
import com.alvero.support.Strings;
import com.alvero.ag.log.Logger2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public final class HeapReader {
    private HeapReader() {
    }

    /**
     * Reads the JVM system properties from the heap.
     */
    @NotNull
    public static HashMap<String, String> readSystemProperties(@NotNull Heap heap) {
        if (heap == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        // The field is looked up as props first. Only if that lookup throws is the same static
        // tried as systemProperties, and a failure there propagates to the caller.
        int props;
        try {
            props = findStaticField(heap, "java.lang.System", "props");
        } catch (Exception e) {
            props = findStaticField(heap, "java.lang.System", "systemProperties");
            Preconditions2.requireNonZero(props);
        }
        // A zero reference means the static holds null; it is rejected here instead of producing
        // an empty map.
        Preconditions2.requireNonZero(props);
        HashMap<String, String> result = new HashMap<String, String>();
        // The visited set starts empty on every call, so the cycle guard in collectProperties
        // covers only this one read.
        collectProperties(heap, props, result, new IntCollection());
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    /**
     * Fills target from a Properties object, recursing into its defaults chain first so that
     * entries of the outer object are put later and win. For example, if defaults maps a to 1 and
     * the object maps a to 2, target ends with a to 2. seen records every visited object, so a
     * defaults chain that loops back stops instead of recursing forever.
     */
    private static void collectProperties(Heap heap, int properties, HashMap<String, String> target, IntCollection seen) {
        seen.add(properties);
        // "defaults" field may be missing
        int defaults;
        try {
            defaults = findFieldOfClass(heap, properties, "java.util.Properties", "defaults");
        } catch (Exception e) {
            // A failed lookup is treated like a null defaults field, so the chain simply ends at
            // this object.
            defaults = 0;
        }
        if (defaults != 0 && !seen.contains(defaults)) {
            collectProperties(heap, defaults, target, seen);
        }

        // Entries are walked through the layout of the object's runtime class, which must be an
        // EntryProvider or the check fails.
        EntryProvider provider = Preconditions2.requireInstance(heap.getClassOf(properties).getLayout(), EntryProvider.class);
        EntryCursor entryCursor = provider.newCursor(heap, properties);

        // read properties
        while (entryCursor.next()) {
            int keyOop = entryCursor.key();
            int valueOop = entryCursor.value();
            String key = keyOop != 0 ? heap.readString(keyOop, true) : null;
            if (key == null) {
                Logger2.warn("system properties: null key: " + keyOop + " -> " + valueOop);
                continue;
            }
            String value = valueOop != 0 ? heap.readString(valueOop, true) : null;
            // A null or unreadable value removes the key, which also drops any value inherited
            // from a defaults level read earlier.
            if (value == null) {
                Logger2.warn("system properties: null value: " + keyOop + " \"" + key + "\" -> " + valueOop);
                target.remove(key);
                continue;
            }
            target.put(key, value);
        }
    }

    /**
     * Given a heap reference to class, read string values of serialPersistentFields field.
     */
    public static String[] readSerialPersistentFields(@NotNull Heap heap, int classNum) {
        if (heap == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        heap.getClassMetadata(classNum);

        // serialPersistentFields is declared in the class itself
        int fieldsArray;
        // A missing field, a failed lookup or a null array all give null, not an empty array.
        try {
            fieldsArray = findDeclaredField(heap, classNum, "serialPersistentFields");
            if (fieldsArray == 0) {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
        ArrayList<String> names = new ArrayList<String>();
        // Zero slots are already dropped by collectReferences, and elements whose name is null or
        // unreadable are skipped, so the result keeps the readable names in array order.
        for (int field : collectReferences(heap, fieldsArray)) {
            if (field != 0) {
                // looking for "name" field of ObjectStreamField
                int name;
                try {
                    name = findFieldOfClass(heap, field, "java.io.ObjectStreamField", "name");
                } catch (Exception e) {
                    // A single element whose name field cannot be found makes the whole read
                    // return null, discarding names already gathered.
                    return null;
                }
                if (name != 0) {
                    String nameStr = heap.readString(name, true);
                    if (nameStr != null) {
                        names.add(nameStr);
                    }
                }
            }
        }
        return ArrayUtil.toStringArray(names);
    }

    /**
     * Returns the reference held by HashSet's static PRESENT field, or 0 when the class or field
     * cannot be found.
     */
    public static int readHashSetPresent(Heap heap) {
        int present;
        try {
            present = findStaticField(heap, HashSet.class.getName(), "PRESENT");
        } catch (Exception e) {
            return 0;
        }
        return present;
    }

    private static int findStaticField(Heap heap, String className, String fieldName) {
        return findDeclaredField(heap, Preconditions2.requireNonZero(heap.findClass(className)), fieldName);
    }

    /**
     * Reads a static field declared on clazz itself by adding 5 to its static-field index, so
     * index 2 is read from slot 7. A negative index, meaning the field is absent, fails the check.
     */
    private static int findDeclaredField(Heap heap, int clazz, String fieldName) {
        return heap.getReference(clazz, 5 + Preconditions2.requireNonNegative(heap.getClassMetadata(clazz).indexOfStaticField(fieldName)));
    }

    /**
     * The index comes from the named class's metadata, not the object's own class, and the read is
     * at slot 1 plus that index, so index 0 is slot 1.
     */
    public static int findFieldOfClass(Heap heap, int object, String className, String fieldName) {
        return heap.getReference(object, 1 + Preconditions2.requireNonNegative(heap.getClassMetadata(Preconditions2.requireNonZero(heap.findClass(className))).indexOfInstanceField(fieldName)));
    }

    /**
     * Unlike findFieldOfClass, the index is taken from the metadata of the object's actual class,
     * so it is resolved against the object's own layout.
     */
    public static int findInheritedField(Heap heap, int object, String fieldName) {
        return heap.getReference(object, 1 + Preconditions2.requireNonNegative(Preconditions2.requireNonNull(heap.getClassOf(object)).indexOfInstanceField(fieldName)));
    }

    @Nullable2
    public static String readStringField(@NotNull Heap heap, int object, @NotNull String name, @Nullable2 String defaultValue, boolean decodeMUTF8) {
        if (heap == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (name == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }
        // Every failure path returns defaultValue: a throwing lookup, a null field, or an empty
        // string.
        try {
            int field = findInheritedField(heap, object, name);
            if (field == 0) {
                return defaultValue;
            }
            String str = heap.readString(field, decodeMUTF8);
            return Strings.isEmpty(str) ? defaultValue : str;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static void mapTrackedObjects(@NotNull Heap heap, @NotNull FrameStack frameStack, @NotNull LongIntMap objectIDmap) {
        if (heap == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (frameStack == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        if (objectIDmap == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }
        Preconditions2.check(false);

        // The tracked-reference class and its two fields are looked up by name. If any of them is
        // missing, the method returns without touching frameStack.
        int weakRefClass = heap.findClass("AlveRo.Probes.ObjectMap<System.Object,System.Int32>/TrackedObjectReference");
        if (weakRefClass == 0) {
            return;
        }
        ClassMetadata weakRefMD = heap.getClassMetadata(weakRefClass);
        final int FIELD_handle = weakRefMD.indexOfField("myHandle");
        final int FIELD_objectID = weakRefMD.indexOfField("myObjectID");
        if (FIELD_handle == -1 || FIELD_objectID == -1) {
            return;
        }

        // Each instance of that class supplies one pair. The key is the myObjectID value narrowed
        // to int, and the value is the objectIDmap entry for the myHandle value. A pair is stored
        // only when both sides are nonzero.
        BitIterator i = InstanceSelector.selectInstances(heap.getObjects(), false, weakRefClass).bitIterator();
        while (i.advance()) {
            try {
                int trackedRef = i.current();
                int oop = (int) heap.getLongValue(trackedRef, FIELD_objectID);
                int handle = objectIDmap.get(heap.getLongValue(trackedRef, FIELD_handle));
                if (oop != 0 && handle != 0) {
                    frameStack.put(oop, handle);
                }
            } catch (Exception e) {
                // An instance whose fields cannot be read is skipped, so one bad record does not
                // stop the rest of the mapping.
                continue;
            }
        }
    }

    /**
     * Collects the nonzero references of an object array by reading slots 1 up to the slot count.
     * A count of 4 reads slots 1, 2 and 3, and slot 0 is never read.
     */
    private static int[] collectReferences(Heap heap, int objectArray1) {
        IntList result = new IntList();
        int numFields = heap.getSlotCount(objectArray1);
        for (int i = 1; i < numFields; i++) {
            int ref = heap.getReference(objectArray1, i);
            if (ref != 0) {
                result.add(ref);
            }
        }
        return result.toArray();
    }
}
