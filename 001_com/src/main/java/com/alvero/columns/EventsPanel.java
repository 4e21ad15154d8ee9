/*
 * Builds the events view: a split panel with an event selection panel on the left and three fixed
 * tabs (table, timeline, call tree) on the right. When the database has an agent controller, a
 * toolbar row is added above it with buttons that manage probes and clear event tables. A non-null
 * selection on the left goes to updateEvents, which syncs the table tab and, when allowed and
 * visible, the timeline. Each tab change recomputes whether the selection panel runs in timeline
 * mode. showEvent, showInTimeline and showInCallTree let other views switch to a tab and point it
 * at a given event.
 */
package com.alvero.columns;

import com.alvero.statistics.UsageStatistics;
import com.alvero.ak.action.ViewSettings;
import com.alvero.ui.Position;
import com.alvero.ui.Fill;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.Padding;
import com.alvero.ui.ActionInfo;
import com.alvero.ui.SplitPanel;
import com.alvero.ui.ClosableTabbedPane;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.MeasureKind;
import com.alvero.ui.ActionKind;
import com.alvero.ui.context.ComponentContextFactory;
import com.alvero.ui.context.PropertyKeys;
import com.alvero.ak.toolbar.AgentTaskRunner;
import com.alvero.laf.metal.Theme;
import com.alvero.util2.FileAccessException;
import com.alvero.util2.Checks;
import com.alvero.util2.ArrayUtils;
import com.alvero.util2.Dialogs;
import com.alvero.util2.log.Log;
import com.alvero.support.SystemProperties;
import com.alvero.di.AppComponent2;
import com.alvero.control.AgentClient;
import com.alvero.graph.Database;
import com.alvero.graph.RecordRef;
import com.alvero.graph.ProfilingContext;
import com.alvero.graph.EventFilter;
import com.alvero.graph.EventTable;
import com.alvero.graph.EventTableModel;
import app.hash.IntMap;
import app.hash.IntProcedure;

import io.reactivex.rxjava3.core.Observable;

import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EventsPanel extends JPanel {
  public static final String EVENTS_TITLE = "Events";
  
  public static final String EVENT_TABLE_TAB = "Event Table";
  public static final String EVENT_TIMELINE_TAB = "Event Timeline";
  /**
   * Must match the order in which the constructor adds tabs; the constructor checks the tab count
   * after the first two adds.
   */
  private static final int TIMELINE_TAB_INDEX = 1;
  public static final String EVENT_CALL_TREE_TAB = "Event Call Tree";
  /**
   * The call tree is the third tab added, so it sits at index 2.
   */
  private static final int CALL_TREE_TAB_INDEX = 2;

  public EventsPanel(
      @NotNull AppComponent2 app,
      @NotNull Database db,
      @Nullable EventFilter filter,
      @NotNull IntMap<NameFilter> events,
      @NotNull EventTableScope eventTableScope,
      @Nullable ViewSettings sourceView,
      @NotNull Observable<ProfilingContext> context) {
    super(new GridBagLayout());

    UsageStatistics.withClassName(this);

    this.events = events;
    model = new EventStyler(db, eventTableScope);
    ComponentContextFactory.put(this, PropertyKeys.architecture, () -> MeasureKind.OTHER);

    // A snapshot counts as available exactly when a filter was supplied; isSnapshotAvailable
    // reports this flag.
    this.hasSnapshot = filter != null;

    AgentClient client = db.getController();
    JPanel top;

    // The probe toolbar exists only for a database with a controller; otherwise top stays null and
    // the split is the panel's only child.
    if (client != null) {
      GridBuilder gridBuilder = new GridBuilder(4);
      JButton button = SwingUtils.createButton("Manage Probes...", "View and change state of registered probes", e -> {
        AgentTaskRunner runner = new AgentTaskRunner(client);
        // The current probe modes are fetched from the agent under a progress dialog and become
        // the baseline for the later diff.
        ProbeConfig initial = runner.runWithDialog((progress, ee) -> {
          return new ProbeConfig(client.getProbes());
        });

        // ProbeDialog edits its own copy, so initial is still the unedited baseline when the
        // dialog closes.
        ProbeDialog dialog = new ProbeDialog(initial);
        if (!dialog.createDialog("Manage Probes").showAndWait()) {
          return;
        }

        // Only changed probes are sent: e.g. initial {a:ON, b:OFF} and edited {a:ON, b:AUTO} give
        // {b:AUTO}, while an unchanged edit gives an empty config.
        ProbeConfig probes = ProbeConfig.diff(initial, dialog.getProbes());
        if (!probes.isEmpty()) {
          // setProbes runs in the background, and the message below is shown without waiting for
          // it to finish.
          new AgentTaskRunner(client).runInBackground(() -> client.setProbes(probes.getProbeModes()));
          Dialogs.showProductInfo("Probe configuration has been changed");
        } else {
          Dialogs.showProductInfo("No changes have been made");
        }
      }, false);
      SwingUtils.markDisableable(button);
      gridBuilder.add(button).top(5).left(10).bottom(5).right(5);

      JButton clearButton = SwingUtils.createButton("Clear...", "Clear probe results in all tables or in particular tables only",
          new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
              AgentTaskRunner runner = new AgentTaskRunner(client);
              String[] tables = runner.runWithDialog((progress, ee) -> {
                 return client.getTopEventTableNames();
              });

              // Collects the qualified names of the top tables known locally; the dialog receives
              // them alongside the agent's own table names.
              EventTableModel index = db.getState().getIndex();
              HashSet<String> eventNames = new HashSet<>();
              index.getTopTableIds().forEach((IntProcedure) id -> {
                eventNames.add(index.getTableById(id).getQualifiedName());
                return true;
              });

              // Fails before any dialog opens when the agent reports no tables at all.
              if (tables.length == 0) {
                throw new FileAccessException("There are no tables");
              }

              // A selected event is required here; a selected root table missing from the agent's
              // list is only logged, and the dialog still opens with that name.
              EventTable selected = topPanel.selectedEvent();
              if (selected == null) {
                Checks.fail();
              }
              String qualifiedName = selected.getRootTable().getName();
              if (!ArrayUtils.contains(tables, qualifiedName)) {
                Log.error("selected top table \"" + qualifiedName + "\" is missing in the top table list: " + Arrays.asList(tables));
              }

              ClearTablesDialog dialog = new ClearTablesDialog(app, tables, eventNames, qualifiedName);
              if (!dialog.createDialog("Clear Tables").showAndWait()) {
                return;
              }

              List<String> selectedTables = dialog.getSelectedTables();
              if (!selectedTables.isEmpty()) {
                new AgentTaskRunner(client).runInBackground(() -> client.clearEventTables(selectedTables));
              }
            }
          }, false);
      SwingUtils.markDisableable(clearButton);
      gridBuilder.add(clearButton).top(5).left(5).bottom(5).right(5);

      gridBuilder.addFiller();

      // In live mode a source view is required to build the snapshot hint label.
      if (sourceView == null) {
        Checks.fail();
      }
      JComponent label = sourceView.createLabeledItem("Not all functionality is available in this live view. To perform comprehensive analysis, capture snapshot:");
      gridBuilder.add(label).top(5).left(5).bottom(5).right(5);
      gridBuilder.addWide(new Padding()).height(4);

      // Reapplying the theme background inside updateUI keeps the bar's colour after look-and-feel
      // updates reset it.
      top = new JPanel(new GridBagLayout()) {
        @Override
        public void updateUI() {
          super.updateUI();
          setBackground(Theme.borderBaseTheme.background);
        }
      };
      gridBuilder.layoutInto(top);
    } else {
      top = null;
    }

    topPanel = new EventSelectionPanel(app, filter, model, context);
    // Null selections are ignored, so clearing the selection leaves the tabs as they are.
    topPanel.addSelectionListener(selected -> {
      if (selected == null) {
        return;
      }
      updateEvents(selected);
    });

    table = new EventTablePanel(app, db, filter, events, this, context);
    timeline = new ColumnFormatter(app, this, db, filter, model, context);
    callTree = new EventCallTreePanel(app, this, db, filter, model, context);

    // None of the three tabs can be closed, so the fixed tab indexes stay valid.
    tabs = new ClosableTabbedPane() {
      @Override
      public boolean isTabClosable(int index) {
        return false;
      }
    };
    tabs.addTab(EVENT_TABLE_TAB, table);
    // These checks confirm the table and timeline tabs land at indexes 0 and 1, matching
    // TIMELINE_TAB_INDEX.
    if (tabs.getTabCount() != 1) {
      Checks.fail();
    }
    tabs.addTab(EVENT_TIMELINE_TAB, timeline);
    if (tabs.getTabCount() != 2) {
      Checks.fail();
    }
    tabs.addTab(EVENT_CALL_TREE_TAB, callTree);
    // The "yjp.select.timeline" property overrides the default, which opens the Timeline when the
    // database is not a JFR snapshot.
    if (SystemProperties.getBoolean("yjp.select.timeline", !db.isJfr())) {
      tabs.setSelectedIndex(TIMELINE_TAB_INDEX);
    }
    tabs.addChangeListener(ee -> {
      updateTopPanelEnabled();
    });

    updateTopPanelEnabled();

    SplitPanel split = new SplitPanel(SplitPanel.Orientation.LEFT_AND_RIGHT);
    split.setFirstComponent(topPanel);
    split.setSecondComponent(tabs);
    split.setDefaultProportion(0.15);

    if (top != null) {
      add(top, new GridConstraints(0, 0, 1, 1, 1, 0, Position.CENTER, Fill.BOTH));
    }

    add(split, new GridConstraints(0, 1, 1, 1, 1, 1, Position.CENTER, Fill.BOTH));

    ComponentContextFactory.putItem(this, new ActionInfo(ActionKind.PROBES, "Event recording with Probes: overview"));
    ComponentContextFactory.putItem(this, new ActionInfo(ActionKind.PROBES_UI, "Events in UI"));
  }

  private void updateTopPanelEnabled() {
    int selectedIndex = tabs.getSelectedIndex();
    // Timeline mode is on for index 1 or 2; the table tab (0), or -1 when nothing is selected,
    // turns it off.
    boolean isTimeLine = selectedIndex == TIMELINE_TAB_INDEX || selectedIndex == CALL_TREE_TAB_INDEX;
    topPanel.setTimelineMode(isTimeLine);
  }

  @NotNull
  public IntMap<NameFilter> copyEvents() {
    // Each key gets a new NameFilter filled via copyFrom, instead of sharing the panel's filter
    // objects with the caller.
    IntMap<NameFilter> copy = new IntMap<>();
    events.forEachEntry((i, f) -> {
      final NameFilter filter = new NameFilter();
      filter.copyFrom(f);
      copy.put(i, filter);
      return true;
    });
    return copy;
  }

  public void showEvent(@NotNull RecordRef event, boolean openInCallTree) {
    // The event's table is selected on the left first, then the table tab is shown and the event
    // highlighted in it.
    topPanel.selectTable(event.table);
    tabs.setSelectedComponent(table);
    table.highlightEvent(event, openInCallTree);
  }

  private void updateEvents(@NotNull EventTable event) {
    // The flag is cleared for the whole sync and restored in finally, even when selectAncestors or
    // selectTableEvent throws.
    ClosableTabbedPane.focusOnSelect = false;
    try {
      table.selectAncestors(event);
      
      // The timeline follows the selection only when yjp.timeline.select.event allows it (default
      // true) and the timeline is on screen.
      if (selectTimelineEvent && timeline.isShowing()) {
        timeline.selectTableEvent(event);
      }
    }
    finally {
      ClosableTabbedPane.focusOnSelect = true;
    }
  }

  public void showInTimeline(@NotNull RecordRef event) {
    tabs.setSelectedComponent(timeline);
    timeline.selectResource(event);
    
    // After the resource is selected, focus moves to the first focusable component inside the
    // timeline.
    Component c = SwingUtils.findFocusableComponent(timeline);
    SwingUtils.requestFocusSafely(c);
  }

  /**
   * Read once when the class loads, so changing the property later has no effect.
   */
  private static final boolean selectTimelineEvent = SystemProperties.getBoolean("yjp.timeline.select.event", true);
  
  public void showInCallTree(EventTable event, int eventIndex) {
    // A frame id of zero or below means no stack trace; the exception is thrown before any tab
    // switch.
    if (event.getFrameId(eventIndex) <= 0) {
      throw new FileAccessException("The event has no associated stack trace, thus cannot be opened in Call Tree");
    }

    tabs.setSelectedComponent(callTree);
    callTree.openInCallTree(event, eventIndex);
  }

  public boolean isSnapshotAvailable() {
    return hasSnapshot;
  }

  /**
   * Shared by the selection panel, the timeline and the call tree, which all receive it in the
   * constructor.
   */
  @NotNull
  final EventStyler model;
  
  @NotNull
  final ColumnFormatter timeline;

  @NotNull
  private final IntMap<NameFilter> events;

  @NotNull
  private final EventTablePanel table;

  @NotNull
  private final EventCallTreePanel callTree;

  private final ClosableTabbedPane tabs;

  private final boolean hasSnapshot;

  @NotNull
  final EventSelectionPanel topPanel;
}
