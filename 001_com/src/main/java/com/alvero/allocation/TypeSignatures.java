/*
 * Maps Java primitive types between their one-letter signature codes, numeric type IDs, names and
 * byte sizes, and reads primitive values from a BufferedInput. The constructor fills two lookup
 * arrays from a single table of eight types, so both indexes resolve to the same TypeInfo objects.
 * Lookups by signature throw a RuntimeException for unknown codes, while lookups by ID throw
 * InvalidSnapshotException naming the snapshot file.
 */
package com.alvero.allocation;

import com.alvero.annotations.NotNull;
import com.alvero.heapdump.phd.BufferedInput;
import com.alvero.snapshot.InvalidSnapshotException;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class TypeSignatures {
    @NotNull
    private final TypeInfo[] bySignatureChar;

    @NotNull
    private final TypeInfo[] byTypeId;

    public TypeSignatures(int flags) {
        List<TypeInfo> types = Arrays.asList(
                new TypeInfo('Z', 4, "boolean", 1),
                new TypeInfo('B', 8, "byte", 1),
                new TypeInfo('C', 5, "char", 2),
                new TypeInfo('S', 9, "short", 2),
                new TypeInfo('I', 10, "int", 4),
                new TypeInfo('F', 6, "float", 4),
                new TypeInfo('J', 11, "long", 8),
                new TypeInfo('D', 7, "double", 8)
        );

        // Indexed directly by the signature character, so only codes below 128 can be found.
        bySignatureChar = new TypeInfo[128];
        byTypeId = new TypeInfo[28];
        for (TypeInfo type : types) {
            bySignatureChar[type.signature] = type;
            byTypeId[type.typeId] = type;
        }
    }

    @NotNull
    public String getTypeName(char c) {
        return getTypeBySignature(c).typeName;
    }

    @NotNull
    public TypeInfo typeOf(char c) { return getTypeBySignature(c); }

    @NotNull
    public TypeInfo getTypeBySignature(char c) {
        // For example, 'I' gives int with size 4, while 'L' or any char of 128 or more throws.
        if (c < bySignatureChar.length && bySignatureChar[c] != null) {
            return bySignatureChar[c];
        }
        throw new RuntimeException("Bad signature: " + c);
    }

    @NotNull
    private TypeInfo getTypeById(@NotNull File file, int typeId) {
        TypeInfo typeInfo = null;
        // Out-of-range and unmapped IDs both fail. For example, ID 10 gives int, while ID 0
        // throws.
        if (typeId >= 0 && typeId < byTypeId.length) {
            typeInfo = byTypeId[typeId];
        }
        if (typeInfo == null) {
            throw new InvalidSnapshotException(file, "invalid type ID: " + typeId);
        }
        return typeInfo;
    }

    /**
     * Accepts a primitive name followed by one bracket pair that holds only commas, and returns
     * that primitive's signature: int[] and int[,] both give 'I'. Anything else, such as int[3],
     * int[][] or String[], gives '\0'.
     */
    public char arrayElementSignature(@NotNull String componentType) {
        int i = componentType.indexOf('[');
        if (i == -1 || !componentType.endsWith("]")) {
            return '\0';
        }
        for (int i1 = i + 1; i1 < componentType.length() - 1; i1++) {
            if (componentType.charAt(i1) != ',') {
                return '\0';
            }
        }
        String s = componentType.substring(0, i);
        for (TypeInfo info : bySignatureChar) {
            if (info != null && s.equals(info.typeName)) {
                return info.signature;
            }
        }
        return '\0';
    }

    public char charOfType(@NotNull File file, int typeId) { return getSignatureById(file, typeId); }

    public int sizeOfType(@NotNull File file, int typeId) { return getSizeById(file, typeId); }

    public int sizeOf(char signature) { return getSizeBySignature(signature); }

    public char getSignatureById(@NotNull File file, int typeId) {
        return getTypeById(file, typeId).signature;
    }

    public int getSizeById(@NotNull File file, int typeId) {
        return getTypeById(file, typeId).size;
    }

    /**
     * Returns every value widened to long. 'C', 's', 'b', 'P', 'p' and 'i' are read unsigned, and
     * 'Z' becomes 0 or 1. 'F' and 'D' return the raw int or long bits rather than a converted
     * number.
     */
    public static long readPrimitive(char c, BufferedInput input) {
        switch (c) {
            case 'C':
                return input.readUnsignedShort();
            case 'J':
            case 'j':
                return input.readLong();
            case 'S':
                return input.readShort();
            case 'Z':
                return input.readByte() != 0 ? 1 : 0;
            case 'b':
                return input.readUnsignedByte();
            case 's':
                return input.readUnsignedShort();
            case 'D':
            case 'Q':
            case 'q':
                return input.readLong();
            case 'B':
                return input.readByte();
            case 'F':
            case 'I':
                return input.readInt();
            case 'P':
            case 'p':
            case 'i':
                return input.readUnsignedInt();
            default:
                throw new RuntimeException("Bad signature: " + c);
        }
    }

    public int getSizeBySignature(char signature) {
        return getTypeBySignature(signature).size;
    }

    /**
     * Describes one primitive type: its signature code, numeric ID, Java name and size in bytes.
     */
    public static final class TypeInfo {
        public final char signature;
        public final int typeId;
        @NotNull
        public final String typeName;
        public final int size;
        /** The type id under the name HashTableReader reads. */
        public final int kind;
        /** typeName under the name ArrayCompressor reads. */
        @NotNull
        public final String name;

        public char getTypeCode() { return signature; }

        public TypeInfo(char signature, int typeId, @NotNull String typeName, int size) {
            this.signature = signature;
            this.typeId = typeId;
            this.kind = typeId;
            this.typeName = typeName;
            this.name = typeName;
            this.size = size;
        }
    }
}
