/*
 * Shows the start screen and switches to a repository page once a repository is opened. The start
 * page is a scrollable column with setup entries, a demo entry and a list of up to five known
 * repositories, which refresh rebuilds when the store reports an update or removal, after setup,
 * and when a repository page closes. openRepository loads a run in a background task, adds an
 * ActionState page for it and shows that page. When the store reports that this same run finished,
 * closeRepository removes the page and returns to the start page. The header toolbar is visible
 * only while a repository page exists.
 */
package com.alvero.youmonitor.panels;

import com.alvero.statistics.ActionDispatcher;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.support.Dialogs;
import com.alvero.support.EventDispatch;
import com.alvero.support.Strings;
import com.alvero.support.TimerHolder;
import com.alvero.ui.ActionButton;
import com.alvero.ui.Anchor;
import com.alvero.ui.BackgroundTask;
import com.alvero.ui.CrossIcon;
import com.alvero.ui.DpiScale;
import com.alvero.ui.Fill;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.IconSet;
import com.alvero.ui.PageSwitcher;
import com.alvero.ui.SwingUtils2;
import com.alvero.ui.HelpBar;
import com.alvero.ui.WrappedText;
import com.alvero.ae.action.ActionGroup;
import com.alvero.ae.action.AppAction;
import com.alvero.ae.action.ToolStrip;
import com.alvero.ui.context.ActionContext;
import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.ae.popup.PopupHost;
import com.alvero.ae.scroll.TitledScrollPane;
import com.alvero.tooltip.LabelPosition;
import com.alvero.tooltip.TooltipManager;
import com.alvero.youmonitor.RepositoryStore;
import com.alvero.youmonitor.actions.ConsoleAction;
import com.alvero.youmonitor.setup.MonitorSetupDialog;
import com.alvero.youmonitor.remote.RemoteChooser;
import com.alvero.youmonitor.eventdata.ProfilingSession;
import com.alvero.youmonitor.i.remote.DemoRepository;
import com.alvero.youmonitor.i.remote.Repository;
import com.alvero.youmonitor.injection.AppComponent;

import java.awt.GridBagLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class WelcomePanel extends PageSwitcher {

    private static final @NotNull String GET_STARTED_PAGE = "getStarted";
    private static final @NotNull String REPOSITORY_PAGE = "repository";

    private final @NotNull AppComponent session;
    private final @NotNull PopupHost repositoryState;
    private final @NotNull HelpBar toolbar;

    /**
     * Registered with the main controller only between addNotify and removeNotify, so repository
     * events reach this panel only while it is displayable.
     */
    private final @NotNull RepositoryChangeListener listener = new RepositoryChangeListener();
    /**
     * Holder whose content refresh replaces; buildRepositoriesPanel places it once, so later
     * refreshes change the list without rebuilding the page around it.
     */
    private final @NotNull JPanel repositoryList;
    /**
     * Non-null exactly while the repository page is added; closeRepository expects it set and the
     * toolbar's visibility follows it.
     */
    private @Nullable ActionState repositoryView;

    public WelcomePanel(final @NotNull AppComponent session, final @NotNull PopupHost repositoryState) {
        this.session = session;
        this.repositoryState = repositoryState;

        ActionDispatcher.register(this);

        final GridBuilder b = new GridBuilder(1);

        b.add(buildGetStartedPanel()).insetTop(DpiScale.scale(3.5));
        b.add(buildDemoPanel()).insetTop(DpiScale.scale(3.0));
        // Must exist before buildRepositoriesPanel adds it below and before refresh fills it.
        repositoryList = new JPanel(new GridBagLayout());
        b.add(buildRepositoriesPanel()).anchor(Anchor.NORTHWEST).insetTop(DpiScale.scale(3.0));
        b.addVerticalFiller();

        final TitledScrollPane scrollPane = new TitledScrollPane(b.build());
        scrollPane.setBorder(BorderFactory.createEmptyBorder());

        addPage(GET_STARTED_PAGE, scrollPane);

        // Fills the repository list for the first time.
        refresh();

        // updateToolbarVisibility reads toolbar, so it is called only after this assignment;
        // repositoryView is still null here, so the toolbar starts hidden.
        toolbar = new HelpBar(session.getAppSettings(), session.getPreferences(), session.getSession());
        this.repositoryState.getHeader().addComponent(toolbar.getComponent());

        updateToolbarVisibility();
    }

    @Override
    public void addNotify() {
        super.addNotify();

        session.getMainController().addListener(listener);
    }

    @Override
    public void removeNotify() {
        session.getMainController().removeListener(listener);

        super.removeNotify();
    }

    private @NotNull JComponent buildGetStartedPanel() {
        final GridBuilder b = new GridBuilder(1);
        {
            GridBuilder b1 = new GridBuilder(Integer.MAX_VALUE);
            b1.add(SwingUtils2.createHeadingLabel("Get started with "));
            // Only this middle heading label takes the theme's accent color.
            JLabel you = SwingUtils2.createHeadingLabel("You");
            you.setForeground(ThemeColors.ACCENT.get());
            b1.add(you);
            b1.add(SwingUtils2.createHeadingLabel("Monitor"));
            b.add(b1.build());
        }
        {
            GridBuilder b1 = new GridBuilder(2);

            final IconSet icx = session.getPreferences();

            com.alvero.ui.WelcomePanel.addRow(b1, com.alvero.ui.WelcomePanel.createEntry(e -> showIdeBuildSetup(), icx.ideIcon.tinted(icx.accent),
                    "Monitor builds in IDE or command line...",
                    "Setup monitoring of builds started from an IDE or command line."));

            com.alvero.ui.WelcomePanel.addRow(b1, com.alvero.ui.WelcomePanel.createEntry(new ConsoleAction(), icx.serverIcon.tinted(icx.secondary),
                    "Monitor builds on continuous integration server",
                    "Open instructions on how to setup build monitoring on a CI server."));

            b.addWide(b1.buildCompact()).insetTop(DpiScale.scale(2.0));
        }
        return b.build();
    }

    private @NotNull JComponent buildRepositoriesPanel() {
        final GridBuilder b = new GridBuilder(1);
        {
            b.add(SwingUtils2.createHeadingLabel("Repositories")).insets.bottom = DpiScale.scale(1.0);
        }
        {
            GridBuilder b1 = new GridBuilder(2);

            final IconSet icx = session.getPreferences();

            // runOnDemand is true only for repositories picked through the chooser; the list
            // entries and the demo entry pass false.
            com.alvero.ui.WelcomePanel.addRow(b1, com.alvero.ui.WelcomePanel.createEntry(e -> new RemoteChooser(session, repository -> openRepository(repository, true)).showModal("Open Repository"),
                    icx.openIcon.tinted(icx.primary),
                    "Open repository...",
                    "Open local repository or remote repository on a CI server."));

            b1.add(repositoryList).column(1).insetLeft(DpiScale.scale(1.0));

            b.add(b1.buildCompact()).insetTop(DpiScale.scale(1.0));
        }
        return b.build();
    }

    private @NotNull JComponent buildDemoPanel() {
        GridBuilder b = new GridBuilder(1);
        {
            GridBuilder b1 = new GridBuilder(1);

            b1.add(SwingUtils2.createHeadingLabel("Demo"));
            b.add(b1.build()).insetBottom(DpiScale.scale(2.0));
        }
        {
            GridBuilder b1 = new GridBuilder(2);

            final IconSet icx = session.getPreferences();

            com.alvero.ui.WelcomePanel.addRow(b1, com.alvero.ui.WelcomePanel.createEntry(e -> openDemoRepository(), icx.demoIcon.tinted(icx.accent),
                    "Open demo repository",
                    "This repository demonstrates the results of monitoring Spring Boot project builds.",
                    "Try it to get familiar with main YouMonitor features."));

            b.add(b1.buildCompact());
        }
        return b.build();
    }

    /**
     * Rebuilds the list from the store each time; revalidate lays out the new rows after removeAll
     * and add, and repaint redraws the panel.
     */
    private void refresh() {
        repositoryList.removeAll();
        fillRepositoryList();
        repositoryList.revalidate();
        repaint();
    }

    private void fillRepositoryList() {
        repositoryList.add(buildRepositoryList(), new GridConstraints(0, 0, 1, 1, 0.0, 0.0,
                Anchor.NORTHWEST, Fill.NONE));
    }

    /**
     * refresh runs after showDialog returns, so the list reflects the store as the setup left it.
     */
    private void showIdeBuildSetup() {
        new MonitorSetupDialog(session).showDialog("Monitor Builds in IDE or Command Line");
        refresh();
    }

    private @NotNull JPanel buildRepositoryList() {
        final List<? extends Repository> repositories = session.getMainController().getRepositoryList();

        final GridBuilder b = new GridBuilder(1);

        if (!repositories.isEmpty()) {
            int count = 0;
            final int maxRepositoriesToShow = 5;
            for (final Repository repository : repositories) {
                // count is incremented before the test, so with seven repositories the sixth pass
                // breaks and only the first five, in the order getRepositoryList returns them,
                // appear.
                if (++count > maxRepositoriesToShow) break;

                // Long display names are cut by Strings.truncate with a limit of 50; clicking
                // opens the repository with runOnDemand false.
                final ActionButton openButton = new ActionButton(Strings.truncate(repository.getDisplayName(), 50),
                        repository.getIcon(session.getProcessMonitor()), null, e -> openRepository(repository, false));
                TooltipManager.getInstance().setText(openButton, "Open repository");

                // Each row gets its own action bound to that repository, shown in a horizontal
                // tool strip next to the open button.
                final ForgetRepositoryAction action = new ForgetRepositoryAction(repository);
                action.putValue("ykTooltipPosition", LabelPosition.RIGHT);

                ToolStrip deleteButton = new ToolStrip(new ActionGroup(action), SwingConstants.HORIZONTAL);

                final GridBuilder b1 = new GridBuilder(100);
                b1.add(openButton);
                b1.add(deleteButton).insetLeft(DpiScale.scale(0.25));
                b1.addHorizontalFiller();

                b.add(b1.build()).insets.bottom = DpiScale.scale(1.0);
            }
        }
        else {
            // An empty store shows this hint instead of rows.
            b.addText("No repositories configured so far. Add one to start working.");
        }

        return b.build();
    }

    private void openRepository(final @NotNull Repository repository, boolean runOnDemand) {
        final RepositoryStore store = session.getMainController();
        // The lambda cannot assign a local variable, so the ProfilingSession returned by startRun
        // is carried out through this holder.
        final TimerHolder<ProfilingSession> sessionHolder = new TimerHolder<>();

        final BackgroundTask task = new BackgroundTask("Loading Repository...", 1,
                progress -> sessionHolder.set(store.startRun(repository, runOnDemand)));

        // Any result other than COMPLETED returns here and leaves the current page, title and
        // toolbar as they were.
        if (task.run() != BackgroundTask.COMPLETED) return;

        final ProfilingSession sessionData = sessionHolder.get();
        // The run's title becomes the header title; closeRepository resets it to an empty string.
        String sessionName = sessionData.getTitle();
        repositoryState.setTitle(sessionName);
        repositoryView = new ActionState(session, repositoryState, sessionData);
        addPage(REPOSITORY_PAGE, repositoryView);

        showPage(REPOSITORY_PAGE);
        updateToolbarVisibility();
    }

    private void openDemoRepository() {
        // The demo repository is built from the session's recorder and opened like any other, with
        // runOnDemand false.
        final Repository demoRepository = new DemoRepository(session.getRecorder());
        openRepository(demoRepository, false);
    }

    private final class RepositoryChangeListener implements RepositoryStore.RepositoryListener {
        @Override
        public void onRepositoryUpdated(final @NotNull Repository repository) {
            refresh();
        }

        @Override
        public void onRepositoryRemoved(final @NotNull Repository repository) {
            refresh();
        }

        @Override
        public void onRunFinished(final @NotNull ProfilingSession sessionData) {
            // repositoryView is null while the start page is shown, and sessionData is non-null,
            // so no close happens then; sessions are matched by identity, not equals.
            final ProfilingSession repoSession = repositoryView != null ? repositoryView.getSessionData() : null;
            if (repoSession == sessionData) {
                // closeRepository is deferred through EventDispatch.runLater instead of running
                // inside the listener callback.
                EventDispatch.runLater(WelcomePanel.this::closeRepository);
            }
        }
    }

    private void closeRepository() {
        // Expects an open repository page; repositoryView is checked before anything is torn down.
        Preconditions2.requireNonNull(repositoryView);

        repositoryState.setTitle("");
        repositoryState.setSubtitle("");
        removePage(REPOSITORY_PAGE);
        // Cleared before updateToolbarVisibility so the toolbar is hidden again.
        repositoryView = null;
        showPage(GET_STARTED_PAGE);

        updateToolbarVisibility();

        // The list is rebuilt because the store may have changed while the repository page was
        // shown.
        refresh();
    }

    private void updateToolbarVisibility() {
        toolbar.getComponent().setVisible(repositoryView != null);
    }

    private final class ForgetRepositoryAction extends AppAction {
        private final @NotNull Repository repository;

        public ForgetRepositoryAction(final @NotNull Repository repository) {
            this.repository = repository;
            setName("Forget the repository. No files will be deleted on disk.");
            setSmallIcon(new CrossIcon(8, ThemeColors.REMOVE_COLOR.getColor()));
        }

        @Override
        public void perform(final @NotNull ActionContext context) {
            String message = "Are you sure you want to remove the repository from the list?\n\n" +
                    "The removal is safe. No files will be deleted on disk.\n" +
                    "You will be able to add the repository again.";

            // The result is compared with the option index, so 0 means Forget; Cancel or any other
            // result leaves the store untouched.
            int r = Dialogs.showComponentDialog(new WrappedText(message), "Examplesoft Java Profiler 2026.3.171",
                    new String[]{"Forget", "Cancel"}, 0, Dialogs.questionIcon(), null, true);

            if (r == 0) {
                session.getMainController().removeRepository(repository);
            }
        }
    }
}
