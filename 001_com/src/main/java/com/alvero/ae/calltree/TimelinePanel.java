/*
 * Shows the events of a snapshot as a sortable tree table, one row per event. TimelineModel
 * supplies the row indices: roots come from indicesOf(0) and the children of a row from
 * indicesOf(row.index). The model is rebuilt and the table reloaded whenever the filter changes or
 * the session observable emits; the subscription is disposed in removeNotify. The popup-menu
 * actions all work on the currently selected row. Detail text is built by describe, which recurses
 * through parent tables, and the result is cached weakly per record.
 */
package com.alvero.ae.calltree;

import app.hash.IntList;
import collections.primitive.IntMap;

import com.alvero.InstantUtils;
import com.alvero.actions.ExportAction;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.statistics.ActionDispatcher;
import com.alvero.injection.ServiceComponent;
import com.alvero.rx.EventQueueScheduler;
import com.alvero.rx.ObservableUtils;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.EventColumn;
import com.alvero.snapshot.EventIndexFilter;
import com.alvero.snapshot.EventTable;
import com.alvero.snapshot.EventTableManager;
import com.alvero.snapshot.ForeignKeyColumn;
import com.alvero.snapshot.IndexIterator;
import com.alvero.snapshot.IntValueColumn;
import com.alvero.snapshot.NameRecord;
import com.alvero.snapshot.ProfileData;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.snapshot.RecordRef;
import com.alvero.snapshot.SpanListFilter;
import com.alvero.support.Dialogs;
import com.alvero.support.FileUtils;
import com.alvero.support.SnapshotException;
import com.alvero.support.Strings;
import com.alvero.support.SystemProperties;
import com.alvero.support.Utils;
import com.alvero.ui.ActionUtils;
import com.alvero.ui.Anchor;
import com.alvero.ui.PopupMenus;
import com.alvero.ui.DefaultFonts;
import com.alvero.ui.DotIcon;
import com.alvero.ui.DpiScale;
import com.alvero.ui.ElementBuilder;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.IconSet;
import com.alvero.ui.ProgressBar;
import com.alvero.ui.SwingUtils2;
import com.alvero.ui.TextStyle;
import com.alvero.ae.action.ActionGroup;
import com.alvero.ae.action.AppAction;
import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.ae.statistics.TimeLabels;
import com.alvero.ae.statistics.TimeUnitChoice;
import com.alvero.tooltip.TooltipManager;
import com.alvero.ae.tree.AbstractListModel;
import com.alvero.ae.tree.ActionContext;
import com.alvero.ui.tree.CellRenderer;
import com.alvero.ui.tree.CellText;
import com.alvero.ae.tree.ColumnType;
import com.alvero.ae.tree.ColumnSet;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.ae.tree.TreeTableBuilder;
import com.alvero.ae.tree.ElementTreeModel2;
import com.alvero.ae.tree.TableScrollPane;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Objects;
import java.util.WeakHashMap;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public final class TimelinePanel extends JPanel {
  /**
   * Maximum length of nested-column string values in describe. It comes from the system property
   * and defaults to 40 characters; values that look like paths are never truncated.
   */
  private static final int strLenLimit = SystemProperties.getInt("yk.timeline.str.len.limit", 40);

  private static final String emptyMark = "-";
  /**
   * Put between two attributes of the same event row in describe; trailing whitespace is trimmed
   * at the end.
   */
  private static final String itemSeparator = "   \n";
  /**
   * Put between an event's own attributes and those of its parent row; fullDetailText turns it
   * into a blank line.
   */
  private static final String detailSeparator = " — \n";

  @NotNull
  private final ServiceComponent session;

  @NotNull
  final Database snapshot;

  @NotNull
  private final com.alvero.ae.tree.ActionGroup<Event> table;

  @NotNull
  private final TableSource filter;

  @NotNull
  private final RangeEventsView navigator;

  @NotNull
  private static final Color closedColor = ThemeColors.closedColor;

  @NotNull
  private static final Color openColor = ThemeColors.openColor;

  @Nullable2
  private final EventIndexFilter selection;

  @NotNull
  private final Disposable subscription;

  /**
   * Replaced on every rebuild, so it is not final. EventTableModel and TimeRangeRenderer read it
   * on each use.
   */
  @NotNull
  private TimelineModel model;

  /**
   * Caches describe output per record so sorting and painting the Detail column do not rebuild the
   * text.
   */
  @NotNull
  private final EventDetailsCache detailCache = new EventDetailsCache();

  public TimelinePanel(
      @NotNull
      final ServiceComponent session,
      @NotNull
      final RangeEventsView navigator,
      @NotNull
      final Database snapshot,
      @Nullable2
      final EventIndexFilter selection,
      @NotNull
      final TableSource filter,
      @NotNull
      final Observable<ProfilingSession> sessionChange) {
    super(new GridBagLayout());
    ActionDispatcher.register(this);

    this.session = session;
    this.snapshot = snapshot;
    this.selection = selection;
    this.navigator = navigator;
    this.filter = filter;

    // Built before the table model, because that model reads this.model for its root and child
    // indices.
    this.model = new TimelineModel(this.snapshot, this.filter, this.selection);
    // Any filter change replaces the model and reloads the table.
    this.filter.addChangeListener(this::rebuild);

    this.table = new TreeTableBuilder<Event>()
        .from(new EventTableModel())
        .setName("No events to show")
        .setStyleName("Timeline")
        .setBundle(session.getRegistry(), "probes-timeline")
        .build();
    // Popup menu for the table, in this order: navigation actions, stack trace, the two call-trace
    // views (flagged true and false), then export.
    ActionGroup menu = new ActionGroup();
    menu.add(new ActionGroup.SeparatorAction("View in"));
    menu.add(new ViewInTableAction());
    menu.add(new ViewInCallTreeAction());
    menu.add(new SelectedEventProvider());
    menu.add(ActionGroup.DEFAULT_SEPARATOR);
    menu.add(new EventRowSpan());
    menu.add(ActionGroup.DEFAULT_SEPARATOR);
    menu.add(new ShowCallTraceAction(true));
    menu.add(new ShowCallTraceAction(false));
    menu.add(ActionGroup.DEFAULT_SEPARATOR);
    menu.add(new ExportAction());
    PopupMenus.attach(this.table, menu);

    add(new LegendPanel(),
        new GridConstraints(
          0, 0, 1, 1, 0, 0, Anchor.EAST, Fill.NONE,
          new Insets(3, 0, 3, 0)));

    add(new TableScrollPane(this.table), new GridConstraints(0, 1, 1, 1, 1, 1, Anchor.CENTER, Fill.BOTH));

    // Session changes pass through DistinctPairFilter and are observed on the event-queue
    // scheduler, so rebuild runs there. The subscription is kept so removeNotify can dispose it.
    this.subscription = sessionChange.filter(new DistinctPairFilter()).observeOn(EventQueueScheduler.getInstance()).subscribe((s) -> rebuild());
  }

  void resetTable() {
    this.table.clear();
  }

  /**
   * Creates a fresh model from the current filter and selection, reloads the table and scrolls
   * back to the lead selection so it stays visible.
   */
  private void rebuild() {
    this.model = new TimelineModel(this.snapshot, this.filter, this.selection);
    this.table.reload();

    SwingUtils2.scrollToLeadSelection(this.table);
  }

  @Override
  public void removeNotify() {
    // Disposing here stops session changes from rebuilding a panel that has been removed from its
    // parent.
    ObservableUtils.disposeQuietly(this.subscription);
    super.removeNotify();
  }

  @Nullable2
  public RecordRef findEventAt(final long time) {
    return findEventNear(time);
  }

  /**
   * Scans every row of every table the filter returns and keeps the row whose start time is
   * closest to time. Because the test is strict, the first row found wins a tie. Returns null when
   * there are no rows. Example: time 100 and start times 90, 115, 105 gives 90, then keeps 90,
   * then switches to 105.
   */
  @Nullable2
  public RecordRef findEventNear(final long time) {
    RecordRef nearest = null;
    long distance = 0L;
    for (EventTable eventTable : this.filter.getTables()) {
      IndexIterator indices = eventTable.getIterator();
      while (indices.hasNext()) {
        int index = indices.nextIndex();
        long candidate = eventTable.getStartTime(index);
        if (nearest == null || Math.abs(candidate - time) < Math.abs(distance - time)) {
          nearest = new RecordRef(eventTable, index);
          distance = candidate;
        }
      }
    }
    return nearest;
  }

  /**
   * A table without an object column is itself the event, so its row is returned directly.
   * Otherwise the selected event indices are scanned for a row whose parent column resolves to
   * resource.index. Returns null when none matches.
   */
  @Nullable2
  private Event findEventFor(
      @NotNull
      final RecordRef resource) {
    EventTable resourceTable = resource.table;
    if (!resourceTable.hasObjectColumn()) {
      return new Event(resourceTable, resource.index);
    }
    EventTableManager settings = this.snapshot.getState().getEvents();
    IntMap rowToTableId = settings.rowToTableId;
    int[] indices = EventIndexFilter.resolveIndices(settings, this.selection);
    for (int eventIndex: indices) {
      int tableId = rowToTableId.at(eventIndex);
      EventTable candidateTable = settings.requireTable(tableId);
      ForeignKeyColumn parentColumn = candidateTable.getParent();
      if (parentColumn != null) {
        int parentIndex = parentColumn.resolveMasterRow(tableId);
        if (parentIndex == resource.index) {
          return new Event(candidateTable, tableId);
        }
      }
    }
    return null;
  }

  void selectResource(
      @NotNull
      final RecordRef resource) {
    // A resource with no matching event is reported as a SnapshotException instead of silently
    // doing nothing.
    Event event = findEventFor(resource);
    if (event == null) {
      throw new SnapshotException("No event for this resource");
    }

    EventTable eventTable = event.table;
    if (!this.filter.isIncluded(eventTable)) {
      String tableName = eventTable.getFullName();
      String message = "Table \"" + tableName + "\" is not currently included to the timeline";
      // Button 0 is "Include Table". Any other result, including closing the dialog, leaves the
      // table excluded and returns.
      if (Dialogs.showQuestionDialog(message, "Acme Analyzer 2026.3.171", new String[]{"Include Table", "Cancel"}, 0) != 0) {
        return;
      }
      this.navigator.tables.setIncluded(eventTable, true);
    }

    // Rebuilding first makes a newly included table's rows exist in the model before the event is
    // selected.
    rebuild();
    this.table.clearSelection();
    this.table.setSelected(event);
    SwingUtils2.scrollToLeadSelection(this.table);
  }

  /**
   * Does nothing when the probe table is not included. It first searches from the current
   * selection onward, and falls back to a search from the start when that finds nothing.
   */
  void selectProbeEvent(
      @NotNull
      final
      EventTable probe) {
    if (!this.filter.isIncluded(probe)) {
      return;
    }

    Event event = null;
    Event oldEvent = this.table.getSelected();
    if (oldEvent != null) {
      event = findEventIn(probe, oldEvent);
    }
    if (event == null) {
      event = findEventIn(probe, null);
    }

    if (event == null) {
      return;
    }

    AbstractListModel model = this.table.getDataModel();
    this.table.clearSelection();
    // The selection is cleared before this check, so an event absent from the model leaves the
    // table with no selection.
    if (!model.containsElement(event)) {
      return;
    }

    this.table.setSelected(event);
    SwingUtils2.scrollToLeadSelection(this.table);
  }

  /**
   * A row qualifies when its table has no object column and the probe is that table or one of its
   * ancestors through getParentTable. When selectedEvent is given, indices below its key are
   * skipped, so the search starts at the selection.
   */
  @Nullable2
  private Event findEventIn(
      @NotNull
      final
      EventTable probe,
      @Nullable2
      final Event selectedEvent) {
    EventTableManager settings = this.snapshot.getState().getEvents();
    IntMap rowToTableId = settings.rowToTableId;
    int[] indices = EventIndexFilter.resolveIndices(settings, this.selection);
    for (int eventIndex: indices) {
      if (selectedEvent != null && selectedEvent.key > eventIndex) {
        continue;
      }
      int tableId = rowToTableId.at(eventIndex);
      EventTable candidateTable = settings.requireTable(tableId);
      boolean isChild = !candidateTable.hasObjectColumn();
      EventTable p = candidateTable;
      while (isChild && p != null) {
        if (p == probe) {
          return new Event(candidateTable, tableId);
        }
        p = p.getParentTable();
      }
    }
    return null;
  }

  /**
   * Table row for one event record. isFlagged distinguishes root rows, created as FlaggedEvent,
   * which the Event column draws without the generic event icon.
   */
  public static class Event extends RecordRef {
    public Event(@NotNull EventTable table, int index) {
      super(table, index);
      if (table == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
    }
    boolean isFlagged() {
      return false;
    }
  }

  private static class FlaggedEvent extends Event {
    public FlaggedEvent(@NotNull EventTable table, int index) {
      super(table, index);
      if (table == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
    }

    @Override
    boolean isFlagged() {
      return true;
    }
  }

  @Nullable2
  private Event currentEvent() {
    return this.table.getSelected();
  }

  /**
   * Throws when nothing is selected. The actions call it in perform, and their prepare methods
   * enable them only while a selection exists.
   */
  @NotNull
  private Event requireCurrentEvent() {
    Event event = Preconditions2.requireNonNull(currentEvent());
    if (event == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return event;
  }

  /**
   * Builds one row object per index, in the same order, resolving each table through requireTable.
   * An empty list gives an empty array; isFlagged picks FlaggedEvent over Event.
   */
  @NotNull
  private Event[] toEvents(@NotNull IntList indices, boolean isFlagged) {
    int n = indices.size();
    Event[] out = new Event[n];
    for (int i = 0; i < n; ++i) {
      int eventIndex = indices.at(i);
      EventTable eventTable = this.snapshot.getState().getEvents().requireTable(eventIndex);
      out[i] = isFlagged ? new FlaggedEvent(eventTable, eventIndex) : new Event(eventTable, eventIndex);
    }
    return out;
  }

  /**
   * Declares the columns with their comparators and cell builders, and maps the tree structure
   * onto the model's index lists.
   */
  private final class EventTableModel extends ElementTreeModel2 {
    public EventTableModel() {
      super(new Event[0]);
      final ServiceComponent session = TimelinePanel.this.session;
      final IconSet iconSet = session.getIconSet();

      // Sorted case-insensitively by full table name. The cell shows icons, the table name and the
      // row index as "#n".
      TreeColumn eventColumn = new TreeColumn<>(
        "Event",
        (a, b) -> Utils.compareStringsIgnoreCase(a.table.getFullName(), b.table.getFullName()),
        new ElementBuilder<Event>() {
          @Override
          protected void configure(
              @NotNull
              final ActionContext<? extends Event> row) {
            Event event = row.value;
            if (!event.isFlagged()) {
              addIcon(iconSet.eventIcon);
              addSpacer(DpiScale.GAP);
            }
            EventTable eventTable = event.table;
            addIcon(eventTable.getIcon(iconSet));
            addSpacer(DpiScale.GAP);
            addString(eventTable.getFullName());
            addSpacer(DpiScale.GAP);
            addText("#" + event.getRowIndex(), TextStyle.PLAIN);
          }
        });
      eventColumn.resizable = false;

      addColumn(eventColumn);

      ColumnSet columnSet = getColumnSet();

      // Hidden until the user shows it. Sorted by first offset and drawn as a bar by
      // TimeRangeRenderer.
      TreeColumn timeRangeColumn = new TreeColumn<>(
        "Time Range",
        Comparator.comparingLong(RecordRef::getFirstOffset),
        new TimeRangeRenderer());

      addHiddenColumn(timeRangeColumn);

      // The header and scaling depend on millisTimeMode. Open-ended events have duration -1, so
      // they sort before every closed event in ascending order.
      addColumn(new TreeColumn<Event>(
        TimeSettings.millisTimeMode ? "Time (mks)" : "Time (ms)",
        Comparator.comparingLong(TimelinePanel.this::durationOf),
        new ElementBuilder<Event>() {
          {
            setAlignment(CellRenderer.Alignment.RIGHT);
          }
          @Override
          protected void configure(
              @NotNull
              final ActionContext<? extends Event> row) {
            Event event = row.value;
            long time = durationOf(event);
            if (time == -1L) {
              addString("<Not closed>");
              return;
            }
            // In millisTimeMode the raw duration is divided by 1000; otherwise it is converted
            // with nanosToMillis. Example: 2500 divided by 1000 gives 2, shown highlighted; 999
            // gives 0, shown plain.
            long timeLabel = TimeSettings.millisTimeMode ? time / 1000L : InstantUtils.nanosToMillis(time);
            String text = TimeLabels.formatNumber(timeLabel);
            addText(text, timeLabel > 0L ? TextStyle.HIGHLIGHT : TextStyle.PLAIN);
            // When the caller asks for text, the same formatted string is stored as the cell's
            // text value.
            if (row.wantsText) {
              row.textValue = CellText.of(text);
            }
          }
        },
        null,
        ColumnType.VALUE));

      addColumn(new TreeColumn<Event>(
          "Thread",
          Comparator.comparing(TimelinePanel.this::threadText),
          new ElementBuilder<Event>() {
            @Override
            protected void configure(
                @NotNull
                final ActionContext<? extends Event> row) {
              Event event = row.value;
              String threadText = threadText(event);
              addString(threadText);
              if (row.wantsText) {
                row.textValue = CellText.of(threadText);
              }
            }
          },
          null,
          ColumnType.TEXT));

      // The sort key and the displayed string come from the same stackTraceText call, so order
      // matches what is shown.
      addColumn(new TreeColumn<Event>(
        "Stack Trace",
        Comparator.comparing(TimelinePanel.this::stackTraceText),
        new ElementBuilder() {
          @Override
          protected void configure(
              @NotNull
              final ActionContext row) {
            Event event = (Event) row.value;
            String stackTraceString = stackTraceText(event);
            // emptyMark means the row has no frame. It is shown plain, with no hint, instead of in
            // monospace.
            if (TimelinePanel.emptyMark.equals(stackTraceString)) {
              addString(stackTraceString);
            }
            else {
              addText(stackTraceString, TextStyle.MONO);
              if (row.active) {
                addHint("Open full stack");
              }
            }
          }
          @Override
          protected void openStackTrace(
              @NotNull
              final com.alvero.ae.tree.ActionGroup table,
              @NotNull
              final Object row) {
            // Uses a fresh EventRowSpan, which resolves the group and frame of the current
            // selection.
            TimelinePanel.this.new EventRowSpan().showStackTrace();
          }
        },
        null,
        ColumnType.TEXT));

      // Sorted by the cached short detail text, so sorting reuses the describe results from the
      // cache.
      TreeColumn detailColumn = new TreeColumn<Event>(
          "Detail",
          (a, b) -> Utils.compareStringsIgnoreCase(
              TimelinePanel.this.detailCache.detailText(a),
              TimelinePanel.this.detailCache.detailText(b)),
          new ElementBuilder<Event>() {
            @Override
            protected void configure(
                @NotNull
                final ActionContext<? extends Event> row) {
              Event event = row.value;
              String exceptionText = event.table.getException(event.index);
              if (exceptionText != null) {
                addText("[Exception]", TextStyle.WARNING);
                addSpacer(DpiScale.GAP);
              }

              addString(TimelinePanel.this.detailCache.detailText(event));

              // The full text is built only for the active row or when text is requested, not for
              // every painted row.
              if (row.active || row.wantsText) {
                String fullDetailText = TimelinePanel.this.detailCache.fullDetailText(event, exceptionText);
                if (row.active && !fullDetailText.isEmpty()) {
                  // The tooltip is the full text wrapped at 10000, followed by a double-click
                  // hint.
                  row.userData = TooltipManager.wrapText(fullDetailText, 10000) + "\n\nHint: double click the row to open the text in a window";
                }
                if (row.wantsText) {
                  row.textValue = CellText.of(fullDetailText);
                }
              }
            }
          },
          null,
          ColumnType.TEXT);
      addColumn(detailColumn);

      // Only the Detail column keeps a minimum width of 1; every other column may shrink to 0.
      for (TreeColumn aColumn: (ArrayList<TreeColumn>) columnSet.getColumns()) {
        aColumn.setMinWidth(aColumn == detailColumn ? 1 : 0);
      }
    }

    /**
     * The record's key is the identity the tree uses for elements; wrapElement delegates here.
     */
    @NotNull
    public Object sortKey(
        @NotNull
        final Event row) {
      return row.key;
    }

    @NotNull
    protected Event[] rootEvents() {
      // Index 0 of the model lists the root events. They are created flagged so they render
      // without the generic event icon.
      Event[] events = toEvents(TimelinePanel.this.model.indicesOf(0), true);
      if (events == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return events;
    }

    @NotNull
    protected Event[] childEvents(
        @NotNull
        final Event row) {
      // Children are looked up by the parent's row index and created unflagged.
      Event[] events = toEvents(TimelinePanel.this.model.indicesOf(row.index), false);
      if (events == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return events;
    }

    @Override
    @NotNull
    public Object wrapElement(
        @NotNull
        final Object row) {
      return sortKey((Event) row);
    }

    @Override
    @NotNull
    protected Object[] getChildren(
        @NotNull
        final Object row) {
      return childEvents((Event) row);
    }

    @Override
    @NotNull
    protected Object[] newElementArray() {
      return rootEvents();
    }
  }

  /**
   * Supplies the stack-trace action with the group and frame of a row.
   */
  private final class EventRowSpan extends StackTraceAction {
    public EventRowSpan() {
      super(
          TimelinePanel.this.session,
          TimelinePanel.this.table,
          TimelinePanel.this.snapshot);
    }

    @NotNull
    protected StackTraceAction.Target computeSpan(
        @NotNull
        final Event row) {
      // When a column is absent the defaults remain: frame -1 and group 0.
      int currentFrame = -1;
      int currentGroup = 0;

      IntValueColumn frameColumn = row.table.frameColumn;
      if (frameColumn != null) {
        currentFrame = frameColumn.readValue(row.index);
      }

      IntValueColumn groupColumn = row.table.primaryColumn;
      if (groupColumn != null) {
        currentGroup = groupColumn.readValue(row.index);
      }

      return new StackTraceAction.Target(currentGroup, currentFrame);
    }

    @Override
    @NotNull
    protected StackTraceAction.Target findTarget(
        @NotNull
        final Object row) {
      StackTraceAction.Target span = computeSpan((Event) row);
      if (span == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return span;
    }
  }

  private final class ViewInTableAction extends AppAction {
    public ViewInTableAction() {
      setName("View in Table");
    }

    @Override
    public void perform(
        @NotNull
        final com.alvero.ui.context.ActionContext context) {
      // The context is consumed before navigating to the table view.
      ActionUtils.consume(context);
      Event event = requireCurrentEvent();
      TimelinePanel.this.navigator.selectEvent(event, true);
    }

    @Override
    public void prepare(
        @NotNull
        final com.alvero.ui.context.ActionContext context) {
      setEnabled(TimelinePanel.this.currentEvent() != null);
    }
  }

  private final class ViewInCallTreeAction extends AppAction {
    public ViewInCallTreeAction() {
      setName("View in Call Tree");
    }

    @Override
    public void perform(
        @NotNull
        final com.alvero.ui.context.ActionContext context) {
      Event event = requireCurrentEvent();
      TimelinePanel.this.navigator.showInCallTree(event.table, event.index);
    }

    @Override
    public void prepare(
        @NotNull
        final com.alvero.ui.context.ActionContext context) {
      setEnabled(TimelinePanel.this.currentEvent() != null);
    }
  }

  /**
   * Builds a span filter on the snapshot whose only span is the current event's row index. The
   * flag is passed through to SpanListFilter.
   */
  @NotNull
  private EventIndexFilter buildSpec(final boolean flagged) {
    SpanListFilter filter = new SpanListFilter(this.snapshot, flagged);
    Event event = requireCurrentEvent();
    filter.addSpan(event.index);
    if (filter == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return filter;
  }

  /**
   * Added twice to the menu, once flagged and once not. Each instance hands its flag to buildSpec
   * through createThreadView.
   */
  private class ShowCallTraceAction extends ViewEventsAction {
    ShowCallTraceAction(final boolean flagged) {
      super(
          TimelinePanel.this.session,
          TimelinePanel.this.snapshot,
          TimelinePanel.this.navigator,
          flagged);
    }

    @Override
    @NotNull
    protected EventIndexFilter createThreadView(final boolean flagged) {
      EventIndexFilter threadView = buildSpec(flagged);
      if (threadView == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return threadView;
    }

    /**
     * Reports the selected row's table, or null when nothing is selected.
     */
    @Override
    @Nullable2
    protected EventTable getSelectedNode() {
      Event event = currentEvent();
      return event != null ? event.table : null;
    }
  }

  private final class SelectedEventProvider extends SelectionAction {
    @Override
    @Nullable2
    protected RecordRef selectedEvent(
        @NotNull
        final com.alvero.ui.context.ActionContext context) {
      return TimelinePanel.this.currentEvent();
    }
  }

  /**
   * Counts the nested, nullable and marker columns, excluding the exception column. With exactly
   * one such column and a non-JFR session, values are written bare instead of as name="value".
   * Nested and nullable columns with a sort key of 0 or less, or with an empty value, are skipped.
   * Markers are always written as name=number. Example: a nested column "user name" holding bob
   * plus a marker count of 3 gives "user name"="bob", a separator, then count=3.
   */
  @NotNull
  public static String describe(
      @NotNull
      final EventTable table,
      final int eventId) {
    final ProfileData p = table.owner.getSession();
    EventColumn[] cells = table.getDataColumns();
    int attrCount = 0;
    for (EventColumn column: cells) {
      if (column != table.exceptionColumn && (column.isNested() || column.isNullable() || column.isMarker())) {
        attrCount++;
      }
    }
    boolean jfr = p.isJfr();

    StringBuilder text = new StringBuilder();
    for (EventColumn column: cells) {
      if (column.isNested() || column.isNullable()) {
        int id = column.getSortKey(eventId);
        if (id <= 0) {
          continue;
        }

        String value;
        // Nullable columns are read through NameRecord's symbol name; nested columns look up their
        // id in the session's string table.
        if (column.isNullable()) {
          NameRecord nameRecord = (NameRecord)column;
          value = nameRecord.getSymbolName(eventId);
        }
        else {
          value = p.lookupString(id);
        }
        if (!Strings.isNullOrEmpty(value)) {
          if (!text.isEmpty()) {
            text.append(itemSeparator);
          }

          boolean compact = attrCount == 1 && !jfr;
          if (!compact) {
            boolean quotes = needsQuoting(column);
            if (quotes) {
              text.append('"');
            }
            text.append(column.name);
            if (quotes) {
              text.append('"');
            }
            text.append("=\"");
          }

          // Nested values are cut to strLenLimit unless they look like a path. Nullable values are
          // always written whole.
          text.append(column.isNested() ? (isPathLike(value) ? value : Strings.truncate(value, strLenLimit)) : value);

          if (!compact) {
            text.append('"');
          }
        }
      }
      else if (column.isMarker()) {
        if (!text.isEmpty()) {
          text.append(itemSeparator);
        }
        boolean quotes = needsQuoting(column);
        if (quotes) {
          text.append('"');
        }
        text.append(column.name);
        if (quotes) {
          text.append('"');
        }
        text.append("=");
        text.append(TimeLabels.formatNumber(column.getValueAt(eventId)));
      }
    }

    // Recurses into the parent row through the foreign key, so a chain of parent tables is
    // described in turn until a table has no parent. A non-empty parent text is appended after
    // detailSeparator.
    ForeignKeyColumn parent = table.getParent();
    if (parent != null) {
      String parentText = describe(Preconditions2.requireNonNull(table.getParentTable()), parent.resolveMasterRow(eventId));
      if (!parentText.isEmpty()) {
        if (!text.isEmpty() && !parentText.startsWith(detailSeparator)) {
          text.append(detailSeparator);
        }
        text.append(parentText);
      }
    }
    // Trimming removes the trailing whitespace that the separators leave.
    return text.toString().trim();
  }

  /**
   * Allows an optional drive prefix, a letter followed by a colon. After that every character must
   * be a slash, a backslash or a path character accepted by FileUtils. An empty string, or "C:"
   * alone, returns true.
   */
  private static boolean isPathLike(@NotNull String s) {
    int i = 0;
    if (s.length() >= 2 && s.charAt(1) == ':' && Character.isLetter(s.charAt(0))) {
      i = 2;
    }
    for (i = i; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c != '/' && c != '\\' && !FileUtils.isPathChar(c)) return false;
    }
    return true;
  }

  /**
   * True only when a space occurs after the first character and is not the last one. "user name"
   * gives true; " x" and "x " give false.
   */
  private static boolean needsQuoting(
        @NotNull
        final EventColumn column) {
    int p = column.name.indexOf(' ');
    return p > 0 && p != column.name.length() - 1;
  }

  /**
   * Returns emptyMark when there is no frame column or the frame id is 0 or less. Otherwise it
   * returns the compact formatting of that frame id.
   */
  @NotNull
  private String stackTraceText(
      @NotNull
      final Event row) {
    String stackTraceString = emptyMark;
    IntValueColumn frameColumn = row.table.frameColumn;
    if (frameColumn != null) {
      int frameId = frameColumn.readValue(row.index);
      boolean compact = true;
      if (frameId > 0) {
        stackTraceString = EventTreePanel.formatObjectId(TimelinePanel.this.snapshot, frameId, compact, false);
        if (stackTraceString == null) {
          throw new IllegalStateException("Method must not return null");
        }
      }
    }
    return stackTraceString;
  }

  /**
   * Same pattern as stackTraceText: the id from the primary column is formatted through
   * formatClassName, or emptyMark is returned when there is no column or the id is not positive.
   */
  @NotNull
  private String threadText(
        @NotNull
        final Event row){
    String threadText = emptyMark;
    IntValueColumn threadIdCol = row.table.primaryColumn;
    if (threadIdCol != null) {
      int threadId = threadIdCol.readValue(row.index);
      if (threadId > 0) {
        threadText = EventTreePanel.formatClassName(TimelinePanel.this.snapshot, threadId);
        if (threadText == null) {
          throw new IllegalStateException("Method must not return null");
        }
      }
    }
    return threadText;
  }

  /**
   * Open-ended rows report -1, which the Time column renders as "<Not closed>".
   */
  private long durationOf(
      @NotNull
      final Event row) {
    return row.table.isOpenEnded(row.index) ? -1L : row.table.getDuration(row.index);
  }

  /**
   * One ProgressBar is shared by every cell and reconfigured on each render call. Each render
   * resets the range, sets the color and positions the bar relative to the model's range start.
   */
  public final class TimeRangeRenderer implements CellRenderer<Event> {
    public TimeRangeRenderer() {
      this.bar = new ProgressBar(closedColor);
      this.bar.setMarkerColor(ThemeColors.gridColor);
      this.bar.setPreferredSize(new Dimension(7 * DpiScale.CELL.pixels, 10));
    }

    @Override
    @NotNull
    public JComponent render(
        @NotNull
        final ActionContext<? extends Event> context) {
      this.bar.resetRange();
      long begin = TimelinePanel.this.model.getRangeStart();
      long end = TimelinePanel.this.model.getRangeEnd();
      // Inclusive range length, at least 1 so an empty or inverted range never gives a zero
      // maximum. Example: range 1000 to 1999 gives 1000; an event from 1200 to 1500 draws from 200
      // to 500.
      long totalDuration = Math.max(end - begin + 1L, 1L);
      Event event = context.value;
      long firstOffset = event.getFirstOffset();
      long begin2 = firstOffset;
      long endOffset = event.getLastOffset();
      long currentDuration;
      // A last offset of Long.MAX_VALUE marks an open event. It is drawn in the open color up to
      // the model's range end.
      if (endOffset == Long.MAX_VALUE) {
        this.bar.setColor(openColor);
        currentDuration = end;
      }
      else {
        this.bar.setColor(closedColor);
        currentDuration = endOffset;
      }
      this.bar.setRangeStart(begin2 - begin);
      this.bar.setRangeEnd(currentDuration - begin);
      this.bar.setMaxValue(totalDuration);
      JComponent component = this.bar;
      if (component == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return component;
    }

    /**
     * Formats the first offset and the end (the range end for open events) in milliseconds. It
     * also sets the shared bar's color the same way render does.
     */
    @NotNull
    public String rangeLabel(
        @NotNull
        final Object row) {
      Event event = (Event)row;
      long end = TimelinePanel.this.model.getRangeEnd();
      long firstOffset = event.getFirstOffset();
      long begin2 = firstOffset;
      long endOffset = event.getLastOffset();
      long currentDuration;
      if (endOffset == Long.MAX_VALUE) {
        this.bar.setColor(openColor);
        currentDuration = end;
      }
      else {
        this.bar.setColor(closedColor);
        currentDuration = endOffset;
      }
      String label = TimeLabels.formatDuration(InstantUtils.nanosToMillis(begin2), TimeUnitChoice.MILLIS)
          + " - " + TimeLabels.formatDuration(InstantUtils.nanosToMillis(currentDuration), TimeUnitChoice.MILLIS);
      if (label == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return label;
    }

    @Override
    @NotNull
    public Alignment getAlignment() {
      Alignment fill = Alignment.FILL;
      if (fill == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return fill;
    }

    @NotNull
    final ProgressBar bar;
  }

  /**
   * Legend whose dot colors match the two colors TimeRangeRenderer uses for the bar.
   */
  private static final class LegendPanel extends JPanel {
    public LegendPanel() {
      super(new GridBagLayout());
      DotIcon closedIcon = new DotIcon(closedColor);
      JLabel closedLabel = new JLabel("Closed event", closedIcon, SwingConstants.LEADING);
      add(closedLabel, new GridConstraints(0, 0, 1, 1, 0.0D, 0.0D, Anchor.WEST, Fill.HORIZONTAL));
      closedLabel.setFont(DefaultFonts.labelFont());
      DotIcon openIcon = new DotIcon(openColor);
      JLabel openLabel = new JLabel("Non-closed event", openIcon, SwingConstants.LEADING);
      add(openLabel, new GridConstraints(1, 0, 1, 1, 0.0D, 0.0D, Anchor.WEST, Fill.HORIZONTAL,
          new Insets(0, 10, 0, 10)));
      openLabel.setFont(DefaultFonts.labelFont());
    }
  }

  /**
   * Entries are held in a WeakHashMap keyed by the RecordRef, so an entry can disappear once its
   * key is no longer strongly reachable. describe then runs again on the next request.
   */
  private static class EventDetailsCache {
    private final WeakHashMap<RecordRef, CachedText> entries = new WeakHashMap<>();

    @NotNull
    String detailText(
        @NotNull
        final RecordRef event) {
      String text = entryFor(event).text;
      if (text == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return text;
    }

    @NotNull
    String fullDetailText(
        @NotNull
        final RecordRef event,
        @Nullable2
        final String exceptionText) {
      CachedText entry = entryFor(event);
      // The full text is recomputed when it is missing or when the exception text differs from the
      // one it was built with. It turns detailSeparator into a blank line and appends an exception
      // section.
      if (entry.fullText == null || !Objects.equals(entry.exceptionText, exceptionText)) {
        String text = Strings.replaceSeparator(entry.text, TimelinePanel.detailSeparator, "\n\n");
        if (exceptionText != null) {
          text += "\n\nException:\n" + exceptionText;
        }
        entry.fullText = text;
        entry.exceptionText = exceptionText;
      }
      String fullText = entry.fullText;
      if (fullText == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return fullText;
    }

    @NotNull
    private CachedText entryFor(
        @NotNull
        final RecordRef event) {
      CachedText entry = this.entries.get(event);
      if (entry != null) {
        return entry;
      }
      // On a miss describe runs once and the result is stored; the full text is filled in lazily
      // by fullDetailText.
      CachedText created = new CachedText(TimelinePanel.describe(event.table, event.index));
      this.entries.put(event, created);
      return created;
    }

    /**
     * Holds the short describe text, plus the full text and the exception text it was last built
     * with.
     */
    private static class CachedText {
      private CachedText(
          @NotNull
          final String text) {
        this.text = text;
      }
      @NotNull
      final String text;
      @Nullable2
      String exceptionText;
      @Nullable2
      String fullText;
    }
  }
}
