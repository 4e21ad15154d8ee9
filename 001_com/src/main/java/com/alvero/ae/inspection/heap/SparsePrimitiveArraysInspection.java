/*
 * Defines the sparse-primitive-arrays inspection: options for minimum zero percentage and minimum
 * array length, its description, a message for PHD snapshots and the result view. createAnalyzer
 * records the total size of the marked part, then builds a PrimitiveSparseAnalyzer from the option
 * values. That analyzer returns no results for PHD heaps, and getEmptyMessage covers that case.
 * Rows are PrimitiveSparseArrayEntry objects built by the analyzer plus FieldRef items. For
 * FieldRef items the zero percentage and waste are computed on demand through the analyzer's
 * static percentZeros and wasteBytes.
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
 * The option fields are set in createOptions, which must run before createAnalyzer reads their
 * values.
 */
public final class SparsePrimitiveArraysInspection extends Inspection {
  private static final String NAME = "Sparse primitive arrays";
  private static final String INSPECTION_NAME = "Sparse primitive arrays inspection";
  private NumericOption minSparseRatio;
  private NumericOption minElementCount;
  /**
   * Set in createAnalyzer and used as the total of every waste bar in the view.
   */
  private long overheadSize;

  public SparsePrimitiveArraysInspection(@NotNull final ServiceComponent component, @NotNull final Database database,
                                         @NotNull final MemPartMarker root, @NotNull final InspectionPanel2 homePanel) {
    super(component, NAME, database, root, "sparse-primitive-arrays", homePanel);
  }

  /**
   * Each call builds a new results view over the current heap; createDefaultView returns it.
   */
  protected InspectionResultView createResultsView() {
    return new InspectionResults(getHeap());
  }

  @NotNull
  @Override
  protected String getEmptyMessage() {
    // PHD snapshots get their own empty-state text; every other case falls back to the base
    // message.
    if (snapshot.isPhd()) {
      return "This inspection is not available for a Portable Heap Dump. Find detail in the Help.";
    }

    return super.getEmptyMessage();
  }

  @Override
  protected FindingsProvider createAnalyzer(@NotNull final MemPartMarker root) {
    // The total is read through getHeap() here, before the analyzer is built from the current
    // option values.
    overheadSize = getHeap().getSizeCalculator().getTotalSize(root);
    return new PrimitiveSparseAnalyzer(root, minSparseRatio.getIntValue(), minElementCount.getIntValue(), settings);
  }

  @Override
  @NotNull
  protected String getDescription() {
    return "Find arrays of primitive types with big number of 0 elements.\n" +
           "Problem: possible memory waste.\n" +
           "Possible solution: use alternate data structures e.g. maps or rework algorithms.";
  }

  @Override
  protected Option[] createOptions() {
    // Defaults to 50; values under 1 are rejected here, and the analyzer further requires the
    // value to be at most 100.
    minSparseRatio = new NumericOption("Show arrays with at least ", 50, "% of 0 elements",
                                       "min-sparse-ratio") {
      @Override
      protected String validateValue(final int i) {
        if (i < 1) {
          return "The value must be 1 or bigger";
        }
        return null;
      }
    };

    // Minimum length defaults to 100 elements, higher than the default of 10 used for null-element
    // arrays.
    minElementCount = new ArrayLengthOption(100);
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
      columnSet.add(new TreeColumn<>("Name", new NodeComparator(heap),
                                     new ValueTextRenderer(settings, heap)));

      // Only two PrimitiveSparseArrayEntry rows compare by their array count; any other pair
      // compares as equal.
      columnSet.add(new TreeColumn<>("Arrays", (a, b) -> {
        if (a instanceof PrimitiveSparseArrayEntry && b instanceof PrimitiveSparseArrayEntry) {
          final PrimitiveSparseArrayEntry aInfo = (PrimitiveSparseArrayEntry)a;
          final PrimitiveSparseArrayEntry bInfo = (PrimitiveSparseArrayEntry)b;
          return Utils.compare(aInfo.getCount(), bInfo.getCount());
        }

        return 0;
      }, new ValueBar<HeapItem>() {
        @Override
        protected void render(@NotNull final HeapItem value) {
          // Items that are not entries leave the bar's value unset.
          if (value instanceof PrimitiveSparseArrayEntry) {
            final PrimitiveSparseArrayEntry info = (PrimitiveSparseArrayEntry)value;

            setValue(info.getCount());
          }
        }
      }, "Sparse array count"));


      // Added and selected; entries compare by stored waste, FieldRef pairs by wasteBytes of their
      // referrers, computed again on every comparison.
      columnSet.addAndSelect(new TreeColumn<>("Waste",
                                              (a, b) -> {
                                                if (a instanceof PrimitiveSparseArrayEntry && b instanceof PrimitiveSparseArrayEntry) {
                                                  final PrimitiveSparseArrayEntry aInfo = (PrimitiveSparseArrayEntry)a;
                                                  final PrimitiveSparseArrayEntry bInfo = (PrimitiveSparseArrayEntry)b;
                                                  return Utils.compareLong(aInfo.waste, bInfo.waste);
                                                } else if (a instanceof FieldRef && b instanceof FieldRef) {
                                                  final int aIndex = ((FieldRef)a).getReferrerIndex();
                                                  final int bIndex = ((FieldRef)b).getReferrerIndex();
                                                  // Both referrer indices must be valid before
                                                  // wasteBytes runs; otherwise the pair falls through
                                                  // to 0.
                                                  if (heap.isValidIndex(aIndex) &&
                                                      heap.isValidIndex(bIndex)) {
                                                    return Utils
                                                      .compareLong(PrimitiveSparseAnalyzer.wasteBytes(heap, aIndex),
                                                                   PrimitiveSparseAnalyzer.wasteBytes(heap, bIndex));
                                                  }
                                                }

                                                return 0;
                                              }, new WasteColumn(), "Memory waste (in bytes)"));

      // Entries compare by stored percent, FieldRef pairs with valid referrers by percentZeros;
      // any other pair compares as equal.
      columnSet.add(new TreeColumn<>("% of 0",
                                     (a, b) -> {
                                       if (a instanceof PrimitiveSparseArrayEntry && b instanceof PrimitiveSparseArrayEntry) {
                                         final PrimitiveSparseArrayEntry aInfo = (PrimitiveSparseArrayEntry)a;
                                         final PrimitiveSparseArrayEntry bInfo = (PrimitiveSparseArrayEntry)b;
                                         return Utils.compare(aInfo.percent, bInfo.percent);
                                       } else if (a instanceof FieldRef && b instanceof FieldRef) {
                                         final int aIndex = ((FieldRef)a).getReferrerIndex();
                                         final int bIndex = ((FieldRef)b).getReferrerIndex();
                                         if (heap.isValidIndex(aIndex) &&
                                             heap.isValidIndex(bIndex)) {
                                           return Utils
                                             .compare(PrimitiveSparseAnalyzer.percentZeros(heap, aIndex),
                                                      PrimitiveSparseAnalyzer.percentZeros(heap, bIndex));
                                         }
                                       }

                                       return 0;
                                     },
                                     new PrimitivePercentColumn(),
                                     "The percent of array elements equal to 0"));
    }

    /**
     * Entries show their stored percent. Unlike WasteColumn, this column does not check the field
     * index: any FieldRef with a valid referrer shows percentZeros, e.g. 7 zeros in 9 elements
     * show 77. The % suffix is set on every path.
     */
    private final class PrimitivePercentColumn extends ValueBar<HeapItem> {
      @Override
      protected void render(@NotNull final HeapItem value) {
        if (value instanceof PrimitiveSparseArrayEntry) {
          final PrimitiveSparseArrayEntry info = (PrimitiveSparseArrayEntry)value;

          setValue(info.percent);
        }
        else if (value instanceof FieldRef) {
          final FieldRef fieldRef = (FieldRef)value;
          final int index = fieldRef.getReferrerIndex();

          if (heap.isValidIndex(index)) {
            final int percent = PrimitiveSparseAnalyzer.percentZeros(heap, index);
            // A percent of 0 leaves the value unset.
            if (percent > 0) {
              setValue(percent);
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
     * Entries show their stored waste; FieldRef items show wasteBytes of their referrer; both bars
     * use overheadSize as total.
     */
    private final class WasteColumn extends ValueBar<HeapItem> {
      @Override
      protected void render(@NotNull final HeapItem value) {
        if (value instanceof PrimitiveSparseArrayEntry) {
          final PrimitiveSparseArrayEntry info = (PrimitiveSparseArrayEntry)value;

          setValue(info.waste);
          setTotal(overheadSize);
        }
        else if (value instanceof FieldRef) {
          final FieldRef fieldRef = (FieldRef)value;
          // Only FieldRef items with field index -1 get a value here.
          if (fieldRef.getFieldIndex() == -1) {
            final int idx = fieldRef.getReferrerIndex();

            setValue(PrimitiveSparseAnalyzer.wasteBytes(heap, idx));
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
   * One result row per primitive array type: the matching array indices plus the group's zero
   * percentage and wasted bytes.
   */
  static final class PrimitiveSparseArrayEntry extends InspectionResult {
    private final int percent;
    private final long waste;

    public PrimitiveSparseArrayEntry(@NotNull final ClassName className, final int[] arrays, final int percent, final long waste, @NotNull final IconSet iconSet) {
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
