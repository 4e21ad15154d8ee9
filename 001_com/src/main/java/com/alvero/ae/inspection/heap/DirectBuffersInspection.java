/*
 * Presents the native memory held by NIO direct buffers as a heap inspection. computeResults hands
 * the scan to DirectBufferGroups, and DirectBuffersNode shows the resulting DirectBufferEntry rows
 * in a table of name, buffer count and native bytes, the last one selected by default. For
 * portable heap dumps the status text says the inspection is unavailable, matching the empty
 * result DirectBufferGroups returns for them. The inspection has no options.
 */
package com.alvero.ae.inspection.heap;

import com.alvero.allocation.FieldRef;
import com.alvero.allocation.Heap;
import com.alvero.allocation.HeapItem;
import com.alvero.ui.IconSet;
import com.alvero.ui.ValueBar;
import com.alvero.ae.statistics.TimeLabels;
import com.alvero.ae.tree.ColumnSet;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.ae.treetable.Palette;
import com.alvero.annotations.NotNull;
import com.alvero.config.ClassName;
import com.alvero.inspection.InspectionPanel.Option;
import com.alvero.inspection.InspectionPanel2;
import com.alvero.injection.ServiceComponent;
import com.alvero.marker.MemPartMarker;
import com.alvero.roots.view.ValueTextRenderer;
import com.alvero.roots.view.NodeComparator;
import com.alvero.snapshot.Database;
import com.alvero.support.Utils;

public final class DirectBuffersInspection extends Inspection {
  private static final String NAME = "NIO direct buffers native memory usage";
  private static final String INSPECTION_NAME = NAME + " inspection";

  public DirectBuffersInspection(@NotNull ServiceComponent injector, @NotNull Database db, @NotNull MemPartMarker marker,
                                 @NotNull InspectionPanel2 settings) {
    super(injector, NAME, db, marker,
          "direct-buffers", settings);
  }

  protected InspectionResultView createRootNode() {
    return new DirectBuffersNode(getHeap());
  }

  @Override
  protected @NotNull String getStatusText() {
    // Only portable heap dumps change the status; other snapshots keep the base text.
    if (snapshot.isPhd()) {
      return "This inspection is not available for a Portable Heap Dump. Find detail in the Help.";
    }
    return super.getStatusText();
  }

  @Override
  protected FindingsProvider computeResults(@NotNull MemPartMarker marker) {
    return new DirectBufferGroups(marker, settings);
  }

  @Override
  protected @NotNull String getDescription() {
    return "Show native memory usage of NIO direct buffers.\n" +
           "Direct buffers allocate memory outside the Java heap, thus contributing to overall JVM process memory usage.";
  }

  @Override
  protected Option[] createOptions() {
    // Empty array, since there is nothing to configure.
    return new Option[0];
  }

  @Override
  protected ResultConsumer createNode() {
    return createRootNode();
  }

  /**
   * One row per buffer class; nativeSize holds the summed capacity of that class's buffers.
   */
  final static class DirectBufferEntry extends InspectionResult {
    private final long nativeSize;

    public DirectBufferEntry(@NotNull ClassName clazz, int[] indices, long nativeSize,
                             @NotNull IconSet settings) {
      // Passes 0 as the base class's numeric value and keeps the byte total in its own field,
      // which the Native Memory column reads directly.
      super(buildLabel(clazz, settings), indices, 0, clazz);
      this.nativeSize = nativeSize;
    }

    @Override
    protected String formatCount(int index, int count) {
      // Counts are formatted with the unit word buffer.
      return TimeLabels.format(count, "buffer");
    }
  }

  private final class DirectBuffersNode extends InspectionResultView {
    public DirectBuffersNode(Heap heap) {
      super(project, heap, new Palette(INSPECTION_NAME), "Run inspection to see the results");
    }

    @Override
    protected void populateColumns(@NotNull ColumnSet<HeapItem> columnSet) {
      columnSet.add(new TreeColumn<HeapItem>("Direct Buffers",
                                             new NodeComparator(heap),
                                             new ValueTextRenderer(project.getIcons(), heap)
      ));
      // Orders only pairs of entries by buffer count; any other pair compares equal.
      columnSet.add(new TreeColumn<HeapItem>(
        "Count",
        (no1, no2) -> (no1 instanceof DirectBufferEntry && no2 instanceof DirectBufferEntry)?
                      Utils.compare(((DirectBufferEntry)no1).getCount(), ((DirectBufferEntry)no2).getCount()) : 0,
        new ValueBar<HeapItem>() {
          @Override
          protected void updateValue(@NotNull HeapItem node) {
            if (node instanceof DirectBufferEntry) {
              setValue(((DirectBufferEntry)node).getCount());
            }
          }
        },
        "Direct buffer count"
      ));
      // Selected as the initial column. The comparator handles two node kinds: entries compare by
      // their summed native size, and FieldRef nodes by the native size of their referrer object;
      // mixed or other pairs compare as 0.
      columnSet.addAndSelect(new TreeColumn<HeapItem>(
        "Native Memory",
        (no1, no2) -> {
          if (no1 instanceof DirectBufferEntry && no2 instanceof DirectBufferEntry) {
            return Utils.compareLong(((DirectBufferEntry)no1).nativeSize, ((DirectBufferEntry)no2).nativeSize);
          } else if (no1 instanceof FieldRef && no2 instanceof FieldRef) {
            int referrerIndex1 = ((FieldRef)no1).getReferrerIndex();
            int referrerIndex2 = ((FieldRef)no2).getReferrerIndex();
            // nativeSize gives 0 for an object without a capacity layout, so such rows sort as the
            // smallest.
            return Utils.compareLong(DirectBufferGroups.nativeSize(heap, referrerIndex1), DirectBufferGroups.nativeSize(heap, referrerIndex2));
          } else {
            return 0;
          }
        },
        new ValueBar<HeapItem>() {
          @Override
          protected void updateValue(@NotNull HeapItem node) {
            if (node instanceof DirectBufferEntry) {
              setValue(((DirectBufferEntry)node).nativeSize);
            } else if (node instanceof FieldRef) {
              // A field index of -1 marks a row for the referrer object itself; only such rows get
              // a native size value, other field rows get none set.
              boolean classNode = ((FieldRef)node).getFieldIndex() == -1;
              if (classNode) {
                int referrerIndex = ((FieldRef)node).getReferrerIndex();
                setValue(DirectBufferGroups.nativeSize(heap, referrerIndex));
              }
            } else {
              // Other node kinds get no value.
              Utils.noOp();
            }
          }
        },
        "Native memory used by the direct buffer (bytes)"
      ));
    }
  }
}
