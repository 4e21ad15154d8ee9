/*
 * Extends the usage statistics with desktop data: display resolutions at start, the current proxy
 * settings as a property, and the time each named, visible component is on screen, measured by a
 * one-second Swing timer. It also asks the user once for consent, and the answer sets both the
 * shown flag and the send setting. The constructor calls `init()` itself, after the fields the
 * override needs are set. `dispose()` removes the proxy listener and stops the timer before the
 * base class stops sending.
 */
package com.alvero.statistics;

import com.alvero.ui.Position;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.Dimens;
import com.alvero.ui.ComponentUtils;
import com.alvero.util2.LabelPair;
import com.alvero.util2.json.JsonMaps;
import com.alvero.util2.log.Log;
import com.alvero.di.Disposer;
import com.alvero.di.SaveManager;
import com.alvero.prefs.ConfigFlag;
import com.alvero.registry.PreferenceStore;
import com.alvero.proxy.ProxyConfig;
import com.alvero.proxy.ProxyListener;
import com.alvero.proxy.ProxySettings;
import com.alvero.laf.metal.ButtonUi;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.Timer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UsageStatisticsConsent extends UsageStatistics {

  @NotNull private final com.alvero.ui.dialog.DialogHost dialogHost;
  @NotNull private final ConfigFlag dialogShownSetting;
  @NotNull private final LabelPair<ProxySettings, ProxyListener> proxyWatcher;
  @NotNull private final Timer tickTimer;

  private long lastTickMillis = System.currentTimeMillis();

  public UsageStatisticsConsent(
    @NotNull File statisticsDir,
    @NotNull SaveManager saveManager,
    @NotNull Disposer disposer,
    @NotNull com.alvero.ui.dialog.DialogHost dialogHost,
    @NotNull PreferenceStore pstore,
    @NotNull ProxySettings proxySettings,
    @NotNull com.alvero.app.AppContext contextInfo
  ) {
    super(statisticsDir, saveManager, disposer, pstore, contextInfo);
    // Swing timers fire on the event thread, so the time totals are updated on the same thread
    // that serializes them.
    this.tickTimer = new Timer(1000, e -> this.onTick());
    this.dialogHost = dialogHost;
    this.dialogShownSetting = new ConfigFlag(pstore, "send-statistics.dialog-shown", false);
    this.proxyWatcher = new LabelPair<>(proxySettings, this::onProxyChanged);
    init();
  }

  @Override
  protected void init() {
    // Loads the saved data first, because the display list below is written into the loaded
    // `data`.
    super.init();
    ArrayList<Resolution> result = new ArrayList<>();
    for (GraphicsDevice gd : GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()) {
      Rectangle bounds = gd.getDefaultConfiguration().getBounds();
      result.add(new Resolution(bounds.width, bounds.height));
      Log.info("Display resolution: " + bounds.width + "x" + bounds.height);
    }
    // Replaces any saved list, so only the displays from this start are kept.
    this.data.displays = result;
    this.proxyWatcher.getWatcher().addListener(this.proxyWatcher.getListener());
    this.tickTimer.start();
    showConsentDialog();
  }

  @Override
  public void dispose() {
    proxyWatcher.getWatcher().removeListener(proxyWatcher.getListener());
    tickTimer.stop();
    super.dispose();
  }

  private void onProxyChanged(@NotNull ProxyConfig settings) {
    setProperty("proxy", JsonMaps.toJson(settings.getValues()));
  }

  private void onTick() {
    long now = System.currentTimeMillis();
    // A zero start time only records the current time, so no time is counted for that tick.
    if (lastTickMillis == 0) {
      lastTickMillis = now;
      return;
    }
    long delta = now - lastTickMillis;
    lastTickMillis = now;
    // A clock that moved backwards adds nothing, and the next tick measures from the new time.
    if (delta < 0) return;
    SessionStats session = this.session;
    session.totalMillis += delta;
    // With ticks at 1000 and 2003 ms, 1003 ms is added to the session total and to each named
    // visible component, so nested named components count the same time.
    for (Window window : JFrame.getWindows()) {
      forEachVisible(window, c -> {
        if (!(c instanceof JComponent)) return;
        String componentName = getComponentName((JComponent) c);
        if (componentName == null) return;
        session.addTime(componentName, delta);
      });
    }
  }

  private void forEachVisible(@NotNull Component c, @NotNull Consumer<Component> action) {
    // A hidden component skips its whole subtree, even children marked visible.
    if (!c.isVisible()) return;
    action.accept(c);
    if (c instanceof Container) {
      Container cc = (Container) c;
      for (int i = 0, count = cc.getComponentCount(); i < count; i++) forEachVisible(cc.getComponent(i), action);
    }
  }

  @Nullable
  private static String getComponentName(@NotNull JComponent c) {
    return componentNames.get(c);
  }

  private void showConsentDialog() {
    // Only a Yes or No answer sets the flag, so if the dialog is closed another way it appears
    // again on the next start.
    if (dialogShownSetting.get()) return;
    com.alvero.ui.dialog.MessageDialog dialog = new com.alvero.ui.dialog.MessageDialog(com.alvero.ui.dialog.MessageKind.INFO);
    dialog.setTitle("Send Anonymous Usage Statistics");
    GridBuilder grid = new GridBuilder(2);
    dialog.setMessage(
      "Do you want to <b>help Examplesoft developers</b> to create better<br>" +
      "software by sending anonymous usage statistics?<br><br>" +
      "Statistics includes only usage patterns and does not<br>" +
      "contain any personal information."
    );
    // The message spans both columns above the buttons.
    grid.add(dialog.getMessageComponent()).gridwidth = 2;
    grid.nextRow();
    JButton btnYes = ComponentUtils.createButton("Yes, I Want to Help");
    btnYes.setOpaque(false);
    ButtonUi.DEFAULT_BUTTON.set(btnYes, true);
    btnYes.addActionListener(e -> {
      dialogShownSetting.set(true);
      setEnabled(true);
      this.dialogHost.close(dialog);
    });
    // Yes sits at the right of its half and No at the left of its half, so the buttons meet in the
    // middle.
    grid.cell(btnYes).weightX(1).anchor(Position.EAST).insets.right = Dimens.scale(1.0);
    JButton btnNo = ComponentUtils.createButton("No");
    btnNo.setOpaque(false);
    btnNo.addActionListener(e -> {
      dialogShownSetting.set(true);
      setEnabled(false);
      this.dialogHost.close(dialog);
    });
    grid.cell(btnNo).weightX(1).anchor(Position.WEST);
    grid.endRow();
    dialog.setContent(grid.build());
    // Deferred to the event queue so the dialog is shown after construction has finished.
    EventQueue.invokeLater(() -> dialogHost.show(dialog));
  }

}
