/*
 * Produces one HTML page of launch-script instructions for Ant, Gradle and Maven. For each tool,
 * buildScriptPage builds the agent option and wraps it in a batch or shell snippet. The snippet
 * appends the option to the tool's options variable and runs the tool, and the result fills the
 * script.html template. The three fragments then go into standalone.html with the stylesheet, and
 * the page is written to a temporary file that is opened.
 */
package com.alvero.youmonitor.setup;

import com.alvero.ui.ActionManager;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.agentpath.CommandBuilder;
import com.alvero.appserver.FileUtils;
import com.alvero.resource.ResourceOpener;
import com.alvero.support.CpuArch;
import com.alvero.support.Strings;
import com.alvero.support.WrappingException;
import com.alvero.ProfilerConfig;

import java.io.File;
import java.io.IOException;

class ScriptInstructions extends InstructionsBase {
  public ScriptInstructions(@NotNull ResourceOpener opener) {
    super(opener);
  }

  @Override
  public void writeInstructions(@NotNull final String repositoryPath) {
    // Each buildScriptPage call resolves the agent paths again, so a failing agent install can
    // bring up the retry dialog once per tool.
    final String antContent = buildScriptPage(repositoryPath,
        "ANT_OPTS",
        "ant",
        "");

    final String gradleContent = buildScriptPage(repositoryPath,
        "GRADLE_OPTS",
        "gradle",
        "change 'gradle' to 'gradlew' if you are using gradle wrapper");

    final String mavenContent = buildScriptPage(repositoryPath,
        "MAVEN_OPTS",
        "mvn",
        "change 'mvn' to 'mvnw' if you are using maven wrapper");

    String html = loadResource("/youmonitor/templates/standalone.html");
    html = Strings.replacePlaceholders(html,
        CSS_PLACEHOLDER, loadResource("/youmonitor/templates/style.css"),
        "__ANT_DESCRIPTION__", antContent,
        "__GRADLE_DESCRIPTION__", gradleContent,
        "__MAVEN_DESCRIPTION__", mavenContent
    );

    try {
      File html2 = com.alvero.support.FileUtils.createTempFile("youmonitor_instructions_", ".html");
      com.alvero.support.FileUtils.writeText(html2, html);
      ActionManager.openFile(html2);
    } catch (IOException e) {
      throw new WrappingException(e);
    }
  }

  @NotNull
  private static String buildScriptSnippet(
      @Nullable String libPath,
      @NotNull String optValue,
      @NotNull String optionsName,
      @NotNull String scriptName,
      @NotNull String scriptHint
  ) {
    String hintComment;

    if (scriptHint.isEmpty()) {
      hintComment = "";
    } else {
      String comment = ProfilerConfig.isWindows ? ":: " : "# ";
      hintComment = Strings.prefixLines(comment, scriptHint);
    }

    String result;

    if (ProfilerConfig.isWindows) {
      String addToPath = "";
      if (libPath != null) {
        addToPath = "set PATH=" + libPath + ";%PATH%\n";
      }

      // On Windows the option is quoted on its own after the existing value. For example,
      // MAVEN_OPTS and mvn give set MAVEN_OPTS=%MAVEN_OPTS% "<option>" and then call mvn %*.
      result = ""
          + addToPath

          + "set " + optionsName + "=%" + optionsName + "% \"" + optValue + "\"\n"
          + "\n"
          + ":: change '" + scriptName + "' to a full path if needed\n"
          + hintComment + "call " + scriptName + " %*\n";
    } else {
      String addToPath = "";

      if (libPath != null) {
        addToPath = "export LD_LIBRARY_PATH=" + libPath + ":$LD_LIBRARY_PATH" + "\n";
      }

      // Here the old value and the option share one pair of quotes. For example, MAVEN_OPTS and
      // mvn give export MAVEN_OPTS="$MAVEN_OPTS <option>" and then mvn "$@".
      result = ""
          + addToPath

          + "export " + optionsName + "=" + "\"$" + optionsName + " " + optValue + "\"\n"
          + "\n"
          + "# change '" + scriptName + "' to a full path if needed" + "\n"
          + hintComment + scriptName + " " + "\"$@\"" + "\n";
    }

    return result;
  }

  @NotNull
  private String buildScriptPage(
      @NotNull String repoPath,
      @NotNull String optName,
      @NotNull String scriptName,
      @NotNull String scriptHint
  ) {
    FileUtils options = new FileUtils();
    options.addOption("repository=" + repoPath);

    StringBuilder optBuilder = new StringBuilder();
    String libPath = null;
    CpuArch[] arches = CommandBuilder.getSupportedArchitectures();

    if (arches.length == 1) {
      optBuilder.append(CommandBuilder.buildAgentOption(AgentInstaller.resolveAgentPath(arches[0]), options.toOptionString()));
    } else {
      // When the shell launches a native process (such as java),
      // the directories of all agent libraries must be on the library path
      StringBuilder ldLibPath = new StringBuilder();
      for (CpuArch arch : arches) {
        String libDir = new File(AgentInstaller.resolveAgentPath(arch)).getParent();
        Strings.appendWithSeparator(ldLibPath, libDir, File.pathSeparator);
      }
      libPath = ldLibPath.toString();

      optBuilder.append("-agentlib:youmonitor=").append(options.toOptionString());
    }

    String script = buildScriptSnippet(libPath, optBuilder.toString(), optName, scriptName, scriptHint);

    // The script type and extension follow the operating system the profiler runs on, the same
    // check that chose the snippet syntax.
    String scriptType = ProfilerConfig.isWindows ? "batch file" : "shell script";
    String scriptExt = ProfilerConfig.isWindows ? "bat" : "sh";

    String template = loadResource("/youmonitor/templates/script.html");

    template = Strings.replacePlaceholders(template,
        REPOSITORY_PATH_PLACEHOLDER, repoPath,
        "__SCRIPT_TYPE__", scriptType,
        "__SCRIPT_NAME__", scriptName,
        "__SCRIPT_EXTENSION__", scriptExt,
        "__SCRIPT_CONTENT__", script
    );

    return template;
  }
}
