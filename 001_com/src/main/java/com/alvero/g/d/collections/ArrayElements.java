/*
 * Maps collection class names to factories that build a reader for one class layout, and defines
 * the reader base type with its size and cursor entry points. A static initializer fills the
 * registry once, and each name gets the registry's size at insertion as its priority, so earlier
 * registrations rank higher. To pick a reader, create3 walks the names of a class and its
 * superclasses, asks each registered factory for a reader, and keeps the one with the lowest
 * priority. Readers then answer size and iteration queries against a heap snapshot by object
 * index, and return shared empty cursors for containers they cannot read.
 */
package com.alvero.g.d.collections;

import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.SuperChainNames;
import com.alvero.util2.Checks;
import com.alvero.support.StringUtils;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Registry of element readers for collection classes, keyed by class name.
 */
public abstract class ArrayElements {
  /**
   * Marks an offset whose field was not found, and doubles as the size result for a container
   * whose size cannot be read; the list and queue factories below also assign it to the offsets
   * they don't use.
   */
  static final int NO_INDEX = -1;

  /**
   * @return -1 (negative) iff size cannot be detected
   */
  public int size(@NotNull HeapSnapshot heap, int container) { return countEntries(heap, container); }

  /** {@link #size} under the name that the walkers implement; each reader overrides one of the two. */
  public int countEntries(@NotNull HeapSnapshot heap, int container) { return size(heap, container); }

  /**
   * Default cursor entry point. elementCursor and iterate both route through here, so overriding
   * either this or openCursor changes all four cursor names at once.
   */
  public @NotNull ArrayCursor iterator(@NotNull HeapSnapshot heap, int container) { return openCursor(heap, container); }

  /** {@link #iterator} under the name that the walkers implement; each reader overrides one of the two. */
  public @NotNull ArrayCursor openCursor(@NotNull HeapSnapshot heap, int container) { return iterator(heap, container); }

  public @NotNull ArrayCursor elementCursor(@NotNull HeapSnapshot heap, int container) { return iterator(heap, container); }

  public @NotNull ArrayCursor iterate(@NotNull HeapSnapshot heap, int container) { return iterator(heap, container); }

  //

  static class Registration {
    /**
     * Rank of this registration, where lower numbers win in create3. register sets it to the
     * registry size at insertion, so it follows the order of the register calls.
     */
    final int priority;
    @NotNull
    final ArrayElements.Factory2 factory;

    public Registration(int priority, @NotNull ArrayElements.Factory2 factory) {
      this.priority = priority;
      this.factory = factory;
    }
  }

  /**
   * Builds a reader for the given class layout. Returning null declines, and create3 then moves on
   * to the next registered name in the chain.
   */
  interface Factory2 {
    @Nullable
    ArrayElements create(@NotNull ClassInfo node);
  }

  /**
   * Holds class names and their registrations, filled only by register from the static
   * initializer. This declaration must stay above the static block, because static initializers
   * run in textual order and the map has to exist when registerAll runs.
   */
  private static final HashMap<String, Registration> registry = new HashMap<String, Registration>();

  /**
   * Scans every name of the class and its supers, builds a reader from each registered factory,
   * and keeps the reader with the smallest priority. Example: for a subclass of
   * java.util.Properties whose layout has no map field, the Properties factory returns null. If
   * Hashtable is among the names, its registration, made later and so with a larger priority, then
   * supplies the reader.
   */
  @Nullable
  public static ArrayElements create3(@NotNull SuperChainNames superChainNames, @NotNull ClassInfo node) {
    Registration value = null;
    ArrayElements element = null;

    for (String holder : superChainNames.getNames()) {
      Registration registration3 = registry.get(holder);

      if (registration3 == null) {
        continue;
      }

      ArrayElements createdElement = registration3.factory.create(node);
      if (createdElement == null) {
        continue;
      }

      // The comparison is strictly less-than, so on equal priority the name met earlier in the
      // chain keeps its reader.
      if (value == null) {
        value = registration3;
        element = createdElement;
      } else if (registration3.priority < value.priority) {
        value = registration3;
        element = createdElement;
      }
    }

    // Null when no name in the chain is registered, or when every matching factory declined.
    return element;
  }

  @Nullable
  public static ArrayElements create(@NotNull SuperChainNames superChainNames, @NotNull ClassInfo node) { return create3(superChainNames, node); }

  static {
    // Runs once at class initialization, so every name is registered before create or create3 can
    // run.
    registerAll();
  }

  /**
   * Registers each supported class name in a fixed order. That order sets the priorities, so
   * moving a call changes which reader wins when a class matches several names.
   */
  private static void registerAll() {

    // java.util collections

    register(new Factory2() {
      @Override
      public @Nullable ArrayElements create(@NotNull ClassInfo node) {
        // Properties is read through its map field. If the layout lacks that field the factory
        // declines, which lets another name in the chain provide the reader.
        ReferenceAccess map = new ReferenceAccess(node, "map");
        return map.getReferenceOffset() >= 0 ? map : null;
      }
    }, "java.util.Properties");

    register(ElementDataReader::new, "java.util.ArrayList");

    register(RangeAccess::new,
        "java.util.AbstractList$SubAbstractListRandomAccess", "java.util.ArrayList$SubList",
        "java.util.RandomAccessSubList");

    register(ArrayReader::new, "java.util.Arrays$ArrayList",
        "java.util.concurrent.CopyOnWriteArrayList");

    register(LinkedListAccess::new, "java.util.LinkedList");

    register(BackingMapWalker::new, "java.util.Collections$SetFromMap", "java.util.HashSet",
        "java.util.TreeSet");

    register(ArrayTableWalker::new, "java.util.HashMap", "java.util.Hashtable", "java.util.WeakHashMap");

    register(ConcurrentHashMapWalker::new,
        "java.util.concurrent.ConcurrentHashMap");

    register(SkipListWalker::new, "java.util.concurrent.ConcurrentSkipListMap");

    register(TreeMapAccess::new, "java.util.TreeMap");

    register(InterleavedArrayWalker::new,
        "java.util.IdentityHashMap");

    register(HashNodeWalker::new,
        "java.util.concurrent.ConcurrentHashMap$HashEntry",
        "java.util.concurrent.ConcurrentHashMap$Node",
        "java.util.HashMap$Entry",
        "java.util.HashMap$HashMapEntry", "java.util.HashMap$Node",
        "java.util.Hashtable$Entry",
        "java.util.Hashtable$HashtableEntry");

    register(new Factory2() {
      @Override
      public @Nullable ArrayElements create(@NotNull ClassInfo node) {
        // These offsets reach the walker unchecked, so a field missing from the layout arrives
        // there as a negative offset.
        int referentOffset = node.indexOfField("referent");
        int nextOffset = node.lastIndexOfField("next");
        int valueOffset = node.lastIndexOfField("value");

        return new HashNodeWalker(referentOffset, nextOffset, valueOffset);
      }
    }, "java.util.WeakHashMap$Entry");

    register(MapEntryAccess::new, "java.util.TreeMap$Entry",
        "java.util.TreeMap$Node",
        "java.util.concurrent.ConcurrentSkipListMap$Node");

    register(new Factory2() {
      @Override
      public @Nullable ArrayElements create(@NotNull ClassInfo node) {
        // The double-brace block is an instance initializer of an anonymous subclass. It runs
        // after the ElementDataReader constructor, so these assignments replace whatever offsets
        // the constructor set; for Vector the count comes from elementCount.
        return new ElementDataReader(node) {{
          elementDataOffset = node.indexOfField("elementData");
          sizeOffset = node.indexOfMethod("elementCount");
          firstIndexOffset = NO_INDEX;
          lastIndexOffset = NO_INDEX;
        }};
      }
    }, "java.util.Vector");

    register(new Factory2() {
      @Override
      public @Nullable ArrayElements create(@NotNull ClassInfo node) {
        return new ElementDataReader(node) {{
          // The backing array is looked up under either name, queue or elements, whichever the
          // layout has.
          elementDataOffset = node.indexOfAnyField("queue", "elements");
          sizeOffset = node.indexOfMethod("size");
          firstIndexOffset = NO_INDEX;
          lastIndexOffset = NO_INDEX;
        }};
      }
    }, "java.util.PriorityQueue");

    register(new Factory2() {
      @Override
      public @Nullable ArrayElements create(@NotNull ClassInfo node) {
        return new ElementDataReader(node) {{
          elementDataOffset = node.indexOfField("items");
          // Unlike the list readers, this one takes its bounds from the take and put index fields
          // and uses no size field.
          firstIndexOffset = node.indexOfMethod("takeIndex");
          lastIndexOffset = node.indexOfMethod("putIndex");
          sizeOffset = NO_INDEX;
        }};
      }
    }, "java.util.concurrent.ArrayBlockingQueue");

    register(LinkedListWalker::new, "java.util.concurrent.ConcurrentLinkedDeque",
        "java.util.concurrent.ConcurrentLinkedQueue",
        "java.util.concurrent.LinkedBlockingQueue",
        "java.util.concurrent.LinkedBlockingDeque");

    register(DequeLayout::create4, "java.util.ArrayDeque");

    // wrappers

    register(new Factory2() {
      @Override
      public @Nullable ArrayElements create(@NotNull ClassInfo node) {
        // The wrapped collection sits in field c, and WrapperReader hands size and iteration to
        // that collection's own reader.
        return new WrapperReader(node, "c");
      }
    }, "java.util.Collections$SynchronizedCollection", "java.util.Collections$UnmodifiableCollection");

    register(new Factory2() {
      @Override
      public @Nullable ArrayElements create(@NotNull ClassInfo node) {
        return new WrapperReader(node, "c") {{
          // Runs after the WrapperReader constructor and replaces the offset it found for c with
          // the offset of al.
          listOffset = node.indexOfField("al");
        }};
      }
    }, "java.util.concurrent.CopyOnWriteArraySet");

    register(new Factory2() {
      @Override
      public @Nullable ArrayElements create(@NotNull ClassInfo node) {
        return new ReferenceAccess(node, "m");
      }
    }, "java.util.Collections$SynchronizedMap", "java.util.Collections$UnmodifiableMap");

    // gnu trove

    register(HashMapAccess::new, "com.alvero.gnu.trove.THashMap",
        "com.alvero.gnu.trove.map.hash.THashMap");

    register(HashSetAccess::new, "com.alvero.gnu.trove.THashSet",
        "com.alvero.gnu.trove.set.hash.THashSet");

    {
      Factory2 createTObjectHashMapReader = new Factory2() {
        @Override
        public @Nullable ArrayElements create(@NotNull ClassInfo node) {
          // The answer is false for every map, whatever the layout holds, so no entry reports a
          // value.
          return new HashMapAccess(node) {
            @Override
            public boolean isValuePresent(@NotNull HeapSnapshot heap, int trove) {
              return false;
            }
          };
        }
      };
      Factory2 createLoadFactorReader = SizeFieldAccess::new;
      Factory2 createTObjectArrayHashMapReader = ArrayHashMapReader::new;
      Factory2 createMapWrapperReader = new Factory2() {
        @Override
        public @Nullable ArrayElements create(@NotNull ClassInfo node) {
          return new ReferenceAccess(node, "m");
        }
      };
      Factory2 createStackReader = new Factory2() {
        @Override
        public @Nullable ArrayElements create(@NotNull ClassInfo node) {
          // Accepts a field named c, list or _list as the wrapped collection.
          return new WrapperReader(node, "c", "list", "_list");
        }
      };

      // Each call registers the name twice: once with and once without the "com.alvero." prefix.
      // The inner loop covers all 7 × 7 = 49 primitive pairs for each map form.
      String[] prims = {"Byte", "Char", "Short", "Int", "Long", "Float", "Double"};
      for (String prim : prims) {
        register(createTObjectHashMapReader, "com.alvero.gnu.trove.TObject" + prim + "HashMap");
        register(createTObjectHashMapReader, "com.alvero.gnu.trove.map.hash.TObject" + prim + "HashMap");

        register(createTObjectArrayHashMapReader, "com.alvero.gnu.trove.T" + prim + "ObjectHashMap");
        register(createTObjectArrayHashMapReader, "com.alvero.gnu.trove.map.hash.T" + prim + "ObjectHashMap");

        register(createStackReader, "com.alvero.gnu.trove.impl.sync.TSynchronized" + prim + "Collection");
        register(createStackReader, "com.alvero.gnu.trove.impl.sync.TSynchronized" + prim + "List");
        register(createStackReader, "com.alvero.gnu.trove.impl.unmodifiable.TUnmodifiable" + prim + "Collection");
        register(createStackReader, "com.alvero.gnu.trove.impl.unmodifiable.TUnmodifiable" + prim + "List");
        register(createStackReader, "com.alvero.gnu.trove.stack.array.T" + prim + "ArrayStack");

        register(createMapWrapperReader, "com.alvero.gnu.trove.impl.sync.TSynchronized" + prim + "ObjectMap");
        register(createMapWrapperReader, "com.alvero.gnu.trove.impl.sync.TSynchronizedObject" + prim + "Map");
        register(createMapWrapperReader, "com.alvero.gnu.trove.impl.unmodifiable.TUnmodifiable" + prim + "ObjectMap");
        register(createMapWrapperReader, "com.alvero.gnu.trove.impl.unmodifiable.TUnmodifiableObject" + prim + "Map");

        register(createLoadFactorReader, "com.alvero.gnu.trove.T" + prim + "ArrayList");
        register(createLoadFactorReader, "com.alvero.gnu.trove.list.array.T" + prim + "ArrayList");
        register(createLoadFactorReader, "com.alvero.gnu.trove.T" + prim + "HashSet");
        register(createLoadFactorReader, "com.alvero.gnu.trove.set.hash.T" + prim + "HashSet");

        for (String prim2 : prims) {
          register(createLoadFactorReader, "com.alvero.gnu.trove.T" + prim + prim2 + "HashMap");
          register(createLoadFactorReader, "com.alvero.gnu.trove.map.hash.T" + prim + prim2 + "HashMap");
        }
      }
    }

    // .NET collections; the synchronized and read-only wrappers come first, so they win over the
    // collection classes they extend

    register(ArrayElements::createQueueReader, "System.Collections.Queue/SynchronizedQueue");
    register(ArrayElements::createSetReader, "System.Collections.Stack/SyncStack");
    register(ArrayElements::createListWrapperReader, "System.Collections.ArrayList/SyncArrayList",
        "System.Collections.ArrayList/ReadOnlyArrayList");
    register(ArrayElements::createPlainListReader, "System.Collections.ObjectModel.ReadOnlyCollection");
    register(ArrayElements::createTableMapReader, "System.Collections.Hashtable/SyncHashtable");
    register(ArrayElements::createUnderscoreListReader, "System.Collections.SortedList/SyncSortedList");

    register(LinkedListReader::new, "System.Collections.Concurrent.ConcurrentStack");
    register(SegmentedArrayReader::new, "System.Collections.Concurrent.ConcurrentQueue");
    register(ArrayElements::createCollectionReader, "System.Collections.Concurrent.BlockingCollection");

    register(MapLayout::new, "System.Collections.Generic.SortedDictionary");
    register(TreeNodeReader::new, "System.Collections.Generic.SortedSet", "System.Collections.Generic.TreeSet");
    // Non-generic and generic lists and stacks share one array-backed reader, built by
    // createArrayListReader.
    register(ArrayElements::createArrayListReader, "System.Collections.ArrayList",
        "System.Collections.Generic.List",
        "System.Collections.Stack",
        "System.Collections.Generic.Stack");
    register(ArrayQueueLayout::new, "System.Collections.Queue", "System.Collections.Generic.Queue");
    register(ArrayMapReader::new, "System.Collections.SortedList", "System.Collections.Generic.SortedList");
    register(ListReferences::new, "System.Collections.Generic.LinkedList");
    register(HashSetReader::new, "System.Collections.Generic.HashSet");
    register(HashBucketReferences::new, "System.Collections.Hashtable");
    register(ArrayElements::createMapEntryReader, "System.Collections.Concurrent.ConcurrentDictionary/Node");
    register(NodeListLayout::new, "System.Collections.Generic.PriorityQueue");
  }

  /**
   * Gives each name the current registry size as its priority, so as long as no name repeats,
   * priorities are distinct and rise in call order. Example: after 10 names,
   * com.alvero.gnu.trove.THashMap gets 10, and the recursive call then gives its shortened form
   * gnu.trove.THashMap priority 11.
   */
  static void register(@NotNull Factory2 factory, @NotNull String... classHolders) {
    for (String classHolder : classHolders) {
      Registration rv = new Registration(registry.size(), factory);
      // A name may be registered only once; a repeated name reaches Checks.fail.
      if (null != registry.put(classHolder, rv)) {
        Checks.fail();
      }

      if (classHolder.startsWith("com.alvero.")) {
        // also register the name without the "com.alvero." prefix
        register(factory, StringUtils.removePrefix(classHolder, "com.alvero."));
      }
    }
  }

  /** {@link #findFieldOffset} under the name the hash set reader calls. */
  static int getStaticRef(@NotNull HeapSnapshot heap, @NotNull String fieldName, int classObjectId) { return findFieldOffset(heap, fieldName, classObjectId); }

  /** Reads a static reference field, searching the class and then its superclasses. */
  static int findFieldOffset(@NotNull HeapSnapshot heap, @NotNull String fieldName, int classObjectId) {
    // Walks up the superclass chain until getSuperIndex yields 0. The first class that declares
    // the name wins, so a field in a subclass hides one of the same name further up.
    while (classObjectId != 0) {
      ClassInfo oci = heap.getClassInfo(classObjectId);

      int index = oci.indexOfStaticField(fieldName);
      if (index >= 0) {
        return heap.getRef(classObjectId, 5 + index);
      }

      classObjectId = oci.getSuperIndex();
    }

    // Returns 0 when no class in the chain declares the field, which callers cannot tell apart
    // from a field that holds null.
    return 0;
  }

  /**
   * Shared cursor for containers with nothing to read. moveNext is false from the first call, so
   * callers stop before reading current.
   */
  static final ArrayCursor EMPTY_ITERATOR = new ArrayCursor() {
    @Override
    public boolean moveNext() {
      return false;
    }

    @Override
    public int current() {
      return 0;
    }
  };

  /**
   * Entry form of the empty cursor, returned when a map's arrays or a tree's root cannot be read.
   */
  public static final EntryCursor EMPTY_ENTRY_ITERATOR = new EntryCursor() {
    @Override
    public boolean moveNext() {
      return false;
    }

    @Override
    public int current() {
      return 0;
    }

    @Override
    public int getKey() {
      return 0;
    }

    @Override
    public int getValue() {
      return 0;
    }
  };

  /** The empty cursors under the names that the walkers use. */
  static final ArrayCursor EMPTY_CURSOR = EMPTY_ITERATOR;
  public static final EntryCursor EMPTY_ENTRY_CURSOR = EMPTY_ENTRY_ITERATOR;
  static final ArrayCursor EMPTY = EMPTY_ITERATOR;
  static final EntryCursor EMPTY_ENTRIES = EMPTY_ENTRY_ITERATOR;

  //

  private static ArrayElements createMapEntryReader(ClassInfo node) {
    // Dictionary node: the key and value come from the m_key and m_value fields.
    return new MapEntryAccess(node, "m_key", "m_value");
  }

  /**
   * Used by list and stack classes whose backing array is named _items or _array, with the count
   * in _size; the two index offsets stay unused.
   */
  private static ArrayElements createArrayListReader(ClassInfo node) {
    return new ElementDataReader(node) {{
      elementDataOffset = node.indexOfAnyField("_items", "_array");
      sizeOffset = node.indexOfMethod("_size");
      firstIndexOffset = NO_INDEX;
      lastIndexOffset = NO_INDEX;
    }};
  }

  /**
   * Accepts either _collection or m_collection as the inner field.
   */
  private static ArrayElements createCollectionReader(ClassInfo node) {
    return new WrapperReader(node, "_collection", "m_collection");
  }

  private static ArrayElements createUnderscoreListReader(ClassInfo node) {
    return new ReferenceAccess(node, "_list");
  }

  private static ArrayElements createTableMapReader(ClassInfo node) {
    return new ReferenceAccess(node, "_table");
  }

  private static ArrayElements createPlainListReader(ClassInfo node) {
    return new WrapperReader(node, "list");
  }

  /**
   * Used for the synchronized and read-only ArrayList wrappers, which both hold the inner list in
   * _list.
   */
  private static ArrayElements createListWrapperReader(ClassInfo node) {
    return new WrapperReader(node, "_list");
  }

  private static ArrayElements createSetReader(ClassInfo node) {
    return new WrapperReader(node, "_s");
  }

  /**
   * The synchronized Queue wrapper keeps its inner queue in _q.
   */
  private static ArrayElements createQueueReader(ClassInfo node) {
    return new WrapperReader(node, "_q");
  }
}
