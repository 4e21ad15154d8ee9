package com.alvero.grid;

import com.alvero.annotations.Asserted;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.rx.ObservableValue;
import com.alvero.support.PortHolder;

import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

/** Tree table model whose rows are loaded asynchronously. Top-level values come from a row supplier and children
 *  from a children function; both run on the configured executor and are wrapped into {@link Node}s.
 *  <p>
 *  {@link #build()} waits for the top-level rows and flattens the expanded nodes into the row list; the row accessors
 *  require a built model. {@link #copy()} creates an unbuilt model with the same configuration, {@link #snapshot()}
 *  additionally carries over the already loaded rows.
 */
public final class AsyncTreeTable<ElementType> {

    /**
     * Built through ensureBuilt, so class initialisation does not hit the event-thread assertion
     * in build. It joins a load from List::of on the common pool.
     */
    private static final @NotNull AsyncTreeTable<?> EMPTY_MODEL = AsyncTreeTable
            .<Object>create()
            .ensureBuilt();

    /**
     * Every call returns the same shared instance. The cast is unchecked; the model holds no rows
     * of any element type, and setters that check requireNotBuilt reject it.
     */
    public static @NotNull <T> AsyncTreeTable<T> empty() {
        @SuppressWarnings("unchecked")
        AsyncTreeTable<T> model = (AsyncTreeTable<T>) EMPTY_MODEL;
        return model;
    }

    /** Cached pre-completed futures for {@link #evaluateFilter(Node)} callers.
     *  The synchronous cached path returns one of these fixed values without evaluating a predicate. */
    private final @NotNull CompletableFuture<Boolean> FALSE_FUTURE = CompletableFuture.completedFuture(Boolean.FALSE);

    private final @NotNull CompletableFuture<Boolean> TRUE_FUTURE = CompletableFuture.completedFuture(Boolean.TRUE);

    /** How to fetch top-level values. By default, this is {@link List#of} and provides none. The values are wrapped
     *  into {@link Node}s by {@link #loadRowsAsync()}. */
    private @NotNull Supplier<List<ElementType>> rowSupplier = List::of;

    /** How to find children of a given value. By default this finds nothing. */
    private @NotNull Function<ElementType, List<ElementType>> childrenFunction = (v -> List.of());

    /** Leaves only ones that match the filter. When null, {@link #defaultFilter} is used. */
    private @Nullable2 Predicate<Node<ElementType>> filter;

    /** Accepts only nodes without children. May have to load the children of a node to decide. */
    private final @NotNull Predicate<Node<ElementType>> defaultFilter = this::hasNoChildren;

    /** Flattened row list in depth-first order of the expanded nodes, filled by {@link #build()}. */
    private @NotNull
    List<Node<ElementType>> rows = List.of();

    /** Where the asynchronous loading and filtering runs. */
    @NotNull
    private ExecutorService executor = ForkJoinPool.commonPool();

    /** Set by {@link #sort(Comparator)}. */
    @Nullable2
    private Comparator<Node<ElementType>> comparator;

    /**
     * By default a node's key is its value.
     */
    private @NotNull KeyMapper<ElementType,?> keyExtractor = Node::getValue;

    /** Set true by {@link #build()}. */
    private boolean built;

    /** The top-level rows, computed on the executor. {@link #build()} sets the build flag and joins this future.
     *  If two threads call loadRowsAsync at once, both see the same lazily-created future.
     */
    private @Nullable2
    CompletableFuture<List<Node<ElementType>>> rowsFuture;

    /** Initial state is attached to this field, which serves to support change subscribers. */
    private final @NotNull ObservableValue<Selection<ElementType>> state = ObservableValue.of(Selection.create().freeze());

    /** Not used by the tree table directly; arbitrary data attached by users of the model. */
    private @Nullable2
    Object payload;

    public static @NotNull <T> AsyncTreeTable<T> create() {
        return new AsyncTreeTable<>();
    }

    private AsyncTreeTable() {
    }

    /** Return an unbuilt clone of this model, sharing the current row supplier, children function, comparator,
     *  executor, filter, key extractor and payload. Loaded rows and the selection state are not carried over.
     */
    public @NotNull AsyncTreeTable<ElementType> copy() {
        // The raw filter field is passed rather than getFilter(). A null filter stays null, so the
        // copy falls back to its own default filter, bound to the copy's children loading.
        return AsyncTreeTable.<ElementType>create()
                .setChildrenFunction(childrenFunction)
                .setComparatorInternal(comparator)
                .setExecutor(executor)
                .setFilter(filter)
                .setKeyExtractor(keyExtractor)
                .setPayload(payload)
                .setRowSupplier(rowSupplier);
    }

    /** Like {@link #copy()}, but if the rows of this model have finished loading, the copy gets deep copies of them
     *  as an already completed rows future, so its {@link #loadRowsAsync()} returns them at once.
     */
    public @NotNull AsyncTreeTable<ElementType> snapshot() {
        AsyncTreeTable<ElementType> result = copy();
        //  Snapshot captures the currently-loaded rows, if there is a completed async load.
        //  Otherwise the return is a plain fresh copy with no further processing.
        CompletableFuture<List<Node<ElementType>>> future = rowsFuture;
        // While the load is still running, the copy gets no rows and loads again through its own
        // supplier.
        if (future == null || !future.isDone()) return result;
        List<Node<ElementType>> rows = future.join();
        int n = rows.size();
        List<Node<ElementType>> next = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            Node<ElementType> row = rows.get(i);
            // The copy gets a new list whose entries come from deepCopy, not this model's node
            // objects.
            next.add(row.deepCopy());
        }
        // A completed future makes the copy's loadRowsAsync return these rows without calling the
        // supplier.
        return result.setRowsFuture(CompletableFuture.completedFuture(next));
    }

    /** Loads the top-level rows, waits for them and flattens the expanded nodes into the row list. Does nothing if
     *  the model is already built. Returns {@code this} so call sites can chain. */
    @Asserted
    public @NotNull AsyncTreeTable<ElementType> build() {
        // Only the public entry asserts it is off the event thread. ensureBuilt blocks the calling thread
        // until the rows are loaded.
        Preconditions2.assertNotOnEventThread();
        return ensureBuilt();
    }

    private synchronized @NotNull AsyncTreeTable<ElementType> ensureBuilt() {
        if (!built) {
            // The flag is set before loading, so a later build() waits for this load and then
            // returns, even if this join throws.
            built = true;
            loadRowsAsync()
                    .thenAccept((nodes) -> {
                        ArrayList<Node<ElementType>> rows = new ArrayList<>(nodes.size());
                        // One counter shared across all top-level subtrees gives consecutive
                        // indices over the whole row list.
                        PortHolder nextIndex = new PortHolder();
                        // Example: top-level A, expanded with loaded children a1 and a2, then B.
                        // The rows are A(index 0, level 0), a1(1, 1), a2(2, 1), B(3, 0).
                        nodes.forEach((n) -> collectRows(n, nextIndex, 0, rows));
                        this.rows = rows;
                    })
                    .join();
        }
        return this;
    }

    public void requireBuilt() {
        // Throws unless build or ensureBuilt has run on this model.
        Preconditions2.requireTrue(built);
    }

    private void requireNotBuilt() {
        Preconditions2.requireFalse(built);
    }

    /** Appends the node and its visible descendants in depth-first order. Each node's {@code Node#setIndex(int)} /
     *  {@code Node#setLevel(int)} is stamped during the walk; children of collapsed or not loaded nodes are not
     *  appended. */
    private static <T> void collectRows(@NotNull Node<T> node, @NotNull PortHolder counter, int depth, @NotNull List<Node<T>> out) {
        out.add(node.setIndex(counter.getAndIncrement()).setLevel(depth));
        // A collapsed node adds only itself, and so does an expanded node whose children are not
        // loaded yet.
        if (!node.isExpanded()) return;
        if (!node.hasChildren()) return;
        List<? extends Node<T>> children = node.getChildren();
        int n = children.size();
        for (int i = 0; i < n; i++) collectRows(children.get(i), counter, depth + 1, out);
    }

    @SuppressWarnings("unchecked")
    public @Nullable2 <PayloadType> PayloadType getPayloadRaw() {
        return (PayloadType) payload;
    }

    @SuppressWarnings("unchecked")
    public @NotNull <PayloadType> PayloadType getPayload() {
        // Throws when no payload has been set.
        return (PayloadType) Preconditions2.requireNonNull(getPayloadRaw());
    }

    public @NotNull AsyncTreeTable<ElementType> setPayload(@Nullable2 Object payloadBase) {
        // The payload can only change before the model is built.
        requireNotBuilt();
        this.payload = payloadBase;
        return this;
    }

    public @Nullable2 Comparator<Node<ElementType>> getComparator() {
        return comparator;
    }

    private @NotNull AsyncTreeTable<ElementType> setComparatorInternal(@Nullable2 Comparator<Node<ElementType>> comparator) {
        this.comparator = comparator;
        return this;
    }

    /** Runs {@link #sort(Comparator)} on the executor. */
    public @NotNull CompletableFuture<AsyncTreeTable<ElementType>> sortAsync(@NotNull Comparator<? super ElementType> comparator) {
        requireNotBuilt();
        return CompletableFuture.supplyAsync(() -> sort(comparator), getExecutor());
    }

    /** Sorts the loaded rows by their values and keeps the comparator for rows loaded later. */
    @Asserted
    public @NotNull AsyncTreeTable<ElementType> sort(@NotNull Comparator<? super ElementType> comparator) {
        Preconditions2.assertNotOnEventThread();
        requireNotBuilt();
        // Adapts the value comparator to nodes. It is also kept so that rows and children loaded
        // later are sorted the same way.
        setComparatorInternal((a,b) -> comparator.compare(a.getValue(), b.getValue()));
        // Before the top-level rows have loaded this is the empty list, so only the stored
        // comparator takes effect.
        sortRecursive(getRowsSnapshot());
        return this;
    }

    /** Children that are not loaded yet are left unsorted. */
    private void sortRecursive(@NotNull List<? extends Node<ElementType>> rows) {
        int n = rows.size();
        // The early return also skips calling sort on the immutable empty list that
        // getRowsSnapshot returns before loading.
        if (n <= 0) return;
        // Sorts in place, so the list must be mutable. The lists built by loadRowsAsync and
        // loadChildren are ArrayLists.
        rows.sort(comparator);
        for (int i = 0; i < n; i++) {
            Node<ElementType> row = rows.get(i);
            // Descends only into nodes whose children are already loaded.
            if (row.hasChildren()) sortRecursive(row.getChildren());
        }
    }

    /** True if the table has no rows. Requires {@link #build()} to have completed. */
    public boolean isEmpty() {
        return getRowCount() == 0;
    }

    /** Get the number of (visible) rows in the table. Requires {@link #build()} to have completed. */
    public int getRowCount() {
        requireBuilt();
        return rows.size();
    }

    /** Get a single row by index. Requires {@link #build()} to have completed. */
    public @NotNull Node<ElementType> getRow(int index) {
        requireBuilt();
        return rows.get(index);
    }

    public @NotNull List<Node<ElementType>> getRows() {
        requireBuilt();
        return rows;
    }

    /** Find the first row whose value is the given instance. */
    public @Nullable2 Node<ElementType> findRow(@NotNull ElementType value) {
        // Compares by identity, not equals, and searches only the flattened rows, so values under
        // collapsed nodes are not found.
        return findMatch((row) -> row.getValue() == value);
    }

    /** Find the first row matched by the predicate. Requires {@link #build()} to have completed. */
    public @Nullable2 Node<ElementType> findMatch(@NotNull Predicate<Node<ElementType>> predicate) {
        requireBuilt();
        int n = rows.size();
        for (int i = 0; i < n; i++) {
            Node<ElementType> row = rows.get(i);
            if (predicate.test(row)) return row;
        }
        return null;
    }

    /** Used for identifying the nodes as leaves. Can be expensive, as the children of a node are loaded first if
     *  they are not loaded yet. */
    private boolean hasNoChildren(@NotNull Node<ElementType> node) {
        if (node.hasChildren()) return node.getChildren().isEmpty();
        // Blocks until the children are loaded. They are stored in the node, so later calls take
        // the first branch.
        return loadChildren(node).join().isEmpty();
    }

    /** Get the whitelist filter. Always returns non-null; if nothing has been set, returns the internal
     *  {@link #hasNoChildren(Node)} predicate, which accepts only nodes without children. */
    public @NotNull Predicate<Node<ElementType>> getFilter() {
        return filter != null ? filter : defaultFilter;
    }

    /** Get the default filter, the internal {@link #hasNoChildren(Node)} predicate. */
    public @NotNull Predicate<Node<ElementType>> getDefaultFilter() {
        return defaultFilter;
    }

    /** Set the whitelist filter. */
    public @NotNull AsyncTreeTable<ElementType> setFilter(@Nullable2 Predicate<Node<ElementType>> filter) {
        // Passing null restores the default filter.
        this.filter = filter;
        return this;
    }

    /** Get the row supplier. By default, invokes {@link List#of} and provides no rows. */
    public @NotNull Supplier<List<ElementType>> getRowSupplier() {
        return rowSupplier;
    }

    /** Set the row supplier. */
    public @NotNull AsyncTreeTable<ElementType> setRowSupplier(@NotNull Supplier<List<ElementType>> rowSupplier) {
        this.rowSupplier = rowSupplier;
        return this;
    }

    /** Get the children function. By default, invokes {@link List#of} and provides no children. */
    public @NotNull Function<ElementType, List<ElementType>> getChildrenFunction() {
        return childrenFunction;
    }

    /** Set the children function. */
    public @NotNull AsyncTreeTable<ElementType> setChildrenFunction(@NotNull Function<ElementType, List<ElementType>> childrenFunction) {
        this.childrenFunction = childrenFunction;
        return this;
    }

    public @NotNull ExecutorService getExecutor() {
        return executor;
    }

    public @NotNull AsyncTreeTable<ElementType> setExecutor(@NotNull ExecutorService executor) {
        this.executor = executor;
        return this;
    }

    /** Synchronous accessor for the top-level rows. Returns the empty list while they are not loaded yet;
     *  otherwise returns the loaded rows.
     */
    public @NotNull List<Node<ElementType>> getRowsSnapshot() {
        CompletableFuture<List<Node<ElementType>>> future = rowsFuture;
        // Never blocks. Before the load finishes this returns the empty list, not a partial
        // result.
        if (future == null || !future.isDone()) return List.of();
        return future.join();
    }

    /** Starts loading the top-level rows on the executor unless already started, and returns the future of the
     *  rows. Repeated calls return the same future. See {@link #build()}. */
    public @NotNull CompletableFuture<List<Node<ElementType>>> loadRowsAsync() {
        CompletableFuture<List<Node<ElementType>>> current;
        // Guarded so that concurrent first callers create and share a single load.
        synchronized (this) {
            if (rowsFuture != null) {
                current = rowsFuture;
            } else {
                rowsFuture = CompletableFuture.supplyAsync(
                        //  Wrap each supplied value into a Node and sort them if a comparator is set.
                        () -> {
                            List<ElementType> src = getRowSupplier().get();
                            ArrayList<Node<ElementType>> nodes = new ArrayList<>(src.size());
                            for (int i = 0, n = src.size(); i < n; i++) nodes.add(Node.<ElementType>create().setValue(src.get(i)));
                            // The comparator is read when the load runs on the executor, not when
                            // the load starts.
                            if (comparator != null) nodes.sort(comparator);
                            return nodes;
                        },
                        getExecutor()
                );
                current = rowsFuture;
            }
        }
        return current;
    }


    /** Replaces the rows future, as {@link #snapshot()} does with already loaded rows. */
    public @NotNull AsyncTreeTable<ElementType> setRowsFuture(@NotNull CompletableFuture<List<Node<ElementType>>> future) {
        this.rowsFuture = future;
        return this;
    }

    /** Returns the children of a node: at once if they are loaded, otherwise loads them on the executor and stores
     *  them in the node. */
    public @NotNull CompletableFuture<List<Node<ElementType>>> loadChildren(@NotNull Node<ElementType> node) {
        //  If the children are already there, return a completed future with them.
        if (node.hasChildren()) return CompletableFuture.completedFuture(node.getChildren());
        // Each call for an unloaded node starts its own load. If two run at once, the later
        // setChildren decides what the node keeps.
        return CompletableFuture.supplyAsync(
                //  Wrap each child value into a Node and sort them if a comparator is set.
                () -> {
                    List<ElementType> children = getChildrenFunction().apply(node.getValue());
                    int n = children.size();
                    ArrayList<Node<ElementType>> result = new ArrayList<>(n);
                    for (int i = 0; i < n; i++) result.add(Node.<ElementType>create().setValue(children.get(i)));
                    if (comparator != null) result.sort(comparator);
                    //  Store the loaded children; later {@link Node#getChildren} reads return this list.
                    node.setChildren(result);
                    return result;
                },
                getExecutor()
        );
    }

    /** Evaluate the whitelist filter for a node on the executor and cache the result in the node.
     *
     *  @return a future of whether the filter accepts the node; a cached result is returned as a completed future.
     */
    public @NotNull CompletableFuture<Boolean> evaluateFilter(@NotNull Node<ElementType> node) {
        //  A cached result returns one of the shared completed futures.
        Boolean verdict = node.getTag();
        // Cached verdicts return the model's shared completed futures, so callers must not
        // complete them.
        if (verdict != null) return verdict ? TRUE_FUTURE : FALSE_FUTURE;
        return CompletableFuture.supplyAsync(
                () -> {
                    // The filter is read when the task runs. The default filter may block this
                    // executor thread while it loads children.
                    boolean include = getFilter().test(node);
                    //  Later calls return the result from the tag directly.
                    node.setTag(include);
                    return include;
                },
                getExecutor()
        );
    }

    /** The selection state and its changes. States are frozen when set. */
    public @NotNull Observable<Selection<ElementType>> observe() {
        return state;
    }

    public @NotNull Selection<ElementType> getState() {
        return state.get();
    }

    public @NotNull AsyncTreeTable<ElementType> setState(@NotNull Selection<ElementType> source) {
        state.setValueIfChanged(source.freeze());
        return this;
    }

    public @NotNull KeyMapper<ElementType,?> getKeyExtractor() {
        return keyExtractor;
    }

    public @NotNull AsyncTreeTable<ElementType> setKeyExtractor(@NotNull KeyMapper<ElementType,?> base) {
        this.keyExtractor = base;
        return this;
    }

    // The same members under the names that the row commands (ae/al/actions) and the marking helpers (ae/tree/marking) use.
    public @NotNull Node<ElementType> rowAt(int index) { return getRow(index); }
    public @NotNull Selection<ElementType> getSelection() { return getState(); }
    public @NotNull AsyncTreeTable<ElementType> setSelection(@NotNull Selection<ElementType> source) { return setState(source); }

    // The builder calls of ae/calltree/StackTraceAction under its names: map = setChildrenFunction,
    // setMapper = setKeyExtractor, setSource = setRowSupplier.
    public @NotNull AsyncTreeTable<ElementType> map(@NotNull Function<ElementType, List<ElementType>> childrenFunction) { return setChildrenFunction(childrenFunction); }

    public @NotNull AsyncTreeTable<ElementType> setMapper(@NotNull KeyMapper<ElementType,?> mapper) { return setKeyExtractor(mapper); }

    public @NotNull AsyncTreeTable<ElementType> setSource(@NotNull Supplier<List<ElementType>> rowSupplier) { return setRowSupplier(rowSupplier); }
    public @NotNull CompletableFuture<List<Node<ElementType>>> loadRoots() { return loadRowsAsync(); }
    public @NotNull CompletableFuture<Boolean> isLeaf(@NotNull Node<ElementType> node) { return evaluateFilter(node); }
    public @NotNull KeyMapper<ElementType,?> getKeyMapper() { return getKeyExtractor(); }
    public @Nullable2 Node<ElementType> findRow(@NotNull Predicate<Node<ElementType>> predicate) { return findMatch(predicate); }
    public @NotNull AsyncTreeTable<ElementType> refresh() { return build(); }
    public void checkState() { requireBuilt(); }
}
