/*
 * Wires the array-grouping scan into an inspection: createScanner runs a NonZeroArrayCollector
 * over the heap. The result model shows each ArrayEntry with a class-name column and a primary
 * Arrays column holding its member count. There are no options, and each createResultView call
 * builds a new model.
 */
package com.alvero.ak.httpsession;

import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.alloc.Reference;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.reference.ClassRef;
import com.alvero.ui.FormattedValue;
import com.alvero.ui.IconSet;
import com.alvero.export.ExportSection;
import com.alvero.ak.allocation.ValueFormatter2;
import com.alvero.ak.inspections.InspectionPanel2;
import com.alvero.ak.table.Column;
import com.alvero.ak.table.TreeTableColumns;
import com.alvero.util2.MathUtils;

import org.jetbrains.annotations.NotNull;

public final class NonZeroBasedArraysInspection extends BaseInspection {
  private static final String NON_ZERO_TITLE = "Non-zero-based arrays";
  private static final String NON_ZERO_INSPECTION_TITLE = "Non-zero-based arrays inspection";

  public NonZeroBasedArraysInspection(@NotNull AppComponent2 component, @NotNull Database database,
      @NotNull HeapMarker heapMarker, InspectionPanel2 uiContext) {
    super(component, NON_ZERO_TITLE, database, heapMarker, "non-zero-based-arrays", uiContext);
  }

  protected ResultTreeModel createResultsBuilder() {
    // A new anonymous model is built on every call, so each result view gets its own instance.
    return new ResultTreeModel(project, getHeapSnapshot(),
        new ExportSection(NON_ZERO_INSPECTION_TITLE), "Run inspection to see the results") {
      @Override
      protected void addColumns(@NotNull TreeTableColumns<Reference> table) {
        table.addColumn(createClassNameColumn());
        // Only two ArrayEntry rows compare, by member count; any other pair compares equal, and
        // rows of other types show no count.
        table.addPrimaryColumn(new Column<>("Arrays", (reference, reference2) -> {
          if (reference instanceof ArrayEntry && reference2 instanceof ArrayEntry) {
            return MathUtils.compare(((ArrayEntry)reference).getSize(),
                ((ArrayEntry)reference2).getSize());
          }
          return 0;
        }, new FormattedValue<Reference>() {
          @Override
          protected void compute(@NotNull Reference value) {
            if (value instanceof ArrayEntry) {
              setValue(((ArrayEntry)value).getSize());
            }
          }
        }, "Array count"));
      }
    };
  }

  @Override
  protected ResultProvider createScanner(@NotNull HeapMarker heapMarker) {
    // The inherited profile field fills the collector's IconSet parameter.
    return new NonZeroArrayCollector(heapMarker, profile);
  }

  @Override
  @NotNull
  protected String getDescription() {
    return "Find non-zero-based arrays.\n" +
        "Non-zero-based arrays can cause performance and portability problems.";
  }

  @Override
  protected Option[] createOptions() {
    return new Option[0];
  }

  @Override
  protected ResultView createResultView() {
    return createResultsBuilder();
  }

  /**
   * Group titled by buildTitle from its class, with the instance ids as members; its size text is
   * the total with the unit "array".
   */
  static final class ArrayEntry extends ResultGroup {
    public ArrayEntry(@NotNull ClassRef classRef, int[] instances, @NotNull IconSet iconSet) {
      super(buildTitle(classRef, iconSet), instances, 0, classRef);
    }

    @Override
    protected String getSizeText(int index, int total) {
      return ValueFormatter2.formatCountWithUnit(total, "array");
    }
  }
}
