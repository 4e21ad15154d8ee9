/*
 * Builds a single-column tree view over a CounterTreeProvider, places it in a scroll pane inside a
 * collapsible panel, and publishes the list of visible counter leaves through a ValueSubject. A
 * model listener recomputes that list after every change or addition, walking the tree depth-first
 * from the root. The optional hide-empty filter relies on each node's isEmpty, and both cell
 * renderers show a check box for visibility and mute the names of empty nodes. Popup actions
 * enable or disable all counters through the model and then reload the tree.
 */
package com.alvero.ak.counters;

import com.alvero.ak.action.MenuAction;
import com.alvero.ak.table.BooleanEditor;
import com.alvero.ak.table.CellState;
import com.alvero.ak.table.Column;
import com.alvero.ak.table.DataView;
import com.alvero.ak.table.ElementTree;
import com.alvero.ak.table.TableScrollPane;
import com.alvero.ak.table.ValueEditor;
import com.alvero.ak.table.ViewBuilder;
import com.alvero.ak.toggle.Collapsible;
import com.alvero.ak.toggle.CollapsiblePanel;
import com.alvero.chart.ChartModel;
import com.alvero.graph.ProfilingContext;
import com.alvero.protocol.generated.CounterRecordProto;
import com.alvero.rx.ValueSubject;
import com.alvero.ui.Dimens;
import com.alvero.ui.FileChooserHelper;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.IconSet;
import com.alvero.ui.Style;
import com.alvero.ui.context.ActionContext;
import com.alvero.util2.UnsupportedOsException;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CounterTreePanel {
  @NotNull
  private final CounterTreeProvider model;

  @NotNull
  private final DataView<LegendItem> tree;

  @NotNull
  private final CollapsiblePanel chartView = new CollapsiblePanel();

  /**
   * Starts as an empty list, so subscribers get a value before the first model change.
   */
  @NotNull
  private final ValueSubject<List<CounterLeafNode>> visibleNodes = ValueSubject.of(List.of());

  private boolean emptyHidden;

  public CounterTreePanel(@NotNull CounterTreeProvider model) {
    this.model = model;

    Column<LegendItem> column = new Column<>("Name",
      new NodeNameComparator(),
      new NodeRenderer());

    column.cellFactory = new NodeViewUpdater();

    tree = ViewBuilder.create()
      .withTreeSource(this.model)
      .withColumn(column)
      .build();

    // Local copy of the field; the listener below reaches the field through CounterTreePanel.this
    // because its own parameter is also named tree.
    DataView<LegendItem> tree = this.tree;
    tree.getHeader().setVisible(false);
    tree.setExpandIcon(IconSet.arrowRightIcon);
    tree.setCollapseIcon(IconSet.arrowBottomIcon);
    tree.setLinesVisible(false);
    tree.setAlternateRows(false);
    FileChooserHelper.setPopupActions(tree, createSelectionActions());

    TableScrollPane scroller = new TableScrollPane(tree);
    scroller.compact = true;
    tree.setPreferredScrollableViewportSize(new Dimension(Dimens.scaled(19.0), 0));

    this.model.addListener(new ElementTree.Listener<LegendItem>() {
      @Override
      public void onAfterChange(@NotNull ElementTree tree, @NotNull ElementTree.Change change) {
        // Fires after each change so subscribers to visibleNodes always see the tree's current
        // visible leaves.
        refreshVisibleNodes();
      }

      @Override
      public void onAdded(@NotNull ElementTree<LegendItem> tree, @NotNull LegendItem item) {
        CounterTreePanel.this.tree.repaint();
        refreshVisibleNodes();
      }
    });

    GridBuilder builder = new GridBuilder(1);
    builder.addNarrow(scroller);
    builder.layoutInto(chartView);
  }

  public boolean isEmptyHidden() {
    return emptyHidden;
  }

  public void setEmptyHidden(boolean emptyHidden) {
    this.emptyHidden = emptyHidden;
    // When emptyHidden is false every node passes; when true only non-empty nodes pass. Group
    // nodes answer from their cached emptiness.
    tree.applyFilter(node -> !this.emptyHidden || !node.isEmpty());
  }

  @NotNull
  private List<? extends MenuAction> createSelectionActions() {
    return List.of(
      new SelectionAction("Select All{S}", true),
      new SelectionAction("Unselect All{U}", false));
  }

  @NotNull
  public DataView<LegendItem> getTree() {
    return tree;
  }

  @NotNull
  public ValueSubject<List<CounterLeafNode>> getVisibleNodes() {
    return visibleNodes;
  }

  /**
   * Depth-first in model child order: returns the first visible leaf under node, or null for null
   * input, a hidden leaf or a group with no visible leaf.
   */
  @Nullable
  public CounterLeafNode findVisibleNode(@Nullable LegendItem node) {
    if (node instanceof CounterLeafNode) {
      CounterLeafNode leaf = (CounterLeafNode)node;
      return leaf.isVisible() ? leaf : null;
    }

    if (node instanceof CounterGroupNode) {
      for (LegendItem child : model.getChildren(node)) {
        CounterLeafNode visibleChild = findVisibleNode(child);
        if (visibleChild != null) {
          return visibleChild;
        }
      }
    }

    return null;
  }

  @NotNull
  private List<CounterLeafNode> listVisibleNodes() {
    List<CounterLeafNode> result = new ArrayList<>();

    // Passing null asks the model for its top-level nodes.
    for (LegendItem node : model.getChildren(null)) {
      collectVisibleNodes(node, result);
    }

    return result;
  }

  private void collectVisibleNodes(@NotNull LegendItem node, @NotNull List<CounterLeafNode> result) {
    if (node instanceof CounterGroupNode) {
      for (LegendItem child : model.getChildren(node)) {
        collectVisibleNodes(child, result);
      }
    } else if (node instanceof CounterLeafNode) {
      if (node.isVisible()) {
        result.add((CounterLeafNode)node);
      }
    } else {
      // Any node that is neither a group nor a leaf stops the walk with this exception.
      throw new UnsupportedOsException(node);
    }
  }

  private void refreshVisibleNodes() {
    // Replaces the published list as a whole on each call.
    visibleNodes.update(listVisibleNodes());
  }

  @NotNull
  public ChartModel<ProfilingContext, CounterRecordProto> getRecordSource() {
    return model.getRecordSource();
  }

  @NotNull
  public <T extends JComponent & Collapsible> T getChartView() {
    // The cast is unchecked, so the caller's chosen T is not verified here; a wrong T only fails
    // where the caller uses the value.
    @SuppressWarnings("unchecked") T panel = (T)chartView;
    return panel;
  }

  @NotNull
  private static String getNodeName(@NotNull LegendItem node) {
    if (node instanceof CounterGroupNode) {
      return ((CounterGroupNode)node).getName();
    } else if (node instanceof CounterLeafNode) {
      return ((CounterLeafNode)node).getName();
    } else {
      throw new UnsupportedOsException(node);
    }
  }

  @NotNull
  private static Style getNodeStyle(@NotNull LegendItem node) {
    return node.isEmpty() ? Style.MUTED_TEXT : Style.PLAIN_TEXT;
  }

  /**
   * Uses String.compareTo, so ordering is case-sensitive: "Zeta" sorts before "alpha".
   */
  private static class NodeNameComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
      return compareByName((LegendItem)o1, (LegendItem)o2);
    }

    public int compareByName(LegendItem node1, LegendItem node2) {
      return getNodeName(node1).compareTo(getNodeName(node2));
    }
  }

  private static class NodeRenderer extends ValueEditor<LegendItem> {
    @Override
    protected void applyValue(@NotNull CellState<? extends LegendItem> cell) {
      LegendItem node = cell.value;
      // The check box shows visibility; getNodeStyle mutes the name of an empty node.
      checkBox.setSelected(node.isVisible());
      input.setStyledText(getNodeName(node), getNodeStyle(node));
    }
  }

  /**
   * Draws a node the same way as NodeRenderer, so a cell looks alike whichever path updates it.
   */
  private static class NodeViewUpdater extends BooleanEditor {
    protected void updateItem(@NotNull LegendItem node) {
      checkBox.setSelected(node.isVisible());
      input.setStyledText(getNodeName(node), getNodeStyle(node));
    }

    @Override
    protected void updateValue(@NotNull Object o) {
      updateItem((LegendItem)o);
    }
  }

  private final class SelectionAction extends MenuAction {
    private final boolean selected;

    public SelectionAction(@NotNull String text, boolean selected) {
      super();
      this.selected = selected;
      setText(text);
    }

    @Override
    public void performAction(@NotNull ActionContext actionContext) {
      model.setAllEnabled(selected);
      // Reloaded after the model change so every check box shows the new enabled state.
      tree.reloadItems();
    }
  }
}
