/*
 * Rewrites a loaded heap graph in a fixed order. First class objects are retyped to the runtime
 * type class and rootless array classes are linked to System.Array. Then array classes with no
 * interfaces get Serializable and Cloneable, every listed class model is linked against the heap,
 * and array lengths are patched. Last, objects without a positive shallow size get one.
 */
package com.alvero.g.d.patch;

import app.hash.IntList;

import com.alvero.util2.ArrayUtils;
import com.alvero.util2.log.Log;
import com.alvero.model.ObjectRef;
import com.alvero.model.ObjectRefs;
import com.alvero.snapshot.ClassSet;
import com.alvero.snapshot.SnapshotFileException;
import com.alvero.appcontext.ClassModel;
import com.alvero.snapshot.heap.ClassRecord;
import com.alvero.appcontext.DotNetTypeNames;
import com.alvero.appcontext.DumpFormat;
import com.alvero.snapshot.heap.GcRoot;
import com.alvero.appcontext.HeapGraph;
import com.alvero.snapshot.heap.RootKind;
import com.alvero.util2.Checks;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;

public class HeapPatcher
{

  public static void patchHeap(@NotNull HeapGraph graph,
                               @NotNull File dumpFile,
                               @NotNull int[] classes,
                               @NotNull DumpFormat dumpFormat,
                               @Nullable PatchContext ctx)
  {
    // The steps run in this order, so classes are linked only after array interfaces and
    // superclasses have been set, and sizes are filled last.
    patchClassObjects(graph, dumpFormat, dumpFile, ctx);
    addArrayInterfaces(graph, classes, dumpFormat);
    resolveClasses(graph, classes);
    ArrayLengthPatcher arrayLengthPatcher = new ArrayLengthPatcher(classes, ArrayData.of(graph));
    arrayLengthPatcher.patch();
    patchObjectSizes(graph);
  }

  private static void patchClassObjects(@NotNull HeapGraph heap,
                                        @NotNull DumpFormat dumpFormat,
                                        @NotNull File dumpFile,
                                        @Nullable HeapPatcher.PatchContext permSpaceRootsOnly)
  {
    // A PHD dump must come with no context, and every other format must supply one, because the
    // later branches use its name table, records and roots.
    if (dumpFormat == DumpFormat.PHD) {
      Checks.expectNull(permSpaceRootsOnly);
    } else {
      Checks.notNull(permSpaceRootsOnly);
    }
    // non-zero: type objects and ClassValueMap objects are left unchanged
    int skipTypeObjects = 1;
    String typeClassName = DotNetTypeNames.typeTypeName();
    int classTypeClass = heap.findClass(typeClassName);
    if (classTypeClass == 0) {
      throw new SnapshotFileException(dumpFile, "class " + typeClassName + " not found");
    }
    String objectClassName = DotNetTypeNames.objectTypeName();
    if (heap.findClass(objectClassName) == 0) {
      throw new SnapshotFileException(dumpFile, "class " + objectClassName + " not found");
    }
    int classValueMapClass;
    if (skipTypeObjects != 0) {
      classValueMapClass = 0;
    } else {
      classValueMapClass = heap.findClass("java.lang.ClassValue$ClassValueMap");
    }
    int typeFieldIndex;
    if (classValueMapClass != 0) {
      typeFieldIndex = Checks.notNull(
          heap.getClassModel(classValueMapClass))
          .findInstanceFieldIndex("type");
    } else {
      typeFieldIndex = -1;
    }

    PrimitiveClassIds primitiveClassIds =
        skipTypeObjects != 0 ? null : new PrimitiveClassIds(heap);

    // Object index 0 is skipped, as in the other loops here, because 0 stands for "no object"
    // throughout.
    for (int objectIndex = 1; objectIndex < heap.getObjectCount(); ++objectIndex) {

      // Every class object gets the type class as its class. With skipTypeObjects non-zero,
      // nothing else in this loop runs.
      if (heap.isClass(objectIndex)) {
        heap.setObjectClass(objectIndex, classTypeClass);
        continue;
      }

      if (skipTypeObjects != 0)
        continue;
      final int hClassIdx = heap.getObjectClass(objectIndex);
      // A type-class instance that is a boxed class's static TYPE value is registered as a class
      // with the primitive's name, an empty layout and its own id and size.
      if (hClassIdx == classTypeClass)
      {
        String name = primitiveClassIds.primitiveName(objectIndex);
        if (name == null)
          continue;
        int objectId = heap.getObjectId(objectIndex);
        long shallowSize = heap.getShallowSize(objectIndex);
        // Sizes above Integer.MAX_VALUE abort the load, and negative ones are clamped, as
        // described for toShallowSize.
        int shallowInt = toShallowSize(shallowSize, dumpFile);
        int sutil = 0;
        heap.registerClass(false, objectIndex, sutil, ObjectRef.create(permSpaceRootsOnly.writer.getNameTable(), name), objectId,
            shallowInt, 0, ObjectRefs.NONE, ObjectRefs.NONE,
            ArrayUtils.EMPTY, ObjectRefs.NONE, ArrayUtils.EMPTY_OBJECTS, ArrayUtils.EMPTY,
            ObjectRefs.NONE, ArrayUtils.EMPTY, ArrayUtils.EMPTY_OBJECTS, ArrayUtils.EMPTY,
            ArrayUtils.EMPTY, permSpaceRootsOnly.records);
        heap.setObjectClass(objectIndex, classTypeClass);
        continue;
      }
      if (classValueMapClass <= 0)
        continue;
      if (hClassIdx != classValueMapClass)
        continue; // not a ClassValueMap object
      // A ClassValueMap whose "type" field holds a class is linked under that class. Otherwise it
      // is added as a synthetic GC root in the context's root set.
      if (typeFieldIndex >= 0) {
        int typeObject = heap.getRef(objectIndex, 1 + typeFieldIndex);
        if (heap.isClass(typeObject)) {
          Log.info("setting classValueMap " + objectIndex + " to class " + typeObject);
          heap.linkObject(typeObject, objectIndex, 4);
          continue;
        }
        Log.warn("cannot set classValueMap " + objectIndex + " to " + typeObject + ": " +
            "not a class");
      }
      Log.info("cannot set classValueMap " + objectIndex +
          " to a class, make a root instead");
      permSpaceRootsOnly.roots.add(
          new GcRoot(objectIndex, RootKind.SYNTHETIC, 0, 0, 0));
    }

    linkArrayClasses(heap);
  }

  /**
   * Links array classes that have no superclass to System.Array.
   * @param heap the heap being patched
   */
  private static void linkArrayClasses(@NotNull HeapGraph heap) {
    int systemArray = heap.findClass("System.Array");
    // Nothing changes when the heap has no System.Array class.
    if (systemArray == 0)
      return;
    for (int classIndex = 1; classIndex < heap.getObjectCount(); ++classIndex) {
      ClassModel m = heap.classes.find(classIndex);
      // Only classes with no superclass (index 0) whose name ends in "]" are re-parented. Classes
      // that already have a superclass keep it.
      if (m != null && m.getSuperIndex() == 0 && m.getClassName().endsWith("]")) {
        m.superIndex = systemArray;
      }
    }
  }

  /**
   * Scans the class's static fields for the first one named "TYPE" and compares its value, read at
   * slot 5 + i, with objectIndex. A class index of 0 or a class without TYPE gives false.
   */
  private static boolean isTypeFieldOf(@NotNull HeapGraph heap, int objectIndex, int classIndex)
  {
    if (classIndex == 0)
      return false;
    ClassModel h = Checks.notNull(heap.getClassModel(classIndex));
    // look for the static field named TYPE
    for (int i = 0; i < h.getStaticFieldCount(); ++i) {
      if ("TYPE".equals(Checks.notNull(h.getStaticField(i)).getName())) {
        int typeFieldRef = heap.getRef(classIndex, 5 + i);
        return typeFieldRef == objectIndex;
      }
    }
    return false;
  }

  /**
   * Returns how many objects got a size. Example: an instance of size 0 whose class reports 24
   * from getAccessFlags gets 24. If that value were 0 it would get 8.
   */
  private static int patchObjectSizes(@NotNull HeapGraph heap) {
    int patched = 0;
    int nobjects = heap.getObjectCount();
    for (int objectIndex = 1; objectIndex < nobjects; ++objectIndex) {
      long shallowSize = heap.getShallowSize(objectIndex);
      if (shallowSize > 0)
        continue;
      int clen;
      // Class objects take the size from their own model's totalSize. Instances take the value
      // from their class's getAccessFlags.
      if (heap.isClass(objectIndex)) {
        clen = heap.getClassModel(objectIndex).totalSize;
      } else {
        clen = heap.getClassOf(objectIndex).getAccessFlags();
      }
      if (clen == 0)
        clen = 8;
      heap.setShallowSize(objectIndex, clen);
      ++patched;
    }
    if (patched != 0)
      Log.info("patchObjectSizes: " + patched + " / " + nobjects);
    return patched;
  }

  /**
   * Add Serializable and Cloneable interfaces for array classes.
   * @param graph     the heap being processed
   * @param classes   class ids
   * @param dumpFormat type of the heap dump
   */
  private static void addArrayInterfaces(@NotNull HeapGraph graph, @NotNull int[] classes, @NotNull DumpFormat dumpFormat) {
    DumpFormat unsupportedFormat = dumpFormat;
    // PHD and plain HPROF dumps are returned from unchanged.
    if (unsupportedFormat == DumpFormat.PHD || unsupportedFormat == DumpFormat.HPROF_VANILLA)
      return;
    if (true) {
      IntList interfaces = new IntList(2);
      int serializable = graph.findClass(Serializable.class.getName());
      // Only the interfaces present in the heap are added, so the list may hold one, two or no
      // ids.
      if (serializable != 0) {
        interfaces.add(serializable);
      }
      int cloneable = graph.findClass(Cloneable.class.getName());
      if (cloneable != 0) {
        interfaces.add(cloneable);
      }
      int[] interfaceIds = interfaces.toArray();
      for (int classId : classes) {
        final ClassModel m = graph.getClassModel(classId);
        final int ni = m.getInterfaceCount();
        // Array classes that already list any interface are left as they are.
        if (ni == 0) {
          String name = m.getClassName();
          if (name.endsWith("[]")) {
            m.setInterfaceIndexes(interfaceIds);
          }
        }
      }
    }
  }

  /**
   * A negative size is logged and turned into Integer.MAX_VALUE. A size above Integer.MAX_VALUE,
   * for example 3000000000, throws SnapshotFileException for the dump file.
   */
  static int toShallowSize(long shallowSize, @NotNull File dumpFile) {
    if (shallowSize < 0) {
      Log.warn("negative size: " + shallowSize);
      return Integer.MAX_VALUE;
    }
    if (shallowSize > Integer.MAX_VALUE) {
      throw new SnapshotFileException(dumpFile, "too big shallow size of a non-array object: " +
                         shallowSize);
    }
    return (int) shallowSize;
  }

  /**
   * Links each of the given classes against the heap.
   *
   * @param heap the heap being patched
   * @param classes class ids
   */
  static void resolveClasses(@NotNull HeapGraph heap, @NotNull int[] classes) {
    // Linking happens once per listed class id, in the order given.
    for (int objectIndex : classes) {
      heap.getClassModel(objectIndex).link(heap);
    }
  }

  /**
   * Holds the heap indexes of the boxed wrapper classes, looked up by their Java names. A class
   * missing from the heap stays 0, and isTypeFieldOf then returns false for it.
   */
  private static final class PrimitiveClassIds
  {
    @NotNull
    private final HeapGraph heap;

    final int intClassId, booleanClassId, shortClassId, longClassId, floatClassId,
        doubleClassId, byteClassId, charClassId, voidClassId;

    public PrimitiveClassIds(@NotNull HeapGraph heap) {

      this.intClassId = heap.findClass(Integer.class.getName());
      this.booleanClassId = heap.findClass(Boolean.class.getName());
      this.shortClassId = heap.findClass(Short.class.getName());
      this.longClassId = heap.findClass(Long.class.getName());
      this.floatClassId = heap.findClass(Float.class.getName());
      this.doubleClassId = heap.findClass(Double.class.getName());
      this.byteClassId = heap.findClass(Byte.class.getName());
      this.charClassId = heap.findClass(Character.class.getName());
      this.voidClassId = heap.findClass(Void.class.getName());
      this.heap = heap;
    }

    @Nullable
    String primitiveName(int objectIndex) {
      if (isTypeFieldOf(heap, objectIndex, booleanClassId))
        return "boolean";
      if (isTypeFieldOf(heap, objectIndex, byteClassId))
        return "byte";
      if (isTypeFieldOf(heap, objectIndex, charClassId))
        return "char";
      if (isTypeFieldOf(heap, objectIndex, shortClassId))
        return "short";
      if (isTypeFieldOf(heap, objectIndex, intClassId))
        return "int";
      if (isTypeFieldOf(heap, objectIndex, floatClassId))
        return "float";
      if (isTypeFieldOf(heap, objectIndex, longClassId))
        return "long";
      if (isTypeFieldOf(heap, objectIndex, doubleClassId))
        return "double";
      if (isTypeFieldOf(heap, objectIndex, voidClassId))
        return "void";
      return null;
    }
  }

  /**
   * Carries what patchClassObjects needs for non-PHD dumps: the class set whose name table names
   * new classes, the root set that gets synthetic roots, and the list that registerClass adds
   * class records to.
   */
  static final class PatchContext
  {
    @NotNull
    private final ClassSet writer;
    @NotNull
    private final HashSet<GcRoot> roots;
    @NotNull
    private final ArrayList<ClassRecord> records;

    public PatchContext(@NotNull ClassSet writer,
                        @NotNull HashSet<GcRoot> roots,
                        @NotNull ArrayList<ClassRecord> refilled) {
      this.writer = writer;
      this.roots = roots;
      this.records = refilled;
    }
  }
}
