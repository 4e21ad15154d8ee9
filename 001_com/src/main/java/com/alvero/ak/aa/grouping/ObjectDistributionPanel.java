/*
 * Sorts a set of heap objects into eight buckets by shallow size and shows one table row per
 * bucket, with its object count and the two measured sizes of its members. The inner sort model
 * fills the buckets the first time it is asked for root elements: it visits each object once and
 * marks it in the first bucket whose exclusive upper bound exceeds its shallow size. It then wraps
 * each bucket in an ObjectSample whose conn field holds that bucket. The row filter, the label
 * renderer and the selection inspection all read the bucket back through getRange.
 */
package com.alvero.ak.aa.grouping;

import com.alvero.actions.ExpandNodeAction;
import com.alvero.actions.MenuFactory;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.ObjectSetSizer;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.di.AppComponent2;
import com.alvero.graph.ParallelObjectVisitor;
import com.alvero.ak.arrayview.ObjectSample;
import com.alvero.ak.arrayview.SampleSortModel;
import com.alvero.ui.ActionInfo;
import com.alvero.ui.ActionKind;
import com.alvero.ui.ColumnHtmlRenderer;
import com.alvero.ui.Fill;
import com.alvero.ui.FileChooserHelper;
import com.alvero.ui.GridConstraints;
import com.alvero.ae.inspection.heap.Inspection;
import com.alvero.ui.Position;
import com.alvero.ui.SelectionInspector;
import com.alvero.ui.Style;
import com.alvero.ak.allocation.ValueFormatter2;
import com.alvero.ui.context.ComponentContextFactory;
import com.alvero.ui.context.PropertyKeys;
import com.alvero.ak.table.CellState;
import com.alvero.ak.table.Column;
import com.alvero.ak.table.DataView;
import com.alvero.ak.table.TableScrollPane;
import com.alvero.ak.table.ViewBuilder;
import com.alvero.ui.overview.ObjectListView;
import com.alvero.util2.Checks;

import java.awt.GridBagLayout;
import java.util.Comparator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ObjectDistributionPanel extends JPanel implements ObjectListView<ObjectSample> {
  @NotNull
  private final HeapSnapshot heap;

  @NotNull
  private final DataView<ObjectSample> objectList;

  @NotNull
  private final HeapMarker objects;

  public ObjectDistributionPanel(@NotNull final AppComponent2 context, @NotNull final HeapSnapshot heap, @NotNull final HeapMarker objects) {
    super(new GridBagLayout());

    // These must be assigned before the model is created in the next statement, because the
    // model's constructor measures objects through heap straight away.
    this.heap = heap;
    this.objects = objects;

    // The list is flat with a hidden root, so each bucket appears as a top-level row.
    objectList = new ViewBuilder<ObjectSample>().
      setModel(new ShallowSizeRangeModel()).
      setEmptyText("No objects to show").
      setTitle("Object distribution by shallow size").
      asFlatList().
      setRootVisible(false).
      persistIn(context.getRegistry(), "objects_by_shallow_size").
      build();

    add(new TableScrollPane(objectList), new GridConstraints(0, 0, 1, 1, 1.0d, 1.0d, Position.CENTER, Fill.BOTH));

    FileChooserHelper.installPopupMenu(objectList, MenuFactory.createSelectionMenu(context, ExpandNodeAction.ExpandMode.NO_EXPAND_FOR_A_LIST));

    // init component context

    ComponentContextFactory.register(this, PropertyKeys.GROUPING_OPTIONS, this::groupingOptions);
    // Registered as a method reference, so each request builds its inspection from the selection
    // current at that moment.
    ComponentContextFactory.register(this, PropertyKeys.SELECTION_INSPECTION, this::getSelectionAction);
    ComponentContextFactory.register(this, PropertyKeys.OBJECTS, this::getObjects);
  }

  @Override
  @NotNull
  public JComponent asComponent() {
    return this;
  }

  @Override
  @NotNull
  public DataView<ObjectSample> getObjectList() {
    return objectList;
  }


  /**
   * Sort model whose root rows are the size buckets. The bar totals are measured once over the
   * whole object set in the constructor, while the buckets themselves are built lazily by
   * buildRanges.
   */
  private final class ShallowSizeRangeModel extends SampleSortModel {
    private ObjectSample[] ranges;

    public ShallowSizeRangeModel() {
      // Row predicate handed to the base model: it rejects a bucket whose marker is empty, so size
      // ranges holding no objects are filtered out.
      super(object -> {
        final SizeRange range = getRange(object);
        return !range.objects.isEmpty();
      });

      // The measure and measureSet results over all objects become the totals that the size
      // columns draw each row's value against.
      final ObjectSetSizer retainer = heap.getRetainer();
      final int objectCount = objects.size();
      final long shallowSize = retainer.measure(objects);
      final long retainedSize = retainer.measureSet(objects);

      final ObjectCountColumn ObjectsColumn = new ObjectCountColumn();
      ObjectsColumn.setCount(objectCount);

      final ShallowSizeColumn shallowColumn = new ShallowSizeColumn();
      shallowColumn.setSize(shallowSize);

      final RetainedSizeColumn retainedColumn = new RetainedSizeColumn();
      retainedColumn.setSize(retainedSize);

      // Sorting by lower bound orders buckets by size; the lowest bucket has no lower bound and
      // reports 0, so it sorts before [32, 64).
      addColumn(new Column<ObjectSample>(
        "Shallow Size Range (bytes)",
        Comparator.comparingLong(sample -> ((SizeRange) sample.conn).getMinSizeValue()),
        new RangeDetailsRenderer()));

      addColumn(new Column<ObjectSample>("Objects", new ObjectCountComparator(), ObjectsColumn, "Number of objects"));
      addColumn(new Column<ObjectSample>("Shallow Size", new ShallowSizeComparator(), shallowColumn, "Shallow size of objects (in bytes)"));
      addColumn(new Column<ObjectSample>("Retained Size", new RetainedSizeComparator(), retainedColumn, "Retained size of objects (in bytes)"));
    }

    /**
     * Computed on the first call and cached in ranges. Later calls return the same array without
     * visiting the heap again.
     */
    @NotNull
    protected ObjectSample[] buildRanges() {
      if (ranges == null) {
        // Seven ascending bounds give eight buckets: below 32, [32, 64), [64, 128), [128, 1024),
        // [1024, 4096), [4096, 65536), [65536, 1048576), and 1048576 or more. The bounds must stay
        // ascending for the first-match rule below to pick the right bucket.
        final int[] boundaries = new int[]{
          32,
          64,
          128,
          1024,
          4 * 1024,
          64 * 1024,
          1024 * 1024
        };
        final SizeRange[] buckets = new SizeRange[boundaries.length + 1];
        {
          for (int i = 0; i < boundaries.length; i++) {
            final int bound = boundaries[i];
            // Each bucket starts where the previous one ends, so neighbouring buckets share an
            // edge with no gap or overlap.
            buckets[i] = new SizeRange(i == 0 ? null : boundaries[i - 1], bound);
          }
          // The last bucket has no upper bound, so the visitor below finds a bucket for every
          // size.
          buckets[boundaries.length] = new SizeRange(boundaries[boundaries.length - 1], null);
        }

        // each object goes to the first range whose exclusive upper bound is above its shallow size
        new ParallelObjectVisitor() {
          @Override
          protected boolean visitObject(final int object) {
            // Example: a size of 100 fails size < 32 and size < 64 but passes size < 128, so it
            // lands in [64, 128). A size of exactly 128 moves on to [128, 1024) because upper
            // bounds are exclusive.
            final long size = heap.getShallowSize(object);
            for (final SizeRange range : buckets) {
              if (range.maxSize == null || size < range.maxSize) {
                range.objects.mark(object);
                // Stopping at the first match marks each object in exactly one bucket, so the
                // bucket counts add up to the total count.
                break;
              }
            }
            return true;
          }
        }.forEachObject(objects);

        final SampleBuilder builder = new SampleBuilder<ObjectSample>();
        for (final SizeRange range : buckets) {
          // One supplier per bucket counts and measures that bucket's marked objects. The bucket
          // itself becomes the sample's conn so that other code can recover it.
          builder.add(() -> {
            final HeapMarker objects = range.objects;
            final int objectCount = objects.size();

            final ObjectSetSizer retainer = heap.getRetainer();
            return new ObjectSample(range, objectCount, retainer.measure(objects), retainer.measureSet(objects), Integer.MIN_VALUE, Long.MIN_VALUE);
          });
        }

        this.ranges = ObjectSample.toArray(builder.build());
      }
      return ranges;
    }

    @Override
    @NotNull
    protected Object[] getRootElements() {
      return buildRanges();
    }
  }


  /**
   * One shallow-size bucket: an inclusive lower bound, an exclusive upper bound, and a marker of
   * the objects that fall in it. Either bound may be null for an open end, but not both.
   */
  private final class SizeRange {
    @Nullable
    final Integer minSize;

    @Nullable
    final Integer maxSize;

    @NotNull
    final HeapMarker objects;

    public SizeRange(@Nullable final Integer minSize, @Nullable final Integer maxSize) {
      if (minSize == null && maxSize == null) {
        Checks.fail();
      }

      this.minSize = minSize;
      this.maxSize = maxSize;

      // Each bucket gets its own empty marker from the heap, which the visitor in buildRanges
      // fills.
      objects = heap.newMarkSet();
    }

    public long getMinSizeValue() {
      return minSize == null ? 0 : minSize;
    }

    /**
     * Builds the plain-text label used in the inspection description. A closed range gives "min —
     * max (excl.)", a range with only an upper bound gives "< max", and one with only a lower
     * bound gives "≥ min".
     */
    @NotNull
    public String getLabel() {
      final String s;

      final StringBuilder builder = new StringBuilder();
      if (minSize != null && maxSize != null) {
        builder.append(ValueFormatter2.formatBytes(minSize));
        builder.append(" \u2014 ");
        builder.append(ValueFormatter2.formatBytes(maxSize));
        builder.append(" (excl.)");
      } else if (minSize == null) {
        if (maxSize == null) {
          Checks.fail();
        }
        builder.append("< ");
        builder.append(ValueFormatter2.formatBytes(maxSize));
      } else {
        builder.append("\u2265 ");
        builder.append(ValueFormatter2.formatBytes(minSize));
      }

      s = builder.toString();

      return s;
    }

    /**
     * Writes the same three label forms as getLabel into the cell, with "(excl.)" in the muted
     * style; a change to one form should be mirrored in the other.
     */
    public void appendLabel(final RangeDetailsRenderer renderer) {
      if (minSize != null && maxSize != null) {
        renderer.appendText(ValueFormatter2.formatBytes(minSize));
        renderer.appendText(" \u2014 ");
        renderer.appendText(ValueFormatter2.formatBytes(maxSize));
        renderer.appendStyled(" (excl.)", Style.MUTED_TEXT);
      } else if (minSize == null) {
        if (maxSize == null) {
          Checks.fail();
        }
        renderer.appendText("< ");
        renderer.appendText(ValueFormatter2.formatBytes(maxSize));
      } else {
        renderer.appendText("\u2265 ");
        renderer.appendText(ValueFormatter2.formatBytes(minSize));
      }
    }
  }


  private static final class RangeDetailsRenderer extends ColumnHtmlRenderer<ObjectSample> {
    @Override
    protected void appendDetails(@NotNull final CellState<? extends ObjectSample> state) {
      final ObjectSample sample = state.value;
      final SizeRange range = getRange(sample);
      range.appendLabel(this);
    }
  }


  // actions

  @NotNull
  private List<ActionInfo> groupingOptions() {
    return List.<ActionInfo>of(new ActionInfo(ActionKind.SHALLOW_SIZE, "Group objects by shallow size"));
  }

  /**
   * Builds a new inspector over the list on each call. A selected bucket with no objects yields
   * null; otherwise the inspection marks exactly that bucket's objects into the given marker.
   */
  @Nullable
  private Inspection getSelectionAction() {
    return new SelectionInspector<ObjectSample>(objectList) {
      @Override
      protected Inspection createInspection(@NotNull final ObjectSample selection) {
        final SizeRange range = getRange(selection);

        if (range.objects.isEmpty()) {
          return null;
        } else {
          return new Inspection() {
            @Override
            public String getTitle() {
              return "Objects";
            }

            @Override
            public String getDescription() {
              return "Object(s) with shallow size " + range.getLabel();
            }

            @Override
            public void markObjects(@NotNull final HeapMarker marker) {
              marker.markAll(range.objects);
            }
          };
        }
      }
    }.getSelectedInspection();
  }

  @NotNull
  private HeapMarker getObjects() {
    return objects;
  }

  /**
   * Assumes conn is a SizeRange, as it is for every sample from buildRanges; any other value makes
   * the cast throw ClassCastException.
   */
  @NotNull
  private static SizeRange getRange(@NotNull final ObjectSample sample) {
    final SizeRange range = (SizeRange) sample.conn;

    return range;
  }
}
