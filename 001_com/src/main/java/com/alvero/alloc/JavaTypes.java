package com.alvero.alloc;

import com.alvero.allocation.TypeSignatures;
import com.alvero.dump.lookup.BufferedSnapshotReader;

import org.jetbrains.annotations.NotNull;

/**
 * The primitive type table of allocation.TypeSignatures under the names that the alloc copy of the
 * heap model calls, reading values from the dump.lookup reader.
 */
public final class JavaTypes extends TypeSignatures {
    public JavaTypes(int pointerSize) { super(pointerSize); }

    public int getSize(char signature) { return getSizeBySignature(signature); }

    public char getArrayComponentSignature(@NotNull String componentType) { return arrayElementSignature(componentType); }

    /**
     * Same codes as TypeSignatures.readPrimitive: lower-case and extra codes read unsigned or
     * 8-byte values, 'Z' becomes exactly 0 or 1.
     */
    public static long readValue(char c, @NotNull BufferedSnapshotReader in) {
        switch (c) {
            case 'Z': return in.readByte() != 0 ? 1 : 0;
            // 'B' and 'S' sign-extend, so byte 0xFF reads as -1, while 'b' reads the same byte as
            // 255.
            case 'B': return in.readByte();
            case 'b': return in.readUnsignedByte();
            case 'C': case 's': return in.readUnsignedShort();
            case 'S': return in.readShort();
            // 'F' returns the raw 32-bit pattern, not a converted float; 'D' below likewise
            // returns the raw 64-bit pattern.
            case 'F': case 'I': return in.readInt();
            case 'P': case 'p': case 'i': return in.readUnsignedInt();
            case 'J': case 'j': case 'D': case 'Q': case 'q': return in.readLong();
            // An unknown code throws instead of guessing a width for the read.
            default: throw new RuntimeException("Bad signature: " + c);
        }
    }
}
