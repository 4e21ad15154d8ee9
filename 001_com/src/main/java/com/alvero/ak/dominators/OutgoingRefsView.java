/*
 * Shows a tree table of heap objects and the objects, values and descriptors each one references.
 * Roots come either from a marked object set, optionally narrowed by a text filter and capped at
 * maxObjectsToShow, or from a fixed array of element groups. populateObjects fills shownObjects
 * for the root level, and the inner tree model builds each node's children on demand from snapshot
 * reference slots, field and element values and decoder descriptors. For capped root lists the
 * table's sort rebuilds the roots with the new key, and per-array element windows chosen through
 * ArrayRangeAction are kept in the model and applied on the next refresh. Context bindings expose
 * the selected node to menus and actions as a record, object id, field, expansion or reference.
 */
package com.alvero.ak.dominators;

import com.alvero.actions.ExpandNodeAction;
import com.alvero.actions.MenuFactory;
import com.alvero.actions.ViewElementsAction;
import com.alvero.di.AppComponent2;
import com.alvero.graph.Method;
import com.alvero.graph.ThreadRecord;
import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.DescribedValue;
import com.alvero.alloc.Descriptor;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.graph.alloc.ObjectId;
import com.alvero.alloc.RefEdge;
import com.alvero.alloc.Reference;
import com.alvero.alloc.ValueDecoder;
import com.alvero.g.d.collections.ArrayElements;
import com.alvero.graph.alloc.query.ReferenceQuery;
import com.alvero.alloc.types.NameDecoder;
import com.alvero.core.snapshot.BitMarkerIterator;
import com.alvero.core.snapshot.HeapMarker;
import app.hash.IntMap;
import com.alvero.reference.ClassRef;
import com.alvero.reference.FieldRef;
import com.alvero.prefs.ProfilerSession;
import com.alvero.ui.ActionInfo;
import com.alvero.ui.ActionKind;
import com.alvero.ui.BaseDialog;
import com.alvero.ui.ComponentFilters;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.Expansion;
import com.alvero.ui.FilterField;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.LabelResolver;
import com.alvero.ui.ObjectDetails;
import com.alvero.ui.PopupMenus;
import com.alvero.ui.Position;
import com.alvero.ui.ProgressDialog;
import com.alvero.ui.ProgressModel;
import com.alvero.ui.TabbedWindow;
import com.alvero.ui.context.ComponentContextFactory;
import com.alvero.ui.context.DataKeys;
import com.alvero.ui.explorer.ElementGroup;
import com.alvero.ak.arrayview.ElementRangePanel;
import com.alvero.ak.arrayview.ElementWindow;
import com.alvero.ak.arrayview.NamedSource;
import com.alvero.ak.arrayview.TitledSource;
import com.alvero.export.ExportSection;
import com.alvero.ak.overview.ViewProvider;
import com.alvero.ak.httpsession.ResultGroup;
import com.alvero.ak.table.Column;
import com.alvero.ui.table.ColumnList;
import com.alvero.ak.table.DataView;
import com.alvero.ak.table.ObservedTree;
import com.alvero.ae.tree.SortOrder;
import com.alvero.ui.table.TableFlags;
import com.alvero.ak.table.TableScrollPane;
import com.alvero.util2.Checks;
import com.alvero.util2.CommonUtils;
import com.alvero.util2.MathUtils;
import com.alvero.support.SystemProperties;
import com.alvero.util2.TopNList;
import com.alvero.util2.UnsupportedOsException;

import java.awt.EventQueue;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.regex.Matcher;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OutgoingRefsView implements ViewProvider<Reference> {

    /**
     * Action info bound to the table by the object-set constructors; the group constructor takes
     * its own.
     */
    @NotNull
    public static final ActionInfo outgoingRefsTitle = new ActionInfo(ActionKind.EXPLORER, "Object explorer: outgoing references");

    /**
     * Read once when the class loads; when false, slot 0 references to objects whose class loader
     * id is 0 are hidden in both isEmptyNode and getChildren.
     */
    private static final boolean showRefsToCoreClasses = SystemProperties.getBoolean("yk.show.refs.to.core.classes", false);
    /**
     * Cap on root objects listed, also used to presize child lists; the capped root list keeps one
     * extra entry so that a cut can be detected.
     */
    public static final int maxObjectsToShow = SystemProperties.getInt("yk.max.objects.to.show", 500);

    @NotNull private final AppComponent2 session;
    @NotNull protected final OutgoingRefsView.RefsTreeModel model;
    @Nullable private JComponent component;
    protected DataView<Reference> tree;

    @NotNull protected final HeapSnapshot snapshot;
    @NotNull protected final ArrayList<Reference> shownObjects;
    /**
     * Candidate roots; null in the group constructor, which makes populateObjects return early,
     * keeps sort from rebuilding roots and makes getObjectSet return null.
     */
    @Nullable private final HeapMarker objectIds;
    /**
     * Written by the filter field and read by populateObjects inside a progress task; null means
     * no filter, so every marked object is a candidate.
     */
    @Nullable private Matcher filterMatcher;
    @Nullable private final LabelResolver labelResolver;

    /**
     * Set by populateObjects when the root list was cut to the top entries; sort checks it to
     * decide whether the roots must be rebuilt for a new order.
     */
    private boolean truncated;


    public OutgoingRefsView(@NotNull AppComponent2 session, @NotNull HeapSnapshot snapshot, @NotNull HeapMarker objectIds, @Nullable LabelResolver labelResolver) {
        this.session = session;
        this.objectIds = objectIds;
        this.snapshot = snapshot;
        this.labelResolver = labelResolver;
        shownObjects = new ArrayList<>();
        // Roots are populated before the model exists because the model's root getter reads
        // shownObjects; sort key -1 means no sorted column, which ranks by retained size if the
        // list must be capped.
        populateObjects(-1, SortOrder.UNSORTED);
        // The model constructor calls addColumns, which reads snapshot, session and labelResolver,
        // so those fields are assigned first; initTree then needs the model to build the table.
        model = new OutgoingRefsView.RefsTreeModel();
        initTree(new ExportSection("Object explorer"), "No objects match the filter", outgoingRefsTitle, true);
    }

    public OutgoingRefsView(@NotNull AppComponent2 session, @NotNull HeapSnapshot snapshot, @NotNull HeapMarker objectIds) {
        this(session, snapshot, objectIds, null);
    }

    /** Ctor used for groups */
    public OutgoingRefsView(
        @NotNull AppComponent2 session,
        @NotNull HeapSnapshot snapshot,
        @NotNull ElementGroup[] elements,
        @NotNull ExportSection section,
        @NotNull String title,
        ActionInfo actionInfo) {

        // Group roots are taken as given and in order; no filter field is shown because
        // populateObjects cannot rebuild them without an object set.
        Checks.checkNoNulls(elements);
        this.session = session;
        this.objectIds = null;
        this.snapshot = snapshot;
        this.labelResolver = null;
        shownObjects = new ArrayList<>(Arrays.asList(elements));
        model = new RefsTreeModel();
        initTree(section, title, actionInfo, false);
    }

    private void initTree(@NotNull ExportSection section, @NotNull String title, ActionInfo actionInfo, boolean withFilter) {
        // The table is created before component is assigned at the end of this method, and
        // OutgoingRefsTable.sort relies on that null state to run synchronously during setup.
        tree = new OutgoingRefsTable(title, section);
        ComponentFilters.componentFilter.register(tree, true);

        TableScrollPane tableScroll = new TableScrollPane(tree);
        // Each binding supplies a selection value on demand to the context used by actions and
        // menus; the getters return null when the selected node is of another kind.
        ComponentContextFactory.bind(tree, DataKeys.SELECTED_RECORD, this::getSelectedRecord);
        ComponentContextFactory.bind(tree, DataKeys.SELECTED_OBJECT_INFO, this::getSelectedObjectInfo);
        ComponentContextFactory.bind(tree, DataKeys.SELECTED_OBJECT_ID, this::getSelectedObjectId);
        ComponentContextFactory.bind(tree, DataKeys.SELECTED_EXPANSION, this::getSelectedExpansion);
        ComponentContextFactory.bind(tree, DataKeys.SELECTED_SNAPSHOT_REF, this::getSelectedSnapshotRef);
        ComponentContextFactory.bind(tree, DataKeys.SELECTED_REFERENCE, this::getSelectedReference);
        ComponentContextFactory.bind(tree, DataKeys.OBJECT_SET, this::getObjectSet);
        ComponentContextFactory.bind(tree, actionInfo);
        PopupMenus.attach(tree, MenuFactory.createSelectionMenu(session, ExpandNodeAction.ExpandMode.EXPAND_SELECTED_5_LEVELS_ONLY));

        if (withFilter) {
            JPanel panel = new JPanel(new GridBagLayout());
            panel.add(
                new FilterField("Class name, string value, thread name or ID{n}",
                    new ProfilerSession(session.getRegistry(), "object-explorer.filter.patterns"), false) {

                    @Override protected void onPatternChanged(@Nullable Matcher matcher) {
                        // Kept in a field because populateObjects reads it here and again when
                        // sort rebuilds the roots.
                        filterMatcher = matcher;
                        // Repopulation runs under a progress dialog. The tree refresh is posted to
                        // the event queue afterwards. The sorted column and its order are
                        // reused to pick the top objects.
                        new ProgressDialog("Looking for Objects...", 0, progress -> {
                            int sorted = tree.getSortedColumnIndex();
                            populateObjects(sorted, sorted != -1 ? tree.getSortOf(sorted) : SortOrder.UNSORTED);
                            // The refresh is posted to the event queue because this task runs
                            // under the progress dialog rather than on the event thread.
                            EventQueue.invokeLater(tree::refresh);
                        });
                    }
                }, new GridConstraints(0, 0, 1, 1, 1.0, 0.0, Position.WEST, Fill.NONE, new Insets(5, 10, 5, 0)));

            panel.add(tableScroll, new GridConstraints(0, 1, 1, 1, 1.0, 1.0, Position.CENTER, Fill.BOTH));
            component = panel;
        } else {
            component = tableScroll;
        }
    }

    private void populateObjects(int sortKey, @NotNull SortOrder order) {
        truncated = false;
        // Views built from groups have no object set, so their fixed roots stay as they are;
        // truncated is still cleared first.
        if (objectIds == null) return;

        // Two temporary mark sets closed by try-with-resources: matched collects objects to show,
        // others collects objects whose own text is not tested here and are passed to the
        // reference query.
        try (HeapMarker matched = snapshot.newMarkSet()) {
            try (HeapMarker others = snapshot.newMarkSet()) {
                int objectCount = objectIds.size();
                // Progress spans two passes, so the total is twice the object count: the first
                // pass reports its counter, the second reports objectCount plus the matched index.
                int progressTotal = objectCount * 2;
                // Copied once so the whole pass uses a single matcher even if the filter field
                // replaces the field meanwhile.
                Matcher matcher = filterMatcher;

                if (matcher != null) {
                    int counter = 1;
                    BitMarkerIterator indices = objectIds.iterator();
                    while (indices.next()) {
                        // Progress is updated only every 10000 objects to keep the cost of
                        // reporting low.
                        if (counter % 10000 == 0) {
                            ProgressModel.getCurrent().setProgress(counter, progressTotal);
                        }

                        int objectIndex = indices.current();
                        ClassInfo classInfo = snapshot.getClassInfoOfObject(objectIndex);
                        // One Matcher is reused by resetting its input; find() accepts a match
                        // anywhere in the class name.
                        if (matcher.reset(classInfo.getClassName()).find()) {
                            matched.mark(objectIndex);
                        } else {
                            ValueDecoder decoder = classInfo.getExtraInfo();
                            // Objects whose class has no NameDecoder go to the reference query
                            // below; objects that have one but fail both the name and thread tests
                            // are dropped here.
                            if (!(decoder instanceof NameDecoder)) {
                                others.mark(objectIndex);
                            } else {
                                String name = ((NameDecoder) decoder).readName(snapshot, objectIndex);
                                if (name != null && matcher.reset(name).find()) {
                                    matched.mark(objectIndex);
                                } else {
                                    // Last test is the formatted native id of the thread owning
                                    // this object as a stack, if any; an empty formatted id never
                                    // matches.
                                    ThreadRecord threadRecord = snapshot.getStackOwner(objectIndex);
                                    if (threadRecord != null) {
                                        String formatted = ObjectDetails.formatNativeId(threadRecord);
                                        if (!formatted.isEmpty() && matcher.reset(formatted).find()) matched.mark(objectIndex);
                                    }
                                }
                            }
                        }
                        counter++;
                    }

                    // The query runs over the deferred objects with the same matcher, and its
                    // result set is merged into matched; the constructor flags are passed as they
                    // stand.
                    matched.union(new ReferenceQuery(others, matcher, true, true, null, true) {
                        @Override protected void onMatch(int index) {
                            ProgressModel.getCurrent().setProgress(objectCount + index, progressTotal);
                        }
                    }.execute(snapshot));
                } else {
                    // Without a filter every marked object is a root, still subject to the cap
                    // below.
                    matched.union(objectIds);
                }

                // Old roots are discarded only after matching has finished.
                shownObjects.clear();
                // Small results keep mark-set iteration order and compute no sort key; fieldIndex
                // -1 makes each RefEdge stand for the object itself, as resolveObjectIndex shows.
                if (matched.size() <= maxObjectsToShow) {
                    BitMarkerIterator indices = matched.iterator();
                    while (indices.next()) {
                        int objectIndex = indices.current();
                        shownObjects.add(new RefEdge(objectIndex, -1));
                    }
                } else {
                    // One slot beyond the cap lets topN.size() exceed maxObjectsToShow, which is
                    // how the cut is detected below.
                    TopNList topN = new TopNList(maxObjectsToShow + 1);
                    BitMarkerIterator indices = matched.iterator();
                    while (indices.next()) {
                        int objectIndex = indices.current();
                        long sortKeyValue;
                        // Indexes follow the column order of addColumns, 1 for Retained Size and 2
                        // for Shallow Size; any other key, including -1 and the name column, ranks
                        // by retained size uninverted. For ascending size order the key is
                        // inverted, so with sizes 16 and 1024 the 16-byte object gets the larger
                        // key, Long.MAX_VALUE - 16.
                        if (sortKey == 2) {
                            long shallowSize = snapshot.getShallowSize(objectIndex);
                            sortKeyValue = order == SortOrder.ASC ? Long.MAX_VALUE - shallowSize : shallowSize;
                        } else {
                            long retainedSize = snapshot.getRetainedSize(objectIndex);
                            sortKeyValue = (sortKey == 1 && order == SortOrder.ASC) ? Long.MAX_VALUE - retainedSize : retainedSize;
                        }
                        topN.put(objectIndex, sortKeyValue);
                    }

                    for (TopNList.Entry entry : topN) {
                        shownObjects.add(new RefEdge(entry.objectIndex, -1));
                    }

                    // A marker root is appended and truncated set, so a later sort on another
                    // column rebuilds the list with its own key.
                    if (topN.size() > maxObjectsToShow) {
                        shownObjects.add(new NamedSource("and more..."));
                        truncated = true;
                    }
                }
            }
        }
    }

    @Override @NotNull public final JComponent getComponent() {
        // initTree assigns component in both of its branches during construction, so the check
        // only fails if this is called before initTree finishes.
        if (component == null) Checks.unreachable();
        JComponent component = this.component;
        if (component == null) throw new IllegalStateException("Method must not return null");
        return component;
    }

    @Override @NotNull public final DataView<Reference> getTable() {
        DataView tree = this.tree;
        if (tree == null) throw new IllegalStateException("Method must not return null");
        return tree;
    }

    /**
     * fieldIndex -1 marks an edge naming the object itself, as built for roots; otherwise the edge
     * is followed through the referrer's slot. For example RefEdge(42, 3) resolves to
     * snapshot.getRef(42, 3), while RefEdge(42, -1) resolves to 42.
     */
    public static int resolveObjectIndex(@NotNull RefEdge edge, @NotNull HeapSnapshot snapshot) {
        int referrerId = edge.getReferrerId();
        int fieldIndex = edge.getFieldIndex();
        if (fieldIndex != -1) referrerId = snapshot.getRef(referrerId, fieldIndex);
        return referrerId;
    }

    /**
     * Column order matters: populateObjects and sort treat index 1 as retained and index 2 as
     * shallow size, and retained size is the column added through addSorted.
     */
    protected void addColumns(@NotNull ColumnList<Reference> columns) {
        columns.add(nameColumn());
        columns.addSorted(new Column<>("Retained Size", new RetainedSizeComparator(), new RetainedSizeSource(snapshot, 0L, true), "Retained size of objects (in bytes)"));
        columns.add(new Column<>("Shallow Size", new ShallowSizeComparator(), new ShallowSizeSource(snapshot, true), "Shallow size of objects (in bytes)"));
    }

    protected final Column<Reference> nameColumn() {
        return new Column<>("Name",
            new NodeComparator(snapshot, labelResolver),
            new NameRenderer(session.getThreadPool(), snapshot, labelResolver));
    }

    @Nullable private RefEdge getSelectedReference() {
        Object o = tree.getSelectedValue();
        if (o instanceof RefEdge) return (RefEdge) o;
        return null;
    }

    @Nullable private FieldRef getSelectedObjectInfo() {
        Object o = tree.getSelectedValue();
        if (o instanceof FieldElement) return ((FieldElement) o).fieldRef;
        return null;
    }

    /**
     * A DescribedValue's code is used directly as an object index, as isEmptyNode and getChildren
     * also do.
     */
    @Nullable private ObjectId getSelectedObjectId() {
        Object o = tree.getSelectedValue();
        if (o instanceof RefEdge) return new ObjectId(resolveObjectIndex((RefEdge) o, snapshot));
        if (o instanceof DescribedValue) return new ObjectId(((DescribedValue) o).getCode());
        return null;
    }

    @Nullable private Expansion getSelectedExpansion() {
        Object o = tree.getSelectedValue();
        // Only SizedNode selections carry an expansion; every other node gives null.
        if (!(o instanceof SizedNode)) return null;
        return ((SizedNode) o).getExpansion();
    }

    @Nullable private Method getSelectedSnapshotRef() {
        Object o = tree.getSelectedValue();
        // Unwraps the group's value and returns it only when it is a Method.
        if (!(o instanceof ElementGroup)) return null;
        o = ((ElementGroup) o).getValue();
        if (o instanceof Method) return (Method) o;
        return null;
    }

    @Nullable private HeapMarker getObjectSet() {
        return objectIds;
    }

    @Nullable private ClassRef getSelectedRecord() {
        Object o = tree.getSelectedValue();
        if (o instanceof ResultGroup) {
            return ((ResultGroup) o).getLocation();
        }
        return null;
    }

    /**
     * Tree model over Reference nodes; isEmptyNode and getChildren apply the same visibility rules
     * so that a node's expand handle matches the children it actually yields.
     */
    private final class RefsTreeModel extends ObservedTree {

        /** Element ranges chosen by the user, keyed by object index */
        final IntMap<ElementWindow> expansions = new IntMap<>();

        private RefsTreeModel() {
            super(Reference.EMPTY);
            addColumns(getObservers());
        }

        /**
         * Decides leaf status without building the child list, using the same sources getChildren
         * reads: values, primitive storage, visible reference slots and decoder descriptors.
         */
        public boolean isEmptyNode(@NotNull Reference node) {
            if (node instanceof ElementGroup) {
                return ((ElementGroup) node).size() == 0;
            } else if (node instanceof FieldElement) {
                return true;
            } else if (node instanceof RefEdge || node instanceof DescribedValue) {
                int objectIndex;
                if (node instanceof RefEdge) {
                    RefEdge refEdge = (RefEdge) node;
                    // An edge whose isValidFor returns true is a leaf here and gets an empty child
                    // list in getChildren.
                    if (refEdge.isValidFor(snapshot)) {
                        return true;
                    } else {
                        objectIndex = resolveObjectIndex(refEdge, snapshot);
                    }
                } else {
                    objectIndex = ((DescribedValue) node).getCode();
                }

                boolean isClass = snapshot.isClass(objectIndex);
                ClassInfo classInfo;
                if (isClass) {
                    classInfo = snapshot.getClassInfo(objectIndex);
                    // Classes with constructor entries, and instances with primitive storage or
                    // method entries, always produce value children, so they are never empty.
                    if (classInfo.getConstructorCount() > 0) return false;
                } else {
                    if (snapshot.hasPrimitiveStorage(objectIndex)) return false;
                    classInfo = snapshot.getClassInfoOfInstance(objectIndex);
                    if (classInfo.getMethodCount() > 0) return false;
                }
                boolean isArray = snapshot.isArray(objectIndex);
                int refCount = snapshot.getRefCount(objectIndex);
                // Arrays skip slot 0, matching getChildren, whose array loop starts at 1 +
                // window.start; the first non-zero referent passing both visibility checks makes
                // the node non-empty.
                for (int i = isArray ? 1 : 0; i < refCount; i++) {
                    int referent = snapshot.getRef(objectIndex, i);
                    // slot 0 and constant pool slots pointing to objects with loader id 0 are hidden unless enabled
                    if (referent != 0 && (showRefsToCoreClasses || i != 0 || snapshot.getClassLoaderId(referent) != 0)) {
                        if (!isClass || !classInfo.isConstantPoolSlot(i) || !snapshot.isClass(referent) || snapshot.getClassLoaderId(referent) != 0) {
                            return false;
                        }
                    }
                }

                ValueDecoder decoder = classInfo.getExtraInfo();
                // A decoder whose skipsReference returns true makes the node non-empty; otherwise
                // no visible slot was found and the node is a leaf.
                if (decoder != null && decoder.skipsReference(snapshot, objectIndex)) return false;
                return true;
            } else if (node instanceof TitledSource) {
                return true;
            }
            // Any other node type raises an exception instead of being treated as a leaf.
            throw new UnsupportedOsException(node);
        }

        @NotNull final ElementWindow getElementInfo(int index) {
            // Arrays without a confirmed range fall back to ElementWindow.VIEW_DEFAULT.
            ElementWindow window = CommonUtils.orDefault(expansions.get(index), ElementWindow.VIEW_DEFAULT);
            if (window == null) throw new IllegalStateException("Method must not return null");
            return window;
        }

        @NotNull protected Reference[] getRootNodes() {
            Reference[] nodes = Reference.toArray(shownObjects);
            if (nodes == null) throw new IllegalStateException("Method must not return null");
            return nodes;
        }

        @NotNull public Reference[] getChildren(@NotNull Reference node) {
            if (node instanceof ElementGroup) {
                ArrayList list = new ArrayList<>();
                GroupChildren.collect(list, snapshot, (ElementGroup) node);
                Reference[] nodes = Reference.toArray(list);
                if (nodes != null) return nodes;
            } else if (node instanceof FieldElement) {
                Reference[] nodes = Reference.EMPTY;
                if (nodes != null) return nodes;
            } else if (node instanceof RefEdge || node instanceof DescribedValue) {
                int objectIndex;
                if (node instanceof RefEdge) {
                    RefEdge refEdge = (RefEdge) node;
                    if (refEdge.isValidFor(snapshot)) {
                        Reference[] nodes = Reference.EMPTY;
                        if (nodes != null) return nodes;
                        throw new IllegalStateException("Method must not return null");
                    }
                    objectIndex = resolveObjectIndex(refEdge, snapshot);
                } else {
                    objectIndex = ((DescribedValue) node).getCode();
                }

                int refCount = snapshot.getRefCount(objectIndex);
                // The bound only presizes the list; non-array objects add every visible slot
                // regardless of it.
                ArrayList list = new ArrayList(Math.min(refCount, maxObjectsToShow + 1));
                boolean truncated = false;
                ElementWindow window = getElementInfo(objectIndex);
                boolean isArray = snapshot.isArray(objectIndex);
                boolean isPrimitiveArray = snapshot.hasPrimitiveStorage(objectIndex);
                boolean isClass = snapshot.isClass(objectIndex);
                ClassInfo classInfo = snapshot.getClassInfoOfObject(objectIndex);

                // An array window that does not begin at the first element always counts as
                // truncated, so the range and open-all nodes appear.
                if (isArray && window.start != 0L) truncated = true;
                if (!isArray) {
                    // offer to open the elements of a collection-like object
                    int flags = ViewElementsAction.getElementFlags(snapshot, objectIndex);
                    if (flags != 0) {
                        if (isClass) Checks.unreachable();

                        ArrayElements elements = classInfo.getLayout();
                        if (elements == null) Checks.unreachable();

                        if (elements.elementsOf(snapshot, objectIndex).next()) {
                            String title;
                            if ((flags & 2) != 0) {
                                title = "Open chunk elements";
                            } else if ((flags & 1) != 0) {
                                title = "Open map keys, values, entries";
                            } else {
                                title = "Open collection elements";
                            }

                            TitledSource openItem = new TitledSource(title);
                            // The enclosing TabbedWindow is looked up when the node is activated,
                            // not when the children are built.
                            openItem.callback = () -> {
                                TabbedWindow tabbedWindow = ComponentUtils.findAncestor(TabbedWindow.class, tree);
                                if (tabbedWindow == null) Checks.unreachable();

                                ViewElementsAction.openElementsOf(ComponentContextFactory.contextOf(getComponent()), snapshot, objectIndex, tabbedWindow);
                            };
                            list.add(openItem);
                        }
                    }
                }

                int shown = 0;

                // Array reference slots are offset by one, slot 0 being skipped: with window.start
                // 0 the loop begins at slot 1, and a start past refCount is clamped so the loop
                // does not run.
                long rangeStart = 1L + window.start;
                for (int index = isArray ? (rangeStart < refCount ? (int) rangeStart : refCount) : 0; index < refCount; index++) {
                    int referent = snapshot.getRef(objectIndex, index);
                    if (referent != 0) {
                        if (isArray) {
                            // Every non-zero array slot counts toward window.count, even one
                            // hidden by the rule below; once the window is full the rest is cut
                            // and truncated is set, so a count of 100 on an array with 300
                            // non-null slots stops after 100.
                            if (shown >= window.count) {
                                truncated = true;
                                break;
                            }
                            shown++;
                        }
                        if (showRefsToCoreClasses || index != 0 || snapshot.getClassLoaderId(referent) != 0) {
                            // Same visibility rule as isEmptyNode: for a class, a constant-pool
                            // slot pointing at a class with loader id 0 is also hidden.
                            if (!isClass || !classInfo.isConstantPoolSlot(index) || !snapshot.isClass(referent) || snapshot.getClassLoaderId(referent) != 0) {
                                list.add(new RefEdge(objectIndex, index));
                            }
                        }
                    }
                }

                // Classes list their constructor entries as values read from the object, primitive
                // arrays list element values inside the window, and other objects list their
                // method entries.
                if (isClass) {
                    int constructorCount = classInfo.getConstructorCount();
                    for (int index = 0; index < constructorCount; index++) {
                        list.add(new FieldElement(objectIndex, 0L, classInfo.getConstructor(index), snapshot.getSizeCalculator(), classInfo.getFieldTypeChar(index), snapshot.readField(objectIndex, index)));
                    }
                } else if (snapshot.isPrimitiveArray(objectIndex)) {
                    if (isPrimitiveArray) {
                        long elementCount = snapshot.getElementCount(objectIndex);
                        // The window is clamped to the element count: with 1000 elements, start 0
                        // and count 100, min is 100, so 100 values are read and 100 != 1000 sets
                        // truncated; with count 2000, min is 1000 and nothing is truncated.
                        long min = Math.min(window.start + window.count, elementCount);
                        if (min - window.start != elementCount) truncated = true;
                        // A start at or past the end reads no values but keeps the truncated flag.
                        if (window.start < min) {
                            char primitiveType = classInfo.getPrimitiveType();
                            snapshot.processValues(objectIndex, (value, valueIndex) ->
                                list.add(new FieldElement(objectIndex, valueIndex, null, snapshot.getSizeCalculator(), primitiveType, value)),
                                window.start, min);
                        }
                    }
                } else {
                    int methodCount = classInfo.getMethodCount();
                    for (int index = 0; index < methodCount; index++) {
                        list.add(new FieldElement(objectIndex, 0L, classInfo.getMethod(index), snapshot.getSizeCalculator(), classInfo.getMethodTypeChar(index), snapshot.readField(objectIndex, index)));
                    }
                }

                // Cut nodes end with a range editor and, when there is more than one slot, a node
                // opening all elements in a tab.
                if (truncated) {
                    TitledSource configure = new TitledSource("Configure shown array element range...");
                    configure.callback = new ArrayRangeAction(this, objectIndex);
                    list.add(configure);

                    if (refCount > 1) {
                        TitledSource openAll = new TitledSource("Open all elements");
                        openAll.callback = () -> {
                            TabbedWindow tabbedWindow = ComponentUtils.findAncestor(TabbedWindow.class, tree);
                            if (tabbedWindow == null) Checks.unreachable();

                            ViewElementsAction.openElementsOf(ComponentContextFactory.contextOf(getComponent()), snapshot, objectIndex, tabbedWindow);
                        };
                        list.add(openAll);
                    }
                }
                // Decoder descriptors come last, each wrapped as a DescribedValue whose code later
                // serves as an object index.
                ValueDecoder decoder = classInfo.getExtraInfo();
                if (decoder != null) {
                    for (Descriptor descriptor : decoder.getDescriptors(snapshot, objectIndex)) {
                        list.add(new DescribedValue(descriptor));
                    }
                }
                Reference[] nodes = Reference.toArray(list);
                if (nodes != null) return nodes;
            } else if (node instanceof TitledSource) {
                Reference[] nodes = Reference.EMPTY;
                if (nodes != null) return nodes;
            } else {
                throw new UnsupportedOsException(node);
            }
            throw new IllegalStateException("Method must not return null");
        }

        /**
         * hasNoChildren, getChildrenOf and getRootElements adapt the Reference-typed methods to
         * the Object-typed base methods.
         */
        @Override public boolean hasNoChildren(@NotNull Object o) {
            return isEmptyNode((Reference) o);
        }

        @Override @NotNull public Object[] getChildrenOf(@NotNull Object o) {
            Object[] objects = getChildren((Reference) o);
            if (objects == null) throw new IllegalStateException("Method must not return null");
            return objects;
        }

        @Override @NotNull protected Object[] getRootElements() {
            Object[] objects = getRootNodes();
            if (objects == null) throw new IllegalStateException("Method must not return null");
            return objects;
        }
    }


    public final class OutgoingRefsTable extends DataView<Reference> {
        public OutgoingRefsTable(@NotNull String title, @NotNull ExportSection section) {
            super(model, model.getObservers(), title, section);
            bindSettings(session.getRegistry(), "outgoing-ref-explorer");
            applyFlags(TableFlags.DEFAULT_FLAGS);
        }
        /**
         * When the roots were cut, a new order can change which objects belong in the top list, so
         * populateObjects reruns with the new key before refresh and applySort are posted to the
         * event thread; otherwise only applySort is posted.
         */
        @Override public void sort(int sortKey, @NotNull SortOrder order) {
            Runnable runnable = () -> {
                if (objectIds != null && truncated) {
                    populateObjects(sortKey, order);
                    EventQueue.invokeLater(() -> {
                        refresh();
                        applySort(sortKey, order);
                    });
                } else {
                    EventQueue.invokeLater(() -> applySort(sortKey, order));
                }
            };
            // component is still null while initTree is constructing this table, so a sort issued
            // then runs inline without a progress dialog.
            if (component == null) {
                runnable.run();
            } else {
                new ProgressDialog("Looking for Objects...", 0, progress -> runnable.run());
            }
        }
    }


    /**
     * Orders by retained size; action nodes rank at -1 and field values at 0, so in ascending
     * order action nodes come before field values.
     */
    private final class RetainedSizeComparator implements Comparator {
        public int compareByRetainedSize(Reference node1, Reference node2) {
            return MathUtils.compareLongs(retainedSizeOf(node1), retainedSizeOf(node2));
        }
        private long retainedSizeOf(Object object) {
            if (object instanceof RefEdge) {
                int objectIndex = resolveObjectIndex((RefEdge) object, snapshot);
                return snapshot.getRetainedSize(objectIndex);
            } else if (object instanceof DescribedValue) {
                int code = ((DescribedValue) object).getCode();
                return snapshot.getRetainedSize(code);
            } else if (object instanceof ElementGroup) {
                // Groups carry their own retained size only when they are SizedNode; other groups
                // rank as 0.
                return (object instanceof SizedNode) ? ((SizedNode) object).getRetainedSize() : 0;
            } else if (object instanceof FieldElement) {
                return 0;
            } else if (object instanceof TitledSource) {
                return -1;
            }
            throw new UnsupportedOsException(object);
        }
        @Override public int compare(Object o1, Object o2) {
            return compareByRetainedSize((Reference) o1, (Reference) o2);
        }
    }

    /**
     * Orders by shallow size; field values are sized from their field key by the snapshot's size
     * calculator, and action nodes count as 0.
     */
    private final class ShallowSizeComparator implements Comparator {
        public int compareByShallowSize(Reference node1, Reference node2) {
            return MathUtils.compareLongs(shallowSizeOf(node1), shallowSizeOf(node2));
        }
        private long shallowSizeOf(Object object) {
            if (object instanceof RefEdge) {
                int objectIndex = resolveObjectIndex((RefEdge) object, snapshot);
                return snapshot.getShallowSize(objectIndex);
            } else if (object instanceof DescribedValue) {
                int code = ((DescribedValue) object).getCode();
                return snapshot.getShallowSize(code);
            } else if (object instanceof ElementGroup) {
                return (object instanceof SizedNode) ? ((SizedNode) object).getRetainedSize() : 0;
            } else if (object instanceof FieldElement) {
                return snapshot.getSizeCalculator().sizeOf(((FieldElement) object).getFieldKey());
            } else if (object instanceof TitledSource) {
                return 0;
            }
            throw new UnsupportedOsException(object);
        }

        @Override public int compare(Object o1, Object o2) {
            return compareByShallowSize((Reference) o1, (Reference) o2);
        }
    }

    /**
     * Runnable behind the "Configure shown array element range" node; index is the object index of
     * the array.
     */
    class ArrayRangeAction implements Runnable {
        final int index;
        final OutgoingRefsView.RefsTreeModel model;

        ArrayRangeAction(OutgoingRefsView.RefsTreeModel model, int index) {
            this.model = model;
            this.index = index;
        }

        @Override public void run() {
            // The panel starts from the array's element count and its current window, the default
            // one if none was confirmed.
            ElementRangePanel panel = new ElementRangePanel(snapshot.getElementCount(index), model.getElementInfo(index));

            if (new ArrayRangeDialog(this, panel).withTitle("Configure Shown Array Element Range").showModal()) {
                // The new range is stored only when the dialog is confirmed and takes effect when
                // the refresh rebuilds children through getElementInfo.
                model.expansions.put(index, panel.getRange());

                EventQueue.invokeLater(tree::refresh);
            }
        }
    }

    class ArrayRangeDialog extends BaseDialog {

        final ElementRangePanel panel;
        final ArrayRangeAction action;

        ArrayRangeDialog(ArrayRangeAction action, ElementRangePanel panel) {
            this.action = action;
            this.panel = panel;

            add(panel, "Center");
            setInitialFocus(panel.getStartField());
        }

        @Override public void onClose() {
            // Input is applied to the panel before the base close runs, so the range read after a
            // confirmed dialog reflects what was typed.
            panel.applyInput();
            super.onClose();
        }
    }

}
