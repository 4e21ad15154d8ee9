/*
 * Lists objects that have at least a configured number of referrers, found by
 * HighlyReferencedFinder with one node per class. They are shown in an object results tree with
 * name, object count and reference count columns. The options are the minimum referrer count and a
 * grouping option. "Reference Count (Max)" is the default sort column. Each node's metric is the
 * largest referrer count among its objects.
 */
package com.alvero.ae.v.inspections;

import com.alvero.annotations.NotNull;
import com.alvero.app.Session;
import com.alvero.model.ObjectRef;
import com.alvero.snapshot.DatabaseTable;
import com.alvero.snapshot.heap.ClassGroupNode;
import com.alvero.appcontext.HeapMemory;
import com.alvero.snapshot.heap.HeapTreeNode;
import com.alvero.snapshot.sets.IdSet;
import com.alvero.ui.NumberCellRenderer;
import com.alvero.ui.ProfilingSettings;
import com.alvero.ui.heapviews.columns.ClassNameComparator;
import com.alvero.ae.heapviews.ObjectReferenceNode;
import com.alvero.ui.inspection.InspectionOptions;
import com.alvero.inspection.ui.InspectionPanel;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.ui.table.TreeTableColumn;
import com.alvero.ui.text.Plurals;
import com.alvero.ui.view.ViewDescriptor;
import com.alvero.util.Utils;

public final class HighlyReferencedInspection extends HeapInspection {
  private static final String NAME = "Highly referenced objects";
  private static final String INSPECTION_NAME = NAME + " inspection";

  /**
   * Created in createOptions() and read in inspect(), so options must be built before the
   * inspection runs.
   */
  private InspectionOptions.IntOption minParentCountOption;

  public HighlyReferencedInspection(@NotNull Session session, @NotNull DatabaseTable dbTable, @NotNull IdSet includingSet, @NotNull InspectionPanel panel) {
    super(session, NAME, dbTable, includingSet, "highly-referenced", panel) ;
  }


  protected ObjectResultsView createObjectView() {
    return new HighlyReferencedResults(getMemory());
  }

  private final class HighlyReferencedResults extends ObjectResultsView {
    public HighlyReferencedResults(HeapMemory memory) {
      super(HighlyReferencedInspection.this.session, memory, new ViewDescriptor(INSPECTION_NAME), "Run inspection to see the results");
    }

    @Override
    protected void addColumns(@NotNull ActionGroup<HeapTreeNode> tree) {
      tree.addColumn(new TreeTableColumn<HeapTreeNode>("Name", new ClassNameComparator(heap), new ObjectReferenceNode(HighlyReferencedInspection.this.settings, heap, null)));

      // The "Objects" column shows referenceCount, which is the number of object ids held by a
      // result node. It is not a referrer count.
      tree.addColumn(new TreeTableColumn<HeapTreeNode>("Objects",
                        (o1, o2) -> {
                          if (o1 instanceof ReferencedObjectNode && o2 instanceof ReferencedObjectNode) {
                            return Utils.compare(((ReferencedObjectNode)o1).referenceCount,
                                                                ((ReferencedObjectNode)o2).referenceCount);
                          }

                          return 0;
                        },
                        new NumberCellRenderer() {
      protected void showNode(@NotNull HeapTreeNode node) {
        if (node instanceof ReferencedObjectNode) {
          showNumber(((ReferencedObjectNode)node).referenceCount);
        }
      }

      @Override
      protected void showValue(@NotNull Object value) {
        showNode((HeapTreeNode)value);
      }
    }, null));

      tree.addSortColumn(new TreeTableColumn<HeapTreeNode>("Reference Count (Max)",
                        (o1, o2) -> {
                          if (o1 instanceof ReferencedObjectNode) {
                            return Utils.compareLong(((ReferencedObjectNode) o1).getMetric(), ((ReferencedObjectNode) o2).getMetric());
                          }

                          // Class groups compare by the parent count of their type id, which is
                          // the same value ReferenceCountColumn shows for them. Both counts are
                          // non-negative ints, so the subtraction cannot overflow.
                          if (o1 instanceof ClassGroupNode && o2 instanceof ClassGroupNode) {
                            return heap.getParentCount (((ClassGroupNode) o1).getTypeId()) - heap.getParentCount(((ClassGroupNode) o2).getTypeId());
                          }
                          return 0;
                        },
                        new ReferenceCountColumn(), "Number of objects referencing given object;\nfor class grouping node - the maximum value among its instances"));
    }

    /**
     * For result nodes it shows the metric, which the finder sets to the largest referrer count in
     * the class. For top-level class groups it shows the heap parent count of the type id. Any
     * other group level or node kind goes to Utils.fail().
     */
    private final class ReferenceCountColumn extends NumberCellRenderer {
      protected void showNode(@NotNull HeapTreeNode node) {
        if (node instanceof ReferencedObjectNode) {
          showNumber(((ReferencedObjectNode)node).getMetric());
        } else if (node instanceof ClassGroupNode) {
          if (((ClassGroupNode)node).getGroupIndex() == -1) {
            showNumber(HighlyReferencedResults.this.heap.getParentCount(((ClassGroupNode)node).getTypeId()));
          } else {
            Utils.fail();
          }
        } else {
          Utils.fail();
        }
      }

      @Override
      protected void showValue(@NotNull Object value) {
        showNode((HeapTreeNode)value);
      }
    }
  }

  @Override
  protected InspectionResult inspect(@NotNull IdSet superSet) {
    // A new finder is built on each run from the current minimum referrer count and the settings.
    return new HighlyReferencedFinder(superSet, minParentCountOption.getValue(), settings);
  }

  @Override
  @NotNull
  protected String getDescription() {
    return
      "Find objects referenced by a large number of other objects.\n" +
      "Possible problem: incorrect relations between objects in memory, logical errors, non optimal data structures."; 
  }

  @Override
  protected InspectionOptions.Option[] createOptions() {
    // Defaults to 100. Values below 2 are rejected by validate(), which returns null when a value
    // is accepted.
    minParentCountOption = new InspectionOptions.IntOption("Show objects with at least ", 100, " back references", "min-parent-count") {

      @Override
      protected String validate(int val) {
        if (val < 2) return "The value must be 2 or bigger";
        return null;
      }

    };

    // The grouping option is listed after the threshold and has no field, because inspect() does
    // not read it.
    return new InspectionOptions.Option[] {minParentCountOption,
      new InspectionOptions.GroupingOption()
    };
  }

  /**
   * Built by HighlyReferencedFinder with the object ids of one class. For example, three objects
   * with 150, 200 and 120 referrers give referenceCount 3 and a metric of 200.
   */
  static final class ReferencedObjectNode extends ResultNode {
    private final int referenceCount;

    public ReferencedObjectNode(ObjectRef objectRef, int[] referers, long parentCount, @NotNull ProfilingSettings settings) {
      super(createLabel(objectRef, settings), referers, parentCount, objectRef);
      referenceCount = referers.length;
    }

    @Override
    protected String getCountText(int size, int subcount) {
      // The label is driven by the subcount, pluralising "object".
      return Plurals.format(subcount, "object");
    }
  }

  @Override
  protected ResultsView createView() {
    return createObjectView();
  }
}
