/*
 * Fixes up a freshly loaded heap before it is used. process runs a fixed sequence: tagClasses
 * applies the class-of-class id through setCount and rebuilds primitive type mirrors,
 * addArrayInterfaces and finishClasses work on the class ids in prevLen, a ReferenceFilter drops
 * references, and patchObjectSizes fills in missing sizes according to the format. The
 * PatchContext supplies the clock for new class refs, the root set and the extra vertices, and it
 * must be null exactly when the input is PHD.
 */
package com.alvero.dump.lookup;

import com.alvero.graph.InvalidSnapshotException;
import com.alvero.graph.ProfilingContext;
import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.ClassName;
import com.alvero.alloc.ClassNames;
import com.alvero.alloc.DataWriter;
import com.alvero.alloc.GcRootType;
import com.alvero.alloc.HeapFormat;
import com.alvero.alloc.RootSignature;
import app.hash.IntBuffer;
import com.alvero.reference.ClassRef;
import com.alvero.reference.FieldRef;
import com.alvero.util2.ArrayUtils;
import com.alvero.util2.Checks;
import com.alvero.util2.Log;
import com.alvero.util2.UnsupportedOsException;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HeapPatcher {

  /**
   * The order is fixed: interfaces are attached before finishClasses links each class, and sizes
   * are patched last, after references have been dropped.
   */
  public static void process(@NotNull final DataWriter heap, @NotNull final File file, @NotNull final int[] prevLen,
                             @NotNull final HeapFormat format, @Nullable PatchContext context) {
    tagClasses(heap, format, file, context);
    addArrayInterfaces(heap, prevLen, format);
    finishClasses(heap, prevLen);
    final ReferenceFilter ref0 = new ReferenceFilter(
      prevLen, ColumnTable.wrapWriter(heap));
    ref0.dropRefs();

    // Vanilla HPROF and PHD fill missing sizes silently. For HPROF_ALVERO, sizes are patched and
    // then any patched object is fatal. Other formats are rejected.
    if (format == HeapFormat.HPROF_VANILLA || format == HeapFormat.PHD) {
      patchObjectSizes(heap);
    } else if (format == HeapFormat.HPROF_ALVERO) {
      // head is the number of patched objects; any non-zero count, such as 3, aborts with "Objects
      // without sizes: 3".
      int head = patchObjectSizes(heap);
      if (head != 0) {
        throw new RuntimeException("Objects without sizes: " + head);
      }
    } else throw new UnsupportedOsException(format);
  }

  private static void tagClasses(@NotNull final DataWriter heap, @NotNull final HeapFormat format,
                                 @NotNull final File file, @Nullable PatchContext context) {
    // The context must be null for PHD and non-null otherwise, because the non-PHD branches below
    // dereference it.
    if (format == HeapFormat.PHD) {
      if (context != null) Checks.unexpected();
    } else {
      if (context == null) Checks.unexpected();
    }
    final boolean phd = format == HeapFormat.PHD;
    final String classClass = ClassNames.classClassName();
    int classIdOfClass = heap.findClassId(classClass);
    if (classIdOfClass == 0) {
      throw new InvalidSnapshotException(file,
        "class " + classClass + " not found");
    }
    final String object = ClassNames.objectClassName();
    int objectId = heap.findClassId(object);
    if (objectId == 0) {
      throw new InvalidSnapshotException(file,
        "class " + object + " not found");
    }

    // PHD skips the ClassValueMap lookup. cvm stays 0, and valueField stays -1, when the class or
    // its "type" field is absent.
    int cvm = phd ? 0 : heap.findClassId("java.lang.ClassValue$ClassValueMap");
    int valueField = -1;
    if (cvm != 0) {
      ClassInfo ci = heap.getObject(cvm);
      if (ci == null) Checks.unexpected();
      valueField = ci.indexOfFieldFirst("type");
    }

    // info is null for PHD; the phd check inside the loop keeps it from being reached.
    final PrimitiveClassIds info = phd ? null : new PrimitiveClassIds(heap);
    // findClassId and getRef use 0 to mean none, so the scan starts at 1.
    for (int i = 1; i < heap.getObjectCount(); i++) {
      // In every format, objects for which isArray holds get classIdOfClass through setCount,
      // before the PHD cut-off.
      if (heap.isArray(i)) {
        heap.setCount(i, classIdOfClass);
        continue;
      }
      if (phd) continue;
      int classIdOf = heap.getClassIdOf(i);
      if (classIdOf == classIdOfClass) {
        // primitive classes are recognized by the TYPE field of their wrapper classes
        String name = info.primitiveName(i);
        // A matched mirror is replaced under the same id by a new object. Its ClassRef is named
        // after the primitive, its shallow size comes from the primitive data position, and its
        // field and index arrays are all empty.
        if (name != null) {
          int generation = heap.getGeneration(i);
          long primitiveDataPosition = heap.getPrimitiveDataPosition(i);
          int shallow = toShallowSize(primitiveDataPosition, file);
          heap.addObject(
            false,
            i,
            0,
            ClassRef.of(context.snapshot.getClock(), name),
            generation,
            shallow,
            0,
            FieldRef.EMPTY,
            FieldRef.EMPTY,
            ArrayUtils.EMPTY_INT_ARRAY,
            FieldRef.EMPTY,
            ArrayUtils.EMPTY_CHAR_ARRAY,
            ArrayUtils.EMPTY_INT_ARRAY,
            FieldRef.EMPTY,
            ArrayUtils.EMPTY_INT_ARRAY,
            ArrayUtils.EMPTY_CHAR_ARRAY,
            ArrayUtils.EMPTY_INT_ARRAY,
            ArrayUtils.EMPTY_INT_ARRAY,
            context.extraVertices
          );
          heap.setCount(i, classIdOfClass);
        }
        continue;
      }
      // A ClassValueMap whose "type" field (slot 1 + valueField) refers to an isArray object is
      // stored in slot 4 of that object. Otherwise, including when the field is missing, the map
      // becomes a HELD_BY_JVM root in the context's root set.
      if (cvm > 0 && classIdOf == cvm) {
        if (valueField >= 0) {
          int classIdValue =
            heap.getRef(i, 1 + valueField);
          if (heap.isArray(classIdValue)) {
            Log.DEFAULT.info("setting classValueMap " + i + " to class " + classIdValue);
            heap.setRef(classIdValue, i, 4);
            continue;
          }
          Log.DEFAULT.warn(
            "cannot set classValueMap " + i + " to " + classIdValue + ": not a class");
        }
        Log.DEFAULT.info("cannot set classValueMap " + i + " to a class, make a root instead");
        context.rootSet.add(new RootSignature(i, GcRootType.HELD_BY_JVM, 0, 0, 0));
      }
    }
    validate(heap);
  }

  private static void validate(@NotNull DataWriter heap) {
  }

  /**
   * Tells whether the first static field named TYPE in clazz refers to classId. Static field i is
   * read from slot 5 + i, so a TYPE field at index 2 is read from slot 7. A clazz of 0 never
   * matches.
   */
  private static boolean isTypeField(@NotNull DataWriter heap, int classId, int clazz) {
    if (clazz == 0) return false;
    ClassInfo clazzInfo = heap.getObject(clazz);
    for (int i = 0; i < clazzInfo.getStaticFieldCount(); i++) {
      FieldRef fi = clazzInfo.getStaticField(i);
      if (fi == null) Checks.unexpected();
      if ("TYPE".equals(fi.getName())) {
        return heap.getRef(clazz, 5 + i) == classId;
      }
    }
    return false;
  }

  /**
   * Each object whose primitive data position is zero or negative gets a size. That size is the
   * instanceSize of its getObject entry when isArray holds, or else the class flags of its
   * getObjectByIndex entry, with 0 replaced by 8. Returns how many objects were patched, logged
   * for example as "patchObjectSizes: 3 / 1000".
   */
  private static int patchObjectSizes(@NotNull DataWriter heap) {
    int count = 0;
    int k = heap.getObjectCount();
    for (int i = 1; i < k; i++) {
      if (heap.getPrimitiveDataPosition(i) <= 0) {
        int classFlags;
        if (heap.isArray(i)) {
          classFlags = heap.getObject(i).instanceSize;
        } else {
          classFlags = heap.getObjectByIndex(i).getClassFlags();
        }
        heap.setSize(i, classFlags == 0 ? 8L : classFlags);
        count++;
      }
    }
    if (count != 0) {
      Log.DEFAULT.info("patchObjectSizes: " + count + " / " + k);
    }
    return count;
  }

  /**
   * Each class in prevLen that has no interfaces and a name ending in "[]" gets Serializable and
   * Cloneable, whichever of the two the heap contains. All such classes share one array of 0, 1 or
   * 2 ids.
   */
  private static void addArrayInterfaces(@NotNull DataWriter heap, @NotNull int[] prevLen,
                                         @NotNull HeapFormat format) {
    // Only HPROF_ALVERO and any other format get here. process rejects all formats except the
    // three it names.
    if (format == HeapFormat.PHD || format == HeapFormat.HPROF_VANILLA) return;
    IntBuffer ids = new IntBuffer(2);
    int mark = heap.findClassId(
      Serializable.class.getName());
    if (mark != 0) ids.add(mark);
    mark = heap.findClassId(
      Cloneable.class.getName());
    if (mark != 0) {
      ids.add(mark);
    }
    int[] interfaces = ids.toArray();
    for (int id : prevLen) {
      ClassInfo ci = heap.getObject(id);
      if (ci.getInterfaceCount() == 0
        && ci.getClassName().endsWith("[]")) {
        ci.setInterfaceIndices(interfaces);
      }
    }
  }

  /**
   * Links each class in prevLen into the hierarchy. process calls this after addArrayInterfaces,
   * so the interface indices set there are already in place.
   */
  static void finishClasses(@NotNull DataWriter heap, @NotNull final int[] prevLen) {
    for (int id : prevLen) {
      ClassInfo ci = heap.getObject(id);
      ci.linkHierarchy(heap);
    }
  }

  /**
   * A negative position logs a warning and yields Integer.MAX_VALUE. A position above
   * Integer.MAX_VALUE, such as 2147483648, rejects the snapshot. Any other value is returned as an
   * int.
   */
  static int toShallowSize(final long primitiveDataPosition, @NotNull final File file) {
    if (primitiveDataPosition < 0) {
      Log.DEFAULT.warn("negative size: " + primitiveDataPosition);
      return Integer.MAX_VALUE;
    }
    if (primitiveDataPosition > Integer.MAX_VALUE) {
      throw new InvalidSnapshotException(file,
        "too big shallow size of a non-array object: " + primitiveDataPosition);
    }
    return (int) primitiveDataPosition;
  }

  /**
   * Wrapper class ids are looked up once per heap. A missing wrapper has id 0, which isTypeField
   * treats as no match.
   */
  private static final class PrimitiveClassIds {

    final int integerClass;
    final int booleanClass;
    final int shortClass;
    final int longClass;
    final int floatClass;
    final int doubleClass;
    final int byteClass;
    final int charClass;
    final int voidClass;
    @NotNull
    private final DataWriter heap;

    public PrimitiveClassIds(@NotNull final DataWriter heap) {
      integerClass = heap.findClassId(Integer.class.getName());
      booleanClass = heap.findClassId(Boolean.class.getName());
      shortClass = heap.findClassId(Short.class.getName());
      longClass = heap.findClassId(Long.class.getName());
      floatClass = heap.findClassId(Float.class.getName());
      doubleClass = heap.findClassId(Double.class.getName());
      byteClass = heap.findClassId(Byte.class.getName());
      charClass = heap.findClassId(Character.class.getName());
      voidClass = heap.findClassId(Void.class.getName());
      this.heap = heap;
    }

    @Nullable
    String primitiveName(final int id) {
      if (isTypeField(heap, id, booleanClass)) {
        return "boolean";
      } else if (isTypeField(heap, id, byteClass)) {
        return "byte";
      } else if (isTypeField(heap, id, charClass)) {
        return "char";
      } else if (isTypeField(heap, id, shortClass)) {
        return "short";
      } else if (isTypeField(heap, id, integerClass)) {
        return "int";
      } else if (isTypeField(heap, id, floatClass)) {
        return "float";
      } else if (isTypeField(heap, id, longClass)) {
        return "long";
      } else if (isTypeField(heap, id, doubleClass)) {
        return "double";
      } else if (isTypeField(heap, id, voidClass)) {
        return "void";
      }
      return null;
    }

  }

  /**
   * Carries what non-PHD patching needs: the snapshot whose clock builds new ClassRefs, the root
   * set that receives ClassValueMap roots, and the extraVertices passed to addObject.
   */
  static final class PatchContext {

    @NotNull
    private final ProfilingContext snapshot;
    @NotNull
    private final HashSet<RootSignature> rootSet;
    @NotNull
    private final ArrayList<ClassName> extraVertices;

    public PatchContext(@NotNull ProfilingContext snapshot, @NotNull HashSet<RootSignature> rootSet, @NotNull ArrayList<ClassName> extraVertices) {
      this.snapshot = snapshot;
      this.rootSet = rootSet;
      this.extraVertices = extraVertices;
    }
  }
}
