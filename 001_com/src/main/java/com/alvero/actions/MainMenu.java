/*
 * Assembles the application's menu structure from one ProfilerContext: File, Settings, Help and,
 * when Environment reports an internal build, an Internal menu. Each build method creates a fresh
 * MenuBuilder, sets its name and popup type where needed, and fills it with actions that receive
 * the context services they use. Menus can nest: the File menu embeds the Tools builder. Items
 * shown only outside limited product mode are passed to addIf as a condition plus a factory.
 */
package com.alvero.actions;

import com.alvero.annotations.NotNull;
import com.alvero.settings.Options;
import com.alvero.ui.menu.MenuBuilder;
import com.alvero.ui.menu.MenuPopupType;
import com.alvero.ui.theme.ThemeSupport;
import com.alvero.util.Environment;
import com.alvero.util.ProductMode;
import com.alvero.youmonitor.actions.StartCpuProfilingMenuItem;
import com.alvero.youmonitor.actions.StartThreadsProfilingMenuItem;
import com.alvero.youmonitor.core.ProfilerContext;
import com.alvero.youmonitor.threads.ThreadDumpsLogger;

public class MainMenu {
    @NotNull
    public static MenuBuilder buildMainMenu(@NotNull final ProfilerContext context) {
        final MenuBuilder menuBuilder = new MenuBuilder();
        menuBuilder.add(buildFileMenu(context));
        menuBuilder.add(buildSettingsMenu(context));
        menuBuilder.add(buildHelpMenu(context));
        menuBuilder.addIf(Environment::isInternal, () -> buildInternalMenu(context));
        return menuBuilder;
    }

    @NotNull
    public static MenuBuilder buildFileMenu(@NotNull final ProfilerContext context) {
        final MenuBuilder builder = new MenuBuilder();
        builder.setPopupType(MenuPopupType.POPUP);
        builder.setName("File{F}");

        // Fetched before building, so the addIf factory lambda captures the logger instead of the
        // context.
        final ThreadDumpsLogger threadDumpsLogger = context.getThreadDumpsLogger();

        builder.add(new StartCpuProfilingMenuItem(context.getProfiler()));
        builder.add(new StartThreadsProfilingMenuItem());
        builder.addSeparator();
        builder.add(buildToolsMenu(context));
        builder.addSeparator();
        builder.add(new CloseTabAction());
        builder.add(new ShowError());
        builder.add(new ExitAction());
        builder.addSeparator();
        builder.addIf(() -> !ProductMode.getInstance().isLimited(),
                        () -> new ThreadDumpsAction(threadDumpsLogger));
        return builder;
    }

    @NotNull
    public static MenuBuilder buildSettingsMenu(@NotNull final ProfilerContext context) {
        final ThemeSupport taskbar = context.getThemeSupport();
        final Options options = context.getOptions();

        final MenuBuilder items = new MenuBuilder();
        items.setPopupType(MenuPopupType.POPUP);
        items.setName("Settings{S}");

        items.add(new DisplayOptionsAction(context.getDisplayOptions()));
        items.add(new GeneralOptionsAction(options));

        items.addHeader("Color Theme");
        items.add(new LightThemeAction(taskbar));
        items.add(new DarkThemeAction(taskbar));

        items.addHeader("Network");
        items.add(new ProxyAction(context.getNetworkConfig().getProxySettings()));
        items.add(new NetworkOptionsAction(options));

        items.addSeparator();
        items.add(new AdvancedOptionsAction(options));
        return items;
    }

    @NotNull
    public static MenuBuilder buildHelpMenu(@NotNull final ProfilerContext context) {
        final MenuBuilder items = new MenuBuilder();
        items.setPopupType(MenuPopupType.POPUP);
        items.setName("Help{H}");

        items.add(new HelpAction());
        items.add(new DocumentationAction());
        items.addSeparator();
        items.add(new CheckUpdatesAction(context.getUpdateChecker()));

        items.addIf(() -> !ProductMode.getInstance().isLimited(),
                () -> new AboutAction(context.getApplication()));
        return items;
    }

    @NotNull
    public static MenuBuilder buildInternalMenu(@NotNull final ProfilerContext context) {
        final MenuBuilder builder = new MenuBuilder();
        builder.setName("Internal");
        builder.add(new HistoryRememberMenuItem());
        builder.add(new InternalInfoAction());
        builder.addSeparator();
        builder.add(new UiInspectorAction());
        builder.add(new DebugUiAction());
        builder.add(new AlertsDemoAction(context.getAlertManager()));
        builder.add(new InternalErrorAction());
        builder.addSeparator();
        builder.add(new ClearCachesAction());
        builder.addSeparator();
        builder.add(new DumpComponentsAction());
        builder.add(new DumpMemoryAction());
        return builder;
    }

    @NotNull
    public static MenuBuilder buildToolsMenu(@NotNull final ProfilerContext context) {
        final MenuBuilder menuBuilder = new MenuBuilder();
        menuBuilder.add(new AttachAction(context.getApplication(),
                context.getSnapshotStorage(),
                context.getThreadDumpsLogger(),
                context.getWorkspace()));

        menuBuilder.add(new OpenSnapshotAction());
        menuBuilder.add(new CompareSnapshotsAction());
        return menuBuilder;
    }
}
