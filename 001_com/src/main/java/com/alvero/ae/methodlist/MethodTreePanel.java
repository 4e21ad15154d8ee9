/*
 * Shows a reverse call tree for a set of metrics in a tree table and offers a context menu action
 * for allocation entries. The tree's values come from costOf, which subclasses can override; by
 * default it takes the metric's sample value at the given index. A ContextProvider rebinds the
 * context menu each time the table refreshes. The action it builds marks the selected allocation's
 * descendants in a summary marker before the heap paths and members are marked.
 */
package com.alvero.ae.methodlist;

import static com.alvero.annotations.Preconditions2.assertOnEventThread;
import static com.alvero.annotations.Preconditions2.checkNoNullElements;

import com.alvero.actions.ExpandNodeAction;
import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.statistics.ActionDispatcher;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.HeapPaths;
import com.alvero.snapshot.Metric;
import com.alvero.snapshot.ProfileData;
import com.alvero.marker.MemPartMarker;
import com.alvero.marker.PooledMarker;
import com.alvero.ui.ContextAction;
import com.alvero.ui.CostCategory;
import com.alvero.ui.MessageItem;
import com.alvero.ui.TreeExpansion;
import com.alvero.ae.action.ActionGroup;
import com.alvero.ui.context.ActionContexts;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ae.tree.TreeTableBuilder;
import com.alvero.ae.tree.TableScrollPane;
import com.alvero.ae.treetable.Palette;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class MethodTreePanel extends JPanel {
    @NotNull
    public final com.alvero.ae.tree.ActionGroup<CallEntry> table;
    @NotNull
    private final ReverseCallTree model;

    @Guarded
    public MethodTreePanel(@NotNull ServiceComponent services, @NotNull Database database, @NotNull PooledMarker updater, @NotNull Metric[] metrics, @Nullable MemPartMarker memPart, @NotNull String title, @NotNull Palette style, @NotNull ActionGroup actions, @Nullable MessageItem parent, boolean invertTree, @NotNull CostCategory category) {
        // The constructor must run on the event thread.
        assertOnEventThread();
        super(new BorderLayout());
        ActionDispatcher.register(this);
        // Inputs are checked before any model is built, so a bad updater or a null metric fails
        // construction early.
        updater.assertNotEmpty();
        checkNoNullElements(metrics);
        // The anonymous subclass routes every value lookup through the outer panel's costOf, so
        // overriding costOf in a subclass of this panel changes all values shown in the tree.
        this.model = new ReverseCallTree(services, database, updater, metrics, invertTree, category) {
            @Override
            protected long computeValue(Metric metric, int index) {
                return MethodTreePanel.this.costOf(metric, index);
            }
        };
        this.table = new TreeTableBuilder<CallEntry>().from(this.model).setStyle(style).enableExpandAll().setBundle(services.getRegistry(), title).build();
        this.add(new TableScrollPane(this.table), "Center");
        new MethodTreePanel.ContextProvider(this.table, memPart);
        ActionContexts.bind(this.table, parent);
        // Expand actions for the selected node are appended to the caller's action group before
        // expansion support is installed on the table.
        TreeExpansion.install(this.table, ExpandNodeAction.appendActions(actions, ExpandNodeAction.ExpandMode.EXPAND_SELECTED));
    }

    protected long costOf(Metric metric, int index) {
        return metric.getSampleValue(index);
    }

    protected final class ContextProvider extends TableListener {
        @Nullable
        private final MemPartMarker memPart;

        public ContextProvider(@NotNull com.alvero.ae.tree.ActionGroup<CallEntry> table, @Nullable MemPartMarker memPart) {
            super(table);
            this.memPart = memPart;
        }

        @Override
        protected void onRefresh() {
            super.onRefresh();
            ActionContexts.bind(this.table, MenuKeys.CONTEXT_MENU, this::buildActions);
        }

        @Nullable
        public ContextAction buildActions() {
            if (this.memPart == null) {
                return null;
            } else {
                CallEntry entry = this.getSelected();
                if (entry == null) {
                    return null;
                } else if (entry.data instanceof SourcePoint) {
                    SourcePoint ref = (SourcePoint)entry.data;
                    // Title and description both describe the parent's method; only the boolean
                    // argument passed to describeAllocation differs.
                    SourcePoint parent = ref.getParent();
                    return new ContextAction() {
                        @Override
                        public String getTitle() {
                            return HeapPaths.describeAllocation(parent.method, false);
                        }

                        @Override
                        public String getDescription() {
                            return HeapPaths.describeAllocation(parent.method, true);
                        }

                        @Override
                        public void run(@NotNull MemPartMarker context) {
                            ProfileData data = ContextProvider.this.memPart.getMemPart().getContext();

                            // The summary marker is closed when the block ends, even if a marking
                            // step throws. Descendants in this tree are marked first, then the
                            // profile data's descendants, then the members of the memory part.
                            try (PooledMarker marker = data.createSummary()) {
                                MethodTreePanel.this.model.markDescendants(ref, marker);
                                HeapPaths.markDescendants(data, marker);
                                HeapPaths.markMembers(ContextProvider.this.memPart, marker, null, context);
                            }
                        }
                    };
                } else {
                    return null;
                }
            }
        }
    }
}
