/*
 * Defines the heap inspection that reports objects by their distance to the nearest GC root,
 * grouped by class and distance. createOptions builds two numeric options, and computeResults
 * reads their values and hands them to DistanceGroups, which does the search. The option fields
 * are assigned only in createOptions, so it must run before computeResults. Results come back as
 * DeepestObjectEntry rows, which DeepestObjectsNode shows in a table with name, distance and
 * object count columns.
 */
package com.alvero.ae.inspection.heap;

import com.alvero.allocation.HeapItem;
import com.alvero.allocation.Heap;
import com.alvero.ui.IconSet;
import com.alvero.ui.ValueBar;
import com.alvero.ae.statistics.TimeLabels;
import com.alvero.ae.tree.ColumnSet;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.ae.treetable.Palette;
import com.alvero.annotations.NotNull;
import com.alvero.config.ClassName;
import com.alvero.inspection.InspectionPanel.NumericOption;
import com.alvero.inspection.InspectionPanel.Option;
import com.alvero.inspection.InspectionPanel2;
import com.alvero.injection.ServiceComponent;
import com.alvero.marker.MemPartMarker;
import com.alvero.roots.view.ValueTextRenderer;
import com.alvero.roots.view.NodeComparator;
import com.alvero.snapshot.Database;
import com.alvero.support.Utils;

/** Find long chains in the heap - linked lists, custom data structures etc.
  */
public final class DeepestObjectsInspection extends Inspection {
  /**
   * NAME also feeds INSPECTION_NAME, which names the result table's palette.
   */
  private static final String NAME = "Objects with biggest distance to nearest GC root";
  private static final String INSPECTION_NAME = NAME + " inspection";
  private NumericOption maxObjectCountOption;
  private NumericOption depthLimitOption;

  public DeepestObjectsInspection(@NotNull ServiceComponent injector, @NotNull Database db, @NotNull MemPartMarker marker,
                                  @NotNull InspectionPanel2 settings) {
    super(injector, NAME, db, marker,
          "deepest-objects", settings);
  }

  protected InspectionResultView createRootNode() {
    return new DeepestObjectsNode(getHeap());
  }

  @Override
  protected ResultConsumer createNode() {
    return createRootNode();
  }

  @Override
  protected FindingsProvider computeResults(@NotNull MemPartMarker marker) {
    // Validation rejects values below 1 for both options.
    int maxCount = maxObjectCountOption.getIntValue();
    int limit = depthLimitOption.getIntValue();
    // maxCount becomes the initial size of the distance map inside DistanceGroups, and limit caps
    // how many reference levels are walked.
    return new DistanceGroups(marker, maxCount, limit, settings);
  }

  @Override
  protected @NotNull String getDescription() {
    return "Find objects with longest paths to GC root.\n" +
           "Intention: helps finding longest chains of objects such as linked lists, queues, trees etc.";
  }

  @Override
  protected Option[] createOptions() {
    // Default 50 objects; the two strings around the number form the option's text.
    maxObjectCountOption = new NumericOption("Show up to ", 50, " objects with biggest distance", "max-object-count") {
      @Override
      protected String validateValue(int value) {
        // A returned message marks the value invalid and null accepts it, so 0 and negative values
        // are refused.
        if (value < 1) return "The value must be 1 or bigger";
        return null;
      }
    };
    // Default 100_000 levels; objects still unreached at that depth are reported with the limit as
    // their distance.
    depthLimitOption = new NumericOption("Depth limit ", 100_000, "", "depth-limit") {
      @Override
      protected String validateValue(int value) {
        if (value < 1) return "The value must be 1 or bigger";
        return null;
      }
    };
    return new Option[] {maxObjectCountOption, depthLimitOption};
  }

  /**
   * One row per class and distance; atLimit marks rows whose distance reached the depth limit, so
   * the real distance may be larger.
   */
  final static class DeepestObjectEntry extends InspectionResult {
    final boolean atLimit;

    public DeepestObjectEntry(@NotNull ClassName clazz, int[] indices, long distance, boolean limitReached,
                              @NotNull IconSet settings) {
      // The distance travels through the base class's numeric slot and is read back with
      // getDistance.
      super(buildLabel(clazz, settings), indices, distance, clazz);
      this.atLimit = limitReached;
    }

    /**
     * Counts are formatted with the unit word object.
     */
    @Override
    protected String formatCount(int index, int count) {
      return TimeLabels.format(count, "object");
    }
  }

  /**
   * Result table for this inspection; the empty-state text shows until the inspection has run.
   */
  private final class DeepestObjectsNode extends InspectionResultView {
    public DeepestObjectsNode(Heap heap) {
      super(project, heap, new Palette(INSPECTION_NAME), "Run inspection to see the results");
    }

    @Override
    protected void populateColumns(@NotNull ColumnSet<HeapItem> columnSet) {
      columnSet.add(new TreeColumn<>("Name",
                                     new NodeComparator(heap),
                                     new ValueTextRenderer(project.getIcons(), heap)));
      // Selected as the initial column; the comparator orders only pairs of entries by distance
      // and treats any other pair as equal.
      columnSet.addAndSelect(new TreeColumn<>("Distance to GC Root",
                                              (no1, no2) -> (no1 instanceof DeepestObjectEntry && no2 instanceof DeepestObjectEntry)?
                                                            Utils.compareLong(((DeepestObjectEntry)no1).getDistance(), ((DeepestObjectEntry)no2).getDistance()):
                                                            0,
                                              new ValueBar<HeapItem>() {
                                                @Override
                                                protected void updateValue(@NotNull HeapItem node) {
                                                  if (node instanceof DeepestObjectEntry) {
                                                    DeepestObjectEntry dNode = (DeepestObjectEntry)node;
                                                    setValue(dNode.getDistance());
                                                    clearTotal();
                                                    // Rows at the depth limit show the value with a >=
                                                    // prefix.
                                                    if (dNode.atLimit) setPrefix(">= ");
                                                  }
                                                }
                                              },
                                              "Distance to the nearest GC root"
      ));
      // Only pairs of entries are ordered by count; any other pair ties at 0.
      columnSet.add(new TreeColumn<HeapItem>("Object count",
                                             (no1, no2) -> (no1 instanceof DeepestObjectEntry && no2 instanceof DeepestObjectEntry)?
                                                           Utils.compare(((DeepestObjectEntry)no1).getCount(), ((DeepestObjectEntry)no2).getCount()) :
                                                           0,
                                             new ValueBar<HeapItem>() {
                                               @Override
                                               protected void updateValue(@NotNull HeapItem node) {
                                                 if (node instanceof DeepestObjectEntry) {
                                                   setValue(((DeepestObjectEntry)node).getCount());
                                                 }
                                               }
                                             },
                                             "Object count"
      ));
    }
  }
}
