/*
 * Declares how the monitor's component builds its services. Each @Provides method constructs one
 * object from its arguments, and every method here carries @YmScope, so a component keeps one
 * instance of each. The providers feed each other: Manager feeds MessageSink; PreferenceStore
 * feeds AppSettings; Terminator, PreferenceStore, MessageSink, TimeSource and AppSettings feed
 * UpdateChecker; and TrendStore and Launcher feed RepositoryManager. Manager and UsageStatistics
 * are also written to static fields, so the most recently built component overwrites what an
 * earlier one stored.
 */
package com.alvero.youmonitor.di;

import com.alvero.app.ConfParam;
import com.alvero.di.Disposer;
import com.alvero.di.SaveManager;
import com.alvero.di.Terminator;
import com.alvero.eula.EulaMarker;
import com.alvero.eula.InteractiveEula;
import com.alvero.registry.PreferenceStore;
import com.alvero.snapshotsettings.AppSettings;
import com.alvero.statistics.GraphNode;
import com.alvero.statistics.UsageStatistics;
import com.alvero.time.TimeSource;
import com.alvero.ui.IconSet;
import com.alvero.ui.analysis.Analyzer;
import com.alvero.ui.columns.ColumnSpec;
import com.alvero.ui.columns.Registry;
import com.alvero.ak.notification.MessageSink;
import com.alvero.ui.sources.analyzer.AnalyzerSource;
import com.alvero.ui.icon.IconLoader;
import com.alvero.update.UpdateChecker;
import com.alvero.youmonitor.RepositoryManager;
import com.alvero.youmonitor.core.Launcher;
import com.alvero.youmonitor.core.Manager;
import com.alvero.youmonitor.trend.TrendStore;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;

import java.io.File;

import org.jetbrains.annotations.NotNull;

@Module
public abstract class AppModule {

    /**
     * MessageSink depends on Manager, so asking for the sink also creates the Manager and sets
     * ColumnSpec.manager as a side effect.
     */
    @Provides
    @NotNull
    @YmScope
    public static MessageSink provideBridge(@NotNull Manager manager) {
        return new MessageSink(manager);
    }

    @Provides
    @NotNull
    @YmScope
    public static Registry provideRegistry() {
        return new Registry();
    }

    /**
     * AppSettings wraps the scoped PreferenceStore, so all settings objects from one component
     * share the same store.
     */
    @Provides
    @NotNull
    @YmScope
    public static AppSettings provideAppSettings(@NotNull PreferenceStore engine) {
        return new AppSettings(engine);
    }

    /**
     * Manager receives the whole component rather than individual services, which lets it reach
     * any accessor declared on AppComponent.
     */
    @Provides
    @NotNull
    @YmScope
    public static Manager provideManager(@NotNull final AppComponent app) {
        final Manager manager = new Manager(app);
        // Published for static access
        ColumnSpec.manager = manager;
        return manager;
    }

    /**
     * Requests for EulaMarker are served by InteractiveEula. Nothing is constructed here, so the
     * graph must be able to build InteractiveEula by itself.
     */
    @Binds
    @NotNull
    @YmScope
    public abstract EulaMarker bindEulaManager(@NotNull InteractiveEula eulaManager);

    @Provides
    @NotNull
    @YmScope
    public static Launcher provideLauncher(@NotNull IconLoader adGraph, @NotNull IconSet session) {
        return new Launcher(adGraph, session);
    }

    /**
     * Controller also receives the component itself; AppComponent.start() reaches it through
     * getController().
     */
    @Provides
    @NotNull
    @YmScope
    public static Controller provideController(@NotNull AppComponent app) {
        return new Controller(app);
    }

    /**
     * The CONFIG_DIR qualifier selects the configuration directory File, the same one that
     * TrendStore and RepositoryManager receive.
     */
    @Provides
    @NotNull
    @YmScope
    public static UsageStatistics provideSessionManager(@NotNull MessageSink bridge,
                                                        @NotNull PreferenceStore engine,
                                                        @NotNull TimeSource timeSource,
                                                        @ConfParam(ConfParam.Param.CONFIG_DIR) @NotNull File file,
                                                        @NotNull SaveManager saveManager,
                                                        @NotNull Disposer disposer,
                                                        @NotNull AppSettings settings) {
        // GraphNode takes its arguments in a different order from this method's parameters (file,
        // saveManager, disposer, bridge, engine, timeSource, settings). Any reordering must keep
        // each argument matched by type and meaning.
        final UsageStatistics instance = new GraphNode(file, saveManager, disposer, bridge, engine, timeSource, settings);
        // Published for static access
        UsageStatistics.instance = instance;
        return instance;
    }

    /**
     * ProfileStore is exposed only as Terminator, which is what UpdateChecker receives.
     */
    @Provides
    @NotNull
    @YmScope
    public static Terminator provideProfileStore(@NotNull AppComponent app) {
        return new ProfileStore(app);
    }

    /**
     * Also reached through AnalyzerFactory.provideAnalyzer, which adds a null check on the result.
     */
    @Provides
    @NotNull
    @YmScope
    public static Analyzer provideAnalyzer(@NotNull AnalyzerSource analyzer,
                                           @NotNull IconSet session,
                                           @NotNull PreferenceStore engine,
                                           @NotNull Registry registry) {
        return new Analyzer(analyzer, session, engine, registry);
    }

    /**
     * The method name says file repository, but the bound type is TrendStore; provideMonitor
     * consumes this same scoped instance.
     */
    @Provides
    @NotNull
    @YmScope
    public static TrendStore provideFileRepository(@ConfParam(ConfParam.Param.CONFIG_DIR) @NotNull File file,
                                                   @NotNull SaveManager saveManager) {
        return new TrendStore(file, saveManager);
    }

    /**
     * Building UpdateChecker pulls in ProfileStore, MessageSink (and with it Manager) and
     * AppSettings, so the first request creates all of them if they do not exist yet.
     */
    @Provides
    @NotNull
    @YmScope
    public static UpdateChecker provideDispatcher(@NotNull Terminator profileStore,
                                                  @NotNull PreferenceStore engine,
                                                  @NotNull MessageSink bridge,
                                                  @NotNull TimeSource timeSource,
                                                  @NotNull AppSettings settings) {
        return new UpdateChecker(profileStore, engine, bridge, timeSource, settings);
    }

    /**
     * RepositoryManager shares the scoped TrendStore, SaveManager and CONFIG_DIR File with the
     * other providers, so everything writes under one configuration directory.
     */
    @Provides
    @NotNull
    @YmScope
    public static RepositoryManager provideMonitor(@NotNull TrendStore fileRepository,
                                                   @NotNull Launcher launcher,
                                                   @ConfParam(ConfParam.Param.CONFIG_DIR) @NotNull File file,
                                                   @NotNull SaveManager saveManager,
                                                   @NotNull Disposer disposer) {
        return new RepositoryManager(fileRepository, launcher, file, saveManager, disposer);
    }
}
