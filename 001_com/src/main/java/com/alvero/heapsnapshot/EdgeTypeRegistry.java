/*
 * Gives each layout of node edges a synthetic class id and later defines those ids as classes in
 * HeapStorage, with one instance field named after each edge. registerEdgeType reuses the id of an
 * identical signature (parent type, interned name, edge names), while registerMockEdgeType
 * allocates a fresh id on every call. Ids come from the subclass's allocateId. defineEdgeTypes
 * must run once, after all registrations, so that every recorded signature becomes a class before
 * anything links or instantiates those ids.
 */
package com.alvero.heapsnapshot;

import app.hash.IntObjectMap;
import app.hash.ObjectIntMap;

import com.alvero.util2.Checks;
import com.alvero.annotations.NotNull;
import com.alvero.heap.appcontext.ClassInfo;
import com.alvero.heap.appcontext.HeapStorage;
import com.alvero.objects.ObjectContext;
import com.alvero.objects.ObjectField;
import com.alvero.objects.ObjectRef;
import com.alvero.util2.ArrayUtils;

import java.util.Arrays;
import java.util.Objects;

public abstract class EdgeTypeRegistry {

    /**
     * Lookup used only to deduplicate registerEdgeType calls; mock signatures never enter it.
     */
    @NotNull
    private final ObjectIntMap<EdgeSignature> edgeTypeIds = new ObjectIntMap<>();

    /**
     * Holds every registered signature, mocks included; defineEdgeTypes and getEdgeTypeIds read
     * from it.
     */
    @NotNull
    private final IntObjectMap<EdgeSignature> edgeTypesById = new IntObjectMap<>();

    abstract int allocateId();

    int registerEdgeType(int syntheticTypeId, @NotNull String nodeName, @NotNull String[] edgeNames) {
        EdgeSignature signature = new EdgeSignature(syntheticTypeId, Checks.intern(nodeName), edgeNames);
        int existingTypeId = edgeTypeIds.get(signature);
        // Any non-positive result counts as absent, so allocateId must hand out positive ids.
        if (existingTypeId > 0) {
            // already exists
            return existingTypeId;
        }

        // define new type
        int edgeTypeId = allocateId();
        edgeTypeIds.put(signature, edgeTypeId);
        edgeTypesById.put(edgeTypeId, signature);
        return edgeTypeId;
    }

    /**
     * Mock signatures skip deduplication. Two Object nodes that both have edges ["a","b"] still
     * get two ids, for example 10 and 11, so each can be given its own class later.
     */
    int registerMockEdgeType(int nodeTypeId, @NotNull String[] edgeNames) {
        int edgeTypeId = allocateId();
        EdgeSignature signature = new EdgeSignature(nodeTypeId, "Mock", edgeNames);
        edgeTypesById.put(edgeTypeId, signature);
        return edgeTypeId;
    }

    void defineEdgeTypes(@NotNull HeapStorage heapGraph) {
        ObjectContext acc = ObjectContext.DEFAULT;
        // One shared "Mock" class info acts as the declaring class for every field created below.
        ClassInfo mockClass = new ClassInfo(ObjectRef.create(acc, "Mock"), 0, 0);
        edgeTypesById.forEachEntry((syntheticType, signature) -> {
            String[] names = signature.getEdgeNames();
            int count = names.length;
      /*
        that basically means:
        object Mock {<names[0]>: any; <names of other fields>: any, ...}
       */
            ObjectField[] fields = new ObjectField[count];
            for (int i = 0; i < fields.length; ++i) {
                fields[i] = ObjectField.create(acc, mockClass.getNameRef(), names[i]);
            }
            // signature.type becomes the parent class id: heapNodeType for named signatures, or
            // the node-type class id for mock ones. The field array follows the edge order, so
            // field i corresponds to edge i.
            heapGraph.defineClass(
                    false,
                    syntheticType,
                    signature.type,
                    mockClass,
                    0,
                    1,
                    1,
                    ObjectField.EMPTY_ARRAY,
                    fields,
                    new int[count],
                    ObjectField.EMPTY_ARRAY,
                    ArrayUtils.EMPTY_LONG_ARRAY,
                    ArrayUtils.EMPTY_INT_ARRAY,
                    ObjectField.EMPTY_ARRAY,
                    ArrayUtils.EMPTY_INT_ARRAY,
                    ArrayUtils.EMPTY_LONG_ARRAY,
                    ArrayUtils.EMPTY_INT_ARRAY,
                    ArrayUtils.EMPTY_INT_ARRAY
            );
            return true;
        });
    }

    int[] getEdgeTypeIds() {
        return edgeTypesById.keys();
    }

    /**
     * Equality key for edge layouts. Two nodes share a class only when type, name and edge-name
     * sequence all match element by element.
     */
    static class EdgeSignature {

        final int type;

        @NotNull
        final String name;

        @NotNull
        String[] edgeNames;

        private int cachedHash;

        public EdgeSignature(int type, @NotNull String name, @NotNull String[] edgeNames) {
            this.type = type;
            this.name = name;
            this.edgeNames = edgeNames;
        }

        @NotNull
        public String[] getEdgeNames() {
            return edgeNames;
        }

        public int getEdgeNameCount() {
            return edgeNames.length;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof EdgeSignature)) return false;
            EdgeSignature that = (EdgeSignature) o;
            return type == that.type &&
                    name.equals(that.name) &&
                    Arrays.equals(edgeNames, that.edgeNames);
        }

        private int computeHash() {
            return Objects.hash(type, name) * 31 + Arrays.hashCode(edgeNames);
        }

        @Override
        public int hashCode() {
            // Zero marks "not computed yet", so a computed hash of 0 is stored as 1. The cache
            // assumes edgeNames is not changed after the first hash.
            if (cachedHash == 0) {
                int hash = computeHash();
                cachedHash = (hash == 0) ? 1 : hash;
            }
            return cachedHash;
        }
    }

}
