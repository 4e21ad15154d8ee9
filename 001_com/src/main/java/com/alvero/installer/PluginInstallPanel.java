/*
 * Wizard step holding one page per registered plugin in a PageSwitcher keyed by plugin id. prepare
 * shows the page of the plugin in the PluginRef, validate never blocks, and complete runs the
 * install. The install takes the visible page's action, saves the IDE config file, and only then
 * runs the action, so a failed save returns before anything is installed. Failures come back as
 * message strings, and null means success.
 */
package com.alvero.installer;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.statistics.ActionDispatcher;
import com.alvero.ag.log.Logger2;
import com.alvero.support.SnapshotException;
import com.alvero.ui.AbstractWizardStep;
import com.alvero.ui.PageSwitcher;
import com.alvero.ui.WizardPanel;

import java.awt.Component;

import javax.swing.JComponent;

final class PluginInstallPanel extends AbstractWizardStep {
    @NotNull
    private final PageSwitcher panel = new PageSwitcher();

    PluginInstallPanel(@NotNull PluginRegistry pluginRegistry) {
        // Pages are added in registry order under the same key that removePlugin later uses to
        // show one.
        for (Plugin<?> plugin : pluginRegistry.getPlugins()) {
            final Page<?> page = plugin.createPage();
            panel.addPage(getPluginName(plugin), page);
        }
    }

    @Override
    @NotNull
    public JComponent getComponent() {
        return panel;
    }

    @NotNull
    private String getPluginName(@NotNull Plugin<?> plugin) {
        return plugin.getId();
    }

    /**
     * Returns the first child that is a visible Page. With none, it throws a RuntimeException that
     * has no message; installPlugin catches it and returns "Cannot install plugin.\nnull".
     */
    @NotNull
    private Page<?> findVisiblePage() {
        for (int i = 0; i < panel.getComponentCount(); i++) {
            Component component = panel.getComponent(i);
            if (component instanceof Page && component.isVisible()) {
                Page<?> page = (Page<?>) component;
                return page;
            }
        }
        throw new RuntimeException();
    }

    /**
     * Always returns null, so this step never rejects moving in either direction.
     */
    @Nullable2
    public String checkInstall(@NotNull PluginRef ref, @NotNull WizardPanel.Direction direction) {
        return null;
    }

    @Nullable2
    public String installPlugin(@NotNull PluginRef ref) {
        final Plugin<?> plugin = Preconditions2.requireNonNull(ref.plugin);
        // Usage is recorded before any check, so cancelled and failed attempts are counted too.
        ActionDispatcher.getInstance().recordUsage("ide", plugin.getShortName());
        Runnable installer;
        try {
            installer = findVisiblePage().getInstallAction();
        } catch (SnapshotException e) {
            throw e;
        } catch (Exception e) {
            final String message = "Cannot install plugin.\n" + e.getMessage();
            Logger2.LOG.error(message, e);
            return message;
        }
        // A null action means the user cancelled; the marker string is returned instead of an
        // error.
        if (installer == null) {
            return "CANCELED_BY_USER";
        }

        try {
            // The config is built for this plugin's type and saved before the installer runs.
            IdeConfigFile config = IdeIntegration.createConfig(plugin.getType());
            config.save();
        } catch (Exception e) {
            final String message = "Cannot write configuration to " + IdeConfigFile.CONFIG_FILE;
            Logger2.LOG.error(message, e);
            return message;
        }

        // Runs the install on the calling thread; null then reports success.
        installer.run();
        return null;
    }

    public boolean removePlugin(@NotNull PluginRef ref) {
        Plugin<?> plugin = Preconditions2.requireNonNull(ref.plugin);
        // Shows this plugin's page in the switcher; false is always returned.
        panel.showPage(getPluginName(plugin));
        return false;
    }

    /**
     * These three overrides cast the wizard's Object to PluginRef; any other type throws
     * ClassCastException.
     */
    @Override
    @Nullable2
    public String complete(@NotNull Object ref) {
        return installPlugin((PluginRef) ref);
    }

    @Override
    @Nullable2
    public String validate(@NotNull Object ref, @NotNull WizardPanel.Direction direction) {
        return checkInstall((PluginRef) ref, direction);
    }

    @Override
    public boolean prepare(@NotNull Object ref) {
        return removePlugin((PluginRef) ref);
    }
}
