/*
 * Settings page for the filter list held by a FilterHolder. The constructor fills the filters list
 * with new Filter objects built from the configured ones, and the table, its popup menu and the
 * side buttons all act on that list. Add, edit and copy go through editFilter, which runs
 * FilterEditDialog and appends a new filter only after OK. The table model reads its rows from the
 * list through copyRows, so each change to the list is followed by filterTable.refresh. apply
 * wraps the list and the radio choice in a new FilterConfiguration and hands it to the holder.
 */
package com.alvero.ui;

import static java.awt.event.KeyEvent.VK_DELETE;
import static java.awt.event.KeyEvent.VK_INSERT;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.settings.SettingsStorage;
import com.alvero.snapshot.Filter;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.menu.AbstractMenuItem;
import com.alvero.ui.menu.ActionButtonPanel;
import com.alvero.ui.menu.MenuBuilder;
import com.alvero.ui.tableheader.CheckBoxEditor;
import com.alvero.ui.tableheader.CheckBoxRenderer;
import com.alvero.ui.tableheader.ListTableModel;
import com.alvero.ui.tableheader.MatchState;
import com.alvero.ui.tableheader.TableBuilder;
import com.alvero.ui.tableheader.TableColumn2;
import com.alvero.ae.tree.TableScrollPane;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.util.NumberParser;
import com.alvero.views.ViewRefresher;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.KeyStroke;

public final class FiltersPanel extends SettingsPanelBase {
    private final @NotNull FilterHolder filterSet;
    private final @NotNull ViewRefresher viewRefresher;
    /**
     * Working list shown in the table; actions change it in place, and the holder sees it only
     * through apply.
     */
    private final @NotNull ArrayList<Filter> filters;
    private final @NotNull ActionGroup<Filter> filterTable;
    private final @NotNull JRadioButton applyFiltersButton;

    public FiltersPanel(
            @NotNull FilterHolder filterHolder,
            @NotNull ViewRefresher viewRefresher,
            @NotNull SettingsStorage savedKey
    ) {
        this.filterSet = filterHolder;
        this.viewRefresher = viewRefresher;

        filters = new ArrayList<>();

        // The list holds new Filter objects built from the configured ones rather than those
        // objects themselves.
        FilterConfiguration myFilterSet = filterSet.getConfiguration();
        for (Filter filter : myFilterSet.getFilters()) {
            filters.add(new Filter(filter));
        }

        GridBuilder gb = new GridBuilder(2);

        gb.addText(
                "Filters help you focus on your own application code by hiding internals of used libraries and frameworks.\n" +
                        "The filters' effect in the interface:")
                .insetBottom(5);

        applyFiltersButton =
                SwingUtils.createRadioButton("Apply filters: hide successive calls of filtered methods, collapse stacks in call trees{h}");

        gb.add(applyFiltersButton).insetTop(3).insetBottom(3);

        JRadioButton dontApplyFiltersButton =
                SwingUtils.createRadioButton("Don't apply filters: show all methods, full stacks in call trees{D}");

        gb.add(dontApplyFiltersButton).insetBottom(3);

        // The group keeps the two radio buttons exclusive, so apply reads only applyFiltersButton
        // to learn the choice.
        ButtonGroup filterGroup = new ButtonGroup();
        filterGroup.add(applyFiltersButton);
        filterGroup.add(dontApplyFiltersButton);

        if (myFilterSet.applyFilters) {
            applyFiltersButton.setSelected(true);
        } else {
            dontApplyFiltersButton.setSelected(true);
        }

        // Enter in the table runs apply; a double-click edits the selected filter and returns
        // false when no row is selected.
        filterTable = new TableBuilder<Filter>()
                .model(new FilterTableModel())
                .emptyText("No filters specified")
                .onEnter(t -> {
                    apply();
                    return true;
                })
                .onDoubleClick(t -> {
                    Filter filter = t.getSelectedValue();

                    if (filter != null) {
                        editFilter("Edit Filter", filter);
                        return true;
                    }

                    return false;
                })
                .sortable(false)
                .saveState(savedKey, "filters")
                .build();

        com.alvero.ui.scroll.ScrollPane sp = new TableScrollPane(filterTable);
        sp.setPreferredSize(new Dimension(600, 300));

        gb.add(SwingUtils.createLabel("Specify classes to be filtered:{S}", filterTable)).insetTop(5).insetBottom(5).insetRight(10);
        gb.addFill(sp).insetRight(10);

        MenuBuilder filterMenu =
                MenuBuilder
                        .create()
                        .add(new AddFilterAction())
                        .add(new EditFilterAction())
                        .add(new CopyFilterAction())
                        .add(new RemoveFilterAction())
                        .add(new SetAllFiltersAction("Activate All{t}", true))
                        .add(new SetAllFiltersAction("Activate None{N}", false));

        // The same menu actions serve both the table popup and the side button panel.
        filterMenu.installPopup(filterTable);

        gb.addSide(new ActionButtonPanel(filterMenu, 1)).insetLeft(11);

        add(gb.getPanel(), BorderLayout.CENTER);

        setFocusedComponent(filterTable);

        setIcon(MenuIcons.filters);
    }

    /**
     * Collects the names of every filter except current, compared by equals, for the dialog; a
     * null current yields all names, and duplicate names collapse into one set entry.
     */
    private @NotNull HashSet<String> otherFilterNames(@Nullable Filter current) {
        final HashSet<String> names = new HashSet<>();
        for (Filter filter : filters) {
            if (!filter.equals(current)) {
                names.add(filter.getName());
            }
        }
        return names;
    }

    /**
     * Stores and announces the new configuration only when it differs by equals from the held one,
     * but always refreshes views; the refresh runs after setConfiguration and before
     * fireConfigurationChanged, so views redraw with the new filters before listeners hear of the
     * change.
     */
    @Override
    public void apply() {
        FilterConfiguration myFilters = new FilterConfiguration(filters, applyFiltersButton.isSelected());

        final boolean changed = !myFilters.equals(filterSet.getConfiguration());

        if (changed) {
            filterSet.setConfiguration(myFilters);
        }

        viewRefresher.refresh();

        if (changed) {
            filterSet.fireConfigurationChanged();
        }

        super.apply();
    }

    private void editFilter(@NotNull String title, @NotNull Filter filter) {
        // Add and copy pass a freshly created Filter, so editMode is false for them unless
        // Filter.equals matches an existing entry; edit passes a list member, so the dialog
        // excludes its own name.
        final boolean editMode = filters.contains(filter);

        final FilterEditDialog dialog = new FilterEditDialog(filter, otherFilterNames(editMode ? filter : null));
        dialog.setFocusedComponent(dialog.nameField);

        // Cancel leaves the list unchanged; on OK a new filter goes to the end of the list, then
        // the table is refreshed, selects the filter and takes focus.
        if (!dialog.showDialog(title).isOk()) {
            return;
        }

        if (!editMode) {
            filters.add(filter);
        }

        filterTable.refresh();
        filterTable.select(filter);
        ComponentUtils.focus(filterTable);
    }

    /**
     * Bound to the Insert key; starts from a filter with an empty name.
     */
    private final class AddFilterAction extends AbstractMenuItem {
        public AddFilterAction() {
            setTitle("Add...{A}");
            setAccelerator(KeyStroke.getKeyStroke(VK_INSERT, 0));
        }

        @Override
        public void perform(@NotNull ActionContext context) {
            editFilter(
                    "Add Filter",
                    new Filter("")
            );
        }
    }

    private final class EditFilterAction extends AbstractMenuItem {
        public EditFilterAction() {
            setTitle("Edit...{E}");
        }

        @Override
        public void perform(@NotNull ActionContext context) {
            final Filter filter = filterTable.requireSelectedValue();
            editFilter("Edit Filter", filter);
        }

        @Override
        public void updateEnabled(@NotNull ActionContext context) {
            final Filter filter = filterTable.getSelectedValue();

            setEnabled(filter != null);
        }
    }

    /**
     * Builds a new Filter from the selected one, so the duplicate joins the list only if the
     * dialog ends with OK.
     */
    private final class CopyFilterAction extends AbstractMenuItem {
        public CopyFilterAction() {
            setTitle("Copy...{C}");
        }

        @Override
        public void perform(@NotNull ActionContext context) {
            final Filter filter = filterTable.requireSelectedValue();

            editFilter(
                    "Copy Filter",
                    new Filter(
                            filter
                    )
            );
        }

        @Override
        public void updateEnabled(@NotNull ActionContext context) {
            final Filter filter = filterTable.getSelectedValue();

            setEnabled(filter != null);
        }
    }

    /**
     * Removes the selected filter; bound to the Delete key.
     */
    private final class RemoveFilterAction extends AbstractMenuItem {
        public RemoveFilterAction() {
            setTitle("Remove{R}");
            setAccelerator(KeyStroke.getKeyStroke(VK_DELETE, 0));
        }

        @Override
        public void perform(@NotNull ActionContext context) {
            final Filter filter = filterTable.requireSelectedValue();
            filters.remove(filter);

            // The row index is read after the filter leaves the list but before refresh, so the
            // table still reports the old selection; selectRow then picks whatever now sits at
            // that index, e.g. removing row 2 of 5 selects the former row 3.
            final int row = filterTable.getSelectedRow();

            filterTable.refresh();

            ComponentUtils.selectRow(filterTable, row);
            ComponentUtils.focus(filterTable);
        }

        @Override
        public void updateEnabled(@NotNull ActionContext context) {
            final Filter filter = filterTable.getSelectedValue();

            setEnabled(filter != null);
        }
    }

    /**
     * Sets the active flag of every filter to the given value; the menu holds one instance for all
     * and one for none, and both are disabled while the list is empty.
     */
    private final class SetAllFiltersAction extends AbstractMenuItem {
        private final boolean activate;

        public SetAllFiltersAction(String title, boolean activate) {
            setTitle(title);
            this.activate = activate;
        }

        @Override
        public void perform(@NotNull ActionContext context) {
            for (Filter filter : filters) {
                filter.setActive(activate);
            }

            filterTable.refresh();
            ComponentUtils.focus(filterTable);
        }

        @Override
        public void updateEnabled(@NotNull ActionContext context) {
            setEnabled(!filters.isEmpty());
        }

        }

    /**
     * Table model with two columns: an editable check box plus name, and the patterns joined with
     * commas.
     */
    private final class FilterTableModel extends ListTableModel<Filter> {
        public FilterTableModel() {
            // Starts with no rows; the rows come from copyRows, which returns the filters list as
            // an array.
            super(new Filter[0]);

            addColumn(TableColumn2.create("Filter Name").comparator((first, second) -> first.getName().compareToIgnoreCase(second.getName())).renderer(new CheckBoxRenderer<Filter>() {
                @Override
                protected void customize(@NotNull MatchState<? extends Filter> matchState) {
                    applyRowState(matchState.value, checkBox, label, matchState.isMatch);
                }
            }).editor(new CheckBoxEditor<Filter>() {
                @Override
                protected void prepare(@NotNull Filter filter) {
                    applyRowState(filter, checkBox, label, true);
                }
            }));

            addColumn(new TableColumn2<Filter>("Patterns", Comparator.comparing(Filter::getPatternsText), new TextCellRenderer<Filter>() {
                @Override
                protected void customize(@NotNull MatchState<? extends Filter> matchState) {
                    setCellText(NumberParser.join(matchState.value.getPatterns(), ",", false));
                }
            }));
        }

        /**
         * Shared by renderer and editor; the editor always passes match true, while the renderer
         * passes the row's match state for the name text.
         */
        private void applyRowState(@NotNull Filter f, @NotNull JCheckBox checkBox, @NotNull ColoredLabel label, boolean match) {
            checkBox.setSelected(f.isActive());
            label.append(f.getName(), Style.DEFAULT_STYLE, match);
        }

        @Override
        @NotNull
        protected Filter[] copyRows() {
            return filters.toArray(new Filter[0]);
        }

        @Override
        public boolean isCellEditable(@NotNull Filter row, int column) {
            // Only column 0, the active check box, is editable, so setValueAt handles only that
            // column and casts value to Boolean.
            return column == 0;
        }

        @Override
        public void setValueAt(@NotNull Filter row, int column, @NotNull Object value) {
            switch (column) {
                case 0:
                    row.setActive((Boolean) value);
                    // Reports the changed row to the table's list model.
                    filterTable.getListModel().rowChanged(row);
                    break;
            }
        }
    }
}
