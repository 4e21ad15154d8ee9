/*
 * Reports instance fields that hold null in a large share of a class's instances, ranked by the
 * bytes those nulls waste. Options from createOptions set the null percentage, the minimum
 * instance count and class filtering. countObjects passes them, with the scope, to a
 * LeakCandidateFinder and stores the result. The panel's table model turns each LeakCandidate into
 * an ObjectSample row, and every comparator and renderer casts the row's conn field back to a
 * LeakCandidate. createMainComponent must run before countObjects, which refreshes the panel's
 * table and uses the instance column that the table model creates.
 */
package com.alvero.ak.httpsession;

import com.alvero.actions.ExpandNodeAction;
import com.alvero.actions.MenuFactory;
import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.reference.ClassRef;
import com.alvero.reference.FieldRef;
import com.alvero.ui.AbstractHeapNodeView;
import com.alvero.ui.ColumnHtmlRenderer;
import com.alvero.ui.Dimens;
import com.alvero.ui.FileChooserHelper;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.Position;
import com.alvero.ak.arrayview.ObjectSample;
import com.alvero.ak.arrayview.SampleComparator;
import com.alvero.ak.arrayview.SampleSortModel;
import com.alvero.ak.aa.grouping.ObjectAddressComparator;
import com.alvero.ak.aa.grouping.ThresholdColumn;
import com.alvero.ae.inspection.heap.Inspection;
import com.alvero.ak.inspections.InspectionPanel2;
import com.alvero.ak.httpsession.LeakCandidateFinder.LeakCandidate;
import com.alvero.ui.context.ComponentContextFactory;
import com.alvero.ui.context.PropertyKeys;
import com.alvero.ak.overview.ViewSource;
import com.alvero.ui.scroll.PanelWrapper;
import com.alvero.ak.table.CellState;
import com.alvero.ak.table.Column;
import com.alvero.ak.table.DataView;
import com.alvero.ak.table.TableScrollPane;
import com.alvero.ak.table.ViewBuilder;
import com.alvero.util2.EventDispatch;
import com.alvero.util2.MathUtils;

import java.awt.EventQueue;
import java.awt.GridBagLayout;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NullFieldsInspection extends AbstractHeapInspection {
    private static final String NAME = "Null fields";
    private static final String INSPECTION_NAME = "Null fields inspection";
    /**
     * Set by createMainComponent. getTable and countObjects dereference it, so both need the main
     * component built first.
     */
    private NullFieldsPanel panel;
    /**
     * Null before the first scan and while a scan runs, which makes the table model produce no
     * rows.
     */
    private LeakCandidateFinder results;
    private Inspection.NumberOption nullPercentOption;
    private Inspection.NumberOption minInstancesOption;
    @Nullable
    private HeapMarker snapshot;
    /**
     * Created by the table model's constructor, not here, and given the initial scope size as its
     * threshold on each scan.
     */
    private ThresholdColumn instanceCounter;
    private Inspection.IgnoreFilteredOption classFilterOption;

    public NullFieldsInspection(@NotNull AppComponent2 project, @NotNull Database context, @NotNull HeapMarker scope, @NotNull InspectionPanel2 inspectionPanel) {
        if (project == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (context == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        if (scope == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }
        if (inspectionPanel == null) {
            throw new IllegalArgumentException("Parameter 4 must not be null");
        }
        // The arguments are checked before the superclass constructor receives them, so a null
        // argument is rejected by its position before any superclass setup runs.
        super(project, "Null fields", context, scope, "null-fields", inspectionPanel);
    }

    @Override
    @NotNull
    protected String getUnavailableReason() {
        // For a Portable Heap Dump, the fixed message is returned and the superclass
        // is not consulted.
        if (this.context.isPhd()) {
            return "This inspection is not available for a Portable Heap Dump. Find detail in the Help.";
        }
        // For other dumps the superclass decides, and a null from it becomes an
        // IllegalStateException to keep the non-null contract.
        String s = super.getUnavailableReason();
        if (s == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return s;
    }

    @Override
    @NotNull
    protected JComponent createMainComponent() {
        // The panel is kept in a field so that later scans and getTable reach the same table.
        this.panel = new NullFieldsPanel(getMemPart());
        NullFieldsPanel panel = this.panel;
        if (panel == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return panel;
    }

    @NotNull
    protected TableScrollPane getTable() {
        TableScrollPane scrollPane = this.panel.tableView;
        if (scrollPane == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return scrollPane;
    }

    @Override
    @NotNull
    protected String getDescription() {
        return "Find instance fields with high percentage of 'null' values.\nProblem: possible memory waste.\nPossible solutions: if some of the fields are not used, get rid of them; also, rarely assigned fields can be moved to subclasses in the class hierarchy.";
    }

    @Override
    protected int countObjects(@NotNull HeapMarker scope) {
        if (scope == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Results are cleared before the refresh so the table shows no rows while the new scan
        // runs.
        this.results = null;
        EventDispatch.runOnEdtSync(this.panel.table::refresh);
        this.snapshot = scope;
        // The instances column threshold is the size of the initial scope, not of the scope passed
        // in.
        this.instanceCounter.setThreshold(this.initialScope.size());
        this.results = new LeakCandidateFinder(getMemPart(), scope, this.nullPercentOption.getValue(), this.minInstancesOption.getValue(), this.classFilterOption.isIgnoreFiltered());
        // The refresh is queued on the event thread without waiting, so the candidate count can be
        // returned before the table shows the new rows.
        EventQueue.invokeLater(this.panel.table::refresh);
        return this.results.getCandidates().length;
    }

    @Override
    protected Inspection.Option[] createOptions() {
        // The valid range is 0 to 100 inclusive, with a default of 50. checkValue returns null to
        // accept a value and an error message otherwise, so 101 yields the "not bigger than 100"
        // text.
        this.nullPercentOption = new Inspection.NumberOption("Show fields with 'null' in at least ", 50, "% of instances", "nulls-percent") {
            @Override
            protected String checkValue(int i) {
                if (i < 0) {
                    return "The percents must be 0 or bigger";
                }
                if (i > 100) {
                    return "The percents must not be bigger than 100";
                }
                return null;
            }
        };
        // The default is 10, and any value below 2, such as 1, gets the error message.
        this.minInstancesOption = new Inspection.NumberOption("Show classes with at least ", 10, " instances", "min-instances") {
            @Override
            protected String checkValue(int i) {
                if (i >= 2) {
                    return null;
                }
                return "The instance count must be 2 or bigger";
            }
        };
        this.classFilterOption = new Inspection.IgnoreFilteredOption();
        return new Inspection.Option[]{this.nullPercentOption, this.minInstancesOption, this.classFilterOption};
    }

    @NotNull
    private LeakCandidate getFieldResult(@NotNull ObjectSample i) {
        if (i == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // The row's conn field holds the LeakCandidate that buildRows put there. A row without one
        // raises IllegalStateException.
        LeakCandidate conn = (LeakCandidate) i.conn;
        if (conn == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return conn;
    }

    @Override
    @NotNull
    protected PanelWrapper createReporter() {
        // The same scroll pane that getTable returns also serves as the reporter.
        TableScrollPane scrollPane = getTable();
        if (scrollPane == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return scrollPane;
    }

    public final class NullFieldsPanel extends JPanel implements ViewSource<ObjectSample> {
        @NotNull
        private final HeapSnapshot memPart;
        @NotNull
        private final DataView<ObjectSample> table;
        @NotNull
        private final TableScrollPane tableView;

        public NullFieldsPanel(@NotNull HeapSnapshot memPart) {
            if (memPart == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            super(new GridBagLayout());
            this.memPart = memPart;
            // The table takes its rows from ResultsModel and is bound to the project registry
            // under the null-field-inspection key.
            this.table = new ViewBuilder<>().withSource(new ResultsModel()).withDisplayModeName(NullFieldsInspection.INSPECTION_NAME).withAutoHeight(false).withBinding(NullFieldsInspection.this.project.getRegistry(), "null-field-inspection").build();
            this.tableView = new TableScrollPane(this.table);
            add(this.tableView, new GridConstraints(0, 0, 1, 1, 1.0d, 1.0d, Position.CENTER, Fill.BOTH));
            FileChooserHelper.setPopupActions(this.table, MenuFactory.createSelectionMenu(NullFieldsInspection.this.project, ExpandNodeAction.ExpandOption.NO_EXPAND_FOR_A_LIST));
            // The context lookups are method references, so each read reflects the current
            // selection. descriptor gives the selected row's class ref, info gives its field ref,
            // and rawData gives the last scanned scope.
            ComponentContextFactory.put(this, PropertyKeys.descriptor, this::getSelectedInstance);
            ComponentContextFactory.put(this, PropertyKeys.info, this::getSelectedClass);
            ComponentContextFactory.put(this, PropertyKeys.rawData, this::getSnapshot);
        }

        @Override
        @NotNull
        public JComponent createView() {
            if (this == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return this;
        }

        @Override
        @NotNull
        public DataView<ObjectSample> getBinding() {
            DataView dataView = this.table;
            if (dataView == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return dataView;
        }

        private final class ResultsModel extends SampleSortModel {
            public ResultsModel() {
                // Building this model creates the instance counter column and stores it on the
                // inspection, which is why the panel must exist before countObjects sets its
                // threshold.
                super(null);
                NullFieldsInspection.this.instanceCounter = new ThresholdColumn();
                addColumn(new Column<>("Class Name", new ClassNameComparator(), new ClassNameColumn(NullFieldsPanel.this.memPart)));
                addColumn(new Column<>("Field", new FieldNameComparator(), new FieldNameColumn(), "Field name"));
                addColumn(new Column<>("Instances", new ObjectAddressComparator(), NullFieldsInspection.this.instanceCounter, "Number of class instances"));
                // Waste is the primary column, and the other four are plain columns.
                addPrimaryColumn(new Column<>("Waste", new WasteComparator(), new WasteColumn(), "Memory waste because of the null fields (in bytes)"));
                addColumn(new Column<>("% of 'null'", new PercentNullComparator(), new PercentNullColumn(), "The percent of the class instances with 'null' in this field"));
            }

            @NotNull
            protected ObjectSample[] buildRows() {
                // With no results, for instance during a scan, the model returns the empty sample
                // array.
                if (NullFieldsInspection.this.results == null) {
                    ObjectSample[] objectSampleArr = ObjectSample.EMPTY;
                    if (objectSampleArr != null) {
                        return objectSampleArr;
                    }
                } else {
                    LeakCandidate[] candidates = NullFieldsInspection.this.results.getCandidates();
                    ArrayList<ObjectSample> arrayList = new ArrayList<>();
                    for (LeakCandidate leakCandidate : candidates) {
                        // Each candidate becomes one row that carries the candidate itself, its
                        // total and its byte waste. The remaining constructor arguments are the
                        // same fixed values for every row.
                        arrayList.add(new ObjectSample(leakCandidate, leakCandidate.total, leakCandidate.getSizeBytes(NullFieldsPanel.this.memPart), 0L, Integer.MIN_VALUE, Long.MIN_VALUE));
                    }
                    ObjectSample[] array = ObjectSample.toArray(arrayList);
                    if (array != null) {
                        return array;
                    }
                }
                // Reached only if ObjectSample.EMPTY or toArray yields null.
                throw new IllegalStateException("Method must not return null");
            }

            @Override
            @NotNull
            protected Object[] getRowData() {
                // Delegates to buildRows, so the rows are rebuilt from the current results each
                // time the model asks for them.
                ObjectSample[] buildRows = buildRows();
                if (buildRows == null) {
                    throw new IllegalStateException("Method must not return null");
                }
                return buildRows;
            }
        }

        private final class ClassNameComparator extends SampleComparator {
            @Override
            public int compareSamples(ObjectSample i, ObjectSample i2) {
                Object obj = i.conn;
                Object obj2 = i2.conn;
                LeakCandidate leakCandidate = (LeakCandidate) obj;
                LeakCandidate leakCandidate2 = (LeakCandidate) obj2;
                // Orders rows by class name, ignoring case, with the class info looked up through
                // each candidate's objectId.
                return NullFieldsPanel.this.memPart.getClassInfo(leakCandidate.objectId).getClassName().compareToIgnoreCase(NullFieldsPanel.this.memPart.getClassInfo(leakCandidate2.objectId).getClassName());
            }

            @Override
            public int compare(Object obj, Object obj2) {
                // Casts both arguments to ObjectSample, so any other row type throws
                // ClassCastException. The other comparators bridge the same way.
                return compareSamples((ObjectSample) obj, (ObjectSample) obj2);
            }
        }

        private static final class FieldNameComparator extends SampleComparator {
            @Override
            public int compareSamples(ObjectSample i, ObjectSample i2) {
                Object obj = i.conn;
                Object obj2 = i2.conn;
                LeakCandidate leakCandidate = (LeakCandidate) obj;
                LeakCandidate leakCandidate2 = (LeakCandidate) obj2;
                // Compares field names ignoring case, so fieldA sorts before FieldB.
                return leakCandidate.field.getName().compareToIgnoreCase(leakCandidate2.field.getName());
            }

            @Override
            public int compare(Object obj, Object obj2) {
                return compareSamples((ObjectSample) obj, (ObjectSample) obj2);
            }
        }

        private static final class PercentNullComparator extends SampleComparator {
            @Override
            public int compareSamples(ObjectSample i, ObjectSample i2) {
                Object obj = i.conn;
                Object obj2 = i2.conn;
                LeakCandidate leakCandidate = (LeakCandidate) obj;
                LeakCandidate leakCandidate2 = (LeakCandidate) obj2;
                // Orders rows by each candidate's null percentage through MathUtils.compare.
                return MathUtils.compare(leakCandidate.getPercent(), leakCandidate2.getPercent());
            }

            @Override
            public int compare(Object obj, Object obj2) {
                return compareSamples((ObjectSample) obj, (ObjectSample) obj2);
            }
        }

        private final class WasteComparator extends SampleComparator {
            @Override
            public int compareSamples(ObjectSample i, ObjectSample i2) {
                Object obj = i.conn;
                Object obj2 = i2.conn;
                LeakCandidate leakCandidate = (LeakCandidate) obj;
                LeakCandidate leakCandidate2 = (LeakCandidate) obj2;
                // Calls getSizeBytes on both candidates for every comparison, using the panel's
                // snapshot.
                return MathUtils.compare(leakCandidate.getSizeBytes(NullFieldsPanel.this.memPart), leakCandidate2.getSizeBytes(NullFieldsPanel.this.memPart));
            }

            @Override
            public int compare(Object obj, Object obj2) {
                return compareSamples((ObjectSample) obj, (ObjectSample) obj2);
            }
        }

        private final class FieldNameColumn extends ColumnHtmlRenderer<ObjectSample> {
            @Override
            protected void renderValue(@NotNull CellState<? extends ObjectSample> cellState) {
                if (cellState == null) {
                    throw new IllegalArgumentException("Parameter 1 must not be null");
                }
                appendText(NullFieldsInspection.this.getFieldResult(cellState.value).field.getName());
            }
        }

        private final class ClassNameColumn extends ColumnHtmlRenderer<ObjectSample> {
            private final HeapSnapshot memPart;

            public ClassNameColumn(HeapSnapshot heapSnapshot) {
                this.memPart = heapSnapshot;
            }

            @Override
            protected void renderValue(@NotNull CellState<? extends ObjectSample> cellState) {
                if (cellState == null) {
                    throw new IllegalArgumentException("Parameter 1 must not be null");
                }
                LeakCandidate fieldResult = NullFieldsInspection.this.getFieldResult(cellState.value);
                // The cell shows the class label icon, a small gap, then the internal name of the
                // candidate's object class.
                appendIcon(NullFieldsInspection.this.profile.classLabel);
                appendSpacing(Dimens.SPACING_XS);
                appendText(fieldResult.getObjectClass(this.memPart).getInternalName());
            }
        }

        private final class PercentNullColumn extends AbstractHeapNodeView {
            protected void render(@NotNull ObjectSample i) {
                if (i == null) {
                    throw new IllegalArgumentException("Parameter 1 must not be null");
                }
                setValue(NullFieldsInspection.this.getFieldResult(i).getPercent());
                // Shows the candidate's null percentage followed by a % suffix.
                setSuffix("%");
            }

            @Override
            protected void render(@NotNull Object obj) {
                if (obj == null) {
                    throw new IllegalArgumentException("Parameter 1 must not be null");
                }
                // Bridges the untyped render call to the ObjectSample overload. The waste column
                // does the same.
                render((ObjectSample) obj);
            }
        }

        private final class WasteColumn extends AbstractHeapNodeView {
            protected void render(@NotNull ObjectSample i) {
                if (i == null) {
                    throw new IllegalArgumentException("Parameter 1 must not be null");
                }
                // Shows the same byte waste that the waste comparator orders by.
                setValue(NullFieldsInspection.this.getFieldResult(i).getSizeBytes(NullFieldsPanel.this.memPart));
            }

            @Override
            protected void render(@NotNull Object obj) {
                if (obj == null) {
                    throw new IllegalArgumentException("Parameter 1 must not be null");
                }
                render((ObjectSample) obj);
            }
        }

        private LeakCandidate getSelectedResult() {
            ObjectSample objectSample = this.table.getSelectedItem();
            // Returns null when no row is selected, and the context getters below pass that null
            // through.
            return objectSample == null ? null : NullFieldsInspection.this.getFieldResult(objectSample);
        }

        @Nullable
        private ClassRef getSelectedInstance() {
            LeakCandidate selectedResult = getSelectedResult();
            return selectedResult != null ? selectedResult.getObjectClass(this.memPart) : null;
        }

        @Nullable
        private FieldRef getSelectedClass() {
            LeakCandidate selectedResult = getSelectedResult();
            return selectedResult != null ? selectedResult.field : null;
        }

        @Nullable
        private HeapMarker getSnapshot() {
            // Returns the scope of the latest scan, or null before any scan.
            return NullFieldsInspection.this.snapshot;
        }
    }
}
