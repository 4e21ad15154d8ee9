/*
 * Builds a Swing panel that groups a fixed set of selected heap objects by the objects that
 * dominate them and shows the groups as an expandable table tree. The constructor copies the
 * selection into objectIds once and computes its retained size. Every range node refers to a
 * half-open slice [startIndex, endIndex) of that array. The inner DominatorTreeModel builds the
 * root range, then asks computeChildren for child nodes as rows are expanded; computeChildren
 * splits a range via DominatorRanges or switches to DominatorNode children. Context providers and
 * the OpenDominatorsAction read the current table selection each time they are called, so they
 * follow the selected row rather than any stored state.
 */
package com.alvero.ak.aa.grouping;

import com.alvero.actions.ExpandNodeAction;
import com.alvero.actions.MenuFactory;
import com.alvero.actions.SelectedObjectsClassAction;
import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.DominatorNode;
import com.alvero.alloc.DominatorRoots;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.di.AppComponent2;
import com.alvero.reference.ClassRef;
import com.alvero.statistics.UsageStatistics;
import com.alvero.ui.ActionHelper;
import com.alvero.ui.ActionInfo;
import com.alvero.ui.ActionKind;
import com.alvero.ui.Dimens;
import com.alvero.ui.Fill;
import com.alvero.ui.FileChooserHelper;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.IconSet;
import com.alvero.ui.MarkProvider;
import com.alvero.ui.MemoryProfilingPanel;
import com.alvero.ui.Position;
import com.alvero.ui.Style;
import com.alvero.ui.TabbedWindow;
import com.alvero.ak.action.ActionGroup;
import com.alvero.ak.action.MenuAction;
import com.alvero.ak.arrayview.ObjectSample;
import com.alvero.ak.arrayview.ResultComparator;
import com.alvero.ak.arrayview.SampleSortModel;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ComponentContextFactory;
import com.alvero.ui.context.PropertyKeys;
import com.alvero.ak.table.CellState;
import com.alvero.ak.table.Column;
import com.alvero.ak.table.DataView;
import com.alvero.ak.table.Filter;
import com.alvero.ui.table.TableOption;
import com.alvero.ak.table.TableScrollPane;
import com.alvero.ak.table.ViewBuilder;
import com.alvero.util2.Checks;
import com.alvero.util2.Dialogs;
import com.alvero.support.StringUtils;
import com.alvero.util2.UnsupportedOsException;

import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The panel keeps objectIds, selectedSize and dominatorTree for its whole life; the model, the
 * renderers, the mark provider and the menu action all read these shared fields.
 */
public final class MergedPathsPanel extends JPanel {
  /**
   * Published through the ACTION_INFOS provider so context actions can tell which view they were
   * invoked from.
   */
  public static final @NotNull ActionInfo MERGED_PATHS = new ActionInfo(ActionKind.PATHS, "Merged paths");

  private final @NotNull AppComponent2 session;
  private final @NotNull HeapSnapshot dominatorTree;
  /**
   * The selection in the order ranges index into; every DominatorRange startIndex/endIndex pair is
   * an offset into this array, so it must not be reordered after construction.
   */
  private final @NotNull int[] objectIds;
  private final @NotNull DataView<ObjectSample> tree;
  /**
   * Retained size of the whole selection; it feeds the root row, the size column's scale and the
   * clamp on approximate child sizes.
   */
  private final long selectedSize;

  public MergedPathsPanel(@NotNull AppComponent2 session, @NotNull HeapSnapshot dominatorTree,
      @NotNull HeapMarker selection) {
    super(new GridBagLayout());
    UsageStatistics.recordEvent(this);

    this.session = session;
    this.dominatorTree = dominatorTree;
    // The marker is read once here; later changes to the passed HeapMarker do not change the
    // panel's object list.
    objectIds = selection.toArray();
    // Must be computed before the model is built, because createRootNodes and the size renderer
    // read selectedSize.
    selectedSize = this.dominatorTree.getRetainer().retainedSizeOf(objectIds);

    final DominatorTreeModel model = new DominatorTreeModel(new DominatorFilter());
    tree = new ViewBuilder<ObjectSample>().withModel(model).withTitle("Merged paths").withId(session.getRegistry(),
        "merged-paths").build();
    tree.setOption(TableOption.DEFAULT);

    final TableScrollPane pane = new TableScrollPane(tree);
    add(pane, new GridConstraints(0, 2, 2, 1, 1.0, 1.0, Position.CENTER, Fill.BOTH));

    final ActionGroup group = new ActionGroup();

    // Copies the standard selection menu and inserts OpenDominatorsAction directly after each
    // SelectedObjectsClassAction, so it sits beside the class action in the popup.
    for (final MenuAction action : MenuFactory.createSelectionMenu(session, ExpandNodeAction.ExpandMode.EXPAND_SELECTED)
        .getActions()) {
      group.add(action);

      if (action instanceof SelectedObjectsClassAction) {
        group.add(new OpenDominatorsAction());
      }
    }

    FileChooserHelper.attachActions(tree, group);

    // Each provider is a method reference, so its value is computed from whatever row is selected
    // at the moment the context asks for it.
    ComponentContextFactory.bindProvider(tree, PropertyKeys.CLASS_REF, this::getSelectedNode);
    ComponentContextFactory.bindProvider(tree, PropertyKeys.ACTION_INFOS, () -> List.of(MERGED_PATHS));
    ComponentContextFactory.bindProvider(tree, PropertyKeys.MARK_PROVIDER, this::createMarkProvider);
    ComponentContextFactory.bindProvider(tree, PropertyKeys.OBJECT_IDS, this::getObjectIds);
  }

  /**
   * Marks, for every object in the range's slice, its ancestor levels-1 steps up the dominator
   * chain. With levels 3, each object climbs two dominators; with levels 1 or less, the inner loop
   * does not run and the objects themselves are marked.
   */
  private @NotNull HeapMarker collectDominators(@NotNull DominatorRanges.DominatorRange range) {
    final HeapMarker result = dominatorTree.newMarkSet();
    final int levels = range.levels;

    for (int i = range.startIndex; i < range.endIndex; i++) {
      int objectId = objectIds[i];

      // Climb up the dominator chain to the range's depth
      for (int k = 0; k < levels - 1; k++) {
        objectId = dominatorTree.getDominator(objectId);

        // A dominator id of 0 ends the chain, so the climb stops there and 0 is what gets passed
        // to markIfInRange.
        if (objectId == 0) {
          break;
        }
      }

      // markIfInRange rather than mark, so an id the marker does not accept (such as the 0 that
      // ends a chain) is not added; the caller owns and must close the returned marker.
      result.markIfInRange(objectId);
    }

    return result;
  }

  /**
   * Supplies the CLASS_REF context value: none for the top selection range, the range's class for
   * other ranges, and the vertex class for a dominator-tree node.
   */
  private @Nullable ClassRef getSelectedNode() {
    final ObjectSample sample = getSelectedObject();

    if (sample == null) {
      return null;
    }

    if (sample.conn instanceof DominatorRanges.DominatorRange) {
      final DominatorRanges.DominatorRange range = (DominatorRanges.DominatorRange) sample.conn;

      if (range.isSelection()) {
        return null;
      } else {
        return range.classRef();
      }
    } else if (sample.conn instanceof DominatorNode) {
      return ((DominatorNode) sample.conn).getVertex().classRef();
    } else {
      return null;
    }
  }

  /**
   * Only range rows get a mark provider; dominator-tree rows and an empty selection yield null, so
   * marking actions have nothing to work on there.
   */
  private @Nullable MarkProvider createMarkProvider() {
    final ObjectSample sample = getSelectedObject();

    if (sample == null) {
      return null;
    }

    if (sample.conn instanceof DominatorRanges.DominatorRange) {
      final DominatorRanges.DominatorRange range = (DominatorRanges.DominatorRange) sample.conn;

      // The label uses the class's internal name and the description its Java name; the top
      // selection range is labelled simply "Objects".
      return new MarkProvider() {
        @Override
        public String getLabel() {
          return range.isSelection() ? "Objects" :"Accessible via '" + range.classRef().getInternalName() +
              "'";
        }

        @Override
        public String getDescription() {
          return range.isSelection() ? "Objects" : "Accessible via '" + range.classRef().toJavaName() + '\'';
        }

        @Override
        public void mark(final @NotNull HeapMarker markSet) {
          // Marks exactly the objects of this row's slice of objectIds, not their dominators.
          for (int i = range.startIndex; i < range.endIndex; i++) {
            markSet.mark(objectIds[i]);
          }
        }
      };
    } else {
      return null;
    }
  }

  /**
   * Returns the panel's own array rather than a copy, so callers of the OBJECT_IDS provider see
   * the same array the ranges index into.
   */
  private @NotNull int[] getObjectIds() {
    return objectIds;
  }

  private @Nullable ObjectSample getSelectedObject() {
    return tree.getSelectedElement();
  }

  /**
   * Tree model for the table: rows are ObjectSample values whose conn is either a
   * DominatorRanges.DominatorRange or a DominatorNode, and every renderer and method below
   * branches on that type.
   */
  private final class DominatorTreeModel extends SampleSortModel {
    public DominatorTreeModel(final Filter<ObjectSample> filter) {
      super(filter);

      final IconSet iconSet = session.getThreadPool();

      // The name renderer tests special range kinds in a fixed order and shows a note for the
      // first that matches; only an ordinary range reaches the icon logic and the default
      // rendering in super.fillCell.
      final Column<ObjectSample> nameColumn = new Column<>("Name", new ResultComparator(),
          new NameCellRenderer<>(iconSet, true, dominatorTree) {
            @Override
            protected void fillCell(final @NotNull CellState<? extends ObjectSample> cell) {
              final ObjectSample value = cell.value;

              // Dominator-tree rows show the object icon and the vertex, prefixed by a muted hint
              // when the node is marked direct.
              if (value.conn instanceof DominatorNode) {
                final DominatorNode node = (DominatorNode) value.conn;
                addIcon(iconSet.objectIcon);
                addGap(Dimens.GAP);

                if (node.isDirect()) {
                  addText("statics or constant pool of ", Style.MUTED_TEXT);
                }

                addValue(node.getVertex());
                return;
              }

              // Any conn that is not a DominatorNode is treated as a range here; another type
              // would fail this cast.
              final DominatorRanges.DominatorRange range = (DominatorRanges.DominatorRange) value.conn;

              if (range.isGcRoot()) {
                addNote("<Objects are GC roots>");
                return;
              }

              if (range.isMultiDominated()) {
                addNote("<Retained from several objects simultaneously (don't have a dominator)>");
                return;
              }

              if (range.isPendingFinalization()) {
                addNote("<Objects pending finalization>");
                return;
              }

              if (range.isUnreachable()) {
                addNote("<Objects unreachable from GC roots>");
                return;
              }

              if (range.isAllObjects()) {
                addNote("<All the objects>");
                return;
              }

              if (range.isRetainedByClasses()) {
                addNote("<Objects are retained by instances of several classes>");
                return;
              }

              if (range.isStaticFields()) {
                addNote("<Static fields and constant pool entries>");
                return;
              }

              boolean needObjectIcon = true;

              // Rows under a retained-by-classes or static-fields group are drawn without the
              // object icon; the parent's conn is cast to a range, so such a parent must hold a
              // range.
              final ObjectSample parent = (ObjectSample) getParent(value);

              if (parent != null) {
                final DominatorRanges.DominatorRange parentRange = (DominatorRanges.DominatorRange) parent.conn;

                if (parentRange.isRetainedByClasses() || parentRange.isStaticFields()) {
                  needObjectIcon = false;
                }
              }

              if (needObjectIcon) {
                addIcon(iconSet.objectIcon);
                addGap(Dimens.GAP);
              }

              // hasStatics on the range's owning ranges adds the same muted prefix used for direct
              // dominator nodes.
              if (range.ranges.hasStatics()) {
                addText("statics or constant pool of ", Style.MUTED_TEXT);
              }

              super.fillCell(cell);
            }
          });
      // Leaves the Objects cell blank for dominator-tree rows and for class or static slices,
      // which computeChildren creates with Integer.MAX_VALUE as the count.
      final ObjectCountColumn countRenderer = new ObjectCountColumn() {
        @Override
        protected void fillCell(final @NotNull ObjectSample value) {
          if (value.conn instanceof DominatorNode) {
            return;
          }

          if (value.count == Integer.MAX_VALUE) {
            return;
          }

          super.fillCell(value);
        }
      };

      // The column's scale is the full selection size, so each row's count is shown relative to
      // objectIds.length.
      countRenderer.setMaxCount(objectIds.length);

      final RetainedSizeColumn sizeRenderer = new RetainedSizeColumn() {
        @Override
        protected void fillCell(final @NotNull ObjectSample value) {
          if (value.conn instanceof DominatorNode) {
            return;
          }

          // A negative endOffset marks an approximate size: the cell shows its absolute value
          // after a "≈ " prefix. For example, -1000 is shown as ≈ 1000.
          final long size = value.endOffset;

          if (size < 0) {
            addPrefix("\u2248 ");
          }

          addNumber(Math.abs(size));
          addUnit(ctx);
        }
      };

      // Scales the retained-size column against the whole selection's retained size.
      sizeRenderer.setSize(selectedSize);

      // The Dominators column shows the depth value only when it is positive, so zero and negative
      // values leave the cell empty.
      final ObjectCountColumn dominatorsRenderer = new ObjectCountColumn() {
        @Override
        protected void fillCell(final @NotNull ObjectSample value) {
          if (value.conn instanceof DominatorNode) {
            return;
          }

          final int dominatorsCount = value.depth;

          if (dominatorsCount > 0) {
            addNumber(dominatorsCount);
          }
        }
      };

      addColumn(nameColumn);
      addColumn(new Column<>("Objects", new ObjectCountComparator(), countRenderer,
          "Number of target objects"));
      addSizeColumn(new Column<>("Retained Size", new SizeComparators.Retained(),
          sizeRenderer, "Retained size of target objects (in bytes)"));
      addColumn(new Column<>("Dominators", new DominatorCountComparator(), dominatorsRenderer,
          "Number of dominators.\nTo open the dominators, use 'Selection Dominators' action in popup menu."));
    }

    /**
     * For ranges: false for multi-dominated ranges, true for GC-root, pending-finalization,
     * unreachable and allRoots ranges, false for static fields, and otherwise true only when the
     * parent row is a retained-by-classes or static-fields range. For dominator-tree nodes: true
     * exactly when the node's child list is empty.
     */
    public boolean hasChildren(@NotNull ObjectSample sample) {
      if (sample.conn instanceof DominatorRanges.DominatorRange) {
        final DominatorRanges.DominatorRange node = (DominatorRanges.DominatorRange) sample.conn;

        if (node.isMultiDominated()) { // Multi-dominator node
          return false;
        }

        if (node.isGcRoot() || node.isPendingFinalization() || node.isUnreachable()) {
          return true;
        }

        if (node.allRoots) {
          return true;
        }

        if (node.isStaticFields()) {
          return false;
        }

        // A range with no parent row, or whose parent is a dominator-tree node, falls through to
        // false here.
        final ObjectSample parent = (ObjectSample) getParent(sample);

        if (parent == null) {
          return false;
        } else if (!(parent.conn instanceof DominatorRanges.DominatorRange)) {
          return false;
        }

        final DominatorRanges.DominatorRange parentRange = (DominatorRanges.DominatorRange) parent.conn;
        return parentRange.isRetainedByClasses() || parentRange.isStaticFields();
      } else if (sample.conn instanceof DominatorNode) {
        return ((DominatorNode) sample.conn).children.isEmpty();
      } else {
        // A conn of any other type is rejected by throwing with that conn.
        throw new UnsupportedOsException(sample.conn);
      }
    }

    /**
     * A single root row covering the whole selection, indices 0 to objectIds.length at level 1,
     * with the selection's count and its retained size passed twice.
     */
    protected @NotNull ObjectSample[] createRootNodes() {
      return new ObjectSample[] {
        new ObjectSample(
            new DominatorRanges.DominatorRange(dominatorTree, objectIds, DominatorRanges.ROOT, 0, objectIds.length, 1),
            objectIds.length, selectedSize, selectedSize, 0, 0)
      };
    }

    /**
     * When hasChildren is true this returns an empty array; otherwise dominator-tree rows map
     * their child list and range rows go through computeChildren.
     */
    protected @NotNull ObjectSample[] childrenOf(@NotNull ObjectSample sample) {
      if (hasChildren(sample)) {
        return ObjectSample.EMPTY;
      } else if (sample.conn instanceof DominatorNode) {
        final DominatorNode node = (DominatorNode) sample.conn;
        return toNodes(node.children);
      } else {
        return computeChildren((DominatorRanges.DominatorRange) sample.conn);
      }
    }

    /**
     * The table's acceptsNode and getChildren callbacks both route through hasChildren and
     * childrenOf, so any change to those two methods changes both.
     */
    @Override
    public boolean acceptsNode(final @NotNull Object node) {
      return hasChildren((ObjectSample) node);
    }

    @Override
    protected @NotNull Object[] getChildren(final @NotNull Object parent) {
      return childrenOf((ObjectSample) parent);
    }

    @Override
    protected @NotNull Object[] getRootElements() {
      return createRootNodes();
    }
  }

  /**
   * Produces child rows for a range in one of four ways, chosen by the range kind in this order:
   * multi-dominated, retained by classes, static fields, or an ordinary split.
   */
  private ObjectSample[] computeChildren(final DominatorRanges.DominatorRange range) {
    // Climbs levels-2 steps from each object, one step less than collectDominators. For levels 3
    // that is a single step, and chains that reach 0 are left out of set2.
    if (range.isMultiDominated()) {
      final HeapMarker set2 = dominatorTree.newMarkSet();
      final int levels = range.levels;

      for (int i = range.startIndex; i < range.endIndex; i++) {
        int vertexId = objectIds[i];

        for (int level = 0; level < levels - 2; level++) {
          vertexId = dominatorTree.getDominator(vertexId);

          if (vertexId == 0) {
            break;
          }
        }

        if (vertexId != 0) {
          set2.mark(vertexId);
        }
      }

      // set1 holds all sorted root ids; findDominatorRoots then works from those roots and the
      // climbed objects in set2, and its nodes become the children.
      final HeapMarker set1 = dominatorTree.newMarkSet();
      set1.markAll(dominatorTree.getSortedRootIds());
      return toNodes(DominatorRoots.findDominatorRoots(set1, set2, dominatorTree));
    } else if (range.isRetainedByClasses()) {
      // A retained-by-classes range must carry classSlices; a null array fails the check instead
      // of producing an empty list.
      final DominatorRanges.Slice[] slices = range.ranges.classSlices;

      if (slices == null) {
        Checks.fail();
      }

      final ObjectSample[] samples = new ObjectSample[slices.length];

      // Each slice becomes a row with zero indices and level, count Integer.MAX_VALUE and -1
      // passed as its size value, so the count renderer leaves these rows' cells empty.
      for (int i = 0; i < samples.length; i++) {
        samples[i] = new ObjectSample(new DominatorRanges.DominatorRange(dominatorTree, objectIds, slices[i], 0, 0,
            0),
            Integer.MAX_VALUE, 0, -1, 0, 0);
      }

      return samples;
    } else if (range.isStaticFields()) {
      final DominatorRanges.Slice[] slices = range.ranges.staticSlices;

      if (slices == null) {
        Checks.fail();
      }

      final ObjectSample[] samples = new ObjectSample[slices.length];

      for (int i = 0; i < samples.length; i++) {
        samples[i] = new ObjectSample(new DominatorRanges.DominatorRange(dominatorTree, objectIds, slices[i], 0, 0,
            0),
            Integer.MAX_VALUE, 0, -1, 0, 0);
      }

      return samples;
    } else {
      // An empty slice of objectIds has nothing to split, so it ends the recursion.
      if (range.startIndex == range.endIndex) {
        return ObjectSample.EMPTY;
      }

      // DominatorRanges splits the parent slice into sub-ranges of objectIds; the split ranges
      // keep indices into the same array.
      final DominatorRanges.DominatorRange[] ranges = new DominatorRanges(objectIds, dominatorTree,
          range).split();
      final ArrayList<ObjectSample> nodes = new ArrayList<>(ranges.length);

      for (final DominatorRanges.DominatorRange dominatorRange : ranges) {
        // Sub-ranges with no objects are dropped and get no row.
        if (dominatorRange.endIndex == dominatorRange.startIndex) {
          continue;
        }

        final int dominatorsCount;

        // The dominator marker is only needed for its size, so try-with-resources closes it right
        // away.
        try (final HeapMarker dominators = collectDominators(dominatorRange) ) {
          dominatorsCount = dominators.size();
        }

        // Count is the slice length. Max with -selectedSize keeps an approximate (negative) size
        // from showing more than the whole selection: with selectedSize 1000 and endOffset -1500
        // the row gets -1000 and shows ≈ 1000.
        nodes.add(new ObjectSample(dominatorRange, dominatorRange.endIndex - dominatorRange.startIndex,
            0, Math.max(dominatorRange.endOffset, -selectedSize), dominatorsCount, 0));
      }

      return ObjectSample.toArray(nodes);
    }
  }

  /**
   * Wraps each dominator node in a row with all numeric fields zero; the renderers leave the
   * numeric cells blank for such rows.
   */
  private ObjectSample[] toNodes(final ArrayList<DominatorNode> children) {
    final ObjectSample[] result = new ObjectSample[children.size()];

    for (int i = 0; i < children.size(); i++) {
      result[i] = new ObjectSample(children.get(i), 0, 0, 0, 0, 0);
    }

    return result;
  }

  /**
   * Keeps every dominator-tree row, and keeps a range row when at least one of its count, depth or
   * size is nonzero. Depth equal to Integer.MIN_VALUE and size equal to Long.MIN_VALUE count as
   * absent.
   */
  private static final class DominatorFilter implements Filter {
    public boolean matches(final @NotNull ObjectSample sample) {
      if (sample.conn instanceof DominatorNode) {
        return true;
      }

      return sample.count != 0 || (sample.depth != Integer.MIN_VALUE && sample.depth != 0) ||
          (sample.size != Long.MIN_VALUE && sample.size != 0);
    }

    @Override
    public boolean accept(@NotNull Object value) {
      return matches((ObjectSample) value);
    }
  }

  /**
   * Popup action that opens the selected range's dominators in a new tab; beforeAction enables it
   * and sets its text from the same computation that performAction repeats.
   */
  private final class OpenDominatorsAction extends MenuAction {
    private OpenDominatorsAction() {
      setShortDescription("View dominators of the selected objects in new tab");
    }

    /**
     * Returns null for no selection, a dominator-tree row, a range of level 1 or less, or an empty
     * result. Any marker it returns must be closed by the caller.
     */
    private @Nullable HeapMarker computeDominators() {
      final ObjectSample sample = getSelectedObject();

      if (sample == null) {
        return null;
      }

      if (!(sample.conn instanceof DominatorRanges.DominatorRange)) {
        return null;
      }

      final DominatorRanges.DominatorRange range = (DominatorRanges.DominatorRange) sample.conn;

      if (range.levels <= 1) {
        return null;
      }

      final HeapMarker dominators = collectDominators(range);

      // The empty marker is closed here because it is not handed back to the caller.
      if (dominators.isEmpty()) {
        dominators.close();
        return null;
      }

      return dominators;
    }

    /**
     * Recomputes from the current selection and fails the check if nothing is found; beforeAction
     * disables the action in that case.
     */
    private @NotNull HeapMarker requireDominators() {
      final HeapMarker dominators = computeDominators();

      if (dominators == null) {
        Checks.fail();
      }

      return dominators;
    }

    @Override
    public void performAction(final @NotNull ActionContext context) {
      final HeapMarker objects = requireDominators();

      if (objects.isEmpty()) {
        Dialogs.showProductInfo("No objects to open");
        return;
      }

      // The tab window comes from the action context; the new tab gets the dominator marker and
      // the session to build its own view.
      final TabbedWindow tabbedWindow = context.get(PropertyKeys.TAB_WINDOW);
      ActionHelper.prepareContext(context);
      tabbedWindow.addTab("Dominators",
          new MemoryProfilingPanel(session, tabbedWindow.getTabHost(), objects, "Dominators of the selection in Merged paths"));
    }

    /**
     * The text reads "Selection Dominators" alone when disabled, or adds the class of the first
     * dominator, shortened to 50 characters.
     */
    @Override
    public void beforeAction(final @NotNull ActionContext context) {
      final HeapMarker dominators = computeDominators();
      setEnabled(dominators != null);
      final StringBuilder builder = new StringBuilder("Selection Dominators");

      if (dominators != null) {
        builder.append(": ");
        final int id = dominators.first();
        final ClassInfo nodeClass;

        // When the first dominator is itself a class object, its own class info is used with a
        // "class " prefix; otherwise the class of the instance is used.
        if (dominatorTree.isClass(id)) {
          builder.append("class ");
          nodeClass = dominatorTree.getClassInfo(id);
        } else {
          nodeClass = dominatorTree.getClassInfoOf(id);
        }

        builder.append(StringUtils.shorten(nodeClass.getClassName(), 50));
        // This marker is only used to build the label, so it is closed here; performAction
        // computes a fresh one.
        dominators.close();
      }

      setText(builder.toString());
    }
  }
}
