/*
 * Shows a fixed set of heap objects as a tree table that groups them by their position in the
 * dominator tree, one level deeper per expansion. The constructor stores the object ids and their
 * summed retained size once. Every path row then refers to a start/end slice of that array plus a
 * depth. computeChildren builds rows on demand: it splits a slice with MergedPaths, lists
 * per-class groups, or asks DominatorFinder for entries. A popup action opens the dominators of
 * the selected slice in a new tab, and context keys expose the selected class, a descriptor and
 * the ids.
 */
package com.alvero.ae.ae.comparison;

import com.alvero.actions.MenuFactory;
import com.alvero.actions.SelectedObjectsClassAction;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.config.ClassName;
import com.alvero.injection.ServiceComponent;
import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.DominatorEntry;
import com.alvero.allocation.DominatorFinder;
import com.alvero.allocation.Heap;
import com.alvero.marker.MemPartMarker;
import com.alvero.support.Dialogs;
import com.alvero.support.Strings;
import com.alvero.support.UnexpectedValueException;
import com.alvero.support.ComponentSetup;
import com.alvero.ui.ActionBinder;
import com.alvero.ui.ActionResources;
import com.alvero.ui.Anchor;
import com.alvero.ui.DpiScale;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.IconSet;
import com.alvero.ui.MemoryView;
import com.alvero.ui.MessageItem;
import com.alvero.ui.ObjectDescriptor;
import com.alvero.ui.SelectionUtils;
import com.alvero.ui.TextStyle;
import com.alvero.ae.action.ActionGroup;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ActionContexts;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ae.inspect.ClassRowNode;
import com.alvero.ae.inspect.ObjectOrderComparator;
import com.alvero.ae.inspect.ObjectRow;
import com.alvero.ae.ae.comparison.MergedPaths.ClassNode;
import com.alvero.ae.ae.comparison.MergedPaths.PathGroup;
import com.alvero.ui.workspace.ActionTarget;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.ae.tree.ElementFilter;
import com.alvero.ui.tree.TreeModes;
import com.alvero.ae.tree.TreeTableBuilder;
import com.alvero.ae.tree.TableScrollPane;

import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import static com.alvero.actions.ExpandNodeAction.ExpandMode.EXPAND_SELECTED;
import static com.alvero.annotations.Preconditions.requireNonNull;

public final class MergedPathsPanel extends JPanel {
  /**
   * Message item returned under MenuKeys.HINTS for this table.
   */
  @NotNull public static final MessageItem mergedPathsTitle = new MessageItem(ActionResources.mergedPaths, "Merged paths");

  @NotNull private final ServiceComponent c;
  @NotNull private final Heap dominatorTree;
  /**
   * PathGroup start and end are indexes into this array, and the same array is handed to every
   * PathGroup, to MergedPaths and to the OBJECT_IDS context.
   */
  @NotNull private final int[] selectedObjects;

  @NotNull
  private final com.alvero.ae.tree.ActionGroup<ObjectRow> table;
  /**
   * Sum of the retained sizes of all selected objects. It is the root row's size and the bound
   * used to clamp estimated child sizes in buildChildren.
   */
  private final long totalRetainedSize;

  /**
   * Popup action that collects the objects dominating the selected slice at its depth and opens
   * them in a new memory view tab.
   */
  private final class SelectionDominatorsAction extends AppAction {
    SelectionDominatorsAction() {
      setDescription("View dominators of the selected objects in new tab");
    }

    @Nullable
    private MemPartMarker selectedDominators() {
      final ObjectRow item = getSelectedItem();
      if (item == null) {
        return null;
      }

      if (item.key instanceof PathGroup range) {
        // At depth 1, dominatorsOf would take no steps upward and would only mark the objects
        // themselves, so there is nothing to open.
        if (range.depth <= 1) {
          return null;
        }

        final MemPartMarker dominators = dominatorsOf(range);
        if (dominators.isEmpty()) {
          dominators.close();
          return null;
        }
        return dominators;
      }
      else {
        return null;
      }
    }

    @NotNull
    private MemPartMarker getDominators() {
      final MemPartMarker selectedObjects = requireNonNull(selectedDominators());
      return selectedObjects;
    }

    @Override
    public void perform(@NotNull ActionContext context) {
      // A fresh marker is built here; it is handed to the new MemoryView and not closed in this
      // method.
      final MemPartMarker dominators = getDominators();
      if (dominators.isEmpty()) {
        Dialogs.showInformationMessage("No objects to open");
        return;
      }

      SelectionUtils.markSelected(context);
      final ActionTarget target = context.get(MenuKeys.CONTEXT);
      target.getTabs().addTab("Dominators", new MemoryView(c, target.getSnapshot(), dominators, "Dominators of the selection in Merged paths"));
    }

    @Override
    public void prepare(@NotNull ActionContext context) {
      final MemPartMarker dominators = selectedDominators();
      setEnabled(dominators != null);

      final StringBuilder builder = new StringBuilder("Selection Dominators");
      if (dominators != null) {
        builder.append(": ");

        final ClassMetadata obj;
        final int firstId = dominators.first();
        // A dominator id can be a class rather than an instance, so it is resolved through
        // getClassById and labelled "class ".
        if (dominatorTree.isClassId(firstId)) {
          builder.append("class ");
          obj = dominatorTree.getClassById(firstId);
        }
        else {
          obj = requireNonNull(dominatorTree.getObjectById(firstId));
        }
        builder.append(Strings.truncate(obj.getDescriptor(), 50));
        // This marker only serves the label, so it is closed here; perform builds its own.
        dominators.close();
      }
      setName(builder.toString());
    }
  }

  /**
   * selectedObjects and totalRetainedSize must be assigned before DominatorTableModel is created,
   * because its constructor passes both to its columns.
   */
  public MergedPathsPanel(@NotNull ServiceComponent c,
                          @NotNull Heap dominatorTree,
                          @NotNull MemPartMarker parts) {
    super(new GridBagLayout());
    ComponentSetup.apply(this);

    this.c = c;
    this.dominatorTree = dominatorTree;
    selectedObjects = parts.toArray();
    totalRetainedSize = this.dominatorTree.getRetainedSizer().sumOf(selectedObjects);

    final DominatorTableModel dominatorTableModel = new DominatorTableModel(new ObjectFilter());
    table = new TreeTableBuilder<ObjectRow>()
      .from(dominatorTableModel)
      .setStyleName("Merged paths")
      .setBundle(c.getRegistry(), "merged-paths")
      .build();
    table.setSelectionStyle(TreeModes.DEFAULT);
    add(new TableScrollPane(table), new GridConstraints(0, 2, 2, 1, 1.0, 1.0, Anchor.CENTER, Fill.BOTH));

    final ActionGroup contextActions = new ActionGroup();
    // The menu's actions are copied in order, and a SelectionDominatorsAction is inserted right
    // after each SelectedObjectsClassAction so it sits next to that action in the popup.
    final var selectionActions = MenuFactory.buildMenuWithExtras(c, EXPAND_SELECTED);
    for (AppAction action : selectionActions.getActions()) {
      contextActions.add(action);
      if (action instanceof SelectedObjectsClassAction) {
        contextActions.add(new SelectionDominatorsAction());
      }
    }

    ActionBinder.bind(table, contextActions);
    // The registered suppliers read the table's selection when the context is queried, not at
    // registration time.
    ActionContexts.register(table, MenuKeys.SELECTED_PATH, this::getSelectedPath);
    ActionContexts.register(table, MenuKeys.HINTS, () -> List.of(mergedPathsTitle));
    ActionContexts.register(table, MenuKeys.DESCRIPTOR, this::createDescriptor);
    ActionContexts.register(table, MenuKeys.OBJECT_IDS, this::getObjectIds);
  }

  @NotNull
  private MemPartMarker dominatorsOf(@NotNull PathGroup range) {
    final var dominators = dominatorTree.newMarker();
    for (int idx = range.start; idx < range.end; idx++) {
      int c = selectedObjects[idx];
      for (int i = 0; i < range.depth - 1; i++) {
        c = dominatorTree.getDominatorOf(c);
        if (c == 0) break;
      }

      dominators.markIfInRange(c);
    }

    return dominators;
  }

  @Nullable
  private ClassName getSelectedPath() {
    final ObjectRow item = getSelectedItem();
    if (item == null) {
      return null;
    }

    if (item.key instanceof PathGroup n) {
      return n.isClassNode() ? null : n.getOwnerClass();
    }
    else if (item.key instanceof DominatorEntry n) {
      return n.getOwner().getClassName();
    }
    else {
      return null;
    }
  }

  @Nullable
  private ObjectDescriptor createDescriptor() {
    final ObjectRow item = getSelectedItem();
    if (item == null) {
      return null;
    }
    else if (item.key instanceof PathGroup group) {
      return new ObjectDescriptor() {
        @Override
        public String getTitle() {
          return group.isClassNode() ? "Objects" : "Accessible via '" + group.getOwnerClass().getFullName() + "'";
        }

        @Override
        public String getDescription() {
          return group.isClassNode() ? "Objects" : "Accessible via '" + group.getOwnerClass().getSimpleName() + "'";
        }

        @Override
        public void markObjects(@NotNull MemPartMarker marker) {
          for (int i = group.start; i < group.end; i++) {
            marker.mark(selectedObjects[i]);
          }
        }
      };
    }
    else {
      return null;
    }
  }

  @NotNull
  private int[] getObjectIds() {
    return selectedObjects;
  }

  private ObjectRow getSelectedItem() {
    return table.getSelected();
  }

  /**
   * Tree model for the table: a single root row, children built on demand, and four columns whose
   * renderers read the values stored in each ObjectRow by newElementArray, buildChildren and
   * toNodes.
   */
  private final class DominatorTableModel extends ClassRowNode {
    public DominatorTableModel(ElementFilter<ObjectRow> filter) {
      super(filter);

      final IconSet icons = c.getIcons();
      final TreeColumn<ObjectRow> name = new TreeColumn<ObjectRow>("Name", new ObjectOrderComparator(),
                                                                   new ObjectLabelRenderer<ObjectRow>(icons, true, dominatorTree) {
                                                                     @Override
                                                                     protected void configure(@NotNull com.alvero.ae.tree.ActionContext<? extends ObjectRow> context) {
                                                                       final ObjectRow row = context.value;
                                                                       final var node = row.key;
                                                                       // Dominator entries show an icon, an optional
                                                                       // statics prefix and the owning class. Every other
                                                                       // key is cast to PathGroup.
                                                                       if (node instanceof DominatorEntry entry) {
                                                                         appendIcon(icons.icon);
                                                                         appendGap(DpiScale.GAP);
                                                                         if (entry.isTopLevel()) {
                                                                           appendText("statics or constant pool of ", TextStyle.SECONDARY);
                                                                         }
                                                                         appendClass(entry.getOwner());
                                                                       }
                                                                       else {
                                                                         final PathGroup range = (PathGroup) node;
                                                                         // Special groups are tested in this order, and the
                                                                         // first match draws only a placeholder, so a group
                                                                         // with several of these flags gets the earliest
                                                                         // label.
                                                                         if (range.isGcRoot()) {
                                                                           appendPlaceholder("<Objects are GC roots>");
                                                                           return;
                                                                         }

                                                                         if (range.isMultiRetained()) {
                                                                           appendPlaceholder("<Retained from several objects simultaneously (don't have a dominator)>");
                                                                           return;
                                                                         }

                                                                         if (range.isFinalizable()) {
                                                                           appendPlaceholder("<Objects pending finalization>");
                                                                           return;
                                                                         }

                                                                         if (range.isUnreachable()) {
                                                                           appendPlaceholder("<Objects unreachable from GC roots>");
                                                                           return;
                                                                         }

                                                                         if (range.isAllObjects()) {
                                                                           appendPlaceholder("<All the objects>");
                                                                           return;
                                                                         }

                                                                         if (range.isByClass()) {
                                                                           appendPlaceholder("<Objects are retained by instances of several classes>");
                                                                           return;
                                                                         }

                                                                         if (range.isStatic()) {
                                                                           appendPlaceholder("<Static fields and constant pool entries>");
                                                                           return;
                                                                         }

                                                                         boolean displayIcon = true;
                                                                         // Rows under a by-class or static group drop the
                                                                         // icon; rows without a parent keep it.
                                                                         final ObjectRow parent = DominatorTableModel.this.getParent(row);
                                                                         if (parent != null) {
                                                                           final PathGroup r = (PathGroup) parent.key;
                                                                           displayIcon = !(r.isByClass() || r.isStatic());
                                                                         }

                                                                         if (displayIcon) {
                                                                           appendIcon(icons.icon);
                                                                           appendGap(DpiScale.GAP);
                                                                         }
                                                                         if (range.node.isStatic()) {
                                                                           appendText("statics or constant pool of ", TextStyle.SECONDARY);
                                                                         }

                                                                         super.configure(context);
                                                                       }
                                                                     }
                                                                   }
      );

      final CountColumn objects = new CountColumn() {
        @Override
        protected void applyTo(@NotNull ObjectRow o) {
          // Dominator entries and rows whose minValue is Long.MAX_VALUE leave the cell empty
          // instead of showing a count.
          if (o.key instanceof DominatorEntry || o.minValue == Long.MAX_VALUE) {
            return;
          }
          super.applyTo(o);
        }
      };
      objects.setCount(selectedObjects.length);

      final RetainedSizeColumn retained = new RetainedSizeColumn() {
        @Override
        protected void applyTo(@NotNull ObjectRow o) {
          if (o.key instanceof DominatorEntry) {
            return;
          }
          final long retainedSize = o.retainedSize;
          // A negative size marks an estimate, so -4096 is drawn as "≈ 4096".
          if (retainedSize < 0) {
            setPrefix("\u2248 ");
          }
          setValue(Math.abs(retainedSize));
          setTotal(totalSize);
        }
      };
      retained.setRetainedSize(totalRetainedSize);

      final CountColumn dominators = new CountColumn() {
        @Override
        protected void applyTo(@NotNull ObjectRow o) {
          if (o.key instanceof DominatorEntry) {
            return;
          }
          final long count = o.totalBytes;
          // This column reads totalBytes, which buildChildren fills with the dominator count;
          // zero or less leaves the cell blank.
          if (count > 0) {
            setValue(count);
          }
        }
      };

      addColumn(name);
      addColumn(new TreeColumn<ObjectRow>("Objects", new ObjectsCountComparator(), objects, "Number of target objects"));
      // Retained Size is the column the table starts sorted by.
      addSortedColumn(new TreeColumn<ObjectRow>("Retained Size", new BiggestObjectsPanel.RetainedSizeComparator(), retained, "Retained size of target objects (in bytes)"));
      addColumn(new TreeColumn<ObjectRow>("Dominators", new ObjectCountComparator(), dominators, """
        Number of dominators.
        To open the dominators, use 'Selection Dominators' action in popup menu."""));
    }

    @Override
    public boolean hasNoChildren(@NotNull ObjectRow row) {
      if (row.key instanceof PathGroup range) {
        if (range.isMultiRetained()) {
          return false;
        }

        if (range.isGcRoot() || range.isFinalizable() || range.isUnreachable()) {
          return true;
        }

        if (range.allReachable) {
          return true;
        }

        if (range.isStatic()) {
          return false;
        }

        final ObjectRow parent = getParent(row);
        if (parent == null) {
          return false;
        }

        if (parent.key instanceof PathGroup groupRange) {
          return groupRange.isByClass() || groupRange.isStatic();
        }
        else {
          return false;
        }
      }

      if (row.key instanceof DominatorEntry entry) {
        // Dominator entries carry their own child list from DominatorFinder.
        return entry.children.isEmpty();
      }

      // Only PathGroup and DominatorEntry keys are ever created, so any other key is rejected.
      throw new UnexpectedValueException(row.key);
    }

    @NotNull
    @Override
    protected ObjectRow[] newElementArray() {
      // The root spans indexes 0 to length of the whole array at depth 1. Its count is the number
      // of objects, and both size arguments are the total.
      PathGroup node = new PathGroup(dominatorTree, selectedObjects, MergedPaths.ALL_NODE, 0, selectedObjects.length, 1);
      //noinspection UnnecessaryLocalVariable
      ObjectRow root = new ObjectRow(node, selectedObjects.length, totalRetainedSize, totalRetainedSize, 0, 0);
      return new ObjectRow[]{root};
    }

    @NotNull
    @Override
    protected ObjectRow[] computeChildren(@NotNull ObjectRow row) {
      final ObjectRow[] childRows;
      // hasNoChildren is checked first, so leaf rows never reach the PathGroup cast or
      // MergedPaths.
      if (hasNoChildren(row)) {
        childRows = ObjectRow.EMPTY_ROWS;
      }
      else if (row.key instanceof DominatorEntry entry) {
        childRows = toNodes(entry.children);
      }
      else {
        childRows = buildChildren(((PathGroup) row.key));
      }
      return childRows;
    }
  }

  private ObjectRow[] buildChildren(PathGroup range) {
    // Multi-retained objects have no single dominator. Each one is walked depth-2 steps up, one
    // fewer than in dominatorsOf (for example, one step at depth 3), and non-zero ids are marked.
    // DominatorFinder then receives all GC roots plus these keys and returns the entry rows.
    if (range.isMultiRetained()) {
      final MemPartMarker dominatorKeys = dominatorTree.newMarker();
      for (int i = range.start; i < range.end; i++) {
        int c = selectedObjects[i];
        for (int j = 0; j < range.depth - 2; j++) {
          c = dominatorTree.getDominatorOf(c);
          if (c == 0) break;
        }

        if (c != 0) {
          dominatorKeys.mark(c);
        }
      }
      final MemPartMarker gcRoots = dominatorTree.newMarker();
      gcRoots.markAll(dominatorTree.getRootIds());
      final var entries = DominatorFinder.findDominators(gcRoots, dominatorKeys, dominatorTree);
      return toNodes(entries);
    }

    // By-class and static groups expand into one row per ClassNode. Each child has an empty slice
    // (0 to 0, depth 0) and the numeric arguments Long.MAX_VALUE, 0 and -1, and hasNoChildren
    // treats it as a leaf because of its parent.
    if (range.isByClass()) {
      final ClassNode[] groups = requireNonNull(range.node.nodes);

      final ObjectRow[] readyNodes = new ObjectRow[groups.length];
      for (int i = 0; i < readyNodes.length; i++) {
        //noinspection UnnecessaryLocalVariable
        PathGroup child = new PathGroup(dominatorTree, selectedObjects, groups[i], 0, 0, 0);
        readyNodes[i] = new ObjectRow(child, Long.MAX_VALUE, 0, -1, 0, 0);
      }
      return readyNodes;
    }
    else if (range.isStatic()) {
      final ClassNode[] groups = requireNonNull(range.node.staticNodes);

      final ObjectRow[] readyNodes = new ObjectRow[groups.length];
      for (int i = 0; i < readyNodes.length; i++) {
        //noinspection UnnecessaryLocalVariable
        PathGroup child = new PathGroup(dominatorTree, selectedObjects, groups[i], 0, 0, 0);
        readyNodes[i] = new ObjectRow(child, Long.MAX_VALUE, 0, -1, 0, 0);
      }
      return readyNodes;
    }

    // An empty slice has nothing to split.
    if (range.start == range.end) {
      return ObjectRow.EMPTY_ROWS;
    }

    // MergedPaths splits this slice into the groups of the next level.
    final MergedPaths group = new MergedPaths(selectedObjects, dominatorTree, range);
    final PathGroup[] ranges = group.getGroups();

    final ArrayList<ObjectRow> nodesList = new ArrayList<>(ranges.length);
    for (PathGroup next : ranges) {
      if (next.end == next.start) {
        continue;
      }

      int dominators;
      // try-with-resources closes the temporary marker once its cardinality has been read.
      try (MemPartMarker obj = dominatorsOf(next)) {
        dominators = obj.getCardinality();
      }
      //noinspection UnnecessaryLocalVariable
      final ObjectRow node = new ObjectRow(next, next.end - next.start, 0, Math.max(next.retainedSize, -totalRetainedSize), dominators, 0);
      nodesList.add(node);
    }
    return ObjectRow.toArray(nodesList);
  }

  private ObjectRow[] toNodes(ArrayList<DominatorEntry> entries) {
    // Entries get all-zero numbers; ObjectFilter keeps them by key type alone.
    final ObjectRow[] childsNodes = new ObjectRow[entries.size()];
    for (int i = 0; i < entries.size(); i++) {
      childsNodes[i] = new ObjectRow(entries.get(i), 0, 0, 0, 0, 0);
    }
    return childsNodes;
  }

  /**
   * Hides path rows with nothing to show. By Java precedence, a row passes when minValue != 0, or
   * maxValue is set and non-zero, or referenceCount is set and non-zero, where Long.MIN_VALUE
   * counts as unset. A row with minValue 0, maxValue Long.MIN_VALUE and referenceCount 0 is
   * dropped.
   */
  private static final class ObjectFilter implements ElementFilter<ObjectRow> {
    @Override
    public boolean accept(@NotNull ObjectRow obj) {
      if (obj.key instanceof DominatorEntry) {
        return true;
      }
      return obj.minValue != 0 || obj.maxValue != Long.MIN_VALUE && obj.maxValue != 0 || obj.referenceCount != Long.MIN_VALUE && obj.referenceCount != 0;
    }
  }
}
