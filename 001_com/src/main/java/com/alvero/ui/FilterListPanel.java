/*
 * Popup that edits a working list of filter rules and the choice of applying them, then commits
 * the result to FilterManager. The constructor fills filters with new ScriptSource instances built
 * from the current MethodMatcher's rules. The table, its actions and the edit dialog change only
 * that list. accept2 turns the list and the radio choice into a new MethodMatcher. It stores the
 * matcher and notifies listeners only when it differs from the current set. editFilter is the
 * shared path for add, edit and copy.
 */
package com.alvero.ui;

import com.alvero.injection.SaveManager;
import com.alvero.registry.PreferenceStore;
import com.alvero.snapshot.ScriptSource;
import com.alvero.support.Strings;
import com.alvero.ae.action.AppAction;
import com.alvero.ae.action.ButtonBar;
import com.alvero.ui.context.ActionContext;
import com.alvero.ae.scroll.TitledScrollPane;
import com.alvero.ae.tree.AlignedCellEditor;
import com.alvero.ae.tree.CheckBoxValueEditor;
import com.alvero.ae.tree.ElementTreeModel2;
import com.alvero.ae.tree.TableScrollPane;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.ae.tree.TreeTableBuilder;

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
import javax.swing.SwingConstants;

public final class FilterListPanel extends PopupContent {
    @com.alvero.annotations.NotNull private final FilterManager filterSettings;
    @com.alvero.annotations.NotNull private final SaveManager refreshHandler;
    /**
     * Working list shown in the table: getFilters reads it on each refresh, the actions add,
     * remove or toggle entries, and accept2 builds the new MethodMatcher from it.
     */
    @com.alvero.annotations.NotNull private final ArrayList<ScriptSource> filters;

    @com.alvero.annotations.NotNull private final ActionGroup<ScriptSource> filterTable;
    @com.alvero.annotations.NotNull private final JRadioButton applyFiltersButton;

    public FilterListPanel(@com.alvero.annotations.NotNull FilterManager filterSettings,
                           @com.alvero.annotations.NotNull SaveManager refreshHandler,
                           @com.alvero.annotations.NotNull PreferenceStore preferences) {
        this.filterSettings = filterSettings;
        this.refreshHandler = refreshHandler;

        filters = new ArrayList<>();
        MethodMatcher filtered = this.filterSettings.getFilterSet();

        // The panel edits these new ScriptSource instances rather than the objects returned by
        // getRules, and accept2 compares its result against the current set to detect changes.
        for (ScriptSource filter : filtered.getRules()) {
            filters.add(new ScriptSource(filter));
        }

        GridBuilder builder = new GridBuilder(2);
        builder.addRowText("Filters help you focus on your own application code by hiding internals of used " +
                        "libraries and frameworks.\n" +
                        "The filters' effect in the interface:")
                .bottomGap(5);

        applyFiltersButton = SwingUtils.createRadioButton("Apply filters: hide successive calls of filtered " +
                "methods, collapse stacks in call trees{h}");
        builder.addRow(applyFiltersButton).topGap(3).bottomGap(3);

        JRadioButton showAllButton = SwingUtils.createRadioButton("Don't apply filters: show all methods, full stacks in call trees{D}");

        builder.addRow(showAllButton).bottomGap(3);

        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(applyFiltersButton);
        buttonGroup.add(showAllButton);

        // The initial radio choice mirrors the current set's collapse flag; accept2 reads the
        // selection back as the new flag.
        if (filtered.collapse) {
            applyFiltersButton.setSelected(true);
        } else {
            showAllButton.setSelected(true);
        }

        filterTable = new TreeTableBuilder<ScriptSource>()
                .from(new FilterTableModel())
                .setName("No filters specified")
                .setSelectionFilter(table -> {
                    accept2();
                    return true;
                })
                .setVisibilityFilter(table -> {
                    ScriptSource filter = table.getSelectedValue();

                    if (filter != null) {
                        editFilter("Edit Filter", filter);
                        return true;
                    }

                    return false;
                })
                .setSelectable(false)
                .setBundle(preferences, "filters")
                .build();
        TitledScrollPane scrollPane = new TableScrollPane(filterTable);
        scrollPane.setPreferredSize(new Dimension(600, 300));

        builder.addRow(SwingUtils.createLabelFor("Specify classes to be filtered:{S}", filterTable))
                .topGap(5)
                .bottomGap(5)
                .indent(10);
        builder.addFilled(scrollPane).indent(10);

        com.alvero.ae.action.ActionGroup actionGroup = com.alvero.ae.action.ActionGroup.create()
                .add(new AddAction())
                .add(new EditAction())
                .add(new CopyAction())
                .add(new RemoveAction())
                .add(new ToggleAllAction("Activate All{t}", true))
                .add(new ToggleAllAction("Activate None{N}", false));

        // The Insert and Delete accelerators set by AddAction and RemoveAction are registered
        // against the table component.
        actionGroup.registerAcceleratorAncestor(filterTable);

        builder.addComponent(new ButtonBar(actionGroup, SwingConstants.VERTICAL)).anchor(Anchor.NORTH);
        add(builder.createPanel(), BorderLayout.CENTER);

        setFocusComponent(filterTable);
        setHelpTopic(ActionResources.filters);
    }

    @com.alvero.annotations.NotNull
    private HashSet<String> namesExcept(@com.alvero.annotations.Nullable2 ScriptSource filter) {
        HashSet<String> names = new HashSet<>();

        for (ScriptSource current : filters) {
            if (!current.equals(filter)) {
                names.add(current.getName());
            }
        }

        return names;
    }

    @Override
    public void accept2() {
        // The collapse flag of the new set comes from whether the "Apply filters" radio button is
        // selected.
        MethodMatcher filtered = new MethodMatcher(filters, applyFiltersButton.isSelected());
        boolean changed = !filtered.equals(filterSettings.getFilterSet());

        // The new set is stored before saveAll runs, and listeners are notified only after saving
        // and only when the set actually changed. saveAll itself runs on every accept.
        if (changed) {
            filterSettings.setFilterSet(filtered);
        }

        refreshHandler.saveAll();

        if (changed) {
            filterSettings.notifyListeners();
        }

        super.accept2();
    }

    private void editFilter(@com.alvero.annotations.NotNull String title,
                            @com.alvero.annotations.NotNull ScriptSource filter) {
        // A filter not yet in the list is treated as new: it is checked against all listed names
        // and appended only if the dialog is accepted.
        boolean creating = !filters.contains(filter);

        FilterEditDialog editDialog = new FilterEditDialog(filter, namesExcept(creating ? null : filter));
        editDialog.setFocusComponent(editDialog.nameField);

        // On cancel nothing is added or refreshed; FilterEditDialog writes into the filter only on
        // a successful accept, so an existing filter stays as it was.
        if (!editDialog.findHandle(title).isAccepted())
            return;

        if (creating) {
            filters.add(filter);
        }

        // The model is refreshed before selecting, so the edited or new filter is found at its
        // sorted position and stays selected.
        filterTable.refreshModel();
        filterTable.selectValue(filter);
        SwingUtils2.focusComponent(filterTable);
    }

    /**
     * Table model with two columns. The first shows an enabled check box plus the filter name,
     * sorted case-insensitively. The second shows the patterns, sorted by content. Check box edits
     * arrive through processExtra and set the filter's enabled flag.
     */
    private final class FilterTableModel extends ElementTreeModel2<ScriptSource> {
        public FilterTableModel() {
            super(new ScriptSource[0]);

            register(TreeColumn.<ScriptSource>ascending("Filter Name")
                    .setComparator((o1, o2) -> o1.getName().compareToIgnoreCase(o2.getName()))
                    .setLayout(new AlignedCellEditor<ScriptSource>() {
                        @Override
                        protected void bindValue(@com.alvero.annotations.NotNull com.alvero.ae.tree.ActionContext<? extends ScriptSource> context) {
                            bindFilter(context.value, checkBox, valueField, context.selected);
                        }
                    })
                    .setCellFactory(new CheckBoxValueEditor() {
                        protected void applyFilter(@com.alvero.annotations.NotNull ScriptSource filter) {
                            bindFilter(filter, checkBox, valueField, true);
                        }

                        @Override
                        protected void applyValue(@com.alvero.annotations.NotNull Object value) {
                            applyFilter((ScriptSource) value);
                        }
                    }));

            register(new TreeColumn<ScriptSource>("Patterns", Comparator.comparing(ScriptSource::getContent),
                    new ElementBuilder<ScriptSource>() {
                        @Override
                        protected void configure(@com.alvero.annotations.NotNull com.alvero.ae.tree.ActionContext<? extends ScriptSource> context) {
                            ScriptSource filter = context.value;
                            // Pattern lines are shown on one row separated by commas; for example,
                            // lines "com.a.*" and "+com.a.B" display as "com.a.*,+com.a.B".
                            setText(Strings.join(filter.getLines(), ",", false));
                        }
                    }
            ));
        }

        private void bindFilter(@com.alvero.annotations.NotNull ScriptSource filter,
                                @com.alvero.annotations.NotNull JCheckBox checkBox,
                                @com.alvero.annotations.NotNull StyledTextBuilder valueField,
                                boolean selected) {
            checkBox.setSelected(filter.isEnabled());
            valueField.appendText(filter.getName(), TextStyle.plainTab, selected);
        }

        @com.alvero.annotations.NotNull
        protected ScriptSource[] getFilters() {
            // A fresh array is built on each call, so after refreshModel the table reflects
            // additions and removals in the working list.
            return filters.toArray(new ScriptSource[0]);
        }

        @Override
        public boolean shouldExpand(@com.alvero.annotations.NotNull Object element, int columnIndex) {
            return shouldExpand((ScriptSource) element, columnIndex);
        }

        public boolean shouldExpand(@com.alvero.annotations.NotNull ScriptSource element,
                                    int columnIndex) {
            // Only the name column, index 0, returns true.
            return columnIndex == 0;
        }

        @Override
        public void processExtra(@com.alvero.annotations.NotNull Object filter, int columnIndex,
                                 @com.alvero.annotations.NotNull Object value) {
            processExtra((ScriptSource) filter, columnIndex, value);
        }

        public void processExtra(@com.alvero.annotations.NotNull ScriptSource filter,
                                 int columnIndex,
                                 @com.alvero.annotations.NotNull Object value) {
            // Only column 0 holds the check box, so values from other columns are ignored; the
            // value is expected to be a Boolean.
            if (columnIndex != 0)
                return;

            filter.setEnabled((Boolean) value);
            // After the enabled flag changes, the data model is told about the filter through
            // fireElementAdded.
            filterTable.getDataModel().fireElementAdded(filter);
        }

        @Override
        @com.alvero.annotations.NotNull
        protected Object[] getElements() {
            return getFilters();
        }
    }

    /**
     * Starts from an empty new ScriptSource, so editFilter treats it as new and appends it only on
     * accept. The Insert key triggers it.
     */
    private final class AddAction extends AppAction {
        public AddAction() {
            setName("Add...{A}");
            setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0));
        }

        @Override
        public void perform(@com.alvero.annotations.NotNull ActionContext context) {
            editFilter("Add Filter", new ScriptSource(""));
        }
    }

    private final class EditAction extends AppAction {
        public EditAction() {
            setName("Edit...{E}");
        }

        /**
         * Enabled only while a row is selected, which is what allows perform to use
         * requireSelectedValue.
         */
        @Override
        public void prepare(@com.alvero.annotations.NotNull ActionContext context) {
            setEnabled(filterTable.getSelectedValue() != null);
        }

        @Override
        public void perform(@com.alvero.annotations.NotNull ActionContext context) {
            editFilter("Edit Filter", filterTable.requireSelectedValue());
        }
    }

    private final class CopyAction extends AppAction {
        public CopyAction() {
            setName("Copy...{C}");
        }

        @Override
        public void prepare(@com.alvero.annotations.NotNull ActionContext context) {
            setEnabled(filterTable.getSelectedValue() != null);
        }

        @Override
        public void perform(@com.alvero.annotations.NotNull ActionContext context) {
            // The dialog edits a new ScriptSource built from the selected filter, so the selected
            // filter itself is not changed by this action.
            editFilter("Copy Filter", new ScriptSource(filterTable.requireSelectedValue()));
        }
    }

    private final class RemoveAction extends AppAction {
        public RemoveAction() {
            setName("Remove{R}");
            setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
        }

        @Override
        public void prepare(@com.alvero.annotations.NotNull ActionContext context) {
            setEnabled(filterTable.getSelectedValue() != null);
        }

        @Override
        public void perform(@com.alvero.annotations.NotNull ActionContext context) {
            // The filter is removed from the working list; the manager's set changes only when the
            // panel is accepted.
            ScriptSource filter = filterTable.requireSelectedValue();
            filters.remove(filter);

            // The row index is read before refreshModel and the same index is selected afterwards.
            // Example: removing row 2 of 5 leaves the selection on the filter now at row 2.
            int currentRow = filterTable.getSelectedRow();

            filterTable.refreshModel();
            SwingUtils2.selectRowAndScroll(filterTable, currentRow);
            SwingUtils2.focusComponent(filterTable);
        }
    }

    /**
     * Sets every filter's enabled flag to the constructor's value: true for "Activate All" and
     * false for "Activate None".
     */
    private final class ToggleAllAction extends AppAction {
        private final boolean selected;

        public ToggleAllAction(String name, boolean selected) {
            setName(name);
            this.selected = selected;
        }

        @Override
        public void prepare(@com.alvero.annotations.NotNull ActionContext context) {
            // Disabled when the working list is empty, since there is nothing to toggle.
            setEnabled(!filters.isEmpty());
        }

        @Override
        public void perform(@com.alvero.annotations.NotNull ActionContext context) {
            for (ScriptSource filter : filters) {
                filter.setEnabled(selected);
            }

            filterTable.refreshModel();
            SwingUtils2.focusComponent(filterTable);
        }
    }
}
