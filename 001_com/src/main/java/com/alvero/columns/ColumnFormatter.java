/*
 * Shows the events of a profiling database as a tree table laid out on a timeline, with a colour
 * legend beside it and a popup menu of actions that work on the selected row. An EventLayout built
 * from the database, the event styler and the optional thread filter supplies the rows: roots come
 * from lane 0 and the children of a row come from the lane at that row's index. Every update
 * builds a new layout and reloads the table. Updates come from the styler's listener, from
 * filtered profiling-context changes delivered on the EDT scheduler, and from the two selection
 * methods. The columns draw each event's table, a time-range bar, its duration, thread, stack
 * frame and a detail text. The detail text is built by describeEvent and cached per record in
 * DetailCache. The context subscription is disposed in removeNotify.
 */
package com.alvero.columns;

import com.alvero.actions.CopyColumnValueAction;
import com.alvero.statistics.UsageStatistics;
import com.alvero.ak.action.ActionGroup;
import com.alvero.ak.action.MenuAction;
import com.alvero.ui.Position;
import com.alvero.laf.metal.Theme;
import com.alvero.ak.allocation.DurationUnit;
import com.alvero.ak.allocation.ValueFormatter2;
import com.alvero.ui.Fill;
import com.alvero.ak.tooltip.ComponentDecorator;
import com.alvero.ak.table.CellState;
import com.alvero.ak.table.Column;
import com.alvero.ak.table.ColumnDefinition;
import com.alvero.ak.table.ColumnDefinition.HorizontalAlignment;
import com.alvero.ak.table.DataView;
import com.alvero.ak.table.DisplayMode;
import com.alvero.ak.table.ElementTree;
import com.alvero.ak.table.FullTextAction;
import com.alvero.ak.table.ObservedTree;
import com.alvero.ak.table.TableScrollPane;
import com.alvero.ak.table.TreeTableColumns;
import com.alvero.ak.table.ViewBuilder;
import com.alvero.ui.Dimens;
import com.alvero.ui.FocusRestorer;
import com.alvero.ui.FontDerivation;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.IconSet;
import com.alvero.ui.ProgressBar;
import com.alvero.ui.FileChooserHelper;
import com.alvero.ui.Style;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.ColorSwatch;
import com.alvero.ui.ColumnHtmlRenderer;
import com.alvero.util2.Dialogs;
import com.alvero.util2.FileAccessException;
import com.alvero.support.SystemProperties;
import com.alvero.support.StringUtils;
import com.alvero.util2.MathUtils;
import com.alvero.util2.Checks;
import com.alvero.support.FileUtils;
import com.alvero.rx.Disposables;
import com.alvero.rx.EdtScheduler;
import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.graph.EventRangeFilter;
import com.alvero.graph.IntCursor;
import com.alvero.graph.RecordRef;
import com.alvero.graph.ProfilingContext;
import com.alvero.graph.EventColumn;
import com.alvero.graph.EventFilter;
import com.alvero.graph.EventTable;
import com.alvero.graph.EventTableModel;
import com.alvero.graph.ForeignKeyColumn;
import com.alvero.graph.IntColumn;
import com.alvero.graph.SnapshotData;
import com.alvero.graph.StringValue;
import app.hash.IntIntMap;
import app.hash.IntBuffer;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Comparator;
import java.util.Objects;
import java.util.WeakHashMap;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ColumnFormatter extends JPanel {
  /**
   * Maximum length for text from hidden columns in event descriptions. It is read from a system
   * property and defaults to 40; text that looks like a path is never truncated.
   */
  private static final int strLengthLimit = SystemProperties.getInt("yk.timeline.str.len.limit", 40);
  /**
   * Placeholder returned by threadName and stackText when an event has no value; the Stack Trace
   * renderer draws it as plain text instead of a label.
   */
  private static final String emptyValue = "-";
  /**
   * Joins the column entries within one description; the trailing whitespace it leaves is removed
   * by the final trim.
   */
  private static final String eventSeparator = "   \n";
  /**
   * Joins an event's own description to its parent's; DetailCache.fullText turns each occurrence
   * into a blank line.
   */
  private static final String titleSeparator = " \u2014 \n";

  @NotNull
  private final AppComponent2 app;
  @NotNull
  final Database dataSource;
  @NotNull
  private final DataView<TimelineEvent> table;
  @NotNull
  private final EventStyler timeline;
  @NotNull
  private final EventsPanel controller;
  @NotNull
  private static final Color closedColor = Theme.amber;
  @NotNull
  private static final Color nonClosedColor = Theme.greenBackground;
  @Nullable
  private final EventFilter threadSelection;
  @NotNull
  private final Disposable subscription;
  /**
   * Replaced on every update and never mutated here; the tree's root and child lookups and the
   * Time Range column all read the current instance.
   */
  @NotNull
  private EventLayout timelineData;
  /**
   * Shared by the Detail column's comparator and renderer, so sorting and drawing reuse the same
   * description strings.
   */
  @NotNull
  private final DetailCache detailCache = new DetailCache();

  /**
   * threadSelection may be null and is passed unchecked to the layout and to
   * EventFilter.matchingIds. timelineData is assigned before the table is built because the tree
   * source reads it to produce its roots.
   */
  public ColumnFormatter(@NotNull AppComponent2 app, @NotNull EventsPanel controller, @NotNull Database dataSource, @Nullable EventFilter threadSelection, @NotNull EventStyler timeline, @NotNull Observable<ProfilingContext> observable) {
    super(new GridBagLayout());
    if (app == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (controller == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (dataSource == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    if (timeline == null) {
      throw new IllegalArgumentException("Parameter 5 must not be null");
    }
    if (observable == null) {
      throw new IllegalArgumentException("Parameter 6 must not be null");
    }
    UsageStatistics.withClassName(this);
    this.app = app;
    this.dataSource = dataSource;
    this.threadSelection = threadSelection;
    this.controller = controller;
    this.timeline = timeline;
    this.timelineData = new EventLayout(this.dataSource, this.timeline, this.threadSelection);
    // Any styler change, such as a table being shown or hidden, rebuilds the layout through
    // update.
    this.timeline.addListener(this::update);
    table = new ViewBuilder<TimelineEvent>()
      .withSource(new EventColumns())
      .withName("No events to show")
      .withDisplayModeName("Timeline")
      .withBinding(app.getRegistry(), "probes-timeline")
      .build();
    // Popup entries appear in insertion order: the "View in" group, stack trace, the two
    // related-events variants and then copy, separated by blank separators.
    ActionGroup menu = new ActionGroup();
    menu.add(new ActionGroup.Separator("View in"));
    menu.add(new ViewInTableAction());
    menu.add(new ViewInCallTreeAction());
    menu.add(new SelectedEventProvider());
    menu.add(ActionGroup.BLANK_SEPARATOR);
    menu.add(new StackSortModel());
    menu.add(ActionGroup.BLANK_SEPARATOR);
    menu.add(new RelatedEventsAction(true));
    menu.add(new RelatedEventsAction(false));
    menu.add(ActionGroup.BLANK_SEPARATOR);
    menu.add(new CopyColumnValueAction());
    FileChooserHelper.setPopupActions(this.table, menu);
    // The legend sits in column 0 with no weight, so the table in column 1 takes all extra width
    // and height.
    add(new LegendPanel(), new GridConstraints(0, 0, 1, 1, 0.0, 0.0, Position.EAST, Fill.NONE, new Insets(3, 0, 3, 0)));
    add(new TableScrollPane(this.table), new GridConstraints(0, 1, 1, 1, 1.0, 1.0, Position.CENTER, Fill.BOTH));
    // Only changes passing ChangedPositionFilter trigger a reload, which runs on the EdtScheduler
    // scheduler; removeNotify disposes this subscription.
    this.subscription = observable
      .filter(new ChangedPositionFilter())
      .observeOn(EdtScheduler.getInstance())
      .subscribe(ignored -> update());
  }

  /**
   * Only persists which columns are hidden; it does not reload rows.
   */
  void refreshTable() {
    table.saveHiddenColumns();
  }

  /**
   * The layout must be rebuilt before reloadItems, because the reload asks the tree source for
   * roots and children, and those read timelineData.
   */
  private void update() {
    timelineData = new EventLayout(dataSource, timeline, threadSelection);
    table.reloadItems();
    SwingUtils.ensureLeadRowVisible(table);
  }

  @Override
  public void removeNotify() {
    // Disposing here stops the context stream from calling update once the panel has left the
    // component hierarchy; a failure during disposal is not rethrown.
    Disposables.disposeQuietly(subscription);
    super.removeNotify();
  }

  // Picks the visible event whose uptime is closest to the given time.
  @Nullable
  public RecordRef findNearestEvent(long time) {
    // Only a strictly closer event replaces the current best, so ties keep the first event met.
    // For example, with time 100 and events at 90 and then 110, both are 10 away and the one at 90
    // is kept. Returns null when no visible table has ids. The initial nearestTime is never
    // compared, because nearest is still null at that point.
    RecordRef nearest = null;
    long nearestTime = 0;
    for (EventTable eventTable : timeline.getVisibleItems()) {
      IntCursor cursor = eventTable.iterateIds();
      while (cursor.hasNext()) {
        int id = cursor.nextInt();
        long uptimeNs = eventTable.getUptimeNs(id);
        if (nearest != null && Math.abs(uptimeNs - time) >= Math.abs(nearestTime - time)) {
          continue;
        }
        nearest = new RecordRef(eventTable, id);
        nearestTime = uptimeNs;
      }
    }
    return nearest;
  }

  @Nullable
  private TimelineEvent findEventRow(@NotNull RecordRef record) {
    if (record == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    EventTable eventTable = record.table;
    if (!eventTable.hasObjectColumn()) {
      return new TimelineEvent(eventTable, record.index);
    }
    EventTableModel model = dataSource.getState().getIndex();
    IntIntMap rows = model.rowIndex;
    int[] ids = EventFilter.matchingIds(model, threadSelection);
    for (int id : ids) {
      int row = rows.get(id);
      EventTable rowTable = model.getTableForRow(row);
      ForeignKeyColumn parent = rowTable.getParentColumn();
      if (parent != null) {
        int master = parent.findMasterRow(row);
        if (master == record.index) {
          return new TimelineEvent(rowTable, row);
        }
      }
    }
    return null;
  }

  /**
   * Throws FileAccessException when findEventRow finds no row. If the row's table is hidden, the
   * user is asked to include it: answer 0 is "Include Table", and any other answer, including
   * closing the dialog, leaves everything unchanged.
   */
  void selectResource(@NotNull RecordRef record) {
    if (record == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    TimelineEvent event = findEventRow(record);
    if (event == null) {
      throw new FileAccessException("No event for this resource");
    }
    EventTable eventTable = event.table;
    if (!timeline.isVisible(eventTable)) {
      int answer = Dialogs.showQuestionDialog(
        "Table \"" + eventTable.getQualifiedName() + "\" is not currently included to the timeline",
        "Sample App 2024.9-b159",
        new String[] { "Include Table", "Cancel" },
        0
      );
      if (answer != 0) {
        return;
      }
      controller.topPanel.setVisible(eventTable, true);
    }
    // update must run after the table is made visible so the new layout contains the event.
    // Visibility is refreshed before selectItem so the row exists in the tree model.
    update();
    table.getTreeModel().refreshVisibility();
    table.selectItem(event);
    SwingUtils.ensureLeadRowVisible(table);
  }

  /**
   * Does nothing when the table is hidden, when no row of it or of its descendant tables matches,
   * or when the found row is not in the tree. It searches first from the current selection's key
   * onwards, then from the start, so repeated calls move forward from the selection when they can.
   */
  void selectTableEvent(@NotNull EventTable eventTable) {
    if (eventTable == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (!timeline.isVisible(eventTable)) {
      return;
    }
    TimelineEvent event = null;
    TimelineEvent current = table.getSelectedItem();
    if (current != null) {
      event = findEventIn(eventTable, current);
    }
    if (event == null) {
      event = findEventIn(eventTable, null);
    }
    if (event == null) {
      return;
    }
    ElementTree tree = table.getTreeModel();
    tree.refreshVisibility();
    if (!tree.contains(event)) {
      return;
    }
    table.selectItem(event);
    SwingUtils.ensureLeadRowVisible(table);
  }

  @Nullable
  private TimelineEvent findEventIn(@NotNull EventTable eventTable, @Nullable TimelineEvent current) {
    if (eventTable == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    EventTableModel model = dataSource.getState().getIndex();
    IntIntMap rows = model.rowIndex;
    for (int id : EventFilter.matchingIds(model, threadSelection)) {
      if (current == null || current.key <= id) {
        int row = rows.get(id);
        EventTable rowTable = model.getTableForRow(row);
        if (!rowTable.hasObjectColumn()) {
          for (EventTable ancestor = rowTable; ancestor != null; ancestor = ancestor.getParentTable()) {
            if (ancestor == eventTable) {
              return new TimelineEvent(rowTable, row);
            }
          }
        }
      }
    }
    return null;
  }

  /**
   * Table row for one record. isOpenEvent is false for rows made as children, and the Event column
   * prefixes those rows with an extra icon.
   */
  private static class TimelineEvent extends RecordRef {
    public TimelineEvent(@NotNull EventTable eventTable, int index) {
      super(eventTable, index);
      if (eventTable == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
    }

    boolean isOpenEvent() {
      return false;
    }
  }

  /**
   * Made only for lane-0 rows by eventsFor with root set; isOpenEvent returning true makes the
   * Event column omit the extra icon.
   */
  private static class RootEvent extends TimelineEvent {
    public RootEvent(@NotNull EventTable eventTable, int index) {
      super(eventTable, index);
      if (eventTable == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
    }

    @Override
    boolean isOpenEvent() {
      return true;
    }
  }

  @Nullable
  private TimelineEvent selectedEvent() {
    return table.getSelectedItem();
  }

  @NotNull
  private TimelineEvent requireSelectedEvent() {
    TimelineEvent event = selectedEvent();
    if (event == null) {
      Checks.unreachable();
    }
    if (event == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return event;
  }

  @NotNull
  private TimelineEvent[] eventsFor(@NotNull IntBuffer ids, boolean root) {
    if (ids == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    int size = ids.size();
    TimelineEvent[] events = new TimelineEvent[size];
    for (int i = 0; i < size; i++) {
      int row = ids.get(i);
      EventTable rowTable = dataSource.getState().getIndex().getTableForRow(row);
      events[i] = root ? new RootEvent(rowTable, row) : new TimelineEvent(rowTable, row);
    }
    if (events == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return events;
  }

  @NotNull
  public static String describeEvent(@NotNull EventTable eventTable, int index) {
    if (eventTable == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    SnapshotData snapshot = eventTable.owner.getSession();
    EventColumn[] columns = eventTable.getOtherColumns();
    int count = 0;
    for (EventColumn column : columns) {
      if (column != eventTable.exceptionColumn) {
        if (column.isHidden() || column.isSortable() || column.isTimeBased()) {
          count++;
        }
      }
    }
    boolean jfr = snapshot.isJfr();
    StringBuilder builder = new StringBuilder();
    for (EventColumn column : columns) {
      if (column.isHidden() || column.isSortable()) {
        // A string index of 0 or below means no value, so the column adds nothing; this check
        // applies to sortable columns too, although they read their text through StringValue.
        int stringIndex = column.getStringIndex(index);
        if (stringIndex <= 0) {
          continue;
        }
        String text;
        if (column.isSortable()) {
          // Sortable columns are cast to StringValue and read directly; hidden ones resolve their
          // text through the snapshot's string table.
          text = ((StringValue) column).getString(index);
        } else {
          text = snapshot.getString(stringIndex);
        }
        if (StringUtils.isBlank(text)) {
          continue;
        }
        // The separator goes only between entries, so the first entry has no leading separator.
        if (builder.length() > 0) {
          builder.append("   \n");
        }
        // A single described column is shown without its name, except for JFR snapshots
        boolean bare = count == 1 && !jfr;
        if (!bare) {
          boolean quoted = needsQuotes(column);
          if (quoted) {
            builder.append('"');
          }
          builder.append(column.name);
          if (quoted) {
            builder.append('"');
          }
          builder.append("=\"");
        }
        // Only hidden-column text is shortened, and only when it does not look like a path;
        // sortable text is appended whole.
        builder.append(column.isHidden() ? (isPathLike(text) ? text : StringUtils.truncate(text, strLengthLimit)) : text);
        if (!bare) {
          builder.append('"');
        }
        continue;
      }
      // Time-based columns are always written as name=count, with no quotes around the value, even
      // when they are the only column counted.
      if (column.isTimeBased()) {
        if (builder.length() > 0) {
          builder.append("   \n");
        }
        boolean quoted = needsQuotes(column);
        if (quoted) {
          builder.append('"');
        }
        builder.append(column.name);
        if (quoted) {
          builder.append('"');
        }
        builder.append("=");
        builder.append(ValueFormatter2.formatCount(column.getIndexAsLong(index)));
      }
    }
    // Append the description of the master row in the parent table
    ForeignKeyColumn parent = eventTable.getParentColumn();
    if (parent != null) {
      EventTable parentTable = eventTable.getParentTable();
      if (parentTable == null) {
        Checks.unreachable();
      }
      // Recursion climbs one parent level per call and stops at a table with no parent column. The
      // parent text is appended even when this record produced no text of its own, and in that
      // case without a separator.
      String parentText = describeEvent(parentTable, parent.findMasterRow(index));
      if (!parentText.isEmpty()) {
        if (builder.length() != 0 && !parentText.startsWith(" \u2014 \n")) {
          builder.append(" \u2014 \n");
        }
        builder.append(parentText);
      }
    }
    // Trimming removes the whitespace that the separators leave at either end.
    String result = builder.toString().trim();
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  /**
   * A leading drive prefix such as "C:" is skipped. Every remaining character must be a slash, a
   * backslash or a FileUtils path character. The empty string, and "C:" alone, return true because
   * the loop never runs.
   */
  private static boolean isPathLike(@NotNull String path) {
    if (path == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    int start = 0;
    if (path.length() >= 2 && path.charAt(1) == ':' && Character.isLetter(path.charAt(0))) {
      start = 2;
    }
    for (int i = start; i < path.length(); i++) {
      char charAt = path.charAt(i);
      if (charAt != '/' && charAt != '\\' && !FileUtils.isPathChar(charAt)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Only the first space is checked. "Start Time" needs quotes because its space is at index 5 of
   * 10. "Name " has its space last, and " Name" has it first, so neither is quoted.
   */
  private static boolean needsQuotes(@NotNull EventColumn column) {
    if (column == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    int space = column.name.indexOf(' ');
    return space > 0 && space != column.name.length() - 1;
  }

  /**
   * Tree source for the table. Rows are keyed by TimelineEvent.key, and the column set is
   * registered once in the constructor.
   */
  private final class EventColumns extends ObservedTree<TimelineEvent> {
    public EventColumns() {
      super(new TimelineEvent[0]);
      IconSet icons = ColumnFormatter.this.app.getThreadPool();
      // Compares rows by qualified table name but is then marked unsortable. Its renderer draws
      // the optional child icon, the table's icon, its name and the muted line number.
      Column<TimelineEvent> eventColumn = new Column<TimelineEvent>("Event", (left, right) -> MathUtils.compare(left.table.getQualifiedName(), right.table.getQualifiedName()), new ColumnHtmlRenderer<TimelineEvent>() {
        @Override
        protected void applyConfig(@NotNull CellState<? extends TimelineEvent> cell) {
          if (cell == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
          }
          TimelineEvent event = cell.value;
          if (!event.isOpenEvent()) {
            appendIcon(icons.callDiagFilledIcon);
            appendGap(Dimens.SPACING_XS);
          }
          EventTable eventTable = event.table;
          appendIcon(eventTable.getIcon(icons));
          appendGap(Dimens.SPACING_XS);
          appendText(eventTable.getQualifiedName());
          appendGap(Dimens.SPACING_XS);
          appendLabel("#" + event.getLine(), Style.MUTED_TEXT);
        }
      });
      eventColumn.sortable = false;
      register(eventColumn);
      TreeTableColumns<TimelineEvent> columns = this.getObservers();
      // Sorted by start offset; cells are drawn by the shared progress-bar formatter.
      addColumn(new Column<TimelineEvent>("Time Range", Comparator.comparingLong(RecordRef::getStartOffset), new ValueFormatter()));
      // The comparator uses durationNanos, so unclosed events, with their -1 value, sort before
      // any closed one in ascending order. With USE_MICROS off, 2,500,000 ns shows as 2, while
      // 800,000 ns shows as 0 in muted style.
      register(new Column<TimelineEvent>(EventSettings.USE_MICROS ? "Time (mks)" : "Time (ms)", Comparator.comparingLong(ColumnFormatter.this::durationNanos), new ColumnHtmlRenderer<TimelineEvent>() {
        {
          this.setAlignment(HorizontalAlignment.RIGHT);
        }

        @Override
        protected void applyConfig(@NotNull CellState<? extends TimelineEvent> cell) {
          if (cell == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
          }
          TimelineEvent event = cell.value;
          long nanos = ColumnFormatter.this.durationNanos(event);
          if (nanos == -1) {
            this.appendText("<Not closed>");
            return;
          }
          long millis = EventSettings.USE_MICROS ? nanos / 1000 : nanos / 1000000;
          String text = ValueFormatter2.formatCount(millis);
          this.appendLabel(text, millis > 0 ? Style.PLAIN_TEXT : Style.MUTED_TEXT);
          // A dirty cell also gets the shown text as its full-text action.
          if (cell.dirty) {
            cell.format = FullTextAction.create(text);
          }
        }
      }, null, DisplayMode.VALUE));
      register(new Column<TimelineEvent>("Thread", Comparator.comparing(ColumnFormatter.this::threadName), new ColumnHtmlRenderer<TimelineEvent>() {
        @Override
        protected void applyConfig(@NotNull CellState<? extends TimelineEvent> cell) {
          if (cell == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
          }
          TimelineEvent event = cell.value;
          String text = ColumnFormatter.this.threadName(event);
          this.appendText(text);
          if (cell.dirty) {
            cell.format = FullTextAction.create(text);
          }
        }
      }, null, DisplayMode.TEXT));
      // Sorts and draws by the formatted frame location. The placeholder is drawn plain; a real
      // location is drawn accented and, while editing, followed by an "Open full stack" link.
      // validateElement opens the stack trace through a fresh StackSortModel.
      register(new Column<TimelineEvent>("Stack Trace", Comparator.comparing(ColumnFormatter.this::stackText), new ColumnHtmlRenderer<TimelineEvent>() {
        @Override
        protected void applyConfig(@NotNull CellState<? extends TimelineEvent> cell) {
          if (cell == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
          }
          TimelineEvent event = cell.value;
          String stack = ColumnFormatter.this.stackText(event);
          if (emptyValue.equals(stack)) {
            this.appendText(stack);
            return;
          }
          this.appendLabel(stack, Style.ACCENT_TEXT);
          if (cell.editing) {
            this.appendLink("Open full stack");
          }
        }

        @Override
        protected void validateElement(@NotNull DataView<?> table, @NotNull TimelineEvent element) {
          if (table == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
          }
          if (element == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
          }
          new StackSortModel().showStackTrace();
        }
      }, null, DisplayMode.TEXT));
      // Sorts by cached description. The renderer puts an "[Exception]" label before the text when
      // the record has one. The full text, with its exception section, is built only for editing
      // or dirty cells, and the editor value wraps it at 10000 and adds a double-click hint.
      Column<TimelineEvent> detailColumn = new Column<>("Detail", (TimelineEvent left, TimelineEvent right) -> MathUtils.compare(ColumnFormatter.this.detailCache.detailText(left), ColumnFormatter.this.detailCache.detailText(right)), new ColumnHtmlRenderer<TimelineEvent>() {
        @Override
        protected void applyConfig(@NotNull CellState<? extends TimelineEvent> cell) {
          if (cell == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
          }
          TimelineEvent event = cell.value;
          String exception = event.table.getException(event.index);
          if (exception != null) {
            this.appendLabel("[Exception]", Style.NO_TEXT);
            this.appendGap(Dimens.SPACING_XS);
          }
          this.appendText(ColumnFormatter.this.detailCache.detailText(event));
          boolean editing = cell.editing;
          boolean dirty = cell.dirty;
          if (editing || dirty) {
            String fullText = ColumnFormatter.this.detailCache.fullText(event, exception);
            if (editing && !fullText.isEmpty()) {
              cell.editorValue = ComponentDecorator.wrapText(fullText, 10000) + "\n\nHint: double click the row to open the text in a window";
            }
            if (dirty) {
              cell.format = FullTextAction.create(fullText);
            }
          }
        }
      }, null, DisplayMode.TEXT);
      register(detailColumn);
      // The Detail column is the only one given preferredWidth 1; every other registered column
      // gets 0.
      for (Column<?> column : columns.getColumns()) {
        column.preferredWidth = column == detailColumn ? 1 : 0;
      }
    }

    @NotNull
    public Object keyOf(@NotNull TimelineEvent event) {
      if (event == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      Integer key = event.key;
      if (key == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return key;
    }

    @NotNull
    protected TimelineEvent[] rootElements() {
      TimelineEvent[] events = ColumnFormatter.this.eventsFor(ColumnFormatter.this.timelineData.getLane(0), true);
      if (events == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return events;
    }

    @NotNull
    protected TimelineEvent[] childRows(@NotNull TimelineEvent event) {
      if (event == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      TimelineEvent[] children = ColumnFormatter.this.eventsFor(ColumnFormatter.this.timelineData.getLane(event.index), false);
      if (children == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return children;
    }

    @Override
    @NotNull
    public Object checkElement(@NotNull TimelineEvent element) {
      if (element == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      Object key = keyOf(element);
      if (key == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return key;
    }

    @Override
    @NotNull
    protected TimelineEvent[] getDefaultChildren(@NotNull TimelineEvent element) {
      if (element == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      TimelineEvent[] children = childRows(element);
      if (children == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return children;
    }

    @Override
    @NotNull
    protected TimelineEvent[] getRootElements() {
      TimelineEvent[] roots = rootElements();
      if (roots == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return roots;
    }
  }

  /**
   * Stack-trace action for the selected row. It reads the probe id from the row's frame column and
   * uses -1 when the table has no frame column.
   */
  private final class StackSortModel extends StackTraceAction {
    public StackSortModel() {
      super(ColumnFormatter.this.app, ColumnFormatter.this.table, ColumnFormatter.this.dataSource);
    }

    protected int sortValue(@NotNull TimelineEvent event) {
      if (event == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      IntColumn frame = event.table.frameColumn;
      if (frame != null) {
        return frame.getIntValue(event.index);
      }
      return -1;
    }

    @Override
    protected int getProbeId(@NotNull Object element) {
      if (element == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      return this.sortValue((TimelineEvent) element);
    }
  }

  /**
   * Remembers the focused component from the context before passing the selected row to the
   * controller's showEvent.
   */
  private final class ViewInTableAction extends MenuAction {
    public ViewInTableAction() {
      this.setText("View in Table");
    }

    @Override
    public void performAction(@NotNull ActionContext context) {
      if (context == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      FocusRestorer.rememberFromProvider(context);
      TimelineEvent event = requireSelectedEvent();
      ColumnFormatter.this.controller.showEvent(event, true);
    }

    @Override
    public void beforeAction(@NotNull ActionContext context) {
      if (context == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      // Enabled only while a row is selected, which is what requireSelectedEvent in performAction
      // depends on.
      setEnabled(ColumnFormatter.this.selectedEvent() != null);
    }
  }

  /**
   * Opens the selected row's table and index in the call tree; it has the same selection-based
   * enabling as the table action.
   */
  private final class ViewInCallTreeAction extends MenuAction {
    public ViewInCallTreeAction() {
      this.setText("View in Call Tree");
    }

    @Override
    public void performAction(@NotNull ActionContext context) {
      if (context == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      TimelineEvent event = requireSelectedEvent();
      ColumnFormatter.this.controller.showInCallTree(event.table, event.index);
    }

    @Override
    public void beforeAction(@NotNull ActionContext context) {
      if (context == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      setEnabled(ColumnFormatter.this.selectedEvent() != null);
    }
  }

  /**
   * Supplies the selected row to the graph action; returns null when nothing is selected.
   */
  private final class SelectedEventProvider extends ViewInGraphAction {
    @Nullable
    @Override
    protected RecordRef findEvent(@NotNull ActionContext context) {
      if (context == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      return ColumnFormatter.this.selectedEvent();
    }
  }

  /**
   * Legend whose swatch colours are the same two constants the range bar uses for closed and
   * non-closed events.
   */
  private static final class LegendPanel extends JPanel {
    public LegendPanel() {
      super(new GridBagLayout());
      ColorSwatch swatch = new ColorSwatch(closedColor);
      JLabel label = new JLabel("Closed event", swatch, SwingConstants.LEADING);
      add(label, new GridConstraints(0, 0, 1, 1, 0.0, 0.0, Position.WEST, Fill.HORIZONTAL));
      label.setFont(FontDerivation.getSecondaryFont());
      ColorSwatch nonClosedSwatch = new ColorSwatch(nonClosedColor);
      JLabel nonClosedLabel = new JLabel("Non-closed event", nonClosedSwatch, SwingConstants.LEADING);
      add(nonClosedLabel, new GridConstraints(1, 0, 1, 1, 0.0, 0.0, Position.WEST, Fill.HORIZONTAL, new Insets(0, 10, 0, 10)));
      nonClosedLabel.setFont(FontDerivation.getSecondaryFont());
    }
  }

  private class RelatedEventsAction extends EventsTabAction {
    /**
     * root is passed to the base action, and createSelection receives a root flag that it forwards
     * to createQuery.
     */
    RelatedEventsAction(boolean root) {
      super(ColumnFormatter.this.app, ColumnFormatter.this.dataSource, ColumnFormatter.this.controller, root);
    }

    @Override
    @NotNull
    protected EventFilter createSelection(boolean root) {
      EventFilter query = ColumnFormatter.this.createQuery(root);
      if (query == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return query;
    }

    @Nullable
    @Override
    protected EventTable getSelectedEvent() {
      // Returns the selected row's table, or null when nothing is selected.
      TimelineEvent event = ColumnFormatter.this.selectedEvent();
      return event != null ? event.table : null;
    }
  }

  @NotNull
  private EventFilter createQuery(boolean root) {
    EventRangeFilter query = new EventRangeFilter(this.dataSource, root);
    query.addRange(requireSelectedEvent().index);
    if (query == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return query;
  }

  @NotNull
  private String stackText(@NotNull TimelineEvent event) {
    if (event == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    IntColumn frame = event.table.frameColumn;
    if (frame == null) {
      return "-";
    }
    int frameId = frame.getIntValue(event.index);
    if (frameId <= 0) {
      return "-";
    }
    String text = TreeTablePanel.formatLocation(this.dataSource, frameId, true, false);
    if (text == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return text;
  }

  @NotNull
  private String threadName(@NotNull TimelineEvent event) {
    if (event == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    IntColumn thread = event.table.threadColumn;
    if (thread == null) {
      return "-";
    }
    int threadId = thread.getIntValue(event.index);
    if (threadId <= 0) {
      return "-";
    }
    String text = TreeTablePanel.formatName(this.dataSource, threadId);
    if (text == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return text;
  }

  /**
   * Returns -1 when the end time is missing; the duration renderer shows that as "<Not closed>"
   * and the comparator sorts it first.
   */
  private long durationNanos(@NotNull TimelineEvent event) {
    if (event == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    EventTable eventTable = event.table;
    if (eventTable.isEndTimeMissing(event.index)) {
      return -1;
    }
    return eventTable.getDurationNs(event.index);
  }

  // Caches event descriptions; weak keys let entries go with their records
  private static class DetailCache {
    /**
     * Each entry holds the description once computed; a repeat lookup for an equal record returns
     * the stored text without calling describeEvent again.
     */
    private final WeakHashMap<RecordRef, DetailEntry> entries = new WeakHashMap<>();

    @NotNull
    String detailText(@NotNull RecordRef record) {
      if (record == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      String text = entryFor(record).text;
      if (text == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return text;
    }

    @NotNull
    String fullText(@NotNull RecordRef record, @Nullable String exception) {
      if (record == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      DetailEntry entry = entryFor(record);
      if (entry.fullDetail == null || !Objects.equals(entry.exception, exception)) {
        String fullText = StringUtils.replaceSeparator(entry.text, titleSeparator, "\n\n");
        if (exception != null) {
          fullText = fullText + "\n\nException:\n" + exception;
        }
        entry.fullDetail = fullText;
        entry.exception = exception;
      }
      String fullDetail = entry.fullDetail;
      if (fullDetail == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return fullDetail;
    }

    @NotNull
    private DetailEntry entryFor(@NotNull RecordRef record) {
      if (record == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      DetailEntry entry = this.entries.get(record);
      if (entry != null) {
        if (entry != null) {
          return entry;
        }
      } else {
        DetailEntry created = new DetailEntry(describeEvent(record.table, record.index));
        this.entries.put(record, created);
        if (created != null) {
          return created;
        }
      }
      throw new IllegalStateException("Method must not return null");
    }

    /**
     * text is fixed at creation; exception and fullDetail record the inputs and output of the last
     * fullText call.
     */
    private static class DetailEntry {
      @NotNull
      final String text;
      @Nullable
      String exception;
      @Nullable
      String fullDetail;

      private DetailEntry(@NotNull String text) {
        if (text == null) {
          throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.text = text;
      }
    }
  }

  /**
   * Draws the Time Range cell with one shared ProgressBar. Every call resets and returns that same
   * instance, so each cell's drawing overwrites the state of the previous one.
   */
  public final class ValueFormatter implements ColumnDefinition<TimelineEvent> {
    @NotNull
    final ProgressBar bar = new ProgressBar(closedColor);

    public ValueFormatter() {
      this.bar.setHighlightColor(Theme.gridPair);
      // Preferred width is seven scaled base units, and the height is 10.
      this.bar.setPreferredSize(new Dimension(Dimens.SCALED_BASE.value * 7, 10));
    }

    @NotNull
    @Override
    public JComponent createComponent(@NotNull CellState<? extends TimelineEvent> cell) {
      if (cell == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      this.bar.reset();
      long minStart = ColumnFormatter.this.timelineData.getMinStart();
      long maxEnd = ColumnFormatter.this.timelineData.getMaxEnd();
      // The span adds 1 and is floored at 1 so the total is never zero. For example, with minStart
      // 1000 and maxEnd 5000 the total is 4001, and an event from 2000 to 3000 covers 1000 to
      // 2000.
      long max = Math.max(maxEnd - minStart + 1, 1);
      TimelineEvent event = cell.value;
      long start = event.getStartOffset();
      long end = event.getEndOffset();
      // Events that are not closed are drawn up to the end of the timeline
      if (end == Long.MAX_VALUE) {
        this.bar.setColor(ColumnFormatter.nonClosedColor);
        end = maxEnd;
      } else {
        this.bar.setColor(closedColor);
      }
      this.bar.setStart(start - minStart);
      this.bar.setEnd(end - minStart);
      this.bar.setTotal(max);
      ProgressBar result = this.bar;
      if (result == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return result;
    }

    @NotNull
    public String rangeLabel(@NotNull Object value) {
      if (value == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      TimelineEvent event = (TimelineEvent) value;
      long maxEnd = ColumnFormatter.this.timelineData.getMaxEnd();
      long start = event.getStartOffset();
      long end = event.getEndOffset();
      if (end == Long.MAX_VALUE) {
        this.bar.setColor(nonClosedColor);
        end = maxEnd;
      } else {
        this.bar.setColor(closedColor);
      }
      String text = ValueFormatter2.formatDuration(start / 1000000, DurationUnit.MILLIS) + " - " + ValueFormatter2.formatDuration(end / 1000000, DurationUnit.MILLIS);
      if (text == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return text;
    }

    @Override
    @NotNull
    public HorizontalAlignment getHorizontalAlignment() {
      // FILL alignment lets the bar component span the whole cell width.
      HorizontalAlignment alignment = HorizontalAlignment.FILL;
      if (alignment == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return alignment;
    }
  }
}
