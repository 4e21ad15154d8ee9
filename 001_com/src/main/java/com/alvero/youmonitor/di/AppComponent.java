/*
 * Declares the UI-side subcomponent that exposes the monitor's services, all kept at YmScope.
 * create() first builds the root component in RunMode.UI, then builds this subcomponent from the
 * root's builder. After both exist it adjusts a global threading flag and runs formatter setup.
 * start() is the entry point once the component exists: it looks up the scoped Controller and
 * starts it.
 */
package com.alvero.youmonitor.di;

import com.alvero.di.AppComponents;
import com.alvero.di.RunMode;
import com.alvero.di.SaveManager;
import com.alvero.di.Terminator;
import com.alvero.eula.EulaMarker;
import com.alvero.registry.PreferenceStore;
import com.alvero.resource.ResourceLoader;
import com.alvero.snapshotsettings.AppSettings;
import com.alvero.statistics.UsageStatistics;
import com.alvero.ui.IconSet;
import com.alvero.ui.ValueFormatterSetup;
import com.alvero.ui.analysis.Analyzer;
import com.alvero.ui.columns.Registry;
import com.alvero.ak.notification.MessageSink;
import com.alvero.ui.icon.IconLoader;
import com.alvero.update.UpdateChecker;
import com.alvero.util2.ThreadAsserts;
import com.alvero.youmonitor.RepositoryManager;
import com.alvero.youmonitor.core.Launcher;
import com.alvero.youmonitor.core.Manager;

import dagger.Subcomponent;

import org.jetbrains.annotations.NotNull;

@YmScope
@Subcomponent(modules = AppModule.class)
public interface AppComponent {

    /**
     * No setters are declared, so this component takes all its inputs from its parent and from
     * AppModule.
     */
    @Subcomponent.Builder
    interface Builder {

        AppComponent build();
    }

    @NotNull
    static AppComponent create() {
        // The UI subcomponent is built from the root component configured for UI mode
        final com.alvero.app.AppComponent configuration = AppComponents.builder()
                .appModule(new com.alvero.app.AppModule(RunMode.UI)).build();
        // The subcomponent can only be built after the root exists, because its builder is
        // obtained from the root.
        final AppComponent appComponent = configuration.appComponentBuilder().build();

        // The flag is true only when the root configuration reports HEADLESS. It is assigned after
        // both components are built, so any code that runs during build() still sees the previous
        // value.
        ThreadAsserts.offEdtAllowed = configuration.getContext() == RunMode.HEADLESS;
        // Runs before the component is returned, so every caller of create() receives a component
        // after this setup has happened.
        ValueFormatterSetup.initFieldPosition();

        return appComponent;
    }

    @NotNull
    com.alvero.app.AppComponent getConfiguration();

    @NotNull
    MessageSink getBridge();

    @NotNull
    Registry getRegistry();

    @NotNull
    Manager getManager();

    @NotNull
    ResourceLoader getTracker();

    @NotNull
    EulaMarker getEulaManager();

    @NotNull
    Launcher getLauncher();

    @NotNull
    AppSettings getAppSettings();

    @NotNull
    IconLoader getAdGraph();

    @NotNull
    Controller getController();

    @NotNull
    UsageStatistics getSessionManager();

    @NotNull
    Terminator getProfileStore();

    @NotNull
    SaveManager getLogger();

    @NotNull
    Analyzer getRecorder();

    @NotNull
    UpdateChecker getDispatcher();

    @NotNull
    PreferenceStore getPreferences();

    @NotNull
    IconSet getSession();

    @NotNull
    RepositoryManager getMonitor();

    /**
     * Because Controller is YmScope-scoped, repeated calls on the same component reach the same
     * Controller instance.
     */
    default void start() {
        getController().start();
    }
}
