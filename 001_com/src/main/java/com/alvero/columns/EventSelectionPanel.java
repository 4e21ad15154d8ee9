/*
 * Shows event tables as a one-column tree with a checkbox, name and count per row, lets the user
 * choose which tables are included, and reports the selected row to listeners. Profiling contexts
 * arrive through an observable, pass ChangedPositionFilter and are handled on the EDT scheduler,
 * where onData rebuilds the event hierarchy, reloads the table and expands nodes. EventTableModel
 * reads the shared eventGraph, filter and configureMode fields to list rows and decide
 * editability. The row renderer reads selectionModel for checkbox state and colors. Checkbox edits
 * and bulk actions walk down the hierarchy through applySelection, then fire one settings change
 * on the styler.
 */
package com.alvero.columns;

import com.alvero.actions.ExpandNodeAction;
import com.alvero.rx.Disposables;
import com.alvero.rx.EdtScheduler;
import com.alvero.ak.action.ActionGroup;
import com.alvero.ak.action.MenuAction;
import com.alvero.ak.allocation.ValueFormatter2;
import com.alvero.ui.context.ActionContext;
import com.alvero.ak.table.BooleanEditor;
import com.alvero.ak.table.CellState;
import com.alvero.ak.table.Column;
import com.alvero.ak.table.DataView;
import com.alvero.ak.table.ObservedTree;
import com.alvero.ak.table.SelectionWatcher;
import com.alvero.ak.table.TableScrollPane;
import com.alvero.ak.table.ValueEditor;
import com.alvero.ak.table.ViewBuilder;
import com.alvero.di.AppComponent2;
import com.alvero.graph.EventFilter;
import com.alvero.graph.EventTable;
import com.alvero.graph.EventTableHierarchy;
import com.alvero.graph.EventTypes;
import com.alvero.graph.ProfilingContext;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.IconSet;
import com.alvero.ui.PopupMenus;
import com.alvero.ui.Position;
import com.alvero.ui.Row;
import com.alvero.tree.model.Spacing;
import com.alvero.ui.Style;
import com.alvero.util2.MathUtils;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Comparator;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EventSelectionPanel extends JPanel {

  /**
   * Orders sibling rows by fixed ranks, then by id or by name ignoring case.
   */
  @NotNull
  public static final Comparator<EventTable> EVENT_ORDER = new Comparator() {

    // hardcoded priorities
    public int compareEvents(final EventTable o1, final EventTable o2) {
      final String name1 = o1.getName();
      final String name2 = o2.getName();

      // When o1's owner state reports ready, name order ignoring case decides alone and no ranks
      // are computed.
      if (o1.owner.getState().isReady()) return name1.compareToIgnoreCase(name2);

      final int c1, c2;

      // The Open/Close scheme is used only when both tables have parents; a mixed pair or two
      // roots use keyword ranks instead.
      if (o1.hasParent() && o2.hasParent()) {
        c1 = categoryRank(name1);
        c2 = categoryRank(name2);
      } else {
        c1 = typeRank(name1);
        c2 = typeRank(name2);
      }

      // Unequal ranks decide the order through MathUtils.compare; equal ranks fall through to id
      // or name.
      if (c1 != c2) return MathUtils.compare(c1, c2);

      // Two children of equal rank keep id order, and names break ties only for other pairs.
      if (o1.hasParent() && o2.hasParent()) {
        return MathUtils.compare(o1.id, o2.id);
      }

      return name1.compareToIgnoreCase(name2);
    }

    private int categoryRank(@NotNull final String title) {
      if (title.equals("Open")) return 0;
      if (title.equals("Close")) return 2;
      return 1;
    }

    // Checks run in order and the first match wins, e.g. a name containing both "file" and
    // "thread" gets 4. Keyword tests are case-insensitive, but "Class Loading" and "Message" must
    // match exactly. Any other name gets 10.
    private int typeRank(@NotNull final String title) {
      final String lowerTitle = title.toLowerCase();
      if (   lowerTitle.contains("web")
          || lowerTitle.contains("servlet")) {
        return 1;
      } else if (   lowerTitle.contains(EventTypes.DATABASE)
                 || lowerTitle.contains("mongo")
                 || lowerTitle.contains("hbase")
                 || lowerTitle.contains("cassandra")
                 || lowerTitle.contains("jpa")) {
        return 2;
      } else if (   lowerTitle.contains("socket")
                 || lowerTitle.contains("channel")) {
        return 3;
      } else if (lowerTitle.contains("file")) {
        return 4;
      } else if (lowerTitle.contains("process")) {
        return 5;
      } else if (lowerTitle.contains("thread")) {
        return 6;
      } else if (title.equals("Class Loading")) {
        return 7;
      } else if (title.equals("Message")) {
        return 8;
      } else {
        return 10;
      }
    }

    @Override
    public int compare(final Object o1, final Object o2) {
      return this.compareEvents((EventTable)o1, (EventTable)o2);
    }
  };

  @NotNull
  private final AppComponent2            context;

  @Nullable
  private ProfilingContext               data;

  /**
   * When null, counts come straight from getIdCount; otherwise filter.countOf supplies them, as
   * chosen in countFor.
   */
  @Nullable
  private final EventFilter              filter;

  @NotNull
  private final EventStyler              selectionModel;

  @NotNull
  private final JLabel                   headerLabel;

  @NotNull
  private final DataView<EventTable>     table;

  @NotNull
  public final TableScrollPane           tableView;

  @NotNull
  private final Disposable               subscription;

  /**
   * Rebuilt on every data update. It is null until the first one, and until then the model lists
   * no rows and bulk actions do nothing.
   */
  @Nullable
  private EventTableHierarchy            eventGraph;

  /**
   * Makes checkboxes visible, rows editable and the header read "Configure included events:".
   */
  private boolean                        configureMode;

  /**
   * When set, rows get the styler's color dot before the name.
   */
  private boolean                        showDetails;

  @NotNull
  private final ArrayList<SelectionListener> listeners             = new ArrayList<>();

  /**
   * On the first data update every visible root with a nonzero count is expanded; on later updates
   * only roots that had a zero count the time before are.
   */
  private boolean                            firstLoad             = true;

  /**
   * Visible roots whose count was zero on the last update, kept so that roots which gain events
   * get expanded.
   */
  @NotNull
  private final ArrayList<EventTable>        previouslyHidden      = new ArrayList<>();

  public EventSelectionPanel(@NotNull final AppComponent2 context,
                             @Nullable final EventFilter filter,
                             @NotNull final EventStyler selectionModel,
                             @NotNull final Observable<ProfilingContext> dataUpdates) {
    super(new GridBagLayout());

    this.context = context;
    this.filter = filter;
    this.selectionModel = selectionModel;

    table = new ViewBuilder<EventTable>().withSource(new EventTableModel()).build();
    // The header is hidden because the table has a single column.
    table.getHeader().setVisible(false);
    table.setExpandIcon(IconSet.arrowRightIcon);
    table.setCollapseIcon(IconSet.arrowBottomIcon);
    table.setLinesVisible(false);
    table.setAlternateRows(false);

    headerLabel = new JLabel();
    // Called before the label is added so it starts with the non-configure text.
    updateTitle();
    add(headerLabel,
        new GridConstraints(0, 0, 1, 1, 0, 0, Position.WEST, Fill.NONE, new Insets(5, 10, 4, 10)));

    tableView = new TableScrollPane(table);
    add(tableView, new GridConstraints(0, 1, 1, 1, 1, 1, Position.CENTER, Fill.BOTH));

    final ActionGroup actions = ExpandNodeAction.createActionGroup(ExpandNodeAction.Kind.EXPAND_COLLAPSE_ALL);
    actions.add(new BulkSelectAction("Select All", true));
    actions.add(new BulkSelectAction("Unselect All", false));
    PopupMenus.setPopupActions(table, actions);

    // The watcher keys rows by their id and forwards each selection change to notifySelection.
    new SelectionWatcher(table) {

      @Override
      protected void onSelectionChanged(@Nullable final Object selection) {
        selectionChanged((EventTable)selection);
      }

      protected void selectionChanged(@Nullable final EventTable selection) {
        notifySelection(selection);
      }

      @NotNull
      @Override
      protected Object toKey(@NotNull final Object element) {
        return idOf((EventTable)element);
      }

      @NotNull
      protected Object idOf(@NotNull final EventTable e) {
        return e.id;
      }
    };

    // Only contexts whose thread or monitor position changed get through, and onData runs on the
    // EDT scheduler. The subscription is created here only and is disposed in removeNotify.
    subscription = dataUpdates
                              .filter(new ChangedPositionFilter())
                              .observeOn(EdtScheduler.getInstance())
                              .subscribe(this::onData);
  }

  @Override
  public void removeNotify() {
    // Stops updates once the panel leaves its container hierarchy; adding it again does not
    // resubscribe.
    Disposables.disposeQuietly(subscription);
    super.removeNotify();
  }

  private void onData(@NotNull final ProfilingContext data) {
    this.data = data;

    // A fresh hierarchy from the index's tables replaces the old one before refresh, so the model
    // lists the new roots.
    eventGraph = new EventTableHierarchy(data.getIndex().getEventTables());

    refresh();

    final EventTable[] visibleEvents = table.getTreeModel().getElements();
    final ArrayList<EventTable> toExpand = new ArrayList<>();
    if (firstLoad) {
      firstLoad = false;
      for(final EventTable event: visibleEvents) {
        if (countFor(event) != 0) toExpand.add(event);
      }
    } else {
      // Example: a root that had count 0 last time and has 5 now is expanded, while a root still
      // above zero keeps whatever state the user left it in.
      for(final EventTable event: visibleEvents) {
        if (countFor(event) != 0 && previouslyHidden.contains(event)) toExpand.add(event);
      }
    }

    for(final EventTable e: toExpand) {
      // A depth of Integer.MAX_VALUE expands the whole subtree.
      table.expandToDepth(e, Integer.MAX_VALUE);
    }

    // Recomputed on every update, so the next update compares against the current zero counts.
    previouslyHidden.clear();
    for(final EventTable event: visibleEvents) {
      if (countFor(event) == 0) previouslyHidden.add(event);
    }
  }

  public void addSelectionListener(@NotNull final SelectionListener l) {
    listeners.add(l);
  }

  public void removeSelectionListener(@NotNull final SelectionListener l) {
    // Removing a listener that was never added is reported as a failure.
    if (!listeners.remove(l)) com.alvero.util2.Checks.reportFailure();
  }

  private void notifySelection(@Nullable final EventTable event) {
    // Listeners are called in the order they were added.
    for(SelectionListener l: listeners) {
      l.selectionChanged(event);
    }
  }

  private void updateTitle() {
    headerLabel.setText(configureMode ? "Configure included events:" : "Events:");
  }

  @Nullable
  EventTable selectedEvent() {
    return table.getSelectedItem();
  }

  public void select(@NotNull final EventTable event) {
    // Ignored until data has arrived; if no hierarchy exists yet, onData builds it from the stored
    // data before selecting.
    if (data == null) return;
    if (eventGraph == null) onData(data);
    table.selectItem(event);
  }

  private void renderRow(@NotNull final EventTable type,
                         @NotNull final JCheckBox checkBox,
                         @NotNull final Row input,
                         final boolean selected) {
    // A zero count gives a disabled, unchecked checkbox and a muted name; e.g. a count of 3 for a
    // table the styler shows gives an enabled, checked box and plain text.
    final int fullCount = countFor(type);

    checkBox.setVisible(configureMode);
    checkBox.setEnabled(fullCount > 0);
    checkBox.setSelected(fullCount > 0 && selectionModel.isVisible(type));

    if (showDetails) {
      final ColorPair pair = selectionModel.getStyle(type);

      // A style without a primary color gets no dot, only a report of the unexpected case.
      if (pair.primaryColor != null) {
        input.appendIcon(new ColorDotIcon(pair));
        input.appendGap(Spacing.SPACING_XS);
      } else {
        MathUtils.reportUnexpected();
      }
    }

    input.appendText(type.getName(), fullCount > 0 ? Style.PLAIN_TEXT : Style.MUTED_TEXT, selected);
    input.appendGap(Spacing.SPACING_XS);
    input.appendText("(", Style.MUTED_TEXT, selected);
    input.appendText(ValueFormatter2.formatCountOrNa(fullCount), Style.MUTED_TEXT, selected);
    input.appendText(")", Style.MUTED_TEXT, selected);
    // Stored tables get an extra icon and a note that recording stopped because the table is full.
    if (type.isStored()) {
      input.appendGap(Spacing.SPACING_XS);
      input.appendIcon(context.getEnvironment().loadIcon("/icons/events/table_full.png"));
      input.appendGap(Spacing.SPACING_XS);
      input.appendText("full - recording stopped", Style.PLAIN_TEXT, selected);
    }
  }

  private int countFor(@NotNull final EventTable event) {
    return filter == null ? event.getIdCount()
                     : filter.countOf(event);
  }

  /**
   * Uses the current hierarchy, or one built from the owner's tables before any data arrives, so
   * children follow the parent's choice. One settings change is fired after the whole subtree is
   * updated.
   */
  void setSelected(@NotNull final EventTable event, final boolean selected) {
    applySelection(event, eventGraph != null ? eventGraph
                                             : new EventTableHierarchy(event.owner.getEventTables()),
                   selected);
    selectionModel.fireSettingsChanged();
  }

  private void applySelection(@NotNull final EventTable event,
                              @NotNull final EventTableHierarchy graph,
                              final boolean visible) {
    // Sets visibility and refreshes the node before recursing depth-first, e.g. unchecking a root
    // clears it and every descendant.
    selectionModel.setVisible(event, visible);
    table.getTreeModel().refreshNode(event);
    for(EventTable t: graph.getChildren(event)) {
      applySelection(t, graph, visible);
    }
  }

  /**
   * Adapts the panel to the tree table: roots and children come from eventGraph, the one column's
   * value is the id, and edits to column 0 change visibility in the styler.
   */
  public final class EventTableModel extends ObservedTree {

    @Override
    @NotNull
    protected EventTable[] visibleRows() { return visibleEvents(); }

    @Override
    @NotNull
    protected Object[] childrenOfRow(@NotNull final Object o) {
      return childrenOf((EventTable)o);
    }

    @Override
    public void setCellValue(@NotNull final Object o, final int col, @NotNull final Object value) {
      setCellValue((EventTable)o, col, value);
    }

    @Override
    public boolean isEditable(@NotNull final Object o, final int column) {
      return isEditable((EventTable)o, column);
    }

    @NotNull
    @Override
    public Object toColumnValue(@NotNull final Object o) {
      return columnValue((EventTable)o);
    }

    /**
     * Renders a row into the editor's checkbox and row, using the cell's own selected state.
     */
    private final class RowChangeHandler extends ValueEditor<EventTable> {

      @Override
      protected void applyValue(@NotNull final CellState<? extends EventTable> nodes) {
        renderRow(nodes.value, checkBox, input, nodes.selected);
      }
    }

    public EventTableModel() {
      super(EventTable.EMPTY);

      final Column<EventTable> nameColumn = new Column<EventTable>("Name",
                                                                   EVENT_ORDER,
                                                                   new RowChangeHandler());

      nameColumn.preferredWidth = 1;
      // This cell factory always renders with selected set to true, unlike RowChangeHandler, which
      // passes the cell's state.
      nameColumn.cellFactory = new BooleanEditor() {

        protected void bindEvent(@NotNull final EventTable type) {
          renderRow(type, checkBox, input, true);
        }

        @Override
        protected void bindValue(@NotNull final Object o) {
          bindEvent((EventTable)o);
        }
      };

      register(nameColumn);
    }

    @NotNull
    protected EventTable[] visibleEvents() {
      // Before the first data update the tree has no rows.
      if (eventGraph == null) return EventTable.EMPTY;
      final ArrayList<EventTable> visible = new ArrayList<>();
      for(EventTable t: eventGraph.getRootTables()) {
        // Only roots pass through EventFilter.accepts; childrenOf lists children without
        // filtering.
        if (EventFilter.accepts(t, filter)) visible.add(t);
      }
      return visible.toArray(EventTable.EMPTY);
    }

    @NotNull
    protected EventTable[] childrenOf(@NotNull final EventTable eventTable) {
      if (eventGraph == null) com.alvero.util2.Checks.reportFailure();
      return eventGraph.getChildren(eventTable)
                       .toArray(EventTable.EMPTY);
    }

    public boolean isEditable(@NotNull final EventTable row, final int col) {
      // Reads getIdCount directly rather than the count from countFor.
      return configureMode && col == 0 && row.getIdCount() > 0;
    }

    public void setCellValue(@NotNull final EventTable row, final int col, @NotNull final Object answer) {
      switch(col) {
        case 0: {
          final boolean selected = (Boolean)answer;
          // Unchanged values are skipped, so no subtree walk or settings event happens for them.
          if (selectionModel.isVisible(row) != selected) {
            setSelected(row, selected);
          }
          break;
        }
      }
    }

    @NotNull
    public Object columnValue(@NotNull final EventTable row) {
      return row.id;
    }

  }

  public static interface SelectionListener {

    void selectionChanged(@Nullable EventTable event);
  }

  public void setConfigureMode(final boolean configMode) {
    // Returns early when unchanged, avoiding a reload.
    if (configureMode == configMode)
      return;

    configureMode = configMode;
    updateTitle();
    refresh();
  }

  /**
   * Both data updates and mode toggles go through here, reloading items and then refreshing every
   * node.
   */
  private void refresh() {
    table.reloadItems();
    table.getTreeModel().refreshAll();
  }

  /**
   * Setting this to true makes the next data update expand every nonzero root again.
   */
  public void setFirstLoad(final boolean firstLoad) {
    this.firstLoad = firstLoad;
  }

  public void setShowDetails(final boolean showDetails) {
    if (this.showDetails == showDetails) return;
    this.showDetails = showDetails;
    refresh();
  }

  private class BulkSelectAction extends MenuAction {

    private final boolean selectAll;

    public BulkSelectAction(@NotNull final String text,
                            final boolean selected) {
      setText(text);
      selectAll = selected;
    }

    @Override
    public void performAction(@NotNull final ActionContext context) {
      // The field is read once so the whole walk uses one hierarchy; before any data the action
      // does nothing.
      final EventTableHierarchy graph = eventGraph;
      if (graph == null) return;

      // Applying to every root covers every descendant, and one settings event is fired for the
      // whole batch.
      for(EventTable e: graph.getRootTables()) {
        applySelection(e, graph, selectAll);
      }
      selectionModel.fireSettingsChanged();

    }
  }
}
