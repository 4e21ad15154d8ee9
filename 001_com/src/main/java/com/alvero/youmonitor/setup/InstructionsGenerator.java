/*
 * Generates an HTML page of setup instructions for running Ant, Gradle and Maven with the agent
 * attached, writes it to a temporary file and opens it. For each tool, generate calls
 * buildScriptPage, which installs the agents, forms the JVM argument and asks buildScriptText for
 * a batch or shell script. generate then fills those sections and a stylesheet into the main
 * template.
 */
package com.alvero.youmonitor.setup;

import com.alvero.SystemInfo;
import com.alvero.agent.CommandLineBuilder;
import com.alvero.appserver.AgentOptions;
import com.alvero.resource.ResourceLoader;
import com.alvero.ui.WebLauncher;
import com.alvero.util2.AgentSettings;
import com.alvero.support.FileUtils;
import com.alvero.support.StringUtils;
import com.alvero.errors.WrappedException;

import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class InstructionsGenerator extends TemplateGenerator {
  public InstructionsGenerator(@NotNull ResourceLoader client) {
    super(client);
  }

  @Override
  public void generate(@NotNull String repositoryBase) {
    // Each tool gets its own options variable and executable; Ant's empty note means its script
    // has no extra comment line.
    final String antScriptPage = buildScriptPage(repositoryBase, "ANT_OPTS", "ant", "");
    final String gradleScriptPage = buildScriptPage(repositoryBase, "GRADLE_OPTS", "gradle", "change 'gradle' to 'gradlew' if you are using gradle wrapper");
    final String mavenScriptPage = buildScriptPage(repositoryBase, "MAVEN_OPTS", "mvn", "change 'mvn' to 'mvnw' if you are using maven wrapper");

    final String instructions =
      StringUtils.replacePlaceholders(loadTemplate("/youmonitor/templates/standalone.html"),
        CSS_PLACEHOLDER, loadTemplate("/youmonitor/templates/style.css"),
        "__ANT_DESCRIPTION__", antScriptPage,
        "__GRADLE_DESCRIPTION__", gradleScriptPage,
        "__MAVEN_DESCRIPTION__", mavenScriptPage);

    try {
      // A new temporary file is created on every call, and I/O failures are rethrown wrapped as
      // unchecked.
      final File file = FileUtils.createTempFile("youmonitor_instructions_", ".html");
      FileUtils.writeText(file, instructions);
      WebLauncher.openFile(file);
    } catch (final IOException ex) {
      throw new WrappedException(ex);
    }
  }

  @NotNull
  private static String buildScriptText(@Nullable String libraryPath, @NotNull String agentOptions, @NotNull String variable, @NotNull String toolName, @NotNull String additionalInstructions) {
    final String instructions;
    // Notes become script comments, prefixed with ":: " on Windows and "# " on other systems.
    if (additionalInstructions.isEmpty()) {
      instructions = "";
    }
    else {
      instructions = StringUtils.prefixLines(SystemInfo.isWindows ? ":: " : "# ", additionalInstructions);
    }
    // Example on Windows for Gradle with one agent and no library path: "set
    // GRADLE_OPTS=%GRADLE_OPTS% "<arg>"", a blank line, the full-path hint, the wrapper note as a
    // ":: " comment, then "call gradle %*", which passes along every argument. On other systems
    // the script has the same shape but uses export, "$@" and LD_LIBRARY_PATH.
    if (SystemInfo.isWindows) {
      return
          (libraryPath != null ? "set PATH=" + libraryPath + ";%PATH%\n" : "") +
          "set " + variable + "=%" + variable + "% \"" + agentOptions + "\"\n" +
          "\n" +
          ":: change '" + toolName + "' to a full path if needed\n" +
          instructions + "call " + toolName + " %*\n";
    }
    else {
      return
          (libraryPath != null ? "export LD_LIBRARY_PATH=" + libraryPath + ":$LD_LIBRARY_PATH\n" : "") +
          "export " + variable + "=\"$" + variable + " " + agentOptions + "\"\n" +
          "\n" +
          "# change '" + toolName + "' to a full path if needed\n" +
          instructions + toolName + " \"$@\"\n";
    }
  }

  @NotNull
  private String buildScriptPage(@NotNull String repositoryPath, @NotNull String scriptVariable, @NotNull String buildToolName, @NotNull String additionalInstructions) {
    // The only agent option is the repository path, so every tool's script points the agent at the
    // same repository.
    final AgentOptions agentOptions = new AgentOptions();
    agentOptions.addOption("repository=" + repositoryPath);

    final StringBuilder commandLine = new StringBuilder();

    final String libraryPath;
    final AgentSettings[] chain = CommandLineBuilder.getAgents();
    // With a single agent, the installed file is named directly by its path and no library path is
    // needed.
    if (chain.length == 1) {
      final String agentPath = AgentLoader.installAgent(chain[0]);
      commandLine.append(CommandLineBuilder.agentPathArgument(agentPath, agentOptions.joinOptions()));
      libraryPath = null;
    }
    else {
      // several agent libraries: their directories go to the library path and the agent is loaded by name
      final StringBuilder buf = new StringBuilder();
      for (final AgentSettings agent : chain) {
        final String agentPath = AgentLoader.installAgent(agent);
        StringUtils.appendWithSeparator(buf, new File(agentPath).getParent(), File.pathSeparator);
      }
      // The parent directories, joined with the platform path separator, become the PATH or
      // LD_LIBRARY_PATH prefix in the script.
      libraryPath = buf.toString();
      commandLine.append("-agentlib:youmonitor=");
      commandLine.append(agentOptions.joinOptions());
    }
    final String scriptText = buildScriptText(libraryPath, commandLine.toString(), scriptVariable, buildToolName, additionalInstructions);

    final String scriptType = SystemInfo.isWindows ? "batch file" : "shell script";
    final String extension = SystemInfo.isWindows ? "bat" : "sh";
    return StringUtils.replacePlaceholders(loadTemplate("/youmonitor/templates/script.html"),
      REPOSITORY_PATH_PLACEHOLDER, repositoryPath,
      "__SCRIPT_TYPE__", scriptType,
      "__SCRIPT_NAME__", buildToolName,
      "__SCRIPT_EXTENSION__", extension,
      "__SCRIPT_CONTENT__", scriptText);
  }
}
