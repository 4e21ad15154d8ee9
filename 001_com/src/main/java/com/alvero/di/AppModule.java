/*
 * Supplies the run mode, application home directory, command-line arguments and config directory
 * to the injector, each through a qualified @Provides method that reads a mutable field. The
 * constructor creates the home and config directories on disk straight away, so building the
 * module has file-system side effects. The setters replace home, arguments or config directory
 * only for values provided after the call. setAppHome does not move configDir, which stays the
 * "config" subfolder of the home chosen at construction.
 */
package com.alvero.di;

import com.alvero.AgentSettings;
import com.alvero.support.FileUtils;

import dagger.Provides;

import java.io.File;

import org.jetbrains.annotations.NotNull;

@dagger.Module
public final class AppModule {
    @NotNull
    private final RunMode runMode;
    @NotNull
    private File appHome;
    @NotNull
    private String[] commandLineArgs;
    @NotNull
    private File configDir;

    public AppModule(@NotNull RunMode runMode) {
        if (runMode == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Starts as an empty array so that provideCommandLineArgs returns a non-null value even if
        // setCommandLineArgs is never called.
        this.commandLineArgs = new String[0];
        this.runMode = runMode;
        this.appHome = AgentSettings.yjpDir;
        FileUtils.ensureDirectory(this.appHome);
        // Derived from the initial home: a home directory H gives H/config, and the directory is
        // created if it is absent.
        this.configDir = new File(this.appHome, "config");
        FileUtils.ensureDirectory(this.configDir);
    }

    @Provides
    @NotNull
    public RunMode provideRunMode() {
        RunMode runMode = this.runMode;
        if (runMode == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return runMode;
    }

    @Provides
    @PathQualifier(type = PathQualifier.PathType.APP_HOME)
    @NotNull
    public File provideAppHome() {
        File file = this.appHome;
        if (file == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return file;
    }

    public void setAppHome(@NotNull File appHome) {
        if (appHome == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.appHome = appHome;
    }

    @Provides
    @PathQualifier(type = PathQualifier.PathType.COMMAND_LINE_ARGS)
    @NotNull
    public String[] provideCommandLineArgs() {
        String[] commandLineArgs = this.commandLineArgs;
        if (commandLineArgs == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return commandLineArgs;
    }

    public void setCommandLineArgs(@NotNull String[] commandLineArgs) {
        if (commandLineArgs == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.commandLineArgs = commandLineArgs;
    }

    @Provides
    @PathQualifier(type = PathQualifier.PathType.CONFIG_DIR)
    @NotNull
    public File provideConfigDir() {
        File file = this.configDir;
        if (file == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return file;
    }

    public void setConfigDir(@NotNull File file) {
        if (file == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.configDir = file;
    }
}
