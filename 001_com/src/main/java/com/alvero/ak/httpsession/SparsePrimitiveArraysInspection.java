/*
 * Defines the inspection for primitive arrays with many zero elements. Its two options (minimum
 * zero percentage, default 50, and minimum length, default 100) are read by createScanner and
 * passed to PrimitiveSparseArrayFinder, so createOptions must run first. Results show in a tree
 * table whose group rows read the PrimitiveEntry fields and whose edge rows get values from the
 * finder's static helpers. Portable Heap Dumps are reported as unavailable, since the finder
 * returns nothing for them.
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

public final class SparsePrimitiveArraysInspection extends BaseInspection {
  private final static String title = "Sparse primitive arrays";
  /**
   * Title of the export section for the results table.
   */
  private final static String inspectionTitle = title + " inspection";

  private NumberOption minSparseRatio;
  private NumberOption minArrayLength;
  /**
   * Retained size of the marked set, refreshed on every scan and attached as overhead to each
   * Waste cell.
   */
  private long overheadSize;

  public SparsePrimitiveArraysInspection(@NotNull AppComponent2 components,
                                         @NotNull Database dataBase,
                                         @NotNull HeapMarker marker,
                                         @NotNull InspectionPanel2 parent) {
    super(components, title, dataBase, marker, "sparse-primitive-arrays", parent);
  }

  protected ResultTreeModel createPresentation() {
    return new SparsePrimitivePresentation(getSnapshot());
  }

  @Override
  @NotNull
  protected String getAvailabilityMessage() {
    // This matches the finder, which returns no results for a Portable Heap Dump.
    if (context.isPhd()) {
      return "This inspection is not available for a Portable Heap Dump. Find detail in the Help.";
    }
    return super.getAvailabilityMessage();
  }

  @Override
  protected ResultProvider createScanner(@NotNull HeapMarker marker) {
    // Computed before the finder is built, so the Waste cells of the new results carry this
    // marker's overhead.
    overheadSize = getSnapshot().getRetainer().sizeOf(marker);
    return new PrimitiveSparseArrayFinder(marker, minSparseRatio.getValue(), minArrayLength.getValue(), profile);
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
    minSparseRatio = new NumberOption("Show arrays with at least ", 50, "% of 0 elements", "min-sparse-ratio") {
      @Override
      protected String checkValue(int value) {
        // Only the lower bound is checked here; the finder itself calls Checks.failRange for
        // values above 100.
        if (value < 1) {
          return "The value must be 1 or bigger";
        }
        return null;
      }
    };
    // By default, primitive arrays need at least 100 elements to be considered, alongside the
    // default of 50% zeros.
    minArrayLength = new MinArrayLengthOption(100);
    return new Option[]{minSparseRatio, minArrayLength};
  }

  @Override
  protected ResultListener createResultModel() {
    return createPresentation();
  }

  /**
   * Result row for one primitive array class, built by PrimitiveSparseArrayFinder with the
   * class-level zero percentage and the summed zero bytes.
   */
  final static class PrimitiveEntry extends ResultGroup {
    private final int zeroPercent;
    private final long wastedBytes;

    public PrimitiveEntry(@NotNull ClassRef type, int[] ids, int zeroPercent, long wastedBytes, @NotNull IconSet icons) {
      super(buildTitle(type, icons), ids, 0L, type);
      this.zeroPercent = zeroPercent;
      this.wastedBytes = wastedBytes;
    }

    @Override
    protected String formatCount(int units, int objs) {
      // Labels the object count with the unit 'array'; the units argument is not used.
      return ValueFormatter2.formatCountWithUnit(objs, "array");
    }
  }

  private final class SparsePrimitivePresentation extends ResultTreeModel {
    public SparsePrimitivePresentation(@NotNull HeapSnapshot snapshot) {
      super(SparsePrimitiveArraysInspection.this.project, snapshot, new ExportSection(inspectionTitle), "Run inspection to see the results");
    }

    @Override
    protected void addColumns(@NotNull ColumnModel<Reference> model) {
      model.add(new Column<Reference>("Name", new NodeComparator(snapshot), new NameRenderer(profile, snapshot)));
      // Only pairs of group rows are ordered, by array count; edges compare as equal.
      model.add(new Column<Reference>("Arrays", (o1, o2) -> {
        if (o1 instanceof PrimitiveEntry && o2 instanceof PrimitiveEntry) {
          return MathUtils.compare(((PrimitiveEntry)o1).getCount(), ((PrimitiveEntry)o2).getCount());
        }
        return 0;
      }, new FormattedValue() {
        protected void formatReference(@NotNull Reference reference) {
          if (reference instanceof PrimitiveEntry) {
            setValue(((PrimitiveEntry)reference).getCount());
          }
        }

        @Override
        protected void format(@NotNull Object value) {
          formatReference((Reference)value);
        }
      }, "Sparse array count"));
      // The Waste column is added through addSorted. Group rows compare their stored bytes; edges
      // compare only when both referrers are arrays, with each side computed by getZeroWaste as
      // zero count times element size.
      model.addSorted(new Column<Reference>("Waste", (o1, o2) -> {
        if (o1 instanceof PrimitiveEntry && o2 instanceof PrimitiveEntry) {
          return MathUtils.compareLongs(((PrimitiveEntry)o1).wastedBytes, ((PrimitiveEntry)o2).wastedBytes);
        } else if (o1 instanceof RefEdge && o2 instanceof RefEdge) {
          int i1 = ((RefEdge)o1).getReferrerId();
          int i2 = ((RefEdge)o2).getReferrerId();
          if (snapshot.isArray(i1) && snapshot.isArray(i2)) {
            return MathUtils.compareLongs(PrimitiveSparseArrayFinder.getZeroWaste(snapshot, i1), PrimitiveSparseArrayFinder.getZeroWaste(snapshot, i2));
          }
        }
        return 0;
      }, new PrimitiveWasteRenderer(), "Memory waste (in bytes)"));
      // Group rows compare the stored class percentage; edges with array referrers compare
      // getZeroPercent, which gives 0 for an empty array.
      model.add(new Column<Reference>("% of 0", (o1, o2) -> {
        if (o1 instanceof PrimitiveEntry && o2 instanceof PrimitiveEntry) {
          return MathUtils.compare(((PrimitiveEntry)o1).zeroPercent, ((PrimitiveEntry)o2).zeroPercent);
        } else if (o1 instanceof RefEdge && o2 instanceof RefEdge) {
          int i1 = ((RefEdge)o1).getReferrerId();
          int i2 = ((RefEdge)o2).getReferrerId();
          if (snapshot.isArray(i1) && snapshot.isArray(i2)) {
            return MathUtils.compare(PrimitiveSparseArrayFinder.getZeroPercent(snapshot, i1), PrimitiveSparseArrayFinder.getZeroPercent(snapshot, i2));
          }
        }
        return 0;
      }, new PrimitivePercentRenderer(), "The percent of array elements equal to 0"));
    }

    /**
     * Group rows show their stored bytes plus overhead, only edges with field index -1 get a
     * computed value, and any other reference type goes to MathUtils.unexpected.
     */
    private final class PrimitiveWasteRenderer extends FormattedValue {
      protected void formatReference(@NotNull Reference refe) {
        if (refe instanceof PrimitiveEntry) {
          setValue(((PrimitiveEntry)refe).wastedBytes);
          setOverhead(overheadSize);
        } else if (refe instanceof RefEdge) {
          int index = ((RefEdge)refe).getFieldIndex();
          if (index == -1) {
            setValue(PrimitiveSparseArrayFinder.getZeroWaste(snapshot, ((RefEdge)refe).getReferrerId()));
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

    /**
     * Unlike the Waste renderer, this one gives a value to any edge whose referrer is an array,
     * whatever its field index; a 0% result stays blank.
     */
    private final class PrimitivePercentRenderer extends FormattedValue {
      protected void formatReference(@NotNull Reference refe) {
        if (refe instanceof PrimitiveEntry) {
          setValue(((PrimitiveEntry)refe).zeroPercent);
        } else if (refe instanceof RefEdge) {
          int id = ((RefEdge)refe).getReferrerId();
          // Example: an array of 200 elements with 30 zeros shows 15%, and one with no zeros shows
          // nothing.
          if (snapshot.isArray(id)) {
            int percent = PrimitiveSparseArrayFinder.getZeroPercent(snapshot, id);
            if (percent > 0) {
              setValue(percent);
            }
          }
        } else {
          MathUtils.unexpected();
        }
        // The suffix is set even when no value was set.
        setSuffix("%");
      }

      @Override
      protected void format(@NotNull Object value) {
        formatReference((Reference)value);
      }
    }
  }
}
