/*
 * Builds the exception-profiling tab panel. The header shows whether exception profiling is on,
 * read from the snapshot's profiling-mode table by a mode tracker that the constructor creates and
 * removeNotify disposes. Five tabs follow: telemetry, a class list with detail trees, exception
 * call trees for all threads and by thread, and a flame graph. Each tab is registered with a
 * supplier that builds its component from the shared session and database.
 */
package com.alvero.ae.exceptions;

import com.alvero.ui.ActionResources;
import com.alvero.ui.IconSet;
import com.alvero.ui.MessageItem;
import com.alvero.ui.ModeStateTracker;
import com.alvero.ui.TabPanel;
import com.alvero.ae.columns.TelemetryPanel;
import com.alvero.ui.context.ActionContexts;
import com.alvero.selection.ClassesTab;
import com.alvero.selection.DetailsTab;
import com.alvero.ae.tabs.AnalysisTabs;
import com.alvero.ae.widget.InfoPanel;
import com.alvero.ae.widget.ToggleButton;
import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.registry.PreferenceStore;
import com.alvero.snapshot.Database;
import com.alvero.support.UnexpectedValueException;
import com.alvero.protocol.generated.ExceptionProfilingMode;
import com.alvero.protocol.generated.ProfilingModeTableProto;

import java.util.List;

import javax.swing.JComponent;

public final class ExceptionsView extends TabPanel {

  /**
   * Telemetry entries whose path list holds this name are kept in the telemetry tab.
   */
  @NotNull
  public static final String EXCEPTIONS_NAME = "Exceptions";
  @NotNull
  private final ServiceComponent session;
  @NotNull
  private final Database data;
  /**
   * Tracks the exception mode from the profile; it counts as active for any mode other than
   * EXCEPTION_MODE_OFF.
   */
  @NotNull
  private final ModeStateTracker<ExceptionProfilingMode> exceptionMode;

  @NotNull
  public static ExceptionsView createView(@NotNull ServiceComponent session, @NotNull Database data) {
    return new ExceptionsView(session, data);
  }

  private ExceptionsView(@NotNull ServiceComponent session, @NotNull Database data) {
    this.session = session;
    this.data = data;
    // The predicate also treats UNRECOGNIZED as active, because only EXCEPTION_MODE_OFF maps to
    // false.
    this.exceptionMode = ModeStateTracker.createFromProfile(
            data, ProfilingModeTableProto::getExceptionMode, mode -> mode != ExceptionProfilingMode.EXCEPTION_MODE_OFF);
    // Runs last because the tab suppliers built in init capture session and data, which must be
    // assigned first.
    init();
  }

  @Override
  public void removeNotify() {
    // The tracker is created once, in the constructor, so after this call a re-added panel keeps a
    // disposed tracker.
    exceptionMode.dispose();
    super.removeNotify();
  }

  private void init() {
    ActionContexts.addItem(
            this, new MessageItem(ActionResources.exceptionProfiling, "Exception profiling"));

    InfoPanel infoPanel = getTabPainter();
    infoPanel.setTitle("Exception profiling");
    infoPanel.bindChecked(exceptionMode.getActive());
    // The header line follows the tracker's mode; an UNRECOGNIZED mode throws when the mapping
    // runs instead of showing text.
    infoPanel.bindLine(exceptionMode.getMode().map(mode -> switch (mode) {
      case EXCEPTION_MODE_OFF -> "Off";
      case EXCEPTION_MODE_ON -> "On";
      case UNRECOGNIZED ->
              throw new UnexpectedValueException(mode);
    }));
    PreferenceStore prefs = session.getRegistry();

    IconSet icons = session.getIcons();

    // Added before the other tabs, so telemetry is the first tab.
    addTelemetryPanel();
    addTab(ToggleButton.create().setText("Class").applyStyle(icons.classIcon), () -> createBackTracePanel(session, data));
    // The null handle and the true flag build the all-threads tree; the next tab passes false for
    // the per-thread tree.
    addTab(ToggleButton.create().setText("Exception tree – All threads").applyStyle(icons.callTreeIcon),
            () -> new AnalysisTabs(ExceptionTreeViews.createCallTree(session, data, null, true),
                    List.of(new ClassesTab(() -> ExceptionsByClass.createExceptionClassList(session))), prefs).getComponent());
    addTab(ToggleButton.create().setText("Exception tree – By thread").applyStyle(icons.callTreeByThreadIcon),
            () -> new AnalysisTabs(ExceptionTreeViews.createCallTree(session, data, null, false),
                    List.of(new ClassesTab(() -> ExceptionsByClass.createExceptionClassList(session))), prefs).getComponent());
    addTab(ToggleButton.create().setText("Flame graph").applyStyle(icons.flameGraphIcon),
            () -> ExceptionFlameGraph.create(session, data).getComponent());

    // Runs after setSelected in addTelemetryPanel, once every tab is added.
    selectFirst();
  }

  private void addTelemetryPanel() {
    var telemetry = ToggleButton.create().setText("Telemetry").applyStyle(session.getIcons().telemetryIcon);
    // Keeps a telemetry entry if its path list contains "Exceptions" or its tag list contains
    // "exceptions".
    addTab(telemetry, () -> TelemetryPanel.create(session, data, false)
            .filter(proto -> proto.getPathList().contains(EXCEPTIONS_NAME) || proto.getTagList().contains("exceptions")));
    setSelected(telemetry);
  }


  /**
   * The upper table lists exception classes bound to data. Each detail tab receives the handle of
   * the objects selected there and builds back traces or a call tree for them.
   */
  @NotNull
  private static JComponent createBackTracePanel(@NotNull ServiceComponent service, @NotNull Database data) {
    var tabs = List.of(
            new DetailsTab(
                    "Back traces", "Exception reverse call tree for objects selected in the upper table",
                    handle -> ExceptionTreeViews.createBackTraces(service, data, handle, true)),
            new DetailsTab(
                    "Exception tree – All threads", "Exception call tree for objects selected in the upper table",
                    handle -> ExceptionTreeViews.createCallTree(service, data, handle, true)),
            new DetailsTab(
                    "Exception tree – By thread", "Exception call tree for objects selected in the upper table",
                    handle -> ExceptionTreeViews.createCallTree(service, data, handle, false))
    );
    return new AnalysisTabs(ExceptionsByClass.createExceptionClassList(service).bind(data), tabs, service.getRegistry()).getComponent();
  }
}
