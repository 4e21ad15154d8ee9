/*
 * Presents a CounterTree as a one-column checkbox tree and publishes the counter nodes whose
 * isVisible is true. The constructor builds and styles the tree table and registers a listener on
 * the source, so every change or addition rebuilds the published list by walking groups
 * recursively in tree order. setShowAll installs a row filter, two actions set every item visible
 * or hidden, and findVisibleNode finds the first visible counter under an item.
 */
package com.alvero.ae.columns;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.TableStyles;
import com.alvero.ui.DpiScale;
import com.alvero.ui.IconSet;
import com.alvero.ui.TextStyle;
import com.alvero.ae.action.AppAction;
import com.alvero.ae.chart.SamplesController;
import com.alvero.ui.context.ActionContext;
import com.alvero.ae.tree.AbstractListModel;
import com.alvero.ui.tree.CellValue;
import com.alvero.ui.tree.CheckboxCell;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.ui.tree.TreeStyle;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.ae.tree.TreeTableBuilder;
import com.alvero.ui.tree.ValueCell;
import com.alvero.ae.widget.Activatable;
import com.alvero.ae.widget.HideablePanel;
import com.alvero.support.UnexpectedValueException;
import com.alvero.rx.ObservableValue;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.protocol.generated.CounterRecordProto;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.JComponent;

/**
 * Allows to pick counters for chart preview.
 */
public final class SelectionPanel {

  public SelectionPanel(@NotNull CounterTree source) {
    this.source = source;

    // Rows sort by name, and the header is hidden below. ValueRenderer and the CheckboxListener
    // cell factory draw an item the same way: the checkbox comes from isVisible, and the label is
    // dimmed when hasChildren is true.
    TreeColumn<Item> column =
        new TreeColumn<>("Name", new NodeNameComparator(), new ValueRenderer());
    column.setCellFactory(new CheckboxListener());

    this.treeView = TreeTableBuilder.create().setSource(source).addColumn(column).build();

    treeView.getHeader().setVisible(false);
    treeView.setElements(IconSet.treeElements);
    treeView.setStyle(IconSet.treeStyle);
    treeView.setFilters(false);
    treeView.setVisibilityFilter(false);
    TableStyles.apply(treeView, createSelectionActions());

    TreeStyle style = new TreeStyle(treeView);
    style.fitViewport = true;
    treeView.setPreferredScrollableViewportSize(new Dimension(DpiScale.scale(19.0), 0));

    // Keeps selectedCounters in step with the model; an added element also repaints the tree
    // before the list is rebuilt.
    source.addListener(
        new AbstractListModel.TreeListener<Item>() {
          @Override
          public void afterChange(
              @NotNull AbstractListModel<Item> model, @NotNull AbstractListModel.ChangeType change) {
            refreshSelection();
          }

          @Override
          public void onElementAdded(@NotNull AbstractListModel<Item> model, @NotNull Item item) {
            treeView.repaint();
            refreshSelection();
          }
        });

    GridBuilder layout = new GridBuilder(1);
    layout.add(style);
    layout.addLast(summaryPanel);
  }

  public boolean getShowAll() {
    return showAll;
  }

  /**
   * With showAll false, only rows whose hasChildren is false stay. The lambda reads the field each
   * time it runs, and the constructor never calls this method, so showAll starting true installs
   * no filter by itself.
   */
  public void setShowAll(@SuppressWarnings("hiding") boolean value) {
    showAll = value;
    treeView.setRowFilter(isVisible -> showAll || !isVisible.hasChildren());
  }

  @NotNull
  private List<? extends AppAction> createSelectionActions() {
    return List.of(
        new SetAllVisibleAction("Select All{S}", true),
        new SetAllVisibleAction("Unselect All{U}", false));
  }

  private final class SetAllVisibleAction extends AppAction {

    public SetAllVisibleAction(@NotNull String name, boolean visible) {
      this.visible = visible;
      setName(name);
    }

    @Override
    public void perform(@NotNull ActionContext context) {
      // refreshRows redraws the checkboxes; the published list changes only if the source notifies
      // its listeners.
      source.setAllVisible(visible);
      treeView.refreshRows();
    }

    private final boolean visible;
  }

  @NotNull
  public ActionGroup<Item> getTreeView() {
    return treeView;
  }

  @NotNull
  public ObservableValue<List<CounterNode>> getSelectedCounters() {
    return selectedCounters;
  }

  /**
   * Returns the same observable as getSelectedCounters, not a copy.
   */
  @NotNull
  public ObservableValue<List<CounterNode>> getCounterNodes() {
    return getSelectedCounters();
  }

  /**
   * Searches depth-first in children order. A counter returns itself when visible, and a group
   * returns the first hit among its descendants. Null input, hidden counters and groups without a
   * visible counter give null.
   */
  @Nullable
  public CounterNode findVisibleNode(@Nullable Item node) {
    if (node instanceof CounterNode) {
      return (node.isVisible()) ? (CounterNode) node : null;
    }

    if (node instanceof GroupNode) {
      for (Item child : source.childrenOf(node)) {
        CounterNode visible = findVisibleNode(child);

        if (visible != null) return visible;
      }
    }

    return null;
  }

  @NotNull
  private List<CounterNode> collectVisibleNodes() {
    ArrayList<CounterNode> visible = new ArrayList<>();
    // Starts from the roots (rootChildren); the result keeps tree order.
    for (Item item : source.rootChildren()) collectVisible(item, visible);
    return visible;
  }

  /**
   * Groups recurse and add nothing themselves. Any Item that is neither a GroupNode nor a
   * CounterNode throws UnexpectedValueException, so a new Item subtype needs a branch here and in
   * nodeName.
   */
  private void collectVisible(@NotNull Item item, @NotNull List<CounterNode> visible) {
    if (item instanceof GroupNode) {
      for (Item child : source.childrenOf(item)) collectVisible(child, visible);
    } else if (item instanceof CounterNode) {
      if (item.isVisible()) visible.add(((CounterNode) item));
    } else {
      throw new UnexpectedValueException(item);
    }
  }

  /**
   * Sets a fresh list on each refresh, so subscribers receive the whole selection instead of a
   * change.
   */
  private void refreshSelection() {
    selectedCounters.set(collectVisibleNodes());
  }

  @NotNull
  public SamplesController<ProfilingSession, CounterRecordProto> getSampleSource() {
    return source.getSampleSource();
  }

  @NotNull
  public <T extends JComponent & Activatable> T getSummaryPanel() {
    return (T) summaryPanel;
  }

  private static class ValueRenderer extends ValueCell<Item> {
    @Override
    protected void render(@NotNull CellValue<? extends Item> cell) {
      Item item = cell.value;
      checkBox.setSelected(item.isVisible());
      label.setText(nodeName(item), nodeStateOf(item));
    }
  }

  private static class CheckboxListener extends CheckboxCell {
    protected void bindItem(@NotNull Item item) {
      checkBox.setSelected(item.isVisible());
      label.setText(nodeName(item), nodeStateOf(item));
    }

    @Override
    protected void bind(@NotNull Object value) {
      bindItem((Item) value);
    }
  }

  @NotNull
  private static String nodeName(@NotNull Item item) {
    if (item instanceof GroupNode) {
      return ((GroupNode) item).getName();
    } else if (item instanceof CounterNode) {
      return ((CounterNode) item).getName();
    } else {
      throw new UnexpectedValueException(item);
    }
  }

  @NotNull
  private static TextStyle nodeStateOf(@NotNull Item item) {
    // Items whose hasChildren is true are drawn dimmed, for example a group whose children all
    // report true.
    return (item.hasChildren()) ? TextStyle.DIMMED : TextStyle.PLAIN;
  }

  /**
   * A raw Comparator: compare casts both arguments to Item, and names compare by String.compareTo,
   * so "Zeta" sorts before "alpha".
   */
  private static class NodeNameComparator implements Comparator {
    public int compareNodes(Item first, Item second) {
      return nodeName(first).compareTo(nodeName(second));
    }

    @Override
    public int compare(Object first, Object second) {
      return compareNodes((Item) first, (Item) second);
    }
  }

  private final @NotNull CounterTree source;
  private final @NotNull ActionGroup<Item> treeView;
  private final @NotNull HideablePanel summaryPanel = new HideablePanel();
  /**
   * Starts as an empty immutable list until the first source change triggers refreshSelection.
   */
  private final @NotNull ObservableValue<List<CounterNode>> selectedCounters =
      ObservableValue.of(List.of());
  private boolean showAll = true;
}
