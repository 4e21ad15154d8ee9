/*
 * Produces an HTML page of setup instructions from a classpath template and opens it. generate
 * loads the template and the style sheet, installs the agent for each platform to build its
 * command-line option, and fills the template's markers. It then writes the result to a temporary
 * file and opens it with WebLauncher.
 */
package com.alvero.youmonitor.setup;

import com.alvero.agent.CommandLineBuilder;
import com.alvero.appserver.AgentOptions;
import com.alvero.resource.ResourceLoader;
import com.alvero.ui.WebLauncher;
import com.alvero.util.AgentPlatform;
import com.alvero.support.FileUtils;
import com.alvero.support.StringUtils;
import com.alvero.errors.WrappedException;

import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

final class InstructionsWriter extends TemplateGenerator {
  private static final String agentMarker = "_A_";
  private static final String agent32Marker = "_A_32_";
  private static final String agent64Marker = "_A_64_";
  private static final String oneAgentMarker = "_ONE_AGENT_";
  private static final String twoAgentsMarker = "_TWO_AGENTS_";
  private static final String endAgentsMarker = "_END_AGENTS_";
  /**
   * Substituted for block markers so that the template's unused agent section becomes an HTML
   * comment.
   */
  private static final String commentOpen = "<!-- ";
  private static final String commentClose = " -->";
  @NotNull private final String templatePath;

  public InstructionsWriter(@NotNull ResourceLoader resourceLoader, @NotNull String path0) {
    super(resourceLoader);
    this.templatePath = path0;
  }

  @NotNull
    private String renderAgentSnippet(@NotNull String path, @NotNull AgentPlatform platform) {
    // May stay in the retry dialog, and throws if the user cancels, which aborts generate.
    String libPath = AgentLoader.installAgent(platform);
    AgentOptions opts = new AgentOptions();
    opts.addOption("repository=" + path);
    String r = CommandLineBuilder.agentPathOption(libPath, opts.joinOptions());
        return r;
  }

  @Override
  public void generate(@NotNull String repositoryPath) {
    try {
      String template = this.loadTemplate(this.templatePath);
      String text;
      AgentPlatform[] agents = CommandLineBuilder.getPlatforms();
      // The unused agent block of the template is commented out
      if (agents.length == 1) {
        // One platform: _ONE_AGENT_ is removed and the text from _TWO_AGENTS_ to _END_AGENTS_ is
        // wrapped in an HTML comment.
        text = StringUtils.replace(
          template,
          "__CSS__", this.loadTemplate("/youmonitor/templates/style.css"),
          "_A_", this.renderAgentSnippet(repositoryPath, agents[0]),
          "__REPOSITORY_PATH__", repositoryPath,
          "_ONE_AGENT_", "",
          "_TWO_AGENTS_", commentOpen,
          "_END_AGENTS_", commentClose
        );
      }
      else {
        // Two platforms: agents[1] fills the 32-bit marker and agents[0] fills the 64-bit one, and
        // the block from _ONE_AGENT_ to _TWO_AGENTS_ is commented out; any other platform count
        // throws.
        if (agents.length != 2) { throw new RuntimeException("Unsupported platform"); }
        text = StringUtils.replace(
          template,
          "__CSS__", this.loadTemplate("/youmonitor/templates/style.css"),
          "_A_32_", this.renderAgentSnippet(repositoryPath, agents[1]),
          "_A_64_", this.renderAgentSnippet(repositoryPath, agents[0]),
          "__REPOSITORY_PATH__", repositoryPath,
          "_ONE_AGENT_", commentOpen,
          "_TWO_AGENTS_", commentClose,
          "_END_AGENTS_", ""
        );
      }

      File file = FileUtils.createTempFile("youmonitor_instructions_", ".html");
      FileUtils.writeText(file, text);
      WebLauncher.openFile(file);
    }
    catch (IOException e) {
      // The checked IOException is rethrown wrapped, because generate declares no checked
      // exceptions.
      throw new WrappedException((Throwable)e);
    }
  }
}
