/*
 * Wizard step that, for the server type chosen earlier in state.profile, shows that type's options
 * and turns them into the ScriptGenerator stored in state.config. The constructor builds one card
 * per ServerType value, registered under its display name, and maps each type to its
 * ServerOptionsPanel. loadFrom shows the matching card and skips the page when that type offers
 * nothing to choose; validate delegates to the panel's apply. On Windows, Tomcat and TomEE let the
 * user pick between a standalone and a service generator, while every other case gets a fixed
 * generator.
 */
package com.alvero.ak.startup;

import com.alvero.support.Platform;
import com.alvero.appserver.GenericScriptGenerator;
import com.alvero.appserver.GlassFishScriptGenerator;
import com.alvero.appserver.JBossScriptGenerator;
import com.alvero.appserver.JettyScriptGenerator;
import com.alvero.appserver.OpenLibertyScriptGenerator;
import com.alvero.appserver.ResinScriptGenerator;
import com.alvero.appserver.ScriptGenerator;
import com.alvero.appserver.ServerType;
import com.alvero.appserver.TomEEScriptGenerator;
import com.alvero.appserver.TomEEServiceScriptGenerator;
import com.alvero.appserver.TomcatScriptGenerator;
import com.alvero.appserver.TomcatServiceScriptGenerator;
import com.alvero.appserver.WebLogicScriptGenerator;
import com.alvero.appserver.WebSphereLibertyScriptGenerator;
import com.alvero.appserver.WebSphereScriptGenerator;
import com.alvero.appserver.WildFlyScriptGenerator;
import com.alvero.ui.CardPanel;
import com.alvero.ui.Dimens;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.Wizard;
import com.alvero.ui.WizardStep;
import com.alvero.util2.Checks;
import com.alvero.util2.UnexpectedEnumException;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.alvero.ui.Fill.BOTH;
import static com.alvero.ui.Fill.HORIZONTAL;
import static com.alvero.ui.Position.NORTHWEST;
import static com.alvero.ui.Position.WEST;

abstract class ServerTypePage implements WizardStep<JeeWizardState> {
    @NotNull
    private final CardPanel cards = new CardPanel();
    @NotNull
    private final HashMap<ServerType, ServerOptionsPanel> panelsByType = new HashMap<>();

    /**
     * Each card is registered under the type's display name, the same key loadFrom later passes to
     * showCard.
     */
    ServerTypePage() {
        // one card per server type
        for (ServerType type : ServerType.values()) {
            JPanel panel = new JPanel(new GridBagLayout());
            ServerOptionsPanel optionsPanel = new ServerOptionsPanel(type);
            // The options sit in row 5 with no vertical weight while the empty label in row 6
            // takes all extra height, keeping the options at the top.
            panel.add(optionsPanel, new GridConstraints(
                    0, 5, 1, 1, 1.0, 0.0,
                    NORTHWEST, BOTH,
                    new Insets(0, 0, 3, 0)));
            panel.add(new JLabel(""), new GridConstraints(
                    0, 6, 1, 1, 1.0, 1.0,
                    NORTHWEST, BOTH,
                    new Insets(0, 0, 3, 0)));
            String displayName = type.displayName;
            panelsByType.put(type, optionsPanel);
            cards.addCard(displayName, panel);
        }
    }

    @Override
    @NotNull
    public JComponent getComponent() {
        return cards;
    }

    @Override
    public boolean shouldSkip(@NotNull JeeWizardState state) {
        // Asking whether to skip also switches to the right card, so the card is current even when
        // the page is skipped.
        return loadFrom(state);
    }

    public boolean loadFrom(@NotNull JeeWizardState state) {
        ServerType profile = state.profile;
        if (profile == null) {
            Checks.fail();
        }
        cards.showCard(profile.displayName);
        ServerOptionsPanel optionsPanel = panelsByType.get(profile);
        if (optionsPanel == null) {
            Checks.fail();
        }
        // True for every type except Tomcat and TomEE on Windows, the only cases that build a mode
        // group.
        return optionsPanel.isSkippable();
    }

    @Nullable
    @Override
    public String validate(@NotNull JeeWizardState state, @NotNull Wizard.Direction direction) {
        ServerType profile = state.profile;
        if (profile == null) {
            Checks.fail();
        }
        ServerOptionsPanel optionsPanel = panelsByType.get(profile);
        if (optionsPanel == null) {
            Checks.fail();
        }
        // apply writes state.config on success; a non-null message keeps the wizard on this page.
        return optionsPanel.apply(state);
    }

    static class ServerOptionsPanel extends JPanel {
        @NotNull
        private final ServerType type;
        @Nullable
        private final RadioGroupPanel<ScriptGenerator> modeGroup;

        public ServerOptionsPanel(@NotNull ServerType type) {
            super(new GridBagLayout());
            this.type = type;
            int row = 0;
            if (type == ServerType.TOMCAT && Platform.IS_WINDOWS) {
                modeGroup = new RadioGroupPanel<>("How do you run Tomcat Server?");
                // Each option's value is a generator built once here, so every later apply with
                // that option returns the same instance.
                modeGroup.addOption("Standalone server{S}", new TomcatScriptGenerator());
                modeGroup.addOption("Windows service{W}", new TomcatServiceScriptGenerator());
                add(modeGroup, new GridConstraints(
                        0, 0, 1, 1, 1.0, 0.0,
                        WEST, HORIZONTAL,
                        new Insets(0, 0, Dimens.scaled(1.5), 0)));
            } else if (type == ServerType.TOMEE && Platform.IS_WINDOWS) {
                modeGroup = new RadioGroupPanel<>("How do you run TomEE Server?");
                modeGroup.addOption("Standalone server{S}", new TomEEScriptGenerator());
                modeGroup.addOption("Windows service{W}", new TomEEServiceScriptGenerator());
                add(modeGroup, new GridConstraints(
                        0, 0, 1, 1, 1.0, 0.0,
                        WEST, HORIZONTAL,
                        new Insets(0, 0, Dimens.scaled(1.5), 0)));
            } else {
                // Null means nothing to choose, which both isSkippable and apply depend on.
                modeGroup = null;
            }
        }

        /**
         * @return true if there is nothing to choose for this server type
         */
        boolean isSkippable() {
            return modeGroup == null;
        }

        private String apply(@NotNull JeeWizardState state) {
            ScriptGenerator generator = null;
            if (modeGroup != null) {
                generator = modeGroup.getSelectedValue();
                // A mode group with no radio selected blocks the step instead of falling back to a
                // default generator.
                if (generator == null) {
                    return "Select server";
                }
            }
            // Reached only when there is no mode group, e.g. Tomcat off Windows gets
            // TomcatScriptGenerator here; this path creates a fresh generator on every call.
            if (generator == null) {
                switch (type) {
                    case GENERIC:
                        generator = new GenericScriptGenerator();
                        break;
                    case GLASSFISH:
                        generator = new GlassFishScriptGenerator();
                        break;
                    case JBOSS:
                        generator = new JBossScriptGenerator();
                        break;
                    case JETTY:
                        generator = new JettyScriptGenerator();
                        break;
                    case OPEN_LIBERTY:
                        generator = new OpenLibertyScriptGenerator();
                        break;
                    case RESIN:
                        generator = new ResinScriptGenerator();
                        break;
                    case TOMCAT:
                        generator = new TomcatScriptGenerator();
                        break;
                    case TOMEE:
                        generator = new TomEEScriptGenerator();
                        break;
                    case WEBLOGIC:
                        generator = new WebLogicScriptGenerator();
                        break;
                    case WEBSPHERE:
                        generator = new WebSphereScriptGenerator();
                        break;
                    case WEBSPHERE_LIBERTY:
                        generator = new WebSphereLibertyScriptGenerator();
                        break;
                    case WILDFLY:
                        generator = new WildFlyScriptGenerator();
                        break;
                    default:
                        // A ServerType not listed in this switch raises UnexpectedEnumException
                        // rather than leaving the generator null.
                        throw new UnexpectedEnumException(type);
                }
            }
            // The generator is replaced on each successful validate, and the options step later
            // reads it from here.
            state.config = generator;
            return null;
        }
    }
}
