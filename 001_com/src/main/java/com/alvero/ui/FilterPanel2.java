/*
 * Runs a settings panel that edits a working list of filters taken from the FilterManager, plus a
 * choice of whether filters collapse call stacks. The table reads its rows straight from that
 * list, and the toolbar actions change the list and then refresh the table. The add, edit and copy
 * actions all go through showFilterDialog, which appends the filter only when it was not already
 * in the list. The manager sees nothing until apply(), which builds a new ColumnModel and replaces
 * the manager's set only when the two differ.
 */
package com.alvero.ui;

import com.alvero.di.SaveManager;
import com.alvero.graph.NamedText;
import com.alvero.registry.PreferenceStore;
import com.alvero.ak.action.ActionGroup;
import com.alvero.ak.action.ActionToolbar;
import com.alvero.ak.action.MenuAction;
import com.alvero.ui.scroll.PanelWrapper;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.table.Accumulator;
import com.alvero.ak.table.CellState;
import com.alvero.ak.table.Column;
import com.alvero.ak.table.DataView;
import com.alvero.ui.table.ElementListener;
import com.alvero.ak.table.ObservedTree;
import com.alvero.ak.table.TableScrollPane;
import com.alvero.ak.table.ViewBuilder;
import com.alvero.support.StringUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.KeyStroke;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FilterPanel2 extends BasePanel {

  @NotNull
  private final FilterManager manager;
  @NotNull
  private final SaveManager settings;
  @NotNull
  private final ArrayList<NamedText> filters; // Pairs of (name, pattern);
  @NotNull
  private final DataView<NamedText> table;
  @NotNull
  private final JRadioButton applyFiltersButton;

  public FilterPanel2(@NotNull FilterManager manager, @NotNull SaveManager settings, @NotNull PreferenceStore prefs) {
    this.manager = manager;
    this.settings = settings;

    // Fills the working list from the manager's current set, keeping its order, before any
    // component that reads it is built.
    filters = new ArrayList<>();
    ColumnModel current = this.manager.getFilterSet();
    for (NamedText filter : current.getFilters()) {
      filters.add(new NamedText(filter));
    }

    GridBuilder g = new GridBuilder(2);
    g.addText(
      "Filters help you focus on your own application code by hiding internals of used libraries and frameworks.\n" +
        "The filters' effect in the interface:"
    ).insetBottom(5);
    applyFiltersButton = ComponentUtils.createRadioButton(
      "Apply filters: hide successive calls of filtered methods, collapse stacks in call trees{h}"
    );
    g.addComponent(applyFiltersButton).insetTop(3).insetBottom(3);
    JRadioButton showAllButton = ComponentUtils.createRadioButton("Don't apply filters: show all methods, full stacks in call trees{D}");
    g.addComponent(showAllButton).insetBottom(3);
    ButtonGroup buttonGroup = new ButtonGroup();
    buttonGroup.add(applyFiltersButton);
    buttonGroup.add(showAllButton);
    // The initial radio state mirrors the stored collapse flag, and apply() reads
    // applyFiltersButton back to build the new ColumnModel.
    if (current.collapse)
      applyFiltersButton.setSelected(true);
    else
      showAllButton.setSelected(true);

    ViewBuilder<NamedText> vb = new ViewBuilder<>();
    vb.setModel(new FilterTableModel());
    vb.setEmptyText("No filters specified");
    vb.setApplyHandler(dataView -> {
      apply();
      return true;
    });
    // Returning false when nothing is selected reports that no edit took place; otherwise the
    // selected object itself goes to the dialog and is changed in place.
    vb.setEditHandler(dataView -> {
      NamedText filter = dataView.getSelection();
      if (filter == null) return false;
      showFilterDialog("Edit Filter", filter);
      return true;
    });
    vb.setMultipleSelection(false);
    // Table view state is stored in prefs under the "filters" key.
    vb.setStateStore(prefs, "filters");
    table = vb.build();
    PanelWrapper ww = new TableScrollPane(table);
    ww.setPreferredSize(new Dimension(600, 300));

    g.addComponent(ComponentUtils.createLabelFor("Specify classes to be filtered:{S}", table)).insetTop(5).insetBottom(5).insetRight(10);
    g.addGrowing(ww).insetRight(10);

    ActionGroup ag = ActionGroup.create()
        .add(new AddAction())
        .add(new EditAction())
        .add(new CopyAction())
        .add(new RemoveAction())
        .add(new SetAllAction("Activate All{t}", true))
        .add(new SetAllAction("Activate None{N}", false))
    ;
    // Registers the actions' accelerators (Insert for add, Delete for remove) on the table.
    ag.registerAccelerator(table);

    g.addCell(new ActionToolbar(ag, 1)).insetLeft(11);

    add(g.getPanel(), BorderLayout.CENTER);
    setInitialFocus(table);
    setHelpTopic(HelpTopics.FILTERS);
  }

  /**
   * Collects the names of every filter except skippedFilter, for the dialog's name check. With
   * filters A and B, editing A gives {B}; when adding, null never equals a filter, so both A and B
   * are returned.
   */
  @NotNull
  private HashSet<String> otherFilterNames(@Nullable NamedText skippedFilter) {
    HashSet<String> names = new HashSet<>();
    for (NamedText filter : filters) {
      if (!filter.equals(skippedFilter))
        names.add(filter.getName());
    }
    return names;
  }

  /**
   * Has no row storage of its own: getElements rebuilds the array from filters on each call, so
   * table.refresh() after a list change is what makes the change show.
   */
  private final class FilterTableModel extends ObservedTree {
    public FilterTableModel() {
      super(new NamedText[0]);

      Column<NamedText> filterColumn = new Column<>(
        "Filter Name",
        (filter1, filter2) -> filter1.getName().compareToIgnoreCase(filter2.getName()),
        new Accumulator<NamedText>() {
          @Override
          protected void render(@NotNull CellState<? extends NamedText> cs) {
            renderRow(cs.value, checkBox, row, cs.selected);
          }
        }
      );
      // Column 0 is the only editable column (see isEditable), and its editor draws the same
      // checkbox and name as the renderer.
      filterColumn.editIndex = 0;
      filterColumn.editorListener = new ElementListener() {
        protected void renderEditor(@NotNull NamedText filter) {
          renderRow(filter, checkBox, row, true); // editing is always in selected state;
        }

        @Override
        protected void prepareEditor(@NotNull Object o) {
          renderEditor((NamedText) o);
        }
      };
      register(filterColumn);
      // Sorts by the raw body text, while cells show the filter's lines joined by commas.
      register(new Column<>("Patterns", Comparator.comparing(NamedText::getBody), new ColumnHtmlRenderer<NamedText>() {
        @Override
        protected void render(@NotNull CellState<? extends NamedText> s) {
          setHtml(StringUtils.join(s.value.getLines(), ",", false));
        }
      }));
    }

    private void renderRow(@NotNull NamedText filter, @NotNull JCheckBox checkBox, @NotNull Row row, boolean selected) {
      checkBox.setSelected(filter.isEnabled());
      row.append(filter.getName(), Style.PLAIN_TEXT, selected);
    }

    @NotNull
    protected NamedText[] getFilters() {
      return filters.toArray(new NamedText[0]);
    }

    public boolean isEditable(@NotNull NamedText filter, int columnIndex) {
      return columnIndex == 0;
    }

    /**
     * Only column 0 is handled: its value is the checkbox's Boolean, which switches the filter on
     * or off; any other index is ignored. fireElementChanged lets the table repaint that row.
     */
    public void setFilterValue(@NotNull NamedText filter, int columnIndex, @NotNull Object value) {
      switch (columnIndex) {
        case 0:
          filter.setEnabled((Boolean) value);
          table.getModel().fireElementChanged(filter);
          break;
      }
    }

    @Override
    public void setCellValue(@NotNull Object element, int columnIndex, @NotNull Object value) {
      setFilterValue((NamedText) element, columnIndex, value);
    }

    @Override
    public boolean isCellEditable(@NotNull Object element, int columnIndex) {
      return isEditable((NamedText) element, columnIndex);
    }

    @Override
    @NotNull
    protected Object[] getElements() {
      return getFilters();
    }
  }

  private final class AddAction extends MenuAction {
    public AddAction() {
      setText("Add...{A}");
      // Insert opens the dialog with a new empty filter.
      setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0));
    }

    @Override
    public void performAction(@NotNull ActionContext context) {
      // The new filter is not in the list, so showFilterDialog treats it as an add and checks its
      // name against every existing name.
      showFilterDialog("Add Filter", new NamedText(""));
    }
  }

  private final class EditAction extends MenuAction {
    public EditAction() {
      setText("Edit...{E}");
    }

    @Override
    public void performAction(@NotNull ActionContext context) {
      // getRequiredSelection is safe to call here because beforeAction enables this action only
      // when a row is selected.
      showFilterDialog("Edit Filter", table.getRequiredSelection());
    }

    @Override
    public void beforeAction(@NotNull ActionContext context) {
      setEnabled(table.getSelection() != null);
    }
  }

  private final class CopyAction extends MenuAction {
    public CopyAction() {
      setText("Copy...{C}");
    }

    @Override
    public void performAction(@NotNull ActionContext context) {
      // The copy is a new object, so on OK it is appended as a new filter, and its name must
      // differ from all existing names, including the original's.
      showFilterDialog("Copy Filter", new NamedText(table.getRequiredSelection()));
    }

    @Override
    public void beforeAction(@NotNull ActionContext context) {
      setEnabled(table.getSelection() != null);
    }
  }

  private final class RemoveAction extends MenuAction {
    public RemoveAction() {
      setText("Remove{R}");
      setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
    }

    @Override
    public void performAction(@NotNull ActionContext context) {
      NamedText filter = table.getRequiredSelection();
      filters.remove(filter);
      // The row index is read before refresh so that, once the list shrinks, the row that moved up
      // into the removed filter's position is selected.
      int index = table.getSelectedRow();
      table.refresh();
      SwingUtils.selectAndScrollRow(table, index);
      SwingUtils.requestFocusSafely(table);
    }

    @Override
    public void beforeAction(@NotNull ActionContext context) {
      setEnabled(table.getSelection() != null);
    }
  }

  /**
   * Sets every filter to the same enabled state; disabled while the list is empty.
   */
  private final class SetAllAction extends MenuAction {
    private final boolean active;

    public SetAllAction(String name, boolean active) {
      setText(name);
      this.active = active;
    }

    @Override
    public void performAction(@NotNull ActionContext context) {
      for (NamedText filter : filters) {
        filter.setEnabled(active);
      }
      table.refresh();
      SwingUtils.requestFocusSafely(table);
    }

    @Override
    public void beforeAction(@NotNull ActionContext context) {
      setEnabled(!filters.isEmpty());
    }
  }

  @Override
  public void apply() {
    // A new set is built from the working list and the radio choice; the equality check keeps the
    // manager's set and listeners untouched when nothing differs.
    ColumnModel v = new ColumnModel(filters, applyFiltersButton.isSelected());
    boolean changed = !v.equals(manager.getFilterSet());
    if (changed)
      manager.setFilterSet(v);
    // save() runs on every apply, whether or not anything changed; the change event follows
    // setFilterSet and save, so listeners see the new set.
    settings.save();
    if (changed)
      manager.fireFiltersChanged();
    super.apply();
  }

  private void showFilterDialog(@NotNull String title, @NotNull NamedText filter) {
    // Edit versus add is decided by list membership (equals), not by the title.
    boolean editing = filters.contains(filter);
    FilterDialog dlg = new FilterDialog(filter, otherFilterNames(editing ? filter : null));
    dlg.setPreferredFocus(dlg.defaultFocusComponent);
    // If the dialog is cancelled, nothing else happens: the table is not refreshed and a new add
    // or copy object is dropped.
    if (!dlg.setTitleText(title).showModal()) return;
    // Only a filter not yet in the list is appended; an edited one is already there and was
    // changed in place.
    if (!editing)
      filters.add(filter);
    table.refresh();
    table.select(filter);
    SwingUtils.requestFocusSafely(table);
  }
}
