/*
 * Top-level card panel that switches between the dashboard and the details of at most one open
 * build. The dashboard is created once, receives openBuild as its open callback, and is shown
 * first; openBuild adds and shows a build card, and closeBuild removes it and returns to the
 * dashboard. currentBuild records the open build, so open and close must alternate, and every
 * switch refreshes the title bar suffix. The constructor also binds BuildHooks.testEvents to the
 * repository and BuildHooks.reportEvents to this view.
 */
package com.alvero.youmonitor.build;

import com.alvero.ui.CardPanel;
import com.alvero.ui.frame.MainFrame;
import com.alvero.ui.context.ComponentBinding;
import com.alvero.ui.scroll.PanelWrapper;
import com.alvero.util2.Checks;
import com.alvero.util2.FileAccessException;
import com.alvero.youmonitor.di.AppComponent;
import com.alvero.youmonitor.index.Build;
import com.alvero.youmonitor.index.LogSession;
import com.alvero.youmonitor.trends.DashboardPanel;
import com.alvero.youmonitor.p.registry.BuildHooks;

import javax.swing.BorderFactory;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MainView extends CardPanel {
    private static final @NotNull String DASHBOARD_TAB = "dashboard";
    private static final @NotNull String BUILD_TAB = "build";

    private final @NotNull AppComponent settings;
    private final @NotNull MainFrame titleBar;
    private final @NotNull LogSession repository;
    /**
     * Non-null exactly while the build card is present: openBuild sets it before adding the card
     * and closeBuild clears it before removing the card.
     */
    private @Nullable BuildDetails currentBuild;

    public MainView(
            final @NotNull AppComponent settings,
            final @NotNull MainFrame titleBar,
            final @NotNull LogSession repository) {
        this.settings = settings;
        this.titleBar = titleBar;
        this.repository = repository;

        // The dashboard gets openBuild as a callback, so builds chosen there open in this view.
        final PanelWrapper wrapper = new PanelWrapper(new DashboardPanel(settings, repository, this::openBuild));
        wrapper.setBorder(BorderFactory.createEmptyBorder());
        // Drop the key actions installed by the wrapper's look and feel
        SwingUtilities.replaceUIActionMap(wrapper, null);
        addCard(DASHBOARD_TAB, wrapper);
        show(DASHBOARD_TAB);
        // The suppliers hand out the repository and this view, and they are evaluated when the
        // binding asks for them rather than now.
        new ComponentBinding<>(this, BuildHooks.testEvents, () -> repository);
        new ComponentBinding<>(this, BuildHooks.reportEvents, () -> this);
        updateTitle();
    }

    public @NotNull LogSession getRepository() {
        return repository;
    }

    public boolean hasOpenBuild() {
        return currentBuild != null;
    }

    /**
     * Requires that no build is open. A build with no events throws FileAccessException before any
     * state changes, so the view stays on the dashboard and currentBuild stays null.
     */
    private @NotNull BuildDetails openBuild(final @NotNull Build build) {
        if (hasOpenBuild()) {
            Checks.fail();
        }
        if (build.getEvents().isEmpty()) {
            throw new FileAccessException("Cannot open: the build contains no events");
        }
        final BuildDetails panel = new BuildDetails(settings, build, getRepository());
        currentBuild = panel;
        addCard(BUILD_TAB, panel);
        show(BUILD_TAB);
        updateTitle();
        return panel;
    }

    /**
     * Requires an open build; the details panel is dropped along with its card, so reopening
     * creates a new one.
     */
    public void closeBuild() {
        if (!hasOpenBuild()) {
            Checks.fail();
        }
        currentBuild = null;
        removeCard(BUILD_TAB);
        show(DASHBOARD_TAB);
        updateTitle();
    }

    /**
     * Gives "Build " plus the build's root name while a build is open, otherwise "Dashboard".
     */
    private void updateTitle() {
        final String title;
        if (currentBuild != null) {
            title = "Build " + currentBuild.buildData.getRootName();
        } else {
            title = "Dashboard";
        }
        titleBar.setTitleSuffix(title);
    }
}
