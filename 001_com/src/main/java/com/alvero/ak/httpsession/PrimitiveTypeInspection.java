/*
 * Detects primitive fields and primitive arrays that hold values small enough for a narrower type,
 * and shows the memory this wastes. The options created in createOptions are passed to
 * PrimitiveStatsCollector, which builds the results. The results are shown as a tree of
 * ArrayGroupItem rows, each holding FieldValueItem leaves, with Field, Objects and Waste columns.
 * When a row is selected, the Object Explorer view marks that row's objects. It then uses the
 * enclosing group's Column, through ColumnSelectionSorter, to render and sort the field value next
 * to each object. ResultsPresenter publishes the selected group's class and field type to other
 * views as context properties.
 */
package com.alvero.ak.httpsession;

import app.hash.IntBuffer;
import app.hash.IntVisitor;
import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.Reference;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.reference.ClassRef;
import com.alvero.reference.FieldRef;
import com.alvero.ui.Dimens;
import com.alvero.ui.EditHook;
import com.alvero.ui.FormattedValue;
import com.alvero.ui.IconSet;
import com.alvero.ui.Labeled;
import com.alvero.ui.Row;
import com.alvero.ui.Style;
import com.alvero.ui.TextLine;
import com.alvero.ak.allocation.ValueFormatter2;
import com.alvero.ak.arrayview.ArrayDescriptions;
import com.alvero.ak.dominators.NodeComparator;
import com.alvero.ak.dominators.OutgoingRefsView;
import com.alvero.ak.dominators.PrimitiveValue;
import com.alvero.ak.dominators.ReferenceRenderer;
import com.alvero.export.ExportSection;
import com.alvero.ak.inspections.InspectionPanel;
import com.alvero.ak.inspections.InspectionPanel2;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ComponentContextFactory;
import com.alvero.ui.context.PropertyKeys;
import com.alvero.ak.overview.AllocationsView;
import com.alvero.ak.overview.GcRootPathsView;
import com.alvero.ak.overview.TreeWrapperView;
import com.alvero.ak.overview.ViewProvider;
import com.alvero.ak.table.DataView;
import com.alvero.ui.table.TableColumn;
import com.alvero.ak.table.TreeTableColumns;
import com.alvero.util2.MathUtils;
import com.alvero.support.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PrimitiveTypeInspection extends BaseInspection {
    private static final String INSPECTION_TITLE = "Inefficient primitive data type usage inspection";
    private static final String DISPLAY_NAME = "Inefficient primitive data type usage";
    /**
     * These three fields are assigned only in createOptions, and createScanner dereferences them.
     * Options must therefore be created before a scan is started.
     */
    private InspectionPanel.NumberOption classFilterOption;
    private InspectionPanel.IgnoreFilteredOption primitiveFieldsFilterOption;
    private InspectionPanel.IgnoreFilteredOption arrayFieldsFilterOption;

    public PrimitiveTypeInspection(@NotNull AppComponent2 project, @NotNull Database context, @NotNull HeapMarker marker, @NotNull InspectionPanel2 panel) {
        super(project, "Inefficient primitive data type usage", context, marker, "inefficient-data-type", panel);
    }

    /**
     * Each call builds a new presenter. Both createComponent and createResultModel call it, so
     * each gets its own instance.
     */
    protected ResultsPresenter createResultsPresenter() {
        return new ResultsPresenter(this.getSnapshot());
    }

    @Override
    @NotNull
    protected String getUnavailableMessage() {
        // For a Portable Heap Dump, a fixed message is returned. Otherwise the base
        // class decides the wording.
        if (this.context.isPhd()) {
            return "This inspection is not available for a Portable Heap Dump. Find detail in the Help.";
        } else {
            return super.getUnavailableMessage();
        }
    }

    @Override
    protected ResultProvider createScanner(@NotNull HeapMarker marker) {
        // The scanner receives the minimum-waste threshold and the two ignore-filtered flags,
        // which are read at the moment the scan is created.
        return new PrimitiveStatsCollector(this.project.getThreadPool(), marker, this.classFilterOption.getValue(), this.primitiveFieldsFilterOption.isIgnoreFiltered(), this.arrayFieldsFilterOption.isIgnoreFiltered());
    }

    @Override
    protected int getVisibleDepth(boolean loading) {
        // The loading argument is ignored, and the base class always receives false.
        return super.getVisibleDepth(false);
    }

    @Override
    @NotNull
    protected JComponent createComponent() {
        this.resultsModel = this.createResultsPresenter();
        // Below the results tree sit three views: the object explorer for the selected row, GC
        // root paths, and allocations.
        return (new TreeWrapperView(this.resultsModel, Arrays.asList(new PrimitiveTypeInspection.ObjectExplorerAction(this.getSnapshot()), new GcRootPathsView(this.project, this.getSnapshot()), AllocationsView.create(this.project, this.context)), this.project.getRegistry())).getSplitPane();
    }

    @Override
    @NotNull
    protected String getDescription() {
        return "Find situations when unnecessarily large primitive data type is used to store values that might fit a smaller data type instead, e.g. when long is used instead of int or int instead of byte. Such usage might result in memory waste.\n\nThe inspection analyzes long, int, short as well as long[], int[], short[] instance fields per class, as well as standalone long[], int[], short[] arrays.";
    }

    @Override
    protected InspectionPanel.Option[] createOptions() {
        // By default, primitive fields of filtered classes are ignored, while array fields of
        // filtered classes are not.
        this.classFilterOption = new InspectionPanel.MinWasteOption();
        this.primitiveFieldsFilterOption = new InspectionPanel.IgnoreFilteredOption("filter-primitive-fields", "Ignore primitive fields of filtered classes", true);
        this.arrayFieldsFilterOption = new InspectionPanel.IgnoreFilteredOption("filter-array-fields", "Ignore array fields of filtered classes", false);
        return new InspectionPanel.Option[]{this.classFilterOption, this.primitiveFieldsFilterOption, this.arrayFieldsFilterOption};
    }

    // Walks up from the selected row to the enclosing array group, if any
    @Nullable
    private static PrimitiveTypeInspection.ArrayGroupItem findArrayGroup(@NotNull ActionContext context) {
        // Returns null when the component is not a DataView. Otherwise the loop climbs parent
        // links from the selected row until it reaches an ArrayGroupItem. It returns null once a
        // parent is null, meaning no selection or no enclosing group.
        if (!(context.getComponent() instanceof DataView viewer)) {
            return null;
        } else {
            Object row = viewer.getSelectedItem();

            while (!(row instanceof PrimitiveTypeInspection.ArrayGroupItem)) {
                if (row == null) {
                    return null;
                }
                row = viewer.getTreeModel().getParent(row);
            }

            return (PrimitiveTypeInspection.ArrayGroupItem) row;
        }
    }

    @Override
    protected ResultListener createResultModel() {
        return this.createResultsPresenter();
    }

    /**
     * Registers two lazy suppliers on the tree, so that other views can ask for the selected
     * group's class and field type at the moment they need them.
     */
    private final class ResultsPresenter extends ResultTreeModel {
        public ResultsPresenter(HeapSnapshot heapTable) {
            super(PrimitiveTypeInspection.this.project, heapTable, new ExportSection("Inefficient primitive data type usage inspection"), "Run inspection to see the results");
            ComponentContextFactory.put(this.tree, PropertyKeys.descriptor, this::getSelectedHeapFilter);
            ComponentContextFactory.put(this.tree, PropertyKeys.info, this::getSelectedColumnType);
        }

        @Override
        protected void populateColumns(@NotNull TreeTableColumns<Reference> result) {
            result.addColumn(new TableColumn<>("Field", new NodeComparator(this.snapshot), new ReferenceRenderer(PrimitiveTypeInspection.this.project.getThreadPool(), this.snapshot)));
            // Rows that are not SizedItem compare as equal, so mixed pairs keep their relative
            // order when sorted by object count.
            result.addColumn(new TableColumn<>("Objects", (first, second) -> {
                if (first instanceof PrimitiveTypeInspection.SizedItem && second instanceof PrimitiveTypeInspection.SizedItem) {
                    PrimitiveTypeInspection.SizedItem firstInfo = (PrimitiveTypeInspection.SizedItem) first;
                    PrimitiveTypeInspection.SizedItem secondInfo = (PrimitiveTypeInspection.SizedItem) second;
                    return MathUtils.compare(firstInfo.objectCount, secondInfo.objectCount);
                } else {
                    return 0;
                }
            }, new FormattedValue() {
                protected void updateItem(@NotNull Reference object) {
                    if (object instanceof PrimitiveTypeInspection.SizedItem) {
                        long objectCount = ((PrimitiveTypeInspection.SizedItem) object).objectCount;
                        // A count of zero leaves the cell without a value.
                        if (objectCount > 0L) {
                            this.setValue(objectCount);
                            // Group rows clear the bar. A field row uses its group's total object
                            // count as the bar base, so its bar is measured against the whole
                            // group.
                            if (object instanceof PrimitiveTypeInspection.ArrayGroupItem) {
                                this.clearBar();
                            }

                            PrimitiveTypeInspection.ArrayGroupItem group = ResultsPresenter.this.findGroup(object);
                            if (object instanceof PrimitiveTypeInspection.FieldValueItem && group != null) {
                                this.setBarBase(group.objectCount);
                            }

                        }
                    }
                }

                @Override
                protected void update(@NotNull Object ref) {
                    this.updateItem((Reference) ref);
                }
            }, null));
            // Waste is the primary column, and rows are ordered by wastedBytes as longs.
            result.addPrimaryColumn(new TableColumn<>("Waste", (first, second) -> {
                if (first instanceof PrimitiveTypeInspection.SizedItem && second instanceof PrimitiveTypeInspection.SizedItem) {
                    PrimitiveTypeInspection.SizedItem firstInfo = (PrimitiveTypeInspection.SizedItem) first;
                    PrimitiveTypeInspection.SizedItem secondInfo = (PrimitiveTypeInspection.SizedItem) second;
                    return MathUtils.compareLongs(firstInfo.wastedBytes, secondInfo.wastedBytes);
                } else {
                    return 0;
                }
            }, new FormattedValue() {
                protected void updateItem(@NotNull Reference object) {
                    if (object instanceof PrimitiveTypeInspection.SizedItem) {
                        this.setValue(((PrimitiveTypeInspection.SizedItem) object).wastedBytes);
                    }
                }

                @Override
                protected void update(@NotNull Object ref) {
                    this.updateItem((Reference) ref);
                }
            }, "Memory waste (in bytes)"));
        }

        @Nullable
        PrimitiveTypeInspection.ArrayGroupItem findGroup(@NotNull Reference ref) {
            // A group resolves to itself. A field row resolves to the back-link set by the
            // ArrayGroupItem constructor, which is null until that constructor has run. Every
            // other row yields null.
            if (ref instanceof PrimitiveTypeInspection.ArrayGroupItem) {
                return (PrimitiveTypeInspection.ArrayGroupItem) ref;
            } else {
                return ref instanceof PrimitiveTypeInspection.FieldValueItem ? ((PrimitiveTypeInspection.FieldValueItem) ref).group : null;
            }
        }

        @Nullable
        private Column getSelectedColumn() {
            PrimitiveTypeInspection.ArrayGroupItem group = PrimitiveTypeInspection.findArrayGroup(new ActionContext(this.tree));
            // Yields null both when no group encloses the selection and when the group is the one
            // for arrays that no instance field references.
            return group != null ? group.column : null;
        }

        @Nullable
        private ClassRef getSelectedHeapFilter() {
            PrimitiveTypeInspection.Column selectedColumn = this.getSelectedColumn();
            // Reports the class that declares the selected field, not the type of the field's
            // value.
            return selectedColumn == null ? null : selectedColumn.fieldInfo.getClassRef().toRef();
        }

        @Nullable
        private FieldRef getSelectedColumnType() {
            PrimitiveTypeInspection.Column selectedColumn = this.getSelectedColumn();
            return selectedColumn != null ? selectedColumn.getValueType() : null;
        }
    }

    /**
     * The base group is given an empty object array and a size of 0. Counts and waste live in this
     * class's own fields, and marking objects is left to selectObjects.
     */
    abstract static class SizedItem extends ResultGroup {
        static final int[] EMPTY_INT_ARRAY = new int[0];
        final long wastedBytes;
        /**
         * Fixed at construction. For a field row it is the buffer size at that moment, and for a
         * group it is the sum of its members.
         */
        final int objectCount;

        public SizedItem(@NotNull TextLine firstLine, long wastedBytes, int objectCount) {
            super(firstLine, EMPTY_INT_ARRAY, 0L, null);
            this.wastedBytes = wastedBytes;
            this.objectCount = objectCount;
        }

        @Override
        protected String formatObjectCount(int group, int count) {
            return ValueFormatter2.formatCountWithUnit(count, "object");
        }

        @Override
        public Labeled createSelectAction() {
            return new Labeled() {
                @Override
                public String getTitle() {
                    // Title and description are the same formatted object count. Attaching a mark
                    // set marks this row's objects through selectObjects.
                    return SizedItem.this.formatObjectCount(0, SizedItem.this.objectCount);
                }

                @Override
                public String getDescription() {
                    return this.getTitle();
                }

                @Override
                public void attach(@NotNull HeapMarker resultSet) {
                    SizedItem.this.selectObjects(resultSet);
                }
            };
        }

        protected abstract void selectObjects(HeapMarker selection);
    }

    static final class FieldValueItem extends PrimitiveTypeInspection.SizedItem {
        @NotNull
        final IntBuffer objectSet;
        public PrimitiveTypeInspection.ArrayGroupItem group;

        public FieldValueItem(@NotNull TextLine firstLine, @NotNull IntBuffer objectSet, long wastedBytes) {
            // The object count is taken from objectSet.size() once, here.
            super(firstLine, wastedBytes, objectSet.size());
            this.objectSet = objectSet;
        }

        @NotNull
        public static TextLine buildDescription(@NotNull String current, @NotNull String fits, @NotNull String min, @NotNull String max, @Nullable Integer groupCount, int groupObjects, boolean array) {
            TextLine result = new TextLine();
            if (array) {
                boolean noOpt = current.equals(fits);
                if (min.equals(max)) {
                    result.withDefaultText("Field value " + max + (noOpt ? " requires capacity of " : " fits "));
                } else {
                    result.withDefaultText("Field values in range [" + min + " ... " + max + "]" + (noOpt ? " require capacity of " : " fit "));
                }

                result.withText(fits, Style.BOLD_TEXT);
                if (groupCount != null) {
                    result.withText(" (" + StringUtils.formatCount(groupCount, "array") + " shared between " + StringUtils.formatCount(groupObjects, "object") + ")", Style.MUTED_TEXT);
                }
            } else {
                result.withText(current, Style.BOLD_TEXT);
                if (min.equals(max)) {
                    result.withDefaultText(" value " + max + " fits ");
                } else {
                    result.withDefaultText(" values in range [" + min + " ... " + max + "] fit ");
                }

                result.withText(fits, Style.BOLD_TEXT);
            }

            return result;
        }

        @Override
        public int getItemCount() {
            // A count of zero keeps field rows as leaves of the tree.
            return 0;
        }

        @Override
        protected void selectObjects(@NotNull HeapMarker selection) {
            // The visitor returns true so that the walk continues over every index in the buffer.
            this.objectSet.forEach((IntVisitor) (idx) -> {
                selection.mark(idx);
                return true;
            });
        }
    }

    /**
     * Groups field rows under one array-typed field, or under no field at all when the column is
     * null.
     */
    static final class ArrayGroupItem extends PrimitiveTypeInspection.SizedItem {
        @NotNull
        final ArrayList<PrimitiveTypeInspection.FieldValueItem> members;
        @Nullable
        final PrimitiveTypeInspection.Column column;

        public ArrayGroupItem(@NotNull IconSet appIcons, @NotNull ArrayList<PrimitiveTypeInspection.FieldValueItem> members, @Nullable PrimitiveTypeInspection.Column column) {
            // Totals are computed from the members before this object exists, so members added to
            // the list later do not change wastedBytes or objectCount.
            super(buildHeader(appIcons, column), totalWaste(members), totalObjects(members));
            this.members = members;
            this.column = column;
            Iterator iterator = members.iterator();

            // Sets each member's back-link to this group, which findGroup and the Objects bar base
            // rely on.
            while (iterator.hasNext()) {
                PrimitiveTypeInspection.FieldValueItem item = (PrimitiveTypeInspection.FieldValueItem) iterator.next();
                item.group = this;
            }

        }

        private static TextLine buildHeader(@NotNull IconSet appIcons, @Nullable PrimitiveTypeInspection.Column column) {
            TextLine header = new TextLine();
            if (column == null) {
                // A null column stands for arrays reached through anything other than an instance
                // field.
                header.withDefaultText("Arrays not referenced from particular instance field, e.g. static fields, local variables, elements of collections, etc.");
            } else {
                header.renderTo(appIcons.classLabel);
                header.withSpacing(Dimens.SPACING_XS);
                header.withDefaultText(column.fieldInfo.getClassName());
                header.withDefaultText(" : ");
                header.withText(column.label, Style.BOLD_TEXT);
                header.withDefaultText(" ");
                // The header reads as the class name, then " : ", then the bold label, then the
                // name of the field's value type.
                header.withDefaultText(column.getValueType().getName());
            }

            return header;
        }

        private static long totalWaste(ArrayList<PrimitiveTypeInspection.FieldValueItem> children) {
            long totalWaste = 0L;

            PrimitiveTypeInspection.FieldValueItem child;
            // The addition sits in the loop's update clause, so each child is added right after it
            // is fetched. An empty list yields 0, and waste values of 40 and 24 give 64.
            for (Iterator iterator = children.iterator(); iterator.hasNext(); totalWaste += child.wastedBytes) {
                child = (PrimitiveTypeInspection.FieldValueItem) iterator.next();
            }

            return totalWaste;
        }

        private static int totalObjects(ArrayList<PrimitiveTypeInspection.FieldValueItem> children) {
            int totalObjects = 0;

            PrimitiveTypeInspection.FieldValueItem child;
            // Sums buffer sizes into an int, so members with 3 and 5 objects give 8.
            for (Iterator iterator = children.iterator(); iterator.hasNext(); totalObjects += child.objectSet.size()) {
                child = (PrimitiveTypeInspection.FieldValueItem) iterator.next();
            }

            return totalObjects;
        }

        @Override
        public int getItemCount() {
            // Field rows are exposed as the children of the group, in list order.
            return this.members.size();
        }

        @Override
        @NotNull
        public Reference getObject(int index) {
            Reference item = this.members.get(index);
            return item;
        }

        @Override
        protected void selectObjects(@NotNull HeapMarker selection) {
            // Marks the objects of every member, so selecting a group selects the union of its
            // field rows' objects.
            Iterator iterator = this.members.iterator();

            while (iterator.hasNext()) {
                PrimitiveTypeInspection.FieldValueItem item = (PrimitiveTypeInspection.FieldValueItem) iterator.next();
                item.objectSet.forEach((IntVisitor) (element) -> {
                    selection.mark(element);
                    return true;
                });
            }

        }
    }

    /**
     * Builds the lower view that lists the objects of the selected row along with their outgoing
     * references.
     */
    private class ObjectExplorerAction extends ViewProvider {
        private final HeapSnapshot heapTable;

        public ObjectExplorerAction(HeapSnapshot heapTable) {
            super("Object Explorer");
            this.heapTable = heapTable;
        }

        @Override
        public boolean isApplicable(@NotNull ActionContext context) {
            // Applies only while the context carries a collector, that is, a selected row that can
            // mark objects.
            return context.has(PropertyKeys.collector);
        }

        @Override
        @NotNull
        public JComponent createComponent(@NotNull ActionContext context) {
            Labeled sink = context.require(PropertyKeys.collector);
            // Builds a fresh mark set and lets the selected row mark its objects into it. The
            // enclosing group's column, which may be null, then drives per-object rendering and
            // sorting in the references view.
            HeapMarker selection = this.heapTable.newMarkSet();
            sink.attach(selection);
            PrimitiveTypeInspection.ArrayGroupItem group = PrimitiveTypeInspection.findArrayGroup(context);
            PrimitiveTypeInspection.Column column = group != null ? group.column : null;
            PrimitiveTypeInspection.ColumnSelectionSorter hook = new PrimitiveTypeInspection.ColumnSelectionSorter(column, selection);
            OutgoingRefsView refsView = new OutgoingRefsView(PrimitiveTypeInspection.this.project, this.heapTable, selection, hook);
            JComponent objectExplorerPanel = refsView.getComponent();
            return objectExplorerPanel;
        }

        @Override
        @NotNull
        public String getEmptyMessage() {
            return "No objects are selected in the upper table";
        }

        @Override
        @NotNull
        public String getDescription() {
            return "Objects selected in the upper table";
        }
    }

    /**
     * Acts only when a column is present and the node is in the selection. In every other case it
     * adds nothing to the row and reports a weight of 0.
     */
    private static class ColumnSelectionSorter implements EditHook {
        @Nullable
        private final PrimitiveTypeInspection.Column column;
        @NotNull
        private final HeapMarker selection;

        public ColumnSelectionSorter(@Nullable PrimitiveTypeInspection.Column column, @NotNull HeapMarker selection) {
            this.column = column;
            this.selection = selection;
        }

        @Override
        public void afterEdit(@NotNull Row row, @NotNull HeapSnapshot table, int node) {
            if (this.column == null) {
                return;
            }

            if (!this.selection.isMarked(node)) {
                return;
            }

            // Appends the field's rendering for this node to the row.
            this.column.renderCell(row, table, node);
        }

        @Override
        public int getWeight(@NotNull HeapSnapshot table, int first, int second) {
            if (this.column == null) {
                return 0;
            }
            if (this.selection.isMarked(first) && this.selection.isMarked(second)) {
                Comparable left = this.column.getSortKey(table, first);
                Comparable right = this.column.getSortKey(table, second);
                // Keys of different classes compare as equal rather than calling compareTo across
                // types. A pair in which either node is unmarked also yields 0.
                return left.getClass().equals(right.getClass()) ? left.compareTo(right) : 0;
            }
            return 0;
        }
    }

    /**
     * Describes one field of a class: fieldInfo is the declaring class, fieldIndex picks the field
     * within it, and label is shown in bold in the group header.
     */
    abstract static class Column {
        final ClassInfo fieldInfo;
        final int fieldIndex;
        final String label;

        protected Column(ClassInfo fieldInfo, int fieldIndex, String label) {
            this.fieldIndex = fieldIndex;
            this.fieldInfo = fieldInfo;
            this.label = label;
        }

        public abstract void renderCell(@NotNull Row row, @NotNull HeapSnapshot table, int node);

        @NotNull
        public abstract Comparable<?> getSortKey(HeapSnapshot table, int node);

        public abstract FieldRef getValueType();
    }

    static class ArrayColumn extends Column {
        @NotNull
        private final IconSet classMeta;

        protected ArrayColumn(ClassInfo fieldInfo, int fieldIndex, String label, @NotNull IconSet classMeta) {
            super(fieldInfo, fieldIndex, label);
            this.classMeta = classMeta;
        }

        @Override
        public void renderCell(@NotNull Row row, @NotNull HeapSnapshot tableView, int node) {
            // The referenced array is read from slot fieldIndex + 1, so field index 2 reads slot
            // 3. That node is then described by its dimensions and, when available, its contents.
            int parentSlot = 1 + this.fieldIndex;
            int childSlot = tableView.getRef(node, parentSlot);
            row.addSpacing(Dimens.SPACING_XS);
            row.addText(this.fieldInfo.getFieldName(this.fieldIndex), Style.BOLD_TEXT);
            row.addSpacing(Dimens.SPACING_XS);
            row.addRow(this.classMeta.directReferenceLabel);
            row.addSpacing(Dimens.SPACING_XS);
            row.addRow(this.classMeta.arrayLabel);
            row.addSpacing(Dimens.SPACING_XS);
            row.addDefaultText(ArrayDescriptions.describeDimensions(tableView, childSlot));

            String elements = ArrayDescriptions.describeContents(tableView, childSlot);
            // The contents description is optional and is appended only when it is not null.
            if (elements != null) {
                row.addDefaultText(elements);
            }

        }

        @Override
        @NotNull
        public Comparable<?> getSortKey(HeapSnapshot heap, int node) {
            // The sort key is the dimension text of the referenced array, so arrays are ordered as
            // strings.
            String sortKey = ArrayDescriptions.describeDimensions(heap, heap.getRef(node, 1 + this.fieldIndex));
            return sortKey;
        }

        @Override
        public FieldRef getValueType() {
            // Array columns report their type through getField, while FieldColumn uses getMethod
            // for the same index.
            return this.fieldInfo.getField(this.fieldIndex);
        }
    }

    static class FieldColumn extends PrimitiveTypeInspection.Column {
        protected FieldColumn(ClassInfo fieldInfo, int fieldIndex, String label) {
            super(fieldInfo, fieldIndex, label);
        }

        @Override
        public void renderCell(@NotNull Row row, @NotNull HeapSnapshot tableView, int node) {
            row.addSpacing(Dimens.SPACING_XS);
            row.addText(this.getValueType().getName(), Style.BOLD_TEXT);
            row.addSpacing(Dimens.SPACING_XS);
            row.addDefaultText("=");
            row.addSpacing(Dimens.SPACING_XS);
            this.createAccessor(tableView, node).appendTo(row);
        }

        @NotNull
        PrimitiveValue createAccessor(final HeapSnapshot heapTable, final int node) {
            // The raw value is read with readField at fieldIndex itself, without the +1 slot
            // offset that ArrayColumn applies to getRef. The type char and field ref tell
            // PrimitiveValue how to present that value.
            return new PrimitiveValue(node, 0L, this.fieldInfo.getMethod(this.fieldIndex), heapTable.getSizeCalculator(), this.fieldInfo.getMethodTypeChar(this.fieldIndex), heapTable.readField(node, this.fieldIndex));
        }

        @Override
        @NotNull
        public Comparable<?> getSortKey(final HeapSnapshot heapTable, final int node) {
            // A new accessor is built on each call, so sorting reads the field again for every
            // comparison.
            Comparable value = this.createAccessor(heapTable, node).getComparableValue();
            return value;
        }

        @Override
        @NotNull
        public FieldRef getValueType() {
            FieldRef field = this.fieldInfo.getMethod(this.fieldIndex);
            return field;
        }
    }
}
