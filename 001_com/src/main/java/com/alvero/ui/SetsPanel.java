/*
 * A popup panel that edits the named query sets of an ObjectSetModel. It works on its own list of
 * new XmlQuery objects built from the store's sets. Add, edit and copy all go through saveSet and
 * a RenameDialog, remove works on the list directly, and each change refreshes the table. The
 * store only receives the list when accept() runs.
 */
package com.alvero.ui;

import com.alvero.ae.action.ActionGroup;
import com.alvero.ae.action.AppAction;
import com.alvero.ae.action.ButtonBar;
import com.alvero.ui.context.ActionContext;
import com.alvero.ae.scroll.TitledScrollPane;
import com.alvero.ae.tree.AlignedCellEditor;
import com.alvero.ae.tree.CheckBoxValueEditor;
import com.alvero.ae.tree.ElementTreeModel2;
import com.alvero.ae.tree.TableScrollPane;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.ae.tree.TreeTableBuilder;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.filter.XmlQuery;
import com.alvero.registry.PreferenceStore;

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
import javax.swing.SwingConstants;

public class SetsPanel extends PopupContent {
  @NotNull
  private final ObjectSetModel store;
  @NotNull
  private final ArrayList<XmlQuery> sets;
  @NotNull
  private final com.alvero.ae.tree.ActionGroup<XmlQuery> table;


  public SetsPanel(@NotNull PreferenceStore prefs, @NotNull ObjectSetModel store) {
    if (prefs == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (store == null) throw new IllegalArgumentException("Parameter 2 must not be null");

    this.store = store;
    this.sets = new ArrayList<>();
    // The panel keeps its own list, so add, remove and reorder never touch the store before
    // accept().
    for (XmlQuery currentSet : store.getSets()) {
      sets.add(new XmlQuery(currentSet));
    }

    JPanel rootPanel = new JPanel(new GridBagLayout());

    // The selection-filter callback accepts the whole panel. The visibility-filter callback opens
    // the edit dialog for the selected row and returns false when no row is selected.
    table = new TreeTableBuilder<XmlQuery>()
        .from(new SetsTableModel())
        .setName("No sets configured")
        .setSelectionFilter(table -> {
          accept();
          return true;
        })
        .setVisibilityFilter(table -> {
          XmlQuery selectedQuery = table.getSelectedValue();
          if (selectedQuery != null) {
            saveSet("Edit Set", selectedQuery);
          }
          return selectedQuery != null;
        })
        .setSelectable(false)
        .setBundle(prefs, "sets")
        .build();
    table.setZebraEnabled(false);

    TitledScrollPane tableScrollPane = new TableScrollPane(table);
    tableScrollPane.setPreferredSize(new Dimension(550, 400));
    rootPanel.add(tableScrollPane, new GridConstraints(0, 1, 1, 2, 1.0, 1.0, Anchor.CENTER, Fill.BOTH));

    ActionGroup action = new ActionGroup();
    AppAction addAction = new AddAction();
    action.add(addAction);
    // WHEN_FOCUSED makes the Insert key add a set only while the table has focus.
    table.registerKeyboardAction(addAction, addAction.getAccelerator(), JComponent.WHEN_FOCUSED);

    action.add(new EditAction());

    AppAction copyAction = new CopyAction();
    action.add(copyAction);
    table.registerKeyboardAction(addAction, copyAction.getAccelerator(), JComponent.WHEN_FOCUSED);

    AppAction removeAction = new RemoveAction();
    action.add(removeAction);
    table.registerKeyboardAction(removeAction, removeAction.getAccelerator(), JComponent.WHEN_FOCUSED);

    ButtonBar buttons = new ButtonBar(action, SwingConstants.VERTICAL);
    rootPanel.add(buttons, new GridConstraints(1, 1, 1, 1, 0.0, 0.0, Anchor.NORTH, Fill.NONE, new Insets(0, 10, 0, 0)));

    add(rootPanel, BorderLayout.CENTER);

    setFocusComponent(table);
    setHelpTopic(ActionResources.JavaProfilerTopics.language);
  }


  /**
   * Collects the names of every set in the working list except the one given, so the rename dialog
   * can check a name against the others. Example: with sets A, B and C, editing B yields {A, C},
   * while a new set (null) yields {A, B, C}.
   */
  private HashSet<String> otherSetNames(@Nullable XmlQuery excludedSet) {
    HashSet<String> namesSet = new HashSet<>();
    for (XmlQuery currentSet : sets) {
      if (!currentSet.equals(excludedSet)) {
        namesSet.add(currentSet.getName());
      }
    }
    return namesSet;
  }


  /**
   * Hands the working list to the store as an array before the base accept runs, replacing
   * whatever the store held.
   */
  @Override
  public void accept() {
    XmlQuery[] array = sets.toArray(new XmlQuery[0]);
    store.setSets(array);
    super.accept();
  }



  /**
   * Table model whose rows come from the panel's working list. It has a single Name column that
   * pairs a check box with the rendered set name.
   */
  private final class SetsTableModel extends ElementTreeModel2<XmlQuery> {
    private SetsTableModel() {
      super(new XmlQuery[0]);
      // Names are compared without regard to case, so "alpha" sorts before "Beta".
      register(TreeColumn.<XmlQuery>ascending("Name")
          .setComparator((o1, o2) -> o1.getName().compareToIgnoreCase(o2.getName()))
          .setLayout(new AlignedCellEditor<XmlQuery>() {
                       @Override
                       protected void bindValue(@NotNull com.alvero.ae.tree.ActionContext<? extends XmlQuery> c) {
                         if (c == null) throw new IllegalArgumentException("Parameter 1 must not be null");
                         renderSetName(c.value, checkBox, valueField, c.selected);
                       }
                     }
          )
          .setCellFactory(new CheckBoxValueEditor() {
            // Renders the set as selected, with the same check box and name styling as bindValue.
            protected void toggleSet(@NotNull XmlQuery query) {
              if (query == null) throw new IllegalArgumentException("Parameter 1 must not be null");
              renderSetName(query, checkBox, valueField, true);
            }

            @Override
            protected void applyValue(@NotNull Object value) {
              if (value == null) throw new IllegalArgumentException("Parameter 1 must not be null");
              toggleSet((XmlQuery) value);
            }
          })
          .setMinWidth(1)
      );
    }

    /**
     * newElementArray returns this array, so each model reload reads the current contents of
     * `sets`.
     */
    @NotNull
    protected XmlQuery[] currentSets() {
      XmlQuery[] array = sets.toArray(new XmlQuery[0]);
      if (array == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return array;
    }

    /**
     * Only depth 0 is expanded.
     */
    public boolean shouldExpand(@NotNull XmlQuery parent, int depth) {
      if (parent == null) throw new IllegalArgumentException("Parameter 1 must not be null");
      return depth == 0;
    }

    @Override
    public void processExtra(@NotNull Object element, int column, @NotNull Object value) {
      if (element == null) throw new IllegalArgumentException("Parameter 1 must not be null");
      if (value == null) throw new IllegalArgumentException("Parameter 3 must not be null");
      // Bridges the untyped callback to the XmlQuery overload. A non-XmlQuery element throws
      // ClassCastException.
      processExtra((XmlQuery) element, column, value);
    }

    // Column 0 holds the "active" check box of a set
    public void processExtra(@NotNull XmlQuery element, int column, @NotNull Object value) {
      if (element == null) throw new IllegalArgumentException("Parameter 1 must not be null");
      if (value == null) throw new IllegalArgumentException("Parameter 3 must not be null");
      // Only column 0 is handled. Its value must be a Boolean, and the listeners are notified
      // through fireElementAdded so the row is redrawn.
      switch (column) {
        case 0:
          element.setEnabled((Boolean)value);
          fireElementAdded(element);
          break;
      }
    }

    @Override
    public boolean shouldExpand(@NotNull Object parent, int depth) {
      if (parent == null) throw new IllegalArgumentException("Parameter 1 must not be null");
      return shouldExpand((XmlQuery) parent, depth);
    }

    @Override
    @NotNull
    protected Object[] newElementArray() {
      Object[] array = currentSets();
      if (array == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return array;
    }
  }



  /**
   * Inserts a new enabled set named "Unnamed" with empty text. saveSet adds it only if the dialog
   * is confirmed. Bound to Insert with no modifiers.
   */
  private final class AddAction extends AppAction {
    public AddAction() {
      super();
      setName("Add...{A}");
      setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0));
    }

    @Override
    public void perform(@NotNull ActionContext c) {
      if (c == null) throw new IllegalArgumentException("Parameter 1 must not be null");
      XmlQuery query = new XmlQuery("Unnamed", "", true);
      saveSet("Add Set", query);
    }
  }



  /**
   * Opens the dialog on the selected set itself, so changes apply to the object already in the
   * working list.
   */
  private final class EditAction extends AppAction {
    public EditAction() {
      super();
      setName("Edit...{E}");
    }

    @Override
    public void perform(@NotNull ActionContext c) {
      if (c == null) throw new IllegalArgumentException("Parameter 1 must not be null");
      saveSet("Edit Set", table.requireSelectedValue());
    }

    @Override
    public void prepare(@NotNull ActionContext c) {
      if (c == null) throw new IllegalArgumentException("Parameter 1 must not be null");
      // Enabled only while a row is selected, which keeps requireSelectedValue from being reached
      // without a selection.
      setEnabled(table.getSelectedValue() != null);
    }
  }



  /**
   * Builds a new XmlQuery from the selected set. Because this object is not in the list, saveSet
   * treats it as new: the original's name counts as taken, and the copy is appended on
   * confirmation.
   */
  private final class CopyAction extends AppAction {
    public CopyAction() {
      super();
      setName("Copy...{C}");
    }

    @Override
    public void perform(@NotNull ActionContext c) {
      if (c == null) throw new IllegalArgumentException("Parameter 1 must not be null");
      XmlQuery query = new XmlQuery(table.requireSelectedValue());
      saveSet("Copy Set", query);
    }

    @Override
    public void prepare(@NotNull ActionContext c) {
      if (c == null) throw new IllegalArgumentException("Parameter 1 must not be null");
      setEnabled(table.getSelectedValue() != null);
    }
  }



  /**
   * Removes the selected set from the working list only; the store keeps it until accept().
   */
  private final class RemoveAction extends AppAction {
    public RemoveAction() {
      super();
      setName("Remove{R}");
      setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
    }

    @Override
    public void perform(@NotNull ActionContext c) {
      if (c == null) throw new IllegalArgumentException("Parameter 1 must not be null");
      XmlQuery query = table.requireSelectedValue();
      sets.remove(query);
      // The row index is read before the refresh so the selection can move to whichever row now
      // sits at that position.
      int selectedRow = table.getSelectedRow();
      table.refreshModel();
      SwingUtils2.selectRowAndScroll(table, selectedRow);
      SwingUtils2.focusComponent(table);
    }

    @Override
    public void prepare(@NotNull ActionContext c) {
      if (c == null) throw new IllegalArgumentException("Parameter 1 must not be null");
      setEnabled(table.getSelectedValue() != null);
    }
  }


  /**
   * Sets the check box from the query's enabled flag. Invalid queries get the "[Invalid] " prefix
   * and the inactive style.
   */
  private void renderSetName(@NotNull XmlQuery query, @NotNull JCheckBox checkBox, @NotNull StyledTextBuilder builder, boolean selected) {
    if (query == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (checkBox == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    if (builder == null) throw new IllegalArgumentException("Parameter 3 must not be null");
    checkBox.setSelected(query.getEnabled());
    if (query.getValid()) {
      builder.appendText(query.getName(), TextStyle.plainTab, selected);
    }
    else {
      builder.appendText("[Invalid] " + query.getName(), TextStyle.inactiveTab, selected);
    }
  }


  private void saveSet(@NotNull String title, @NotNull XmlQuery query) {
    if (title == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (query == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    // Membership is checked before the dialog opens. An existing set excludes its own name from
    // the taken names, and a new set is compared against every name.
    boolean alreadyInSets = sets.contains(query);
    // If showModal returns false, the method returns and the list and table are unchanged.
    if (!new RenameDialog(query, otherSetNames(alreadyInSets ? query : null)).findHandle(title).showModal()) return;
    if (!alreadyInSets) sets.add(query);
    table.refreshModel();
    table.selectValue(query);
    SwingUtils2.focusComponent(table);
  }
}
