/*
 * Shows a tree of class indices, which is built by following snapshot.getClassInstanceSize as a
 * link from one index to the next until it returns 0. The single root is the last non-zero index
 * on the chain that starts at rootIndex. Each node's children are the chain member that links to
 * it, or, if none does, the classes of the marked objects that link to it. After the table is
 * built, selectRoot finds the rootIndex node, expands to it and selects it. The table also
 * supplies the selected class, a class-hierarchy link, a mark action and the marked object set to
 * context lookups.
 */
package com.alvero.ak.dominators;

import com.alvero.actions.ExpandNodeAction;
import com.alvero.actions.MenuFactory;
import com.alvero.alloc.ClassName;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.core.snapshot.BitMarkerIterator;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.di.AppComponent2;
import com.alvero.reference.ClassRef;
import com.alvero.ui.ActionInfo;
import com.alvero.ui.ActionKind;
import com.alvero.ui.ClassNameDecorator;
import com.alvero.ui.ColumnHtmlRenderer;
import com.alvero.ui.Dimens;
import com.alvero.ui.FileChooserHelper;
import com.alvero.ui.IconSet;
import com.alvero.ui.MarkAction;
import com.alvero.ui.Style;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.context.ComponentContextFactory;
import com.alvero.ui.context.PropertyKeys;
import com.alvero.export.ExportSection;
import com.alvero.ui.overview.TableViewProvider;
import com.alvero.ak.table.CellState;
import com.alvero.ak.table.Column;
import com.alvero.ak.table.DataView;
import com.alvero.ak.table.ObservedTree;
import com.alvero.ak.table.TableScrollPane;
import com.alvero.ak.table.TreeWalker;
import com.alvero.ak.table.ViewBuilder;
import com.alvero.util2.FileFilterSelection;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DominatorView implements TableViewProvider<DominatorView.DominatorNode> {
  private final JComponent view;
  @NotNull private final DataView<DominatorNode> table;
  @NotNull private final HeapSnapshot snapshot;
  private final int rootIndex;
  /**
   * Holds what classesOf returns for the marked objects. These indices are the candidates for
   * children that are not on the root chain.
   */
  private final int[] dominators;
  @NotNull private final HeapMarker marks;
  @Nullable private final ClassNameDecorator listener;
  @NotNull private final IconSet settings;

  public DominatorView(@NotNull final AppComponent2 di,
                       @NotNull final HeapSnapshot heapSnapshot,
                       final int index,
                       @NotNull final HeapMarker markers,
                       @NotNull final ExportSection context,
                       @Nullable final ClassNameDecorator listener,
                       String hint) {
    settings = di.getThreadPool();
    snapshot = heapSnapshot;
    rootIndex = index;
    marks = markers;
    this.listener = listener;

    // This must run before the table is built, because the model's child lookups read this array.
    dominators = snapshot.classesOf(marks).toArray();

    table = new ViewBuilder<DominatorNode>()
                    .model(new DominatorRows())
                    .emptyText(hint)
                    .exportSection(context)
                    .asTree()
                    .stateKey(
                            di.getRegistry(), "dominators"
                    )
                    .build();
    TableScrollPane scroll = new TableScrollPane(table);

    // These suppliers are registered on the table itself, so they answer lookups made from the
    // table component.
    ComponentContextFactory.register(table, PropertyKeys.SELECTED_CLASS, this::getNodeDetails);
    ComponentContextFactory.register(table, PropertyKeys.RELATED_ACTIONS, this::getHierarchyLinks);
    ComponentContextFactory.register(table, PropertyKeys.MARK_ACTION, this::createMarkAction);
    ComponentContextFactory.register(table, PropertyKeys.OBJECT_SET, this::getFilter);

    FileChooserHelper.installMenu(table, MenuFactory.createSelectionMenu(di, ExpandNodeAction.ExpandMode.EXPAND_SELECTED));
    view = scroll;
    // This is called last, after the table exists, because it walks the table's root node.
    selectRoot();
  }

  @NotNull
  @Override
  public JComponent getView() {
    return view;
  }

  @NotNull
  @Override
  public DataView<DominatorNode> getTable() {
    return table;
  }

  private final class DominatorRows extends ObservedTree<DominatorNode> {
    private DominatorRows() {
      super(new DominatorNode[0]);
      addColumn(new Column<>("Name", (o1, o2) -> o1.getName().compareToIgnoreCase(o2.getName()),
                      new ColumnHtmlRenderer<DominatorNode>() {
                        @Override
                        protected void render(@NotNull final CellState<? extends DominatorNode> state) {
                          appendIcon(settings.classIcon);
                          appendGap(Dimens.SMALL_GAP);
                          final DominatorNode node = state.value;
                          // The node whose index equals rootIndex is drawn bold so the starting
                          // class stands out inside its chain.
                          appendStyled(node.getName(), node.index == rootIndex ? Style.BOLD_TEXT : Style.PLAIN_TEXT);
                          if (listener != null)
                            listener.decorate(this, snapshot, node.index);
                        }
                      }));
    }

    // true when neither the root's chain nor the marked classes contain a child of this node
    public boolean isDominated(@NotNull DominatorNode node) {
      // The two loops repeat the search in getChildren, so this returns true exactly when
      // getChildren would return an empty array. That agreement is what lets hasNoChildren use
      // this method without building the children.
      int go = node.index;

      for (int index = rootIndex; index != 0; index = snapshot.getClassInstanceSize(index)) {
        if (snapshot.getClassInstanceSize(index) == go)
          return false;
      }

      for (int data : dominators)
        if (snapshot.getClassInstanceSize(data) == go)
          return false;

      return true;
    }

    @NotNull
    protected DominatorNode[] rootPath() {
      // For example, if rootIndex is 7 and the links are 7→4, 4→2 and 2→0, the loop stops at 2,
      // and 2 becomes the only root. Its child is 4, and the child of 4 is 7.
      List<DominatorNode> paths = new ArrayList<>();
      int mid = rootIndex;

      while (true) {
        int data = snapshot.getClassInstanceSize(mid);
        if (data == 0)
          break;
        mid = data;
      }

      paths.add(new DominatorNode(snapshot, mid));
      return paths.toArray(new DominatorNode[0]);
    }

    @NotNull
    public DominatorNode[] getChildren(@NotNull DominatorNode node) {
      List<DominatorNode> children = new ArrayList<>();
      int mid = rootIndex;
      int go = node.index;

      // The chain is searched first, and only its first match is taken. A node on the chain
      // therefore gets exactly one child and never any marked classes.
      for (mid = rootIndex; mid != 0; mid = snapshot.getClassInstanceSize(mid)) {
        if (snapshot.getClassInstanceSize(mid) == go) {
          children.add(new DominatorNode(snapshot, mid));
          break;
        }
      }

      // Marked classes are consulted only when no chain member links to this node, which in
      // practice means the node at rootIndex or a node reached through marked classes.
      if (children.isEmpty()) {
        for (int path : dominators)
          if (snapshot.getClassInstanceSize(path) == go)
            children.add(new DominatorNode(snapshot, path));
      }

      return children.toArray(new DominatorNode[0]);
    }

    @Override
    public boolean hasNoChildren(@NotNull DominatorNode o) {
      return isDominated(o);
    }

    @NotNull
    @Override
    public Object[] getDefaultChildren(@NotNull DominatorNode row) {
      return getChildren(row);
    }

    @NotNull
    @Override
    protected DominatorNode[] getRootElements() {
      return rootPath();
    }
  }

  /**
   * The index is a class id, which is why the mark action compares it with getClassId of each
   * marked object.
   */
  public static final class DominatorNode {
    @NotNull private final HeapSnapshot snapshot;
    final int index;

    public DominatorNode(@NotNull HeapSnapshot snapshot, final int index) {
      this.snapshot = snapshot;
      this.index = index;
    }

    /**
     * getName returns the internal form of the class name and getClassName returns the Java form.
     * The mark action uses one in its title and the other in its description.
     */
    public String getName() {
      return getObjectInfo().getName().getInternalName();
    }

    public String getClassName() {
      return getObjectInfo().getName().toJavaName();
    }

    private ClassName getObjectInfo() {
      return snapshot.getClassInfo(index).getObjectInfo();
    }
  }

  private void selectRoot() {
    FileFilterSelection<DominatorNode> found = new FileFilterSelection<>();
    new TreeWalker(table.getRootNode()) {
      @Override
      protected boolean accept(@NotNull final Object row) {
        return visit((DominatorNode) row);
      }

      protected boolean visit(@NotNull final DominatorNode row) {
        // Only the node whose index equals rootIndex is recorded, and false is returned for it.
        if (row.index == rootIndex) {
          found.set(row);
          return false;
        }
        return true;
      }
    }.walkAll();

    final DominatorNode value = found.get();
    // If no node with rootIndex is found in the tree, the selection is left unchanged.
    if (value == null)
      return;
    table.expandTo(value);
    table.setSelectedValue(value);
    SwingUtils.ensureLeadRowVisible(table);
  }

  @Nullable
  private MarkAction createMarkAction() {
    final DominatorNode sel = table.getSelectedValue();
    if (sel == null)
      return null;
    return new MarkAction() {
      @Override
      public String getTitle() {
        return "Instances of '" + sel.getClassName() + "'";
      }

      @Override
      public String getDescription() {
        return "Instances of class '" + sel.getName() + "'";
      }

      @Override
      public void markObjects(@NotNull final HeapMarker m) {
        // Only objects in the marked set are considered, so the result is the marked instances of
        // the selected class, not every instance in the snapshot.
        for (final BitMarkerIterator it = marks.iterator(); it.next(); ) {
          final int child = it.current();
          if (sel.index == snapshot.getClassId(child))
            m.mark(child);
        }
        // After marking, the full marked set is recorded as the base of m.
        m.setBase(marks);
      }
    };
  }

  @NotNull
  private List<ActionInfo> getHierarchyLinks() {
    return List.of(new ActionInfo(ActionKind.CLASS_HIERARCHY, "Class hierarchy"));
  }


  @Nullable
  private ClassRef getNodeDetails() {
    final DominatorNode sel = table.getSelectedValue();
    // The ClassName from the node's class info is returned as the selected class reference, or
    // null when no row is selected.
    return sel == null ? null : sel.getObjectInfo().getName();
  }

  @NotNull
  private HeapMarker getFilter() {
    return marks;
  }
}
