/*
 * Base for generators that write a companion to a server's startup script or executable, one that
 * launches the server with the profiling agent. Subclasses supply the server type, app name, file
 * filter and patchFile, and these helpers build the output file name, a platform header and
 * environment lines. Option text comes from getJvmOptionsValue, which reads the agentOptions and
 * settings fields, so setAgentOptions has to run before script text is produced for custom options
 * to take effect.
 */
package com.alvero.appserver;

import com.alvero.support.Platform;
import com.alvero.commandline.CommandLineBuilder;
import com.alvero.util2.AgentSettings;
import com.alvero.util2.Checks;
import com.alvero.support.FileUtils;
import com.alvero.util2.Label;

import java.io.File;
import java.util.Objects;

import javax.swing.filechooser.FileFilter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ScriptGenerator {

  /**
   * Every generated line ends with this separator, which is chosen from the host platform and not
   * from the input file's own line endings.
   */
  static final String LINE_SEPARATOR = Platform.WINDOWS ? "\r\n" : "\n";

  @Nullable public final Label description;
  @Nullable public final String location;
  @NotNull public AgentSettings settings;
  /**
   * Replaced by setAgentOptions; getJvmOptionsValue puts app_name into this object on each call
   * before joining it.
   */
  @NotNull public AgentOptions agentOptions;

  ScriptGenerator(@Nullable String description, @Nullable String location) {
    this.description = description != null ? Label.parse(description) : null;
    this.location = location;
    agentOptions = new AgentOptions();
    settings = AgentSettings.getInstance();
  }

  public abstract boolean patchFile(File selectedFile);

  @NotNull
  public File getOutputFile(@NotNull File selectedFile) {
    if (selectedFile == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    @NotNull
    final File r = (buildOutputFile(selectedFile, Platform.WINDOWS));
    if (r == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return r;
  }

  /**
   * The new extension follows isWindows, not the input. On Windows, tomcat9.exe and startup.bat
   * both give names ending in _with_yjp.bat, placed in the input's directory.
   */
  @NotNull
  File buildOutputFile(@NotNull File f, boolean isWindows) {
    if (f == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    final File outputFile;
    final String fileName = f.getName();
    final String ext = isWindows ? ".bat" : ".sh";
    outputFile = new File(f.getParent(), fileName.substring(0, fileName.length() - FileUtils.getExtension(fileName).length()) + "_with_yjp" + ext);
    return outputFile;
  }

  @NotNull
  public abstract FileFilter getFileFilter();

  /**
   * Windows output opens with a rem comment line and other platforms with a # line; each is
   * followed by an empty line.
   */
  @NotNull
  final String getHeader() {
    if (Platform.WINDOWS) {
      @NotNull final String r = ("rem Generated with AlveRo Java Profiler 2024.9-b159" + LINE_SEPARATOR + LINE_SEPARATOR);
      if (r != null) {
        return r;
      }
    } else {
      @NotNull final String r = (getShellHeader());
      if (r != null) {
        return r;
      }
    }
    throw new IllegalStateException("Method must not return null");
  }

  @NotNull
  final String getShellHeader() {
    return "# Generated with AlveRo Java Profiler 2024.9-b159\n\n";
  }

  public void setAgentOptions(@NotNull final AgentOptions agentOptions) {
    if (agentOptions == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.agentOptions = agentOptions;
  }

  /**
   * Each call puts app_name=<name> into agentOptions before joining them, and a name containing a
   * space goes to Checks.fail first. CommandLineBuilder combines the joined options with the agent
   * path from settings into the single string used by every generated line.
   */
  @NotNull
  final String getJvmOptionsValue() {
    final String appName = getAppName();
    if (appName != null) {
      if (appName.contains(" ")) {
        Checks.fail();
      }
      agentOptions.putOption("app_name=" + appName);
    }
    @NotNull final String r = (CommandLineBuilder.buildAgentOption(CommandLineBuilder.getAgentPath(settings), agentOptions.joinOptions()));
    if (r == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return r;
  }

  @NotNull
  public abstract ServerType getServerType();

  @Nullable
  abstract String getAppName();

  @NotNull
  public final String getDisplayName() {
    @NotNull final String r = (getServerType().displayName);
    if (r == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return r;
  }

  @Override
  public final String toString() {
    return getDisplayName();
  }

  @NotNull
  public String getSuccessMessage(@NotNull File selectedFile) {
    if (selectedFile == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    @NotNull final String r = ("Startup script to be used for profiling has been successfully created:\n\n" + getOutputFile(selectedFile));
    if (r == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return r;
  }

  /**
   * Puts the agent options in front of the variable's existing value. On Windows JAVA_OPTS becomes
   * set JAVA_OPTS=<options> %JAVA_OPTS%. Elsewhere it becomes JAVA_OPTS="<options> $JAVA_OPTS"
   * followed by export JAVA_OPTS, and every line ends with LINE_SEPARATOR.
   */
  @NotNull
  final String getEnvVarLine(String varName) {
    if (Platform.WINDOWS) {
      @NotNull final String r = ("set " + varName + "=" + getJvmOptionsValue() + " %" + varName + "%" + LINE_SEPARATOR);
      if (r != null) {
        return r;
      }
    } else {
      @NotNull final String r = (varName + "=\"" + getJvmOptionsValue() + " $" + varName + "\"" + LINE_SEPARATOR + "export " + varName + LINE_SEPARATOR);
      if (r != null) {
        return r;
      }
    }
    throw new IllegalStateException("Method must not return null");
  }

  @NotNull
  static String getYjpFileName(@NotNull String f) {
    if (f == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    @NotNull final String r = (FileUtils.getNameWithoutExtension(f) + "_yjp" + FileUtils.getExtension(f));
    if (r == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return r;
  }

  /**
   * Throws NullPointerException when the generator was built without a description, as the
   * placeholder scripts are; line breaks in the label text become spaces.
   */
  @NotNull
  public String getDescription2() {
    @NotNull final String r = (Objects.requireNonNull(description).getText().replace('\n', ' '));
    if (r == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return r;
  }
}
