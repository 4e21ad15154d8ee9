package com.alvero.actions;

import com.alvero.ae.action.ActionGroup;
import com.alvero.ae.action.PopupStyle;
import com.alvero.ui.appearance.ThemeManager;
import com.alvero.annotations.NotNull;
import com.alvero.support.Platform;
import com.alvero.support.SystemProperties;
import com.alvero.youmonitor.actions.CloseBuildAction;
import com.alvero.youmonitor.actions.CloseRepositoryAction;
import com.alvero.youmonitor.injection.AppComponent;
import com.alvero.youmonitor.panels.App;
import com.alvero.settings.ProfilerContext;

/**
 * Builds the main menu bar. Each submenu is built fresh on every call, with new action instances.
 */
public class MenuFactory2 {
  @NotNull
  public static ActionGroup createMenu(@NotNull AppComponent appComponent) {
    ActionGroup menu = new ActionGroup();
    menu.add(createFileMenu(appComponent));
    menu.add(createSettingsMenu(appComponent));
    menu.add(createHelpMenu(appComponent));
    // The Internal menu is added only when isMac holds, and it is built lazily through the
    // supplier.
    menu.addIf(SystemProperties::isMac, () -> createInternalMenu(appComponent));
    return menu;
  }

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

  @NotNull
  public static ActionGroup createSettingsMenu(@NotNull AppComponent appComponent) {
    ThemeManager themer = appComponent.getCommandRouter();
    ProfilerContext settings = appComponent.getAppSettings();
    ActionGroup settingsMenu = new ActionGroup();
    settingsMenu.setDisplayMode(PopupStyle.POPUP);
    settingsMenu.setName("Settings{S}");
    // Actions receive their dependencies at construction, so every AppComponent getter used here
    // is called once per menu build.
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
