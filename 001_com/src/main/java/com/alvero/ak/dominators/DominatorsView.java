/*
 * Builds a sortable table-tree of a heap snapshot's dominator tree, wrapped in a scroll pane. The
 * roots come from the dominator index's marked set, and a node's children are the objects the
 * dominator map lists as dominated by that node's object. The columns are Name, ordered by
 * NodeComparator, and Retained Size. The current selection is exposed to the rest of the UI
 * through context bindings. The model and the size comparator handle only RefEdge nodes and throw
 * UnsupportedOsException for any other Reference.
 */
package com.alvero.ak.dominators;

import com.alvero.actions.ExpandNodeAction;
import com.alvero.actions.MenuFactory;
import com.alvero.di.AppComponent2;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.allocation.ObjectId;
import com.alvero.alloc.RefEdge;
import com.alvero.alloc.Reference;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.ui.ActionInfo;
import com.alvero.ui.ActionKind;
import com.alvero.ui.FileChooserHelper;
import com.alvero.ui.SelectionDetails;
import com.alvero.ui.context.ComponentContextFactory;
import com.alvero.ui.context.PropertyKeys;
import com.alvero.export.ExportSection;
import com.alvero.ak.aa.dominator.DominatorIndex;
import com.alvero.ak.aa.dominator.RetainedSet;
import com.alvero.ak.table.Column;
import com.alvero.ak.table.DataView;
import com.alvero.ak.table.ObservedTree;
import com.alvero.ak.table.TableScrollPane;
import com.alvero.ak.table.ViewBuilder;
import com.alvero.ui.view.TreeComponentView;
import com.alvero.util2.MathUtils;
import com.alvero.util2.UnsupportedOsException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final public class DominatorsView implements TreeComponentView<Reference> {
  @NotNull private final JComponent component;
  @NotNull private final AppComponent2 project;
  @NotNull private final HeapSnapshot snapshot;
  /**
   * Supplies the dominator index used by the model, the retained sizes shown in the size column,
   * and the heap marker returned through the context.
   */
  @NotNull private final RetainedSet analysis;
  @NotNull private final DataView<Reference> tree;

  public DominatorsView(@NotNull AppComponent2 project, @NotNull HeapSnapshot snapshot, @NotNull RetainedSet analysis, @NotNull ExportSection exportSection, @NotNull String title) {
    this.project = project;
    this.snapshot = snapshot;
    this.analysis = analysis;

    // Sortable means the column comparators below decide the row order, and the cache is
    // registered in the project registry under the key "dominators".
    this.tree = new ViewBuilder<Reference>()
      .model(new DominatorTableModel())
      .title(title)
      .section(exportSection)
      .sortable()
      .cache(project.getRegistry(), "dominators")
      .build();

    JComponent scrollPane = new TableScrollPane(tree);
    // Each binding takes a method reference rather than a value, so the value is computed from
    // whatever is selected at the moment it is requested.
    ComponentContextFactory.bind(tree, PropertyKeys.SELECTED_REF_EDGE, this::getSelectedPathElement);
    ComponentContextFactory.bind(tree, PropertyKeys.SELECTED_OBJECT_ID, this::getSelectedPathInfo);
    ComponentContextFactory.bind(tree, PropertyKeys.SELECTION_DETAILS, this::getSelectedDetails);
    ComponentContextFactory.bind(tree, PropertyKeys.HELP_ACTIONS, this::getHelpText);
    ComponentContextFactory.bind(tree, PropertyKeys.HEAP_MARKER, this::getGraph);

    // The context menu comes from MenuFactory in EXPAND_SELECTED mode, so expand actions apply to
    // the selected rows.
    FileChooserHelper.attachActions(tree, MenuFactory.createSelectionMenu(project, ExpandNodeAction.ExpandMode.EXPAND_SELECTED));
    // The scroll pane, not the tree itself, is what getComponent hands out.
    component = scrollPane;
  }

  @Override
  @NotNull
  public JComponent getComponent() {
    return component;
  }

  @Override
  @NotNull
  public DataView<Reference> getTree() {
    return tree;
  }

  @Nullable
  private RefEdge getSelectedPathElement() {
    Object selected = tree.getSelectedValue();
    // Since instanceof is false for null, an empty selection also yields null.
    return selected instanceof RefEdge edge ? edge : null;
  }

  @Nullable
  private ObjectId getSelectedPathInfo() {
    Object selected = tree.getSelectedValue();
    if (selected instanceof RefEdge) {
      // The edge is resolved to an object index in the snapshot, the same way the model does,
      // before being wrapped as an ObjectId.
      return new ObjectId(OutgoingRefsView.resolveObjectIndex((RefEdge)selected, snapshot));
    } else {
      return null;
    }
  }

  @Nullable
  private SelectionDetails getSelectedDetails() {
    Object selected = tree.getSelectedValue();
    // Only selected nodes that implement DetailsProvider supply details, and a null selection
    // fails the instanceof test.
    if (!(selected instanceof DetailsProvider)) {
      return null;
    }
    return ((DetailsProvider)selected).getDetails();
  }

  @NotNull
  private List<ActionInfo> getHelpText() {
    return List.of(new ActionInfo(ActionKind.DOMINATORS, "Dominators - Biggest objects: view individual objects that retain most of memory"));
  }

  @NotNull
  private HeapMarker getGraph() {
    // Returns the marker held by the analysis, not the HeapSnapshot field of this view.
    return analysis.getSnapshot();
  }

  /**
   * Tree model that maps each RefEdge to an object index and walks the dominator map from that
   * index.
   */
  private final class DominatorTableModel extends ObservedTree {
    private DominatorTableModel() {
      // Reference.EMPTY is handed to the ObservedTree constructor.
      super(Reference.EMPTY);

      register(new Column<>("Name", new NodeComparator(snapshot), new NameRenderer(project.getThreadPool(), snapshot)));
      // Cells render sizes from analysis.getRetainedSize(), while sorting reads them through
      // snapshot.getRetainedSize() in RetainedSizeComparator.
      addColumn(new Column<>("Retained Size",
                                  new RetainedSizeComparator(),
                                  new GraphNode(snapshot, analysis.getRetainedSize(), true),
                                  "Retained size of objects (in bytes)")
      );
    }

    /**
     * Decides whether a node can be expanded, because hasChildren delegates here. It is true when
     * the dominator map reports that the node's object dominates others.
     */
    public boolean isIncluded(@NotNull Reference descriptor) {
      if (descriptor instanceof RefEdge) {
        int id = OutgoingRefsView.resolveObjectIndex((RefEdge)descriptor, snapshot);
        return analysis.getDominatorIndex().getDominatorMap().hasDominated(id);
      } else {
        throw new UnsupportedOsException(descriptor);
      }
    }

    @NotNull
    protected Reference[] getRootElements() {
      List<Reference> result = new ArrayList<>();
      // The marked set of the dominator index becomes the top level of the tree.
      ListHelper.addAll(result, analysis.getDominatorIndex().getMarkedSet().toArray());
      return Reference.toArray(result);
    }

    @NotNull
    public Reference[] getChildElements(@NotNull Reference descriptor) {
      List<Reference> result = new ArrayList<>();
      DominatorIndex dominatorIndex = analysis.getDominatorIndex();
      if (descriptor instanceof RefEdge) {
        int id = OutgoingRefsView.resolveObjectIndex((RefEdge)descriptor, snapshot);
        // The children of a node are the entries the dominator map returns from getDominated for
        // that node's object index.
        ListHelper.addAll(result, dominatorIndex.getDominatorMap().getDominated(id));
        return Reference.toArray(result);
      } else {
        throw new UnsupportedOsException(descriptor);
      }
    }

    @Override
    public boolean hasChildren(@NotNull Object o) {
      // A non-Reference argument fails the cast with ClassCastException before isIncluded runs.
      return isIncluded((Reference)o);
    }

    @Override
    @NotNull
    public Object[] getChildren(@NotNull Object o) {
      return getChildElements((Reference)o);
    }

    @Override
    @NotNull
    protected Object[] getRoots() {
      return getRootElements();
    }
  }

  /**
   * Raw Comparator used by the Retained Size column. compare casts both arguments to Reference and
   * orders them by retained size.
   */
  private final class RetainedSizeComparator implements Comparator {
    public int compareRetainedSize(Reference h1, Reference h2) {
      // For example, sizes 100 and 250 give a negative result, so the 100-byte object comes first
      // in ascending order.
      return MathUtils.compareLongs(getRetainedSize(h1), getRetainedSize(h2));
    }

    private long getRetainedSize(Object o) {
      if (o instanceof RefEdge) {
        int id = OutgoingRefsView.resolveObjectIndex((RefEdge)o, snapshot);
        // Sizes are looked up by resolved object index, so two edges that lead to the same object
        // compare as equal.
        return snapshot.getRetainedSize(id);
      } else {
        throw new UnsupportedOsException(o);
      }
    }

    @Override
    public int compare(Object h1, Object h2) {
      return compareRetainedSize((Reference)h1, (Reference)h2);
    }
  }
}
