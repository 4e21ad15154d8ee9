/*
 * Shows a given object set split by generation, as a tree table with description, object count,
 * shallow size and retained size columns. The constructor picks empty-table text by snapshot
 * format and builds the table on a GenerationTreeRoot model. It installs popup actions, then wraps
 * the table in a GroupingTreeModel whose group nodes mark the ids belonging to a row's generation.
 * Finally it binds the grouping options, selected group and object set under Bindings keys. Root
 * rows are produced by one pass over the object set that buckets ids by generation, followed by
 * one node per bucket carrying size-calculator totals.
 */
package com.alvero.ae.ae.retained;

import app.hash.IntObjectMap;
import app.hash.IntObjectProcedure;

import com.alvero.actions.ExpandActions;
import com.alvero.actions.MenuFactory;
import com.alvero.ui.ColumnRenderer;
import com.alvero.ui.Fill;
import com.alvero.ui.table.CellData;
import com.alvero.ui.table.TableBuilder;
import com.alvero.ui.table.ColumnBuilder;
import com.alvero.ui.table.DataTable;
import com.alvero.ui.table.TablePanel;
import com.alvero.ui.MenuIcons;
import com.alvero.ui.GroupingOption;
import com.alvero.ae.columns.GroupNode;
import com.alvero.ui.GroupingTreeModel;
import com.alvero.ui.TablePopups;
import com.alvero.ui.Anchor;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.heap.NodeComparator;
import com.alvero.ui.heap.TreeModelBase;
import com.alvero.ui.heap.TreeNode;
import com.alvero.ui.view.Browsable;
import com.alvero.ui.binding.Bindings;
import com.alvero.ui.binding.Keys;
import com.alvero.util.NumberUtil;
import com.alvero.app.Session;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.snapshot.ids.IdSet;
import com.alvero.snapshot.RecordTable;
import com.alvero.appcontext.HeapMemory;
import com.alvero.appcontext.SizeCalculator;
import com.alvero.snapshot.SnapshotInfo;
import com.alvero.snapshot.ids.IdIterator;
import com.alvero.protocol.generated.GenerationRecordProto;

import java.awt.GridBagLayout;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

public final class GenerationsPanel extends JPanel implements Browsable<TreeNode> {

  /**
   * Public so the empty-table text for HPROF and Portable Heap Dump snapshots is available outside
   * this class; other formats get a generic message.
   */
  public static final @NotNull String HPROF_NO_GENERATIONS = "HPROF snapshots do not contain information about object generations";
  public static final @NotNull String PHD_NO_GENERATIONS = "Portable Heap Dumps do not contain information about object generations";

  /**
   * Package-private and read by the inner model, comparator, renderers and group nodes, which all
   * resolve generations and sizes through this snapshot.
   */
  final @NotNull HeapMemory snapshot;
  private final @NotNull DataTable<TreeNode> table;
  final @NotNull IdSet objectSet;
  private final @NotNull GroupingTreeModel<TreeNode> treeModel;

  public GenerationsPanel(@NotNull Session session, @NotNull HeapMemory snapshot, @NotNull IdSet objectSet) {
    super(new GridBagLayout());
    this.snapshot = snapshot;
    this.objectSet = objectSet;
    // info is captured by the anonymous GroupNode below to turn a generation index into its
    // display name.
    SnapshotInfo info = this.snapshot.getInfo();
    String tableComment;
    if (info.isHprof()) {
      tableComment = HPROF_NO_GENERATIONS;
    } else if (info.isPortableHeapDump()) {
      tableComment = PHD_NO_GENERATIONS;
    } else {
      tableComment = "This snapshot does not contain information about object generations";
    }
    // showRoot(false) puts the generation rows at top level; column settings persist under the
    // "generations" key in the session settings.
    table = new TableBuilder<TreeNode>()
      .model(new GenerationTreeRoot())
      .emptyText(tableComment)
      .title("Generations")
      .treeMode()
      .showRoot(false)
      .persistence(session.getSettings(), "generations")
      .build();
    add(new TablePanel(table), new GridConstraints(0, 0, 1, 1, 1, 1, Anchor.CENTER, Fill.BOTH));
    TablePopups.install(table, MenuFactory.createActions(session, ExpandActions.ExpandMode.NO_EXPAND_FOR_A_LIST));

    treeModel = new GroupingTreeModel<TreeNode>(table) {
      // The generation is read once from the row node and captured by the group; the row's data
      // must be an Integer generation.
      protected GroupNode createGroupNode(@NotNull final TreeNode node) {
        final Integer generation = getGeneration(node);
        return new GroupNode() {
          @Override
          public String getName() {
            // Name and description produce the same text.
            return "Generation '" + info.getGenerationName(generation) + "'";
          }

          @Override
          public String getDescription() {
            return "Generation '" + info.getGenerationName(generation) + "'";
          }

          @Override
          public void markObjects(@NotNull IdSet set) {
            final IdIterator iterator = objectSet.idIterator();
            while (iterator.hasNext()) {
              int id = iterator.next();
              int g = snapshot.getGeneration(id);
              if (g == generation) {
                set.mark(id);
              }
            }
          }
        };
      }

      @Override
      protected GroupNode createGroup(@NotNull Object o) {
        return createGroupNode((TreeNode)o);
      }
    };

    // Each key is bound to a method reference, so every lookup calls the getter and reads the
    // current state.
    Bindings.bind(this, Keys.GROUPING_OPTIONS, this::getGroupingOptions);
    Bindings.bind(this, Keys.SELECTED_GROUP, this::getSelectedGroup);
    Bindings.bind(this, Keys.OBJECT_SET, this::getObjectSet);
  }


    @Override
    public @NotNull JComponent asComponent() {
        return this;
    }

  @Override
  public @NotNull DataTable<TreeNode> getTable() {
    return table;
  }

  /**
   * Column totals are fixed at construction from the whole objectSet, so percentages refer to the
   * full set rather than to a single generation.
   */
  private final class GenerationTreeRoot extends TreeModelBase  {

    public GenerationTreeRoot() {
      super(null);
      final ObjectTotalAggregator objectCountAggregator = new ObjectTotalAggregator();
      objectCountAggregator.setTotalCount(objectSet.size());
      final boolean calcSizes = snapshot.isSizeAvailable();
      final ShallowSizeTotalAggregator shallowSizeAggregator = new ShallowSizeTotalAggregator();
      // When the snapshot has no sizes, 1 is passed as the total instead of calling the size
      // calculator.
      shallowSizeAggregator.setTotalSize(calcSizes ?
        snapshot.getSizeCalculator().getShallowSize(objectSet) : 1L);
      final RetainedSizeAggregator retainedSizeAggregator = new RetainedSizeAggregator();
      retainedSizeAggregator.setTotalSize(calcSizes ?
        snapshot.getSizeCalculator().getRetainedSize(objectSet) : 1L);

      // The Description column is fixed and sorts by generation name, ignoring case, because the
      // comparator is built with sortByTimestamp false.
      addFixedColumn(new ColumnBuilder<>("Description", new GenerationComparator(false), new GenerationNameCell()));

      addColumn(new ColumnBuilder<TreeNode>(
        "Objects",
        new ObjectCountColumnComparator(), objectCountAggregator, "Number of objects"));

      addColumn(new ColumnBuilder<TreeNode>(
        "Shallow Size",
        new ShallowSizeColumnComparator(), shallowSizeAggregator, "Shallow size of objects (in bytes)"));

      addColumn(new ColumnBuilder<TreeNode>(
        "Retained Size",
        new RetainedSizeComparator(), retainedSizeAggregator, "Retained size of objects (in bytes)"));
    }

    /**
     * Without sizes there are no rows at all, leaving the table to its format-specific empty text.
     */
    protected @NotNull TreeNode[] getRootNodes() {
      if (!snapshot.isSizeAvailable()) {
        return TreeNode.EMPTY;
      } else {
        // group the object ids by their generation
        IntObjectMap<IdSet> gen2set = new IntObjectMap<IdSet>();
        IdIterator iterator = objectSet.idIterator();
        while(iterator.hasNext()) {
          int id = iterator.next();
          int g = snapshot.getGeneration(id);
          // Example: ids 7 and 9 in generation 2 and id 8 in generation 0 give two buckets, {2:
          // {7, 9}, 0: {8}}, and so two root rows.
          IdSet idSet = gen2set.get(g);
          if (idSet == null) {
            idSet = snapshot.createIdSet();
            gen2set.put(g, idSet);
          }
          idSet.mark(id);
        }

        final NodeCollector array = new NodeCollector();
        final SizeCalculator calculator = snapshot.getSizeCalculator();
        gen2set.forEachEntry((IntObjectProcedure<IdSet>) (generation, idSet) -> {
          array.add(() -> {
            // The node's data is the boxed generation index. Both trailing slots carry MIN_VALUE,
            // the marker the diff aggregators and filter treat as a missing value.
            return new TreeNode(
              generation,
              idSet.size(),
              calculator.getShallowSize(idSet),
              calculator.getRetainedSize(idSet),
              Long.MIN_VALUE,
              Long.MIN_VALUE
            );
          });
          return true;
        });

        return TreeNode.toArray(array.toList());
      }
    }

    @Override
    protected @NotNull Object[] getRootElements() {
      return getRootNodes();
    }
  }

  /**
   * Casts the node data to Integer; null data returns null, which the cell renderers check before
   * drawing.
   */
  static Integer getGeneration(final TreeNode node) {
    return (Integer) node.data;
  }

  private final class GenerationComparator implements NodeComparator  {
    public final boolean sortByTimestamp;

    public GenerationComparator(final boolean sortByTimestamp) {
      this.sortByTimestamp = sortByTimestamp;
    }

    /**
     * In timestamp mode each generation's GenerationRecordProto is looked up by index in the
     * record table. Otherwise names are compared ignoring case, so "old" sorts before "Young".
     */
    public int compareGenerations(final TreeNode node1, final TreeNode node2) {
      final int gen1 = getGeneration(node1);
      final int gen2 = getGeneration(node2);
      final SnapshotInfo info = snapshot.getInfo();
      final RecordTable records = info.getGenerationRecords();
      if (sortByTimestamp) {
        final GenerationRecordProto rec1 = (GenerationRecordProto) records.get(gen1);
        final GenerationRecordProto rec2 = (GenerationRecordProto) records.get(gen2);

        return NumberUtil.compare(rec1.getTimestampMs(), rec2.getTimestampMs());
      } else {
        return info.getGenerationName(gen1).compareToIgnoreCase(info.getGenerationName(gen2));
      }
    }

    @Override
    public int compare(Object o1, Object o2) {
      return compareGenerations((TreeNode)o1, (TreeNode)o2);
    }
  }

  /**
   * Renders a generation's timestamp text; rows with null data stay blank.
   */
  private final class GenerationTimestampCell extends ColumnRenderer<TreeNode>  {

    @Override
    protected void render(@NotNull CellData<? extends TreeNode> data)  {
      final Integer generation = getGeneration(data.value);
      if (generation != null) {
        setText(snapshot.getInfo().getGenerationTimestamp(generation));
      }
    }
  }

  private final class GenerationNameCell extends ColumnRenderer<TreeNode>  {
    @Override
    protected void render(@NotNull CellData<? extends TreeNode> data)  {
      final Integer generation = getGeneration(data.value);
      if (generation != null) {
        setText(snapshot.getInfo().getGenerationName(generation));
      }
    }
  }

  /**
   * A single option: grouping objects by generation.
   */
  private @NotNull List<GroupingOption> getGroupingOptions() {
    return List.of(new GroupingOption(MenuIcons.GROUP_BY_GENERATION, "Group objects by generation"));
  }

  private @Nullable GroupNode getSelectedGroup() {
    return treeModel.getSelectedGroup();
  }

  private @NotNull IdSet getObjectSet() {
    return objectSet;
  }
}
