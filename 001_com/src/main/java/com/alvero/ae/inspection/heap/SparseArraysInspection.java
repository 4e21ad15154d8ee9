/*
 * Defines the sparse-arrays inspection: two user options (minimum percentage of null elements and
 * minimum array length), its description text and a tree-table view of the results. createAnalyzer
 * first records the total size of the marked part, then hands the option values to a
 * ReferenceRatioFinder that produces the results. Rows are SparseArrayEntry objects per class plus
 * FieldRef items. For FieldRef items the percent and waste columns compute values on demand
 * through ReferenceRatioFinder's static helpers. The waste bars are scaled against the recorded
 * total.
 */
package com.alvero.ae.inspection.heap;

import com.alvero.ui.IconSet;
import com.alvero.ui.ValueBar;
import com.alvero.ae.statistics.TimeLabels;
import com.alvero.ae.tree.ColumnSet;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.ae.treetable.Palette;
import com.alvero.inspection.InspectionPanel2;
import com.alvero.inspection.InspectionPanel.ArrayLengthOption;
import com.alvero.inspection.InspectionPanel.NumericOption;
import com.alvero.inspection.InspectionPanel.Option;
import com.alvero.roots.view.NodeComparator;
import com.alvero.roots.view.ValueTextRenderer;
import com.alvero.allocation.FieldRef;
import com.alvero.allocation.Heap;
import com.alvero.allocation.HeapItem;
import com.alvero.annotations.NotNull;
import com.alvero.config.ClassName;
import com.alvero.injection.ServiceComponent;
import com.alvero.marker.MemPartMarker;
import com.alvero.snapshot.Database;
import com.alvero.support.Utils;

/**
 * The option fields are assigned in createOptions, so that method must have run before
 * createAnalyzer reads them.
 */
public final class SparseArraysInspection extends Inspection {
  private static final String NAME = "Sparse arrays";
  private static final String INSPECTION_NAME = "Sparse arrays inspection";
  private NumericOption minSparseRatio;
  private NumericOption minElementCount;
  /**
   * Total size of the marked part, set in createAnalyzer and used as the bar total by WasteColumn.
   */
  private long overheadSize;

  public SparseArraysInspection(@NotNull final ServiceComponent component, @NotNull final Database database,
                                @NotNull final MemPartMarker root, @NotNull final InspectionPanel2 homePanel) {
    super(component, NAME, database, root, "sparse-arrays", homePanel);
  }

  /**
   * Each call builds a new results view for the current heap; createDefaultView delegates here.
   */
  protected InspectionResultView createResultsView() {
    return new InspectionResults(getHeap());
  }

  @Override
  protected FindingsProvider createAnalyzer(@NotNull final MemPartMarker root) {
    // Recorded before analysis so the waste bars of this run are scaled against the whole marked
    // part.
    overheadSize = root.getMemPart().getSizeCalculator().getTotalSize(root);
    // Option values are passed as plain ints, so changing an option later does not alter a finder
    // already built.
    return new ReferenceRatioFinder(root, minSparseRatio.getIntValue(), minElementCount.getIntValue(), settings);
  }

  @Override
  @NotNull
  protected String getDescription() {
    return "Find arrays with big number of 'null' elements.\n" +
           "Problem: possible memory waste.\n" +
           "Possible solution: use alternate data structures e.g. maps or rework algorithms.";
  }

  @Override
  protected Option[] createOptions() {
    // Defaults to 50; validateValue returns an error text for values under 1 and null when the
    // value is accepted.
    minSparseRatio = new NumericOption("Show arrays with at least ", 50, "% of 'null' elements",
                                       "min-sparse-ratio") {
      @Override
      protected String validateValue(final int i) {
        if (i < 1) {
          return "The value must be 1 or bigger";
        }
        return null;
      }
    };

    // Minimum array length defaults to 10.
    minElementCount = new ArrayLengthOption(10);
    return new Option[] {minSparseRatio, minElementCount};
  }

  @Override
  protected ResultConsumer createDefaultView() {
    return createResultsView();
  }

  private final class InspectionResults extends InspectionResultView {
    public InspectionResults(@NotNull final Heap heap) {
      super(project, heap, new Palette(INSPECTION_NAME), "Run inspection to see the results");
    }

    @Override
    protected void addColumns(@NotNull final ColumnSet<HeapItem> columnSet) {
      // Name column sorts with NodeComparator and renders through ValueTextRenderer.
      columnSet.add(new TreeColumn<>("Name",
                                     new NodeComparator(heap),
                                     new ValueTextRenderer(settings, heap)));

      // Only two SparseArrayEntry rows compare by their array count; any other pair compares as
      // equal.
      columnSet.add(new TreeColumn<>("Arrays", (a, b) -> {
        if (a instanceof SparseArrayEntry && b instanceof SparseArrayEntry) {
          final SparseArrayEntry aInfo = (SparseArrayEntry)a;
          final SparseArrayEntry bInfo = (SparseArrayEntry)b;
          return Utils.compare(aInfo.getCount(), bInfo.getCount());
        }

        return 0;
      }, new ValueBar<HeapItem>() {
        @Override
        protected void render(@NotNull final HeapItem value) {
          // Items that are not entries leave the bar's value unset.
          if (value instanceof SparseArrayEntry) {
            final SparseArrayEntry info = (SparseArrayEntry)value;

            setValue(info.getCount());
          }
        }
      }, "Sparse array count"));


      // Added and selected; entries compare by stored waste, FieldRef pairs by wastedBytes of
      // their referrers, recomputed on each comparison.
      columnSet.addAndSelect(new TreeColumn<>("Waste",
                                              (a, b) -> {
                                                if (a instanceof SparseArrayEntry && b instanceof SparseArrayEntry) {
                                                  final SparseArrayEntry aInfo = (SparseArrayEntry)a;
                                                  final SparseArrayEntry bInfo = (SparseArrayEntry)b;
                                                  return Utils.compareLong(aInfo.waste, bInfo.waste);
                                                } else if (a instanceof FieldRef && b instanceof FieldRef) {
                                                  final int aIndex = ((FieldRef)a).getReferrerIndex();
                                                  final int bIndex = ((FieldRef)b).getReferrerIndex();
                                                  // Both referrer indices must be valid before
                                                  // wastedBytes is asked; otherwise the pair falls
                                                  // through to 0.
                                                  if (heap.isValidIndex(aIndex) &&
                                                      heap.isValidIndex(bIndex)) {
                                                    return Utils
                                                      .compare(ReferenceRatioFinder.wastedBytes(heap, aIndex),
                                                               ReferenceRatioFinder.wastedBytes(heap, bIndex));
                                                  }
                                                }

                                                return 0;
                                              }, new WasteColumn(), "Memory waste (in bytes)"));

      // Follows the Waste pattern, using the stored percent for entries and percentNullFields for
      // FieldRef pairs.
      columnSet.add(new TreeColumn<>("% of 'null'",
                                     (a, b) -> {
                                       if (a instanceof SparseArrayEntry && b instanceof SparseArrayEntry) {
                                         final SparseArrayEntry aInfo = (SparseArrayEntry)a;
                                         final SparseArrayEntry bInfo = (SparseArrayEntry)b;
                                         return Utils.compare(aInfo.percent, bInfo.percent);
                                       } else if (a instanceof FieldRef && b instanceof FieldRef) {
                                         final int aIndex = ((FieldRef)a).getReferrerIndex();
                                         final int bIndex = ((FieldRef)b).getReferrerIndex();
                                         if (heap.isValidIndex(aIndex) &&
                                             heap.isValidIndex(bIndex)) {
                                           return Utils
                                             .compare(ReferenceRatioFinder.percentNullFields(heap, aIndex),
                                                      ReferenceRatioFinder.percentNullFields(heap, bIndex));
                                         }
                                       }

                                       return 0;
                                     },
                                     new PercentColumn(),
                                     "The percent of array elements with 'null' value"));
    }

    /**
     * Entries show their stored percent. A FieldRef with field index -1 shows percentNullFields of
     * its referrer, but only when that index is valid and the value is above 0. Other items set no
     * value, and the % suffix is set on every path.
     */
    private final class PercentColumn extends ValueBar<HeapItem> {
      @Override
      protected void render(@NotNull final HeapItem value) {
        if (value instanceof SparseArrayEntry) {
          final SparseArrayEntry info = (SparseArrayEntry)value;

          setValue(info.percent);
        }
        else if (value instanceof FieldRef) {
          final FieldRef fieldRef = (FieldRef)value;
          // Any field index other than -1 sets no value.
          if (fieldRef.getFieldIndex() != -1) {
            Utils.noOp();
          }
          else {
            final int idx = fieldRef.getReferrerIndex();
            if (heap.isValidIndex(idx)) {
              final int value1 = ReferenceRatioFinder.percentNullFields(heap, idx);
              if (value1 > 0) {
                setValue(value1);
              }
            }
          }
        }
        else {
          Utils.noOp();
        }

        setSuffix("%");
      }
    }

    /**
     * Entries show their stored waste and FieldRef items with field index -1 show wastedBytes of
     * their referrer; both are scaled against overheadSize.
     */
    private final class WasteColumn extends ValueBar<HeapItem> {
      @Override
      protected void render(@NotNull final HeapItem value) {
        if (value instanceof SparseArrayEntry) {
          final SparseArrayEntry info = (SparseArrayEntry)value;

          setValue(info.waste);
          setTotal(overheadSize);
        }
        else if (value instanceof FieldRef) {
          final FieldRef fieldRef = (FieldRef)value;
          if (fieldRef.getFieldIndex() == -1) {
            final int idx = fieldRef.getReferrerIndex();

            setValue(ReferenceRatioFinder.wastedBytes(heap, idx));
            setTotal(overheadSize);
          }
        }
        else {
          Utils.noOp();
        }
      }
    }
  }

  /**
   * One result row per class: the matching array indices plus their null percentage and wasted
   * bytes, read directly by the column comparators and renderers.
   */
  static final class SparseArrayEntry extends InspectionResult {
    private final int percent;
    private final long waste;

    public SparseArrayEntry(@NotNull final ClassName className, final int[] arrays, final int percent, final long waste, @NotNull final IconSet iconSet) {
      // The icon is derived from the class name; 0L is passed as the base class's third value.
      super(createIcon(className, iconSet), arrays, 0L, className);
      this.percent = percent;
      this.waste = waste;
    }

    @Override
    protected String describe(final int index, final int count) {
      // The label depends only on count, pluralising the word 'array'.
      return TimeLabels.formatPlural(count, "array");
    }
  }
}
