/*
 * Builds the zero-length arrays inspection. A minimum-waste option is passed to
 * ZeroLengthArrayFinder, and results appear in a tree with a hidden root and name, Duplicates and
 * Waste columns. Each ZeroLengthArrayGroup is a leaf row that reports how many arrays its class
 * has and the bytes judged wasted; it has no child rows to expand.
 */
package com.alvero.ak.httpsession;

import com.alvero.ak.allocation.ValueFormatter2;
import com.alvero.ak.table.Column;
import com.alvero.ui.table.ColumnList;
import com.alvero.ak.inspections.InspectionPanel;
import com.alvero.ak.inspections.InspectionPanel2;
import com.alvero.ui.FormattedValue;
import com.alvero.ui.IconSet;
import com.alvero.export.ExportSection;
import com.alvero.util2.MathUtils;
import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.alloc.Reference;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.reference.ClassRef;

import org.jetbrains.annotations.NotNull;

public final class ZeroLengthArrayInspection extends BaseInspection {
  private final static String NAME = "Zero length arrays";
  private static final String INSPECTION_NAME = "Zero length arrays inspection";

  /**
   * Assigned in createOptions; its value becomes the finder's minimum waste, and groups below it
   * are dropped.
   */
  private InspectionPanel.NumberOption lengthOption;

  public ZeroLengthArrayInspection(@NotNull AppComponent2 project, @NotNull Database mi, @NotNull HeapMarker marked,
                                   @NotNull InspectionPanel2 wizard) {
    super(project, NAME, mi, marked, "zero-length-arrays", wizard);
  }

  protected ResultTreeModel createResults() {
    return new ResultTreeModel(project, getSnapshot(), new ExportSection(INSPECTION_NAME), "Run inspection to see the results") {
      {tree.setRootVisible(false);}

      @Override protected void addColumns(@NotNull ColumnList<Reference> list) {
        list.add(nameColumn());

        list.add(new Column<>(
          "Duplicates",
          (n1, n2) -> {
            // Orders only pairs of groups by array count; any other pair compares equal.
            if (n1 instanceof ZeroLengthArrayGroup && n2 instanceof ZeroLengthArrayGroup)
              return MathUtils.compare(((ZeroLengthArrayGroup)n1).count, ((ZeroLengthArrayGroup)n2).count);
            return 0;
          },
          new FormattedValue<Reference>() {
            @Override protected void visit(@NotNull Reference reference) {
              if (reference instanceof ResultGroup) {
                // For ZeroLengthArrayGroup, getCount returns the number of arrays; zero or
                // negative counts leave the cell blank.
                long size = ((ResultGroup)reference).getCount();
                if (size > 0)
                  addValue(size);
              }
            }
          },
          "Zero-length array count"
        ));

        list.addSized(new Column<>(
          "Waste",
          (n1, n2) -> {
            // Orders groups by waste in bytes; any other pair compares equal.
            if (n1 instanceof ZeroLengthArrayGroup && n2 instanceof ZeroLengthArrayGroup)
              return MathUtils.compareLongs(((ZeroLengthArrayGroup)n1).waste, ((ZeroLengthArrayGroup)n2).waste);
            return 0;
          },
          new FormattedValue<Reference>() {
            @Override protected void visit(@NotNull Reference reference) {
              if (reference instanceof ZeroLengthArrayGroup) {
                // Only positive waste is shown, so a class with a single array, whose waste is 0,
                // shows a blank cell.
                long size = ((ZeroLengthArrayGroup)reference).waste;
                if (size > 0)
                  addValue(size);
              }
            }
          },
          "Memory waste (in bytes)"
        ));
      }
    };
  }

  @Override protected ResultProvider createScanner(@NotNull HeapMarker m) {
    return new ZeroLengthArrayFinder(m, lengthOption.getValue(), profile);
  }

  @Override
  @NotNull
  protected String getDescription() {
    return "Find multiple instances of zero-length arrays of particular type.\n" +
           "Problem: memory waste and additional load for garbage collector.\n" +
           "Possible solution: use per class empty array singleton, e.g. via a static field in the class.";
  }

  @Override protected InspectionPanel.Option[] createOptions() {
    lengthOption = new InspectionPanel.MinWasteOption();
    return new InspectionPanel.Option[]{lengthOption};
  }

  @Override
  protected ResultListener createResultModel() {
    // Returns a fresh model on each call, separate from any other model.
    return createResults();
  }

  /**
   * A leaf result group for one array class; waste is passed to the base class as the group size
   * and also kept for the Waste column.
   */
  static final class ZeroLengthArrayGroup extends ResultGroup {
    private final int count;
    private final long waste;

    public ZeroLengthArrayGroup(@NotNull ClassRef classRef, int[] objects, long waste, @NotNull IconSet icons) {
      super(buildTitle(classRef, icons), objects, waste, classRef);
      count = objects.length;
      this.waste = waste;
    }

    @Override
    protected String describeElement(int simpleCount, int totalCount) {
      // The label counts arrays from totalCount and ignores simpleCount.
      return ValueFormatter2.formatCountWithUnit(totalCount, "array");
    }

    @Override
    public int getCount() {
      // Reports the array count, even though the row exposes no children.
      return count;
    }

    @Override
    public int getChildCount() {
      // Zero children make the row a leaf, so getChild is never expected to be called and throws
      // if it is.
      return 0;
    }

    @Override
    @NotNull
    public Reference getChild(int i) {
      throw new UnsupportedOperationException();
    }
  }
}
