/*
 * Hosts a card switcher with a permanent dashboard card and at most one build report card. The
 * dashboard panel receives openBuild as its callback, which builds a ReportContext, adds it as the
 * build card and shows it. closeBuild removes that card and returns to the dashboard. Each switch
 * ends in updateTitle, which pushes the current view's name to the PopupHost. openBuild and
 * closeBuild must alternate, since each checks the open state before acting.
 */
package com.alvero.youmonitor.panels;

import com.alvero.ui.context.AncestorBinding;
import com.alvero.ae.popup.PopupHost;
import com.alvero.ae.scroll.TitledScrollPane;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.support.SnapshotException;
import com.alvero.ui.PageSwitcher;
import com.alvero.youmonitor.channels.ActionIds;
import com.alvero.youmonitor.eventdata.BuildInfo;
import com.alvero.youmonitor.eventdata.ProfilingSession;
import com.alvero.youmonitor.injection.AppComponent;
import com.alvero.youmonitor.trends.DashboardPanel;

import javax.swing.BorderFactory;
import javax.swing.SwingUtilities;

public class ActionState extends PageSwitcher {
    @NotNull
    private static final String DASHBOARD_TAB = "dashboard";
    @NotNull
    private static final String BUILD_TAB = "build";
    @NotNull
    private final AppComponent project;
    @NotNull
    private final PopupHost titleHolder;
    @NotNull
    private final ProfilingSession repository;
    
    /**
     * Non-null exactly while the build card exists; isBuildOpen and the title both read it.
     */
    @Nullable2
    private ReportContext openBuild;
    
    public ActionState(@NotNull AppComponent project, @NotNull PopupHost titleHolder, @NotNull ProfilingSession repository) {
        this.project = project;
        this.titleHolder = titleHolder;
        this.repository = repository;
        {
            TitledScrollPane scroll = new TitledScrollPane(new DashboardPanel(project, repository, this::openBuild));
            scroll.setBorder(BorderFactory.createEmptyBorder());
            // Clears the scroll pane's look-and-feel action map, dropping its default keyboard
            // scrolling bindings.
            SwingUtilities.replaceUIActionMap(scroll, null);
            addCardComponent(DASHBOARD_TAB, scroll);
        }
        showInstantly(DASHBOARD_TAB);
        // Binds the session and this switcher to this component under these ids, each through a
        // supplier.
        new AncestorBinding<>(this, ActionIds.PROFILING_SESSION, () -> repository);
        new AncestorBinding<>(this, ActionIds.ACTION_STATE, () -> this);
        updateTitle();
    }
    
    @NotNull
    public ProfilingSession getRepository() {
        return repository;
    }

    @NotNull
    public ProfilingSession getSessionData() {
        return repository;
    }
    
    public boolean isBuildOpen() {
        return openBuild != null;
    }
    
    @NotNull
    private ReportContext openBuild(@NotNull BuildInfo build) {
        Preconditions2.requireFalse(isBuildOpen());
        // Checked before any state changes, so a rejected build leaves the dashboard showing and
        // openBuild null.
        if (build.getEvents().isEmpty()) {
            throw new SnapshotException("Cannot open: the build contains no events");
        }
        openBuild = new ReportContext(project, build, getRepository());
        addCardComponent(BUILD_TAB, openBuild);
        showInstantly(BUILD_TAB);
        updateTitle();
        return openBuild;
    }
    
    public void closeBuild() {
        Preconditions2.requireTrue(isBuildOpen());
        openBuild = null;
        removeCard(BUILD_TAB);
        showInstantly(DASHBOARD_TAB);
        updateTitle();
    }
    
    private void updateTitle() {
        String title;
        if (openBuild != null) {
            // For example, a build whose root name is app gives the suffix Build app.
            title = "Build " + openBuild.buildData.getRootName();
        } else {
            title = "Dashboard";
        }
        titleHolder.setTitleSuffix(title);
    }
}
