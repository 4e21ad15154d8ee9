/*
 * Collects the type signatures SnapshotLoader derives from snapshot nodes, gets their IDs from the
 * abstract nextId, and later defines each one as a class in HeapStorage. Named signatures are
 * deduplicated; mock signatures get a new ID every time. The calls must come in order: every
 * register and registerMock call first, then populate, then collectIds to reach the defined
 * classes.
 */
package com.alvero.heapgraph;

import app.hash.IntObjectMap;
import app.hash.ObjectIntMap;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions;
import com.alvero.config.FieldRef;
import com.alvero.config.MappedClassName;
import com.alvero.config.ObfuscationMapper;
import com.alvero.allocation.ClassName;
import com.alvero.allocation.HeapStorage;
import com.alvero.support.ArrayUtil;

import java.util.Arrays;
import java.util.Objects;

public abstract class TypeRegistry {
    private final @NotNull ObjectIntMap<TypeRegistry.TypeSignature> typeIds = new ObjectIntMap<>();
    private final @NotNull IntObjectMap<TypeRegistry.TypeSignature> typesById = new IntObjectMap<>();

    /**
     * SnapshotLoader draws this from the same counter as its fixed class IDs and node IDs, so the
     * ranges do not overlap.
     */
    abstract int nextId();

    /**
     * Two nodes with the same parent, name and edge names, such as ["length", "value"], get the
     * same ID; a third with an extra edge gets a new one. Any positive lookup result counts as an
     * existing ID, and the name must not be empty.
     */
    int register(int parentTypeId, @NotNull String name, @NotNull String[] fieldNames) {
        TypeRegistry.TypeSignature signature = new TypeRegistry.TypeSignature(parentTypeId, Preconditions.requireNonEmpty(name), fieldNames);
        int existingTypeId = this.typeIds.get(signature);
        if (existingTypeId > 0) {
            return existingTypeId;
        } else {
            int newTypeId = this.nextId();
            this.typeIds.put(signature, newTypeId);
            this.typesById.put(newTypeId, signature);
            return newTypeId;
        }
    }

    /**
     * Stored only in typesById and never in typeIds, so no later call can match it.
     */
    int registerMock(int parentTypeId, @NotNull String[] fieldNames) {
        int newTypeId = this.nextId();
        TypeRegistry.TypeSignature signature = new TypeRegistry.TypeSignature(parentTypeId, "Mock", fieldNames);
        this.typesById.put(newTypeId, signature);
        return newTypeId;
    }

    /**
     * Defines every type, named or mock, with the class name Mock under the identity mapper, its
     * parent type ID and one field per edge name in edge order.
     */
    void populate(@NotNull HeapStorage storage) {
        ObfuscationMapper mapper = ObfuscationMapper.IDENTITY;
        ClassName mockClassName = new ClassName(MappedClassName.remap(mapper, "Mock"), 0, 0);
        this.typesById.forEachEntry((typeId, signature) -> {
            String[] fieldNames = signature.getFieldNames();
            int fieldCount = fieldNames.length;
            FieldRef[] fieldRefs = new FieldRef[fieldCount];

            for(int i = 0; i < fieldRefs.length; ++i) {
                fieldRefs[i] = FieldRef.remap(mapper, mockClassName.getName(), fieldNames[i]);
            }

            storage.defineClass(false, typeId, signature.parentTypeId, mockClassName, 0, 1, 1, FieldRef.EMPTY, fieldRefs,
                    new int[fieldCount], FieldRef.EMPTY, ArrayUtil.EMPTY_CHARS, ArrayUtil.EMPTY_INTS, FieldRef.EMPTY,
                    ArrayUtil.EMPTY_INTS, ArrayUtil.EMPTY_CHARS, ArrayUtil.EMPTY_INTS, ArrayUtil.EMPTY_INTS);
            return true;
        });
    }

    /**
     * Returns the IDs of all types, named and mock alike.
     */
    int[] collectIds() {
        return this.typesById.keys();
    }

    static class TypeSignature {
        final int parentTypeId;
        final @NotNull String name;
        @NotNull String[] fieldNames;
        private int cachedHash;

        public TypeSignature(int parentTypeId, @NotNull String name, @NotNull String[] fieldNames) {
            this.parentTypeId = parentTypeId;
            this.name = name;
            this.fieldNames = fieldNames;
        }

        public @NotNull String[] getFieldNames() {
            return this.fieldNames;
        }

        public int getFieldCount() {
            return this.fieldNames.length;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            } else if (!(o instanceof TypeRegistry.TypeSignature)) {
                return false;
            } else {
                TypeRegistry.TypeSignature that = (TypeRegistry.TypeSignature)o;
                return this.parentTypeId == that.parentTypeId && this.name.equals(that.name) && Arrays.equals(this.fieldNames, that.fieldNames);
            }
        }

        private int computeHash() {
            // Adds 31 times the hash of parent and name to the content hash of the field names, so
            // arrays that are equal by content hash alike.
            int h = 31 * Objects.hash(this.parentTypeId, this.name);
            h += Arrays.hashCode(this.fieldNames);
            return h;
        }

        // Hash is cached; zero marks "not yet computed", so a computed zero is stored as 1.
        @Override
        public int hashCode() {
            int h = this.cachedHash;
            if (h == 0) {
                h = this.computeHash();
                this.cachedHash = h != 0 ? h : 1;
            }

            return h;
        }
    }
}
