/*
 * Builds the action trees for the menu bar and the right-click popups. It has two families. The
 * ServiceComponent builders make the profiler's main menu and its snapshot popups. The
 * AppComponent builders (createMenu and the methods it calls) make a smaller bar with File,
 * Settings, Help and an optional Internal group. Top-level menus get the POPUP display mode and a
 * name. Context popups are instead flat groups split by named separators. Shared pieces
 * (buildFileItems, buildToolsItem, buildWhatIfItems) are nested as sub-groups in several menus.
 * Conditional entries go through addIf as a condition plus a supplier of the action.
 */
package com.alvero.actions;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.settings.ProfilerContext;
import com.alvero.injection.AppExitHandler;
import com.alvero.injection.SaveManager;
import com.alvero.injection.ServiceComponent;
import com.alvero.installer.InstallerAction;
import com.alvero.installer.InstallerOptionsAction;
import com.alvero.installer.StartProfilingAction;
import com.alvero.installer.ToolsMenu;
import com.alvero.installer.OpenInIdeGroup;
import com.alvero.license.LicenseHolder;
import com.alvero.proxy.ProxySettings;
import com.alvero.registry.PreferenceStore;
import com.alvero.snapshot.AllocationModes;
import com.alvero.snapshot.Database;
import com.alvero.support.Platform;
import com.alvero.support.SystemProperties;
import com.alvero.ui.FilterManager;
import com.alvero.ui.IconSet;
import com.alvero.ui.ViewFactory;
import com.alvero.ae.action.ActionGroup;
import com.alvero.ae.action.PopupStyle;
import com.alvero.ui.appearance.ThemeManager;
import com.alvero.toast.ToastManager;
import com.alvero.youmonitor.actions.CloseBuildAction;
import com.alvero.youmonitor.actions.CloseRepositoryAction;
import com.alvero.youmonitor.injection.AppComponent;
import com.alvero.youmonitor.panels.App;

/**
 * Holds no state: every builder creates fresh action objects on each call, so menus never share an
 * action instance, only the services taken from the component.
 */
public final class MenuFactory {

  /**
   * Assembles the main bar from the eight named menu builders, all given the same component. The
   * Internal group is offered last through addIf behind SystemProperties.isInternalMode.
   */
  @NotNull
  public static ActionGroup buildMainMenu(@NotNull ServiceComponent gui) {
    Preconditions2.requireTrue(true);
    ActionGroup group = new ActionGroup();
    group.add(buildFileMenu(gui));
    group.add(buildProfileMenu(gui));
    group.add(buildViewMenu(gui));
    group.add(buildMemoryMenu(gui));
    group.add(buildCpuMenu(gui));
    group.add(buildSettingsMenu(gui));
    group.add(buildToolsMenu(gui));
    group.add(buildHelpMenu(gui));
    group.addIf(
        SystemProperties::isInternalMode,
        () -> buildInternalMenu(gui)
    );
    return group;
  }

  /**
   * Returns a small unnamed group holding the installer action and its options action. It is not
   * part of buildMainMenu.
   */
  @NotNull
  public static ActionGroup buildWindowMenu(@NotNull ServiceComponent gui) {
    ActionGroup group = new ActionGroup();
    group.add(new InstallerAction(gui));
    group.add(new InstallerOptionsAction(gui));
    return group;
  }

  /**
   * CloseSessionAction and CloseSnapshotAction receive only the session manager, while the other
   * snapshot actions get the whole component.
   */
  @NotNull
  public static ActionGroup buildFileMenu(@NotNull ServiceComponent gui) {
    ActionGroup group = new ActionGroup();
    group.setDisplayMode(PopupStyle.POPUP);
    group.setName("File{F}");
    group.add(new CloseSessionAction(gui.getSessionManager()));
    group.addSeparator();
    group.add(new OpenSnapshotAction(gui));
    group.add(new RecentSnapshotsMenu(gui));
    group.add(new ExtractSnapshotAction(gui));
    group.add(new CloseSnapshotAction(gui.getSessionManager()));
    group.addSeparator();
    group.add(new CompareSnapshotAction(gui));
    group.addSeparator();
    // Nests the same export, copy and open-in-IDE group that the context popups use, so both
    // places change together.
    group.add(buildFileItems(gui));
    group.addSeparator();
    group.add(new CloseTabAction());
    group.add(new SelectNextTabAction());
    group.add(new SelectPreviousTabAction());
    group.addSeparator();
    // Exit depends on the platform's native-application-menu check. ExitAction is given the
    // ViewFactory returned by getEq.
    group.addIf(
        () -> !Platform.getInstance().usesNativeAppMenu(),
        () -> new ExitAction(gui.getEq())
    );
    return group;
  }

  /**
   * Wraps the ToolsMenu from buildToolsItem in a named popup. The context popups add that
   * ToolsMenu directly, without the wrapper.
   */
  @NotNull
  public static ActionGroup buildToolsMenu(@NotNull ServiceComponent gui) {
    Preconditions2.requireTrue(true);
    ActionGroup group = new ActionGroup();
    group.setDisplayMode(PopupStyle.POPUP);
    group.setName("Tools{T}");
    group.add(buildToolsItem(gui));

    return group;
  }

  /**
   * Lays out the Memory menu in three named sections: Open (object sets and allocations), Find
   * (searches and GC-root paths) and View (quick info, predefined sets, GC roots).
   */
  @NotNull
  public static ActionGroup buildMemoryMenu(@NotNull ServiceComponent gui) {
    Preconditions2.requireTrue(true);
    // Read once into a final local so the supplier lambda for AllocationMethodByNameAction can
    // capture it.
    final ViewFactory frame = gui.getEq();
    ActionGroup group = new ActionGroup();
    group.setDisplayMode(PopupStyle.POPUP);
    group.setName("Memory{M}");
    group.addNamedSeparator("Open");
    group.add(new SelectedObjectsAction());
    group.add(new RetainedObjectsAction(gui));
    group.add(new ExcludeRetainedAction(gui));
    group.add(new ContainedObjectsAction(gui.getRegistry()));
    group.addIf(
        () -> true,
        () -> new SelectedObjectsClassAction(gui)
    );
    group.add(new SelectedObjectsAllocationsAction());
    group.addSeparator();
    // A constructor reference works as the supplier here because these two actions take no
    // arguments.
    group.addIf(
        () -> true,
        AllocationMergedCalleesAction::new
    );
    group.addIf(
        () -> true,
        MethodBackTracesAction::new
    );

    // Instance, class, string and field-value searches come first; the path searches follow after
    // a plain separator.
    group.addNamedSeparator("Find");
    group.add(new InstancesByClassAction(gui));
    group.addIf(
        () -> true,
        () -> new ClassByNameAction(gui)
    );
    group.add(new FindStringsByPatternAction(gui));
    group.addIf(
        () -> true,
        () -> new FindObjectsByFieldValueAction(gui)
    );
    group.addIf(
        () -> true,
        () -> new FindObjectsByPersistentIdAction(gui)
    );
    group.addIf(
        () -> true,
        () -> new AllocationMethodByNameAction(gui.getIconSet(), frame)
    );
    group.addSeparator();
    group.add(new FindPathsFromGcRootsAction(gui));
    group.addIf(
        () -> true,
        () -> new FindPathsBetweenSetsAction(gui)
    );

    group.addNamedSeparator("View");
    group.add(new QuickInfoAction(gui));
    group.addIf(
        () -> true,
        () -> new PredefinedSetAction(gui.getPredefinedSets(), gui.getRegistry())
    );
    group.add(new GcRootsAction(gui));

    return group;
  }

  /**
   * MethodByNameAction receives the icon set and ViewFactory, the same pair the memory menu's
   * allocation-method search gets.
   */
  @NotNull
  public static ActionGroup buildCpuMenu(@NotNull ServiceComponent gui) {
    ActionGroup group = new ActionGroup();
    group.setDisplayMode(PopupStyle.POPUP);
    group.setName("CPU{C}");
    group.addNamedSeparator("View");
    group.add(new MethodMergedCalleesAction());
    group.add(new CpuBackTracesAction());
    group.add(new MethodByNameAction(gui.getIconSet(), gui.getEq()));
    group.addNamedSeparator("What If");
    // The What If sub-group is the one buildSnapshotMenu also nests after its own View section.
    group.add(buildWhatIfItems(gui));
    return group;
  }

  /**
   * Each of the ten view actions receives the full component and there are no separators, so the
   * menu is one flat list.
   */
  @NotNull
  public static ActionGroup buildViewMenu(@NotNull ServiceComponent gui) {
    ActionGroup group = new ActionGroup();
    group.setDisplayMode(PopupStyle.POPUP);
    group.setName("View{V}");
    group.add(new CpuFilterFactory(gui));
    group.add(new ThreadsAction(gui));
    group.add(new MemoryAction(gui));
    group.add(new AllocationsAction(gui));
    group.add(new MonitorsAction(gui));
    group.add(new ExceptionsAction(gui));
    group.add(new TelemetryAction(gui));
    group.add(new EventsAction(gui));
    group.add(new InspectionsAction(gui));
    group.add(new SummaryAction(gui));
    return group;
  }

  /**
   * Services are pulled into locals first because several actions share them. Filters and saver go
   * to both filter actions, and the app settings feed snapshot capture, exit confirmation, SSL
   * trust and the help bar.
   */
  @NotNull
  public static ActionGroup buildSettingsMenu(@NotNull ServiceComponent gui) {
    // The ThemeManager from getAs is handed to both theme actions, so they act on the same
    // manager.
    final ThemeManager colors = gui.getAs();
    final SaveManager saver = gui.getSaver();
    final PreferenceStore prefs = gui.getRegistry();
    final ProfilerContext app = gui.getAppSettings();
    final FilterManager filters = gui.getFilterManager();
    ActionGroup group = new ActionGroup();
    group.setDisplayMode(PopupStyle.POPUP);
    group.setName("Settings{S}");
    group.add(new ApplyFiltersAction(filters, saver));
    group.add(new FiltersAction(filters, saver, prefs));
    group.addSeparator();
    group.addIf(
        () -> true,
        () -> new ObjectSetsAction(prefs, gui.getPredefinedSets())
    );
    group.add(new SnapshotDirectoryAction(gui));
    group.add(new SnapshotCaptureMenu(app));
    group.addSeparator();
    group.add(new SendUsageStatisticsAction(gui.getUsageStatistics()));
    group.add(new ShowExitConfirmationAction(app));
    group.addNamedSeparator("Color Theme");
    group.add(new BrightThemeAction(colors));
    group.add(new DarkThemeAction(colors));
    group.addNamedSeparator("Network");
    group.add(new ProxySettingsAction(gui.getProxySettings()));
    group.add(new TrustAllSslAction(app));
    group.addSeparator();
    group.add(new ShowHelpBarAction(app));
    return group;
  }

  /**
   * Gathers the five services that ActivateProfilerAction needs. The exit handler comes from
   * getRegistryImpl, the same source RestartAction uses in the Internal menu.
   */
  @NotNull
  public static ActionGroup buildHelpMenu(@NotNull ServiceComponent gui) {
    final IconSet icons = gui.getIconSet();
    final LicenseHolder license = gui.getLicenseManager();
    final ToastManager dialogs = gui.getDispatcher();
    final AppExitHandler exitHandler = gui.getRegistryImpl();
    final ProxySettings proxySettings = gui.getProxySettings();
    ActionGroup group = new ActionGroup();
    group.setDisplayMode(PopupStyle.POPUP);
    group.setName("Help{H}");
    group.add(new HelpAction());
    group.add(new VisitWebsiteAction());
    group.addSeparator();
    group.addIf(
        () -> false,
        () -> new SupportInfoAction(gui)
    );
    group.addSeparator();
    group.add(new LicenseMenu(license, exitHandler));
    group.add(new ActivateProfilerAction(
        license, proxySettings, dialogs, icons, gui.getLicenseWebServices()));
    group.add(new CheckUpdatesAction(gui));
    // About uses the same native-application-menu check as Exit in buildFileMenu.
    group.addIf(
        () -> !Platform.getInstance().usesNativeAppMenu(),
        () -> new AboutPage(gui)
    );
    return group;
  }

  /**
   * Sets no name or display mode, unlike the bar menus. It joins the CPU view entries, What If,
   * the file items and Tools under named separators.
   */
  @NotNull
  public static ActionGroup buildSnapshotMenu(@NotNull ServiceComponent gui) {
    ActionGroup group = new ActionGroup();
    group.addNamedSeparator("View");
    group.add(new MethodMergedCalleesAction());
    group.add(new CpuBackTracesAction());
    group.addNamedSeparator("What If");
    group.add(buildWhatIfItems(gui));
    group.addNamedSeparator("File");
    group.add(buildFileItems(gui));
    group.addNamedSeparator("Tools");
    group.add(buildToolsItem(gui));
    return group;
  }

  /**
   * Export, copy and open-in-IDE actions, shared by the File menu and several context popups.
   */
  @NotNull
  public static ActionGroup buildFileItems(@NotNull ServiceComponent gui) {
    ActionGroup group = new ActionGroup();
    // ExportViewAction takes icon set, preference store, ViewFactory and resource opener
    // separately. createSessionMenu builds the same action from AppComponent sources.
    group.add(new ExportViewAction(
        gui.getIconSet(), gui.getRegistry(), gui.getEq(), gui.getResourceOpener()));
    group.add(new CopyAction());
    group.add(new CopyAllAction());
    group.add(new OpenInIdeGroup(gui));
    return group;
  }

  /**
   * Private because only buildMainMenu uses it. It groups the start, local, remote and Docker
   * profiling entries.
   */
  @NotNull
  private static ActionGroup buildProfileMenu(@NotNull ServiceComponent gui) {
    Preconditions2.requireTrue(true);
    ActionGroup group = new ActionGroup();
    group.setDisplayMode(PopupStyle.POPUP);
    group.setName("Profile{P}");
    group.add(new StartProfilingAction(gui));
    group.add(new ProfileLocalAction(gui));
    group.add(new RemoteAction(gui));
    group.add(new DockerAction());
    return group;
  }

  /**
   * Four call-tree edits: exclude or focus, each applied to a single method or to a whole subtree.
   * Shared by the CPU menu and buildSnapshotMenu.
   */
  @NotNull
  public static ActionGroup buildWhatIfItems(@NotNull ServiceComponent gui) {
    ActionGroup group = new ActionGroup();
    group.add(new ExcludeMethodAction(gui));
    group.add(new ExcludeSubtreeAction(gui));
    group.add(new FocusOnMethodAction(gui));
    group.add(new FocusOnSubtreeAction(gui));
    return group;
  }

  /**
   * Returns a new ToolsMenu on each call, so nesting it in several popups never shares one
   * instance.
   */
  @NotNull
  public static ActionGroup buildToolsItem(@NotNull ServiceComponent gui) {
    return new ToolsMenu(gui);
  }

  /**
   * Diagnostic actions for internal mode, split by separators: restart, object lookup, navigation
   * history, UI and error debugging, self-profiling, screenshots, update state, snapshot re-saving
   * and statistics, website ping.
   */
  @NotNull
  public static ActionGroup buildInternalMenu(@NotNull ServiceComponent gui) {
    ActionGroup group = new ActionGroup();
    group.setName("Internal");
    // Fetched once because both ShowAlertsAction and SaveSnapshotAsMenu need the ToastManager.
    final ToastManager dispatcher = gui.getDispatcher();
    group.add(new RestartAction(gui.getRegistryImpl()));

    group.addSeparator();
    group.add(new ObjectByIndexAction(gui));
    group.addSeparator();
    group.add(new RememberHistoryAction());
    group.add(new HistoryBackAction());
    group.addSeparator();
    group.add(new MemoryUsageAction());
    group.add(new DebugUiAction());
    group.add(new ShowAlertsAction(dispatcher));
    group.add(new InternalErrorAction());
    group.addSeparator();
    group.add(new SelfProfileAction(gui));
    group.add(new CaptureHprofAction(gui));
    group.addSeparator();
    group.add(new ScreenshotHelper());
    group.add(new ZoomContrastAction());
    group.addSeparator();
    group.add(new DebugUpdateStateAction(gui));
    group.add(new SaveSnapshotAsMenu(dispatcher));
    group.add(new HprofConvertAction(gui));
    group.add(new ShowDbStatisticsAction());
    group.add(new ShowMethodFlagsAction());
    group.addSeparator();
    group.add(new PingWebsiteAction(gui.getAppSettings()));

    return group;
  }

  /**
   * Has the Open entries of buildOpenMenu minus the two allocation call-tree entries, then View,
   * File and Tools. The result of ExpandNodeAction.appendActions is returned, so callers receive
   * whatever group that method produces for the given expand mode.
   */
  @NotNull
  public static ActionGroup buildMenuWithExtras(
      @NotNull ServiceComponent gui, @NotNull ExpandNodeAction.ExpandMode expandMode) {
    ActionGroup group = new ActionGroup();
    group.addNamedSeparator("Open");
    group.add(new SelectedObjectsAction());
    group.add(new RetainedObjectsAction(gui));
    group.add(new ExcludeRetainedAction(gui));
    group.add(new ContainedObjectsAction(gui.getRegistry()));
    group.add(new SelectedObjectsClassAction(gui));
    group.add(new SelectedObjectsAllocationsAction());
    group.addNamedSeparator("View");
    group.add(new QuickInfoAction(gui));
    group.addNamedSeparator("File");
    group.add(buildFileItems(gui));
    group.addNamedSeparator("Tools");
    group.add(buildToolsItem(gui));
    return ExpandNodeAction.appendActions(group, expandMode);
  }

  /**
   * Example: a snapshot with a memory part in a tracking allocation mode gets the full Open popup.
   * One without a memory part, or with one in another mode, gets only File and Tools. Because &&
   * short-circuits, the allocation mode is read only when a memory part exists.
   */
  @NotNull
  public static ActionGroup buildMenuForSnapshot(@NotNull ServiceComponent gui, @NotNull Database db) {
    ActionGroup group;
    if (db.hasMemPart() && AllocationModes.isTrackingMode(db.getAllocationProfilingMode())) {
      group = buildOpenMenu(gui);
    } else {
      group = buildFileToolsMenu(gui);
    }
    return group;
  }

  /**
   * The fallback popup for snapshots that lack tracked allocations: file items and tools only.
   */
  @NotNull
  public static ActionGroup buildFileToolsMenu(@NotNull ServiceComponent gui) {
    ActionGroup group = new ActionGroup();
    group.addNamedSeparator("File");
    group.add(buildFileItems(gui));
    group.addNamedSeparator("Tools");
    group.add(buildToolsItem(gui));
    return group;
  }

  /**
   * Like buildFileToolsMenu but without the Tools section.
   */
  @NotNull
  public static ActionGroup buildFileOnlyMenu(@NotNull ServiceComponent gui) {
    ActionGroup group = new ActionGroup();
    group.addNamedSeparator("File");
    group.add(buildFileItems(gui));
    return group;
  }

  /**
   * Unlike the Memory menu, the two allocation call-tree actions are added here directly, without
   * addIf.
   */
  @NotNull
  public static ActionGroup buildOpenMenu(@NotNull ServiceComponent gui) {
    ActionGroup group = new ActionGroup();
    group.addNamedSeparator("Open");
    group.add(new SelectedObjectsAction());
    group.add(new RetainedObjectsAction(gui));
    group.add(new ExcludeRetainedAction(gui));
    group.add(new ContainedObjectsAction(gui.getRegistry()));
    group.add(new SelectedObjectsClassAction(gui));
    group.add(new SelectedObjectsAllocationsAction());
    group.addSeparator();
    group.add(new AllocationMergedCalleesAction());
    group.add(new MethodBackTracesAction());
    group.addNamedSeparator("View");
    group.add(new QuickInfoAction(gui));
    group.addNamedSeparator("File");
    group.add(buildFileItems(gui));
    group.addNamedSeparator("Tools");
    group.add(buildToolsItem(gui));
    return group;
  }

  /**
   * Entry point for the AppComponent menu bar. The Internal group is offered through addIf behind
   * SystemProperties.isMac.
   */
  @NotNull
  public static ActionGroup createMenu(@NotNull AppComponent appComponent) {
    ActionGroup menu = new ActionGroup();
    menu.add(createFileMenu(appComponent));
    menu.add(createSettingsMenu(appComponent));
    menu.add(createHelpMenu(appComponent));
    menu.addIf(SystemProperties::isMac, () -> createInternalMenu(appComponent));
    return menu;
  }

  /**
   * Closes the repository or build, nests the session group (export, copy, print), then has tab
   * navigation and a conditional Exit.
   */
  @NotNull
  public static ActionGroup createFileMenu(@NotNull AppComponent appComponent) {
    ActionGroup fileMenu = new ActionGroup();
    fileMenu.setDisplayMode(PopupStyle.POPUP);
    fileMenu.setName("File{F}");
    App frame = appComponent.getApp();
    fileMenu.add(new CloseRepositoryAction(appComponent.getMainController()));
    fileMenu.add(new CloseBuildAction());
    fileMenu.addSeparator();
    fileMenu.add(createSessionMenu(appComponent));
    fileMenu.addSeparator();
    fileMenu.add(new CloseTabAction());
    fileMenu.add(new SelectNextTabAction());
    fileMenu.add(new SelectPreviousTabAction());
    fileMenu.addSeparator();
    // Exit appears only where the platform has no native application menu (isLicensed is
    // usesNativeAppMenu). The frame is fetched before the condition is evaluated.
    fileMenu.addIf(() -> !Platform.current().isLicensed(), () -> new ExitAction(frame));
    return fileMenu;
  }

  /**
   * The AppComponent counterpart of buildSettingsMenu without filter, object-set and snapshot
   * entries. The theme manager comes from getCommandRouter and the proxy settings from the
   * environment's proxy config.
   */
  @NotNull
  public static ActionGroup createSettingsMenu(@NotNull AppComponent appComponent) {
    ThemeManager themer = appComponent.getCommandRouter();
    ProfilerContext settings = appComponent.getAppSettings();
    ActionGroup settingsMenu = new ActionGroup();
    settingsMenu.setDisplayMode(PopupStyle.POPUP);
    settingsMenu.setName("Settings{S}");
    settingsMenu.add(new SendUsageStatisticsAction(appComponent.getServiceHost()));
    settingsMenu.add(new ShowExitConfirmationAction(settings));
    settingsMenu.addNamedSeparator("Color Theme");
    settingsMenu.add(new BrightThemeAction(themer));
    settingsMenu.add(new DarkThemeAction(themer));
    settingsMenu.addNamedSeparator("Network");
    settingsMenu.add(new ProxySettingsAction(appComponent.getEnvironment().getProxyConfig()));
    settingsMenu.add(new TrustAllSslAction(settings));
    settingsMenu.addSeparator();
    settingsMenu.add(new ShowHelpBarAction(settings));
    return settingsMenu;
  }

  /**
   * Has only Help, the website link and a conditional About, with no license or update entries.
   */
  @NotNull
  public static ActionGroup createHelpMenu(@NotNull AppComponent appComponent) {
    ActionGroup helpMenu = new ActionGroup();
    helpMenu.setDisplayMode(PopupStyle.POPUP);
    helpMenu.setName("Help{H}");
    helpMenu.add(new HelpAction());
    helpMenu.add(new VisitWebsiteAction());
    helpMenu.addSeparator();
    // About is shown under the same condition as Exit. It is built from getPreferences, which must
    // supply the IconSet.
    helpMenu.addIf(() -> !Platform.current().isLicensed(), () -> new AboutAction(appComponent.getPreferences()));
    return helpMenu;
  }

  /**
   * A subset of buildInternalMenu. ShowAlertsAction is given getSession here instead of the
   * ToastManager the profiler variant passes.
   */
  @NotNull
  public static ActionGroup createInternalMenu(@NotNull AppComponent appComponent) {
    ActionGroup internals = new ActionGroup();
    internals.setName("Internal");
    internals.add(new RememberHistoryAction());
    internals.add(new HistoryBackAction());
    internals.addSeparator();
    internals.add(new MemoryUsageAction());
    internals.add(new DebugUiAction());
    internals.add(new ShowAlertsAction(appComponent.getSession()));
    internals.add(new InternalErrorAction());
    internals.addSeparator();
    internals.add(new ScreenshotHelper());
    internals.addSeparator();
    internals.add(new ShowDbStatisticsAction());
    internals.add(new ShowMethodFlagsAction());
    return internals;
  }

  /**
   * Mirrors buildFileItems for AppComponent, with PrintAction in place of copy-all and
   * open-in-IDE.
   */
  @NotNull
  public static ActionGroup createSessionMenu(@NotNull AppComponent appComponent) {
    ActionGroup sessionMenu = new ActionGroup();
    sessionMenu.add(new ExportViewAction(
        appComponent.getPreferences(), 
        appComponent.getPrefStore(), 
        appComponent.getApp(), 
        appComponent.getRecorder()));
    sessionMenu.add(new CopyAction());
    sessionMenu.add(new PrintAction());
    return sessionMenu;
  }
}
