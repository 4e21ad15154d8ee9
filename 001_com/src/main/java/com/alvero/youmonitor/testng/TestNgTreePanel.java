/*
 * A Swing panel that shows a session's TestNG method events in a sortable tree table, in one of
 * three view modes. The constructor fixes the mode and the total duration, then builds the Columns
 * model. That model's provider decides the tree shape: methods grouped by class, with or without
 * configuration methods, or a flat list of method events whose children are their linked events.
 * RowRenderer draws each row from the node and its parent in the built model. ClassGroupProvider
 * rebuilds its groups from the session events on each getItems call.
 */
package com.alvero.youmonitor.testng;

import com.alvero.ui.DpiScale;
import com.alvero.ui.GridBuilder;
import com.alvero.ae.tabs.TreeDataSource;
import com.alvero.ae.tree.ActionContext;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.ae.tree.ColumnSet;
import com.alvero.ae.tree.ElementTreeModel2;
import com.alvero.ae.tree.SortOrder;
import com.alvero.ae.tree.TableScrollPane;
import com.alvero.ae.tree.TreeAutoExpander;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.ae.tree.TreeTableBuilder;
import com.alvero.annotations.NotNull;
import com.alvero.support.UnexpectedValueException;
import com.alvero.support.Utils;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.EventColumn;
import com.alvero.youmonitor.EventFilter;
import com.alvero.youmonitor.eventdata.BuildInfo;
import com.alvero.youmonitor.eventdata.TestRunInfo;
import com.alvero.youmonitor.injection.AppComponent;
import com.alvero.youmonitor.panels.ColumnSpec;
import com.alvero.youmonitor.panels.ElementSource;
import com.alvero.youmonitor.panels.EventNodeProvider;
import com.alvero.youmonitor.panels.ModeAwareColumns;
import com.alvero.youmonitor.panels.Node2;
import com.alvero.youmonitor.panels.SampleAggregate;
import com.alvero.youmonitor.panels.TimeMode;
import com.alvero.youmonitor.panels.TrendChainCollector;
import com.alvero.youmonitor.panels.TypedChildProvider;

import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.JComponent;
import javax.swing.JPanel;

public final class TestNgTreePanel extends JPanel implements TreeDataSource<Node2> {
    @NotNull
    private final AppComponent treeContext;
    @NotNull
    private final BuildInfo session;
    /**
     * Built in the constructor from Columns. RowRenderer reads it to find each node's parent, so
     * rendering depends on it being set.
     */
    @NotNull
    private final ActionGroup<Node2> model;

    /**
     * Total passed to the Duration column's aggregator. The metric it comes from depends on the
     * view mode.
     */
    private final long totalDuration;
    /**
     * Shared by the Start and Duration columns; isTimeRelative is fixed to true for this panel.
     */
    @NotNull
    private final ModeAwareColumns<Node2> timing = new ModeAwareColumns<Node2>() {
        @Override
        public boolean isTimeRelative() {
            return true;
        }
    };

    @NotNull
    private final ViewMode viewMode;

    @NotNull
    @Override
    public JComponent getComponent() {
        return this;
    }

    @NotNull
    @Override
    public ActionGroup<Node2> getTreeModel() {
        return model;
    }

    /**
     * Tree model whose roots and children come from the provider picked by viewMode. Its
     * constructor reads outer-class fields, so those must be set before it is created.
     */
    private final class Columns extends ElementTreeModel2<Node2> {
        @NotNull
        final ElementSource<Node2> provider;

        final int sortColumn;

        private Columns() {
            super(Node2.EMPTY_NODES);

            // With true, ClassGroupProvider also groups configuration methods; with false it takes
            // only TestMethod events. The plain list takes every TestMethodBase event directly,
            // and any other mode value throws.
            switch (viewMode) {
                case METHODS_BY_CLASS_ALL:
                    provider = new ClassGroupProvider(true);
                    break;
                case METHODS_BY_CLASS_TEST_ONLY:
                    provider = new ClassGroupProvider(false);
                    break;
                case PLAIN_LIST:
                    provider = new TypedChildProvider(new EventNodeProvider(session, TestMethodBase.ITEM_FILTER));
                    break;
                default:
                    throw new UnexpectedValueException(viewMode);
            }

            ColumnSet columnSet = getElementStore();

            // Start sorts ascending by default and Duration descending; Duration is added with
            // addAndSelect.
            columnSet.add(new TreeColumn<>("Start", timing.startComparator(this),
                    timing.createTimeline(session, this), "Event start time (time passed since the beginning of the very first event)")
                    .withSortOrder(SortOrder.ASC));
            // Uses inclusive time and scales against totalDuration.
            columnSet.addAndSelect(new TreeColumn<>("Duration", timing.endComparator(TimeMode.INCLUSIVE, this),
                    timing.createAggregator(TimeMode.INCLUSIVE, this, totalDuration), "Event duration")
                    .withSortOrder(SortOrder.DESC));

            // Holds the size just before Name is added, and the constructor later passes it to
            // setSortColumnIndex.
            sortColumn = columnSet.size();
            columnSet.add(new TreeColumn<>("Name", new NameComparator(), new RowRenderer(treeContext.getProcessMonitor())));
        }

        @NotNull
        @Override
        protected Node2[] loadChildren() {
            // Roots are fetched again from the provider on each load.
            return provider.getItems();
        }

        @NotNull
        @Override
        protected Node2[] childrenOf(@NotNull Object parent) {
            // Delegates to the provider, which tells class groups apart from event nodes.
            return provider.itemsFor((Node2) parent);
        }

        @Override
        public void addToSet(@NotNull HashSet<Object> keep, @NotNull Node2 item) {
            TrendChainCollector.collectTrendChain(keep, item);
        }
    }

    /**
     * Orders rows by getName, ignoring case; the Name column uses it.
     */
    private static final class NameComparator implements Comparator {
        @Override
        public int compare(@NotNull Object obj1, @NotNull Object obj2) {
            return compareItems((Node2) obj1, (Node2) obj2);
        }

        public int compareItems(@NotNull Node2 node1, @NotNull Node2 node2) {
            return Utils.compareStringsIgnoreCase(node1.getName(), node2.getName());
        }
    }

    private final class RowRenderer extends EventColumn<Node2> {
        public RowRenderer(@NotNull ColumnSpec spec) {
            super(spec);
        }

        @Override
        protected void configure(@NotNull ActionContext<? extends Node2> ctx) {
            Node2 node = ctx.value;
            // The parent comes from the built model, so a row's look depends on where the node
            // sits in the tree, not only on the node itself.
            Node2 parent = model.getDataModel().getParent(node);

            // Inside a sample aggregate, a node counted more than once gets its run count in small
            // text. For example, a count of 3 adds "(3 runs)", while a count of 1 adds nothing.
            if (parent instanceof SampleAggregate) {
                long count = ((SampleAggregate) parent).getCountOf(node);
                if (count > 1) {
                    appendText("(" + count + " runs)");
                    applyScale(DpiScale.SMALL);
                }
            }

            // Root rows keep the run number. With only three modes, a child row always loses it in
            // the plain list, and in the class modes only when its parent is not a
            // ClassMethodGroup.
            boolean showRunNumber = true;

            if (parent != null) {
                if (viewMode == ViewMode.PLAIN_LIST || (viewMode == ViewMode.METHODS_BY_CLASS_TEST_ONLY || viewMode == ViewMode.METHODS_BY_CLASS_ALL) &&
                        !(parent instanceof ClassMethodGroup)) {
                    printFooter();
                    showRunNumber = false;
                }
            }

            // The Event check comes first; only nodes that are not events fall through to the
            // class-group branch.
            if (node instanceof Event) {
                printEvent((Event) node, parent, showRunNumber);
            } else {
                // Nodes that are not events must be class groups; anything else is rejected with
                // UnexpectedValueException.
                if (!(node instanceof ClassMethodGroup group)) {
                    throw new UnexpectedValueException(node);
                }
                printEntry(null, group.className, null, null, columnSpec.classIcon);

                // The group row shows its sample count, for example "(1 method)" for 1 and "(4
                // methods)" for 4.
                int count = ((SampleAggregate) node).getSampleCount();
                applyScale(DpiScale.SMALL);
                appendText("(" + count + (count > 1 ? " methods" : " method") + ")");
            }
        }
    }

    private final class ClassGroupProvider extends ElementSource<Node2> {
        /**
         * True also admits configuration methods, meaning any TestMethodBase; false admits only
         * TestMethod events.
         */
        private final boolean classesOnly;

        private final EventNodeProvider methodProvider;

        private ClassGroupProvider(boolean classesOnly) {
            // Accepts every event, so the children of a method node are all of its linked events.
            this.methodProvider = new EventNodeProvider(session, EventFilter.ACCEPT_ALL);
            this.classesOnly = classesOnly;
        }

        @Override
        public Node2[] getItems() {
            // The list keeps classes in first-seen order, and the map finds an existing group by
            // class name. For events of classes A, B, A, the result is two groups: A, which
            // receives two addMethod calls, and B, which receives one.
            List<ClassMethodGroup> groups = new ArrayList<>();
            HashMap<String, ClassMethodGroup> classesMap = new HashMap<>();
            for (Event event : session.getEvents()) {
                // Each session event is checked once, and events that are not method events are
                // skipped.
                if (event instanceof TestMethod || (classesOnly && event instanceof TestMethodBase)) {
                    String className = ((TestMethodBase) event).className;
                    ClassMethodGroup group = classesMap.get(className);

                    if (group == null) {
                        classesMap.put(className, group = new ClassMethodGroup(className));
                        groups.add(group);
                    }

                    group.addMethod((TestMethodBase) event);
                }
            }

            return groups.toArray(Node2.EMPTY_NODES);
        }

        @Override
        public Node2[] itemsFor(@NotNull Node2 parent) {
            if (parent instanceof ClassMethodGroup) {
                // The group's samples become a fresh array of copies. An empty group gives back
                // the shared empty array, and the loop does not run.
                Event[] methods = ((ClassMethodGroup) parent).getSamples().toArray(Event.NO_EVENTS);
                for (int i = 0; i < methods.length; i++) {
                    methods[i] = methods[i].copy();
                }
                return methods;
            }
            // Any parent that is not a group is treated as an Event, and its children are its
            // linked events.
            return methodProvider.getLinkedEvents((Event) parent);
        }
    }

    public enum ViewMode {
        METHODS_BY_CLASS_ALL, METHODS_BY_CLASS_TEST_ONLY, PLAIN_LIST
    }

    /**
     * Fields must be assigned before new Columns(), which reads viewMode, session, totalDuration
     * and treeContext while building its provider and columns.
     */
    public TestNgTreePanel(@NotNull AppComponent treeContext, @NotNull BuildInfo session, @NotNull ViewMode viewMode) {
        super(new GridBagLayout());

        this.treeContext = treeContext;
        this.session = session;
        this.viewMode = viewMode;

        TestRunInfo data = session.getEventTree();
        // The test-only class view uses the test-method metric. The other modes use the TestNG metric.
        totalDuration = (viewMode == ViewMode.METHODS_BY_CLASS_TEST_ONLY ? data.getTestMethodMetric() : data.getTestNgMetric()).getDuration();

        Columns modelImpl = new Columns();
        // model is set here, before any row is rendered, because RowRenderer reads it.
        ActionGroup<Node2> mdl = model = new TreeTableBuilder<Node2>().
                from(modelImpl).
                setName("Nothing to show").
                setStyleName("Event log").
                build();

        TreeAutoExpander<Node2> autoExpander = new TreeAutoExpander<>(mdl);
        // The predicate is false for class groups, so the expander's filter excludes them while
        // accepting all other nodes.
        autoExpander.setFilter((Predicate<Node2>) node -> !(node instanceof ClassMethodGroup));
        autoExpander.install();

        // The Name column index from Columns becomes the sort column.
        model.setSortColumnIndex(modelImpl.sortColumn);
        // A one-column grid in which the scroll pane fills the panel.
        GridBuilder gridBuilder = new GridBuilder(1);
        gridBuilder.addFilledRow(new TableScrollPane(mdl));
        gridBuilder.addTo(this);
    }
}
