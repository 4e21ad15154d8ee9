/*
 * Models one class from a heap graph. The constructor takes parallel member arrays, stores them as
 * given, and works out size totals, a primitive code and a byte-array flag from the class name.
 * Accessors read members by index and return null, 0 or a placeholder name when an index is past
 * the end. link(HeapGraph) walks the superclass chain through classAt to resolve each class's own
 * members. It then sets the layout, attributes and kind. Until it runs, getKind returns OBJECT and
 * getLayout and getAttributes return null.
 */
package com.alvero.appcontext;

import com.alvero.util2.Checks;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.collections.reader.CollectionReader;
import com.alvero.types.Field;
import com.alvero.types.ObjectRef;
import com.alvero.common.flags.Flag;
import app.hash.IntList;

public final class ClassModel {
  /** Tags transient fields. */
  public static final Flag TRANSIENT_FLAG = new Flag("ACC_TRANSIENT", 0x0080);

  private static final String UNAVAILABLE_FIELD_NAME = "<field name is not available>";

  /**
   * Replaceable through setClassInfo. Every name accessor reads through its ref, so a swap changes
   * the names reported afterwards.
   */
  @NotNull private ClassInfo classInfo;

  /** Index of the superclass in the heap graph, or 0 when there is none. */
  public int superIndex;

  /** Indices of the interfaces of this class. */
  private int[] interfaceIndexes;

  /** Array-style list of the static fields held by this class - one pointer per field. */
  public final Field[] staticFields;

  /** All the instance fields of this class, those of its superclasses first. */
  public final Field[] instanceFields;

  /** Parallel array to the instance field list, describing the flags of each field. */
  public final int[] instanceFieldFlags;

  private int accessFlags;

  /**
   * Parallel to fieldRefTypes and fieldRefIndexes: entry i of each describes the same field
   * reference.
   */
  public final Field[] fieldRefs;

  private final char[] fieldRefTypes;
  private final int[] fieldRefIndexes;

  /** All the methods of this class, those of its superclasses first. */
  public final Field[] methods;
  /** Parallel array describing the flags of a given method. */
  public final int[] methodFlags;

  /**
   * Parallel to methods; entry i holds a type code and an index for method i.
   */
  private final char[] methodRefTypes;
  private final int[] methodRefIndexes;

  /** Byte size of instances of this type. */
  final int instanceSize;
  /**
   * Set once in the constructor as a fixed 64 plus the static slots plus the summed type sizes of
   * fieldRefTypes.
   */
  public final int totalSize;

  private final char primitiveCode;
  private final boolean byteArray;

  /**
   * Set only through setValueType, which link calls only for classes with no instance fields and
   * no methods.
   */
  private boolean valueType;

  @Nullable private Attributes attributes;
  /**
   * Stays OBJECT until link replaces it.
   */
  @NotNull private ClassKind kind = ClassKind.OBJECT;
  @Nullable private CollectionReader layout;

  public ClassModel(
      @NotNull TypeSizes ts, boolean heapIsWide,
      @NotNull ClassInfo classInfo,
      int accessFlags,
      @NotNull Field[] staticFields,
      @NotNull Field[] instanceFields,
      @NotNull int[] instanceFieldFlags,
      @NotNull Field[] fieldDefs,
      @NotNull char[] fieldDefTypes,
      @NotNull int[] fieldDefIndices,
      @NotNull Field[] methodRefs,
      @NotNull int[] methodFlags,
      @NotNull char[] methodDefTypes,
      @NotNull int[] methodDefIndices,
      int superIndex,
      @NotNull int[] interfaceIndexes)
  {
    this.accessFlags = accessFlags;
    this.staticFields = staticFields;
    this.instanceFields = instanceFields;
    this.instanceFieldFlags = instanceFieldFlags;

    this.superIndex = superIndex;
    this.interfaceIndexes = interfaceIndexes;

    this.fieldRefs = fieldDefs;
    this.fieldRefTypes = fieldDefTypes;
    this.fieldRefIndexes = fieldDefIndices;

    this.methods = methodRefs;
    this.methodFlags = methodFlags;

    this.methodRefTypes = methodDefTypes;
    this.methodRefIndexes = methodDefIndices;

    // instanceSize is the largest end offset (index plus type size) over methodDefIndices. For
    // example, indices {0, 8} with sizes 8 and 4 give max(8, 12) = 12. It is 0 when the array is
    // empty.
    int size = 0;
    for(int i = 0 ; i < methodDefIndices.length; i++) {
      size = Math.max(size,  methodDefIndices[i] + ts.sizeOf(methodDefTypes[i]));
    }
    this.instanceSize = size;

    this.classInfo = classInfo;

    final String clazzName = classInfo.getRef().getName();
    // Recognised purely by class name, so only these two exact names set the flag.
    byteArray = "System.Byte[]".equals(clazzName) || "System.SByte[]".equals(clazzName);

    // A '\0' result means the class has no primitive code; see hasPrimitiveCode.
    this.primitiveCode = ts.primitiveCodeOf(clazzName);

    // Each static field counts as one pointer: 8 bytes when heapIsWide, otherwise 4. For example,
    // 3 statics on a wide heap plus field types summing to 12 give 64 + 24 + 12 = 100.
    final int size0 = staticFields.length * (heapIsWide ? 8 : 4);
    int size1 = 0;
    for(final char c : fieldDefTypes) {
      size1 += ts.sizeOf(c);
    }
    this.totalSize = 64 + size0 + size1;
  }

  // statics -----------------------------------------------------------------

  public int getStaticFieldCount() {
    return staticFields.length;
  }

  @NotNull
  public String describeSlot(final int index) {
    // Requires a positive index, because slot numbering starts at 1.
    Checks.check(index > 0);

    switch (index) {
      case 0x01: return "<loader>";
      case 0x02: return "<signers>";
      case 0x03: return "<protection domain>";
      case 0x04: return "classValueMap";
      default: {
        // Slots 1 to 4 are fixed names, and static fields start at slot 5. With 2 statics, slot 5
        // maps to staticFields[0], slot 6 to staticFields[1], and slot 7 onward falls to
        // "<constant pool>".
        final int staticSlot = index - 0x05;

        if (staticSlot < staticFields.length) {
          final Field f = staticFields[staticSlot];
          return f != null ? f.getName() : "<unknown static field>";
        }

        return "<constant pool>";
      }
    }
  }

  public boolean isConstantPoolRef(final int index) {
    // Agrees with describeSlot: true exactly for the slots past the last static field.
    return index >= (0x05 + staticFields.length);
  }

  @Nullable
  public Field getStaticField(final int i) {
    // Only the upper bound is checked, so a negative i throws ArrayIndexOutOfBoundsException.
    return i < staticFields.length ? staticFields[i] : null;
  }

  // interfaces --------------------------------------------------------------

  public void setInterfaceIndexes(@NotNull int[] na) {
    interfaceIndexes = na;
  }

  // metadata ----------------------------------------------------------------

  @NotNull public String getGenericName() {
    return classInfo.getRef().getGenericName();
  }

  @NotNull public String getClassName() {
    return classInfo.getRef().getName();
  }

  @NotNull public ClassInfo getClassInfo() {
    return classInfo;

  }

  public void setClassInfo(@NotNull ClassInfo classInfo) {
    this.classInfo = classInfo;
  }

  // fields ------------------------------------------------------------------

  public int getInstanceFieldCount() {
    return instanceFields.length;
  }

  @NotNull public String getInstanceFieldName(final int i) {
    final Field f = getInstanceField(i);
    return f != null ? f.getName() : UNAVAILABLE_FIELD_NAME;
  }

  @Nullable public Field getInstanceField(final int i) {
    return i < instanceFields.length ? instanceFields[i] : null;
  }

  @NotNull public String describeFieldOrLocal(@NotNull HeapMemory memory, final int fieldIndex, final int frameId) {
    // Without a known field, the index is taken as a local variable slot of the given frame.
    final Field f = getInstanceField(fieldIndex);
    if (f != null) {
      final String name = f.getName();
      if (name != null) {
        return name;
      }
    } else {
      // Without a frame there is no local to name, so the generic placeholder is returned.
      if (memory.getFrame(frameId) == null) {
        return UNAVAILABLE_FIELD_NAME;
      }

      // The local slot asked for is fieldIndex + 1. For example, fieldIndex 0 looks up slot 1 of
      // the frame.
      final String localVarName = memory.localName(frameId, memory.localSlot(frameId, 1 + fieldIndex));

      if (localVarName == null) {
        return "<local variable>";
      }

      final String s = ("<local variable: " + localVarName + ">");
      if (s != null) return s;
    }

    // Reached when a field exists but its name is null.
    throw new IllegalStateException("Method must not return null");
  }

  public int getInstanceFieldFlags(final int i) {
    // The bound is taken from instanceFields, so instanceFieldFlags must be at least as long.
    return i < instanceFields.length ? instanceFieldFlags[i] : 0;
  }

  public int getMethodFlags(final int i) {
    // Same rule as for field flags: an index past the end of methods yields 0 rather than an
    // exception.
    return i < methods.length ? methodFlags[i] : 0;
  }

  public int getSuperIndex() {
    return superIndex;
  }

  public int getInterfaceCount() {
    return interfaceIndexes.length;
  }
  public int getInterfaceIndex(final int i) {
    return interfaceIndexes[i];
  }

  public int getAccessFlags() {
    return accessFlags;
  }
  public void setAccessFlags(final int x) {
    this.accessFlags = x;
  }

  public int getFieldRefCount() {
    return fieldRefs.length;
  }

  /**
   * Unlike the instance-field accessor, there is no bounds check, and a null entry throws
   * IllegalStateException.
   */
  @NotNull public Field getFieldRef(final int i) {
    final Field f = fieldRefs[i];
    if (f == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return f;
  }

  public char getFieldRefType(final int i) {
    return fieldRefTypes[i];
  }
  public int getFieldRefIndex(final int i) {
    return fieldRefIndexes[i];
  }

  public int getMethodCount() {
    return methods.length;
  }

  @NotNull public Field getMethod(final int i) {
    final Field f = methods[i];
    if (f == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return f;
  }

  public char getMethodRefType(final int i) {
    return methodRefTypes[i];
  }
  public int getMethodRefIndex(final int i) {
    return methodRefIndexes[i];
  }

  // ------------------------------------------------------------------------

  private static int indexOfName(@NotNull final Field[] fields, @NotNull final String name) {
    // Returns the first match, so the earliest position wins. Every entry must be non-null because
    // getName is called on each. A field with a null name never matches.
    for (int i = 0; i < fields.length; i++) {
      final Field f = fields[i];
      if (name.equals(f.getName())) {
        return i;
      }
    }
    return -1;
  }

  @NotNull
  private static IntList allIndicesOfName(@NotNull final Field[] fields, @NotNull final String name) {
    // Indices are collected in ascending order, and the list is empty when nothing matches.
    IntList indices = new IntList();
    for (int i = 0; i < fields.length; i++) {
      final Field f = fields[i];
      if (name.equals(f.getName())) {
        indices.add(i);
      }
    }
    if (indices == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return indices;
  }

  private static int findIndexOfName(@NotNull final Field[] fields, @NotNull final String name) {
    for (int i = 0; i < fields.length; i++) {
      final Field f = fields[i];
      if (name.equals(f.getName())) {
        return i;
      }
    }
    return -1;
  }

  private static int indexOfFirstName(@NotNull final Field[] fields, @NotNull final String[] names) {
    // The order of names sets priority, not field position. With names {"a", "b"}, where "b" is at
    // 0 and "a" at 3, the result is 3.
    Checks.checkArray(names);
    for (final String name : names) {
      final int i = indexOfName(fields, name);
      if (i != -1) return i;
    }
    return -1;
  }

  public int lastInstanceFieldIndex(@NotNull final String name) {
    // Scans from the end, so the last match wins. Because superclass fields come first, a subclass
    // field that shares a name with an inherited one is found before it.
    for (int i = instanceFields.length - 1 ; i >= 0 ; i--) {
      final Field f = instanceFields[i];
      if (name.equals(f.getName())) {
        return i;
      }
    }
    return -1;
  }

  public int indexOfInstanceField(@NotNull final String name) {
    return indexOfName(instanceFields, name);
  }

  public int findInstanceFieldIndex(@NotNull final String name) {
    return findIndexOfName(instanceFields, name);
  }

  public int indexOfInstanceFieldAny(@NotNull final String... names) {
    return indexOfFirstName(instanceFields, names);
  }

  public int indexOfMethod(@NotNull final String name) {
    return indexOfName(methods, name);
  }

  public int indexOfMethodAny(@NotNull final String... names) {
    return indexOfFirstName(methods, names);
  }

  @NotNull
  public IntList methodsNamed(@NotNull final String name) {
    return allIndicesOfName(methods, name);
  }

  public int indexOfStaticField(final String name) {
    return indexOfName(staticFields, name);
  }

  public int indexOfFieldRef(final String name) {
    return indexOfName(fieldRefs, name);
  }

  // ------------------------------------------------------------------------

  public void link(final HeapGraph memory) {
    // A class with no instance fields and no methods only has its ancestry checked for
    // System.ValueType. Its layout and attributes stay null.
    if ((getInstanceFieldCount() == 0) && (getMethodCount() == 0)) {
      final InheritedNameSet s = new InheritedNameSet(memory, this);
      setValueType(s.containsName("System.ValueType"));
      if (valueType) {
        kind = ClassKind.STRUCT;
      }
    } else {
      // explore the hierarchy...
      for (ClassModel cur = this; cur != null; cur = cur.getSuperIndex() != 0 ? memory.classAt(cur.getSuperIndex()) : null) {
        final int superIndex = cur.getSuperIndex();
        final ObjectRef clazz = cur.getClassInfo().getRef();
        final int idx_m0 = (superIndex == 0) ? 0 : memory.classAt(superIndex).getMethodCount();
        final int idx_m1 = cur.getMethodCount();

        // explore the methods...
        for (int i = idx_m0; i < idx_m1; i++) {
          // Writes into this model's arrays, not cur's, since the inherited prefix of this
          // object's arrays holds the ancestors' members.
          final Field method = methods[i];
          methods[i] = method.resolve(clazz);
        }

        // explore the fields...
        final int idx_f0 = (superIndex == 0) ? 0 : memory.classAt(superIndex).getInstanceFieldCount();
        final int idx_f1 = cur.getInstanceFieldCount();

        for (int i = idx_f0; i < idx_f1; i++) {
          final Field field = instanceFields[i];
          instanceFields[i] = field.resolve(clazz);
        }
      }

      // link everything up
      final InheritedNameSet s = new InheritedNameSet(memory, this);
      this.layout     = CollectionReader.select(s, this);
      this.attributes = Attributes.build(s, this);
      this.kind = ClassKind.build(s, this);
    }
  }

  // struct attributes --------------------------------------------------------------

  @Nullable
  public Attributes getAttributes() {
    return attributes;
  }

  @NotNull
  public ClassKind getKind() {
    return kind;
  }

  // collections -------------------------------------------------------------

  @Nullable
  public CollectionReader getLayout() {
    return layout;
  }

  public boolean hasPrimitiveCode() {
    // '\0' is the value primitiveCodeOf returns when there is no primitive code.
    return primitiveCode != '\0';
  }

  public char getPrimitiveCode() {
    return primitiveCode;
  }

  // type sniffing helpers

  public boolean isByteArray() {
    return byteArray;
  }


  public void setValueType(final boolean valueType) {
    this.valueType = valueType;
  }

  public boolean isValueType() {
    return valueType;
  }
}
