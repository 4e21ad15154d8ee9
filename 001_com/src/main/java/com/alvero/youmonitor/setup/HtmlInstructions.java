/*
 * Fills an HTML instructions template with the stylesheet, the repository path and one agent
 * option per supported architecture. It then writes the page to a temporary file and opens it. The
 * template has separate sections for one agent and for two agents. Markers around them are
 * replaced either with nothing or with HTML comment delimiters, so only the section that matches
 * the architecture count stays visible.
 */
package com.alvero.youmonitor.setup;

import com.alvero.agentpath.CommandBuilder;
import com.alvero.annotations.NotNull;
import com.alvero.appserver.FileUtils;
import com.alvero.resource.ResourceOpener;
import com.alvero.support.CpuArch;
import com.alvero.support.Strings;
import com.alvero.support.WrappingException;
import com.alvero.ui.ActionManager;

import java.io.File;
import java.io.IOException;

final class HtmlInstructions extends InstructionsBase {
  private static final String AGENT_PLACEHOLDER = "_A_";
  private static final String AGENT_32_PLACEHOLDER = "_A_32_";
  private static final String AGENT_64_PLACEHOLDER = "_A_64_";
  /**
   * These three markers bracket the two template sections, and each one is replaced with an empty
   * string or with one of the comment delimiters below.
   */
  private static final String ONE_AGENT_PLACEHOLDER = "_ONE_AGENT_";
  private static final String TWO_AGENTS_PLACEHOLDER = "_TWO_AGENTS_";
  private static final String END_AGENTS_PLACEHOLDER = "_END_AGENTS_";
  private static final String COMMENT_OPEN = "<!-- ";
  private static final String COMMENT_CLOSE = " -->";

  @NotNull
  private final String templatePath;

  public HtmlInstructions(@NotNull ResourceOpener opener, @NotNull String templatePath) {
    super(opener);

    this.templatePath = templatePath;
  }

  @NotNull
  private String agentOptionFor(@NotNull String repoPath, @NotNull CpuArch arch) {
    FileUtils options = new FileUtils();
    options.addOption("repository=" + repoPath);
    return CommandBuilder.buildAgentOption(AgentInstaller.resolveAgentPath(arch), options.toOptionString());
  }

  @Override
  public void writeInstructions(@NotNull final String repositoryPath) {
    try {
      String content = loadResource(templatePath);
      CpuArch[] arches = CommandBuilder.getSupportedArchitectures();
      String temp;
      // For one architecture: _ONE_AGENT_ becomes empty, and the text from _TWO_AGENTS_ to
      // _END_AGENTS_ sits between "<!-- " and " -->", so only the single-agent section shows.
      if (arches.length == 1) {
        temp = Strings.replacePlaceholders(content,
            CSS_PLACEHOLDER, loadResource("/youmonitor/templates/style.css"),
            AGENT_PLACEHOLDER, agentOptionFor(repositoryPath, arches[0]),
            REPOSITORY_PATH_PLACEHOLDER, repositoryPath,
            ONE_AGENT_PLACEHOLDER, "",
            TWO_AGENTS_PLACEHOLDER, COMMENT_OPEN,
            END_AGENTS_PLACEHOLDER, COMMENT_CLOSE
        );
      } else if (arches.length == 2) {
        // For two architectures the comment runs from _ONE_AGENT_ to _TWO_AGENTS_ and hides the
        // single-agent section; arches[0] fills the 64-bit slot and arches[1] the 32-bit slot.
        temp = Strings.replacePlaceholders(content,
            CSS_PLACEHOLDER, loadResource("/youmonitor/templates/style.css"),
            AGENT_32_PLACEHOLDER, agentOptionFor(repositoryPath, arches[1]),
            AGENT_64_PLACEHOLDER, agentOptionFor(repositoryPath, arches[0]),
            REPOSITORY_PATH_PLACEHOLDER, repositoryPath,
            ONE_AGENT_PLACEHOLDER, COMMENT_OPEN,
            TWO_AGENTS_PLACEHOLDER, COMMENT_CLOSE,
            END_AGENTS_PLACEHOLDER, ""
        );
      } else {
        // Any architecture count other than one or two ends here, before a file is written.
        throw new RuntimeException("Unsupported platform");
      }

      File html = com.alvero.support.FileUtils.createTempFile("youmonitor_instructions_", ".html");
      com.alvero.support.FileUtils.writeText(html, temp);
      ActionManager.openFile(html);
    } catch (IOException e) {
      // I/O failures from loading, writing or opening the page leave this method unchecked, as
      // WrappingException.
      throw new WrappingException(e);
    }
  }
}
