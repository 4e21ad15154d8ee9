/*
 * Defines an inspection that lists OSGi bundle class loaders in a tree table with name, loader
 * count and retained size columns. createOptions builds the checkbox that createScanner later
 * reads, so options must exist before a scan starts. The scan itself is done by
 * OsgiClassLoaderResults over the given scope, and its results are grouped into LoaderGroup rows.
 * Sizes come from the group total or, for edges, from the retained size of the referring object.
 * When the result is empty, Portable Heap Dumps get a fixed unavailable message.
 */
package com.alvero.ak.httpsession;

import com.alvero.ak.allocation.ValueFormatter2;
import com.alvero.ak.dominators.NodeComparator;
import com.alvero.ak.dominators.ReferenceRenderer;
import com.alvero.ak.inspections.InspectionPanel2;
import com.alvero.ak.table.Column;
import com.alvero.ak.table.TreeTableColumns;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.RefEdge;
import com.alvero.alloc.Reference;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.di.AppComponent2;
import com.alvero.export.ExportSection;
import com.alvero.graph.Database;
import com.alvero.ui.FormattedValue;
import com.alvero.ui.TextLine;
import com.alvero.util2.MathUtils;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

/**
 * @see OsgiClassLoaderResults
 */
public final class LeakedOsgiLoadersInspection extends BaseInspection {
  private static final String LEAKED_LOADERS_TITLE = "Leaked OSGi bundle class loaders";
  private static final String LEAKED_LOADERS_INSPECTION_TITLE = "Leaked OSGi bundle class loaders inspection";

  /**
   * This is set only in createOptions, and createScanner dereferences it, so a scan before
   * createOptions would fail.
   */
  private BooleanOption showNonLeakedOption;

  public LeakedOsgiLoadersInspection(@NotNull AppComponent2 component, @NotNull Database graphDatabase,
                                     @NotNull HeapMarker scope, @NotNull InspectionPanel2 panel) {
    super(component, LEAKED_LOADERS_TITLE, graphDatabase, scope, "leaked-osgi-loaders", panel);
  }

  protected ResultTreeModel createResultView() {
    return new LoaderResults(getMemPart());
  }

  @Override
  @NotNull
  protected String getEmptyMessage() {
    if (context.isPhd()) return PORTABLE_DUMP_UNAVAILABLE_MESSAGE;
    return super.getEmptyMessage();
  }

  @Override
  protected ResultProvider createScanner(@NotNull HeapMarker scope) {
    // The checkbox state is read at scan time, so toggling it takes effect on the next run.
    return new OsgiClassLoaderResults(scope, showNonLeakedOption.isChecked());
  }

  @Override
  @NotNull
  protected String getDescription() {
    return "Find OSGi bundle class loaders not associated with any current bundle revision.\n"
           + "Possible problem: such loaders, along with all classes they loaded, are likely memory leaks. "
           + "They can appear if after unloading a bundle external references to its objects are left.\n"
           + "Possible solution: ensure your application leaves no references to bundle objects after the bundle is unloaded.";
  }

  @Override
  protected Option[] createOptions() {
    showNonLeakedOption = new BooleanOption("leaked-osgi-loaders-show-non-leaked",
                                            "Show legitimate (i.e. non-leaked) loaders too{n}",
                                            false);
    return new Option[]{showNonLeakedOption};
  }

  @Override
  protected ResultListener createResultModel() {
    return createResultView();
  }

  private final class LoaderResults extends ResultTreeModel {

    public LoaderResults(HeapSnapshot heap) {
      super(project, heap, new ExportSection(LEAKED_LOADERS_INSPECTION_TITLE), "Run inspection to see the results");
    }

    @Override
    protected void addColumns(@NotNull TreeTableColumns<Reference> columns) {
      columns.addColumn(
              new Column<>("Name",
                      new NodeComparator(heap),
                      new ReferenceRenderer(profile, heap)));
      columns.addColumn(
              new Column<>("Loaders",
                      new Comparator<Reference>() {
                        @Override
                        public int compare(Reference o1, Reference o2) {
                          // Only two groups are ordered, by loader count; any pair involving a
                          // plain reference compares as equal.
                          if (o1 instanceof LoaderGroup && o2 instanceof LoaderGroup) {
                            return MathUtils.compare(((LoaderGroup) o1).loaderCount, ((LoaderGroup) o2).loaderCount);
                          }
                          return 0;
                        }
                      },
                      new FormattedValue() {
                        protected void evaluateNode(@NotNull Reference reference) {
                          // Only group rows show a count; other references set no value.
                          if (reference instanceof LoaderGroup) {
                            setValue(((LoaderGroup) reference).loaderCount);
                          }
                        }

                        @Override
                        protected void evaluate(@NotNull Object o) {
                          evaluateNode((Reference) o);
                        }
                      },
                      "Class loader count"));
      columns.addPrimaryColumn(
              new Column<>("Retained Size",
                      new Comparator<Reference>() {
                        public int compare(Reference o1, Reference o2) {
                          long size1 = getRetainedSize(o1);
                          long size2 = getRetainedSize(o2);
                          // Sizes are compared only when both are known (positive) and both rows
                          // are the same kind. For example, two LoaderGroups of 4096 and 1024
                          // bytes order as 1024 < 4096, while a group against an edge compares as
                          // equal.
                          if (size1 > 0 && size2 > 0 && o1.getClass() == o2.getClass()) {
                            return MathUtils.compareLongs(size1, size2);
                          }
                          return 0;
                        }
                      },
                      new SizeAccumulator(),
                      "Retained size of the loader(s), bytes"));
    }

    private final class SizeAccumulator extends FormattedValue {
      protected void evaluateNode(@NotNull Reference refs) {
        // Edges that go through a field (field index 0 or more) show no size, so only groups and
        // other edges get a retained size.
        if (refs instanceof RefEdge && ((RefEdge) refs).getFieldIndex() >= 0) {
          return;
        }
        long size = getRetainedSize(refs);
        // A size of zero, or the -1 result for an unknown kind, leaves the cell without a value.
        if (size > 0) setValue(size);
      }

      @Override
      protected void evaluate(@NotNull Object o) {
        evaluateNode((Reference) o);
      }
    }

    /**
     * Groups report their precomputed total and edges use the retained size of the referring
     * object; anything else returns -1, which both callers treat as unknown.
     */
    private long getRetainedSize(Reference object) {
      if (object instanceof LoaderGroup) {
        LoaderGroup data = (LoaderGroup) object;
        return data.getTotal();
      } else if (object instanceof RefEdge) {
        int objectId = ((RefEdge) object).getReferrerId();
        return heap.getRetainedSize(objectId);
      }
      return -1;
    }
  }

  static class LoaderGroup extends ResultGroup {
    final int loaderCount;

    public LoaderGroup(@NotNull String name, @NotNull int[] loaders, long size) {
      super(new TextLine(name), loaders, size, null);

      // The count is cached from the array length so the count column never touches the array; an
      // empty array gives 0.
      loaderCount = loaders.length;
    }

    @Override
    protected final String describeRow(int rowIdx, int total) {
      // The text depends only on total; for example, a total of 3 gives the formatted count 3 with
      // the unit loader.
      return ValueFormatter2.formatCountWithUnit(total, "loader");
    }
  }
}
