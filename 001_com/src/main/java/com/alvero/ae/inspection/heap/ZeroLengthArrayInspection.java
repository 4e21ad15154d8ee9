/*
 * Defines the zero-length array inspection: a minimum-waste option, description text, and a result
 * table whose rows are ZeroLengthArrayGroup instances built by ZeroLengthArrayFinder.
 * createChecker reads the option made in createOptions and passes its value to the finder, which
 * keeps only the groups whose waste reaches it. For each array class, the table shows how many
 * zero-length arrays were found and how many bytes they waste, and it sorts by waste by default.
 */
package com.alvero.ae.inspection.heap;

import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.config.ClassName;
import com.alvero.snapshot.Database;
import com.alvero.allocation.HeapItem;
import com.alvero.marker.MemPartMarker;
import com.alvero.support.Utils;
import com.alvero.ui.IconSet;
import com.alvero.ui.ValueBar;
import com.alvero.inspection.InspectionPanel.MinWasteOption;
import com.alvero.inspection.InspectionPanel.NumericOption;
import com.alvero.inspection.InspectionPanel.Option;
import com.alvero.inspection.InspectionPanel2;
import com.alvero.ae.statistics.TimeLabels;
import com.alvero.ae.tree.ColumnSet;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.ae.treetable.Palette;

/**
 * Inspection that searches for duplicate zero-length arrays of the same type.
 *
 */
public final class ZeroLengthArrayInspection extends Inspection {
  private static final String threadLocalName = "Zero length arrays";
  private static final String inspectionName = threadLocalName + " inspection";
  /**
   * Created by createOptions; createChecker reads its integer value, so options must exist before
   * the checker is built.
   */
  private NumericOption option;

  public ZeroLengthArrayInspection(
    @NotNull ServiceComponent serviceComponent, @NotNull Database database,
    @NotNull MemPartMarker marker, @NotNull InspectionPanel2 panelProvider) {
    super(
      requireParameter(serviceComponent, "Parameter 1 must not be null"), threadLocalName,
      requireParameter(database, "Parameter 2 must not be null"),
      requireParameter(marker, "Parameter 3 must not be null"), "zero-length-arrays",
      requireParameter(panelProvider, "Parameter 4 must not be null"));
  }

  /**
   * Checks an argument inline and returns it, so it can be used inside the super(...) call.
   */
  private static <T> T requireParameter(T parameter, String message) {
    if(parameter == null) {
      throw new IllegalArgumentException(message);
    }

    return parameter;
  }

  protected InspectionResultView createResults() {
    return new InspectionResultView(project, getHeap(),
      new Palette(inspectionName), "Run inspection to see the results") {
      {
        // Hides the root so that groups appear as the top-level rows.
        treeTable.setRootVisible(false);
      }

      @Override
      protected void buildColumns(@NotNull ColumnSet<HeapItem> columns) {
        if(columns == null) {
          throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        columns.add(createNameColumn());

        // Compares groups by array count; any pair involving an item that is not a group compares
        // as equal.
        columns.add(new TreeColumn<>("Duplicates", (o1, o2) -> {
          if(!(o1 instanceof ZeroLengthArrayGroup) || !(o2 instanceof ZeroLengthArrayGroup)) {
            return 0;
          }

          return Utils.compare(((ZeroLengthArrayGroup) o1).count, ((ZeroLengthArrayGroup) o2).count);
        }, new ValueBar<HeapItem>() {
          @Override
          protected void collectSize(@NotNull HeapItem element) {
            if(element == null) {
              throw new IllegalArgumentException("Parameter 1 must not be null");
            }

            // Reads getCount from any InspectionResult, which for a group is its array count; a
            // count of zero gets no bar.
            if(element instanceof InspectionResult) {
              long count = ((InspectionResult) element).getCount();
              if(count > 0) {
                setValue(count);
              }
            }
          }
        }, "Zero-length array count"));

        // Selected as the sort column and compares groups by wasted bytes. The finder counts every
        // array after the first as waste: 10 arrays of 16 bytes give 16 × 9 = 144 bytes, which
        // sorts above 5 such arrays at 16 × 4 = 64.
        columns.addAndSelect(new TreeColumn<>("Waste", (o1, o2) -> {
          if(!(o1 instanceof ZeroLengthArrayGroup) || !(o2 instanceof ZeroLengthArrayGroup)) {
            return 0;
          }

          return Utils.compareLong(((ZeroLengthArrayGroup) o1).waste, ((ZeroLengthArrayGroup) o2).waste);
        }, new ValueBar<HeapItem>() {
          @Override
          protected void collectSize(@NotNull HeapItem element) {
            if(element == null) {
              throw new IllegalArgumentException("Parameter 1 must not be null");
            }

            if(element instanceof ZeroLengthArrayGroup) {
              long waste = ((ZeroLengthArrayGroup) element).waste;
              if(waste > 0) {
                setValue(waste);
              }
            }
          }
        }, "Memory waste (in bytes)"));
      }
    };
  }

  @Override
  protected FindingsProvider createChecker(@NotNull MemPartMarker marker) {
    if(marker == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    // settings is passed where the finder expects its IconSet, and the option's value is the least
    // waste a group needs in order to be listed.
    return new ZeroLengthArrayFinder(marker, option.getIntValue(), settings);
  }

  @NotNull
  @Override
  protected String getDescription() {
    return "Find multiple instances of zero-length arrays of particular type.\n" +
      "Problem: memory waste and additional load for garbage collector.\n" +
      "Possible solution: use per class empty array singleton, e.g. via a static field in the class.";
  }

  @Override
  protected Option[] createOptions() {
    option = new MinWasteOption();
    return new Option[]{option};
  }

  @Override
  protected ResultConsumer createResultsSource() {
    return createResults();
  }

  /**
   * One row per array class: the arrays found and the bytes they waste; the waste is also handed
   * to the base class as the row's size.
   */
  static final class ZeroLengthArrayGroup extends InspectionResult {
    private final int count;
    private final long waste;

    public ZeroLengthArrayGroup(
      @NotNull ClassName componentClass, int[] arrays, long waste, @NotNull IconSet iconSet) {
      super(createTitle(requireParameter(componentClass, "Parameter 1 must not be null"),
        requireParameter(iconSet, "Parameter 4 must not be null")),
        arrays,
        waste,
        componentClass);

      this.count = arrays.length;
      this.waste = waste;
    }

    /**
     * Labels the given length as a count of arrays; the first argument is not used.
     */
    @Override
    protected String describeEntry(int c, int arrayLength) {
      return TimeLabels.formatCount(arrayLength, "array");
    }

    @Override
    public int getCount() {
      return count;
    }

    /**
     * Groups report no children, so the tree shows nothing beneath a group, and getElement throws
     * if it is called.
     */
    @Override
    public int getChildCount() {
      return 0;
    }

    @NotNull
    @Override
    public HeapItem getElement(int index) {
      throw new UnsupportedOperationException();
    }
  }
}
