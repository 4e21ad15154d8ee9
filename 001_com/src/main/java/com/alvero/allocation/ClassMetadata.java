/*
 * Holds the layout of one class in a heap dump as parallel tables of FieldRef entries: static
 * reference fields, reference instance fields, constant (static primitive) fields with their types
 * and sizes, and primitive instance fields with their types, flags and offsets. The constructor
 * derives maxPrimitiveEnd, the array element signature and estimatedSize from those tables.
 * resolveLayouts, given the HeapStorage, later re-owns inherited entries along the superclass
 * chain and then attaches the collection adapter, value formatter and object kind; until it runs
 * they stay null and OBJECT. Reference slots of the class object are named by number: four fixed
 * slots, then the static fields, then the constant pool. Many public methods are alternate names
 * that forward to one getter or lookup.
 */
package com.alvero.allocation;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.config.FieldRef;
import com.alvero.g.d.collections.CollectionAdapter;
import com.alvero.support.BitMask;
import app.hash.IntList;

/**
 * Per-class layout of a heap dump: static, instance, constant and primitive field tables plus size
 * estimates; collection and array layouts are attached later by resolveLayouts.
 */
public final class ClassMetadata {

    /**
     * Access-flag bit of the JVM class-file format for transient fields, wrapped as a BitMask
     * flag; TRANSIENT below is the same object under a second name.
     */
    public static final BitMask.Flag TRANSIENT_FLAG = new BitMask.Flag("ACC_TRANSIENT",
        0x0080L);

    public static final BitMask.Flag TRANSIENT = TRANSIENT_FLAG;

    /**
     * Placeholder returned by getInstanceFieldName and describeField when no field entry supplies
     * a name.
     */
    private static final String FIELD_NAME_UNAVAILABLE = "<field name is not available>";

    @NotNull
    private ClassName ownerClass;
    /**
     * Id of the superclass's metadata in HeapStorage; 0 ends the superclass walk in
     * resolveLayouts.
     */
    public int superId;
    /**
     * Replaceable through setConstantIndices; getConstantCount reports its length, which need not
     * match constantFields.
     */
    private int[] constantIndices;
    public final FieldRef[] staticFields;
    public final FieldRef[] instanceFields;
    /**
     * Parallel to instanceFields and read back through getInstanceFieldType, which bounds the
     * index by instanceFields.
     */
    public final int[] instanceFieldTypes;
    private int instanceCount;

    /**
     * constantFields, constantTypes and constantSizes are parallel by index, and the constant
     * types feed estimatedSize.
     */
    public final FieldRef[] constantFields;
    private final char[] constantTypes;
    private final int[] constantSizes;

    /**
     * The four primitive tables are parallel by index; primitiveTypes and primitiveOffsets
     * together give maxPrimitiveEnd.
     */
    public final FieldRef[] primitiveFields;
    public final int[] primitiveFieldFlags;
    private final char[] primitiveTypes;
    private final int[] primitiveOffsets;
    final int maxPrimitiveEnd;
    public final int estimatedSize;
    /**
     * Whatever signatures.arrayElementSignature returns for the full class name;
     * hasArrayElementType reads 0 as no element type.
     */
    private final char arrayElementType;
    private final boolean isByteArray;
    /**
     * Set and read by callers only; nothing in this class consults it.
     */
    private boolean marked;
    /**
     * arrayLayout, objectKind and layout are assigned only by resolveLayouts; until then the first
     * and last are null and objectKind is OBJECT.
     */
    @Nullable
    private ValueFormatter arrayLayout;
    @NotNull
    private ObjectKind objectKind;
    @Nullable
    private CollectionAdapter layout;
    /**
     * Null until setInterfaces is called.
     */
    @Nullable
    private int[] interfaces;

    public ClassMetadata(@NotNull TypeSignatures signatures, boolean wideRefs,
        @NotNull ClassName owner, int instanceCount, @NotNull FieldRef[] staticFields,
        @NotNull FieldRef[] instanceFields, @NotNull int[] instanceFieldTypes,
        @NotNull FieldRef[] constantFields, @NotNull char[] constantTypes,
        @NotNull int[] constantSizes, @NotNull FieldRef[] primitiveFields,
        @NotNull int[] primitiveFieldFlags, @NotNull char[] primitiveTypes,
        @NotNull int[] primitiveOffsets, int superId, @NotNull int[] constantIndices) {
        // The arrays are stored by reference, so the writes resolveLayouts makes to the instance
        // and primitive tables show through every getter.
        objectKind = ObjectKind.OBJECT;
        this.instanceCount = instanceCount;
        this.staticFields = staticFields;
        this.instanceFields = instanceFields;
        this.instanceFieldTypes = instanceFieldTypes;
        this.superId = superId;
        this.constantIndices = constantIndices;
        this.constantFields = constantFields;
        this.constantTypes = constantTypes;
        this.constantSizes = constantSizes;
        this.primitiveFields = primitiveFields;
        this.primitiveFieldFlags = primitiveFieldFlags;
        this.primitiveTypes = primitiveTypes;
        this.primitiveOffsets = primitiveOffsets;
        // Highest byte offset reached by any primitive field: its start index plus the size
        // of its signature. For example, an entry at 12 of size 8 gives 20. Stays 0 when there are
        // no entries.
        int e = 0;
        for (int i = 0; i < primitiveOffsets.length; i++) {
            e = Math.max(e,
                primitiveOffsets[i] + signatures.getSizeBySignature(primitiveTypes[i]));
        }
        this.maxPrimitiveEnd = e;
        this.ownerClass = owner;
        String name = owner.getName().getFullName();
        // Only the exact full name "byte[]" sets isByteArray.
        this.isByteArray = "byte[]".equals(name);
        this.arrayElementType = signatures.arrayElementSignature(name);
        // Each static reference field counts 8 bytes with wide references, else 4. For example, 3
        // statics with wideRefs give 24; constants whose signatures size 4 and 8 then bring s to
        // 36 and estimatedSize to 100.
        int s = this.staticFields.length * (wideRefs ? 8 : 4);
        for (char type : constantTypes) {
            s += signatures.getSizeBySignature(type);
        }
        this.estimatedSize = 64 + s;
    }

    public int getStaticFieldCount() {
        return staticFields.length;
    }

    /**
     * 1: Loader, 2: Signers, 3: Protection domain, 4: class value map, from 5 on: static
     * fields, after them: constant pool
     */
    @NotNull
    public String getNameForSlot(int slot) {
        Preconditions2.requireTrue(slot > 0);
        switch (slot) {
        case 1:
            return "<loader>";
        case 2:
            return "<signers>";
        case 3:
            return "<protection domain>";
        case 4:
            return "classValueMap";
        default:
            // Slot 0 and negatives fail the precondition above. With 4 static fields, slot 7 gives
            // index 2 and the name of staticFields[2], while slot 9 gives index 4, past the table,
            // and reports the constant pool, as isConstantPoolSlot(9) agrees since 9 >= 5 + 4.
            int index = slot - 5;
            if (index < staticFields.length) {
                FieldRef f = staticFields[index];
                // A null entry inside the static table still yields a placeholder rather than
                // null.
                return f != null ? f.getName() : "<unknown static field>";
            }
            return "<constant pool>";
        }
    }

    public boolean isConstantPoolSlot(int slot) {
        return slot >= 5 + staticFields.length;
    }

    @Nullable
    public FieldRef getStaticField(int index) {
        // An index past the end returns null; a negative index throws
        // ArrayIndexOutOfBoundsException.
        return index < staticFields.length ? staticFields[index] : null;
    }

    public void setConstantIndices(@NotNull int[] indices) {
        this.constantIndices = indices;
    }

    @NotNull
    public String getClassName() {
        // A null from the name record becomes an IllegalStateException rather than a null result;
        // getDescriptor does the same for the full name.
        String simpleName = ownerClass.getName().getSimpleName();
        if (simpleName == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return simpleName;
    }

    @NotNull
    public String getDescriptor() {
        String fullName = ownerClass.getName().getFullName();
        if (fullName == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return fullName;
    }

    /**
     * getClassEntry, resolveInfo and the other ClassName getters below all forward to getOwner,
     * which throws IllegalStateException while ownerClass is null.
     */
    public ClassName getClassEntry() { return getOwner(); }

    @NotNull
    public ClassName resolveInfo() { return getOwner(); }

    @NotNull
    public ClassName getOwner() {
        if (ownerClass == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return ownerClass;
    }

    public void setOwner(@NotNull ClassName owner) {
        this.ownerClass = owner;
    }

    public int getFieldCount() { return getInstanceFieldCount(); }

    public int getInstanceFieldCount() {
        return this.instanceFields.length;
    }

    @NotNull
    public String getInstanceFieldName(int index) {
        // Out-of-range indices and null entries both give the placeholder.
        FieldRef f = getInstanceField(index);
        return f != null ? f.getName() : FIELD_NAME_UNAVAILABLE;
    }

    @Nullable
    public FieldRef getField(int index) { return getInstanceField(index); }

    @Nullable
    public FieldRef getInstanceField(int index) {
        return index < instanceFields.length ? instanceFields[index] : null;
    }

    @NotNull
    public String describeField(@NotNull Heap g, int obj, int fieldIndex) {
        // A field entry with a non-null name wins. With no entry, an object that has frame info
        // has the reference at slot 1 + fieldIndex looked up as a local variable name, giving
        // "<local variable: name>", or "<local variable>" when unnamed; without frame info the
        // placeholder is returned. An entry whose name is null reaches the final throw.
        FieldRef f = getInstanceField(fieldIndex);
        if (f != null) {
            String name = f.getName();
            if (name != null) {
                return name;
            }
        } else {
            if (g.getFrameInfo(obj) == null) {
                return FIELD_NAME_UNAVAILABLE;
            }
            String name = g.getLocalVariableName(obj, g.readReference(obj, 1 + fieldIndex));
            if (name == null) {
                return "<local variable>";
            } else {
                String result = "<local variable: " + name + ">";
                if (result != null) {
                    return result;
                }
            }
        }
        throw new IllegalStateException("Method must not return null");
    }

    public int getFieldFlags(int index) { return getInstanceFieldType(index); }

    public int getInstanceFieldType(int index) {
        // Indices at or past instanceFields.length give 0 instead of throwing.
        return index < this.instanceFields.length ? this.instanceFieldTypes[index] : 0;
    }

    public int getPrimitiveFieldFlags(int index) {
        // The bound comes from primitiveFields, so primitiveFieldFlags must be at least as long.
        return index < this.primitiveFields.length ? this.primitiveFieldFlags[index] : 0;
    }

    public int getSuperClassIndex() { return getSuperId(); }

    public int getSuperId() {
        return superId;
    }

    /**
     * Counts constantIndices, which setConstantIndices can replace, not constantFields.
     */
    public int getConstantCount() {
        return constantIndices.length;
    }

    /**
     * No bounds check here or in the plain table getters below; an out-of-range index throws
     * ArrayIndexOutOfBoundsException.
     */
    public int getConstantIndex(int index) {
        return constantIndices[index];
    }

    public int getInstanceCount() {
        return instanceCount;
    }

    public void setInstanceCount(int n) {
        this.instanceCount = n;
    }

    /**
     * Instance size and instance count share one field: after setInstanceSize(12),
     * getInstanceCount returns 12.
     */
    public int getInstanceSize() { return getInstanceCount(); }

    public void setInstanceSize(int size) { setInstanceCount(size); }

    @Nullable
    public int[] getInterfaces() { return interfaces; }

    public void setInterfaces(@NotNull int[] interfaces) { this.interfaces = interfaces; }

    public int getConstantFieldCount() {
        return constantFields.length;
    }

    @NotNull
    public FieldRef getConstantField(int index) {
        // A null entry in the constant table is reported as IllegalStateException rather than
        // returned.
        FieldRef f = constantFields[index];
        if (f == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return f;
    }

    public char getConstantType(int index) {
        return constantTypes[index];
    }

    public int getConstantSize(int index) {
        return constantSizes[index];
    }

    public int getPrimitiveFieldCount() {
        return primitiveFields.length;
    }

    @NotNull
    public FieldRef getPrimitiveField(int index) {
        FieldRef fRef = primitiveFields[index];
        if (fRef == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return fRef;
    }

    public char getPrimitiveFieldType(int index) {
        return primitiveTypes[index];
    }

    public int getPrimitiveOffset(int index) {
        return primitiveOffsets[index];
    }

    private static int indexOfFieldName(@NotNull FieldRef[] fields, @NotNull String name) {
        // Returns the first index whose name equals the argument; an entry with a null name never
        // matches, and -1 means no match.
        for (int i = 0; i < fields.length; i++) {
            if (name.equals(fields[i].getName())) {
                return i;
            }
        }
        return -1;
    }

    @NotNull
    private static IntList findFieldIndices(@NotNull FieldRef[] fields, @NotNull String str) {
        // Collects every matching index in ascending order; with no match the list is empty rather
        // than null.
        IntList dest = new IntList();
        for (int i = 0; i < fields.length; i++) {
            if (str.equals(fields[i].getName())) {
                dest.add(i);
            }
        }
        if (dest == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return dest;
    }

    private static int indexOfExactFieldName(@NotNull FieldRef[] fields, @NotNull String name) {
        // Same first-match scan as indexOfFieldName.
        for (int i = 0; i < fields.length; i++) {
            if (name.equals(fields[i].getName())) {
                return i;
            }
        }
        return -1;
    }

    private static int indexOfFirstFieldName(@NotNull FieldRef[] fields,
        @NotNull String[] names) {
        // Names are tried in argument order, and the first name with any match wins even when a
        // later name sits at a lower index: with "rear" at 0 and "tail" at 3, the names ("tail",
        // "rear") give 3. Null elements in names fail the precondition.
        Preconditions2.checkNoNullElements(names);
        for (String name : names) {
            int i = indexOfFieldName(fields, name);
            if (i != -1) {
                return i;
            }
        }
        return -1;
    }

    public int lastIndexOfInstanceField(@NotNull String name) {
        // Scans from the end, so for a name present twice this returns the later index while
        // indexOfInstanceField returns the earlier.
        for (int i = instanceFields.length - 1; i >= 0; i--) {
            if (name.equals(instanceFields[i].getName())) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfInstanceField(@NotNull String name) {
        return indexOfFieldName(instanceFields, name);
    }

    public int findInstanceFieldIndex(@NotNull String name) {
        return indexOfExactFieldName(instanceFields, name);
    }

    public int indexOfAnyInstanceField(@NotNull String... names) {
        return indexOfFirstFieldName(instanceFields, names);
    }

    /** The names the collection walkers use for the reference-field lookups above. */
    public int fieldIndex(@NotNull String name) { return indexOfInstanceField(name); }

    public int getFieldIndex(@NotNull String name) { return indexOfInstanceField(name); }

    public int findFieldIndex(@NotNull String name) { return getFieldIndex(name); }

    public ClassName getType() { return getOwner(); }

    public ClassName getClassDescriptor() { return getOwner(); }

    /** The class's name record (its getClassName() is the config.ClassName), as getOwner. */
    public ClassName getHeapClass() { return getOwner(); }

    /** The full class name. */
    public String getDisplayName() { return getDescriptor(); }

    /** The name of a reference slot of a class object, as getNameForSlot. */
    public String getStaticFieldName(int slot) { return getNameForSlot(slot); }

    /** A static reference-slot field (read at slot 5 + index), as indexOfStaticField. */
    public int intFieldIndex(String name) { return indexOfStaticField(name); }

    /** A static field of primitive type (read by Heap.readPrimitiveField), as indexOfConstantField. */
    public int longFieldIndex(String name) { return indexOfConstantField(name); }

    public CollectionAdapter getCollectionAdapter() { return getLayout(); }

    public CollectionAdapter getCollectionHandler() { return getLayout(); }

    public CollectionAdapter getCollection() { return getLayout(); }

    public ClassName getTypeRef() { return getOwner(); }

    public int primitiveFieldIndex(@NotNull String name) { return indexOfPrimitiveField(name); }

    public int primitiveFieldIndexOfAny(@NotNull String... names) { return indexOfAnyPrimitiveField(names); }

    public ValueFormatter getValueFormatter() { return getArrayLayout(); }

    public String getFieldName(@NotNull Heap g, int fieldIndex, int obj) { return describeField(g, obj, fieldIndex); }

    public int indexOfField(@NotNull String name) { return indexOfInstanceField(name); }

    /**
     * Order matters: first is preferred over second, and second over third, whatever their
     * positions in the table.
     */
    public int fieldIndexOfEither(@NotNull String first, @NotNull String second) { return indexOfAnyInstanceField(first, second); }

    public int fieldIndexOfEither(@NotNull String first, @NotNull String second, @NotNull String third) { return indexOfAnyInstanceField(first, second, third); }

    public int indexOfPrimitiveField(@NotNull String name) {
        return indexOfFieldName(primitiveFields, name);
    }

    public int indexOfAnyPrimitiveField(@NotNull String... names) {
        return indexOfFirstFieldName(primitiveFields, names);
    }

    // instanceFields hold the reference fields and primitiveFields the primitive ones (see the
    // constructor's callers in HeapStorage), so the lookups by kind go to those tables.
    public int findReferenceField(@NotNull String name) { return indexOfInstanceField(name); }

    public int findPrimitiveField(@NotNull String name) { return indexOfPrimitiveField(name); }

    public int findPrimitiveFieldAny(@NotNull String... names) { return indexOfAnyPrimitiveField(names); }

    // Static primitive fields are kept as the constant fields, with their offsets in constantSizes.
    public int findStaticField(@NotNull String name) { return indexOfConstantField(name); }

    public int getStaticFieldOffset(int index) { return getConstantSize(index); }

    public char getStaticFieldType(int index) { return getConstantType(index); }

    @NotNull
    public String getName() { return getDescriptor(); }

    @Nullable
    public ValueFormatter getRenderer() { return getArrayLayout(); }

    public ValueFormatter getReader() { return getArrayLayout(); }

    public ClassName asClassName() { return getOwner(); }

    public ClassName getTypeInfo() { return getOwner(); }

    /** The package of the class ("" for the unnamed package). */
    public String getPackageName() { return getOwner().getName().getPackageName(); }

    @NotNull
    public IntList findPrimitiveFieldIndices(@NotNull String name) {
        IntList fRef = findFieldIndices(primitiveFields, name);
        if (fRef == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return fRef;
    }

    public int indexOfStaticField(String name) {
        return indexOfFieldName(staticFields, name);
    }

    public int indexOfConstantField(String string) {
        return indexOfFieldName(constantFields, string);
    }

    public void resolveLayouts(HeapStorage storage) {
        // Classes without instance or primitive fields keep objectKind OBJECT and get no layouts.
        if (getInstanceFieldCount() != 0 || getPrimitiveFieldCount() != 0) {
            // Visits this class and then each superclass fetched from storage, stopping when
            // superId is 0.
            for (ClassMetadata m = this; m != null; m = m.getSuperId() != 0 ? storage.getClassMetadata(m
                .getSuperId()) : null) {
                int superClass = m.getSuperId();
                com.alvero.config.ClassName owner = m.getOwner().getName();
                // Each level re-owns only the entries it adds over its superclass: with 2
                // primitive fields in the superclass and 5 in m, indices 2, 3 and 4 get m's name
                // record through withOwner. The writes go into this class's tables, using index
                // ranges taken from m and its superclass, and the instance table below is split
                // the same way.
                int primitiveStart = (superClass == 0) ? 0 : storage.getClassMetadata(superClass)
                    .getPrimitiveFieldCount();
                int primitiveCount = m.getPrimitiveFieldCount();
                for (int i = primitiveStart; i < primitiveCount; i++) {
                    FieldRef field = primitiveFields[i];
                    primitiveFields[i] = field.withOwner(owner);
                }

                int instStart = (superClass == 0) ? 0 : storage.getClassMetadata(superClass)
                    .getInstanceFieldCount();
                int instCount = m.getInstanceFieldCount();
                for (int i = instStart; i < instCount; i++) {
                    FieldRef field = instanceFields[i];
                    instanceFields[i] = field.withOwner(owner);
                }
            }
            // The NameSet is built only after the owners are rewritten, and all three results are
            // computed from it and this metadata.
            NameSet names = new NameSet(storage, this);
            layout = CollectionAdapter.forClass(names, this);
            arrayLayout = ValueFormatter.forClass(names, this);
            objectKind = ObjectKind.classify(names, this);
        }
    }

    @Nullable
    public ValueFormatter getArrayLayout() {
        return arrayLayout;
    }

    @NotNull
    public ObjectKind getKind() {
        if (objectKind == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return objectKind;
    }

    @Nullable
    public CollectionAdapter getLayout() {
        return layout;
    }

    public boolean hasArrayElementType() {
        // 0 is the no-element value coming from arrayElementSignature.
        return arrayElementType != 0;
    }

    public char getElementType() { return getArrayElementType(); }

    public char getArrayElementType() {
        return arrayElementType;
    }

    public boolean isByteArray() {
        return isByteArray;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public boolean isMarked() {
        return marked;
    }
}
