package com.alvero.injection;

import com.alvero.SnapshotPaths;
import com.alvero.annotations.NotNull;
import com.alvero.support.FileUtils;

import dagger.Module;
import dagger.Provides;

import java.io.File;

/**
 * Dagger module supplying the UI mode, app home, config directory and command-line arguments.
 */
@Module
public final class AppConfigModule {
    private final @NotNull UiMode mode;
    /**
     * appHome and configDir are independent. Setting a new appHome leaves configDir under the
     * default home.
     */
    private @NotNull File appHome;
    private @NotNull String[] commandLineArgs = new String[0];
    private @NotNull File configDir;

    public AppConfigModule(@NotNull UiMode mode) {
        this.mode = mode;
        // Defaults are created on disk at once; the setters below replace paths without creating
        // them.
        appHome = SnapshotPaths.YJP_DIR;
        FileUtils.ensureDirectory(appHome);
        configDir = new File(appHome, "config");
        FileUtils.ensureDirectory(configDir);
    }

    @Provides
    public @NotNull UiMode provideMode() {
        return mode;
    }

    @Provides
    @ConfigLocation(location = ConfigLocation.PathKind.APP_HOME)
    public @NotNull File provideAppHome() {
        return appHome;
    }

    /**
     * Takes effect only if called before the provider is read.
     */
    public void setAppHome(@NotNull File appHome) {
        this.appHome = appHome;
    }

    @Provides
    @ConfigLocation(location = ConfigLocation.PathKind.COMMAND_LINE_ARGS)
    public @NotNull String[] provideCommandLineArgs() {
        return commandLineArgs;
    }

    /**
     * Defaults to an empty array, never null.
     */
    public void setArgs(@NotNull String[] commandLineArgs) {
        // The array is stored, not copied, so later changes by the caller are seen by consumers.
        this.commandLineArgs = commandLineArgs;
    }

    @Provides
    @ConfigLocation(location = ConfigLocation.PathKind.CONFIG_DIR)
    public @NotNull File provideConfigDir() {
        return configDir;
    }

    /**
     * The new directory is used as given and is not created.
     */
    public void setConfigDir(@NotNull File configDir) {
        this.configDir = configDir;
    }

}
