/*
 * Defines a heap inspection whose rows come from ReferenceGroupFinder, one row per class, showing
 * the class, its object count and its retained size. When the framework asks for groups,
 * createGroupFinder first stores the retained size of the whole object set and then hands the set
 * to the finder, which builds RetainedGroup rows. The detail view's Retained Size column reads
 * that stored total to add each row's percentage, so the total has to be computed before rows
 * render. Portable heap dumps get their own unavailable message.
 */
package com.alvero.ae.v.inspections;

import com.alvero.annotations.NotNull;
import com.alvero.app.Session;
import com.alvero.model.SnapshotModel;
import com.alvero.appcontext.HeapMemory;
import com.alvero.model.heap.Row;
import com.alvero.model.objects.ObjectSet;
import com.alvero.types.ClassInfo;
import com.alvero.ui.NumericColumn;
import com.alvero.ak.action.ViewSettings;
import com.alvero.ui.inspection.Inspection.OptionItem;
import com.alvero.ui.inspection.Inspection.ShowFlagOption;
import com.alvero.inspection.ui.InspectionPanel;
import com.alvero.ui.nodes.classes.ClassComparator;
import com.alvero.ui.nodes.classes.ClassRenderer;
import com.alvero.ui.table.ColumnList;
import com.alvero.ui.tableheader.TableColumn2;
import com.alvero.ui.text.Plurals;
import com.alvero.ui.widgets.Caption;
import com.alvero.util.Comparisons;

public final
class InnerClassRetentionInspection
  extends ObjectInspection
{
  private static final String NAME = "Objects retained by inner class back references";
  private static final String INSPECTION_NAME = "Objects retained by inner class back references inspection";

  /**
   * Total retained size of the inspected object set, assigned in createGroupFinder. It stays 0
   * until that method runs and is the base for the percentage in the Retained Size column.
   */
  private long totalRetainedBytes;

  public
  InnerClassRetentionInspection(@NotNull final Session session,
                                @NotNull final SnapshotModel table,
                                @NotNull final ObjectSet snapshot,
                                @NotNull final InspectionPanel panel)
  {
    super(session, NAME, table, snapshot, "retained-by-inner", panel);
  }

  protected ObjectInspection.ObjectDetailView createDetailView() {
    return new RetainedDetailView( getHeap() );
  }

  @Override
  protected @NotNull String getUnavailableMessage() {
    return heapDump.isPortable() ? "This inspection is not available for a Portable Heap Dump. Find detail in the Help."
                           : super.getUnavailableMessage();
  }

  @Override
  protected GroupSource createGroupFinder(@NotNull final ObjectSet snapshot) {
    // Computed before the finder is built, so the total is already in place when the group rows
    // are rendered as percentages of it.
    this.totalRetainedBytes = snapshot.getMemPart().getSizeCalculator().computeTotalRetainedSize(snapshot);

    return new ReferenceGroupFinder(snapshot, settings);
  }

  @Override
  protected @NotNull String getDescription() {
    return "Find objects retained via synthetic back reference of its inner classes.\n" +
      "Problem: such objects are potential memory leaks.";
  }

  @Override
  protected OptionItem[] createOptions() {
    return new OptionItem[] { new ShowFlagOption() };
  }

  /**
   * Each call builds a fresh detail view instead of reusing an earlier one.
   */
  @Override
  protected ObjectInspection.ObjectView createView() {
    return createDetailView();
  }

  private final class RetainedDetailView
    extends ObjectDetailView
  {
    public RetainedDetailView(@NotNull HeapMemory heap) {
      super(InnerClassRetentionInspection.this.session, heap,
            new Caption(INSPECTION_NAME),
            "Run inspection to see the results");
    }

    @Override
    protected void configureColumns(@NotNull ColumnList<Row> columns) {
      columns.addColumn(new TableColumn2<>(
        "Class", new ClassComparator(view),
        new ClassRenderer(settings, view)));

      // Rows are compared by objectCount only when both are RetainedGroup. Any other pair compares
      // as equal (0), so mixed rows get no defined order between them.
      columns.addColumn(new TableColumn2<>(
        "Objects",
        (t1,t2) -> t1 instanceof RetainedGroup && t2 instanceof RetainedGroup
                     ? Comparisons.compare(((RetainedGroup) t1).objectCount,
                                 ((RetainedGroup) t2).objectCount) : 0,
        new NumericColumn() {
          @Override
          protected void render(@NotNull Object anObj) {
            renderRow((Row)anObj);
          }

          protected void renderRow(@NotNull Row row) {
            // Rows of any other type leave the cell empty.
            if (row instanceof RetainedGroup) {
              appendNumber(((RetainedGroup)row).objectCount);
            }
          }
        }, null));

      // Retained Size is added as the sorted column, ordered by Comparisons.compareSizes on each
      // group's retained size, with the same RetainedGroup-only rule as the Objects column.
      columns.addSortedColumn(new TableColumn2<>("Retained Size",
                                             (t1,t2) -> t1 instanceof RetainedGroup && t2 instanceof RetainedGroup ?
                                              Comparisons.compareSizes(((RetainedGroup)t1).getRetainedSize(),
                                                   ((RetainedGroup)t2).getRetainedSize()) : 0,
                                            new RetainedSizeColumn(),
                                            "Retained size of objects (in bytes)"));
    }

    private final class RetainedSizeColumn extends NumericColumn {
      @Override
      protected void render(@NotNull Object anObj) {
        renderRow((Row)anObj);
      }

      protected void renderRow(@NotNull Row row) {
        if (row instanceof RetainedGroup) {
          appendNumber(((RetainedGroup) row).getRetainedSize());
          // Adds this group's share of totalRetainedBytes after the number. For example, 2,000
          // bytes out of a 10,000-byte total gives a 20% share.
          appendPercentOf(totalRetainedBytes);
        }
      }
    }
  }

  static final class RetainedGroup
    extends ObjectInspection.ObjectGroup
  {
    private final int objectCount;

    public RetainedGroup(ClassInfo klass, int[] ids, long totalRetainedSize,
                         @NotNull
                         final ViewSettings projection)
    {
      super(ObjectInspection.formatClassName(klass, projection), ids,
            totalRetainedSize, klass);
      // The count is fixed at construction from the id array, so a group built from 3 ids shows 3
      // in the Objects column.
      this.objectCount = ids.length;
    }

    @Override
    protected String describeCount(int groupCount, int objectCount) {
      return Plurals.pluralize(objectCount, "object");
    }
  }
}
