package com.alvero.ae.timeline;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.injection.ServiceComponent;
import com.alvero.protocol.generated.ProfilingModeTableProto;
import com.alvero.protocol.generated.ThreadProfilingMode;
import com.alvero.rx.EventQueueScheduler;
import com.alvero.rx.ObservableUtils;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.ui.ActionResources;
import com.alvero.ui.DpiScale;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.IconSet;
import com.alvero.ui.LinkListener;
import com.alvero.ui.MessageItem;
import com.alvero.ui.ModeStateTracker;
import com.alvero.ui.PageSwitcher;
import com.alvero.ui.PredicateComponentSwitch;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.SwingUtils2;
import com.alvero.ui.TabPanel;
import com.alvero.ui.TabPanel2;
import com.alvero.ae.columns.TelemetryPanel;
import com.alvero.ui.context.ActionContexts;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ae.glob.DeadlockView;
import com.alvero.ae.glob.FrozenThreadsPanel;
import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.ui.theme.laf.TextFieldTheme;
import com.alvero.toast.Severity;
import com.alvero.toast.ToastManager;
import com.alvero.toast.ToastModel;
import com.alvero.ae.widget.Activatable;
import com.alvero.ae.widget.HideablePanel;
import com.alvero.ae.widget.InfoPanel;
import com.alvero.ui.widget.PlaceholderPanel;
import com.alvero.ae.widget.TextPanel;
import com.alvero.ae.widget.ToggleButton;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
 * A tabbed panel with Telemetry, Thread states, Deadlocks and Frozen threads tabs, plus a side
 * controls panel that is filled only while Thread states is selected.
 */
public final class TimelinePanel extends TabPanel {

  public static final @NotNull String THREADS_TITLE = "Threads";

  /**
   * Also the message of the action context item that init adds.
   */
  public static final @NotNull String THREAD_PROFILING_TITLE = "Thread profiling";

  public static @NotNull TimelinePanel create(@NotNull ServiceComponent session,
                                                     @NotNull Database dataSource) {
    return new TimelinePanel(session, dataSource);
  }

  @NotNull
  private final ServiceComponent session;
  @NotNull
  private final Database dataSource;
  @NotNull
  private final ModeStateTracker<ThreadProfilingMode> modeSetting;
  @NotNull
  private final ToggleButton panelBuilder = ToggleButton.create();
  /**
   * Null until init subscribes; disposed in removeNotify.
   */
  @Nullable2
  private Disposable deadlockSubscription;

  private TimelinePanel(@NotNull ServiceComponent session, @NotNull Database dataSource) {
    this.session = session;
    this.dataSource = dataSource;
    // Thread profiling counts as active for every mode except THREAD_MODE_OFF.
    this.modeSetting = ModeStateTracker.createFromProfile(
        dataSource, ProfilingModeTableProto::getThreadMode, it -> it != ThreadProfilingMode.THREAD_MODE_OFF
    );
    // init runs only here. removeNotify disposes what it sets up, and nothing sets it up again.
    init();
  }

  @Override
  public void removeNotify() {
    modeSetting.dispose();
    ObservableUtils.disposeQuietly(deadlockSubscription);
    super.removeNotify();
  }

  private void init() {
    ActionContexts.addItem(this, new MessageItem(ActionResources.threadProfiling, THREAD_PROFILING_TITLE));

    // The tab painter shows the title, a check that follows whether thread profiling is active,
    // and a line with the current mode.
    InfoPanel panel = getTabPainter();
    panel.setTitle(THREAD_PROFILING_TITLE);
    panel.bindChecked(modeSetting.getActive());
    panel.bindLine(modeSetting.getMode()
                              .map(threadCpuMode -> {
                                // This switch expression must cover every enum constant, including
                                // the protobuf UNRECOGNIZED value, or it does not compile.
                                String description = switch (threadCpuMode) {
                                  case THREAD_MODE_OFF -> "Off";
                                  case THREAD_MODE_FULL -> "States and stacks";
                                  case THREAD_MODE_STATES -> "States";
                                  case UNRECOGNIZED -> "Unknown";
                                };
                                return description;
                              })
    );

    IconSet icons = session.getIcons();

    // Kept so that this tab can be selected right after it is added.
    ToggleButton control = ToggleButton.create();
    addTab(
        control.setText("Telemetry")
               .applyStyle(icons.telemetryIcon),
        () -> TelemetryPanel.create(
            session,
            dataSource, false
        ).filter(proto -> {
          // Only telemetry entries whose path contains "Threads" or whose tags contain "threads"
          // are shown; both matches are exact and case-sensitive.
          List<String> path = proto.getPathList();
          List<String> tags = proto.getTagList();
          return path.contains("Threads") || tags.contains("threads");
        })
    );
    setSelected(control);

    // Built eagerly, not in the tab supplier, because the controls panel needs it now. The
    // supplier below hands out this same instance every time.
    ThreadStatesPanel threadStates = ThreadStatesPanel.create(session, dataSource);
    // The controls and the tab share one ThreadStatesPanel instance, so the options and filters
    // act on the view shown in the tab.
    ControlsPanel controls = new ControlsPanel(threadStates);

    addTab(
        panelBuilder.setText("Thread states")
                    .applyStyle(icons.threadTabIcon),
        () -> threadStates
    );

    ToggleButton deadlockTab = ToggleButton.create();
    addTab(
        deadlockTab.setText("Deadlocks")
                   .applyStyle(icons.deadlockTabIcon),
        () -> {
          // The deadlock view replaces the "No deadlocks found" label only while the latest state
          // reports a detected deadlock.
          JComponent ok = SwingUtils.wrapInPanelUnstretched(new JLabel(
              "No deadlocks found", icons.markOk32Icon, SwingConstants.LEADING
          ));
          PredicateComponentSwitch<ProfilingSession> view = new PredicateComponentSwitch<>(
              ok,
              new DeadlockView(session, dataSource.observeState()),
              dataSource.observeState(),
              it -> it.getContext().getDeadlockState().isDetected()
          );
          ActionContexts.addItem(view, new MessageItem(
              ActionResources.JavaProfilerTopics.deadlocks, "Deadlocks"
          ));
          return view;
        }
    );

    // getAndSet makes the toast appear at most once for this panel, however many later states
    // still report a deadlock.
    AtomicBoolean shown = new AtomicBoolean();
    // Observed on EventQueueScheduler, so the toast is built on that scheduler rather than on the
    // thread that emits the state.
    deadlockSubscription = dataSource.observeState()
                                     .observeOn(EventQueueScheduler.getInstance())
                                     .subscribe(it -> {
                                       boolean has = it.getContext().getDeadlockState().isDetected();
                                       // has is tested first, so states without a deadlock do not
                                       // use up the single toast.
                                       if (has && !shown.getAndSet(true)) {
                                         showDeadlockWarning(deadlockTab);
                                       }
                                     });

    addTab(
        ToggleButton.create()
                    .setText("Frozen threads")
                    .applyStyle(icons.frozenThreadsIcon),
        () -> new FrozenThreadsPanel(session, dataSource.observeState())
    );

    // Set after all tabs exist; the controls listen to the tab selection model for their card.
    getTabModel().setSidePanel(controls);

    selectFirst();
  }

  /**
   * The toast link dismisses the toast, brings this panel forward and selects the Deadlocks tab.
   * It then locates the data source tab, if the context has one.
   */
  private void showDeadlockWarning(@NotNull ToggleButton deadlockTab) {
    ToastModel deadlock = new ToastModel(Severity.WARNING);
    deadlock.setHtmlMessage(
        "<b>Deadlock has been detected</b> in the profiled application.\n\n<a href='action://view-deadlock'>Show deadlock</a>"
    );

    ToastManager toasts = session.getDispatcher();
    deadlock.addHyperlinkListener(new LinkListener() {
      @Override
      public void onAction(@NotNull String command) {
        // The toast is dismissed first, so following the link always closes it.
        toasts.dismiss(deadlock);
        SwingUtils2.selectInTabs(TimelinePanel.this);
        getTabModel().getSelectionModel()
                     .select(deadlockTab);
        TabPanel2 dataSourceTab = ActionContexts.createContext(TimelinePanel.this)
                                                .get(MenuKeys.dataSource);
        // Contexts without a data source tab skip this last step.
        if (dataSourceTab != null) {
          dataSourceTab.findTab(dataSource);
        }
      }
    });
    toasts.show(deadlock);
  }

  /**
   * The side panel has two cards: the options and filters while the Thread states tab is selected,
   * and a placeholder otherwise.
   */
  private class ControlsPanel extends PageSwitcher implements Activatable {

    public ControlsPanel(@NotNull ThreadStatesPanel threadStates) {
      setOpaque(false);

      GridBuilder panel = new GridBuilder();
      panel.addStretched(new HideablePanel());

      TextFieldTheme pad = ThemeColors.baseIconSet;
      // The left inset is padding.left plus 32 and the right inset is padding.right. For example,
      // a padding.left of 8 gives a left border of 40.
      Border border = BorderFactory.createEmptyBorder(
          0, pad.padding.left + 16 + 16, 0, pad.padding.right
      );

      TextPanel ctrlLabel = new TextPanel();
      ctrlLabel.setText("Show");
      panel.addStretched(ctrlLabel);

      JPanel ctrlPanel = threadStates.createOptionsPanel();
      ctrlPanel.setBorder(border);
      ctrlPanel.setOpaque(false);
      panel.addStretched(ctrlPanel).setWidth(DpiScale.scaleToCellWidth(1.0));

      TextPanel flt = new TextPanel();
      flt.setText("Filter");
      panel.addStretched(flt);

      JPanel fltPanel = threadStates.createFilterPanel();
      fltPanel.setBorder(border);
      fltPanel.setOpaque(false);
      panel.addStretched(fltPanel);

      JPanel content = panel.createPanel();
      content.setOpaque(false);
      // The card keys are booleans that match panelBuilder.isSelected(): true shows the controls
      // and false the placeholder.
      addCardComponent(true, content);
      addCardComponent(false, new PlaceholderPanel());

      // The card follows tab selection: content is shown only when the Thread states button is
      // selected.
      getTabModel().getSelectionModel()
                   .addListener(event -> {
                     // The card is chosen from the Thread states button's state, not from the
                     // event, so any selection change checks it again.
                     showInstantly(panelBuilder.isSelected());
                   });
    }

    @Override
    public void setActive(boolean isActive) {
      setVisible(!isActive);
    }
  }
}
