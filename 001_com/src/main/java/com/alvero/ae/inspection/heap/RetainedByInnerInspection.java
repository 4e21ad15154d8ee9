/*
 * Defines the inspection that reports objects which other objects reference only through synthetic
 * "this$..." fields. createScanner first stores the total size of the whole selection, then hands
 * the selection to BackRefScanner. Its RetainedObject results feed the panel made by
 * createViewFactory, which shows class, object count and retained size. The retained-size bars are
 * scaled against that stored total. Portable Heap Dumps are reported as unavailable, and the
 * scanner also returns nothing for them.
 */
package com.alvero.ae.inspection.heap;

import com.alvero.allocation.Heap;
import com.alvero.allocation.HeapItem;
import com.alvero.annotations.NotNull;
import com.alvero.config.ClassName;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.Database;
import com.alvero.inspection.InspectionPanel.FilterOption;
import com.alvero.inspection.InspectionPanel.Option;
import com.alvero.inspection.InspectionPanel2;
import com.alvero.marker.MemPartMarker;
import com.alvero.roots.view.NodeComparator;
import com.alvero.roots.view.ValueTextRenderer;
import com.alvero.support.Utils;
import com.alvero.ae.statistics.TimeLabels;
import com.alvero.ae.tree.ColumnSet;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.ae.treetable.Palette;
import com.alvero.ui.IconSet;
import com.alvero.ui.ValueBar;

public final class RetainedByInnerInspection extends Inspection {

  private static final String NAME = "Objects retained by inner class back references";
  private static final String INSPECTION_NAME = "Objects retained by inner class back references inspection";

  /**
   * Summed size of the selection given to createScanner; it is the total for every retained-size
   * bar.
   */
  private long totalRetained;

  public RetainedByInnerInspection(
      @NotNull ServiceComponent project,
      @NotNull Database snapshot,
      @NotNull MemPartMarker candidates,
      @NotNull InspectionPanel2 inspectionSettings) {
    super(project, NAME, snapshot, candidates, "retained-by-inner", inspectionSettings);
  }

  protected InspectionResultView createPanel() {
    return new RetainedResultsPanel(getHeap());
  }

  @NotNull
  @Override
  protected String getUnavailableText() {
    if (snapshot.isPhd()) {
      return "This inspection is not available for a Portable Heap Dump. Find detail in the Help.";
    }
    return super.getUnavailableText();
  }

  @Override
  protected FindingsProvider createScanner(@NotNull MemPartMarker all) {
    // Computed before the scan, so each bar compares one class group to everything inspected
    // rather than to the sum of the groups.
    totalRetained = all.getMemPart().sizeCalculator().sizeOfSelection(all);
    return new BackRefScanner(all, settings);
  }

  @NotNull
  @Override
  protected String getDescription() {
    return "Find objects retained via synthetic back reference of its inner classes.\n"
        + "Problem: such objects are potential memory leaks.";
  }

  @Override
  protected Option[] createOptions() {
    return new Option[] {new FilterOption()};
  }

  @Override
  protected ResultConsumer createViewFactory() {
    return createPanel();
  }

  static final class RetainedObject extends InspectionResult {

    /**
     * Holds objects.length, the number of objects grouped under this class, which the Objects
     * column sorts and draws.
     */
    private final int fieldCount;

    public RetainedObject(
        ClassName clazz, int[] objects, long retainedSize, @NotNull IconSet options) {
      super(nameFor(clazz, options), objects, retainedSize, clazz);
      fieldCount = objects.length;
    }

    @Override
    protected String formatCount(int size, int count) {
      // Only count is used: for example, count 3 gives a plural label built from "object", and
      // size is ignored.
      return TimeLabels.formatPlural(count, "object");
    }
  }

  private final class RetainedResultsPanel extends InspectionResultView {
    public RetainedResultsPanel(@NotNull Heap heap) {
      super(
          project,
          heap,
          new Palette(INSPECTION_NAME),
          "Run inspection to see the results");
    }

    @Override
    protected void defineColumns(@NotNull ColumnSet<HeapItem> columns) {
      columns.add(new TreeColumn<>("Class", new NodeComparator(heap), new ValueTextRenderer(settings, heap)));
      columns.add(
          new TreeColumn<>(
              "Objects",
              (v1, v2) -> {
                // A pair where either side is not a RetainedObject compares as equal.
                if (v1 instanceof RetainedObject && v2 instanceof RetainedObject) {
                  return Utils.compare(
                      ((RetainedObject) v1).fieldCount, ((RetainedObject) v2).fieldCount);
                }
                return 0;
              },
              new ValueBar<HeapItem>() {
                @Override
                protected void renderItem(@NotNull HeapItem item) {
                  if (item instanceof RetainedObject) {
                    setValue(((RetainedObject) item).fieldCount);
                  }
                }
              },
              null));
      // Retained size is the only column added with addAndSelect; the two before use add.
      columns.addAndSelect(
          new TreeColumn<>(
              "Retained Size",
              (v1, v2) -> {
                if (v1 instanceof RetainedObject && v2 instanceof RetainedObject) {
                  return Utils.compareLong(
                      ((RetainedObject) v1).getRetainedSize(),
                      ((RetainedObject) v2).getRetainedSize());
                }
                return 0;
              },
              new RetainedSizeRenderer(),
              "Retained size of objects (in bytes)"));
    }

    private final class RetainedSizeRenderer extends ValueBar<HeapItem> {
      @Override
      protected void renderItem(@NotNull HeapItem item) {
        if (item instanceof RetainedObject) {
          // Items that are not RetainedObject set neither a value nor a total.
          setValue(((RetainedObject) item).getRetainedSize());
          setTotal(totalRetained);
        }
      }
    }
  }
}
