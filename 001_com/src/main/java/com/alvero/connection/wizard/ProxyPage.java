/*
 * Page that lets a connection either follow the global proxy settings or carry its own. A radio
 * group picks the mode, and a card panel shows either an empty panel or the custom settings panel.
 * On the profile, a null proxy value means global mode; loadFrom and applyTo map between that
 * value and the selected option.
 */
package com.alvero.connection.wizard;

import com.alvero.remote.ConnectionProfile;
import com.alvero.proxy.ProxySettings;
import com.alvero.broker.wizard.ProxySettingsPanel;
import com.alvero.ui.CardPanel;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.startup.RadioGroup;

import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

import static com.alvero.ui.Dimens.gap;
import static com.alvero.util2.CommonUtils.defaultIfNull;

public class ProxyPage implements ConnectionPage {

  private enum ProxyMode { GLOBAL, CONNECTION }

  @NotNull
  private final RadioGroup<ProxyMode> proxyModeSelector;
  @NotNull
  public final ProxySettingsPanel proxySettingsPage;
  @NotNull
  private final CardPanel proxyPanels = new CardPanel();
  @NotNull
  private final JComponent panel;

  public ProxyPage() {
    final GridBuilder b = new GridBuilder(1);
    proxyModeSelector = new RadioGroup<>("Connection proxy settings");
    proxyModeSelector.addOption("Global proxy settings{G}", ProxyMode.GLOBAL, "Connection will always use global proxy settings from \"Settings | Proxy...\"");
    proxyModeSelector.addOption("Custom proxy settings{C}", ProxyMode.CONNECTION, "Use individual proxy settings for this connection.");
    proxyModeSelector.addActionListener(e -> onModeChanged());
    proxySettingsPage = new ProxySettingsPanel();
    proxyPanels.addCard(ProxyMode.GLOBAL, new GlobalProxyPanel());
    proxyPanels.addCard(ProxyMode.CONNECTION, proxySettingsPage.getComponent());
    b.addFilled(proxyModeSelector);
    b.addFilled(proxyPanels).left(proxyModeSelector.getTextIndent()).top(gap(1.5));
    b.addVerticalGlue().top(gap(1.5));
    panel = b.build();
  }

  /**
   * Keeps the visible card and the custom panel's enabled state in step with the selection. With
   * nothing selected, the global card is shown and the custom panel is disabled.
   */
  private void onModeChanged() {
    final ProxyMode mode = proxyModeSelector.getSelected();
    proxySettingsPage.getComponent().setEnabled(mode == ProxyMode.CONNECTION);
    proxyPanels.showCard(defaultIfNull(mode, ProxyMode.GLOBAL));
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
  public void loadFrom(@NotNull final ConnectionProfile connection) {
    final ProxySettings proxy = connection.getProxySettings();
    // A profile without proxy settings is shown in global mode, yet the custom panel is still
    // loaded with fresh default settings for when the user switches.
    proxyModeSelector.setSelected(proxy == null ? ProxyMode.GLOBAL : ProxyMode.CONNECTION);
    proxySettingsPage.load(defaultIfNull(proxy, new ProxySettings()));
    // Called directly, so the card and enabled state follow the loaded mode without depending on
    // the radio listener.
    onModeChanged();
  }

  @Override
  public void applyTo(@NotNull final ConnectionProfile connection) {
    if (proxyModeSelector.getSelected() == ProxyMode.GLOBAL) {
      connection.setProxySettings(null);
    } else {
      // The profile's existing settings are the base for save, or a new ProxySettings if it had
      // none; the returned object is what gets stored.
      ProxySettings proxy = defaultIfNull(connection.getProxySettings(), new ProxySettings());
      proxy = proxySettingsPage.save(proxy);
      connection.setProxySettings(proxy);
    }
  }

  private static final class GlobalProxyPanel extends JPanel {
    public GlobalProxyPanel() {
      super(new GridBagLayout());
    }
  }
}
