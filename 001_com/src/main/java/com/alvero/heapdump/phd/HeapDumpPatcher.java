/*
 * Post-processes a loaded heap snapshot so that later analysis sees consistent classes, references
 * and sizes. patchHeap runs the steps in a fixed order. First, class objects are pointed at
 * java.lang.Class; outside PHD dumps, primitive class objects are also rebuilt as named classes,
 * and ClassValueMap instances are attached to their class or made roots. Then array classes get
 * interface indices, every listed class resolves its layouts, references are filtered, and objects
 * without a positive size get an estimate. PatchContext carries the session, root set and pending
 * class names that the non-PHD steps write into.
 */
package com.alvero.heapdump.phd;

import app.hash.IntList;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.snapshot.InvalidSnapshotException;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.ClassName;
import com.alvero.allocation.GcRootType;
import com.alvero.allocation.HeapReference;
import com.alvero.allocation.HeapStorage;
import com.alvero.allocation.JavaClassNames;
import com.alvero.allocation.StorageFormat;
import com.alvero.support.ArrayUtil;
import com.alvero.support.UnexpectedValueException;
import com.alvero.ag.log.Logger2;
import com.alvero.config.FieldRef;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;

public class HeapDumpPatcher {
  public static void patch(@NotNull HeapStorage heap, @NotNull File snapshotFile, @NotNull int[] classIds, @NotNull StorageFormat format,
                           @Nullable PatchContext context) {
    patchHeap(heap, snapshotFile, classIds, format, context);
  }

  /**
   * Delegates to checkedShallowSize, with the same warn-or-throw rules.
   */
  static int toInt(long shallowSize, @NotNull File snapshotFile) { return checkedShallowSize(shallowSize, snapshotFile); }

  public static void patchHeap(
    @NotNull HeapStorage heap,
    @NotNull File snapshotFile,
    @NotNull int[] classIds,
    @NotNull StorageFormat format,
    @Nullable PatchContext context
  ) {
    // Each step reads the storage as the previous step left it: class objects, then array
    // interfaces, then layouts, then reference filtering, then sizes.
    patchClassObjects(heap, format, snapshotFile, context);
    addArrayInterfaces(heap, classIds, format);
    finishClasses(heap, classIds);

    new ReferenceFilter(classIds, HeapGraph.ofStorage(heap)).stripReferences();

    if (format == StorageFormat.HPROF_VANILLA || format == StorageFormat.PHD) {
      patchMissingSizes(heap);
    } else if (format == StorageFormat.HPROF_ALVERO) {
      // A AlveRo-written HPROF is expected to have every size filled in; any patched size fails
      // this check.
      Preconditions2.requireZero(patchMissingSizes(heap));
    } else {
      // Any other format is rejected here, after the earlier steps have already changed the
      // storage.
      throw new UnexpectedValueException(format);
    }
  }

  private static void patchClassObjects(
    @NotNull HeapStorage heap,
    @NotNull StorageFormat format,
    @NotNull File snapshotFile,
    @Nullable PatchContext context
  ) {
    // PHD dumps must come without a context and all other formats with one, since only the non-PHD
    // path below reads context for name remapping, pending patches and roots.
    if (format == StorageFormat.PHD) {
      Preconditions2.requireNull(context);
    } else {
      Preconditions2.requireNonNull(context);
    }

    final boolean phd = format == StorageFormat.PHD;

    final String classClassName = JavaClassNames.classClass();
    final int classClassId = heap.lookupClassId(classClassName);
    // lookupClassId returns 0 for a class absent from the dump; java.lang.Class and
    // java.lang.Object must both be present.
    if (classClassId == 0) {
      throw new InvalidSnapshotException(snapshotFile, "class " + classClassName + " not found");
    }
    final String objectClassName = JavaClassNames.objectClass();
    if (heap.lookupClassId(objectClassName) == 0) {
      throw new InvalidSnapshotException(snapshotFile, "class " + objectClassName + " not found");
    }
    // PHD dumps skip ClassValueMap handling: the id stays 0 and the offset -1, so that branch
    // below never runs.
    int classValueMapClassId = phd ? 0 : heap.lookupClassId("java.lang.ClassValue$ClassValueMap");
    int classValueMapClassIdOffset;
    if (classValueMapClassId != 0) {
      classValueMapClassIdOffset = Preconditions2.requireNonNull(heap.getClassMetadata(classValueMapClassId)).findInstanceFieldIndex("type");
    } else {
      classValueMapClassIdOffset = -1; 
    }

    // Null for PHD; it is only dereferenced on the non-PHD branch.
    final PrimitiveClassNames primitiveClassNames = phd ? null : new PrimitiveClassNames(heap);

    // Ids are visited from 1 up to, but not including, getIdLimit(); id 0 is never visited.
    for (int id = 1; id < heap.getIdLimit(); ++id) {
      // Every class gets classClassId as its class reference; for PHD dumps nothing else in the
      // loop runs.
      if (heap.isClass(id)) {
        heap.setRefs(id, classClassId);
      } else if (!phd) {
        final int classId = heap.getClassId(id);
        if (classId == classClassId) {
          // Only instances of java.lang.Class are tested, and only those equal to a wrapper's TYPE
          // value get a primitive name.
          final String primitiveName = primitiveClassNames.primitiveNameOf(id);
          if (primitiveName != null) {
            final int generation = heap.getGeneration(id);
            final long size = heap.getObjectSize(id);
            int shallowSize = checkedShallowSize(size, snapshotFile);
            // Re-registers the Class instance as a class named after its primitive, remapped
            // through the session config, with empty field and array arguments, and passes the
            // context's pending list along.
            heap.addObject(
              false,
              id,
              0,
              com.alvero.config.ClassName.remap(context.context.getConfig(), primitiveName),
              generation,
              shallowSize,
              0,
              FieldRef.EMPTY,
              FieldRef.EMPTY,
              ArrayUtil.EMPTY_INT_ARRAY,
              FieldRef.EMPTY,
              ArrayUtil.EMPTY_CHAR_ARRAY,
              ArrayUtil.EMPTY_INT_ARRAY,
              FieldRef.EMPTY,
              ArrayUtil.EMPTY_INT_ARRAY,
              ArrayUtil.EMPTY_CHAR_ARRAY,
              ArrayUtil.EMPTY_INT_ARRAY,
              ArrayUtil.EMPTY_INT_ARRAY,
              context.pendingPatches
            );
            // After addObject, the class reference is set the same way as for ordinary classes.
            heap.setRefs(id, classClassId);
          }
        } else if (classValueMapClassId > 0 && classId == classValueMapClassId) {
          if (classValueMapClassIdOffset >= 0) {
            final int type = heap.getRef(id, 1 + classValueMapClassIdOffset);
            if (heap.isClass(type)) {
              Logger2.info("setting classValueMap " + id + " to class " + type);
              // On success, continue skips the root fallback below.
              heap.setReference(type, id, 4);
              continue;
            } else {
              Logger2.warn("cannot set classValueMap " + id + " to " + type + ": not a class");
            }
          }
          // Reached when the type field is missing or does not reference a class; the map is then
          // kept alive as a HELD_BY_JVM root.
          Logger2.info("cannot set classValueMap " + id + " to a class, make a root instead");
          context.roots.add(new HeapReference(id, GcRootType.HELD_BY_JVM, 0, 0, 0));
        }
      }
    }
    verifyDump(heap);
  }

  private static void verifyDump(@NotNull HeapStorage heap) {
  }
  
  /**
   * A wrapper class missing from the dump (classId 0) never matches. Otherwise the first static
   * field named TYPE decides, and a wrapper without a TYPE field gives false.
   */
  private static boolean isPrimitiveClassObject(@NotNull HeapStorage heap, int reference, int classId) {
    if (classId == 0) {
      return false;
    }
    ClassMetadata classMetadata = Preconditions2.requireNonNull(heap.getClassMetadata(classId));
    for (int fieldIndex = 0; fieldIndex < classMetadata.getStaticFieldCount(); fieldIndex++) {
      if ("TYPE".equals(Preconditions2.requireNonNull(classMetadata.getStaticField(fieldIndex)).getName())) {
        // compares the value of the static TYPE field
        return heap.getRef(classId, 5 + fieldIndex) == reference;
      }
    }
    return false;
  }

  /**
   * Holds the ids of the nine wrapper classes, looked up once per patch, so that each Class
   * instance can be tested against their TYPE fields.
   */
  private static final class PrimitiveClassNames {
    final int integerClassId;
    final int booleanClassId;
    final int shortClassId;
    final int longClassId;
    final int floatClassId;
    final int doubleClassId;
    final int byteClassId;
    final int charClassId;
    final int voidClassId;

    public PrimitiveClassNames(@NotNull HeapStorage heap) {
      integerClassId = heap.lookupClassId(Integer.class.getName());
      booleanClassId = heap.lookupClassId(Boolean.class.getName());
      shortClassId = heap.lookupClassId(Short.class.getName());
      longClassId = heap.lookupClassId(Long.class.getName());
      floatClassId = heap.lookupClassId(Float.class.getName());
      doubleClassId = heap.lookupClassId(Double.class.getName());
      byteClassId = heap.lookupClassId(Byte.class.getName());
      charClassId = heap.lookupClassId(Character.class.getName());
      voidClassId = heap.lookupClassId(Void.class.getName());
      heapSnapshot = heap;
    }
    
    @Nullable String primitiveNameOf(int ref) {
      // Tests the wrappers in a fixed order and returns the first match, so one Class instance
      // costs up to nine static-field scans; null means it is not a primitive class object.
      if (isPrimitiveClassObject(heapSnapshot, ref, booleanClassId)) {
        return "boolean";
      }
      if (isPrimitiveClassObject(heapSnapshot, ref, byteClassId)) {
        return "byte";
      }
      if (isPrimitiveClassObject(heapSnapshot, ref, charClassId)) {
        return "char";
      }
      if (isPrimitiveClassObject(heapSnapshot, ref, shortClassId)) {
        return "short";
      }
      if (isPrimitiveClassObject(heapSnapshot, ref, integerClassId)) {
        return "int";
      }
      if (isPrimitiveClassObject(heapSnapshot, ref, floatClassId)) {
        return "float";
      }
      if (isPrimitiveClassObject(heapSnapshot, ref, longClassId)) {
        return "long";
      }
      if (isPrimitiveClassObject(heapSnapshot, ref, doubleClassId)) {
        return "double";
      }
      if (isPrimitiveClassObject(heapSnapshot, ref, voidClassId)) {
        return "void";
      }
      return null;
    }

    @NotNull
    private final HeapStorage heapSnapshot;
  }

  /**
   * Gives every object or class whose size is zero or below a replacement size, and returns how
   * many were changed.
   */
  private static int patchMissingSizes(@NotNull HeapStorage heap) {
    int affected = 0;
    int idLimit = heap.getIdLimit();
    for (int id = 1; id < idLimit; ++id) {
      final long size = heap.getObjectSize(id);
      if (size <= 0) {
        final int minSize;
        if (heap.isClass(id)) {
          // Classes use their estimated size, and other objects use getInstanceCount() of their
          // metadata; either way 0 falls back to 8, so a class with estimatedSize 0 gets size 8.
          minSize = heap.getClassMetadata(id).estimatedSize;
        } else {
          minSize = heap.getObjectOrClass(id).getInstanceCount();
        }
        heap.setSize(id, minSize != 0 ? minSize : 8);
        ++affected;
      }
    }
    if (affected != 0) {
      Logger2.info("patchObjectSizes: " + affected + " / " + idLimit);
    }
    return affected;
  }
  
  private static void addArrayInterfaces(
    @NotNull HeapStorage heap,
    @NotNull int[] phdClasses,
    @NotNull StorageFormat dumpFormat
  ) {
    // PHD and vanilla HPROF dumps are left unchanged.
    if (dumpFormat == StorageFormat.PHD || dumpFormat == StorageFormat.HPROF_VANILLA) {
      return;
    }
    int[] serializable;
    {
      // Collects the ids of Serializable and Cloneable, whichever are present, so the array holds
      // zero, one or two ids.
      final IntList list = new IntList(2);
      int classId = heap.lookupClassId(Serializable.class.getName());
      if (classId != 0) {
        list.add(classId);
      }
      classId = heap.lookupClassId(Cloneable.class.getName());
      if (classId != 0) {
        list.add(classId);
      }
      serializable = list.toArray();
    }
    for (int classId : phdClasses) {
      final ClassMetadata clazz = heap.getClassMetadata(classId);
      // Only array classes, whose descriptor ends in "[]", that have no constant indices yet are
      // changed, and all of them receive the same array instance.
      if (clazz.getConstantCount() == 0 && clazz.getDescriptor().endsWith("[]")) {
        clazz.setConstantIndices(serializable);
      }
    }
  }
  
  /**
   * Resolves the layouts of every listed class; patchHeap calls this after addArrayInterfaces.
   */
  static void finishClasses(@NotNull HeapStorage heap, @NotNull int[] classIds) {
    for (int classId : classIds) {
      heap.getClassMetadata(classId).resolveLayouts(heap);
    }
  }

  static int checkedShallowSize(long shallowSize, @NotNull File snapshotFile) {
    // Negative sizes are logged and replaced by Integer.MAX_VALUE, and sizes above it fail the
    // snapshot: -5 becomes 2147483647, 3000000000 throws, and 48 stays 48.
    if (shallowSize < 0) {
      Logger2.warn("negative size: " + shallowSize);
      return Integer.MAX_VALUE;
    } else if (shallowSize > Integer.MAX_VALUE) {
      throw new InvalidSnapshotException(snapshotFile, "too big shallow size of a non-array object: " + shallowSize);
    }
    return (int)shallowSize;
  }

  /**
   * Groups the per-load state that the non-PHD patch steps need: the session whose config remaps
   * primitive names, the root set that receives unattached ClassValueMap instances, and the list
   * handed to addObject.
   */
  static final class PatchContext {
    private final @NotNull ProfilingSession context;
    private final @NotNull HashSet<HeapReference> roots;
    private final @NotNull ArrayList<ClassName> pendingPatches;

    public PatchContext(@NotNull ProfilingSession context, @NotNull HashSet<HeapReference> roots, @NotNull ArrayList<ClassName> pendingPatches) {
      this.context = context;
      this.roots = roots;
      this.pendingPatches = pendingPatches;
    }
  }
}
