/*
 * Defines the Lost SWT controls inspection. LostSwtControlFinder scans the given scope, and its
 * LostControlGroup rows, one per control class, are shown in a two-column table of class and
 * object count. The only option is the ignore-filtered checkbox. When the result is empty,
 * Portable Heap Dumps get a fixed unavailable message.
 */
package com.alvero.ak.httpsession;

import com.alvero.ak.dominators.NodeComparator;
import com.alvero.ak.dominators.PathNodeRenderer;
import com.alvero.ak.allocation.ValueFormatter2;
import com.alvero.ak.inspections.InspectionPanel2;
import com.alvero.ak.table.Column;
import com.alvero.ak.table.TreeTableColumns;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.Reference;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.di.AppComponent2;
import com.alvero.export.ExportSection;
import com.alvero.graph.Database;
import com.alvero.reference.ClassRef;
import com.alvero.ui.FormattedValue;
import com.alvero.ui.IconSet;
import com.alvero.util2.MathUtils;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

/**
 * @see LostSwtControlFinder
 */
public final class LostSwtControlsInspection extends BaseInspection {

  private static final String LOST_CONTROLS_TITLE = "Lost SWT controls";
  private static final String LOST_CONTROLS_INSPECTION_TITLE = "Lost SWT controls inspection";

  public LostSwtControlsInspection(@NotNull AppComponent2 component, @NotNull Database graphDatabase,
                                      @NotNull HeapMarker scope, @NotNull InspectionPanel2 panel) {
    super(component, LOST_CONTROLS_TITLE, graphDatabase, scope, "lost-swt", panel);
  }

  /**
   * Builds a fresh table model over the current snapshot each time the result model is requested.
   */
  protected ResultTableModel createResultView() {
    return new LostControlsResults(getMemPart());
  }

  @Override
  @NotNull
  protected String getEmptyMessage() {
    // The finder returns no groups for Portable Heap Dumps, so the empty message explains why
    // instead of showing the generic text.
    if (context.isPhd()) return PORTABLE_DUMP_UNAVAILABLE_MESSAGE;
    return super.getEmptyMessage();
  }

  @Override
  protected ResultProvider createScanner(@NotNull HeapMarker scope) {
    // profile serves as the icon set used to build each group's title.
    return new LostSwtControlFinder(scope, profile);
  }

  @Override
  @NotNull
  protected String getDescription() {
    return "Find SWT control instances not accessible from shown UI.\n\n"
           + "Technically, it finds instances of org.eclipse.swt.widgets.Control which are not accessible from org.eclipse.swt.widgets.Display.\n\n"
           + "Problem: possible memory leaks.\n"
           + "Possible solutions: examine paths to lost objects to see if they really leaked";
  }

  @Override
  protected Option[] createOptions() {
    // A new option instance is created on each call, and nothing here keeps a reference to it.
    return new Option[] {new IgnoreFilteredOption()};
  }

  @Override
  protected ResultListener createResultModel() {
    return createResultView();
  }

  private final class LostControlsResults extends ResultTableModel {

    public LostControlsResults(@NotNull HeapSnapshot heap) {
      super(project, heap, new ExportSection(LOST_CONTROLS_INSPECTION_TITLE), "Run inspection to see the results");
    }

    @Override
    protected void addColumns(@NotNull TreeTableColumns<Reference> columns) {
      columns.addColumn(
              new Column<>("Class",
                      new NodeComparator(heap),
                      new PathNodeRenderer(profile, heap, null)));
      columns.addPrimaryColumn(
              new Column<>("Objects",
                      new Comparator<Reference>() {
                        public int compare(Reference o1, Reference o2) {
                          // Groups are ordered by their totals, so 12 lost Buttons come before 40
                          // lost Labels in ascending order; any other pair counts as equal.
                          if (o1 instanceof LostControlGroup && o2 instanceof LostControlGroup) {
                            return MathUtils.compareLongs(((LostControlGroup) o1).getTotal(), ((LostControlGroup) o2).getTotal());
                          }
                          return 0;
                        }
                      },
                      new LostControlCountVisitor(),
                      "Count of lost controls"));
    }

    private final class LostControlCountVisitor extends FormattedValue {
      protected void evaluateNode(@NotNull Reference reference) {
        // This table holds only group rows, so any other reference is treated as unreachable.
        if (reference instanceof LostControlGroup) {
          setValue(((LostControlGroup) reference).getTotal());
        } else {
          MathUtils.assertNotReached();
        }
      }

      @Override
      protected void evaluate(@NotNull Object o) {
        evaluateNode((Reference) o);
      }
    }
  }

  static final class LostControlGroup extends ResultGroup {

    /**
     * size is passed separately from the array; the finder passes the array length, so the two
     * agree there.
     */
    public LostControlGroup(ClassRef controlClass, int[] controlChain, long size, @NotNull IconSet iconSet) {
      super(buildTitle(controlClass, iconSet), controlChain, size, controlClass);
    }

    @Override
    protected String describeRow(int rowIdx, int rowCount) {
      // The text uses only rowCount; for example, a rowCount of 5 yields the formatted count 5
      // with the unit object.
      return ValueFormatter2.formatCountWithUnit(rowCount, "object");
    }
  }
}
