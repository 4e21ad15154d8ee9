/*
 * Chooses how to read a heap collection by its type name, and defines the reader contract: scan
 * gives a size or noIndex, and cursor gives the element references. A static table maps qualified
 * type names to factories and is filled by registerAll in the static initializer. Each name's
 * registration index is its insertion position, so earlier registrations take priority. select
 * tries every name a class inherits, builds a reader for each registered one and keeps the reader
 * with the lowest index.
 */
package com.alvero.collections.reader;

import com.alvero.appcontext.ClassModel;
import com.alvero.appcontext.HeapMemory;
import com.alvero.appcontext.InheritedNameSet;
import com.alvero.util2.Checks;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

import java.util.HashMap;

public abstract class CollectionReader {
    /**
     * Sentinel returned by scan when a size can't be determined, and also stored as an offset when
     * a field or method is absent.
     */
    static final int noIndex = -1;

    /**
     * Shared cursor with no elements, returned in place of null whenever a field, reference or
     * array is missing or empty.
     */
    static final ElementCursor emptyCursor = new ElementCursor() {
        @Override public boolean advance() {
            return false;
        }
        @Override public int current() {
            return 0;
        }
    };

    /**
     * Entry counterpart of emptyCursor, with key and value both read as 0.
     */
    public static final EntryCursor emptyEntryCursor = new EntryCursor() {
        @Override public boolean advance() {
            return false;
        }
        @Override public int current() {
            return 0;
        }
        @Override public int key() {
            return 0;
        }
        @Override public int value() {
            return 0;
        }
    };

    /**
     * Pairs a factory with its priority: a lower index means the name was registered earlier and
     * wins in select.
     */
    static class Registration {
        final int index;
        @NotNull final ReaderFactory factory;
    
        public Registration(int index, @NotNull ReaderFactory factory) {
            this.index = index;
            this.factory = factory;
        }
    }

    interface ReaderFactory {
        @Nullable CollectionReader create(@NotNull ClassModel model);
    }

    /**
     * Keyed by fully qualified type name, with nested types written after a slash, and filled by
     * register.
     */
    private static final HashMap<String, Registration> registry;

    static {
        registry = new HashMap<String, Registration>();
        // The map must be filled here before select can find anything, because select only reads
        // it.
        registerAll();
    }

    @Nullable
    public static CollectionReader select(@NotNull InheritedNameSet names, @NotNull ClassModel model) {
        Registration best = null;
        CollectionReader bestReader = null;
        // Every inherited name is tried, not just the first match. For example, if names with
        // indices 30 and 12 both yield readers, the reader for 12 is returned whatever order
        // getNames gives. Unregistered names and factories yielding null are skipped, and if none
        // remain the result is null.
        for (String name : names.getNames()) {
            Registration registration = registry.get(name);
            if (registration == null)
                continue;
            CollectionReader reader = registration.factory.create(model);
            if (reader == null)
                continue;
            if (best == null) {
                best = registration;
                bestReader = reader;
            } else if (registration.index < best.index) {
                best = registration;
                bestReader = reader;
            }
        }
        return bestReader;
    }

    public abstract int scan(@NotNull HeapMemory heap, int address);

    @NotNull
    public abstract ElementCursor cursor(@NotNull HeapMemory heap, int address);

    private static void registerAll() {
        // Synchronized and read-only wrappers hold the real collection in a field; the indirect
        // readers follow that field and reuse the wrapped object's own layout.
        register(model -> new IndirectCollectionReader(model, "_q"), "System.Collections.Queue/SynchronizedQueue");
        register(model -> new IndirectCollectionReader(model, "_s"), "System.Collections.Stack/SyncStack");
        register(model -> new IndirectCollectionReader(model, "_list"), "System.Collections.ArrayList/SyncArrayList", "System.Collections.ArrayList/ReadOnlyArrayList");
        register(model -> new IndirectCollectionReader(model, "list"), "System.Collections.ObjectModel.ReadOnlyCollection");
        register(model -> new IndirectMapReader(model, "_table"), "System.Collections.Hashtable/SyncHashtable");
        register(model -> new IndirectMapReader(model, "_list"), "System.Collections.SortedList/SyncSortedList");

        register(ConcurrentDictionaryReader::new, "System.Collections.Concurrent.ConcurrentDictionary");
        register(ConcurrentStackReader::new, "System.Collections.Concurrent.ConcurrentStack");
        register(ConcurrentQueueReader::new, "System.Collections.Concurrent.ConcurrentQueue");
        register(ConcurrentBagReader::new, "System.Collections.Concurrent.ConcurrentBag");
        register(model -> new IndirectCollectionReader(model, "_collection", "m_collection"), "System.Collections.Concurrent.BlockingCollection");


        register(SortedDictionaryReader::new, "System.Collections.Generic.SortedDictionary");
        register(SortedSetReader::new, "System.Collections.Generic.SortedSet", "System.Collections.Generic.TreeSet");

        // Anonymous subclass whose instance initializer sets the array and size offsets and marks
        // the take and put offsets as absent.
        register(model -> new ArrayBackedReader(model) {
                    {
                        arrayOffset = model.indexOfInstanceFieldAny("_items", "_array");
                        sizeOffset = model.indexOfMethod("_size");
                        takeOffset = noIndex;
                        putOffset = noIndex;
                    }
                }, "System.Collections.ArrayList",
                "System.Collections.Generic.List",
                "System.Collections.Stack",
                "System.Collections.Generic.Stack");

        register(ImmutableArrayReader::new, "System.Collections.Immutable.ImmutableArray");

        register(QueueReader::new, "System.Collections.Queue",
                "System.Collections.Generic.Queue");

        register(SortedListReader::new, "System.Collections.SortedList",
                "System.Collections.Generic.SortedList");

        register(LinkedRefWalker::new, "System.Collections.Generic.LinkedList");
        register(HashRefWalker::new, "System.Collections.Generic.HashSet");
        register(BucketRefWalker::new, "System.Collections.Hashtable");
        register(DictionaryReader::new, "System.Collections.Generic.Dictionary");

        // Entry-like types share one reader built from the model alone; the concurrent node
        // registered next gets explicit key and value field names.
        register(KeyValueReader::new,
                "System.Collections.Generic.Dictionary/Entry",
                "System.Collections.Hashtable/bucket",
                "System.Collections.Generic.KeyValuePair");

        register(model -> new KeyValueReader(model, "m_key", "m_value"), "System.Collections.Concurrent.ConcurrentDictionary/Node");
        register(PriorityQueueReader::new, "System.Collections.Generic.PriorityQueue");
    }

    /**
     * Each name gets its own Registration whose index is the table size before insertion, so names
     * are numbered in call order: a call with three names when the table holds 10 gives 10, 11 and
     * 12.
     */
    static void register(@NotNull ReaderFactory factory, @NotNull String... names) {
        for (String name : names) {
            Registration registration = new Registration(registry.size(), factory);
            // Registering the same name twice fails this check, which keeps every name's index
            // unique.
            Checks.assertNull(registry.put(name, registration));
        }
    }

    // Looks up a static field by name in the class and its superclasses and reads its value
    static int findOffset(@NotNull HeapMemory heap, @NotNull String name, int address) {
        ClassModel model;
        // Walks from the given class up through getSuperIndex until it reaches 0. Static field
        // slots are read at 5 + index, and 0 is returned when no class in the chain declares the
        // name.
        for (; address != 0; address = model.getSuperIndex()) {
            model = heap.getClassModel(address);
            int index = model.indexOfStaticField(name);
            if (index >= 0)
                return heap.readReference(address, 5 + index);
        }
        return 0;
    }

    private static CollectionReader listReader(ClassModel model) {
        return new IndirectCollectionReader(model, "c", "list", "_list");
    }

    private static CollectionReader mapReader(ClassModel model) {
        return new IndirectMapReader(model, "m");
    }

    private static CollectionReader arrayReader(ClassModel model) {
        return new FilteringCollectionReader(model) {
            @Override public boolean accept(@NotNull HeapMemory heap, int address) {
                return false;
            }
        };
    }

    private static CollectionReader hashMapReader(ClassModel model) {
        return new IndirectMapReader(model, "m");
    }

    private static CollectionReader arrayListReader(ClassModel model) {
        return new IndirectCollectionReader(model, "c") {
            {
                fieldOffset = model.indexOfInstanceField("al");
            }
        };
    }

    private static CollectionReader collectionReader(ClassModel model) {
        return new IndirectCollectionReader(model, "c");
    }

    private static CollectionReader itemsReader(ClassModel model) {
        return new ArrayBackedReader(model) {
            {
                arrayOffset = model.indexOfInstanceField("items");
                takeOffset = model.indexOfMethod("takeIndex");
                putOffset = model.indexOfMethod("putIndex");
                sizeOffset = noIndex;
            }
        };
    }

    private static CollectionReader queueReader(ClassModel model) {
        return new ArrayBackedReader(model) {
            {
                arrayOffset = model.indexOfInstanceFieldAny("queue", "elements");
                sizeOffset = model.indexOfMethod("size");
                takeOffset = noIndex;
                putOffset = noIndex;
            }
        };
    }

    private static CollectionReader elementDataReader(ClassModel model) {
        return new ArrayBackedReader(model) {
            {
                arrayOffset = model.indexOfInstanceField("elementData");
                sizeOffset = model.indexOfMethod("elementCount");
                takeOffset = noIndex;
                putOffset = noIndex;
            }
        };
    }

    private static CollectionReader weakReferenceReader(ClassModel model) {
        return new WeakEntryReader(
                model.indexOfInstanceField("referent"),
                model.lastInstanceFieldIndex("next"),
                model.lastInstanceFieldIndex("value"));
    }

    private static CollectionReader mapWrapperReader(ClassModel model) {
        IndirectMapReader reader = new IndirectMapReader(model, "map");
        if (reader.getFieldOffset() < 0)
            return null;
        return reader;
    }


}
