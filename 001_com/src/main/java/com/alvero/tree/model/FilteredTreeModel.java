/*
 * Keeps a lazily loaded tree of elements and flattens its expanded part into an indexed list of
 * rows. Roots come from the element supplier and children from the children function, each wrapped
 * in a TreeNode and sorted by the current comparator; both run on the executor. Configuration and
 * sort() must happen before buildRows() (reached through ensureLoaded()), which blocks until the
 * roots load and then freezes the model. From then on only the row readers pass their loaded
 * check, and payload or sort changes fail their assertion. Filter results and loaded children are
 * cached on the nodes, and a separate observable holds snapshots of an entry list.
 */
package com.alvero.tree.model;

import com.alvero.rx.ValueSubject;
import com.alvero.util2.Checks;
import com.alvero.util2.Counter;
import com.alvero.util2.ThreadAsserts;

import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static java.util.concurrent.CompletableFuture.completedFuture;
import static java.util.concurrent.CompletableFuture.supplyAsync;

public final class FilteredTreeModel<ElementType> {
    @NotNull
    private static final FilteredTreeModel<?> EMPTY = FilteredTreeModel.create().buildRows();

    @NotNull
    public static <T> FilteredTreeModel<T> create() {
        return new FilteredTreeModel<>();
    }

    @NotNull
    public static <T> FilteredTreeModel<T> empty() {
        //noinspection unchecked
        return (FilteredTreeModel<T>)EMPTY;
    }

    private FilteredTreeModel() {
    }

    @NotNull
    public FilteredTreeModel<ElementType> copy() {
        // Copies configuration only, not roots, rows or the loaded flag, so the copy can still be
        // configured and is built on its first buildRows.
        return FilteredTreeModel.<ElementType>create()
                .setChildrenFunction(childrenFunction)
                .setComparator(comparator)
                .setExecutor(executor)
                .setFilter(filter)
                .setValueAccessor(valueAccessor)
                .setPayload(payload)
                .setElementSupplier(elementSupplier);
    }

    @NotNull
    public FilteredTreeModel<ElementType> deepCopy() {
        FilteredTreeModel<ElementType> copy = copy();
        // Roots are copied only when their future has already completed; otherwise the copy loads
        // its own roots through the element supplier.
        CompletableFuture<List<TreeNode<ElementType>>> future = rootsFuture;
        if(future != null && future.isDone()) {
            List<TreeNode<ElementType>> roots = future.join();
            @SuppressWarnings("ForLoopReplaceableByForEach") List<TreeNode<ElementType>> children = new ArrayList<>(roots.size());
            for(int i = 0; i < roots.size(); i++) {
                children.add(roots.get(i).deepCopy());
            }
            return copy.setRootsFuture(completedFuture(children));
        } else {
            return copy;
        }
    }

    @NotNull
    public FilteredTreeModel<ElementType> ensureLoaded() {
        // buildRows blocks on join until the roots load, which is why it must run off the event
        // dispatch thread.
        ThreadAsserts.assertNotOnEdt();
        return buildRows();
    }

    @NotNull
    private final CompletableFuture<Boolean> FALSE_FUTURE = completedFuture(Boolean.FALSE);
    @NotNull
    private final CompletableFuture<Boolean> TRUE_FUTURE = completedFuture(Boolean.TRUE);

    @NotNull
    private Supplier<List<ElementType>> elementSupplier = List::of;
    @NotNull
    private Function<ElementType, List<ElementType>> childrenFunction = e -> List.of();
    @Nullable
    private Predicate<TreeNode<ElementType>> filter;
    @NotNull
    private final Predicate<TreeNode<ElementType>> defaultFilter = this::isChildless;
    @NotNull
    private List<? extends TreeNode<ElementType>> rows = List.of();
    @NotNull
    private ExecutorService executor = ForkJoinPool.commonPool();

    @Nullable
    private Comparator<TreeNode<ElementType>> comparator;
    /**
     * By default a node is mapped to its own value.
     */
    @NotNull
    private ElementIdMapper<ElementType, ?> valueAccessor = TreeNode::getValue;
    /**
     * Once true, the model stays loaded: the row readers require it and setPayload and sort assert
     * that it is false.
     */
    private boolean loaded;
    @Nullable
    private CompletableFuture<List<TreeNode<ElementType>>> rootsFuture;

    @NotNull
    private synchronized FilteredTreeModel<ElementType> buildRows() {
        if(!loaded) {
            loaded = true;
            // The flag is set before the load starts, so a second call waits for the first load and
            // then returns instead of loading twice, but a failing load still leaves the model marked
            // loaded with no rows.
            loadRootsFuture().thenAccept((roots) -> {
                ArrayList<TreeNode<ElementType>> collectedRows = new ArrayList<>(roots.size());
                Counter index = new Counter();
                roots.forEach(root -> collectRows(root, index, 0, collectedRows));
                rows = collectedRows;
            }).join();
        }
        return this;
    }

    public void checkLoaded() {
        // Every row reader calls this, so reading rows before ensureLoaded fails the assertion.
        Checks.assertTrue(loaded);
    }

    private void checkMutable() {
        Checks.assertFalse(loaded);
    }

    private static <T> void collectRows(
            @NotNull TreeNode<T> node,
            @NotNull Counter index,
            int level,
            @NotNull List<TreeNode<T>> collectedRows
    ) {
        collectedRows.add(node.setIndex(index.next()).setLevel(level));
        // Children that were never loaded are not fetched here, so an expanded node with no loaded
        // children adds only itself.
        if(node.isExpanded() && node.hasChildren()) {
            List<TreeNode<T>> children = node.getChildren();
            //noinspection ForLoopReplaceableByForEach
            for(int i = 0; i < children.size(); i++) {
                collectRows(children.get(i), index, level + 1, collectedRows);
            }
        }
    }

    @NotNull
    private final ValueSubject<EntryList<ElementType>> stateSubject = ValueSubject.withValue(EntryList.<ElementType>create().snapshot());
    @Nullable
    private Object payload;

    @Nullable
    public <PayloadType> PayloadType getPayload() {
        //noinspection unchecked
        return (PayloadType)payload;
    }

    @NotNull
    public <PayloadType> PayloadType requirePayload() {
        PayloadType payload = getPayload();
        // Throws NullPointerException when no payload was set.
        Objects.requireNonNull(payload);
        return payload;
    }

    @NotNull
    public FilteredTreeModel<ElementType> setPayload(@Nullable Object payload) {
        checkMutable();
        this.payload = payload;
        return this;
    }

    @Nullable
    public Comparator<TreeNode<ElementType>> getComparator() {
        return comparator;
    }

    @NotNull
    private FilteredTreeModel<ElementType> setComparator(@Nullable Comparator<TreeNode<ElementType>> comparator) {
        this.comparator = comparator;
        return this;
    }

    @NotNull
    public CompletableFuture<FilteredTreeModel<ElementType>> sortAsync(@NotNull Comparator<? super ElementType> comparator) {
        checkMutable();
        // The returned future completes with this model after sort runs on the executor;
        // checkMutable runs first, on the caller, so a loaded model fails before anything is
        // scheduled.
        return CompletableFuture.supplyAsync(() -> sort(comparator), getExecutor());
    }

    @NotNull
    public FilteredTreeModel<ElementType> sort(@NotNull Comparator<? super ElementType> comparator) {
        ThreadAsserts.assertNotOnEdt();
        checkMutable();
        // The element comparator is adapted to nodes and kept, so roots and children loaded later
        // are sorted the same way as the nodes already present.
        setComparator((a, b) -> comparator.compare(a.getValue(), b.getValue()));
        // Only roots whose future has completed and children already loaded are reordered now;
        // anything not yet loaded is sorted when it loads.
        sortRecursively(getRoots());
        return this;
    }

    private void sortRecursively(@NotNull List<? extends TreeNode<ElementType>> list) {
        int count = list.size();
        // Besides skipping work, this keeps sort from being called on the immutable empty list
        // getRoots returns when roots are not loaded.
        if(count <= 0) return;
        list.sort(comparator);
        for(int i = 0; i < count; i++) {
            TreeNode<ElementType> node = list.get(i);
            if(node.hasChildren()) {
                sortRecursively(node.getChildren());
            }
        }
    }

    public boolean isEmpty() {
        return getRowCount() == 0;
    }

    public int getRowCount() {
        checkLoaded();
        return rows.size();
    }

    @NotNull
    public TreeNode<ElementType> getRow(int index) {
        checkLoaded();
        return rows.get(index);
    }

    @NotNull
    public List<? extends TreeNode<ElementType>> getRows() {
        checkLoaded();
        return rows;
    }

    // Matches rows by value identity
    @Nullable
    public TreeNode<ElementType> findNode(@NotNull ElementType value) {
        // Only rows are searched, so a node under a collapsed parent is not found even if it is
        // loaded.
        return find(n -> n.getValue() == value);
    }

    @Nullable
    public TreeNode<ElementType> find(@NotNull Predicate<TreeNode<ElementType>> predicate) {
        // Linear scan in row order; the first match wins and null means no row matched.
        checkLoaded();
        int count = rows.size();
        for(int i = 0; i < count; i++) {
            TreeNode<ElementType> node = rows.get(i);
            if(predicate.test(node)) return node;
        }
        return null;
    }

    private boolean isChildless(@NotNull TreeNode<ElementType> node) {
        // When children are not loaded yet, this loads them on the calling thread, so the
        // default filter can trigger child loading.
        return node.hasChildren() ? node.getChildren().isEmpty() : createChildren(node).isEmpty();
    }

    @NotNull
    public Predicate<TreeNode<ElementType>> getFilter() {
        // A null filter means the default filter applies, so this never returns null.
        return filter != null ? filter : defaultFilter;
    }

    @NotNull
    public Predicate<TreeNode<ElementType>> getDefaultFilter() {
        return defaultFilter;
    }

    @NotNull
    public FilteredTreeModel<ElementType> setFilter(@Nullable Predicate<TreeNode<ElementType>> filter) {
        this.filter = filter;
        return this;
    }

    @NotNull
    public Supplier<List<ElementType>> getElementSupplier() {
        return elementSupplier;
    }

    @NotNull
    public FilteredTreeModel<ElementType> setElementSupplier(@NotNull Supplier<List<ElementType>> elementSupplier) {
        this.elementSupplier = elementSupplier;
        return this;
    }

    @NotNull
    public Function<ElementType, List<ElementType>> getChildrenFunction() {
        return childrenFunction;
    }

    @NotNull
    public FilteredTreeModel<ElementType> setChildrenFunction(@NotNull Function<ElementType, List<ElementType>> childrenFunction) {
        this.childrenFunction = childrenFunction;
        return this;
    }

    @NotNull
    public ExecutorService getExecutor() {
        return executor;
    }

    @NotNull
    public FilteredTreeModel<ElementType> setExecutor(@NotNull ExecutorService executor) {
        this.executor = executor;
        return this;
    }

    @NotNull
    public List<TreeNode<ElementType>> getRoots() {
        CompletableFuture<List<TreeNode<ElementType>>> future = rootsFuture;
        // Does not wait: until the roots future completes, callers get an empty immutable list.
        return future != null && future.isDone() ? future.join() : List.of();
    }

    @NotNull
    public CompletableFuture<List<TreeNode<ElementType>>> loadRootsFuture() {
        // The lock makes concurrent callers share one future, so the element supplier runs once
        // per model unless setRootsFuture replaces it.
        synchronized(this) {
            if(rootsFuture == null) {
                rootsFuture = supplyAsync(
                        () -> {
                            List<ElementType> elements = getElementSupplier().get();
                            //noinspection ForLoopReplaceableByForEach
                            List<TreeNode<ElementType>> result = new ArrayList<>(elements.size());
                            for(int i = 0; i < elements.size(); i++) {
                                ElementType element = elements.get(i);
                                result.add(TreeNode.<ElementType>create().setValue(element));
                            }
                            // The comparator is read when the task runs on the executor, not when
                            // the future is created.
                            if(comparator != null) result.sort(comparator);
                            return result;
                        },
                        getExecutor()
                );
            }
            return rootsFuture;
        }
    }

    @NotNull
    public FilteredTreeModel<ElementType> setRootsFuture(@NotNull CompletableFuture<List<TreeNode<ElementType>>> future) {
        // Replaces any existing future, completed or not; deepCopy uses this to install copied
        // roots.
        rootsFuture = future;
        return this;
    }

    @NotNull
    public CompletableFuture<List<TreeNode<ElementType>>> loadChildren(@NotNull TreeNode<ElementType> node) {
        // Children already present are returned as they are; otherwise they are built on the
        // executor and stored on the node by createChildren.
        if(node.hasChildren()) {
            return completedFuture(node.getChildren());
        } else {
            return CompletableFuture.supplyAsync(
                    () -> createChildren(node),
                    getExecutor()
            );
        }
    }

    @NotNull
    private List<TreeNode<ElementType>> createChildren(@NotNull TreeNode<ElementType> node) {
        // Each child element gets a fresh node, and setChildren links every child back to this
        // node as its parent.
        List<ElementType> childModels = getChildrenFunction().apply(node.getValue());
        int count = childModels.size();
        ArrayList<TreeNode<ElementType>> children = new ArrayList<>(count);
        //noinspection ForLoopReplaceableByForEach
        for(int i = 0; i < count; i++) {
            ElementType child = childModels.get(i);
            children.add(TreeNode.<ElementType>create().setValue(child));
        }
        if(comparator != null) {
            children.sort(comparator);
        }
        node.setChildren(children);
        return children;
    }

    @NotNull
    public CompletableFuture<Boolean> testNode(@NotNull TreeNode<ElementType> node) {
        Boolean filterResult = node.getFilterResult();
        // A cached result answers right away; only the first test runs the filter, on the
        // executor, and stores its result on the node.
        if(filterResult != null) {
            return filterResult ? TRUE_FUTURE : FALSE_FUTURE;
        } else {
            return CompletableFuture.supplyAsync(
                    () -> {
                        boolean accept = getFilter().test(node);
                        node.setFilterResult(accept);
                        return accept;
                    },
                    getExecutor()
            );
        }
    }

    @NotNull
    public Observable<EntryList<ElementType>> getStateObservable() {
        return stateSubject;
    }

    @NotNull
    public EntryList<ElementType> getState() {
        return stateSubject.get();
    }

    @NotNull
    public FilteredTreeModel<ElementType> setState(@NotNull EntryList<ElementType> elementTypeEntryList) {
        // A snapshot is stored, not the list itself, so later changes to the argument do not reach
        // subscribers.
        stateSubject.setValue(elementTypeEntryList.snapshot());
        return this;
    }

    @NotNull
    public ElementIdMapper<ElementType, ?> getValueAccessor() {
        return valueAccessor;
    }

    @NotNull
    public FilteredTreeModel<ElementType> setValueAccessor(@NotNull ElementIdMapper<ElementType, ?> valueAccessor) {
        this.valueAccessor = valueAccessor;
        return this;
    }
}
