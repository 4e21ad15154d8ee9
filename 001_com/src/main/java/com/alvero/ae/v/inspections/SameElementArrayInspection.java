/*
 * Runs SameElementArrayFinder over the inspected set and shows its results in a class-grouped tree
 * with an array count column and a waste column. Waste cells take the total size of the inspected
 * set as their total. inspect() records that total before building the finder, and the "Waste"
 * column is the default sort. Array rows carry a precomputed waste figure. Top-level class groups
 * get theirs from SameElementArrayFinder.getWaste at compare and render time.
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
import com.alvero.ui.NodePresentation;
import com.alvero.ui.NumberCellRenderer;
import com.alvero.ui.heapviews.columns.ClassNameComparator;
import com.alvero.ui.heapviews.columns.ClassNameRenderer;
import com.alvero.ui.inspection.InspectionOptions;
import com.alvero.inspection.ui.InspectionPanel;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.ui.table.TreeTableColumn;
import com.alvero.ui.text.Plurals;
import com.alvero.ui.view.ViewDescriptor;
import com.alvero.util.Utils;

public final class SameElementArrayInspection extends HeapInspection {
  private static final String NAME = "Arrays with all the same elements";
  private static final String INSPECTION_NAME = NAME + " inspection";

  /**
   * Assigned in createOptions() and read in inspect() for the number of results to show.
   */
  private InspectionOptions.IntOption arrayCountOption;
  /**
   * Total size of the whole inspected set, including non-array objects, taken when inspect() runs.
   * It stays 0 before the first run.
   */
  private long totalHeapSize;

  public SameElementArrayInspection(@NotNull Session session, @NotNull DatabaseTable dbTable, @NotNull IdSet includingSet, @NotNull InspectionPanel panel) {
    super(session, NAME, dbTable, includingSet, "arrays-with-all-same-elements-arrays", panel) ;
  }


  protected ClassResultsView createClassView() {
    return new SameElementResults(getMemory());
  }

  private final class SameElementResults extends ClassResultsView {
    public SameElementResults(@NotNull HeapMemory memory) {
      super(SameElementArrayInspection.this.session, memory, new ViewDescriptor(INSPECTION_NAME), "Run inspection to see the results");
    }

    @Override
    protected void addColumns(@NotNull ActionGroup<HeapTreeNode> tree) {
      tree.addColumn(new TreeTableColumn<HeapTreeNode>("Name", new ClassNameComparator(memory), new ClassNameRenderer(SameElementArrayInspection.this.session.getContext(), memory)));

      // Only pairs of array rows are ordered by count. All other pairs compare as equal, so group
      // rows keep their order.
      tree.addColumn(new TreeTableColumn<HeapTreeNode>("Arrays",
                        (o1, o2) -> {
                          if (o1 instanceof SameElementArrayNode && o2 instanceof SameElementArrayNode) {
                            return Utils.compare(((SameElementArrayNode)o1).getObjectCount(), ((SameElementArrayNode)o2).getObjectCount());
                          } else {
                            return 0;
                          }
                        },
                        new NumberCellRenderer() {
      protected final void showNode(@NotNull HeapTreeNode node) {
        if (node instanceof SameElementArrayNode) {
          showNumber(((SameElementArrayNode)node).getObjectCount());
        }
      }

      @Override
      protected void showValue(@NotNull Object value) {
        showNode((HeapTreeNode)value);
      }}, "Array count"));

      // Array rows compare by their stored waste. Class groups compare by getWaste only when both
      // type ids are array classes. Every other pair counts as equal.
      tree.addSortColumn(new TreeTableColumn<HeapTreeNode>("Waste",
                        (o1, o2) -> {
                          if (o1 instanceof SameElementArrayNode && o2 instanceof SameElementArrayNode) {
                            return Utils.compareLong(((SameElementArrayNode)o1).wasteBytes, ((SameElementArrayNode)o2).wasteBytes);
                          }

                          if (o1 instanceof ClassGroupNode && o2 instanceof ClassGroupNode) {
                            final int o1id = ((ClassGroupNode)o1).getTypeId();
                            final int o2id = ((ClassGroupNode)o2).getTypeId();
                            if (memory.isArrayClass(o1id) && memory.isArrayClass(o2id)) {
                              return Utils.compareLong(SameElementArrayFinder.getWaste(memory, o1id), SameElementArrayFinder.getWaste(memory, o2id));
                            }
                          }
                          return 0;
                        },
                        this.new WasteColumn(), "Memory waste (in bytes)"));
    }

    /**
     * Group nodes below the top level (group index other than -1) stay blank. Node kinds other
     * than array rows and class groups go to Utils.fail().
     */
    private final class WasteColumn extends NumberCellRenderer {
      protected void showNode(@NotNull HeapTreeNode node) {

        if (node instanceof SameElementArrayNode) {
          showNumber(((SameElementArrayNode)node).wasteBytes);
          // Supplies the inspected set's total size alongside the waste value for this cell.
          setTotal(totalHeapSize);

        } else if (node instanceof ClassGroupNode) {
          if (((ClassGroupNode)node).getGroupIndex() != -1) {
            return;
          }

          // Computed from the heap on every render instead of being cached, so repeated painting
          // repeats the lookup.
          showNumber(SameElementArrayFinder.getWaste(SameElementResults.this.memory, ((ClassGroupNode)node).getTypeId()));
          setTotal(totalHeapSize);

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
    // Taken before the finder is constructed, so the total is in place when result rows first
    // render.
    totalHeapSize = getMemory().getSizes().getTotalSize(superSet);
    return new SameElementArrayFinder(getMemory(), superSet, arrayCountOption.getValue(), settings);
  }

  @Override
  @NotNull
  protected String getDescription() {
    return
      "Find arrays such that all their elements are the same.\nProblem: possible memory waste.\nPossible solution: use alternate data structures e.g. maps or rework algorithms.";
  }

  @Override
  protected InspectionOptions.Option[] createOptions() {
    // Shows up to 100 results by default.
    arrayCountOption = new InspectionOptions.ShowCountOption(100);
    return new InspectionOptions.Option[]{arrayCountOption};
  }

  /**
   * The metric passed to ResultNode is 0, so waste lives only in wasteBytes. The presentation
   * comes from the caller instead of being built from the object reference.
   */
  static final class SameElementArrayNode extends ResultNode {
    private final long wasteBytes;
    public SameElementArrayNode(NodePresentation parent, int[] content, long wasteBytes, @NotNull ObjectRef objectRef) {
      super(parent, content, 0, objectRef);
      this.wasteBytes = wasteBytes;
    }

    @Override
    protected String getCountText(int size, int subcount) {
      // The label pluralises "array" from the subcount.
      return Plurals.format(subcount, "array");
    }
  }

  @Override
  protected ResultsView createView() {
    return createClassView();
  }
}
