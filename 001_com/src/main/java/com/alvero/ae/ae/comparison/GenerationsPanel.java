/*
 * Shows a set of heap objects grouped by the generation each one belongs to, as a sortable tree
 * table. GenerationRootNode defines the description, time-frame, count, shallow size and retained
 * size columns. Its getClasses splits the object set into one marker per generation and computes
 * each generation's row in a parallel task. The constructor picks a note for the snapshot format,
 * builds the table around the root node and wraps it in a scroll pane with a popup menu. It also
 * sets up an ExpandProvider whose target selects one generation's objects, and registers the group
 * options, the current target and the object set as action contexts.
 */
package com.alvero.ae.ae.comparison;

import app.hash.IntObjectMap;

import com.alvero.actions.MenuFactory;
import com.alvero.actions.ExpandNodeAction.ExpandMode;
import com.alvero.ui.context.ActionContexts;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ae.tabs.TreeDataSource;
import com.alvero.ae.inspect.ClassRowNode;
import com.alvero.ae.inspect.ObjectRow;
import com.alvero.ae.inspect.RowComparator;
import com.alvero.ae.tree.ActionContext;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.ae.tree.SortOrder;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.ae.tree.TableScrollPane;
import com.alvero.ae.tree.TreeTableBuilder;
import com.alvero.allocation.Heap;
import com.alvero.allocation.SizeCalculator;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.injection.ServiceComponent;
import com.alvero.marker.BitIterator;
import com.alvero.marker.MemPartMarker;
import com.alvero.protocol.generated.GenerationRecordProto;
import com.alvero.snapshot.GenerationTable;
import com.alvero.snapshot.ProfileData;
import com.alvero.support.Utils;
import com.alvero.ui.ActionResources;
import com.alvero.ui.Anchor;
import com.alvero.ui.ElementBuilder;
import com.alvero.ui.ExpandProvider;
import com.alvero.ui.ExpandTarget;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.MessageItem;
import com.alvero.ui.PopupMenus;

import java.awt.GridBagLayout;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

public final class GenerationsPanel extends JPanel implements TreeDataSource<ObjectRow> {
  @NotNull
  public static final String HPROF_NO_GENERATIONS_NOTE = "HPROF snapshots do not contain information about object generations";

  @NotNull
  public static final String PHD_NO_GENERATIONS_NOTE = "Portable Heap Dumps do not contain information about object generations";

  /**
   * Supplies generations, profile data, size calculation and new markers; the inner columns and
   * comparators all read it.
   */
  @NotNull
  final Heap snapshot;
  @NotNull
  private final ExpandProvider<ObjectRow> childProvider;
  @NotNull
  private final ActionGroup<ObjectRow> generationTree;
  /**
   * The objects being grouped; both getClasses and every expand target iterate over it.
   */
  @NotNull
  final MemPartMarker objectSet;

  /**
   * Its constructor reads snapshot and objectSet from the enclosing panel, so it can only be
   * created after both fields are assigned.
   */
  private final class GenerationRootNode extends ClassRowNode {

    public GenerationRootNode() {
      super(null);

      CountColumn countColumn = new CountColumn();
      // The total count is the cardinality of the whole set, which equals the sum of all
      // generation rows because each object goes into exactly one generation marker.
      countColumn.setCount(objectSet.getCardinality());

      boolean generations = snapshot.hasGenerations();

      ShallowSizeColumn shallowRenderer = new ShallowSizeColumn();
      // Without generations getClasses returns no rows, so the sizes of the whole set are not
      // computed and 1 is set instead.
      shallowRenderer.setShallowSize(generations ? snapshot.sizeCalculator().sizeOf(objectSet) : 1);

      RetainedSizeColumn retainedRenderer = new RetainedSizeColumn();
      retainedRenderer.setRetainedSize(generations ? snapshot.sizeCalculator().sizeOfSelection(objectSet) : 1);

      // Both sortable columns use GenerationComparator: Time Frame orders by record timestamp and
      // starts ascending, while Description orders by generation name.
      addSortedColumn(new TreeColumn<>("Description", new GenerationComparator(false), new DescriptionColumn()));
      addSortedColumn(new TreeColumn<>("Time Frame", new GenerationComparator(true), new TimeFrameColumn(), "Generation time frame")
          .withSortOrder(SortOrder.ASC));
      addColumn(new TreeColumn<ObjectRow>("Objects", new ObjectsCountComparator(), countColumn, "Number of objects"));
      addColumn(new TreeColumn<ObjectRow>("Shallow Size", new ShallowSizeComparator(), shallowRenderer, "Shallow size of objects (in bytes)"));
      addColumn(new TreeColumn<ObjectRow>("Retained Size", new RetainedSizeComparator(), retainedRenderer, "Retained size of objects (in bytes)"));
    }

    @Override
    protected ObjectRow @NotNull [] newElementArray() {
      return getClasses();
    }

    protected ObjectRow @NotNull [] getClasses() {
      // Without generation data there is nothing to group by, so the table has no rows.
      if (!snapshot.hasGenerations()) {
        return ObjectRow.EMPTY_ROWS;
      }

      // Objects are split into one marker per generation, and each marker becomes one row.
      IntObjectMap<MemPartMarker> markers = new IntObjectMap<>();

      // Markers are created on the first object of each generation: objects 4, 7 and 9 in
      // generations 1, 2 and 1 give two markers, {4, 9} and {7}, and so two rows.
      for (BitIterator iterator = objectSet.iterator(); iterator.advance(); ) {
        int objectId = iterator.current();
        int generation = snapshot.getGeneration(objectId);
        MemPartMarker marker = markers.get(generation);
        if (marker == null) {
          marker = snapshot.newMarker();
          markers.put(generation, marker);
        }
        marker.mark(objectId);
      }

      // Each generation's sizes are computed in a separately submitted task, and awaitResults
      // collects the rows of all tasks before the array is built.
      ParallelExecutor<ObjectRow> executor = new ParallelExecutor<>();
      SizeCalculator sizes = snapshot.sizeCalculator();

      markers.forEachEntry((generation, marker) -> {
        // The generation number is the row key that getGeneration reads back, followed by the
        // marker's object count, shallow size and retained size.
        executor.submitCallable(() -> new ObjectRow(
            generation,
            marker.getCardinality(),
            sizes.sizeOf(marker),
            sizes.sizeOfSelection(marker),
            Long.MIN_VALUE,
            Long.MIN_VALUE));
        return true;
      });

      return ObjectRow.toArray(executor.awaitResults());
    }
  }

  @NotNull
  private List<MessageItem> groupOptions() {
    // This is the only grouping offered; the constructor registers it under GROUP_OPTIONS.
    return List.of(
        new MessageItem(ActionResources.generations, "Group objects by generation")
    );
  }

  private final class TimeFrameColumn extends ElementBuilder<ObjectRow> {
    @Override
    protected void configure(@NotNull ActionContext<? extends ObjectRow> context) {
      // A row with a null key leaves the cell text unset.
      Integer generation = getGeneration(context.value);
      if (generation != null) {
        setText(snapshot.getProfile().describeTimeFrame(generation));
      }
    }
  }

  private final class DescriptionColumn extends ElementBuilder<ObjectRow> {
    @Override
    protected void configure(@NotNull ActionContext<? extends ObjectRow> context) {
      // Same null handling as TimeFrameColumn, but the text is the profile's description of the
      // generation.
      Integer generation = getGeneration(context.value);
      if (generation != null) {
        setText(snapshot.getProfile().describeGeneration(generation));
      }
    }
  }

  /**
   * One class serves both sortable columns; byTimestamp chooses between timestamp order and
   * case-insensitive name order.
   */
  private final class GenerationComparator implements RowComparator {
    public final boolean byTimestamp;

    public GenerationComparator(boolean byTimestamp) {
      this.byTimestamp = byTimestamp;
    }

    @Override
    public int compare(ObjectRow v1, ObjectRow v2) {
      return compareGenerations(v1, v2);
    }

    public int compareGenerations(ObjectRow a, ObjectRow b) {
      int genA = getGeneration(a);
      int genB = getGeneration(b);
      ProfileData profile = snapshot.getProfile();
      GenerationTable generations = profile.getGenerations();

      if (byTimestamp) {
        GenerationRecordProto recA = generations.requireRecord(genA);
        GenerationRecordProto recB = generations.requireRecord(genB);
        return Utils.compareLong(recA.getTimestampMs(), recB.getTimestampMs());
      } else {
        // Names are compared ignoring case, so "Gen a" sorts before "gen B".
        return profile.describeGeneration(genA).compareToIgnoreCase(profile.describeGeneration(genB));
      }
    }
  }

  public GenerationsPanel(@NotNull ServiceComponent sc, @NotNull Heap snapshot, @NotNull MemPartMarker objectSet) {
    super(new GridBagLayout());
    // Both fields have to be set before the GenerationRootNode below is constructed, because its
    // constructor reads them.
    this.snapshot = snapshot;
    this.objectSet = objectSet;
    String generationsNote = null;
    ProfileData profile = snapshot.getProfile();

    // HPROF and PHD profiles get their own note, and any other profile falls back to the generic
    // text, so the note passed to setName is never null.
    if (profile.isHprofVanilla()) {
      generationsNote = HPROF_NO_GENERATIONS_NOTE;
    } else if (profile.isPhd()) {
      generationsNote = PHD_NO_GENERATIONS_NOTE;
    }

    if (generationsNote == null) {
      generationsNote = "This snapshot does not contain information about object generations";
    }

    generationTree = new TreeTableBuilder<ObjectRow>()
        .from(new GenerationRootNode())
        .setName(generationsNote)
        .setStyleName("Generations")
        .expand()
        .setSelectable(false)
        .setBundle(sc.getRegistry(), "generations")
        .build();

    add(new TableScrollPane(generationTree), new GridConstraints(0, 0, 1, 1, 1.0, 1.0, Anchor.CENTER, Fill.BOTH));

    PopupMenus.attach(generationTree, MenuFactory.buildMenuWithExtras(sc, ExpandMode.NO_EXPAND_FOR_A_LIST));

    // Created after generationTree because the provider is built around the tree; getSelectedNode
    // reads its current target.
    childProvider = new ExpandProvider<ObjectRow>(generationTree) {
      @Override
      protected ExpandTarget targetFor(ObjectRow pn) {
        // The generation is read once, when the target is created, and captured by the methods
        // below.
        Integer generation = getGeneration(pn);
        return new ExpandTarget() {
          @Override
          public String getTitle() {
            return "Generation '" + profile.describeGeneration(generation) + "'";
          }

          @Override
          public String getDescription() {
            return "Generation '" + profile.describeGeneration(generation) + "'";
          }

          @Override
          public void markMembers(@NotNull MemPartMarker marker) {
            for (BitIterator iterator = objectSet.iterator(); iterator.advance(); ) {
              int objectId = iterator.current();
              // Members are selected by comparing each object's generation with the row's key, the
              // same key used to group rows in getClasses.
              if (snapshot.getGeneration(objectId) == generation) {
                marker.mark(objectId);
              }
            }
          }
        };
      }
    };

    // Each supplier is registered on this panel under its key, giving the single grouping option,
    // the target for the current row, or the full object set.
    ActionContexts.register(this, MenuKeys.GROUP_OPTIONS, this::groupOptions);
    ActionContexts.register(this, MenuKeys.SELECTED_NODE, this::getSelectedNode);
    ActionContexts.register(this, MenuKeys.MARKER, this::getObjectSet);
  }

  @Nullable
  private ExpandTarget getSelectedNode() {
    // Null when the provider has no current target.
    return childProvider.currentTarget();
  }

  @NotNull
  private MemPartMarker getObjectSet() {
    return objectSet;
  }

  @Override
  @NotNull
  public JComponent asComponent() {
    return this;
  }

  @Override
  @NotNull
  public ActionGroup<ObjectRow> getTable() {
    return generationTree;
  }

  /**
   * These methods are aliases of asComponent and getTable.
   */
  @NotNull
  public JComponent getComponent() { return asComponent(); }

  @NotNull
  public ActionGroup<ObjectRow> getTreeModel() { return getTable(); }

  /**
   * Row keys in this view are generation numbers; a null key returns null, and a key of another
   * type throws ClassCastException.
   */
  static Integer getGeneration(ObjectRow pn) {
    return (Integer) pn.key;
  }
}
