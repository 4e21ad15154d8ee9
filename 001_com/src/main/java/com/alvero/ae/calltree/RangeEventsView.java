/*
 * Lays out an events view with an event selection panel on the left and three fixed tabs on the
 * right: event table, timeline and call tree, all fed from one TableSource. Picking an event in
 * the selection panel updates the table's path and, when allowed and visible, the timeline's
 * selection. Navigation methods switch to the matching tab and pass it a record. With a live
 * controller, a toolbar adds Manage Probes and Clear buttons; each queries the agent, opens a
 * dialog and sends back only what the user chose.
 */
package com.alvero.ae.calltree;

import app.hash.IntObjectMap;

import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.ActionResources;
import com.alvero.ui.MessageItem;
import com.alvero.ui.SplitPanel;
import com.alvero.ui.ClosableTabPane;
import com.alvero.ui.SwingUtils2;
import com.alvero.ui.CostCategory;
import com.alvero.ui.Anchor;
import com.alvero.ui.capture.AgentCommandRunner;
import com.alvero.support.SnapshotException;
import com.alvero.support.ArrayUtil;
import com.alvero.ag.log.Logger2;
import com.alvero.support.Dialogs;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.RecordRef;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.snapshot.EventIndexFilter;
import com.alvero.snapshot.EventTable;
import com.alvero.snapshot.EventTableManager;
import com.alvero.statistics.ActionDispatcher;
import com.alvero.support.SystemProperties;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.util2.Checks;
import com.alvero.agent.session.AgentSession;
import com.alvero.ui.context.ActionContexts;
import com.alvero.ui.context.MenuKeys;

import io.reactivex.rxjava3.core.Observable;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;

public final class RangeEventsView extends JPanel {
    public static final String EVENTS_TITLE = "Events";
    public static final String TABLE_TAB_TITLE = "Event Table";
    public static final String TIMELINE_TAB_TITLE = "Event Timeline";
    /**
     * These positions follow the addTab order in the constructor, and the requireEqual checks
     * there fail if that order changes without them.
     */
    private static final int TIMELINE_INDEX = 1;
    public static final String CALL_TREE_TAB_TITLE = "Event Call Tree";
    /**
     * Equals 2, the third tab.
     */
    private static final int CALL_TREE_INDEX = TIMELINE_INDEX + 1;

    final ClosableTabPane tabs;
    /** The tabs, under the name ViewEventsAction resets them by before it opens a new events tab. */
    final ClosableTabPane host;
    /**
     * Built from the database and filter mode and shared by the overview, timeline and call tree
     * panels.
     */
    @NotNull final TableSource eventSource;
    /** The event source under the name TimelinePanel and CallTreePanel use. */
    @NotNull final TableSource tables;
    @NotNull final TimelinePanel timelinePanel;
    @NotNull private final EventListPanel tablePanel;
    @NotNull private final CallTreePanel callTreePanel;
    /**
     * Kept as given; other views receive per-set copies through copyEventTables.
     */
    @NotNull private final IntObjectMap<TableSet> eventTables;
    @NotNull final EventSelectionPanel overviewPanel;
    /**
     * True exactly when a non-null filter was passed in.
     */
    private final boolean filterEnabled;

    public RangeEventsView(@NotNull final ServiceComponent services, @NotNull final Database database, @Nullable EventIndexFilter filter,
            @NotNull IntObjectMap<TableSet> eventTables, @NotNull FilterMode mode,
            @NotNull Observable<ProfilingSession> sessionChanges) {
        super(new GridBagLayout());
        ActionDispatcher.register(this);
        this.eventTables = eventTables;
        eventSource = new TableSource(database, mode);
        tables = eventSource;
        ActionContexts.bindSupplier(this, MenuKeys.profilingMode, () -> CostCategory.OTHER);
        filterEnabled = filter != null;
        // Null when there is no live controller; then no toolbar is built and panelBelowOverview
        // stays null.
        AgentSession state = database.getLiveController();
        JPanel panelBelowOverview = null;
        if (state != null) {
            GridBuilder toolbar = new GridBuilder(4);
            JButton probesControl = SwingUtils2.createButton("Manage Probes...", "View and change state of registered probes", e -> {
                // Fetches current modes from the agent and wraps them in a new ProbeModeMap, so
                // modes is not the agent's own map.
                ProbeModeMap modes = new AgentCommandRunner(state).execute((progress, runner) -> {
                    return new ProbeModeMap(state.getProbes());
                });
                // The dialog edits its own copy, so modes still holds the agent's values, and diff
                // returns only the names the user changed. Example: agent {p1:ON, p2:OFF}, user
                // sets p2 to Auto, and only {p2:AUTO} is sent.
                ProbeModesDialog dialog = new ProbeModesDialog(modes);
                // Cancelling returns before any agent call or message.
                if (!dialog.findHandle("Manage Probes").isConfirmed()) return;
                ProbeModeMap changedModes = ProbeModeMap.diff(modes, dialog.getProbeModes());
                if (!changedModes.isEmpty()) {
                    // getModes hands over the diff's own map holding only the changed entries.
                    new AgentCommandRunner(state).runSimple(() -> state.setProbes(changedModes.getModes()));
                    Dialogs.showInformationMessage("Probe configuration has been changed");
                } else {
                    Dialogs.showInformationMessage("No changes have been made");
                }
            }, false);
            SwingUtils2.registerComponent(probesControl);
            toolbar.addComponent(probesControl).padTop(5).padLeft(10).padBottom(5).padRight(5);

            JButton clearControl = SwingUtils2.createButton("Clear...", "Clear probe results in all tables or in particular tables only", new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Takes the top table names from the agent and the full names of the
                    // snapshot's top tables from local data; the dialog receives both.
                    String[] topTableNames = new AgentCommandRunner(state).execute((progress, runner) -> state.getTopEventTableNames());
                    EventTableManager settings = database.getData().getEvents();
                    HashSet<String> tableNames = new HashSet<>();

                    settings.getFullTopIds().forEach(tableId -> {
                        tableNames.add(settings.getTableById(tableId).getFullName());
                        return true;
                    });

                    // With no agent tables it throws before any dialog opens, though both lookups
                    // have already run.
                    if (topTableNames.length == 0) throw new SnapshotException("There are no tables");
                    // Requires a selected event in the overview, whose root table name is passed
                    // to the dialog; a name missing from the agent's list is only logged and the
                    // dialog still opens.
                    String selectedTable = Checks.requireNonNull(overviewPanel.getSelectedEvent()).getRootTable().getName();
                    if (!ArrayUtil.containsObject(topTableNames, selectedTable)) {
                        Logger2.warn("selected top table \"" + selectedTable + "\" is missing in the top table list: " + Arrays.asList(topTableNames));
                    }
                    ClearTablesDialog dialog = new ClearTablesDialog(services, topTableNames, tableNames, selectedTable);
                    if (!dialog.findHandle("Clear Tables").isConfirmed()) return;
                    List<? extends String> selected = dialog.getSelectedTables();
                    // An empty selection sends nothing to the agent.
                    if (!selected.isEmpty()) {
                        new AgentCommandRunner(state).runSimple(() -> state.clearEventTables(selected));
                    }
                }
            }, false);

            SwingUtils2.registerComponent(clearControl);
            toolbar.addComponent(clearControl).padTop(5).padLeft(5).padBottom(5).padRight(5);
            toolbar.addFiller();

            // updateUI reapplies the toolbar background, so a theme change recolors the panel;
            // JPanel's constructor also calls it, which sets the first color.
            panelBelowOverview = new JPanel(new GridBagLayout()) {
                @Override public void updateUI() {
                    super.updateUI();
                    setBackground(ThemeColors.current.toolbarBackground);
                }
            };
            toolbar.addTo(panelBelowOverview);
        }
        overviewPanel = new EventSelectionPanel(services, filter, eventSource, sessionChanges);
        // A null selection is ignored and leaves the tabs unchanged.
        this.overviewPanel.addSelectionListener(event -> {
            if (event == null) return;
            refreshEvents(event);
        });
        this.tablePanel = new EventListPanel(services, database, filter, this.eventTables, this, sessionChanges);
        timelinePanel = new TimelinePanel(services, this, database, filter, eventSource, sessionChanges);
        callTreePanel = new CallTreePanel(services, this, database, filter, eventSource, sessionChanges);
        // Every tab is reported as not closable, so the three tabs stay fixed.
        this.tabs = new ClosableTabPane() {
            @Override
            public boolean canCloseTab(int tabIndex) {
                return false;
            }
        };
        // Same pane as tabs, under a second name.
        this.host = this.tabs;
        this.tabs.addTab(RangeEventsView.TABLE_TAB_TITLE, tablePanel);
        // After the first addTab the count is 1, equal to TIMELINE_INDEX; a second check later
        // confirms 2.
        Checks.requireEqual(tabs.getTabCount(), TIMELINE_INDEX);
        this.tabs.addTab(RangeEventsView.TIMELINE_TAB_TITLE, timelinePanel);
        Checks.requireEqual(tabs.getTabCount(), CALL_TREE_INDEX);
        this.tabs.addTab(RangeEventsView.CALL_TREE_TAB_TITLE, callTreePanel);

        // Selects the timeline by default unless the database is JFR; the yjp.select.timeline
        // system property overrides this choice.
        if (SystemProperties.getBooleanProperty("yjp.select.timeline", !database.isJfr())) {
            this.tabs.setSelectedIndex(TIMELINE_INDEX);
        }

        // The listener fires only on later tab changes, so the direct call sets the initial state.
        tabs.addChangeListener(e -> updateOverviewEnabled());
        updateOverviewEnabled();

        SplitPanel splitPanel = new SplitPanel(SplitPanel.Orientation.LEFT_AND_RIGHT);
        splitPanel.setFirstComponent(overviewPanel);
        splitPanel.setSecondComponent(tabs);
        splitPanel.setProportion(0.15);
        // The toolbar row exists only with a live controller; without it the split panel is the
        // sole child.
        if (panelBelowOverview != null)
            this.add(panelBelowOverview, new GridConstraints(0, 0, 1, 1, 1.0, 0.0, Anchor.CENTER, Fill.BOTH));
        this.add(splitPanel, new GridConstraints(0, 1, 1, 1, 1.0, 1.0, Anchor.CENTER, Fill.BOTH));
        ActionContexts.addItem(this, new MessageItem(ActionResources.probes, "Event recording with Probes: overview"));
        ActionContexts.addItem(this, new MessageItem(ActionResources.probesUi, "Events in UI"));
    }

    private void updateOverviewEnabled() {
        final int i = tabs.getSelectedIndex();
        // Configure mode is on only while the timeline or call tree tab is selected.
        overviewPanel.setConfigureMode(i == TIMELINE_INDEX || i == CALL_TREE_INDEX);
    }


    /**
     * Each TableSet is a new set merged from the original, so changing the copy's sets leaves this
     * view's sets untouched.
     */
    // The table configuration a new events view starts from, under the names the actions use.
    @NotNull
    public IntObjectMap<TableSet> currentRange() { return copyEventTables(); }

    @NotNull
    public IntObjectMap<TableSet> getRangeModel() { return copyEventTables(); }

    /**
     * Keeps the same keys; an empty map yields an empty copy.
     */
    @NotNull
    public IntObjectMap<TableSet> copyEventTables() {
        IntObjectMap<TableSet> copy = new IntObjectMap<>();
        eventTables.forEachEntry((int key, @NotNull TableSet value) -> {
            TableSet newSet = new TableSet();
            newSet.merge(value);
            copy.put(key, newSet);
            return true;
        });
        return copy;
    }

    /**
     * Alias of showInTable, as is selectEvent below.
     */
    public void showEvent(@NotNull RecordRef resource, boolean node) { showInTable(resource, node); }

    public void selectEvent(@NotNull RecordRef resource, boolean node) { showInTable(resource, node); }

    public void showInTable(@NotNull RecordRef resource, boolean node) {
        // Selects the event's table in the overview first, then switches to the table tab and
        // shows the record there.
        overviewPanel.selectEvent(resource.table);
        tabs.setSelectedComponent(tablePanel);
        tablePanel.showEvent(resource, node);
    }

    private void refreshEvents(@NotNull EventTable event) {
        // The static focusOnSelect flag is cleared for the refresh, and finally sets it back to
        // true even if showPath throws, whatever its earlier value.
        ClosableTabPane.focusOnSelect = false;
        try {
            tablePanel.showPath(event);
            // Skips the timeline when yjp.timeline.select.event is false or the timeline is not on
            // screen.
            if (selectTimelineEvent && timelinePanel.isShowing()) timelinePanel.selectProbeEvent(event);
        } finally {
            ClosableTabPane.focusOnSelect = true;
        }
    }

    public void showInTimeline(@NotNull RecordRef resource) {
        tabs.setSelectedComponent(timelinePanel);
        timelinePanel.selectResource(resource);
        // Moves keyboard focus into the timeline after selecting the record.
        SwingUtils2.focusComponent(SwingUtils2.findFocusTarget(timelinePanel));
    }

    /**
     * Read once when the class loads; it defaults to true.
     */
    private static final boolean selectTimelineEvent = SystemProperties.getBooleanProperty("yjp.timeline.select.event", true);

    /** The names the event tables navigate under. */
    public void navigateTo(@NotNull RecordRef resource) { showInTimeline(resource); }

    /**
     * Alias of showInCallTree.
     */
    public void showCallTree(EventTable event, int elementId) { showInCallTree(event, elementId); }

    public void showInCallTree(EventTable event, int elementId) {
        // A frame value of zero or less throws before the tab switch, so the current tab stays
        // selected.
        if (event.getFrameValue(elementId) <= 0) throw new SnapshotException("The event has no associated stack trace, thus cannot be opened in Call Tree");
        tabs.setSelectedComponent(callTreePanel);
        callTreePanel.openEvent(event, elementId);
    }

    public boolean isFilterEnabled() {
        return filterEnabled;
    }
}
