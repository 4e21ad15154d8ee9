/*
 * Builds the callee list for a selection in the upper table. CalleeSelection supplies the sample
 * and the root set, and each non-average metric is wrapped in a ForwardingMeasure that carries a
 * total summed over the roots and everything reachable from them. The wrapped metrics feed a
 * MethodListModel. ForwardingMeasure delegates to its wrapped metric, except getUnavailableValue,
 * which returns the precomputed total, and getSampleValue, which uses the stored sample when one
 * is present. For large snapshots getAction also offers a "Calculate callees" action.
 */
package com.alvero.ak.overview;

import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.graph.ExclusiveWeight;
import com.alvero.graph.HeapSample;
import com.alvero.graph.HeapUtils;
import com.alvero.graph.Metric;
import com.alvero.graph.SnapshotData;
import com.alvero.core.snapshot.BitMarkerIterator;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.core.snapshot.PooledBitMarker;
import com.alvero.ui.ActionInfo;
import com.alvero.ui.CalleeSelection;
import com.alvero.ui.MeasureKind;
import com.alvero.ui.ValueFormat;
import com.alvero.ak.action.ActionGroup;
import com.alvero.ak.alloc.AllocationContext;
import com.alvero.ak.alloc.MethodListModel;
import com.alvero.ak.alloc.RecordingContexts;
import com.alvero.ui.context.ActionContext;
import com.alvero.export.ExportSection;
import com.alvero.support.SystemProperties;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CalleesView extends ViewProvider {
    /**
     * Read once at class load from the yjp.callees.auto.threshold system property, defaulting to
     * 1000000 objects.
     */
    private static final int CALLEES_AUTO_THRESHOLD = SystemProperties.getInt("yjp.callees.auto.threshold", 1000000);

    @NotNull
    private final AppComponent2 project;
    @NotNull
    private final Database snapshot;
    private final MeasureKind measureKind;
    private final Metric[] measures;
    private final String pattern;
    private final ActionGroup settings;
    @NotNull
    private final ActionInfo node;
    private final HeapMarker focus;
    @NotNull
    private final String title;

    public CalleesView(@NotNull AppComponent2 project, @NotNull Database snapshot,
                       @NotNull MeasureKind measureKind, @NotNull Metric[] measures,
                       HeapMarker focus, @NotNull String title,
                       String pattern, ActionGroup settings, @NotNull ActionInfo node) {
        super("Callee List");

        this.project = project;
        this.snapshot = snapshot;
        this.measureKind = measureKind;
        this.measures = measures;
        this.focus = focus;
        this.title = title;
        this.pattern = pattern;
        this.settings = settings;
        this.node = node;
    }

    @Override
    public ComputedAction getAction() {
        // The action is offered only when the object count reaches the threshold; with the
        // default, 500,000 objects yields null and 2,000,000 yields an action targeting node.
        if (snapshot.getState().getObjectCount() < CALLEES_AUTO_THRESHOLD) {
            return null;
        }

        return new ComputedAction() {
            @Override
            @NotNull
            public ActionInfo getTarget() {
                //noinspection ConstantConditions
                return node;
            }

            @Override
            @NotNull
            public String getLabel() {
                return "Calculate callees";
            }

            @NotNull
            @Override
            public Icon loadIcon() {
                //noinspection ConstantConditions
                return project.getIcons().calculateIcon;
            }
        };
    }

    @Override
    @NotNull
    public String getEmptyMessage() {
        return "No method is selected in the upper table";
    }

    @Override
    @NotNull
    public String getDescription() {
        return "Methods called from the method selected in the upper table";
    }

    @Override
    public boolean isApplicable(@NotNull ActionContext ca) {
        return CalleeSelection.canCreate(ca);
    }

    @Override
    @NotNull
    public JComponent createComponent(@NotNull ActionContext ca) {
        SnapshotData data = snapshot.getState().getSnapshotInfo();

        CalleeSelection selector = new CalleeSelection(ca, data);
        HeapSample context1 = selector.getSample();
        PooledBitMarker roots = selector.getRoots();
        // The roots are copied so markAllReachable can grow the copy across the reference table
        // without touching roots, which the model later returns. Try-with-resources accepts a null
        // resource. The copy is closed only after the model is built, and by then every total has
        // been summed from it.
        try (PooledBitMarker copy = roots != null ? roots.copy() : null) {
            if (copy != null) {
                HeapUtils.markAllReachable(data.getReferenceTable(), copy);
            }

            AllocationContext selectionFilter;
            JComponent listTable = ca.getComponent();
            // The contexts registered for the upper table component provide the allocation filter
            // matching the selected sample; with no registration, or no match, the filter stays
            // null.
            RecordingContexts contexts = RecordingContexts.registry.forComponent(listTable);
            selectionFilter = contexts != null ? contexts.findContext(context1) : null;

            Metric[] measures1 = new Metric[measures.length];
            for (int i = 0; i < measures1.length; ++i) {
                Metric measure = measures[i];
                // Averages are passed on unchanged, with no total and no wrapping.
                if (measure.getKind() == Metric.AggregationType.AVERAGE) {
                    measures1[i] = measure;
                    continue;
                }

                // For exclusive weights the total is summed with the base metric, not the
                // exclusive one.
                Metric originalMeasure = measure instanceof ExclusiveWeight ? ((ExclusiveWeight) measure).getBaseNode() : measure;

                // -1 when there is no marked selection to sum over
                long totalForMeasure;
                if (copy != null) {
                   totalForMeasure = 0;
                    BitMarkerIterator it = copy.iterator();
                    // Each marked id adds its value, taken for the selected sample when there is
                    // one; marked ids with values 10 and 25 give a total of 35.
                    while (it.next()) {
                        totalForMeasure += context1 != null ? originalMeasure.getValueFor(context1, it.current()) : originalMeasure.getSampleValue(it.current());
                    }
                } else {
                    totalForMeasure = -1;
                }

                Metric measure1;
                // When contexts exist, an exclusive weight is rebuilt with the same base, name and
                // tooltip, but with createChildFilter returning the selection filter. That copy is
                // wrapped once here and again at the end of the loop.
                if (contexts != null && measure instanceof ExclusiveWeight) {
                    ExclusiveWeight exclusiveWeight = (ExclusiveWeight) measure;
                    measure1 = new ForwardingMeasure(new ExclusiveWeight(snapshot, exclusiveWeight.getBaseNode(), exclusiveWeight.getName(), exclusiveWeight.getTooltipText()) {
                        @Override
                        protected AllocationContext createChildFilter() {
                            return selectionFilter;
                        }
                    }, totalForMeasure, context1);
                } else {
                    measure1 = measure;
                }

                measures1[i] = new ForwardingMeasure(measure1, totalForMeasure, context1);
            }

            // The model's getSelectedRoots returns the original roots, not the reachable set.
            return new MethodListModel(project, snapshot, measureKind, measures1, selectionFilter, focus, title, new ExportSection("Callee List"), settings, node, pattern, false, null) {
                @Override
                protected PooledBitMarker getSelectedRoots() {
                    return roots;
                }
            };
        }
    }

    /**
     * Wrapper that reports a fixed total as the unavailable value and otherwise forwards to the
     * wrapped metric.
     */
    public static final class ForwardingMeasure extends Metric {
        @NotNull
        public final Metric measure;
        /**
         * Sum over the reachable selection, or -1 when no roots were selected.
         */
        private final long total;
        @Nullable
        private final HeapSample context;

        public ForwardingMeasure(@NotNull Metric measure, long total, @Nullable HeapSample context) {
            this.measure = measure;
            this.total = total;
            this.context = context;
        }

        @Override
        public long getUnavailableValue() {
            return total;
        }

        @Override
        public boolean isInverted() {
            return measure.isInverted();
        }

        @Override
        public long getSampleValue(int sampleId) {
            // Without a stored sample the plain sample value is used; with one, values are taken
            // for that sample, matching how the total was summed.
            return context != null ? measure.getValueFor(context, sampleId) : measure.getSampleValue(sampleId);
        }

        @Override
        public long getValueFor(@NotNull HeapSample context, int sampleId) {
            // Uses the sample passed by the caller and ignores the stored one.
            return this.measure.getValueFor(context, sampleId);
        }

        @Override
        public long getRatio() {
            return measure.getRatio();
        }

        @Override
        @NotNull
        public ValueFormat getValueFormat() {
            return measure.getValueFormat();
        }

        @Override
        @NotNull
        public String getName() {
            return measure.getName();
        }

        @Override
        @NotNull
        public String getTooltipText() {
            return measure.getTooltipText();
        }

        @Override
        public boolean isSummable() {
            return measure.isSummable();
        }

        @Override
        public AggregationType getKind() {
            return measure.getKind();
        }
    }
}
