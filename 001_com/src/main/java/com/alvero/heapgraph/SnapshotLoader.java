/*
 * Builds a Heap from a heap snapshot JSON file. One counter hands out IDs in this order: four
 * fixed class IDs, one ID per node kind that has no fixed name, the types TypeRegistry registers,
 * then one object ID per node. A first pass derives each node's type from its kind and edge names.
 * A second pass creates the objects and stores each edge as a reference, and a third resolves
 * class names for the unnamed kinds. The Heap gets a SnapshotView over the per-node arrays and the
 * edge types.
 */
package com.alvero.heapgraph;

import app.hash.FrameStack;
import app.hash.IntList;
import app.hash.ObjectIntMap;
import app.hash.ObjectIntProcedure;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions;
import com.alvero.config.FieldRef;
import com.alvero.config.MappedClassName;
import com.alvero.config.ObfuscationMapper;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.ClassName;
import com.alvero.allocation.GcRootType;
import com.alvero.allocation.Heap;
import com.alvero.allocation.HeapReference;
import com.alvero.allocation.HeapStorage;
import com.alvero.allocation.JavaClassNames;
import com.alvero.allocation.OopsMode;
import com.alvero.allocation.TypeSignatures;
import com.alvero.marker.ArrayPool;
import com.alvero.support.ArrayUtil;
import com.alvero.support.FileUtils;
import com.alvero.support.PortHolder;
import com.alvero.support.Strings;
import com.alvero.support.UnexpectedValueException;
import com.alvero.ag.log.Logger2;

import java.io.File;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;

public final class SnapshotLoader {
    public static final int NODE_FIELD_COUNT = 6;
    public static final int EDGE_FIELD_COUNT = 3;
    static final int NO_FLAG = 0;
    static final int NODE_OFFSET = 1;
    private final @NotNull Heap memPart;
    private final @NotNull ArrayList<ClassName> classes;

    public SnapshotLoader(@NotNull File file, @NotNull ProfilingSession session, @NotNull ArrayPool arrayPool) {
        this.classes = new ArrayList<>();
        String content = FileUtils.readString(file);
        JsonSnapshotReader reader = new JsonSnapshotReader(content);
        int nodeCount = reader.nodeCount;
        int[] flattenNodes = reader.nodes;
        int[] flattenEdges = reader.edges;
        String[] strings = reader.strings;
        // The counter starts at 1, so the fixed class IDs are 1 to 4, and Hidden, Object, Closure
        // and Native get 5 to 8 in declaration order.
        PortHolder nextId = new PortHolder(1);
        int objectClassId = nextId.getAndIncrement();
        int objectArrayClassId = nextId.getAndIncrement();
        int classClassId = nextId.getAndIncrement();
        int heapNodeClassId = nextId.getAndIncrement();
        ObjectIntMap<NodeType> constructorTypeIds = new ObjectIntMap<>();

        for (NodeType nodeType : NodeType.values()) {
            if (!isNamedType(nodeType)) {
                constructorTypeIds.put(nodeType, nextId.getAndIncrement());
            }
        }

        String[] classNames = new String[nodeCount];
        NodeType[] nodeTypes = new NodeType[nodeCount];
        int[] typeIds = new int[nodeCount];
        TypeRegistry typeRegistry = new TypeRegistry() {
            @Override
            int nextId() {
                return nextId.getAndIncrement();
            }
        };
        // Keeps running across all nodes because every edge sits in one array in node order; the
        // edges of node idx start where those of node idx-1 end.
        int flattenedIndex = 0;

        // Each node is NODE_FIELD_COUNT ints: [0] type, [1] name, [3] size, [4] edge count.
        // Each edge is EDGE_FIELD_COUNT ints: [0] type, [1] name, [2] offset of the target node.
        for(int idx = 0; idx < nodeCount; ++idx) {
            int flattenedNodeIndex = idx * 6;
            NodeType nodeType = NodeType.fromCode(flattenNodes[flattenedNodeIndex]);
            nodeTypes[idx] = nodeType;
            int edgeCount = flattenNodes[flattenedNodeIndex + 4];
            // Field names are the edge names in edge order, so field i of the node's type stands
            // for edge i. An unknown string index gives a placeholder instead of stopping the
            // load.
            String[] fieldNames = new String[edgeCount];

            for(int i = 0; i < edgeCount; ++i) {
                fieldNames[i] = this.resolveString(strings, flattenEdges[flattenedIndex + 1], idx, i);
                flattenedIndex += 3;
            }

            String name = isNamedType(nodeType) ? nodeType.myName : null;
            classNames[idx] = name;
            // Array nodes get no type and keep ID 0, which makes them arrays later. Named kinds
            // share deduplicated types under HeapNode, while each unnamed node gets its own mock
            // type under its kind's ID.
            if (nodeType != NodeType.Array) {
                typeIds[idx] = name != null ? typeRegistry.register(heapNodeClassId, name, fieldNames) : typeRegistry.registerMock(constructorTypeIds.get(nodeType), fieldNames);
            }
        }

        // Node IDs start right after the last type ID. The third pass addresses node idx as
        // nodeIdStart + idx, which matches the IDs the second pass draws only while nothing else
        // takes from the counter in between.
        int nodeIdStart = nextId.getValue();
        // The first argument is the highest node ID that will be handed out.
        HeapStorage storage = new HeapStorage(nodeIdStart + nodeCount - 1, new TypeSignatures(8), ByteOrder.BIG_ENDIAN, arrayPool);
        typeRegistry.populate(storage);
        ArrayList<HeapReference> rootReferences = new ArrayList<>();
        ObfuscationMapper config = session.getConfig();
        // HeapNode is the parent of the object array class and of each Node_<kind> class, such as
        // Node_Closure, while Class sits under Object; every name goes through
        // MappedClassName.remap with the session config.
        this.addSyntheticNode(config, storage, heapNodeClassId, 0, "HeapNode");
        this.addSyntheticNode(config, storage, objectClassId, 0, JavaClassNames.objectClass());
        this.addSyntheticNode(config, storage, objectArrayClassId, heapNodeClassId, JavaClassNames.objectArrayClass());
        this.addSyntheticNode(config, storage, classClassId, objectClassId, JavaClassNames.classClass());
        constructorTypeIds.forEachEntry((ObjectIntProcedure<NodeType>) (nodeType, typeId) -> {
            this.addSyntheticNode(config, storage, typeId, heapNodeClassId, "Node_" + nodeType.myName);
            return true;
        });

        int objectId;
        // Every ID below nodeIdStart is a class; each one gets the Class class as its reference
        // and is added as a SYSTEM_CLASS root.
        for(objectId = 1; objectId < nodeIdStart; ++objectId) {
            storage.setRefs(objectId, classClassId);
            rootReferences.add(new HeapReference(objectId, GcRootType.SYSTEM_CLASS, 0, 0, 0));
        }

        int[] registeredTypeIds = typeRegistry.collectIds();

        for (int registeredTypeId : registeredTypeIds) {
            storage.getClassRecord(registeredTypeId).store(storage);
        }

        String[] nodeNames = new String[nodeCount];
        EdgeTypeTable edgeTypeTable = new EdgeTypeTable();
        flattenedIndex = 0;

        for(int idx = 0; idx < nodeCount; ++idx) {
            int flattenedNodeIndex = idx * 6;
            objectId = nextId.getAndIncrement();
            String name = strings[flattenNodes[flattenedNodeIndex + 1]];
            nodeNames[idx] = name;
            // The node named "(GC roots)" joins the system classes as a HELD_BY_JVM root
            // reference.
            if ("(GC roots)".equals(name)) {
                rootReferences.add(new HeapReference(objectId, GcRootType.HELD_BY_JVM, 0, 0, 0));
            }

            int objectSize = flattenNodes[flattenedNodeIndex + 3];
            int stackSlotCount = flattenNodes[flattenedNodeIndex + 4];
            int typeId = typeIds[idx];
            // Size is clamped to at least 1. Array nodes, whose type ID stayed 0, become object
            // arrays of the fixed object array class.
            if (typeId > 0) {
                storage.addObject(objectId, typeId, 0, Math.max(objectSize, 1), stackSlotCount);
            } else {
                storage.addArray(objectId, objectArrayClassId, 0, (long)Math.max(objectSize, 1), stackSlotCount);
            }

            for(int edgeIdx = 0; edgeIdx < stackSlotCount; ++edgeIdx) {
                EdgeType edgeType = EdgeType.fromCode(flattenEdges[flattenedIndex]);
                int targetOffset = flattenEdges[flattenedIndex + 2];
                edgeTypeTable.setType(objectId, edgeIdx, edgeType);
                // The target offset is a position in the flat nodes array, so dividing by 6 gives
                // the target's node index; offset 18 means node 3, with ID nodeIdStart + 3. Edge i
                // goes into slot 1 + i, which is what findNamedEdgeTarget and
                // SnapshotView.getEdgeType expect.
                storage.setReference(objectId, nodeIdStart + targetOffset / 6, 1 + edgeIdx);
                flattenedIndex += 3;
            }
        }

        storage.flush();
        HashMap<String, ClassName> classNameTable = new HashMap<>();

        for(int idx = 0; idx < nodeCount; ++idx) {
            if (nodeTypes[idx] != NodeType.Array) {
                objectId = nodeIdStart + idx;
                String varName = classNames[idx];
                // Only unnamed kinds arrive here with null; named kinds already hold their kind's
                // name.
                if (varName == null) {
                    // Take the class name from the first named constructor along the prototype chain.
                    int constructorNodeId;
                    // The walk stops when a node's type has no __proto__ field, because
                    // findNamedEdgeTarget then returns 0.
                    for(int currentNodeId = this.findNamedEdgeTarget(storage, objectId, "__proto__"); currentNodeId > 0; currentNodeId = this.findNamedEdgeTarget(storage, currentNodeId, "__proto__")) {
                        constructorNodeId = this.findNamedEdgeTarget(storage, currentNodeId, "constructor");
                        if (constructorNodeId > 0) {
                            String constructorName = nodeNames[constructorNodeId - nodeIdStart];
                            if (!Strings.isEmpty(constructorName)) {
                                varName = constructorName;
                                break;
                            }
                        }
                    }

                    // Fallbacks in order: the node's own name, then its kind's name, such as
                    // Object.
                    if (Strings.isEmpty(varName)) {
                        varName = nodeNames[idx];
                    }

                    if (Strings.isEmpty(varName)) {
                        varName = nodeTypes[idx].myName;
                    }

                    classNames[idx] = varName;
                }

                // Nodes that resolve to the same text share one ClassName, whose index is its
                // position in classes.
                ClassName cn = classNameTable.get(varName);
                if (cn == null) {
                    cn = new ClassName(MappedClassName.remap(config, varName), this.classes.size(), 0);
                    this.classes.add(cn);
                    classNameTable.put(varName, cn);
                }

                // The resolved name is set on the node's own record; the type classes themselves
                // are all named Mock.
                ClassMetadata classMetadata = storage.getNodeRecord(objectId);
                classMetadata.setClassName(cn);
                classMetadata.store(storage);
            }
        }

        storage.flush();
        // The view receives classNames as its fourth array, and SnapshotView serves that array
        // through getEdgeName.
        Heap heap = new Heap(file, storage, session.getContext(), session.getBuffers(), new SnapshotView(nodeIdStart, nodeTypes, nodeNames, classNames, edgeTypeTable), this.collectMarkedIds(storage), rootReferences.toArray(new HeapReference[0]), OopsMode._64_BIT_FULL, this.classes, new FrameStack(), false, arrayPool);
        this.memPart = heap;
    }

    /**
     * Finds the edge name among the fields of the node's type; because field i is edge i, slot 1 +
     * i holds that edge's target. Returns 0 when the type has no such field.
     */
    private int findNamedEdgeTarget(HeapStorage storage, int nodeId, String edgeName) {
        ClassMetadata metadata = Preconditions.requireNonNull(storage.getNodeRecord(nodeId));
        int fieldOffset = metadata.indexOfField(edgeName);
        return fieldOffset < 0 ? 0 : storage.getReference(nodeId, 1 + fieldOffset);
    }

    /**
     * An index at or past the end of the table is logged with its node and edge position and
     * replaced by text such as "<unknown index 99>".
     */
    private @NotNull String resolveString(@NotNull String[] strings, int nameOrIndex, int nodeIndex, int edgeIndex) {
        String name;
        if (nameOrIndex >= strings.length) {
            Logger2.warn("Cannot get edge name because of unknown index to string table: node=" + nodeIndex + " i=" + edgeIndex + " nameOrIndex=" + nameOrIndex + " strings.length=" + strings.length);
            name = "<unknown index " + nameOrIndex + ">";
        } else {
            name = strings[nameOrIndex];
        }

        return name;
    }

    /**
     * Defines a class with no fields under the given parent, with the name mapped through the
     * session config.
     */
    private void addSyntheticNode(@NotNull ObfuscationMapper config, HeapStorage storage, int typeId, int parentTypeId, @NotNull String name) {
        storage.defineNamedClass(false, typeId, parentTypeId, MappedClassName.remap(config, name), 0, 1, 1, FieldRef.EMPTY, FieldRef.EMPTY, ArrayUtil.EMPTY_INTS, FieldRef.EMPTY, ArrayUtil.EMPTY_CHARS, ArrayUtil.EMPTY_INTS, FieldRef.EMPTY, ArrayUtil.EMPTY_INTS, ArrayUtil.EMPTY_CHARS, ArrayUtil.EMPTY_INTS, ArrayUtil.EMPTY_INTS, this.classes);
    }

    /**
     * Scans IDs 1 to objectCount - 1 and keeps, in ascending order, those that storage reports as
     * marked.
     */
    private int[] collectMarkedIds(@NotNull HeapStorage storage) {
        IntList list = new IntList();

        for(int i = 1; i < storage.objectCount(); ++i) {
            if (storage.isMarked(i)) {
                list.add(i);
            }
        }

        return list.toArray();
    }

    /**
     * Plain prefix test: leading whitespace or a different key order makes it return false.
     */
    public static boolean isSnapshotJson(String json) {
        return json.startsWith("{\"snapshot\":{\"meta\":{\"node_fields\":");
    }

    /**
     * Named kinds use their own name as the class name and share deduplicated types; the four
     * unnamed kinds get mock types and a name found later along the prototype chain. A new
     * constant with no case here throws UnexpectedValueException.
     */
    private static boolean isNamedType(@NotNull NodeType nodeType) {
        switch (nodeType) {
            case Object:
            case Closure:
            case Native:
            case Hidden:
                return false;
            case Array:
            case String:
            case Synthetic:
            case RegExp:
            case ConsString:
            case SlicedString:
            case Code:
            case HeapNumber:
            case Symbol:
            case BigInt:
                return true;
            default:
                throw new UnexpectedValueException(nodeType);
        }
    }

    public @NotNull Heap getMemPart() {
        return this.memPart;
    }
}
