/*
 * Wizard step that shows per-server settings for the server type already in the launch target and
 * turns that choice into a ConfigProfile. The constructor builds one ServerDetailPanel page per
 * ServerType in a PageSwitcher keyed by display name and keeps the panels in panelsByType.
 * applyTarget shows the page for target.serverType. validateTarget lets that page's panel set
 * target.profile, which LaunchOptionsPage later requires.
 */
package com.alvero.ae.wizard;

import com.alvero.ProfilerConfig;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.appserver.ConfigProfile;
import com.alvero.appserver.GenericServer;
import com.alvero.appserver.GlassFish;
import com.alvero.appserver.JBoss;
import com.alvero.appserver.Jetty;
import com.alvero.appserver.OpenLiberty;
import com.alvero.appserver.Resin;
import com.alvero.appserver.ServerType;
import com.alvero.appserver.TomEEOption;
import com.alvero.appserver.TomEEStandalone;
import com.alvero.appserver.TomcatOption;
import com.alvero.appserver.TomcatStandalone;
import com.alvero.appserver.WebLogic;
import com.alvero.appserver.WebSphere;
import com.alvero.appserver.WebSphereLiberty;
import com.alvero.appserver.WildFly;
import com.alvero.ui.Anchor;
import com.alvero.ui.DpiScale;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.PageSwitcher;
import com.alvero.ui.WizardPanel;
import com.alvero.ui.WizardStep;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

abstract class ServerSelectionPage implements LaunchStep {
  private final @NotNull PageSwitcher pages = new PageSwitcher();
  /**
   * Has the same keys as the pages, so applyTarget and validateTarget can reach the panel of the
   * page being shown.
   */
  private final @NotNull HashMap<ServerType, ServerDetailPanel> panelsByType = new HashMap<>();

  ServerSelectionPage() {
    for (ServerType type : ServerType.values()) {
      JPanel root = new JPanel(new GridBagLayout());

      ServerDetailPanel panel = new ServerDetailPanel(type);
      root.add(panel, new GridConstraints(0, 5, 1, 1, 1.0, 0.0, Anchor.NORTHWEST, Fill.BOTH, new Insets(0, 0, 3, 0)));

      /* Let the panel's content be top-aligned, so fill the rest of the space */
      JLabel filler = new JLabel("");
      root.add(filler, new GridConstraints(0, 6, 1, 1, 1.0, 1.0, Anchor.NORTHWEST, Fill.BOTH, new Insets(0, 0, 3, 0)));

      String displayName = type.displayName;
      panelsByType.put(type, panel);
      // Pages are found by display name, so pages.show in applyTarget must use the same
      // type.displayName.
      pages.addPage(displayName, root);
    }
  }

  @Override
  public @NotNull JComponent getComponent() {
    return pages;
  }

  @Override
  public boolean applyTarget(@NotNull LaunchTarget target) {
    // target.serverType must already be set, as ServerChooserPanel.validateTarget does.
    ServerType type = Preconditions2.requireNonNull(target.serverType);
    pages.show(type.displayName);
    // Returns true only for a type whose detail panel built no radio options.
    return Preconditions2.requireNonNull(panelsByType.get(type)).hasNoOptions();
  }

  @Override
  public @Nullable String validateTarget(@NotNull LaunchTarget target, @NotNull WizardPanel.Direction direction) {
    ServerType type = Preconditions2.requireNonNull(target.serverType);
    return Preconditions2.requireNonNull(panelsByType.get(type)).prepareTarget(target);
  }

  static class ServerDetailPanel extends JPanel {
    private final @NotNull ServerType serverType;
    private final @Nullable RadioGroupPanel<ConfigProfile> options;

    public ServerDetailPanel(@NotNull ServerType serverType) {
      super(new GridBagLayout());

      this.serverType = serverType;
      int row = 0;

      // Only Tomcat and TomEE on Windows get a choice between a standalone server and a Windows
      // service; every other case leaves options null and the page without controls.
      if (serverType == ServerType.TOMCAT && ProfilerConfig.isWindows) {
        options = new RadioGroupPanel<>("How do you run Tomcat Server?");
        options.addOption("Standalone server{S}", new TomcatStandalone());
        options.addOption("Windows service{W}", new TomcatOption());

        add(options, new GridConstraints(0, 0, 1, 1, 1.0, 0.0, Anchor.WEST, Fill.HORIZONTAL, new Insets(0, 0, DpiScale.scale(1.5), 0)));
      } else if (serverType == ServerType.TOMEE && ProfilerConfig.isWindows) {
        options = new RadioGroupPanel<>("How do you run TomEE Server?");
        options.addOption("Standalone server{S}", new TomEEStandalone());
        options.addOption("Windows service{W}", new TomEEOption());

        add(options, new GridConstraints(0, 0, 1, 1, 1.0, 0.0, Anchor.WEST, Fill.HORIZONTAL, new Insets(0, 0, DpiScale.scale(1.5), 0)));
      } else {
        options = null;
      }
    }

    boolean hasNoOptions() {
      return options == null;
    }

    /**
     * When options exist, an unselected group blocks the step with a message. A chosen option's
     * value is itself the profile, so every call hands out the same instance, and later changes to
     * it, such as those LaunchOptionsPage makes, stay on it.
     */
    private @Nullable String prepareTarget(@NotNull LaunchTarget target) {
      ConfigProfile profile = null;
      if (options != null) {
        profile = options.getSelectedValue();
        if (profile == null) {
          return "Select server";
        }
      }

      // Without options, each call builds a fresh profile, and Tomcat and TomEE fall back to their
      // standalone profiles; for example, Tomcat off Windows gets TomcatStandalone. The switch
      // expression covers each ServerType, so every type gets a profile.
      if (profile == null) {
        profile = switch (serverType) {
          case GLASSFISH -> new GlassFish();
          case JBOSS -> new JBoss();
          case JETTY -> new Jetty();
          case OPEN_LIBERTY -> new OpenLiberty();
          case RESIN -> new Resin();
          case TOMCAT -> new TomcatStandalone();
          case TOMEE -> new TomEEStandalone();
          case WEBLOGIC -> new WebLogic();
          case WEBSPHERE -> new WebSphere();
          case WEBSPHERE_LIBERTY -> new WebSphereLiberty();
          case WILDFLY -> new WildFly();
          case GENERIC -> new GenericServer();
        };
      }

      target.profile = profile;
      return null;
    }
  }
}
