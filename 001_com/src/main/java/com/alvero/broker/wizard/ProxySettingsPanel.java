/*
 * Lets a connection either follow the global proxy settings or carry its own. A radio group
 * chooses the mode, and a page switcher shows either an empty panel or the ProxySettingsEditor.
 * onModeChanged keeps the switcher and the editor's enabled state in step with the selection. A
 * Config with no proxy settings loads as global mode, and saving in that mode stores null, so
 * whether the Config holds proxy settings is what encodes the mode.
 */
package com.alvero.broker.wizard;

import com.alvero.annotations.NotNull;
import com.alvero.v.ssh.Config;
import com.alvero.proxy.ProxySettings2;
import com.alvero.proxy.ProxySettingsEditor;
import com.alvero.support.Objects2;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.PageSwitcher;
import com.alvero.ae.wizard.RadioGroupPanel;

import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

import static com.alvero.ui.DpiScale.scale;

public class ProxySettingsPanel implements ConnectionPage {
    @NotNull
    private final JComponent panel;
    @NotNull
    private final RadioGroupPanel<ProxyMode> modeSelector;
    @NotNull
    private final PageSwitcher cardPanel = new PageSwitcher();
    @NotNull
    public final ProxySettingsEditor proxySettings;

    public ProxySettingsPanel() {
        GridBuilder content = new GridBuilder(1);

        modeSelector = new RadioGroupPanel<>("Connection proxy settings");
        modeSelector.addOption("Global proxy settings{G}", ProxyMode.GLOBAL,
                "Connection will always use global proxy settings from \"Settings | Proxy...\"");
        modeSelector.addOption("Custom proxy settings{C}", ProxyMode.CONNECTION,
                "Use individual proxy settings for this connection.");
        modeSelector.addActionListener(event -> onModeChanged());

        proxySettings = new ProxySettingsEditor();
        cardPanel.addPage(ProxyMode.GLOBAL, new GridBagPanel());
        cardPanel.addPage(ProxyMode.CONNECTION, proxySettings.getComponent());

        content.addStretched(modeSelector);
        content.addStretched(cardPanel).leftGap(modeSelector.getFirstOptionValue()).topGap(scale(1.5));
        content.addFiller().topGap(scale(1.5));

        panel = content.build();
    }

    private void onModeChanged() {
        ProxyMode mode = modeSelector.getSelectedValue();
        // With no option selected, mode is null: the editor is disabled and firstNonNull falls
        // back to the empty global page.
        boolean proxyEnabled = mode == ProxyMode.CONNECTION;
        proxySettings.getComponent().setEnabled(proxyEnabled);

        cardPanel.showPage(Objects2.firstNonNull(mode, ProxyMode.GLOBAL));
    }

    @NotNull
    @Override
    public String getTitle() {
        return "Proxy";
    }

    @NotNull
    @Override
    public JComponent getComponent() {
        return panel;
    }

    @Override
    public void load(@NotNull Config config) {
        // This local variable shadows the editor field, hence this.proxySettings below.
        ProxySettings2 proxySettings = config.getProxySettings();
        modeSelector.selectValue(proxySettings == null ? ProxyMode.GLOBAL : ProxyMode.CONNECTION);
        // The editor always receives a settings object, a new ProxySettings2 when the config has
        // none, so switching to custom starts from that object instead of null.
        this.proxySettings.setSettings(Objects2.firstNonNull(proxySettings, new ProxySettings2()));

        // Called directly so the page and enabled state match the loaded mode even if selectValue
        // fires no action event.
        onModeChanged();
    }

    @Override
    public void save(@NotNull Config config) throws ValidationException {
        // Only GLOBAL clears the settings; any other selection, including none, stores the
        // editor's values.
        if (modeSelector.getSelectedValue() == ProxyMode.GLOBAL) {
            config.setProxySettings(null);
            return;
        }

        // The editor's values are applied onto the Config's existing settings object when there is
        // one, otherwise onto a new one, and the result replaces the Config's settings.
        ProxySettings2 configProxySettings = Objects2.firstNonNull(config.getProxySettings(), new ProxySettings2());
        ProxySettings2 currentProxySettings = proxySettings.applyTo(configProxySettings);
        config.setProxySettings(currentProxySettings);
    }

    // Empty page shown while the global proxy settings are selected.
    private static final class GridBagPanel extends JPanel {
        public GridBagPanel() {
            super(new GridBagLayout());
        }
    }

    private enum ProxyMode {
        GLOBAL,
        CONNECTION
    }
}
