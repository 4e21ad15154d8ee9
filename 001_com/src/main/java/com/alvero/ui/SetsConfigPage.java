/*
 * Settings page that edits a working copy of the stored sets in a table and hands the copies to
 * SetStorage in ok. The constructor builds the copies, then the table over SetsTableModel, which
 * reads its rows straight from the working list, then add, edit, copy and remove actions as
 * buttons and keys. Add, edit and copy go through showSetDialog; remove changes the list and
 * reloads the table. Checkbox edits set isIncludeSubclasses on the working copies.
 */
package com.alvero.ui;

import com.alvero.registry.PreferenceStore;
import com.alvero.query.xml.XmlQuery;
import com.alvero.ak.action.ActionGroup;
import com.alvero.ak.action.ButtonBar;
import com.alvero.ak.action.MenuAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.scroll.PanelWrapper;
import com.alvero.ak.table.BooleanEditor;
import com.alvero.ak.table.CellState;
import com.alvero.ak.table.Column;
import com.alvero.ak.table.DataView;
import com.alvero.ak.table.ObservedTree;
import com.alvero.ak.table.TableScrollPane;
import com.alvero.ak.table.ValueEditor;
import com.alvero.ak.table.ViewBuilder;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SetsConfigPage extends DialogPanel {
  @NotNull
  private final SetStorage store;
  @NotNull
  private final ArrayList<XmlQuery> sets;
  @NotNull
  private final DataView<XmlQuery> table;

  public SetsConfigPage(@NotNull PreferenceStore prefStore, @NotNull SetStorage setStorage) {
    super();
    this.store = setStorage;
    this.sets = new ArrayList<>();

    // Clone sets.
    for (final XmlQuery query : setStorage.getSets()) {
      // Each stored set is wrapped in a new XmlQuery so the page edits its own objects; the
      // storage list is replaced only in ok.
      this.sets.add(new XmlQuery(query));
    }

    final JPanel outerPanel = new JPanel(new GridBagLayout());

    // Sets table.
    final SetsTableModel model = new SetsTableModel();
    this.table = new ViewBuilder<XmlQuery>()
        .withSource(model)
        .withName("No sets configured")
        .withEnabledFilter(view -> {
          // This callback commits the working list to storage through ok() and reports true.
          ok();
          return true;
        })
        .withVisibleFilter(view -> {
          // Opens the Edit Set dialog for the selected set, if any, and reports whether a set was
          // selected.
          final XmlQuery soleQuery = view.getSelectedItem();
          if (soleQuery != null) showSetDialog("Edit Set", soleQuery);
          return soleQuery != null;
        }).withAutoHeight(false)
        .withBinding(prefStore, "sets").build();
    this.table.setAlternateRows(false);
    final PanelWrapper wrapper = new TableScrollPane(this.table);
    wrapper.setPreferredSize(new Dimension(550, 400));
    outerPanel.add(wrapper, new GridConstraints(
        0, 1, 1, 2, 1, 1, Position.CENTER, Fill.BOTH));

    final ActionGroup group = new ActionGroup();

    // Add button.
    final AddSetAction addAction = new AddSetAction();
    group.add(addAction);
    // Insert opens the add dialog while the table has focus.
    this.table.registerKeyboardAction(addAction, addAction.getAccelerator(), JComponent.WHEN_FOCUSED);

    // Edit button.
    group.add(new EditSetAction());

    // Copy button.
    final CopySetAction copyAction = new CopySetAction();
    group.add(copyAction);
    this.table.registerKeyboardAction(addAction, copyAction.getAccelerator(), JComponent.WHEN_FOCUSED);

    // Remove button.
    final RemoveSetAction removeAction = new RemoveSetAction();
    group.add(removeAction);
    // Delete removes the selected set while the table has focus.
    this.table.registerKeyboardAction(removeAction, removeAction.getAccelerator(), JComponent.WHEN_FOCUSED);

    // Add buttons.
    outerPanel.add(new ButtonBar(group, 1),
        new GridConstraints(1, 1, 1, 1, 0, 0, Position.NORTH, Fill.NONE, new Insets(0, 10, 0, 0)));

    add(outerPanel, BorderLayout.CENTER);

    // Finish.
    setFocusComponent(this.table);
    setHelpAction(ActionKind.JavaTopics.LANGUAGE);
  }

  /**
   * Collects the names of all sets that are not equal to the given one; with null, every name is
   * included. With sets A and B, passing A yields {B}.
   */
  private HashSet<String> namesExcept(@Nullable XmlQuery set) {
    final HashSet<String> existingNames = new HashSet<>();
    for (final XmlQuery other : this.sets) {
      if (other.equals(set)) continue;
      existingNames.add(other.getName());
    }
    return existingNames;
  }

  @Override
  public void ok() {
    // The storage's setSets rejects duplicate sets, so the working list must not hold the same set
    // twice.
    this.store.setSets(this.sets.toArray(new XmlQuery[0]));
    super.ok();
  }

  private void renderRow(@NotNull final XmlQuery value,
      @NotNull final JCheckBox checkBox, @NotNull final Row input, final boolean selected) {
    checkBox.setSelected(value.isIncludeSubclasses());
    // The checkbox mirrors isIncludeSubclasses; an invalid set is shown with an "[Invalid] "
    // prefix in the NO_TEXT style.
    if (value.isValid()) {
      input.append(value.getName(), Style.PLAIN_TEXT, selected);
    } else {
      input.append("[Invalid] " + value.getName(), Style.NO_TEXT, selected);
    }
  }

  private void showSetDialog(@NotNull String title, @NotNull XmlQuery set) {
    // A set already in the list is excluded from the name set, so it may keep its own name. A new
    // or copied set is checked against every existing name: with sets A and B, editing A passes
    // {B}, while adding passes {A, B}.
    final boolean inSetsAlready = this.sets.contains(set);
    final ItemEditDialog dialog = new ItemEditDialog(set, namesExcept(inSetsAlready ? set : null))
        .addButton(title);
    // If the dialog is cancelled, nothing below runs, so a new or copied set is never added to the
    // list.
    if (!dialog.showDialog()) return;

    if (!inSetsAlready) this.sets.add(set);
    // The table is reloaded before selection so that a newly appended set exists as a row when
    // selectItem runs.
    this.table.reloadItems();
    this.table.selectItem(set);
    SwingUtils.requestFocusSafely(this.table);
  }

  private final class AddSetAction extends MenuAction {
    public AddSetAction() {
      setText("Add...{A}");
      setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0));
    }

    @Override
    public void performAction(@NotNull final ActionContext context) {
      // The new set is added to the list only if the dialog is confirmed.
      showSetDialog("Add Set", new XmlQuery("Unnamed", "", true));
    }
  }

  private final class EditSetAction extends MenuAction {
    public EditSetAction() {
      setText("Edit...{E}");
    }

    @Override
    public void performAction(@NotNull final ActionContext context) {
      showSetDialog("Edit Set", table.requireSelectedItem());
    }

    @Override
    public void beforeAction(@NotNull final ActionContext context) {
      // Edit, Copy and Remove are each enabled only while a row is selected.
      setEnabled(table.getSelectedItem() != null);
    }
  }

  private final class CopySetAction extends MenuAction {
    public CopySetAction() {
      setText("Copy...{C}");
    }

    @Override
    public void performAction(@NotNull final ActionContext context) {
      // The copy is a separate object that is not in the list, so its name is checked against all
      // names, including the name of the set it was copied from.
      final XmlQuery set = new XmlQuery(table.requireSelectedItem());
      showSetDialog("Copy Set", set);
    }

    @Override
    public void beforeAction(@NotNull final ActionContext context) {
      setEnabled(table.getSelectedItem() != null);
    }
  }

  private final class RemoveSetAction extends MenuAction {
    public RemoveSetAction() {
      setText("Remove{R}");
      setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
    }

    @Override
    public void performAction(@NotNull final ActionContext context) {
      final XmlQuery set = table.requireSelectedItem();
      sets.remove(set);

      // The row index is taken before the reload; selecting it again afterwards lands on the set
      // that followed the removed one, when there is such a set.
      final int selRow = table.getSelectedRow();
      table.reloadItems();
      SwingUtils.selectAndScrollRow(table, selRow);
      SwingUtils.requestFocusSafely(table);
    }

    @Override
    public void beforeAction(@NotNull final ActionContext context) {
      setEnabled(table.getSelectedItem() != null);
    }
  }

  private final class SetsTableModel extends ObservedTree<XmlQuery> {
    private SetsTableModel() {
      // Starts empty; the actual rows come from getRows.
      super(new XmlQuery[0]);
      // A single Name column sorts by set name, ignoring case.
      final Column column = new Column<XmlQuery>("Name",
          Comparator.comparing(
              (XmlQuery value) -> value.getName(),
              String.CASE_INSENSITIVE_ORDER
          ), new ValueEditor<XmlQuery>() {
            @Override
            protected void applyValue(@NotNull CellState<? extends XmlQuery> state) {
              renderRow(state.value, this.checkBox, this.input, state.selected);
            }
          });
      column.preferredWidth = 1;
      // The cell factory renders with selected set to true, unlike the value editor, which passes
      // the cell's own selected state.
      column.cellFactory = new BooleanEditor<XmlQuery>() {
        @Override
        protected void applyItem(@NotNull XmlQuery set) {
          renderRow(set, this.checkBox, this.input, true);
        }
      };
      register(column);
    }

    @NotNull
    @Override
    protected XmlQuery[] getRows() {
      // Reads the live working list, so reloadItems picks up the adds and removes made by the
      // actions.
      return sets.toArray(new XmlQuery[0]);
    }

    @Override
    public boolean isCellEditable(@NotNull XmlQuery value, int columnIndex) {
      // Only column 0 is editable.
      return columnIndex == 0;
    }

    @Override
    public void setActive(@NotNull XmlQuery set, int rowIndex, @NotNull Object value) {
      // Only index 0 is applied, and the value must be a Boolean. The change is written to the
      // working copy, and fireItemChanged notifies the table of it.
      if (rowIndex != 0) return;

      set.setIncludeSubclasses((Boolean) value);
      fireItemChanged(set);
    }
  }
}
