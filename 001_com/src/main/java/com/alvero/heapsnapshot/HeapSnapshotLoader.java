/*
 * Loads a heap snapshot JSON file, made of flat nodes and edges arrays plus a string table, into a
 * DataWriter-backed HeapSnapshot whose objects are the snapshot nodes. One shared Counter hands
 * out object indices in a fixed order: four fixed class objects, one class per non-leaf NodeType,
 * the registered node types, then one index per node, so node i lands at firstNodeIndex + i. The
 * constructor makes three passes over the nodes. The first registers a type per node from its edge
 * names, the second writes each node as an instance with its edges as references, and the third
 * names each non-array node by following __proto__ and constructor edges. The resulting
 * SnapshotView lets node types, strings, names and edge types be read back by object index.
 */
package com.alvero.heapsnapshot;

import com.alvero.graph.ProfilingContext;
import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.ClassName;
import com.alvero.alloc.ClassNames;
import com.alvero.alloc.DataWriter;
import com.alvero.alloc.GcRootType;
import com.alvero.allocation.OopsMode;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.JavaTypes;
import com.alvero.alloc.RootSignature;
import com.alvero.core.snapshot.IntArrayPool;
import app.hash.IntBuffer;
import app.hash.IntIntMap;
import app.hash.ObjectIndexMap;
import app.hash.ObjectIntProcedure;
import com.alvero.reference.ClassRef;
import com.alvero.reference.ClassResolver;
import com.alvero.reference.FieldRef;
import com.alvero.util2.ArrayUtils;
import com.alvero.util2.Checks;
import com.alvero.util2.Counter;
import com.alvero.support.FileUtils;
import com.alvero.support.StringUtils;
import com.alvero.util2.UnsupportedOsException;
import com.alvero.util2.log.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public final class HeapSnapshotLoader {
  @NotNull
  private final HeapSnapshot memPart;
  @NotNull
  private final ArrayList<ClassName> stringObjects;
  /**
   * Each node takes six ints in the nodes array; this loader reads the type code at offset 0, the
   * name string index at 1, the size at 3 and the edge count at 4.
   */
  public static final int NODE_FIELD_COUNT = 6;
  /**
   * Each edge takes three ints: the type code, a name or string index, and the target node's
   * offset into the nodes array.
   */
  public static final int EDGE_FIELD_COUNT = 3;
  static final int ID_STEP = 1;
  static final int NO_ID = 0;

  /**
   * Matches only when the text opens with the snapshot meta block with node_fields first and no
   * whitespace in between.
   */
  public static boolean isSnapshotHeader(String headSnippet) {
    return headSnippet.startsWith("{\"snapshot\":{\"meta\":{\"node_fields\":");
  }

  public HeapSnapshotLoader(@NotNull File file, @NotNull ProfilingContext context,
    @NotNull final IntArrayPool pool) {
    stringObjects = new ArrayList<ClassName>();
    String string = FileUtils.readText(file);
    SnapshotJsonReader jsonReader = new SnapshotJsonReader(string);
    int nodeCount = jsonReader.nodeCount;
    int[] nodeFields = jsonReader.nodeFields;
    int[] edgeFields = jsonReader.edgeFields;
    String[] stringTable = jsonReader.strings;
    final Counter counter = new Counter(ID_STEP);
    // These four are the first indices the counter gives out, so they are the lowest in the
    // snapshot.
    int objectClassIndex = counter.next();
    int objectArrayClassIndex = counter.next();
    int classClassIndex = counter.next();
    int heapNodeClassIndex = counter.next();

    final ObjectIndexMap<NodeType> nodeClassIndices = new ObjectIndexMap<NodeType>();
    for (NodeType type : NodeType.values()) {
      // Only Object, Closure, Native and Hidden get a class per NodeType; leaf types are grouped
      // by name instead.
      if (isLeafType(type)) continue;

      nodeClassIndices.put(type, counter.next());
    }

    final String[] names = new String[nodeCount];
    NodeType[] types = new NodeType[nodeCount];
    int[] typeIndices = new int[nodeCount];
    AbstractTypeRegistry typeRegistry = new AbstractTypeRegistry() {
      @Override
      int nextIndex() {
        return counter.next();
      }
    };
    // edgeStart advances by each node's edge count times three, because edges are stored in node
    // order and the nodes array holds no offset into them.
    for (int i = 0, edgeStart = 0; i < nodeCount; i++) {
      int nodeStart = i * NODE_FIELD_COUNT;
      NodeType nodeType = NodeType.fromCode(nodeFields[nodeStart]);
      types[i] = nodeType;
      int nodeEdgeCount = nodeFields[nodeStart + 4];
      String[] edgeNames = new String[nodeEdgeCount];
      for (int ei = 0, edge = edgeStart; ei < nodeEdgeCount; ei++, edge += EDGE_FIELD_COUNT) {
        int nameOrIndex = edgeFields[edge + 1];
        // Edge names become the type's field names, so field slot ei later holds the target of
        // edge ei.
        edgeNames[ei] = edgeNameAt(stringTable, nameOrIndex, i, ei);
      }
      edgeStart += nodeEdgeCount * EDGE_FIELD_COUNT;
      final String name = isLeafType(nodeType) ? nodeType.myName : null;
      names[i] = name;
      // Array nodes get no registered type; their typeIndices entry stays 0, and they are later
      // written as instances of the object-array class.
      if (nodeType == NodeType.Array) {
        continue;
      }
      // Leaf nodes share one type per distinct name and edge-name list under the HeapNode class.
      // Every other node gets a mock type of its own, whose super is its NodeType's class.
      typeIndices[i] = name != null ?
        typeRegistry.getOrAddType(heapNodeClassIndex, name, edgeNames) :
        typeRegistry.addMockType(nodeClassIndices.get(nodeType), edgeNames);
    }

    // Once all types are registered, the next counter value is where nodes start. Node i becomes
    // index firstNodeIndex + i, and the writer is sized to hold the last node.
    int firstNodeIndex = counter.peekNext();
    int maxObjectIndex = firstNodeIndex + nodeCount - 1;
    final DataWriter writer = new DataWriter(maxObjectIndex, new JavaTypes(8), false, pool);

    // Type records are written first, because the linkHierarchy loop below reads them back by
    // index.
    typeRegistry.emitTypes(writer);

    final ArrayList<RootSignature> roots = new ArrayList<RootSignature>();

    final ClassResolver classResolver = context.getClock();
    addSyntheticNode(classResolver, writer, heapNodeClassIndex, 0, "HeapNode");
    addSyntheticNode(classResolver, writer, objectClassIndex, 0, ClassNames.objectClassName());
    addSyntheticNode(classResolver, writer, objectArrayClassIndex, heapNodeClassIndex, ClassNames.objectArrayClassName());
    addSyntheticNode(classResolver, writer, classClassIndex, objectClassIndex, ClassNames.classClassName());
    nodeClassIndices.forEachEntry((ObjectIntProcedure<NodeType>) (nodeType, type) -> {
      addSyntheticNode(classResolver, writer, type, heapNodeClassIndex, "Node_" + nodeType.myName);
      return true;
    });
    // Every index below the first node is a class-like object; each one is passed to setCount with
    // classClassIndex and registered as a system-class GC root.
    for (int i = 1; i < firstNodeIndex; i++) {
      writer.setCount(i, classClassIndex);
      roots.add(new RootSignature(i, GcRootType.SYSTEM_CLASS, 0, 0, 0));
    }

    for (int i : typeRegistry.getTypeIndices()) {
      writer.getObject(i).linkHierarchy(writer);
    }

    // nodesPage equals firstNodeIndex, and this pass takes node indices from the counter in node
    // order, so nodePosition is nodesPage + i.
    int nodesPage = firstNodeIndex;

    String[] nodeStrings = new String[nodeCount];
    EdgeTypeTable edgeTypeTable = new EdgeTypeTable();
    int edgesStart = 0;
    for (int i = 0; i < nodeCount; i++) {
      int nodeStart = NODE_FIELD_COUNT * i;
      int nodePosition = counter.next();
      String nodeString = stringTable[nodeFields[nodeStart + 1]];
      nodeStrings[i] = nodeString;
      // The node whose name is (GC roots) is registered as a root held by the JVM.
      if ("(GC roots)".equals(nodeString)) {
        roots.add(new RootSignature(nodePosition, GcRootType.HELD_BY_JVM, 0, 0, 0));
      }
      int nodeSize = nodeFields[nodeStart + 3];
      int edgeCount = nodeFields[nodeStart + 4];
      int klass = typeIndices[i];
      if (klass > 0) {
        // Size is raised to at least 1, so a node reported with size 0 is written with size 1.
        writer.addInstance(nodePosition, klass, 0, Math.max(nodeSize, 1), edgeCount);
      } else {
        // typeIndices is 0 only for Array nodes, which are written as object-array instances.
        writer.addInstance(nodePosition, objectArrayClassIndex, 0, Math.max(nodeSize, 1), edgeCount);
      }

      for (int ei = 0; ei < edgeCount; ei++) {
        int edgeTypeCode = edgeFields[edgesStart];
        EdgeType edgeType = EdgeType.fromCode(edgeTypeCode);

        int edgeTo = edgeFields[edgesStart + 2];
        // Edge types are stored zero-based per node, while the reference slot is 1 + ei;
        // SnapshotView.getEdgeType subtracts one to bridge the two.
        edgeTypeTable.setEdgeType(nodePosition, ei, edgeType);
        // edgeTo is an offset into the nodes array, so dividing by six gives the target node
        // number. For example, edgeTo 18 points to node 3, which is object index nodesPage + 3.
        writer.setRef(nodePosition, nodesPage + edgeTo / NODE_FIELD_COUNT, 1 + ei);

        edgesStart += EDGE_FIELD_COUNT;
      }
    }

    // References are flushed before the naming pass reads fields and refs back from the writer.
    writer.flush();

    HashMap<String, ClassName> name2class = new HashMap<String, ClassName>();

    for (int i = 0; i < nodeCount; i++) {
      if (types[i] == NodeType.Array) {
        continue;
      }
      int nodeId = nodesPage + i;
      String typeName = names[i];
      // A null name marks an Object, Closure, Native or Hidden node; leaf nodes already carry
      // their NodeType name.
      if (typeName == null) {
        // walk the prototype chain up to the first named constructor
        int proto = findPropertyIndex(writer, nodeId, "__proto__");
        while (proto > 0) {
          String klass;
          {
            int protodata = findPropertyIndex(writer, proto, "constructor");
            // The constructor edge's target is an object index, so subtracting nodesPage gives its
            // position in nodeStrings.
            klass = protodata > 0 ? nodeStrings[protodata - nodesPage] : null;
          }
          if (!StringUtils.isNullOrEmpty(klass)) {
            typeName = klass;
            break;
          }
          // The walk stops at the first non-empty constructor name, or when a prototype has no
          // __proto__ field, in which case findPropertyIndex returns 0.
          proto = findPropertyIndex(writer, proto, "__proto__");
        }
        // Fallbacks, in order: the node's own string from the string table, then its NodeType
        // name.
        if (StringUtils.isNullOrEmpty(typeName)) {
          typeName = nodeStrings[i];
        }
        if (StringUtils.isNullOrEmpty(typeName)) {
          typeName = types[i].myName;
        }
        names[i] = typeName;
      }

      // Each distinct type name gets one ClassName, indexed by the size of stringObjects when it
      // is created and shared by every node with that name.
      ClassName classInfo = name2class.get(typeName);
      if (classInfo == null) {
        classInfo = new ClassName(ClassRef.of(classResolver, typeName), stringObjects.size(), 0);
        stringObjects.add(classInfo);
        name2class.put(typeName, classInfo);
      }

      ClassInfo klass = writer.getObjectByIndex(nodeId);
      klass.setClassRef(classInfo);
      // Sets this node's class ref to the resolved name, then links its hierarchy again against
      // the writer.
      klass.linkHierarchy(writer);
    }

    writer.flush();

    // The writer, the marked array ids, the system-class and (GC roots) roots, and a SnapshotView
    // over the per-node arrays are all handed to the HeapSnapshot.
    this.memPart = new HeapSnapshot(file, writer, context.getState(),
      context.getSources(),
      new SnapshotView(nodesPage, types, nodeStrings, names, edgeTypeTable), collectMarked(writer),
      roots.toArray(new RootSignature[0]), OopsMode._64_BIT_FULL, stringObjects,
      new IntIntMap(), false, pool);
  }

  /**
   * Returns the object index held in the field called name on object of, or 0 when its type has no
   * such field. Field k is read from reference slot 1 + k, matching how edges were written, and a
   * missing object fails the check.
   */
  private int findPropertyIndex(DataWriter writer, int of, String name) {
    ClassInfo klass = writer.getObjectByIndex(of);
    if (klass == null) {
      Checks.fail();
    }
    int index = klass.indexOfField(name);
    if (index < 0) {
      return 0;
    }
    return writer.getRef(of, 1 + index);
  }

  @NotNull
  private String edgeNameAt(@NotNull String[] stringTable, int nameOrIndex, int i, int ei) {
    String edgeName;
    // An index past the end of the table is logged and replaced by a placeholder such as <unknown
    // index 500>, so loading goes on.
    if (nameOrIndex >= stringTable.length) {
      Log.error("Cannot get edge name because of unknown index to string table: node=" + i + " i=" + ei + " nameOrIndex=" + nameOrIndex + " strings.length=" + stringTable.length);
      edgeName = "<unknown index " + nameOrIndex + '>';
    } else {
      edgeName = stringTable[nameOrIndex];
    }
    return edgeName;
  }

  /**
   * Writes a field-less class object at id, with parent as its super index and its name resolved
   * through classResolver; HeapNode and Object are written with parent 0.
   */
  private void addSyntheticNode(@NotNull ClassResolver classResolver, DataWriter out,
    int id, int parent, @NotNull String name) {
    out.addObject(false, id, parent, ClassRef.of(classResolver, name), 0, 1, 1, FieldRef.EMPTY, FieldRef.EMPTY,
      ArrayUtils.EMPTY_INT_ARRAY, FieldRef.EMPTY, ArrayUtils.EMPTY_LONG_ARRAY, ArrayUtils.EMPTY_INT_ARRAY,
      FieldRef.EMPTY, ArrayUtils.EMPTY_INT_ARRAY, ArrayUtils.EMPTY_LONG_ARRAY, ArrayUtils.EMPTY_INT_ARRAY,
      ArrayUtils.EMPTY_INT_ARRAY, stringObjects);
  }

  /**
   * Scans each index from 1 up to the writer's capacity and keeps those the writer reports as
   * arrays.
   */
  private int[] collectMarked(@NotNull DataWriter writer) {
    IntBuffer seeked = new IntBuffer();
    for (int id = 1; id < writer.getCapacity(); id++) {
      if (writer.isArray(id)) {
        seeked.add(id);
      }
    }
    return seeked.toArray();
  }

  /**
   * Leaf types are the ones named by their NodeType alone; any NodeType not listed here throws
   * UnsupportedOsException.
   */
  private static boolean isLeafType(@NotNull NodeType type) {
    switch (type) {
      case Object:
      case Closure:
        return false;
      case ConsString:
      case SlicedString:
      case String:
      case Array:
      case RegExp:
      case Code:
      case HeapNumber:
      case Synthetic:
      case Symbol:
      case BigInt:
        return true;
      case Native:
      case Hidden:
        return false;
      default:
        throw new UnsupportedOsException(type);
    }
  }

  @NotNull
  public HeapSnapshot getMemPart() {
    HeapSnapshot part = memPart;
    return part;
  }
}
