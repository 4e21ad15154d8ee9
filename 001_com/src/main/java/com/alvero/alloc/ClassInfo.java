/*
 * Holds what a heap snapshot records about one class: its name, superclass and interface indices,
 * static and instance fields, constructors and methods with their flags and descriptor characters,
 * and sizes derived from these at construction. Fields share indices with fieldFlags, and methods
 * share indices with methodFlags. Some lookups return -1, null, 0 or a placeholder string for
 * indices or names past the end, while others index the arrays directly. linkHierarchy tags each
 * member with its declaring class and builds the layout, value decoder and object kind; it needs
 * the DataWriter to resolve every superclass index in the chain.
 */
package com.alvero.alloc;

import com.alvero.g.d.collections.ArrayElements;
import app.hash.IntBuffer;
import com.alvero.reference.ClassRef;
import com.alvero.reference.FieldRef;
import com.alvero.util2.BitFlags;
import com.alvero.util2.Checks;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ClassInfo {
    public static final BitFlags.Flag TRANSIENT_FLAG;
    private static final String FIELD_NAME_UNAVAILABLE = "<field name is not available>";
    @NotNull
    private ClassName classRef;
    /**
     * Index of the superclass in the DataWriter. 0 marks a class with no superclass, which ends
     * the walks in linkHierarchy and SuperChainNames.
     */
    public int superIndex;
    private int[] interfaceIndices;
    public final FieldRef[] staticFields;
    public final FieldRef[] fields;
    public final int[] fieldFlags;
    private int classFlags;
    public final FieldRef[] constructors;
    private final char[] fieldDescriptors;
    private final int[] fieldDescriptorIndices;
    public final FieldRef[] methods;
    public final int[] methodFlags;
    private final char[] methodDescriptors;
    private final int[] methodDescriptorIndices;
    /**
     * Largest offset plus type size over the method descriptor entries, computed in the
     * constructor. It is 0 when there are no entries.
     */
    final int maxFieldExtent;
    public final int instanceSize;
    /**
     * Array component signature obtained from JavaTypes. The char value 0 means there is none,
     * which is what hasPrimitiveType tests.
     */
    private final char primitiveType;
    private final boolean byteArrayFlag;
    private boolean marked;
    @Nullable
    private ValueDecoder extraInfo;
    @NotNull
    private ObjectKind kind;
    @Nullable
    private ArrayElements layout;

    public ClassInfo(@NotNull JavaTypes types, boolean wideReferences, @NotNull ClassName className, int classFlags, @NotNull FieldRef[] staticFields, @NotNull FieldRef[] fields, @NotNull int[] fieldFlags, @NotNull FieldRef[] constructors, @NotNull char[] fieldDescriptors, @NotNull int[] fieldDescriptorIndices, @NotNull FieldRef[] methods, @NotNull int[] methodFlags, @NotNull char[] methodDescriptors, @NotNull int[] methodDescriptorIndices, int superIndex, @NotNull int[] interfaceIndices) {
        // Stays OBJECT unless linkHierarchy reclassifies the class.
        this.kind = ObjectKind.OBJECT;
        this.classFlags = classFlags;
        this.staticFields = staticFields;
        this.fields = fields;
        this.fieldFlags = fieldFlags;
        this.superIndex = superIndex;
        this.interfaceIndices = interfaceIndices;
        this.constructors = constructors;
        this.fieldDescriptors = fieldDescriptors;
        this.fieldDescriptorIndices = fieldDescriptorIndices;
        this.methods = methods;
        this.methodFlags = methodFlags;
        this.methodDescriptors = methodDescriptors;
        this.methodDescriptorIndices = methodDescriptorIndices;
        int maxExtent = 0;

        // Each method descriptor entry ends at its offset plus the size of its type char, and the
        // largest end is kept. Example: offsets 0 and 8 with types of size 4 and 8 give max(4, 16)
        // = 16.
        for(int i = 0; i < methodDescriptorIndices.length; ++i) {
            int offset = methodDescriptorIndices[i];
            char type = methodDescriptors[i];
            maxExtent = Math.max(maxExtent, offset + types.getSize(type));
        }

        this.maxFieldExtent = maxExtent;
        this.classRef = className;
        String internalName = className.getName().getInternalName();
        // Only an internal name exactly equal to byte[] sets this flag.
        this.byteArrayFlag = "byte[]".equals(internalName);
        this.primitiveType = types.getArrayComponentSignature(internalName);
        // one reference per static field, 8 bytes wide or 4
        int size = staticFields.length * (wideReferences?8:4);

        for(char type : this.fieldDescriptors) {
            size += types.getSize(type);
        }

        // The result is a fixed 64 plus the static references plus one size per field descriptor
        // char. Example: 2 static fields with wide references and descriptors of sizes 4 and 8
        // give 64 + 16 + 12 = 92.
        this.instanceSize = 64 + size;
    }

    public int getStaticFieldCount() {
        return this.staticFields.length;
    }

    @NotNull
    public String describeSlot(int slot) {
        // Slot 0 and negative slots are rejected through Checks.fail, and the switch then handles
        // slots from 1 upward.
        if(slot <= 0) {
            Checks.fail();
        }

        switch(slot) {
            default:
                // slots after the four fixed ones map to static fields, then to the constant pool
                int staticIndex = slot - 5;
                // Example: with 3 static fields, slots 5 to 7 name those fields and slot 8 onward
                // is the constant pool, which matches isConstantPoolSlot. A null field entry
                // yields a placeholder name instead.
                if(staticIndex < this.staticFields.length) {
                    FieldRef field = this.staticFields[staticIndex];
                    return field != null?field.getName():"<unknown static field>";
                }

                return "<constant pool>";
            case 1:
                return "<loader>";
            case 2:
                return "<signers>";
            case 3:
                return "<protection domain>";
            case 4:
                return "classValueMap";
        }
    }

    public boolean isConstantPoolSlot(int slot) {
        return slot >= 5 + this.staticFields.length;
    }

    @Nullable
    public FieldRef getStaticField(int index) {
        // Indices past the end give null, while a negative index is not range-checked.
        return index < this.staticFields.length?this.staticFields[index]:null;
    }

    public void setInterfaceIndices(@NotNull int[] interfaceIndices) {
        this.interfaceIndices = interfaceIndices;
    }

    @NotNull
    public String getMethodName() {
        return this.classRef.getName().toJavaName();
    }

    @NotNull
    public String getClassName() {
        return this.classRef.getName().getInternalName();
    }

    @NotNull
    public ClassName getClassRef() {
        return this.classRef;
    }

    public void setClassRef(@NotNull ClassName classRef) {
        this.classRef = classRef;
    }

    public int getFieldCount() {
        return this.fields.length;
    }

    @NotNull
    public String getFieldName(int index) {
        FieldRef field = this.getField(index);
        return field != null?field.getName():"<field name is not available>";
    }

    @Nullable
    public FieldRef getField(int index) {
        return index < this.fields.length?this.fields[index]:null;
    }

    @NotNull
    public String describeLocal(@NotNull HeapSnapshot snapshot, int index, int stackIndex) {
        FieldRef field = this.getField(index);
        if(field != null) {
            return field.getName();
        } else {
            if(snapshot.getStackOwner(stackIndex) == null) {
                return "<field name is not available>";
            }

            String localName = snapshot.getFieldName(stackIndex, snapshot.getRef(stackIndex, index + 1));
            if(localName == null) {
                return "<local variable>";
            }

            return "<local variable: " + localName + ">";
        }
    }

    public int getFieldFlags(int index) {
        // Indices past the field count report 0 instead of failing.
        return index < this.fields.length?this.fieldFlags[index]:0;
    }

    public int getMethodFlags(int index) {
        return index < this.methods.length?this.methodFlags[index]:0;
    }

    public int getSuperIndex() {
        return this.superIndex;
    }

    public int getInterfaceCount() {
        return this.interfaceIndices.length;
    }

    public int getInterfaceIndex(int index) {
        return this.interfaceIndices[index];
    }

    public int getClassFlags() {
        return this.classFlags;
    }

    public void setClassFlags(int classFlags) {
        this.classFlags = classFlags;
    }

    public int getConstructorCount() {
        return this.constructors.length;
    }

    @NotNull
    public FieldRef getConstructor(int index) {
        return this.constructors[index];
    }

    public char getFieldTypeChar(int index) {
        return this.fieldDescriptors[index];
    }

    public int getFieldDescriptorIndex(int index) {
        return this.fieldDescriptorIndices[index];
    }

    public int getMethodCount() {
        return this.methods.length;
    }

    @NotNull
    public FieldRef getMethod(int index) {
        return this.methods[index];
    }

    @NotNull
    public FieldRef descriptorOf(int index) { return getMethod(index); }

    public char typeOf(int index) { return getMethodTypeChar(index); }

    public char getMethodTypeChar(int index) {
        return this.methodDescriptors[index];
    }

    public int getMethodDescriptorIndex(int index) {
        return this.methodDescriptorIndices[index];
    }

    /**
     * Linear scan that returns the first matching index, or -1 when no entry has that name.
     */
    private static int indexOfName(@NotNull FieldRef[] refs, @NotNull String name) {
        for(int i = 0; i < refs.length; ++i) {
            if(name.equals(refs[i].getName())) {
                return i;
            }
        }

        return -1;
    }

    @NotNull
    private static IntBuffer findAllByName(@NotNull FieldRef[] refs, @NotNull String name) {
        IntBuffer result = new IntBuffer();

        for(int i = 0; i < refs.length; ++i) {
            if(name.equals(refs[i].getName())) {
                result.add(i);
            }
        }

        return result;
    }

    private static int indexOfNameFirst(@NotNull FieldRef[] refs, @NotNull String name) {
        for(int i = 0; i < refs.length; ++i) {
            if(name.equals(refs[i].getName())) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Names are tried in the given order, and the first name with any match wins even if a later
     * name matches a smaller index. Example: for refs [a, b] and names (b, a) the result is 1.
     */
    private static int indexOfAnyName(@NotNull FieldRef[] refs, @NotNull String[] names) {
        Checks.checkElements(names);

        for(String name : names) {
            int index = indexOfName(refs, name);
            if(index != -1) {
                return index;
            }
        }

        return -1;
    }

    public int lastIndexOfField(@NotNull String name) {
        // Scans from the end, so a repeated name yields its highest index. Given the member
        // ordering that linkHierarchy walks, that is the entry from the most derived class.
        for(int i = this.fields.length - 1; i >= 0; --i) {
            if(name.equals(this.fields[i].getName())) {
                return i;
            }
        }

        return -1;
    }

    public int indexOfField(@NotNull String name) {
        return indexOfName(this.fields, name);
    }

    public int indexOfFieldFirst(@NotNull String name) {
        return indexOfNameFirst(this.fields, name);
    }

    public int indexOfEitherField(@NotNull String first, @NotNull String second) { return indexOfAnyField(first, second); }

    public int indexOfInstanceField(@NotNull String name) { return indexOfField(name); }

    /** A static field of primitive type (HeapSnapshot.readField reads it), as indexOfConstructor. */
    public int indexOfStaticLongField(String name) { return indexOfConstructor(name); }

    public ArrayElements getArrayElements() { return getLayout(); }

    public int indexOfAnyField(@NotNull String... names) {
        return indexOfAnyName(this.fields, names);
    }

    public int indexOfMethod(@NotNull String name) {
        return indexOfName(this.methods, name);
    }

    public int indexAnyOfMethod(@NotNull String... names) { return indexOfAnyMethod(names); }

    public int indexOfAnyMethod(@NotNull String... names) {
        return indexOfAnyName(this.methods, names);
    }

    @NotNull
    public IntBuffer findMethods(@NotNull String name) {
        return findAllByName(this.methods, name);
    }

    public int indexOfStaticField(String name) {
        return indexOfName(this.staticFields, name);
    }

    public int indexOfConstructor(String name) {
        return indexOfName(this.constructors, name);
    }

    public void linkHierarchy(DataWriter writer) {
        // Classes with neither fields nor methods skip all of this, so their layout and extraInfo
        // stay null and their kind stays OBJECT.
        if(this.getFieldCount() != 0 || this.getMethodCount() != 0) {
            ClassInfo current = this;

            // members declared by each class in the chain follow those inherited from its superclass
            while(current != null) {
                int parentIndex = current.getSuperIndex();
                ClassRef owner = current.getClassRef().getName();

                // Each class in the chain relabels only the indices from its superclass's member
                // count up to its own count, so every slot of this.methods and this.fields gets
                // the owner of the class that added it. Example: with a superclass of 3 methods
                // and this class of 5, indices 3 and 4 get this class first, then indices 0 to 2
                // get the superclass.
                for(int i = parentIndex == 0?0:writer.getClassInfo(parentIndex).getMethodCount(); i < current.getMethodCount(); ++i) {
                    this.methods[i] = this.methods[i].withOwner(owner);
                }

                for(int i = parentIndex == 0?0:writer.getClassInfo(parentIndex).getFieldCount(); i < current.getFieldCount(); ++i) {
                    this.fields[i] = this.fields[i].withOwner(owner);
                }

                if(parentIndex != 0) {
                    current = writer.getClassInfo(parentIndex);
                } else {
                    current = null;
                }
            }

            // Runs after the owner relabelling. These three fields are assigned only here.
            SuperChainNames chainNames = new SuperChainNames(writer, this);
            this.layout = ArrayElements.create(chainNames, this);
            this.extraInfo = ValueDecoder.create(chainNames, this);
            this.kind = ObjectKind.of(chainNames, this);
        }
    }

    @Nullable
    public ValueDecoder getExtraInfo() {
        return this.extraInfo;
    }

    @NotNull
    public ObjectKind getKind() {
        return this.kind;
    }

    @Nullable
    public ArrayElements getLayout() {
        return this.layout;
    }

    public boolean hasPrimitiveType() {
        return this.primitiveType != 0;
    }

    public char getPrimitiveType() {
        return this.primitiveType;
    }

    public boolean isByteArray() {
        return this.byteArrayFlag;
    }

    public boolean isByteArrayType() { return isByteArray(); }

    public String getName() { return getClassName(); }

    @Nullable
    public ArrayElements getCollectionHelper() { return getLayout(); }

    public ValueDecoder getPresentation() { return getExtraInfo(); }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public boolean isMarked() {
        return this.marked;
    }

    static {
        // 128 is 0x80, the bit the JVM class file format uses for ACC_TRANSIENT on fields.
        TRANSIENT_FLAG = new BitFlags.Flag("ACC_TRANSIENT", 128L);
    }
}
