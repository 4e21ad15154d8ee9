package com.alvero.appserver;

import com.alvero.ProfilerConfig;
import com.alvero.agentpath.CommandBuilder;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.support.CpuArch;
import com.alvero.support.MnemonicText;

import java.io.File;
import java.io.IOException;

import javax.swing.filechooser.FileFilter;

/**
 * Base for a server-specific way of adding the profiler agent to a startup script; subclasses
 * choose the file, the filter and how lines are rewritten.
 */
public abstract class ConfigProfile {
    /**
     * Batch files get CRLF line ends and shell scripts get LF.
     */
    static final String LINE_SEPARATOR = ProfilerConfig.isWindows ? "\r\n" : "\n";

    @Nullable
    public final MnemonicText description;

    @Nullable
    public final String locationHint;

    @NotNull
    public CpuArch settings;

    /**
     * user-provided options which are going to be appended to JVM_OPTS or CATALINA_OPTS or ..
     */
    @NotNull
    public FileUtils options;

    ConfigProfile(@Nullable String description, @Nullable String locationHint) {
        // Null stays null, so getDescriptionText fails for profiles built without a description.
        this.description = description != null ? MnemonicText.parse(description) : null;
        this.locationHint = locationHint;

        this.options = new FileUtils();
        this.settings = CpuArch.detect();
    }

    public abstract boolean patchFile(File file) throws IOException;

    /**
     * The file for {@link #patchFile} to write to.
     *
     */
    @NotNull
    public File getOutputFile(@NotNull File fileToConsider) {
        return buildOutputFile(fileToConsider, ProfilerConfig.isWindows);
    }

    @NotNull
    File buildOutputFile(@NotNull File fileToConsider, boolean isWindows) {
        final String name = fileToConsider.getName();
        // The extension follows the platform, not the input, so on Windows "tomcat9.exe" becomes
        // "tomcat9_with_yjp.bat" and elsewhere "startup.sh" becomes "startup_with_yjp.sh". The
        // output goes in the same directory as the input.
        final String extension = isWindows ? ".bat" : ".sh";
        return new File(fileToConsider.getParent(),
                        name.substring(0, name.length() - com.alvero.support.FileUtils.getExtension(name).length()) + "_with_yjp" + extension);
    }

    @NotNull
    public abstract FileFilter getFileFilter();

    /** {@link #getFileFilter} under the name of the server wizard's file chooser. */
    public FileFilter getDefaultLocation() {
        return getFileFilter();
    }

    /**
     * The header to be placed at the top of generated file
     *
     */
    @NotNull
    final String getHeader() {
        if (ProfilerConfig.isWindows) {
            return "rem Generated with Sample Profiler 2026.3.171" + LINE_SEPARATOR + LINE_SEPARATOR;
        }
        // The shell header writes "\n" directly, which matches LINE_SEPARATOR off Windows.
        return getShellHeader();
    }

    @NotNull
    final String getShellHeader() {
        return "# Generated with Sample Profiler 2026.3.171\n\n";
    }

    public void setOptions(@NotNull FileUtils options) {
        this.options = options;
    }

    @NotNull
    final String getJvmOptions() {
        final String appName = getAppName();
        // setOption keeps an app_name that is already there, so a user-supplied one wins and
        // repeated calls add nothing. This changes the shared options object.
        if (appName != null) {
            // A space would split the agent option wherever the command line is broken at
            // whitespace.
            Preconditions2.requireFalse(appName.contains(" "));
            options.setOption("app_name=" + appName);
        }
        final String agentPath = CommandBuilder.getCachedAgentPath(settings);
        return CommandBuilder.buildAgentOption(agentPath, options.toOptionString());
    }

    /**
     * Returns the server this profile is intended for
     *
     */
    @NotNull
    public abstract ServerType getServerType();

    /**
     * Returns the app name used automatically for the server.
     *
     */
    @Nullable
    abstract String getAppName();

    @NotNull
    public final String getDisplayName() {
        return getServerType().displayName;
    }

    /** The id under which the wizard's usage is counted: the server type's name. */
    @NotNull
    public final String getId() {
        return getServerType().name();
    }

    @Override
    public final String toString() {
        return getDisplayName();
    }

    /**
     *
     * @return message describing to user that profile was successfully created at the specified file
     */
    @NotNull
    public String getSuccessMessage(@NotNull File catalinaPath) {
        // The message names the generated file, not the one passed in.
        return "Startup script to be used for profiling has been successfully created:\n\n" + getOutputFile(catalinaPath);
    }

    @NotNull
    final String buildVariableLine(String variableName) {
        // Windows gives "set VAR=<agent option> %VAR%" and Unix gives VAR="<agent option> $VAR"
        // followed by export. Either way any earlier value is kept after ours.
        if (ProfilerConfig.isWindows) {
            return "set " + variableName + "=" + getJvmOptions() + " %" + variableName + "%" + LINE_SEPARATOR;
        } else {
            return variableName + "=\"" + getJvmOptions() + " $" + variableName + "\"" + LINE_SEPARATOR +
                    "export " + variableName + LINE_SEPARATOR;
        }
    }

    /**
     *
     * @return String e.g. catalina_yjp.sh
     */
    @NotNull
    static String buildConfigFileName(@NotNull String fileName) {
        return com.alvero.support.FileUtils.getNameWithoutExtension(fileName) + "_yjp" + com.alvero.support.FileUtils.getExtension(fileName);
    }

    /** What the wizard asks the user to specify (its description text). */
    @NotNull
    public String getFileDescription() {
        return getDescriptionText();
    }

    /**
     *
     * @return Text of description with line feeds replaced with spaces
     */
    @NotNull
    public String getDescriptionText() {
        return Preconditions2.requireNonNull(description).getText().replace('\n', ' ');
    }
}
