/*
 * Defines the inspection for arrays with many null elements. It supplies two options (minimum null
 * percentage, default 50, and minimum length, default 10), runs a SparseArrayFinder over the
 * marked objects with those values, and shows the groups in a tree table. Group rows read values
 * stored on SparseArrayEntry, while edge rows whose referrer is an array get values computed on
 * demand through SparseArrayFinder. createOptions must run before createScanner, because the
 * scanner reads the option fields that createOptions sets.
 */
package com.alvero.ak.httpsession;

import com.alvero.ak.allocation.ValueFormatter2;
import com.alvero.ui.dominators.view.NameRenderer;
import com.alvero.ak.dominators.NodeComparator;
import com.alvero.ak.inspections.InspectionPanel2;
import com.alvero.ak.inspections.InspectionPanel.MinArrayLengthOption;
import com.alvero.ak.inspections.InspectionPanel.NumberOption;
import com.alvero.ak.inspections.InspectionPanel.Option;
import com.alvero.ak.table.Column;
import com.alvero.ui.ColumnModel;
import com.alvero.export.ExportSection;
import com.alvero.ui.FormattedValue;
import com.alvero.ui.IconSet;
import com.alvero.util2.MathUtils;
import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.alloc.Reference;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.RefEdge;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.reference.ClassRef;

import org.jetbrains.annotations.NotNull;

public final class SparseArraysInspection extends BaseInspection {
  private final static String title = "Sparse arrays";
  /**
   * Used as the title of the export section for the results table.
   */
  private final static String inspectionTitle = title + " inspection";

  private NumberOption minSparseRatio;
  private NumberOption minArrayLength;
  /**
   * Retained size of the marked set, refreshed on every scan and attached as overhead to each
   * Waste cell.
   */
  private long overheadSize;

  public SparseArraysInspection(@NotNull AppComponent2 components,
                                @NotNull Database dataBase,
                                @NotNull HeapMarker marker,
                                @NotNull InspectionPanel2 parent) {
    super(components, title, dataBase, marker, "sparse-arrays", parent);
  }

  protected ResultTreeModel createPresentation() {
    return new SparseArraysPresentation(getSnapshot());
  }

  @Override
  protected ResultProvider createScanner(@NotNull HeapMarker marker) {
    // Computed before the finder is built, so the Waste cells of the new results carry this
    // marker's overhead.
    overheadSize = marker.getMemPart().getRetainer().sizeOf(marker);
    return new SparseArrayFinder(marker, minSparseRatio.getValue(), minArrayLength.getValue(), profile);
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
    minSparseRatio = new NumberOption("Show arrays with at least ", 50, "% of 'null' elements", "min-sparse-ratio") {
      @Override
      protected String checkValue(int value) {
        // Only a lower bound is checked here. Returning null accepts the value, and any returned
        // string is the error message.
        if (value < 1) {
          return "The value must be 1 or bigger";
        }
        return null;
      }
    };
    minArrayLength = new MinArrayLengthOption(10);
    return new Option[]{minSparseRatio, minArrayLength};
  }

  @Override
  protected ResultListener createResultModel() {
    return createPresentation();
  }

  /**
   * Result row for one array class, keeping the null percentage and wasted bytes that the % of
   * 'null' and Waste columns read directly.
   */
  static final class SparseArrayEntry extends ResultGroup {
    private final int nullPercent;
    private final long wastedBytes;

    public SparseArrayEntry(@NotNull ClassRef type, int[] ids, int nullPercent, long wastedBytes, @NotNull IconSet icons) {
      super(buildTitle(type, icons), ids, 0L, type);
      this.nullPercent = nullPercent;
      this.wastedBytes = wastedBytes;
    }

    @Override
    protected String formatCount(int units, int objs) {
      // Labels the object count with the unit 'array'; the units argument is not used.
      return ValueFormatter2.formatCountWithUnit(objs, "array");
    }
  }

  private final class SparseArraysPresentation extends ResultTreeModel {
    public SparseArraysPresentation(@NotNull HeapSnapshot snapshot) {
      super(SparseArraysInspection.this.project, snapshot, new ExportSection(inspectionTitle), "Run inspection to see the results");
    }

    @Override
    protected void addColumns(@NotNull ColumnModel<Reference> model) {
      model.add(new Column<Reference>("Name", new NodeComparator(snapshot), new NameRenderer(profile, snapshot)));
      // Only a pair of group rows is ordered, by array count; any other pair compares as equal.
      model.add(new Column<Reference>("Arrays", (o1, o2) -> {
        if (o1 instanceof SparseArrayEntry && o2 instanceof SparseArrayEntry) {
          return MathUtils.compare(((SparseArrayEntry)o1).getCount(), ((SparseArrayEntry)o2).getCount());
        }
        return 0;
      }, new FormattedValue() {
        protected void formatReference(@NotNull Reference reference) {
          if (reference instanceof SparseArrayEntry) {
            setValue(((SparseArrayEntry)reference).getCount());
          }
        }

        @Override
        protected void format(@NotNull Object value) {
          formatReference((Reference)value);
        }
      }, "Sparse array count"));
      // Added through addSorted, unlike the other columns. Group rows compare their stored wasted
      // bytes; edge rows compare only when both referrers are arrays, with the waste computed per
      // array on demand.
      model.addSorted(new Column<Reference>("Waste", (o1, o2) -> {
        if (o1 instanceof SparseArrayEntry && o2 instanceof SparseArrayEntry) {
          return MathUtils.compareLongs(((SparseArrayEntry)o1).wastedBytes, ((SparseArrayEntry)o2).wastedBytes);
        } else if (o1 instanceof RefEdge && o2 instanceof RefEdge) {
          int i1 = ((RefEdge)o1).getReferrerId();
          int i2 = ((RefEdge)o2).getReferrerId();
          if (snapshot.isArray(i1) && snapshot.isArray(i2)) {
            return MathUtils.compare(SparseArrayFinder.getWaste(snapshot, i1), SparseArrayFinder.getWaste(snapshot, i2));
          }
        }
        return 0;
      }, new WasteRenderer(), "Memory waste (in bytes)"));
      // Follows the same pattern as Waste: group rows compare stored percentages, edges whose
      // referrers are both arrays compare per-array percentages, and anything else compares as 0.
      model.add(new Column<Reference>("% of 'null'", (o1, o2) -> {
        if (o1 instanceof SparseArrayEntry && o2 instanceof SparseArrayEntry) {
          return MathUtils.compare(((SparseArrayEntry)o1).nullPercent, ((SparseArrayEntry)o2).nullPercent);
        } else if (o1 instanceof RefEdge && o2 instanceof RefEdge) {
          int i1 = ((RefEdge)o1).getReferrerId();
          int i2 = ((RefEdge)o2).getReferrerId();
          if (snapshot.isArray(i1) && snapshot.isArray(i2)) {
            return MathUtils.compare(SparseArrayFinder.getNullPercent(snapshot, i1), SparseArrayFinder.getNullPercent(snapshot, i2));
          }
        }
        return 0;
      }, new PercentRenderer(), "The percent of array elements with 'null' value"));
    }

    /**
     * Fills the Waste cell: group rows show their stored bytes, edges with field index -1 show
     * their referrer's waste, other edges stay blank, and any other reference type goes to
     * MathUtils.unexpected.
     */
    private final class WasteRenderer extends FormattedValue {
      protected void formatReference(@NotNull Reference refe) {
        if (refe instanceof SparseArrayEntry) {
          setValue(((SparseArrayEntry)refe).wastedBytes);
          setOverhead(overheadSize);
        } else if (refe instanceof RefEdge) {
          int index = ((RefEdge)refe).getFieldIndex();
          if (index == -1) {
            setValue(SparseArrayFinder.getWaste(snapshot, ((RefEdge)refe).getReferrerId()));
            setOverhead(overheadSize);
          }
        } else {
          MathUtils.unexpected();
        }
      }

      @Override
      protected void format(@NotNull Object value) {
        // format passes every cell value to formatReference, so a value that is not a Reference
        // fails the cast.
        formatReference((Reference)value);
      }
    }

    private final class PercentRenderer extends FormattedValue {
      /**
       * An edge needs field index -1 and an array referrer to get a value, and a computed 0% is
       * left blank rather than shown.
       */
      protected void formatReference(@NotNull Reference refe) {
        if (refe instanceof SparseArrayEntry) {
          setValue(((SparseArrayEntry)refe).nullPercent);
        } else if (refe instanceof RefEdge) {
          int id = ((RefEdge)refe).getReferrerId();
          if (((RefEdge)refe).getFieldIndex() == -1 && snapshot.isArray(id)) {
            int percent = SparseArrayFinder.getNullPercent(snapshot, id);
            if (percent > 0) {
              setValue(percent);
            }
          }
        } else {
          MathUtils.unexpected();
        }
        // The % suffix is set on every path, including rows left without a value.
        setSuffix("%");
      }

      @Override
      protected void format(@NotNull Object value) {
        formatReference((Reference)value);
      }
    }
  }
}
