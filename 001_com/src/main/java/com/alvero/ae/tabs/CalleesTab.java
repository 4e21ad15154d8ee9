/*
 * Builds the callee-list tab for the selected method by turning each cost metric into a
 * CalleeValue. A CalleeValue's default value is a total summed over the nodes of the context's
 * bound mark after its descendants are added, or -1 when there is no mark. For allocation costs,
 * the metrics and their parent marker come from running a PrimaryPassGroup over the session. For
 * every other cost category, the constructor's costs and selection are used directly. When a
 * ProbeStack is registered for the context component, exclusive-size metrics are rebuilt so that
 * the thread's probe acts as their subtraction filter.
 */
package com.alvero.ae.tabs;

import com.alvero.ae.action.ActionGroup;
import com.alvero.ui.context.ActionContext;
import com.alvero.ae.methodlist.MethodListPanel2;
import com.alvero.ae.methodlist.MethodState;
import com.alvero.ae.methodlist.ProbeStack;
import com.alvero.ae.treetable.Palette;
import com.alvero.allocation.PrimaryPassGroup;
import com.alvero.annotations.PersistentCompute;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.injection.ServiceComponent;
import com.alvero.marker.BitIterator;
import com.alvero.marker.MemPartMarker;
import com.alvero.marker.PooledMarker;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.ExclusiveSizeNode;
import com.alvero.snapshot.HeapPaths;
import com.alvero.snapshot.Metric;
import com.alvero.snapshot.ProfileData;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.snapshot.ThreadInfo;
import com.alvero.support.SystemProperties;
import com.alvero.ui.Binding;
import com.alvero.ui.CostCategory;
import com.alvero.ui.MessageItem;
import com.alvero.ui.ValueDisplayMode;

import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * Shows callee list for the method selected in the upper table.
 */
public final class CalleesTab extends ViewTab {
    @NotNull private final ServiceComponent snapshot;
    @NotNull private final Database context;
    @NotNull private final CostCategory kind;
    @NotNull private final Metric[] costs;
    @Nullable2
    private final MemPartMarker selection;
    @NotNull private final String title2;
    @NotNull private final String sortKey;
    @NotNull private final ActionGroup settings;
    @NotNull private final MessageItem viewState;

    public CalleesTab(
        @NotNull ServiceComponent snapshot,
        @NotNull Database context,
        @NotNull CostCategory kind,
        @NotNull Metric[] costs,
        @Nullable2 MemPartMarker selection,
        @NotNull String title2,
        @NotNull String sortKey,
        @NotNull ActionGroup settings,
        @NotNull MessageItem viewState
    ) {
        super("Callee list");
        setDescription("Methods called from the method selected in the upper table");
        this.snapshot = snapshot;
        this.context = context;
        this.kind = kind;
        this.costs = costs;
        this.selection = selection;
        this.title2 = title2;
        this.sortKey = sortKey;
        this.settings = settings;
        this.viewState = viewState;
        // The view state is registered as this tab's only item.
        setItems(List.of(viewState));
    }

    /**
     * Read once from a system property, defaulting to 1,000,000, and compared with the session
     * size in createActionInfo.
     */
    private static final int AUTO_THRESHOLD =
        SystemProperties.getIntProperty("yjp.callees.auto.threshold", 1_000_000);

    @Override
    public ActionInfo createActionInfo(@NotNull ActionContext ctx) {
        // small sessions are calculated automatically, without an explicit action
        if (context.getState().getSize() < AUTO_THRESHOLD) {
            return null;
        }
        // For example, a session of size 2,000,000 under the default threshold gets an explicit
        // "Calculate callees" action that uses the snapshot display's icon.
        return new ActionInfo() {
            @Override
            @NotNull
            public String getLabel() {
                return "Calculate callees";
            }

            @Override
            @NotNull
            public Icon getIcon() {
                return snapshot.getDisplay().icon;
            }
        };
    }

    @Override
    @NotNull
    public String getEmptyMessage() {
        return BackTracesTab2.NO_METHOD_MESSAGE;
    }

    @Override
    @PersistentCompute
    public boolean isApplicable(@NotNull ActionContext ctx) {
        Preconditions2.assertOnEventThread();
        // Applicability is decided entirely by Binding.hasCustomFont on the context.
        return Binding.hasCustomFont(ctx);
    }

    @Override
    @PersistentCompute
    @NotNull
    public JComponent createView(@NotNull ActionContext ctx) {
        Preconditions2.assertOnEventThread();
        ProfilingSession session = context.getState();
        Metric[] origCosts;
        MemPartMarker origCostsParent;
        // For allocations, the pass group is applied to the session, and its reverse passes and
        // marked set replace the configured costs and selection.
        if (kind == CostCategory.ALLOCATIONS) {
            PrimaryPassGroup m = new PrimaryPassGroup(context, selection, null, false);
            m.apply(session);
            origCosts = m.getReversePasses();
            origCostsParent = m.markedSet;
        }
        else {
            origCosts = costs;
            origCostsParent = selection;
        }

        ProfileData profile = session.getContext();
        // The binding supplies an optional thread, which switches the sums to per-thread values,
        // and an optional mark of nodes to total over.
        Binding binding = Binding.create(ctx);
        ThreadInfo threadInfo = binding.getElement();
        PooledMarker boundMark = binding.getMark();

        // Descendants are marked on boundMark.copy(), which the try block closes once the panel is
        // built. The panel's row handler receives boundMark itself, so it never sees the
        // descendant marking.
        try (PooledMarker mark = boundMark != null ? boundMark.copy() : null) {
            if (mark != null) {
                HeapPaths.markDescendants(profile.getFrameTable(), mark);
            }
            JComponent tree = ctx.getComponent();
            ProbeStack probeStack = ProbeStack.REGISTRY.find(tree);
            // probe stays null when no ProbeStack is registered for the tree component, and
            // MethodListPanel2 receives that null.
            MethodState probe = probeStack != null ? probeStack.find(threadInfo) : null;
            Metric[] costs2 = new Metric[origCosts.length];
            for (int i = 0; i < costs2.length; i++) {
                Metric m = origCosts[i];
                // Metrics with AVERAGE aggregation go into costs2 unchanged, without a CalleeValue
                // wrapper or a computed total.
                if (m.getAggregation() == Metric.Aggregation.AVERAGE) {
                    costs2[i] = m;
                    continue;
                }
                // For an ExclusiveSizeNode, the sum is taken over its child metric rather than
                // over the node itself.
                Metric p = m instanceof ExclusiveSizeNode ? ((ExclusiveSizeNode) m).getChild() : m;
                long value;
                if (mark != null) {
                    value = 0;
                    // Example: a mark holding nodes 3 and 7, with values 10 and 5 for this metric,
                    // gives a value of 15. When a thread is bound, getValueForThread is used
                    // instead of getValueFor.
                    for (BitIterator j = mark.iterator(); j.advance();) {
                        int node = j.current();
                        value += threadInfo != null ? p.getValueForThread(session, threadInfo, node) : p.getValueFor(session, node);
                    }
                }
                else {
                    // -1 is the total stored when the binding has no mark.
                    value = -1;
                }
                Metric q;
                if (probeStack != null && m instanceof ExclusiveSizeNode) {
                    ExclusiveSizeNode ex = (ExclusiveSizeNode) m;
                    q = new CalleeValue(new ExclusiveSizeNode(context, ex.getChild(), ex.getName(), ex.getFullName()) {
                        @Override
                        protected MethodState getSubtractionFilter() {
                            return probe;
                        }
                    }, value, threadInfo);
                }
                else {
                    q = m;
                }
                costs2[i] = new CalleeValue(q, value, threadInfo);
            }
            // The panel receives the derived costs, the probe and the parent marker. Its row
            // handler is the original, uncopied bound mark, which may be null.
            return new MethodListPanel2(snapshot, context, kind, costs2, probe, origCostsParent, title2, new Palette("Callee List"), settings, viewState, sortKey, false, null) {
                @Override
                protected PooledMarker createRowHandler() {
                    return boundMark;
                }
            };
        }
    }

    /**
     * Metric wrapper that delegates everything to inner except two methods. getDefaultValue
     * returns the fixed precomputed total, and getSampleValue reads per-thread values when a
     * thread filter is set.
     */
    public static final class CalleeValue extends Metric {
        @NotNull public final Metric inner;
        private final long total;
        @Nullable2
        private final ThreadInfo classFilter;

        public CalleeValue(@NotNull Metric inner, long total, @Nullable2 ThreadInfo classFilter) {
            this.inner = inner;
            this.total = total;
            this.classFilter = classFilter;
        }

        @Override
        public long getDefaultValue() {
            return total;
        }

        @Override
        public boolean isInverted() {
            return inner.isInverted();
        }

        @Override
        public long getSampleValue(int sample) {
            // With a thread filter, the sample index is treated as a node of that thread through
            // getThreadValue.
            return classFilter != null ? inner.getThreadValue(classFilter, sample) : inner.getSampleValue(sample);
        }

        @Override
        public long getValueFor(@NotNull ProfilingSession context, int node) {
            return inner.getValueFor(context, node);
        }

        @Override
        public long getThreadValue(@NotNull ThreadInfo info, int node) {
            return inner.getThreadValue(info, node);
        }

        @Override
        public long getValueForThread(@NotNull ProfilingSession context, @NotNull ThreadInfo info, int node) {
            return inner.getValueForThread(context, info, node);
        }

        @Override
        public long getScale() {
            return inner.getScale();
        }

        @Override
        @NotNull
        public ValueDisplayMode getValueMode() {
            return inner.getValueMode();
        }

        @Override
        @NotNull
        public String getName() {
            return inner.getName();
        }

        @Override
        @NotNull
        public String getFullName() {
            return inner.getFullName();
        }

        @Override
        @NotNull
        public String getDescription() {
            return inner.getDescription();
        }

        @Override
        public boolean isAvailable() {
            return inner.isAvailable();
        }

        @Override
        public Aggregation getAggregation() {
            return inner.getAggregation();
        }
    }
}
