/*
 * Maps runtime collection class names to factories that build readers for each class's heap
 * layout, and picks one reader for a class. The static block fills the registry through register,
 * which ranks each class name by the registry size at that moment. create asks the factory of
 * every name in a NameSet and keeps the reader whose name was registered earliest. A reader gives
 * an element count and an int cursor over the elements of an object in a Heap. The reading methods
 * call each other in pairs and cycles, so a subclass overrides one method of each and the others
 * reach it.
 */
package com.alvero.g.d.collections;

import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;
import com.alvero.allocation.NameSet;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions;

import java.util.HashMap;

public abstract class CollectionAdapter {
  /**
   * Shared cursor for anything with no elements: advance always returns false, so index is not
   * meant to be read.
   */
  static final IntCursor EMPTY_CURSOR;
  /**
   * Entry form of the empty cursor, with key and value 0; readers also return it where an
   * IntCursor is expected.
   */
  public static final EntryCursor EMPTY_ENTRY;
  /**
   * Builds a reader for one class from its metadata, or returns null when the class lacks what the
   * reader needs; create then skips that name.
   */
  interface Factory2 {
    @Nullable2
    CollectionAdapter create(@NotNull ClassMetadata metadata);
  }
  /**
   * Pairs a factory with its rank; a lower order means it was registered earlier, and create
   * prefers it.
   */
  static class Registration {
    final int order;
    @NotNull
    final Factory2 factory;

    public Registration(int order0, @NotNull Factory2 factory0) {
      order = order0;
      factory = factory0;
    }
  }
  /**
   * Class name to registration; its initializer comes before the static block in the text and so
   * runs first, which lets register fill it.
   */
  private static final HashMap<String, Registration> registry = new HashMap<String, Registration>();
  /**
   * Count returned when the size cannot be read; TreeNodeTraversal also uses it as the value of
   * offsets not yet looked up.
   */
  static final int NONE = -1;

  static {
    // Registering only stores factories and calls none of them, so the empty cursors can still be
    // unassigned while this runs.
    registerBuiltins();

    EMPTY_CURSOR = new IntCursor() {
      public boolean advance() {
        return false;
      }

      public int index() {
        return 0;
      }
    };
    EMPTY_ENTRY = new EntryCursor() {
      public boolean advance() {
        return false;
      }

      public int index() {
        return 0;
      }

      @Override
      public int key() {
        return 0;
      }

      @Override
      public int value() {
        return 0;
      }
    };
  }

  /**
   * Among the adapters that accept the class, picks the one registered first.
   */
  @Nullable2
  public static CollectionAdapter forClass(@NotNull NameSet names, @NotNull ClassMetadata metadata) { return create(names, metadata); }

  @Nullable2
  public static CollectionAdapter create(@NotNull NameSet names, @NotNull ClassMetadata metadata) {
    // Keeps the candidate with the lowest order. Example: if names A (order 7) and B (order 3)
    // both get readers from their factories, B wins. A name with no registration, or whose factory
    // returns null, is skipped, and if none is left the result is null.
    CollectionAdapter best = null;
    Registration bestRegistration = null;

    for (String name : names.getNames()) {
      Registration r = registry.get(name);
      if (r == null) {
        continue;
      }
      CollectionAdapter candidate = r.factory.create(metadata);
      if (candidate == null) {
        continue;
      }

      if (best == null) {
        best = candidate;
        bestRegistration = r;
      } else {
        // Strictly lower, so on equal order the candidate found first stays.
        if (r.order < bestRegistration.order) {
          best = candidate;
          bestRegistration = r;
        }
      }
    }

    return best;
  }

  /** The element count, negative when it cannot be read; the readers implement count or indexOfNext. */
  public int count(@NotNull Heap heap, int p) { return indexOfNext(heap, p); }

  /**
   * Paired with count: each calls the other, so a subclass must override one of the two or the
   * call recurses without end.
   */
  public int indexOfNext(@NotNull Heap heap, int p) { return count(heap, p); }
  /** The readers implement iterate, enumerate or cursor; each hands on to the next. */
  @NotNull
  public IntCursor iterate(@NotNull Heap heap, int p) { return enumerate(heap, p); }

  @NotNull
  public IntCursor enumerate(@NotNull Heap heap, int p) { return cursor(heap, p); }

  /**
   * Another name for count; it reaches whichever of count or indexOfNext the subclass overrides.
   */
  public int sizeOf(@NotNull Heap heap, int p) { return count(heap, p); }

  @NotNull
  public IntCursor cursor(@NotNull Heap heap, int p) { return iterate(heap, p); }

  /**
   * Enters the iterate, enumerate, cursor cycle at iterate, so it yields what the subclass's
   * override in that cycle returns.
   */
  @NotNull
  public IntCursor elements(@NotNull Heap heap, int p) { return iterate(heap, p); }

  public int elementCount(@NotNull Heap heap, int p) { return count(heap, p); }

  @NotNull
  public IntCursor indices(@NotNull Heap heap, int p) { return iterate(heap, p); }

  /**
   * Order here decides ties in create: when two names both appear in a NameSet and both factories
   * succeed, the name registered earlier wins. Each class name's order is the registry size when
   * it is added, so java.util.Properties is 0, java.util.ArrayList is 1, and the three sublist
   * names are 2, 3 and 4.
   */
  private static void registerBuiltins() {
    // Returns null when the class has no map field, so create moves on to the other names in the
    // set.
    register(metadata -> {
      MapWrapper result = new MapWrapper(metadata, "map");
      return result.fieldIndex() >= 0 ? result : null;
    }, "java.util.Properties");
    register(ArrayListRefs::new, "java.util.ArrayList");
    register(SubListAdapter::new, "java.util.AbstractList$SubAbstractListRandomAccess", "java.util.ArrayList$SubList",
        "java.util.RandomAccessSubList");
    register(ObjectArrayRefs::new, "java.util.Arrays$ArrayList", "java.util.concurrent.CopyOnWriteArrayList");
    register(LinkedListEnumerator::new, "java.util.LinkedList");
    register(WrappedMapEnumerator::new, "java.util.Collections$SetFromMap", "java.util.HashSet", "java.util.TreeSet");
    register(ArrayListEnumerator::new, "java.util.HashMap", "java.util.Hashtable", "java.util.WeakHashMap");
    register(ConcurrentHashMapEnumerator::new, "java.util.concurrent.ConcurrentHashMap");
    register(SkipListEnumerator::new, "java.util.concurrent.ConcurrentSkipListMap");
    register(TreeMapAdapter::new, "java.util.TreeMap");
    register(ArrayTableEnumerator::new, "java.util.IdentityHashMap");
    register(HashNodeEntryProvider::new, "java.util.concurrent.ConcurrentHashMap$HashEntry",
        "java.util.concurrent.ConcurrentHashMap$Node", "java.util.HashMap$Entry",
        "java.util.HashMap$HashMapEntry", "java.util.HashMap$Node", "java.util.Hashtable$Entry",
        "java.util.Hashtable$HashtableEntry");
    // Same reader class as the entry names above, but built from the indexes of referent, next and
    // value instead of from the metadata.
    register(metadata -> new HashNodeEntryProvider(metadata.indexOfInstanceField("referent"), metadata.indexOfField("next"),
        metadata.indexOfField("value")), "java.util.WeakHashMap$Entry");
    register(TreeEntryAdapter::new, "java.util.TreeMap$Entry", "java.util.TreeMap$Node",
        "java.util.concurrent.ConcurrentSkipListMap$Node");

    // The instance initializer runs after the ArrayListRefs constructor, so it replaces whatever
    // offsets that constructor set. Here the size comes from elementCount, and the first and last
    // index offsets are switched off with -1.
    register(metadata -> new ArrayListRefs(metadata) {
      {
        elementDataOffset = metadata.indexOfInstanceField("elementData");
        sizeOffset = metadata.indexOfPrimitiveField("elementCount");
        firstIndexOffset = -1;
        lastIndexOffset = -1;
      }
    }, "java.util.Vector");

    register(metadata -> new ArrayListRefs(metadata) {
      {
        elementDataOffset = metadata.indexOfAnyInstanceField("queue", "elements");
        sizeOffset = metadata.indexOfPrimitiveField("size");
        firstIndexOffset = -1;
        lastIndexOffset = -1;
      }
    }, "java.util.PriorityQueue");

    // Uses takeIndex and putIndex in place of a size field, which is set to -1.
    register(metadata -> new ArrayListRefs(metadata) {
      {
        elementDataOffset = metadata.indexOfInstanceField("items");
        firstIndexOffset = metadata.indexOfPrimitiveField("takeIndex");
        lastIndexOffset = metadata.indexOfPrimitiveField("putIndex");
        sizeOffset = -1;
      }
    }, "java.util.concurrent.ArrayBlockingQueue");

    register(LinkedListEnumerator::new, "java.util.concurrent.ConcurrentLinkedDeque", "java.util.concurrent.ConcurrentLinkedQueue",
        "java.util.concurrent.LinkedBlockingQueue", "java.util.concurrent.LinkedBlockingDeque");
    register(QueueLayout::create, "java.util.ArrayDeque");
    register(metadata -> new WrapperAdapter(metadata, "c"), "java.util.Collections$SynchronizedCollection",
        "java.util.Collections$UnmodifiableCollection");
    // Replaces the offset that the WrapperAdapter constructor found for c with the one for al, so
    // the wrapped collection is read from al.
    register(metadata -> new WrapperAdapter(metadata, "c") {
      {
        listOffset = metadata.indexOfInstanceField("al");
      }
    }, "java.util.concurrent.CopyOnWriteArraySet");
    register(metadata -> new MapWrapper(metadata, "m"), "java.util.Collections$SynchronizedMap",
        "java.util.Collections$UnmodifiableMap");
    register(TroveMapAdapter::new, "gnu.trove.THashMap", "gnu.trove.map.hash.THashMap");
    register(TroveSetAdapter::new, "gnu.trove.THashSet", "gnu.trove.set.hash.THashSet");

    // values of these maps are primitives, so they are not followed
    Factory2 ObjectPrimitiveMapDataSource = metadata -> new TroveMapAdapter(metadata) {
      @Override
      public boolean followsValue(@NotNull Heap heap, int p) {
        return false;
      }
    };
    Factory2 PrimitiveCollectionDataSource = PrimitiveCollectionAdapter::new;
    Factory2 PrimitiveObjectMapDataSource = ArrayRefs::new;
    Factory2 TPrimitiveMapWrapperDataSource = metadata -> new MapWrapper(metadata, "m");
    Factory2 TPrimitiveCollectionWrapperDataSource = metadata -> new WrapperAdapter(metadata, "c", "list", "_list");

    // Each primitive name builds 17 class names, plus 14 more through the inner loop: 31 per type
    // and 217 in all. For example, type Int with valueType Long gives gnu.trove.TIntLongHashMap
    // and gnu.trove.map.hash.TIntLongHashMap.
    String[] primitives = {"Byte", "Char", "Short", "Int", "Long", "Float", "Double"};
    for (String type : primitives) {
      register(ObjectPrimitiveMapDataSource, "gnu.trove.TObject" + type + "HashMap");
      register(ObjectPrimitiveMapDataSource, "gnu.trove.map.hash.TObject" + type + "HashMap");
      register(PrimitiveObjectMapDataSource, "gnu.trove.T" + type + "ObjectHashMap");
      register(PrimitiveObjectMapDataSource, "gnu.trove.map.hash.T" + type + "ObjectHashMap");
      register(TPrimitiveCollectionWrapperDataSource, "gnu.trove.impl.sync.TSynchronized" + type + "Collection");
      register(TPrimitiveCollectionWrapperDataSource, "gnu.trove.impl.sync.TSynchronized" + type + "List");
      register(TPrimitiveCollectionWrapperDataSource, "gnu.trove.impl.unmodifiable.TUnmodifiable" + type + "Collection");
      register(TPrimitiveCollectionWrapperDataSource, "gnu.trove.impl.unmodifiable.TUnmodifiable" + type + "List");
      register(TPrimitiveCollectionWrapperDataSource, "gnu.trove.stack.array.T" + type + "ArrayStack");
      register(TPrimitiveMapWrapperDataSource, "gnu.trove.impl.sync.TSynchronized" + type + "ObjectMap");
      register(TPrimitiveMapWrapperDataSource, "gnu.trove.impl.sync.TSynchronizedObject" + type + "Map");
      register(TPrimitiveMapWrapperDataSource, "gnu.trove.impl.unmodifiable.TUnmodifiable" + type + "ObjectMap");
      register(TPrimitiveMapWrapperDataSource, "gnu.trove.impl.unmodifiable.TUnmodifiableObject" + type + "Map");
      register(PrimitiveCollectionDataSource, "gnu.trove.T" + type + "ArrayList");
      register(PrimitiveCollectionDataSource, "gnu.trove.list.array.T" + type + "ArrayList");
      register(PrimitiveCollectionDataSource, "gnu.trove.T" + type + "HashSet");
      register(PrimitiveCollectionDataSource, "gnu.trove.set.hash.T" + type + "HashSet");
      for (String valueType : primitives) {
        register(PrimitiveCollectionDataSource, "gnu.trove.T" + type + valueType + "HashMap");
        register(PrimitiveCollectionDataSource, "gnu.trove.map.hash.T" + type + valueType + "HashMap");
      }
    }

    // .NET collections; the synchronized and read-only wrappers come first, so they win over the
    // collection classes they extend.
    register(CollectionAdapter::createQueueWrapper, "System.Collections.Queue/SynchronizedQueue");
    register(CollectionAdapter::createSetWrapper, "System.Collections.Stack/SyncStack");
    register(CollectionAdapter::createListWrapper, "System.Collections.ArrayList/SyncArrayList",
        "System.Collections.ArrayList/ReadOnlyArrayList");
    register(CollectionAdapter::createPlainListWrapper, "System.Collections.ObjectModel.ReadOnlyCollection");
    register(CollectionAdapter::createTableMapWrapper, "System.Collections.Hashtable/SyncHashtable");
    register(CollectionAdapter::createListMapWrapper, "System.Collections.SortedList/SyncSortedList");
    register(ConcurrentMapRefs::new, "System.Collections.Concurrent.ConcurrentDictionary");
    register(LinkedListEnumerator::new, "System.Collections.Concurrent.ConcurrentStack");
    register(ArraySegmentEnumerator::new, "System.Collections.Concurrent.ConcurrentQueue");
    register(ForkJoinRefs::new, "System.Collections.Concurrent.ConcurrentBag");
    register(CollectionAdapter::createCollectionWrapper, "System.Collections.Concurrent.BlockingCollection");
    register(SetMapAccessor::new, "System.Collections.Generic.SortedDictionary");
    register(TreeNodeTraversal::new, "System.Collections.Generic.SortedSet", "System.Collections.Generic.TreeSet");
    register(CollectionAdapter::createItemsList, "System.Collections.ArrayList", "System.Collections.Generic.List",
        "System.Collections.Stack", "System.Collections.Generic.Stack");
    register(ArrayDequeLayout::new, "System.Collections.Queue", "System.Collections.Generic.Queue");
    register(ParallelArrayMap::new, "System.Collections.SortedList", "System.Collections.Generic.SortedList");
    register(LinkedListEntries::new, "System.Collections.Generic.LinkedList");
    register(DictionaryReader::new, "System.Collections.Generic.HashSet");
    register(HashMapEntries::new, "System.Collections.Hashtable");
    register(HashTableReader::new, "System.Collections.Generic.Dictionary");
    register(CollectionAdapter::createKeyValueMap, "System.Collections.Concurrent.ConcurrentDictionary/Node");
    register(LinkedListLayout::new, "System.Collections.Generic.PriorityQueue");
  }

  /**
   * Gives each name its own Registration, whose order is the registry size before the put, so
   * orders rise by one per name across all calls. The haveNull check requires that put found no
   * earlier registration, so each class name may appear only once.
   */
  static void register(@NotNull Factory2 factory, @NotNull String ... classNames) {
    for (String className : classNames) {
      final Registration r = new Registration(registry.size(), factory);
      Preconditions.haveNull(registry.put(className, r));
    }
  }

  /**
   * Reads a static reference field from the class or the nearest superclass that declares it.
   */
  static int findFieldValue(@NotNull Heap heap, @NotNull String name, int manager) {
    // Walks up the superclass chain until getSuperId yields 0, and returns 0 when no class on the
    // way declares the static field.
    while (manager != 0) {
      final ClassMetadata metadata = heap.getClassById(manager);
      final int field = metadata.indexOfStaticField(name);
      if (field >= 0) {
        return heap.getReference(manager, 5 + field);
      }
      manager = metadata.getSuperId();
    }
    return 0;
  }

  /**
   * Reads these nodes as entries made of m_key and m_value.
   */
  private static CollectionAdapter createKeyValueMap(ClassMetadata metadata) {
    return new TreeEntryAdapter(metadata, "m_key", "m_value");
  }

  /**
   * Serves both lists and stacks: the element array is the first of _items or _array that exists,
   * the size is _size, and the first and last index offsets are switched off.
   */
  private static CollectionAdapter createItemsList(ClassMetadata metadata) {
    return new ArrayListRefs(metadata) {
      {
        elementDataOffset = metadata.indexOfAnyInstanceField("_items", "_array");
        sizeOffset = metadata.indexOfPrimitiveField("_size");
        firstIndexOffset = -1;
        lastIndexOffset = -1;
      }
    };
  }

  /**
   * The wrapped collection is the first of _collection or m_collection that the class has.
   */
  private static CollectionAdapter createCollectionWrapper(ClassMetadata metadata) {
    return new WrapperAdapter(metadata, "_collection", "m_collection");
  }

  private static CollectionAdapter createListMapWrapper(ClassMetadata metadata) {
    return new MapWrapper(metadata, "_list");
  }

  private static CollectionAdapter createTableMapWrapper(ClassMetadata metadata) {
    return new MapWrapper(metadata, "_table");
  }

  private static CollectionAdapter createPlainListWrapper(ClassMetadata metadata) {
    return new WrapperAdapter(metadata, "list");
  }

  private static CollectionAdapter createListWrapper(ClassMetadata metadata) {
    return new WrapperAdapter(metadata, "_list");
  }

  private static CollectionAdapter createSetWrapper(ClassMetadata metadata) {
    return new WrapperAdapter(metadata, "_s");
  }

  private static CollectionAdapter createQueueWrapper(ClassMetadata metadata) {
    return new WrapperAdapter(metadata, "_q");
  }
}
