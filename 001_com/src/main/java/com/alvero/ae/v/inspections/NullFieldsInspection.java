/*
 * Defines a heap inspection that lists, for each class and instance field, how often the field
 * holds null and how many bytes that wastes, in a five-column table. createOptions builds the
 * percent threshold, minimum instance count and flag options. createComponent builds
 * NullFieldsPanel, whose table model also creates the shared InstanceCounter. analyze clears the
 * old result and refreshes the table, runs NullFieldAnalysis with the current option values, then
 * refreshes again, and the model turns each FieldStats result into a TreeNode row. The panel
 * passes the selected row's class and field, and the analyzed object set, to context-menu actions
 * through DataProviders.
 */
package com.alvero.ae.v.inspections;

import com.alvero.actions.ExpandPolicy;
import com.alvero.actions.MenuFactory;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.app.Session;
import com.alvero.model.SnapshotModel;
import com.alvero.appcontext.HeapMemory;
import com.alvero.model.objects.ObjectSet;
import com.alvero.types.ClassInfo;
import com.alvero.types.FieldInfo;
import com.alvero.ui.Anchor;
import com.alvero.ui.ContextMenus;
import com.alvero.ui.DataColumn;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.TextRenderer;
import com.alvero.ui.TextStyles;
import com.alvero.ui.browse.Browsable;
import com.alvero.ui.context.DataKeys;
import com.alvero.ui.context.DataProviders;
import com.alvero.ui.inspection.Inspection.IntegerOption;
import com.alvero.ui.inspection.Inspection.OptionItem;
import com.alvero.ui.inspection.Inspection.ShowFlagOption;
import com.alvero.inspection.ui.InspectionPanel;
import com.alvero.ae.v.inspections.NullFieldAnalysis.FieldStats;
import com.alvero.ui.nodes.NodeComparator;
import com.alvero.ui.nodes.NodeModel;
import com.alvero.ui.nodes.TreeNode;
import com.alvero.ui.nodes.counts.InstanceCountComparator;
import com.alvero.ui.nodes.counts.InstanceCounter;
import com.alvero.ui.results.ResultView;
import com.alvero.ui.table.Cell;
import com.alvero.ui.table.TableBuilder;
import com.alvero.ui.tableheader.TableColumn2;
import com.alvero.ui.table.TableModelWrapper;
import com.alvero.ui.table.TableView;
import com.alvero.util.Comparisons;
import com.alvero.util.EdtUtil;

import java.awt.EventQueue;
import java.awt.GridBagLayout;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;

public final class NullFieldsInspection extends HeapInspection {
  private static final String NAME = "Null fields";
  private static final String INSPECTION_NAME = "Null fields inspection";

  /**
   * Latest analysis result. It is null before the first run and while a new run is in progress,
   * and in those cases the table shows no rows.
   */
  private NullFieldAnalysis analysis;
  private IntegerOption percentThreshold;
  private IntegerOption minInstances;
  private ShowFlagOption options;
  /**
   * Set by createComponent. analyze and getResultModel dereference it, so they rely on the
   * component having been created first.
   */
  private NullFieldsPanel panel;
  /**
   * Created inside the table model's constructor rather than here, so it exists only after the
   * panel is built. analyze sets its total.
   */
  private InstanceCounter instanceCounter;
  /**
   * Object set from the last analyze call, handed to actions as DataKeys.OBJECTS. It is null
   * before any run.
   */
  private @Nullable ObjectSet snapshot;

  public NullFieldsInspection(@NotNull Session session, @NotNull SnapshotModel table, @NotNull ObjectSet snapshot, @NotNull InspectionPanel panel) {
    super(session, NAME, table, snapshot, "null-fields", panel);
  }

  @Override
  protected @NotNull String getUnavailableMessage() {
    return heapDump.isPortable() ? "This inspection is not available for a Portable Heap Dump. Find detail in the Help."
      : super.getUnavailableMessage();
  }

  @Override
  protected @NotNull JComponent createComponent() {
    panel = new NullFieldsPanel(getHeap());
    return panel;
  }

  protected @NotNull TableView getResultModel() {
    return panel.view;
  }

  @Override
  protected @NotNull String getDescription() {
    return "Find instance fields with high percentage of 'null' values.\n" +
      "Problem: possible memory waste.\n" +
      "Possible solutions: if some of the fields are not used, get rid of them; " +
      "also, rarely assigned fields can be moved to subclasses in the class hierarchy.";
  }

  @Override
  protected int analyze(@NotNull ObjectSet snapshot) {
    // Clearing the result and then refreshing synchronously on the event thread removes the
    // previous rows before the new analysis starts, because getNodes returns no nodes while
    // analysis is null.
    analysis = null;
    EdtUtil.invokeAndWait(panel.table::refresh);
    this.snapshot = snapshot;

    // The Instances column gets this run's progress total before the new rows appear.
    instanceCounter.setTotal(progress.getTotal());
    // Reads the option fields, so createOptions must have run before analyze.
    analysis = new NullFieldAnalysis(getHeap(), snapshot,
      percentThreshold.getValue(), minInstances.getValue(),
      options.isSelected());

    // The second refresh is queued without waiting. analyze returns the result count right away
    // and the table repaints later on the event thread.
    EventQueue.invokeLater(panel.table::refresh);
    return analysis.getResults().length;
  }

  @Override
  protected OptionItem[] createOptions() {
    // Default is 50. validate returns an error message for a bad value and null for an accepted
    // one, so 0 through 100 pass and 101 gets the upper-bound message.
    percentThreshold = new IntegerOption("Show fields with 'null' in at least ",
      50, "% of instances", "nulls-percent") {

      @Override
      protected String validate(int i) {
        if (i < 0)
          return "The percents must be 0 or bigger";
        if (i > 100)
          return "The percents must not be bigger than 100";

        return null;
      }
    };

    // Default is 10. Any value below 2, such as 1, is rejected.
    minInstances = new IntegerOption("Show classes with at least ", 10,
      " instances", "min-instances") {

      @Override
      protected String validate(int i) {
        return i < 2 ? "The instance count must be 2 or bigger" : null;
      }
    };

    options = new ShowFlagOption();
    return new OptionItem[] { percentThreshold, minInstances, options };
  }

  /**
   * Every node built by getNodes carries a FieldStats value, so this cast holds for the rows of
   * this table.
   */
  private @NotNull FieldStats toFieldStats(@NotNull TreeNode node) {
    return (FieldStats)node.value;
  }

  @Override
  protected @NotNull ResultView getResultView() {
    return getResultModel();
  }

  public final class NullFieldsPanel
    extends JPanel
    implements Browsable<TreeNode>
  {

    private final @NotNull HeapMemory heap;
    private final @NotNull TableView view;
    private final @NotNull TableModelWrapper<TreeNode> table;

    public NullFieldsPanel(@NotNull HeapMemory heap) {
      super(new GridBagLayout());
      this.heap = heap;

      // Sorting is turned off in the builder, and the table's state is persisted in the session
      // preferences under this key.
      this.table = new TableBuilder<TreeNode>().
        model(new NullFieldsTableModel()).
        title(INSPECTION_NAME).
        sortable(false).
        persistAs(session.getPreferences(), "null-field-inspection").
        build();

      view = new TableView(table);
      add(view, new GridConstraints(0, 0, 1, 1, 1.0, 1.0,
        Anchor.CENTER, Fill.BOTH));

      ContextMenus.installMenu(
        table, MenuFactory.createMenuWithActions(session,
          ExpandPolicy.Option.NO_EXPAND_FOR_A_LIST));

      // Each provider reads the selection at the moment it is asked. With no row selected, class
      // and field come back null.
      DataProviders.register(this, DataKeys.CLASS, this::getSelectedClass);
      DataProviders.register(this, DataKeys.FIELD, this::getSelectedField);
      DataProviders.register(this, DataKeys.OBJECTS, this::getObjects);
    }

    private final class NullFieldsTableModel extends NodeModel {
      public NullFieldsTableModel() {
        super(null);
        // Assigns the outer field, so each new model replaces the counter that analyze later
        // updates.
        instanceCounter = new InstanceCounter();

        addColumn(new TableColumn2<TreeNode>("Class Name", new ClassNameComparator(),
          new ClassNameColumn(heap)));

        addColumn(new TableColumn2<TreeNode>("Field", new FieldNameComparator(),
          new FieldNameColumn(), "Field name"));

        addColumn(new TableColumn2<TreeNode>("Instances",
          new InstanceCountComparator(), instanceCounter,
          "Number of class instances"));

        // Waste is added as the sorted column, so rows are ordered by wasted bytes through
        // WasteComparator.
        addSortedColumn(new TableColumn2<>("Waste",
          new WasteComparator(), new WasteColumn(),
          "Memory waste because of the null fields (in bytes)"));

        addColumn(new TableColumn2<TreeNode>("% of 'null'",
          new PercentNullComparator(), new PercentNullColumn(),
          "The percent of the class instances with 'null' in this field"));
      }

      /**
       * Builds new nodes on every call from analysis.getResults(), each carrying the result's
       * instance count and its getWaste(heap) bytes. With no analysis it returns the empty array.
       */
      protected @NotNull TreeNode[] getNodes() {
        if (analysis == null) {
          return TreeNode.EMPTY_ARRAY;
        }

        FieldStats[] stats = analysis.getResults();
        ArrayList<TreeNode> list = new ArrayList<>();
        for (FieldStats x : stats) {
          list.add(new TreeNode(x,
                                x.instanceCount,
                                x.getWaste(heap),
                                0, Long.MIN_VALUE, Long.MIN_VALUE));
        }
        return TreeNode.toArray(list);
      }

      @Override
      protected @NotNull Object[] getElements() {
        return getNodes();
      }
    }

    private final class ClassNameColumn extends TextRenderer<TreeNode> {
      private final HeapMemory heapRef;

      public ClassNameColumn(HeapMemory heapRef) { this.heapRef = heapRef; }

      @Override
      protected void customize(@NotNull Cell<? extends TreeNode> column) {
        FieldStats stats = toFieldStats(column.value);

        append(settings.classIcon);
        append(TextStyles.PLAIN);
        appendText(stats.getClassInfo(heapRef).getName());
      }
    }

    private static final class FieldNameComparator
      implements NodeComparator {
      public int compareNodes(TreeNode n1, TreeNode n2) {
        // Case-insensitive, so "Name" and "name" compare as equal.
        return ((FieldStats)n1.value).field.getName().compareToIgnoreCase(((FieldStats)n2.value).field.getName());
      }

      @Override
      public int compare(Object o1, Object o2) {
        return compareNodes((TreeNode)o1, (TreeNode)o2);
      }
    }

    private final class FieldNameColumn extends TextRenderer<TreeNode> {
      @Override
      protected void customize(@NotNull Cell<? extends TreeNode> column) {
        appendText(toFieldStats(column.value).field.getName());
      }
    }

    private static final class PercentNullComparator implements NodeComparator {
      public int compareNodes(TreeNode n1, TreeNode n2) {
        final FieldStats s1 = (FieldStats)n1.value;
        final FieldStats s2 = (FieldStats)n2.value;

        // Compares getNullPercent numerically, the same value the % column shows.
        return Comparisons.compare(s1.getNullPercent(), s2.getNullPercent());
      }

      @Override
      public int compare(Object o1, Object o2) {
        return compareNodes((TreeNode)o1, (TreeNode)o2);
      }
    }

    private final class PercentNullColumn extends DataColumn {
      @Override
      protected void render(@NotNull Object value) {
        renderNode((TreeNode)value);
      }

      protected void renderNode(@NotNull TreeNode node) {
        // Shows the number followed by a "%" suffix, so a value of 75 reads as 75 with a percent
        // sign.
        appendNumber(toFieldStats(node).getNullPercent());
        appendSuffix("%");
      }
    }

    private final class ClassNameComparator implements NodeComparator {
      public int compareNodes(TreeNode n1, TreeNode n2) {
        final FieldStats s1 = (FieldStats)n1.value;
        final FieldStats s2 = (FieldStats)n2.value;

        // Compares class names case-insensitively, looking each one up by classIndex in the heap's
        // class entries.
        return heap.getClassEntry(s1.classIndex).getName().compareToIgnoreCase(heap.getClassEntry(s2.classIndex).getName());
      }

      @Override
      public int compare(Object o1, Object o2) {
        return compareNodes((TreeNode)o1, (TreeNode)o2);
      }
    }

    private final class WasteComparator implements NodeComparator {
      public int compareNodes(TreeNode n1, TreeNode n2) {
        final FieldStats s1 = (FieldStats)n1.value;
        final FieldStats s2 = (FieldStats)n2.value;

        // getWaste is recomputed on every comparison instead of being read from the node.
        return Comparisons.compare(s1.getWaste(heap), s2.getWaste(heap));
      }

      @Override
      public int compare(Object o1, Object o2) {
        return compareNodes((TreeNode)o1, (TreeNode)o2);
      }
    }

    private final class WasteColumn extends DataColumn {
      @Override
      protected void render(@NotNull Object value) {
        renderNode((TreeNode)value);
      }

      protected void renderNode(@NotNull TreeNode node) {
        appendNumber(toFieldStats(node).getWaste(heap));
      }
    }

    @Override
    public @NotNull JComponent getComponent() {
      return NullFieldsPanel.this;
    }

    @Override
    public @NotNull TableModelWrapper<TreeNode> getTable() {
      return table;
    }

    /**
     * Returns null when no row is selected. Both selection getters below build on this.
     */
    private FieldStats getSelectedStats() {
      TreeNode v = table.getSelectedItem();
      return v == null ? null : toFieldStats(v);
    }

    private @Nullable ClassInfo getSelectedClass() {
      FieldStats f = getSelectedStats();
      return f != null ? f.getClassInfo(heap) : null;
    }

    private @Nullable FieldInfo getSelectedField() {
      FieldStats f = getSelectedStats();
      return f != null ? f.field : null;
    }

    /**
     * Returns the set from the last analyze run, not one derived from the current selection.
     */
    private @Nullable ObjectSet getObjects() {
      return snapshot;
    }
  }
}
