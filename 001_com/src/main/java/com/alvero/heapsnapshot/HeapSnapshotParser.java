/*
 * Converts a JSON heap snapshot into a HeapStorage graph and wraps it in a HeapMemory. The first
 * pass over the node records collects the edge names of each node and registers edge-type classes.
 * Storage is then allocated, and synthetic base and node-type classes are added as roots. The
 * second pass adds every node as an object and every edge as a reference. The third pass resolves
 * a class name per node, following the __proto__/constructor chain where needed, and groups nodes
 * into ClassInfo entries. Node ids come from one allocator, so every id handed out before
 * nodesStartId is a synthetic class.
 */
package com.alvero.heapsnapshot;

import util.collections.IntArrayList;
import app.hash.IntIntMap;
import app.hash.ObjectIntMap;

import com.alvero.util2.Checks;
import com.alvero.annotations.NotNull;
import com.alvero.snapshot.ClassSet;
import com.alvero.heap.appcontext.AddressMode;
import com.alvero.heap.appcontext.ClassInfo;
import com.alvero.appcontext.ClassModel;
import com.alvero.appcontext.DotNetTypeNames;
import com.alvero.appcontext.HeapMemory;
import com.alvero.heap.appcontext.HeapStorage;
import com.alvero.heap.appcontext.IdLayout;
import com.alvero.heap.appcontext.SyntheticNode;
import com.alvero.heap.appcontext.SyntheticNodeType;
import com.alvero.heap.core.ReadOptions;
import com.alvero.objects.ObjectContext;
import com.alvero.objects.ObjectField;
import com.alvero.objects.ObjectRef;
import com.alvero.util2.ArrayUtils;
import com.alvero.support.FileUtils;
import com.alvero.laf.metal.ProgressListener;
import com.alvero.util.StringUtil;
import com.alvero.support.UnexpectedValueException;
import com.alvero.util2.log.Log;

import java.io.File;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;

public final class HeapSnapshotParser {

    /**
     * Only offsets 0 (type), 1 (name string index), 3 (self size) and 4 (edge count) of a node
     * record are read. An edge record holds its type, its name string index and the offset of the
     * target node in the flat nodes array.
     */
    public static final int NODE_FIELD_COUNT = 6;
    public static final int EDGE_FIELD_COUNT = 3;

    static final int FIRST_NODE_INDEX = 1;
    /**
     * Returned by findChildNode when no edge matches, and passed as the parent of classes that
     * have none.
     */
    static final int NO_NODE_INDEX = 0;

    @NotNull
    private final HeapMemory snapshot;

    /**
     * Every ClassInfo created here; each entry's index equals its position, and the list is shared
     * with defineNamedClass and HeapMemory.
     */
    @NotNull
    private final ArrayList<ClassInfo> groups = new ArrayList<>();

    public HeapSnapshotParser(@NotNull File file, @NotNull ClassSet classSet, final @NotNull ReadOptions options) {
        String json = FileUtils.readText(file);
        JsonSnapshotReader reader = new JsonSnapshotReader(json);
        int nodesCount = reader.nodeCount;

        int[] nodeFields = reader.nodeFields;
        int[] edgeFields = reader.edgeFields;
        String[] strings = reader.strings;

        // allocate ids
        ProgressListener idAllocator = new ProgressListener(1);
        // These four ids are taken first and in this order; heapNodeType later parents the
        // node-type classes and the named edge-type classes.
        int objectType = idAllocator.nextId();
        int objectArrayType = idAllocator.nextId();
        int typeType = idAllocator.nextId();
        int heapNodeType = idAllocator.nextId();

        ObjectIntMap<NodeType> nodeTypeId = new ObjectIntMap<>();
        for (NodeType nodeType : NodeType.values()) {
            // Only Object, Closure, Native and Hidden get a class id of their own; it becomes the
            // parent of their mock edge classes.
            if (!isValueType(nodeType)) {
                nodeTypeId.put(nodeType, idAllocator.nextId());
            }
        }

        // generate edge types
        String[] classNames = new String[nodesCount];
        NodeType[] nodeTypes = new NodeType[nodesCount];
        // Stays 0 for array nodes, which tells the second pass to use objectArrayType.
        int[] edgeTypes = new int[nodesCount];
        EdgeTypeRegistry edgeTypeRegistry = new EdgeTypeRegistry() {
            @Override
            int allocateId() {
                return idAllocator.nextId();
            }
        };

        // Running offset into edgeFields. The edges of all nodes lie back to back in node order,
        // so it advances by EDGE_FIELD_COUNT per edge across node boundaries.
        int ei = 0;
        for (int ni = 0; ni < nodesCount; ++ni) {
            int i = ni * NODE_FIELD_COUNT;
            NodeType nodeType = NodeType.fromCode(nodeFields[i]);
            nodeTypes[ni] = nodeType;
            int nodeFieldCount = nodeFields[i + 4];

            String nodeName = null;
            String[] edgeNames = new String[nodeFieldCount];
            for (int j = 0; j < nodeFieldCount; ++j, ei += EDGE_FIELD_COUNT) {
                edgeNames[j] = getEdgeName(strings, edgeFields[ei + 1], ni, j);
            }

            // Value-type nodes take their node type's name as class name, so for example all
            // Strings with the same edge names share one class. Other nodes keep null here and are
            // named in the third pass.
            if (isValueType(nodeType)) {
                nodeName = nodeType.getName();
            }

            classNames[ni] = nodeName;

            // Arrays register nothing, because their element edges vary from node to node.
            if (nodeType.equals(NodeType.Array)) {
                // for array edges, edgeType is shared and assigned to Object Array type
                // otherwise, individual types are created
            } else {
                // generate edge type
                if (nodeName != null) {
                    // Example: two String nodes with edges ["first","second"] receive the same id,
                    // while two Object nodes with those same edges receive distinct mock ids.
                    edgeTypes[ni] = edgeTypeRegistry.registerEdgeType(heapNodeType, nodeName, edgeNames);
                } else {
                    edgeTypes[ni] = edgeTypeRegistry.registerMockEdgeType(nodeTypeId.get(nodeType), edgeNames);
                }
            }
        }

        // Nothing else is allocated between here and the second pass, so node ordinal ni always
        // gets id nodesStartId + ni.
        int nodesStartId = idAllocator.peekNextId();

        // allocate storage
        HeapStorage heapGraph = new HeapStorage(
                nodesStartId + nodesCount - 1,
                new IdLayout(8),
                ByteOrder.BIG_ENDIAN,
                options
        );
        // The edge-type classes must exist before objects refer to them as their class.
        edgeTypeRegistry.defineEdgeTypes(heapGraph);

        // add synthetic objects
        ArrayList<SyntheticNode> roots = new ArrayList<>();

        ObjectContext acc = classSet.getObjectContext();
        // Parent chain: HeapNode and Object have no parent, the object array type sits under
        // HeapNode, and the type type sits under Object.
        addSyntheticNode(acc, heapGraph, heapNodeType, NO_NODE_INDEX, "HeapNode");
        addSyntheticNode(acc, heapGraph, objectType, NO_NODE_INDEX, DotNetTypeNames.objectTypeName());
        addSyntheticNode(acc, heapGraph, objectArrayType, heapNodeType, DotNetTypeNames.objectArrayTypeName());
        addSyntheticNode(acc, heapGraph, typeType, objectType, DotNetTypeNames.typeTypeName());

        // add synthetic classes for node types
        nodeTypeId.forEachEntry((type, id) -> {
            // Each non-value node type gets a class named, for example, "Node_Closure" under
            // HeapNode.
            addSyntheticNode(acc, heapGraph, id, heapNodeType, "Node_" + type.getName());
            return true;
        });

        // register all type objects as synthetic roots
        for (int primitiveType = FIRST_NODE_INDEX; primitiveType < nodesStartId; ++primitiveType) {
            heapGraph.setObjectClass(primitiveType, typeType);
            roots.add(new SyntheticNode(primitiveType, SyntheticNodeType.SYNTHETIC, 0, 0, 0));
        }

        // link edge type classes
        for (int edgeType : edgeTypeRegistry.getEdgeTypeIds()) {
            heapGraph.getClassModel(edgeType).link(heapGraph);
        }

        // add standard nodes
        int nodeStart = nodesStartId;
        String[] nodeNames = new String[nodesCount];
        EdgeTypeTable edgeNameTypes = new EdgeTypeTable();
        int edgesOffset = 0;
        for (int ni = 0; ni < nodesCount; ++ni) {
            int i = ni * NODE_FIELD_COUNT;
            int id = idAllocator.nextId();
            // Name string index at offset 1 of the node record.
            String name = strings[nodeFields[i + 1]];
            nodeNames[ni] = name;
            // The node named "(GC roots)" becomes the GC_ROOTS root of the graph.
            if ("(GC roots)".equals(name)) {
                roots.add(new SyntheticNode(id, SyntheticNodeType.GC_ROOTS, 0, 0, 0));
            }

            int selfSize = nodeFields[i + 3];
            int edgesCount = nodeFields[i + 4];

            int type = edgeTypes[ni];
            if (type > 0) {
                // Self size is clamped to at least 1, so a record with size 0 is stored with size
                // 1.
                heapGraph.addObject(id, type, 0, Math.max(selfSize, 1), edgesCount);
            } else {
                // Object Array
                heapGraph.addObject(id, objectArrayType, 0, Math.max(selfSize, 1), edgesCount);
            }

            for (int edgeIndex = 0; edgeIndex < edgesCount; ++edgeIndex, edgesOffset += EDGE_FIELD_COUNT) {
                EdgeType edgeType = EdgeType.fromCode(edgeFields[edgesOffset]);
                int toNode = edgeFields[edgesOffset + 2];
                edgeNameTypes.setEdgeType(id, edgeIndex, edgeType);
                // toNode is an offset into the flat nodes array, so dividing by 6 gives the
                // ordinal; for example 18 becomes ordinal 3, id nodeStart + 3. Reference slots are
                // 1-based.
                heapGraph.setReference(id, nodeStart + (toNode / NODE_FIELD_COUNT), edgeIndex + 1);
            }
        }

        // This runs before the class-resolution pass, which reads references back through
        // findChildNode.
        heapGraph.flush();

        // link classes
        HashMap<String, ClassInfo> groupInfos = new HashMap<>();
        for (int ni = 0; ni < nodesCount; ++ni) {
            NodeType nodeType = nodeTypes[ni];
            // Arrays keep objectArrayType and get no group of their own.
            if (nodeType.equals(NodeType.Array)) continue;
            int id = ni + nodeStart;

            String objectClass = classNames[ni];
            // The value is null only for non-value node types, since value types were named in the
            // first pass.
            if (objectClass == null) {
                // pure JS object, discover type
                int prototypeId = findChildNode(heapGraph, id, "__proto__");
                while (prototypeId > NO_NODE_INDEX) {
                    int constructorId = findChildNode(heapGraph, prototypeId, "constructor");
                    if (constructorId > NO_NODE_INDEX) {
                        String constructorName = nodeNames[constructorId - nodeStart];
                        if (!StringUtil.isEmpty(constructorName)) {
                            // non-anonymous constructor
                            objectClass = constructorName;
                            break;
                        }
                    }
                    prototypeId = findChildNode(heapGraph, prototypeId, "__proto__");
                }

                // Fallbacks in order: the node's own name, then the node type's name.
                if (StringUtil.isEmpty(objectClass)) {
                    objectClass = nodeNames[ni];
                }
                if (StringUtil.isEmpty(objectClass)) {
                    objectClass = nodeType.getName();
                }

                classNames[ni] = objectClass;
            }

            // One ClassInfo per distinct class name, numbered in order of first appearance; for
            // example the first "Point" gets index 0.
            ClassInfo groupInfo = groupInfos.get(objectClass);
            if (groupInfo == null) {
                groupInfo = new ClassInfo(ObjectRef.create(acc, objectClass), groups.size(), 0);
                groups.add(groupInfo);
                groupInfos.put(objectClass, groupInfo);
            }
            // Class models are shared only by value-type nodes with equal names, which also share
            // a class name, and mock models are per node, so each model receives exactly one
            // group.
            ClassModel classModel = heapGraph.getObjectClassModel(id);
            classModel.setClassInfo(groupInfo);

            classModel.link(heapGraph);
        }

        heapGraph.flush();

        // The raw node names go into HeapGraph's edgeNames slot and the resolved class names go
        // into its nodeNames slot.
        snapshot = new HeapMemory(
                file,
                heapGraph,
                classSet.getOptions(),
                classSet.getViewParameters(),
                new com.alvero.heapsnapshot.HeapGraph(nodeStart, nodeTypes, nodeNames, classNames, edgeNameTypes),
                collectMarkedNodes(heapGraph),
                roots.toArray(new SyntheticNode[0]),
                AddressMode._64_BIT_FULL,
                groups,
                new IntIntMap(),
                false,
                options
        );
    }

    private int findChildNode(HeapStorage heapGraph, int root, String name) {
        // Edge names are the field names of the object's edge-type class, so the field position
        // locates the edge, and adding one converts it to a 1-based reference slot.
        int index = Checks.notNull(heapGraph.getObjectClassModel(root)).indexOfInstanceField(name);
        if (index < 0) {
            return NO_NODE_INDEX;
        }
        return heapGraph.getReference(root, index + 1);
    }

    @NotNull
    private String getEdgeName(@NotNull String[] strings, int nameIndex, int nodeI, int iEdge) {
        String edgeName;
        // An out-of-range index logs a warning and yields a placeholder name such as "<unknown
        // index 99>" rather than failing the whole parse.
        if (nameIndex >= strings.length) {
            Log.warn("Cannot get edge name because of unknown index to string table: node=" + nodeI + " i=" + iEdge + " nameOrIndex=" + nameIndex + " strings.length=" + strings.length);
            edgeName = "<unknown index " + nameIndex + ">";
        } else {
            edgeName = strings[nameIndex];
        }
        return edgeName;
    }

    private void addSyntheticNode(@NotNull ObjectContext acc, HeapStorage heapGraph, int id, int parentType, @NotNull String name) {
        // Defines a class with no fields and adds its ClassInfo to groups through the last
        // argument.
        heapGraph.defineNamedClass(false,
                id,
                parentType,
                ObjectRef.create(acc, name),
                0,
                1,
                1,
                ObjectField.EMPTY_ARRAY,
                ObjectField.EMPTY_ARRAY,
                ArrayUtils.EMPTY_INT_ARRAY,
                ObjectField.EMPTY_ARRAY,
                ArrayUtils.EMPTY_LONG_ARRAY,
                ArrayUtils.EMPTY_INT_ARRAY,
                ObjectField.EMPTY_ARRAY,
                ArrayUtils.EMPTY_INT_ARRAY,
                ArrayUtils.EMPTY_LONG_ARRAY,
                ArrayUtils.EMPTY_INT_ARRAY,
                ArrayUtils.EMPTY_INT_ARRAY,
                groups
        );
    }

    @NotNull
    private int[] collectMarkedNodes(@NotNull HeapStorage heapGraph) {
        IntArrayList marks = new IntArrayList();
        // Scans every id from 1 up to the storage limit and keeps those that the storage reports
        // as marked.
        for (int i = 1; i < heapGraph.getIdLimit(); ++i) {
            if (heapGraph.isMarked(i)) {
                marks.add(i);
            }
        }
        return marks.toArray();
    }

    private static boolean isValueType(@NotNull NodeType nodeType) {
        // All fourteen constants are listed, so the default branch can only be reached by a
        // constant added later.
        switch (nodeType) {
            case Array:
            case String:
            case RegExp:
            case ConsString:
            case SlicedString:
            case Code:
            case HeapNumber:
            case Symbol:
            case BigInt:
            case Synthetic:
                return true;
            case Object:
            case Closure:
            case Native:
            case Hidden:
                return false;
            default:
                throw new UnexpectedValueException(nodeType);
        }
    }

    public static boolean startsWithSnapshotHeader(String str) {
        // Detects the format from a fixed text prefix without parsing, which requires compact JSON
        // whose first keys are snapshot, meta and node_fields.
        return str.startsWith("{\"snapshot\":{\"meta\":{\"node_fields\":");
    }

    @NotNull
    public HeapMemory getMemPart() {
        return snapshot;
    }

}
