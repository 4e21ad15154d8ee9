/*
 * Extends the statistics dispatcher with collection on the UI side: screen resolutions at startup,
 * the proxy type whenever proxy settings change, and usage time once a second for each visible
 * registered component. It also asks the user, through a toast with two buttons, whether
 * statistics may be sent, and stores the answer in the send preference. The constructor finishes
 * its own fields before calling init(). init runs the base setup first, then adds the listener,
 * starts the tick timer and shows the toast. dispose removes the listener and stops the timer
 * before stopping the base send loop.
 */
package com.alvero.statistics;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.injection.SaveManager;
import com.alvero.proxy.ProxySettings;
import com.alvero.proxy.ProxySettings2;
import com.alvero.proxy.ProxySettingsListener;
import com.alvero.registry.BooleanPreference;
import com.alvero.registry.PreferenceStore;
import com.alvero.settings.ProfilerContext;
import com.alvero.support.Pair;
import com.alvero.ag.disposal.DisposableContainer;
import com.alvero.support.json.JsonHelper;
import com.alvero.ag.log.Logger2;
import com.alvero.ui.Anchor;
import com.alvero.ui.DpiScale;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.SwingUtils;
import com.alvero.ae.ai.button.AnimatedButtonUI;
import com.alvero.toast.Severity;
import com.alvero.toast.ToastManager;
import com.alvero.toast.ToastModel;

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

public final class StatisticsConsentDialog extends ActionDispatcher {
    @NotNull
    private final ToastManager toastManager;
    @NotNull
    private final BooleanPreference dialogShownFlag;
    @NotNull
    private final Pair<ProxySettings, ProxySettingsListener> proxyListener;

    /**
     * Starts at construction time, so the first tick counts the time since then.
     */
    private long lastTickTime = System.currentTimeMillis();  // [ms]
    @NotNull
    private final Timer tickTimer = new Timer(1000, e -> tickUsage());

    public StatisticsConsentDialog(@NotNull File statisticsDir, @NotNull SaveManager saveManager, @NotNull DisposableContainer applicationDisposer, @NotNull ToastManager toastManager, @NotNull PreferenceStore registry, @NotNull ProxySettings proxySettings, @NotNull ProfilerContext environment) {
        super(statisticsDir, saveManager, applicationDisposer, registry, environment);
        this.toastManager = toastManager;
        dialogShownFlag = new BooleanPreference(registry, "send-statistics.dialog-shown", false);
        proxyListener = new Pair<>(proxySettings, this::onProxyChanged);
        // Called here rather than from the base constructor, so that toastManager, the shown flag
        // and the listener pair already exist when init uses them.
        init();
    }

    @Override
    protected void init() {
        // Loads the saved report first; otherwise the loaded data would overwrite the resolutions
        // set below.
        super.init();

        ArrayList<Resolution> resolutions = new ArrayList<>();
        GraphicsDevice[] screenDevices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
        for (GraphicsDevice screenDevice : screenDevices) {
            Rectangle bounds = screenDevice.getDefaultConfiguration().getBounds();
            resolutions.add(new Resolution(bounds.width, bounds.height));
            Logger2.info("Display resolution: " + bounds.width + "x" + bounds.height);
        }
        // Replaces any saved list with the screens present now, one entry per device.
        this.data.resolutions = resolutions;

        proxyListener.getFirst().addListener(proxyListener.getSecond());
        tickTimer.start();

        showConsentDialog();
    }

    @Override
    public void dispose() {
        proxyListener.getFirst().removeListener(proxyListener.getSecond());
        tickTimer.stop();
        super.dispose();
    }

    private void onProxyChanged(@NotNull ProxySettings2 proxySettings) {
        // Stored as the proxy property under the type's serialized name, replacing the previous
        // value.
        setProperty("proxy", JsonHelper.toSerializedName(proxySettings.getType()));
    }

    // Adds the time elapsed since the previous tick to the total and to every visible registered component
    private void tickUsage() {
        long now = System.currentTimeMillis();
        if (lastTickTime == 0) {
            lastTickTime = now;
            return;
        }
        long ticks = now - lastTickTime;
        lastTickTime = now;

        // A negative difference, such as after the system clock moves back, is skipped; the clock
        // was already reset, so the next tick counts from now.
        if (ticks < 0) {
            return;
        }
        BuildUsage usage = this.bucket;

        // Example: ticks at 10000 and 11003 ms add 1003 to the total and to each visible named
        // component; a named panel inside a named window gets 1003 for each, so per-component sums
        // can exceed the total.
        usage.totalUsageMs += ticks;

        for (Window window : JFrame.getWindows()) {
            forEachVisibleComponent(window, c -> {
                if (c instanceof JComponent) {
                    String componentName = getComponentName((JComponent) c);
                    if (componentName != null) {
                        usage.addUiSampleTime(componentName, ticks);
                    }
                }
            });
        }
    }

    private void forEachVisibleComponent(@NotNull Component root, @NotNull Consumer<Component> action) {
        // An invisible component hides its whole subtree, so nothing under it is visited.
        if (!root.isVisible()) {
            return;
        }
        action.accept(root);
        if (root instanceof Container) {
            Container container = (Container) root;
            for (int i = 0, count = container.getComponentCount(); i < count; i++) {
                Component child = container.getComponent(i);
                forEachVisibleComponent(child, action);
            }
        }
    }

    @Nullable
    private static String getComponentName(@NotNull JComponent c) {
        // Returns the name set by the register helpers; a null result means tickUsage skips the
        // component.
        return componentNames.getOrCreate(c);
    }

    /**
     * Consent dialog
     */
    private void showConsentDialog() {
        // Only the two buttons set this flag, so a toast dismissed any other way appears again at
        // the next start.
        if (dialogShownFlag.getValue()) {
            return;
        }
        ToastModel toastModel = new ToastModel(Severity.INFO);
        toastModel.setTitle("Send Anonymous Usage Statistics");

        GridBuilder toastContent = new GridBuilder(2);

        toastModel.setHtmlMessage("Do you want to <b>help Acme developers</b> to create better<br>software by sending anonymous usage statistics?<br><br>Statistics includes only usage patterns and does not<br>contain any personal information.");
        // The message spans both grid columns; the buttons below take one column each, Yes
        // anchored east and No west, so they meet in the middle.
        toastContent.addFilled(toastModel.getContent()).gridwidth = 2;
        toastContent.addEmptyRow();

        JButton help = SwingUtils.createPushButton("Yes, I Want to Help");
        help.setOpaque(false);
        AnimatedButtonUI.DEFAULT_BUTTON_CHECKER.set(help, true);

        help.addActionListener(e -> {
            dialogShownFlag.setValue(true);
            // Enabling also queues an immediate send through the base class.
            setSendEnabled(true);
            toastManager.dismiss(toastModel);
        });

        toastContent.addComponent(help).withWidth(1).withAnchor(Anchor.EAST).insets.right = DpiScale.scaleToCellWidth(1.0);

        JButton dontSend = SwingUtils.createPushButton("No");
        dontSend.setOpaque(false);

        dontSend.addActionListener(e -> {
            dialogShownFlag.setValue(true);
            // The queued send sees the disabled preference and returns without posting.
            setSendEnabled(false);
            toastManager.dismiss(toastModel);
        });

        toastContent.addComponent(dontSend).withWidth(1).withAnchor(Anchor.WEST);

        toastContent.addFiller();

        toastModel.setContent(toastContent.createOpaquePanel());

        // Posted to the event queue so the toast is shown on the event thread.
        EventQueue.invokeLater(() -> toastManager.show(toastModel));
    }
}
