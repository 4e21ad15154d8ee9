/*
 * Panel that lists a SetStore's sets and edits a working list of new SetDefinition objects built
 * from them. Changes reach the store only through apply, which also runs on Enter in the table.
 * Add, Edit and Copy open a SetEditDialog. After it is accepted, a new set is appended, the table
 * reloads and the set is selected again. Remove drops the selected set from the list.
 */
package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.core.model.sets.SetDefinition;
import com.alvero.settings.SettingsNode;
import com.alvero.ui.menu.AbstractMenuItem;
import com.alvero.ui.actions.MenuBuilder;
import com.alvero.ui.actions.MenuToolbar;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.scroll.ScrollWrapper;
import com.alvero.ui.table.CellEvent;
import com.alvero.ui.table.CellHandler;
import com.alvero.ui.table.ColumnBuilder;
import com.alvero.ui.table.ObjectTableModel;
import com.alvero.ui.table.RowAction;
import com.alvero.ui.table.TableBuilder;
import com.alvero.ae.tree.TableScrollPane;
import com.alvero.ui.table.TableView;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashSet;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public final class SetManagerPanel extends DialogPanel {
  @NotNull private final SetStore setStore;
  /**
   * Working list that all dialogs and actions change; the store sees it only when apply hands it
   * over.
   */
  @NotNull private final ArrayList<SetDefinition> sets;
  @NotNull private final TableView<SetDefinition> setTable;

  public SetManagerPanel(@NotNull SettingsNode settings, @NotNull SetStore setStore) {
    this.setStore = setStore;

    sets = new ArrayList<>();
    // Each stored set gets its own new SetDefinition, so the dialogs edit these objects rather
    // than the ones the store holds.
    for (SetDefinition set: setStore.getSets())
      sets.add(new SetDefinition(set));

    JPanel mainPanel = new JPanel(new GridBagLayout());

    setTable = new TableBuilder<SetDefinition>()
      .withModel(new SetTableModel())
      .withEmptyText("No sets configured")
      .onEnter(p -> {
        // Enter in the table applies the working list to the store.
        apply();
        return true;
      })
      .onDoubleClick(m -> {
        SetDefinition set = m.getSelectedObject();
        if (set != null)
          showSetDialog("Edit Set", set);
        return set != null;
      })
      .withAutoSelection(false)
      .withSettings(settings, "sets")
      .build();
    setTable.setHighlightRows(false);

    ScrollWrapper scrollPane = new TableScrollPane(setTable);
    scrollPane.setPreferredSize(new Dimension(550, 400));

    mainPanel.add(scrollPane, new GridConstraints(0, 1, 1, 2, 1.0, 1.0, Anchor.CENTER, Fill.BOTH));

    MenuBuilder menuBuilder = new MenuBuilder();
    final AddAction addAction = new AddAction();
    menuBuilder.add(addAction);
    setTable.registerKeyboardAction(addAction, addAction.getAccelerator(), JComponent.WHEN_FOCUSED);
    menuBuilder.add(new EditAction());
    final CopyAction copyAction = new CopyAction();
    menuBuilder.add(copyAction);
    setTable.registerKeyboardAction(addAction, copyAction.getAccelerator(), JComponent.WHEN_FOCUSED);
    final RemoveAction removeAction = new RemoveAction();
    menuBuilder.add(removeAction);
    setTable.registerKeyboardAction(removeAction, removeAction.getAccelerator(), JComponent.WHEN_FOCUSED);
    mainPanel.add(new MenuToolbar(menuBuilder, 1), new GridConstraints(1, 1, 1, 1, 0.0, 0.0, Anchor.NORTH, Fill.NONE, new Insets(0, 10, 0, 0)));

    add(mainPanel, BorderLayout.CENTER);

    setInitialFocus(setTable);
    setIcon(MenuIcons.ProfilingIcons.SETS);
  }

  private final class AddAction extends AbstractMenuItem {
    public AddAction() {
      setLabel("Add...{A}");
      setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0));
    }

    @Override
    public void perform(@NotNull ActionContext ctx) {
      // A new set starts active, named Unnamed with empty text. It joins the list only if the
      // dialog is accepted, in showSetDialog.
      showSetDialog("Add Set", new SetDefinition("Unnamed", "", true));
    }
  }

  private final class EditAction extends AbstractMenuItem {
    public EditAction() {
      setLabel("Edit...{E}");
    }

    @Override
    public void perform(@NotNull ActionContext ctx) {
      showSetDialog("Edit Set", setTable.requireSelectedObject());
    }

    @Override
    public void update(@NotNull ActionContext ctx) {
      setEnabled(setTable.getSelectedObject() != null);
    }
  }

  private final class CopyAction extends AbstractMenuItem {
    public CopyAction() {
      setLabel("Copy...{C}");
    }

    @Override
    public void perform(@NotNull ActionContext ctx) {
      SetDefinition original = setTable.requireSelectedObject();
      // The dialog edits the copy, so the original is never changed, whether the dialog is
      // accepted or cancelled.
      SetDefinition set = new SetDefinition(original);
      showSetDialog("Copy Set", set);
    }

    @Override
    public void update(@NotNull ActionContext ctx) {
      setEnabled(setTable.getSelectedObject() != null);
    }
  }

  private final class RemoveAction extends AbstractMenuItem {
    public RemoveAction() {
      setLabel("Remove{R}");
      setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
    }

    @Override
    public void perform(@NotNull ActionContext ctx) {
      SetDefinition set = setTable.requireSelectedObject();
      sets.remove(set);
      // The row index is read before reload so the same position is selected afterwards; removing
      // the second of four rows selects the new second row.
      int row = setTable.getSelectedRow();
      setTable.reload();
      ComponentUtils.selectRow(setTable, row);
      ComponentUtils.refresh(setTable);
    }

    @Override
    public void update(@NotNull ActionContext ctx) {
      setEnabled(setTable.getSelectedObject() != null);
    }
  }

  /**
   * Collects the names of every set except one equal to exceptSet; with null no set is skipped.
   * Example: sets A, B, C while editing B gives {A, C}.
   */
  private HashSet<String> namesExcept(@Nullable SetDefinition exceptSet) {
    final HashSet<String> existingNames = new HashSet<>();
    for (SetDefinition p : sets) {
      if (!p.equals(exceptSet))
        existingNames.add(p.getName());
    }
    return existingNames;
  }

  @Override
  public void apply() {
    // The store receives these same SetDefinition objects in list order.
    final SetDefinition[] setArray = sets.toArray(new SetDefinition[0]);
    setStore.setSets(setArray);
    super.apply();
  }

  private final class SetTableModel extends ObjectTableModel<SetDefinition> {
    private SetTableModel() {
      super(new SetDefinition[0]);
      addColumn(ColumnBuilder.create("Name")
        .withComparator((s1, s2) -> s1.getName().compareToIgnoreCase(s2.getName()))
        .withCellHandler(new CellHandler<SetDefinition>() {
          @Override
          protected void onEdit(@NotNull CellEvent<? extends SetDefinition> e) {
            updateRow(e.value, checkBox, iconLabel, e.selected);
          }
        })
        .withRowAction(new RowAction<SetDefinition>() {
          @Override
          protected void checkRow(@NotNull SetDefinition p) {
            updateRow(p, checkBox, iconLabel, true);
          }
        })
        .withWeight(1));
    }

    @Override
    @NotNull
    protected SetDefinition[] getSets() {
      return sets.toArray(new SetDefinition[0]);
    }

    /**
     * Only column 0 can be edited; applyValue treats its value as the set's active flag.
     */
    public boolean canEdit(@NotNull SetDefinition set, int columnIndex) {
      return columnIndex == 0;
    }

    public void applyValue(@NotNull SetDefinition set, int columnIndex, @NotNull Object value) {
      if (columnIndex != 0)
        return;
      // The cell value is cast to Boolean and stored as the active flag; fireRowChanged then
      // reports that row's change to the table.
      set.setActive((Boolean) value);
      fireRowChanged(set);
    }
  }

  /**
   * Mirrors the active flag in the check box. A valid set shows its name with the set icon; an
   * invalid one shows the name prefixed with "[Invalid] " and a different icon.
   */
  private void updateRow(@NotNull SetDefinition p, @NotNull JCheckBox checkBox, @NotNull IconLabel iconLabel, boolean selected) {
    checkBox.setSelected(p.isActive());
    if (p.isValid()) {
      iconLabel.setTextAndIcon(p.getName(), IdeIcons.SET, selected);
    } else {
      iconLabel.setTextAndIcon("[Invalid] " + p.getName(), IdeIcons.INVALID_SET, selected);

    }
  }


  private void showSetDialog(@NotNull String title, @NotNull SetDefinition set) {
    // Membership decides both which names count as taken and whether the set is appended on
    // accept. A set already in the list may keep its own name.
    boolean isEditing = sets.contains(set);
    final SetEditDialog d = new SetEditDialog(set, namesExcept(isEditing ? set : null));
    // On cancel nothing changes; SetEditDialog writes name and text into the set only in its
    // apply.
    if (!d.withTitle(title).showDialog())
      return;
    if (!isEditing) {
      sets.add(set);
    }
    setTable.reload();
    // Selecting the set after reload keeps the edited or added set highlighted wherever it now
    // appears.
    setTable.selectObject(set);
    ComponentUtils.refresh(setTable);
  }
}
