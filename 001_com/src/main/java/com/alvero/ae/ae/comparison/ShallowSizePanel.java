package com.alvero.ae.ae.comparison;

import com.alvero.actions.ExpandNodeAction;
import com.alvero.actions.MenuFactory;
import com.alvero.ui.context.ActionContexts;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ae.inspect.ClassRowNode;
import com.alvero.ae.inspect.ObjectRow;
import com.alvero.ae.statistics.TimeLabels;
import com.alvero.ae.tabs.TreeDataSource;
import com.alvero.ae.tree.ActionContext;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.ae.tree.TableScrollPane;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.ae.tree.TreeTableBuilder;
import com.alvero.allocation.Heap;
import com.alvero.allocation.SizeCalculator;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.injection.ServiceComponent;
import com.alvero.marker.MemPartMarker;
import com.alvero.snapshot.ChunkedRunner;
import com.alvero.ui.ActionResources;
import com.alvero.ui.Anchor;
import com.alvero.ui.Describable;
import com.alvero.ui.ElementBuilder;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.MessageItem;
import com.alvero.ui.PopupMenus;
import com.alvero.ui.SelectionActionFactory;
import com.alvero.ui.TextStyle;

import java.awt.GridBagLayout;
import java.util.Comparator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Panel that splits the objects of a snapshot into fixed shallow-size buckets and shows one row
 * per bucket. The table is built and the menu providers are registered once, in the constructor.
 */
public final class ShallowSizePanel extends JPanel implements TreeDataSource<ObjectRow> {
  @NotNull
  private final Heap heap;
  @NotNull
  private final ActionGroup<ObjectRow> table;
  @NotNull
  private final MemPartMarker snapshot;

  /**
   * The snapshot holds the objects that are split into buckets. The heap supplies each object's
   * size and a new marker for each bucket.
   */
  public ShallowSizePanel(@NotNull ServiceComponent factory, @NotNull Heap heap, @NotNull MemPartMarker snapshot) {
    super(new GridBagLayout());

    this.heap = heap;
    this.snapshot = snapshot;
    TreeTableBuilder<ObjectRow> builder = new TreeTableBuilder<ObjectRow>().from(new ShallowSizeRangeList())
            .setName("No objects to show")
            .setStyleName("Object distribution by shallow size")
            .expand()
            .setSelectable(false)
            .setBundle(factory.getRegistry(), "objects_by_shallow_size");
    table = builder.build();
    // A single cell that takes all extra space in both directions.
    add(new TableScrollPane(table), new GridConstraints(0, 0, 1, 1, 1, 1, Anchor.CENTER, Fill.BOTH));
    PopupMenus.attach(table, MenuFactory.buildMenuWithExtras(factory, ExpandNodeAction.ExpandMode.NO_EXPAND_FOR_A_LIST));

    // These providers are registered with this panel as the key. They are looked up when the
    // matching menu is built, so each call runs against the current table state.
    ActionContexts.put(this, MenuKeys.itemList, this::buildGroupOptions);
    ActionContexts.put(this, MenuKeys.filter, this::createObjectsAction);
    // The raw value is the whole snapshot, not the selected bucket.
    ActionContexts.put(this, MenuKeys.rawValue, this::getSnapshot);
  }

  @Override
  @NotNull
  public JComponent getComponent() {
    return this;
  }

  @Override
  @NotNull
  public ActionGroup<ObjectRow> getTreeModel() {
    return table;
  }

  /**
   * Root node of the table. Each row's key is a SizeRange. The filter passed to super hides every
   * row whose bucket holds no objects.
   */
  private final class ShallowSizeRangeList extends ClassRowNode {
    /**
     * Null until buildRows first runs. After that it holds all eight rows, including empty
     * buckets, which the root's filter hides.
     */
    private ObjectRow[] cachedRows;

    public ShallowSizeRangeList() {
      super(row -> !rangeOf(row).objectSet.isEmpty());

      // Column totals are computed here for the whole snapshot, independent of the buckets.
      final SizeCalculator calc = heap.sizeCalculator();
      final int cardinality = snapshot.getCardinality();
      final long shallowSize = calc.sizeOf(snapshot);
      final long retainedSize = calc.sizeOfSelection(snapshot);
      final CountColumn countColumn = new CountColumn();
      countColumn.setCount(cardinality);
      final ShallowSizeColumn shallowColumn = new ShallowSizeColumn();
      shallowColumn.setShallowSize(shallowSize);
      final RetainedSizeColumn retainedColumn = new RetainedSizeColumn();
      retainedColumn.setRetainedSize(retainedSize);

      // Rows sort by lower bound. The open-ended first bucket counts as 0, so it always sorts
      // first in ascending order.
      register(new TreeColumn<ObjectRow>("Shallow Size Range (bytes)",
              Comparator.comparingLong(row -> rangeOf(row).getLowerBound()), new SizeRangeFilterAction()));
      register(new TreeColumn<ObjectRow>("Objects", new SizeComparator(), countColumn, "Number of objects"));
      register(new TreeColumn<ObjectRow>("Shallow Size", new ShallowSizeComparator(), shallowColumn, "Shallow size of objects (in bytes)"));
      register(new TreeColumn<ObjectRow>("Retained Size", new RetainedSizeComparator(), retainedColumn, "Retained size of objects (in bytes)"));
    }

    @Override
    @NotNull
    protected Object[] newElementArray() {
      // Returns the cached array itself, so every call after the first yields the same instance.
      return buildRows();
    }

    @NotNull
    protected ObjectRow[] buildRows() {
      // Buckets are filled only on the first call. Later calls return the same array, so the rows
      // never reflect changes made to the snapshot after that.
      if (cachedRows == null) {
        // Exclusive upper bounds of the buckets; one more open-ended bucket follows the last one
        final int[] sizes = new int[] {32, 64, 128, 1024, 4096, 65536, 1048576};
        // Seven bounds give eight buckets: < 32, [32, 64), [64, 128), [128, 1024), [1024, 4096),
        // [4096, 65536), [65536, 1048576) and >= 1048576.
        final SizeRange[] ranges = new SizeRange[sizes.length + 1];
        // Bucket i covers [sizes[i - 1], sizes[i]), and bucket 0 has no lower bound. Example: i =
        // 2 gives [64, 128).
        for (int i = 0; i < sizes.length; i++) {
          final int upper = sizes[i];
          ranges[i] = new SizeRange(i == 0 ? null : sizes[i - 1], upper);
        }
        // The last bucket starts at 1048576, the final upper bound, and has no upper bound of its
        // own.
        ranges[sizes.length] = new SizeRange(sizes[sizes.length - 1], null);

        // Each object goes to the first bucket its shallow size fits in
        new ChunkedRunner() {
          @Override
          protected boolean processIndex(int index) {
            long size = heap.sizeAt(index);
            for (SizeRange range : ranges) {
              // Buckets are scanned in ascending order and the last one has no upper bound, so
              // every object lands in exactly one bucket. Upper bounds are exclusive: a 32-byte
              // object goes to [32, 64), not < 32.
              if (range.upperBound == null || size < range.upperBound) {
                range.objectSet.mark(index);
                break;
              }
            }
            return true;
          }
        }.forEachRange(snapshot);

        // Each bucket's row is computed as a separate task, and each task gets its own size
        // calculator.
        final ParallelExecutor<ObjectRow> executor = new ParallelExecutor<>();
        // The tasks are submitted only after forEachRange returns, so every bucket marker is
        // already filled when its row is computed. There are eight tasks, one per bucket.
        for (final SizeRange range : ranges) {
          executor.submitCallable(() -> {
            MemPartMarker marker = range.objectSet;
            int cardinality = marker.getCardinality();
            SizeCalculator calc = heap.sizeCalculator();
            // The range becomes the row key, which rangeOf later casts back.
            return new ObjectRow(range, cardinality, calc.sizeOf(marker), calc.sizeOfSelection(marker),
                    Long.MIN_VALUE, Long.MIN_VALUE);
          });
        }
        // cachedRows is assigned only once every task's result has been collected.
        cachedRows = ObjectRow.toArray(executor.awaitResults());
      }
      return cachedRows;
    }
  }

  @NotNull
  private List<MessageItem> buildGroupOptions() {
    // A single grouping option.
    return List.of(new MessageItem(ActionResources.shallowSizeView, "Group objects by shallow size"));
  }

  @Nullable2
  private Describable createObjectsAction() {
    // actionFor returns null for an empty bucket, so such a row gets no action.
    return new SelectionActionFactory(table) {
      protected Describable actionFor(@NotNull ObjectRow row) {
        SizeRange range = rangeOf(row);
        // An empty bucket yields no action for its row.
        if (range.objectSet.isEmpty()) {
          return null;
        }
        return new Describable() {
          @Override
          public String getTitle() {
            return "Objects";
          }

          @Override
          public String getDescription() {
            return "Object(s) with shallow size " + range.describeRange();
          }

          @Override
          public void applyTo(@NotNull MemPartMarker folder) {
            // Adds every object of this bucket to the target marker.
            folder.add(range.objectSet);
          }
        };
      }

      @Override
      protected Describable createAction(@NotNull Object value) {
        // The value is cast to ObjectRow; a value of any other type fails here.
        return actionFor((ObjectRow)value);
      }
    }.getAction();
  }

  @NotNull
  private MemPartMarker getSnapshot() {
    return snapshot;
  }

  @NotNull
  private static SizeRange rangeOf(@NotNull ObjectRow row) {
    // Rows of this panel always carry a SizeRange key; any other key fails this cast.
    return (SizeRange)row.key;
  }

  /**
   * One bucket: the lower bound is inclusive and the upper bound exclusive. A null bound means
   * that side is open. Each bucket owns a marker of its objects, created on the panel's heap.
   */
  private final class SizeRange {
    @Nullable2
    final Integer lowerBound;
    @Nullable2
    final Integer upperBound;
    @NotNull
    final MemPartMarker objectSet;

    public SizeRange(@Nullable2 Integer lowerBound, @Nullable2 Integer upperBound) {
      // At least one bound must be set. A range open on both sides is rejected.
      Preconditions2.requireTrue(lowerBound != null || upperBound != null);

      this.lowerBound = lowerBound;
      this.upperBound = upperBound;
      // Each bucket gets its own new marker, so an object marked in one bucket is never in
      // another.
      objectSet = heap.createMarker();
    }

    public long getLowerBound() {
      // An open lower bound reads as 0 for sorting.
      return lowerBound == null ? 0L : lowerBound;
    }

    /**
     * For bounds 32 and 64 this gives the formatted 32, " — ", the formatted 64, then " (excl.)".
     * Only an upper bound of 32 gives "< " and the formatted 32.
     */
    @NotNull
    public String describeRange() {
      StringBuilder builder = new StringBuilder();
      if (lowerBound != null && upperBound != null) {
        builder.append(TimeLabels.formatBytes(lowerBound));
        builder.append(" — ");
        builder.append(TimeLabels.formatBytes(upperBound));
        builder.append(" (excl.)");
      }
      else if (lowerBound == null) {
        Preconditions2.requireNonNull(upperBound);
        builder.append("< ");
        builder.append(TimeLabels.formatBytes(upperBound));
      }
      else {
        // Only the lower bound is set. It is inclusive, hence "≥".
        builder.append("≥ ");
        builder.append(TimeLabels.formatBytes(lowerBound));
      }
      return builder.toString();
    }

    /**
     * Builds the same text as describeRange, with the "(excl.)" note in its own style. Keep the
     * two methods in step.
     */
    public void appendRangeTo(SizeRangeFilterAction action) {
      if (lowerBound != null && upperBound != null) {
        action.addText(TimeLabels.formatBytes(lowerBound));
        action.addText(" — ");
        action.addText(TimeLabels.formatBytes(upperBound));
        action.addText(" (excl.)", TextStyle.focusedTab);
      }
      else if (lowerBound == null) {
        Preconditions2.requireNonNull(upperBound);
        action.addText("< ");
        action.addText(TimeLabels.formatBytes(upperBound));
      }
      else {
        action.addText("≥ ");
        action.addText(TimeLabels.formatBytes(lowerBound));
      }
    }
  }

  private static final class SizeRangeFilterAction extends ElementBuilder<ObjectRow> {
    @Override
    protected void configure(@NotNull ActionContext<? extends ObjectRow> context) {
      SizeRange range = rangeOf(context.value);
      // Produces the cell text of the range column for this row.
      range.appendRangeTo(this);
    }
  }
}
