/*
 * Defines the inspection that reports native memory held by NIO direct buffers. It has no options:
 * createScanner runs DirectBufferGroups over the start marker. createResultModel shows the
 * resulting DirectBufferGroup rows in a table with name, count and native memory columns, sorted
 * by native memory. For a Portable Heap Dump the availability message marks the inspection as
 * unavailable, and the scanner yields no groups.
 */
package com.alvero.ak.httpsession;

import com.alvero.di.AppComponent2;
import com.alvero.reference.ClassRef;
import com.alvero.graph.Database;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.RefEdge;
import com.alvero.alloc.Reference;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.ui.FormattedValue;
import com.alvero.ui.IconSet;
import com.alvero.ak.allocation.ValueFormatter2;
import com.alvero.export.ExportSection;
import com.alvero.ak.inspections.InspectionPanel2;
import com.alvero.ak.table.Column;
import com.alvero.ui.table.TableModel;
import com.alvero.ak.dominators.NodeComparator;
import com.alvero.ui.views.dominators.NodeRenderer;
import com.alvero.util2.MathUtils;

import org.jetbrains.annotations.NotNull;

public final class DirectBuffersInspection extends BaseInspection {
  private static final String title = "NIO direct buffers native memory usage";
  private static final String inspectionTitle = "NIO direct buffers native memory usage inspection";

  private final class DirectBuffersView extends ResultTreeModel {
    public DirectBuffersView(HeapSnapshot heapSnapshot) {
      super(DirectBuffersInspection.this.project, heapSnapshot, new ExportSection(inspectionTitle), "Run inspection to see the results");
    }

    @Override
    protected void addColumns(@NotNull TableModel<Reference> model) {
      model.addColumn(new Column<Reference>("Direct Buffers", new NodeComparator(snapshot),
                                            new NodeRenderer(project.getThreadPool(), snapshot)));
      // Compares only pairs of group rows; any other pair is treated as equal.
      model.addColumn(new Column<Reference>("Count", (a, b) -> {
        if (a instanceof DirectBufferGroup && b instanceof DirectBufferGroup)
          return MathUtils.compare(((DirectBufferGroup) a).getObjectCount(), ((DirectBufferGroup) b).getObjectCount());
        return 0;
      }, new FormattedValue<Reference>() {
        @Override
        protected void format(@NotNull Reference item) {
          if (item instanceof DirectBufferGroup)
            appendValue(((DirectBufferGroup) item).getObjectCount());
        }
      }, "Direct buffer count"));
      // Group rows are sorted by their summed native bytes. Reference rows are sorted by the
      // native size of the referring object, which is 0 for objects without capacity info. Mixed
      // or other pairs compare as equal.
      model.addSortedColumn(new Column<Reference>("Native Memory", (a, b) -> {
        if (a instanceof DirectBufferGroup && b instanceof DirectBufferGroup)
          return MathUtils.compareValues(((DirectBufferGroup) a).nativeBytes, ((DirectBufferGroup) b).nativeBytes);

        if (a instanceof RefEdge && b instanceof RefEdge) {
          int aid = ((RefEdge) a).getReferrerId();
          int bid = ((RefEdge) b).getReferrerId();
          return MathUtils.compareValues(DirectBufferGroups.getNativeSize(snapshot, aid), DirectBufferGroups.getNativeSize(snapshot, bid));
        }
        return 0;
      }, new FormattedValue<Reference>() {
        @Override
        protected void format(@NotNull Reference item) {
          if (item instanceof DirectBufferGroup) {
            appendValue(((DirectBufferGroup) item).nativeBytes);
          }
          else if (item instanceof RefEdge) {
            // Only reference rows with field index -1 show a value; other reference rows leave the
            // cell blank.
            if (((RefEdge) item).getFieldIndex() == -1)
              appendValue(DirectBufferGroups.getNativeSize(DirectBuffersView.this.snapshot, ((RefEdge) item).getReferrerId()));
          }
          else
            MathUtils.unreachable();
        }
      }, "Native memory used by the direct buffer (bytes)"));
    }
  }

  public DirectBuffersInspection(@NotNull AppComponent2 project, @NotNull Database database,
                                 @NotNull HeapMarker start, @NotNull InspectionPanel2 inspectionPanel)
  {
    super(project, title, database, start, "direct-buffers", inspectionPanel);
  }

  protected BaseInspection.ResultTreeModel createView() {
    return new DirectBuffersView(getSnapshot());
  }

  @NotNull
  @Override
  protected String getAvailabilityMessage() {
    // Matches the scanner, which returns nothing for a Portable Heap Dump.
    if (context.isPhd())
      return "This inspection is not available for a Portable Heap Dump. Find detail in the Help.";
    return super.getAvailabilityMessage();
  }

  @Override
  protected ResultProvider createScanner(@NotNull HeapMarker startWith) {
    return new DirectBufferGroups(startWith, profile);
  }

  @NotNull
  @Override
  protected String getDescription() {
    return "Show native memory usage of NIO direct buffers.\n" +
           "Direct buffers allocate memory outside the Java heap, thus contributing to overall JVM process memory usage.";
  }

  @Override
  protected Option[] createOptions() {
    // An empty array, because the inspection has no settings.
    return new Option[0];
  }

  @Override
  protected ResultListener createResultModel() {
    return createView();
  }

  /**
   * One row per buffer class; nativeBytes holds the sum of getNativeSize over that class's
   * buffers.
   */
  static final class DirectBufferGroup extends ResultGroup {
    private final long nativeBytes;

    public DirectBufferGroup(@NotNull ClassRef classRef, int[] arroids, long nativeBytes, @NotNull IconSet profile) {
      // 0L fills ResultGroup's numeric slot. The native total is kept in nativeBytes, which only
      // the Native Memory column reads.
      super(buildTitle(classRef, profile), arroids, 0L, classRef);
      this.nativeBytes = nativeBytes;
    }

    @Override
    protected String getCountLabel(int elementCount, int objectCount) {
      // Labels the row by object count as buffers; the element count is ignored.
      return ValueFormatter2.formatCountWithUnit(objectCount, "buffer");
    }
  }
}
