/*
 * Runs the null-field inspection and shows its findings. countObjects feeds the candidate marker
 * and the option values to a ResourceSiteFinder, and an inner panel shows one table row per
 * LeakCandidate it returns. Results pass through the result field: countObjects clears it,
 * refreshes the table, builds a new finder, and queues a second refresh, while the table model
 * reads it lazily in newElementArray. createContent and createOptions must both run before
 * countObjects, since they create instanceCountColumn and the option fields it reads. The panel
 * also gives context menus the selected class, the selected field and the inspected marker.
 */
package com.alvero.ae.inspection.heap;

import com.alvero.actions.ExpandNodeAction;
import com.alvero.actions.MenuFactory;
import com.alvero.ae.ae.comparison.CountColumn;
import com.alvero.ae.ae.comparison.SizeComparator;
import com.alvero.ae.inspect.ClassRowNode;
import com.alvero.ae.inspect.ObjectRow;
import com.alvero.ae.inspect.RowComparator;
import com.alvero.ae.scroll.TitledScrollPane;
import com.alvero.ae.tabs.TreeDataSource;
import com.alvero.ui.context.ActionContexts;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ae.tree.ActionContext;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.ae.tree.TableScrollPane;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.ae.tree.TreeTableBuilder;
import com.alvero.allocation.Heap;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.config.ClassName;
import com.alvero.config.FieldRef;
import com.alvero.inspection.InspectionPanel.FilterOption;
import com.alvero.inspection.InspectionPanel.NumericOption;
import com.alvero.inspection.InspectionPanel.Option;
import com.alvero.inspection.InspectionPanel2;
import com.alvero.injection.ServiceComponent;
import com.alvero.marker.MemPartMarker;
import com.alvero.snapshot.Database;
import com.alvero.support.EventDispatch;
import com.alvero.support.Utils;
import com.alvero.ui.Anchor;
import com.alvero.ui.DpiScale;
import com.alvero.ui.ElementBuilder;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.PopupMenus;
import com.alvero.ui.SimpleRenderer;

import java.awt.EventQueue;
import java.awt.GridBagLayout;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;

public final class NullFieldsInspection extends InspectionBase {

  private static final String NAME = "Null fields";
  private static final String INSPECTION_NAME = "Null fields inspection";

  private NullFieldsPanel panel;

  /**
   * Latest finder output, or null while a scan is starting; the table shows no rows while it is
   * null.
   */
  private ResourceSiteFinder result;

  private NumericOption nullPercentOption;
  private NumericOption minInstancesOption;

  /**
   * Marker from the most recent countObjects call, exposed to menus as the raw value; null until a
   * scan has run.
   */
  @Nullable
  private MemPartMarker inspectedObjects;

  private CountColumn instanceCountColumn;
  private FilterOption classFilterOption;

  public NullFieldsInspection(
      @NotNull ServiceComponent project,
      @NotNull Database snapshot,
      @NotNull MemPartMarker candidates,
      @NotNull InspectionPanel2 inspectionSettings) {

    super(project, NAME, snapshot, candidates, "null-fields", inspectionSettings);
  }

  @NotNull
  @Override
  protected String getUnavailableText() {
    if (snapshot.isPhd()) {
      return "This inspection is not available for a Portable Heap Dump. Find detail in the Help.";
    }
    return super.getUnavailableText();
  }

  @NotNull
  @Override
  protected JComponent createContent() {
    panel = new NullFieldsPanel(getHeap());
    return panel;
  }

  @NotNull
  protected TableScrollPane getResultsView() {
    return panel.tablePanel;
  }

  @NotNull
  @Override
  protected String getDescription() {
    return "Find instance fields with high percentage of 'null' values.\n" +
        "Problem: possible memory waste.\n" +
        "Possible solutions: if some of the fields are not used, get rid of them; also, " +
        "rarely assigned fields can be moved to subclasses in the class hierarchy.";
  }

  @Override
  protected int countObjects(@NotNull MemPartMarker candidates) {
    // Clearing result before the immediate refresh empties the table, so rows from an earlier run
    // are not shown while the new scan runs.
    result = null;
    EventDispatch.runOnEdtOrNow(panel.table::refreshModel);
    this.inspectedObjects = candidates;
    // The count comes from the candidates field kept by the base class, not from the parameter.
    instanceCountColumn.setCount(this.candidates.getCardinality());
    result =
        new ResourceSiteFinder(
            getHeap(),
            candidates,
            nullPercentOption.getIntValue(),
            minInstancesOption.getIntValue(),
            classFilterOption.isChecked());
    // The second refresh is queued on the event thread so the rows built from the new result are
    // loaded there.
    EventQueue.invokeLater(panel.table::refreshModel);
    // The returned number counts LeakCandidate entries, that is table rows, not objects.
    return result.getResults().length;
  }

  @Override
  protected Option[] createOptions() {
    nullPercentOption =
        new NumericOption(
            "Show fields with 'null' in at least ", 50, "% of instances", "nulls-percent") {

          @Override
          protected String validateValue(int value) {
            if (value < 0) {
              return "The percents must be 0 or bigger";
            }
            if (value > 100) {
              return "The percents must not be bigger than 100";
            }
            return null;
          }
        };

    minInstancesOption =
        new NumericOption("Show classes with at least ", 10, " instances", "min-instances") {
          @Override
          protected String validateValue(int value) {
            if (value < 2) {
              return "The instance count must be 2 or bigger";
            }
            return null;
          }
        };

    classFilterOption = new FilterOption();

    return new Option[] {nullPercentOption, minInstancesOption, classFilterOption};
  }

  @NotNull
  private ResourceSiteFinder.LeakCandidate rowOf(@NotNull ObjectRow object) {
    return (ResourceSiteFinder.LeakCandidate) object.key;
  }

  @NotNull
  @Override
  protected TitledScrollPane createTask() {
    return getResultsView();
  }

  public final class NullFieldsPanel extends JPanel implements TreeDataSource<ObjectRow> {

    @NotNull private final Heap heap;

    @NotNull private final ActionGroup<ObjectRow> table;

    @NotNull private final TableScrollPane tablePanel;

    public NullFieldsPanel(@NotNull Heap heap) {
      super(new GridBagLayout());

      this.heap = heap;
      this.table =
          new TreeTableBuilder<ObjectRow>()
              .from(new NullFieldsTableModel())
              .setStyleName(INSPECTION_NAME)
              .setSelectable(false)
              .setBundle(project.getRegistry(), "null-field-inspection")
              .build();

      tablePanel = new TableScrollPane(table);
      add(tablePanel, new GridConstraints(0, 0, 1, 1, 1.0, 1.0, Anchor.CENTER, Fill.BOTH));

      PopupMenus.attach(
          table,
          MenuFactory.buildMenuWithExtras(project, ExpandNodeAction.ExpandMode.NO_EXPAND_FOR_A_LIST));
      // Method references are stored, so each menu lookup reads the current selection and marker
      // rather than values captured at construction.
      ActionContexts.put(this, MenuKeys.label, this::getSelectedClass);
      ActionContexts.put(this, MenuKeys.info, this::getSelectedFieldInfo);
      ActionContexts.put(this, MenuKeys.rawValue, this::getInspectedObjects);
    }

    @NotNull
    @Override
    public JComponent getComponent() {
      return this;
    }

    @NotNull
    @Override
    public ActionGroup<ObjectRow> getTreeModel() {
      return table;
    }

    private final class NullFieldsTableModel extends ClassRowNode {

      public NullFieldsTableModel() {
        super(null);
        // Assigned to the outer inspection here so countObjects can set its count; building this
        // model is what makes that field non-null.
        instanceCountColumn = new CountColumn();
        addColumn(
            new TreeColumn<ObjectRow>(
                "Class Name", new ClassNameComparator(), new ClassNameRenderer(heap)));
        addColumn(
            new TreeColumn<ObjectRow>(
                "Field", new FieldNameComparator(), new FieldNameRenderer(), "Field name"));
        addColumn(
            new TreeColumn<ObjectRow>(
                "Instances", new SizeComparator(), instanceCountColumn, "Number of class instances"));
        // Waste is the column added as sorted, so rows are ordered by getBytes(heap).
        addSortedColumn(
            new TreeColumn<ObjectRow>(
                "Waste",
                new WasteComparator(),
                new WasteRenderer(),
                "Memory waste because of the null fields (in bytes)"));
        addColumn(
            new TreeColumn<ObjectRow>(
                "% of 'null'",
                new PercentComparator(),
                new PercentRenderer(),
                "The percent of the class instances with 'null' in this field"));
      }

      @NotNull
      @Override
      protected ObjectRow[] newElementArray() {
        // Reads the outer result field on every call; null, before a scan or while one starts,
        // gives an empty array.
        if (result == null) {
          return ObjectRow.EMPTY;
        } else {
          ResourceSiteFinder.LeakCandidate[] candidates = result.getResults();
          ArrayList<ObjectRow> rows = new ArrayList<>();
          for (ResourceSiteFinder.LeakCandidate candidate : candidates) {
            // Each candidate becomes one row keyed by itself, with totalCount as its count and
            // getBytes(heap) as its size; the last three values are constants.
            rows.add(
                new ObjectRow(
                    candidate,
                    candidate.totalCount,
                    candidate.getBytes(heap),
                    0L,
                    Long.MIN_VALUE,
                    Long.MIN_VALUE));
          }
          return ObjectRow.toArray(rows);
        }
      }
    }

    private final class ClassNameComparator implements RowComparator {
      @Override
      public int compare(ObjectRow o1, ObjectRow o2) {
        ResourceSiteFinder.LeakCandidate n1 = (ResourceSiteFinder.LeakCandidate) o1.key;
        ResourceSiteFinder.LeakCandidate n2 = (ResourceSiteFinder.LeakCandidate) o2.key;
        // Sorts by the descriptor of metadataOf(objectId), ignoring case, while the renderer below
        // shows getFullName of getObject(heap) instead.
        return heap
            .metadataOf(n1.objectId)
            .getDescriptor()
            .compareToIgnoreCase(heap.metadataOf(n2.objectId).getDescriptor());
      }
    }

    private static final class FieldNameComparator implements RowComparator {
      @Override
      public int compare(ObjectRow o1, ObjectRow o2) {
        ResourceSiteFinder.LeakCandidate n1 = (ResourceSiteFinder.LeakCandidate) o1.key;
        ResourceSiteFinder.LeakCandidate n2 = (ResourceSiteFinder.LeakCandidate) o2.key;
        // Compares field names only, ignoring case, so the same field name in two classes compares
        // equal.
        return n1.classInfo.getName().compareToIgnoreCase(n2.classInfo.getName());
      }
    }

    private final class ClassNameRenderer extends ElementBuilder<ObjectRow> {

      private final Heap heap;

      public ClassNameRenderer(Heap heap) {
        this.heap = heap;
      }

      @Override
      protected void configure(@NotNull ActionContext<? extends ObjectRow> context) {
        ResourceSiteFinder.LeakCandidate candidate = rowOf(context.value);
        setStyle(settings.classLabel);
        setScale(DpiScale.SMALL);
        addText(candidate.getObject(heap).getFullName());
      }
    }

    private final class FieldNameRenderer extends ElementBuilder<ObjectRow> {
      @Override
      protected void configure(@NotNull ActionContext<? extends ObjectRow> context) {
        ResourceSiteFinder.LeakCandidate candidate = rowOf(context.value);
        addText(candidate.classInfo.getName());
      }
    }

    private static final class PercentComparator implements RowComparator {
      @Override
      public int compare(ObjectRow o1, ObjectRow o2) {
        ResourceSiteFinder.LeakCandidate n1 = (ResourceSiteFinder.LeakCandidate) o1.key;
        ResourceSiteFinder.LeakCandidate n2 = (ResourceSiteFinder.LeakCandidate) o2.key;
        return Utils.compare(n1.getPercent(), n2.getPercent());
      }
    }

    private final class PercentRenderer extends SimpleRenderer<ObjectRow> {
      @Override
      protected void renderRow(@NotNull ObjectRow item) {
        ResourceSiteFinder.LeakCandidate nullFieldInfo = rowOf(item);
        // The value is drawn with a "%" suffix, matching the scale that the percent option
        // validates.
        setValue(nullFieldInfo.getPercent());
        setSuffix("%");
      }
    }

    private final class WasteRenderer extends SimpleRenderer<ObjectRow> {
      @Override
      protected void renderRow(@NotNull ObjectRow item) {
        ResourceSiteFinder.LeakCandidate entry = rowOf(item);
        setValue(entry.getBytes(heap));
      }
    }

    private final class WasteComparator implements RowComparator {
      @Override
      public int compare(ObjectRow o1, ObjectRow o2) {
        ResourceSiteFinder.LeakCandidate n1 = (ResourceSiteFinder.LeakCandidate) o1.key;
        ResourceSiteFinder.LeakCandidate n2 = (ResourceSiteFinder.LeakCandidate) o2.key;
        // getBytes(heap) is recomputed on each comparison and gives the same figure the Waste
        // column renders.
        return Utils.compare(n1.getBytes(heap), n2.getBytes(heap));
      }
    }

    /**
     * Returns null when no row is selected; both getters below pass that null on.
     */
    private ResourceSiteFinder.LeakCandidate getSelectedRow() {
      ObjectRow entry = table.getSelectedValue();
      if (entry == null) {
        return null;
      }
      return rowOf(entry);
    }

    @Nullable
    private ClassName getSelectedClass() {
      ResourceSiteFinder.LeakCandidate entry = getSelectedRow();
      return entry != null ? entry.getObject(heap) : null;
    }

    @Nullable
    private FieldRef getSelectedFieldInfo() {
      ResourceSiteFinder.LeakCandidate entry = getSelectedRow();
      return entry != null ? entry.classInfo : null;
    }

    @Nullable
    private MemPartMarker getInspectedObjects() {
      return inspectedObjects;
    }
  }
}
