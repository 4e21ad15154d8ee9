/*
 * Patches either a startup script or a domain-mode domain.xml, choosing the path by the .xml
 * extension in patchFile, getOutputFile and getSuccessMessage. Scripts are left to the text-based
 * base class, with rewriteLine overridden to splice the JVM options after a java launcher prefix.
 * For domain.xml, configureDomain walks server-groups, server-group and jvm elements. It drops
 * option entries that are empty, adds one option per jvm built by buildOptionValue, and writes the
 * document beside the original.
 */
package com.alvero.appserver;

import com.alvero.AgentSettings;
import com.alvero.agent.CommandLineBuilder;
import com.alvero.util2.Checks;
import com.alvero.util2.ElementIterator;
import com.alvero.support.FileUtils;
import com.alvero.support.StringUtils;
import com.alvero.util2.TextUtil;
import com.alvero.support.XmlUtils;

import java.io.File;
import java.util.ArrayList;

import javax.swing.filechooser.FileFilter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class JBossConfig extends TextScriptGenerator {

  /**
   * Picked once per platform at class load. Each prefix ends with a space, so the launcher must be
   * followed by more text, and the first match in array order wins.
   */
  private static final String[] JAVA_COMMAND_PREFIXES =
      AgentSettings.IS_WINDOWS
      ? new String[]{"java ", "\"%JAVA%\" "}
      : new String[]{"java ", "exec \"$JAVA\" ", "\"$JAVA\" ", "eval \\\"$JAVA\\\" "};

  public JBossConfig() {
    // replace covers both hint lines, turning their slashes into the platform separator, before
    // the final period is appended.
    super(
        "JBoss standalone mode startup script or domain mode configuration file{J}",
        ("Startup script is usually <JBOSS_HOME>/bin/" +
        (AgentSettings.IS_WINDOWS ? "*.bat" : "*.sh") +
        ".\n" +
        "Domain mode configuration file is usually <JBOSS_HOME>/domain/configuration/domain.xml")
            .replace('/', File.separatorChar) +
        "."
        );
  }

  @Override
  @NotNull
  public ServerType getServerType() {
    ServerType serverType = ServerType.JBOSS;
    if (serverType == null)
      throw new IllegalStateException("Method must not return null");
    return serverType;
  }

  @Override
  @NotNull
  public String getAppName() {
    return "JBoss";
  }

  @Override
  @NotNull
  public File getOutputFile(@NotNull File configFile) {
    if (configFile == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    // XML output is a sibling named by getYjpFileName; scripts keep whatever name the base class
    // picks.
    if (FileUtils.hasExtension(configFile, ".xml"))
      return new File(configFile.getParentFile(), getYjpFileName(configFile.getName()));
    File result = super.getOutputFile(configFile);
    if (result == null)
      throw new IllegalStateException("Method must not return null");
    return result;
  }

  @Override
  @NotNull
  public String getSuccessMessage(@NotNull File configFile) {
    String msg;
    if (configFile == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");

    if (FileUtils.hasExtension(configFile, ".xml")) {
      String fileName = configFile.getName();
      msg = "A new config file is created:\n" +
            "\n" +
            configFile.getParentFile().getAbsolutePath() +
            File.separator +
            getYjpFileName(fileName) +
            "\n" +
            "\nTo profile the server:" +
            "\n" +
            "\n1) [Recommended] Backup original '" + fileName + "'" +
            "\n2) Rename '" + getYjpFileName(fileName) + "' to '" + fileName + "'" +
            "\n3) Start the server";
    } else {
      msg = super.getSuccessMessage(configFile);
    }
    if (msg == null)
      throw new IllegalStateException("Method must not return null");
    return msg;
  }

  @Override
  @NotNull
  public FileFilter getFileFilter() {
    return new FileFilter() {
      @Override
      public boolean accept(@NotNull File pathname) {
        if (pathname == null)
          throw new IllegalArgumentException("Parameter 1 must not be null");
        // Directories pass for navigation. Files match the standalone or run script with this
        // platform's extension, or domain.xml, all ignoring case.
        return pathname.isDirectory() ||
               pathname.getName().equalsIgnoreCase(AgentSettings.IS_WINDOWS ? "standalone.bat" : "standalone.sh") ||
               pathname.getName().equalsIgnoreCase(AgentSettings.IS_WINDOWS ? "run.bat" : "run.sh") ||
               pathname.getName().equalsIgnoreCase("domain.xml");
      }

      @Override
      @NotNull
      public String getDescription() {
        return AgentSettings.IS_WINDOWS ? "JBoss startup script (standalone.bat, run.bat), domain.xml" : "JBoss startup script (standalone.sh, run.sh), domain.xml";
      }
    };
  }

  @Override
  public boolean patchFile(@NotNull File configFile) {
    if (configFile == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    return FileUtils.hasExtension(configFile, ".xml") ? configureDomain(configFile) : super.patchFile(configFile);
  }

  @NotNull
  String buildOptionValue(@NotNull String domainName) {
    if (domainName == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    // The group name and application name are combined, sanitized and stored as the app_name
    // option in the agentOptions field, so the joinOptions call just below includes it.
    String appName = StringUtils.combine(domainName, getAppName());
    appName = TextUtil.sanitize(appName);
    agentOptions.putOption("app_name=" + appName);
    String commandLine = CommandLineBuilder.buildAgentOption(CommandLineBuilder.getAgentPath(settings), agentOptions.joinOptions());
    if (commandLine == null)
      throw new IllegalStateException("Method must not return null");
    return commandLine;
  }

  // Inserts the JVM options right after the java launcher prefix, keeping the line's indentation
  @Override
  @Nullable
  String rewriteLine(@NotNull String line) {
    if (line == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    String trimmed = line.trim();
    for (String prefix : JAVA_COMMAND_PREFIXES) {
      if (trimmed.startsWith(prefix)) {
        // Matching uses the trimmed line; because each prefix starts with a non-space, indexOf on
        // the raw line returns the indentation width.
        int i = line.indexOf(prefix);
        if (i == -1)
          Checks.fail();
        // Example: '  java -cp x Main' gives i 2 and a prefix length of 5, producing '  java ', a
        // space, the quoted options, a space, then '-cp x Main'.
        return line.substring(0, i + prefix.length()) + " " + StringUtils.quoteArgument(getJvmOptionsValue()) + " " + line.substring(i + prefix.length());
      }
    }
    return null;
  }

  private boolean configureDomain(@NotNull File configFile) {
    if (configFile == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    String fileName = configFile.getName();
    Document document = XmlUtils.parseFile(configFile);
    Element root = document.getDocumentElement();
    // A document whose root is not domain is left alone and reported as not patched.
    if (root == null || !"domain".equals(root.getTagName()))
      return false;
    boolean patched = false;
    for (Element serverGroups : new ElementIterator(root, "server-groups")) {
      for (Element serverGroup : new ElementIterator(serverGroups, "server-group")) {
        String groupName = StringUtils.normalize(serverGroup.getAttribute("name"));
        for (Element jvm : new ElementIterator(serverGroup, "jvm")) {
          // Every jvm-options child of this jvm is cleaned, not only the first, before findChild
          // picks one for the new option.
          for (Element jvmOptions : new ElementIterator(jvm, "jvm-options"))
            removeEmptyOptions(jvmOptions);
          Element jvmOptions = XmlUtils.findChild(jvm, "jvm-options");
          if (jvmOptions == null) {
            jvmOptions = document.createElement("jvm-options");
            // A fresh iterator over the children of jvm makes insertChild place the new
            // jvm-options before its first element, or append it when there is none.
            insertChild(new ElementIterator(jvm), jvm, jvmOptions);
          }
          Element option = document.createElement("option");
          String value = buildOptionValue(groupName);
          option.setAttribute("value", value);
          insertChild(new ElementIterator(jvmOptions, "option"), jvmOptions, option);
          patched = true;
        }
      }
    }
    // With no jvm element anywhere, nothing is written and false is returned.
    if (!patched)
      return false;
    String patchedFileName = getYjpFileName(fileName);
    File patchedFile = new File(configFile.getParentFile(), patchedFileName);
    XmlUtils.writeDocument(document, patchedFile);
    return true;
  }

  private static void removeEmptyOptions(@NotNull Element jvmOptions) {
    if (jvmOptions == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    // Matches are collected first and removed afterwards, so the child list does not change while
    // the iterator walks it.
    ArrayList<Element> toRemove = new ArrayList<Element>();
    for (Element option : new ElementIterator(jvmOptions, "option")) {
      String optionValue = option.getAttribute("value");
      // An option is dropped when its value is null, or when only whitespace remains after
      // stripAgentPath.
      if (optionValue == null || AgentOptions.stripAgentPath(optionValue).trim().isEmpty())
        toRemove.add(option);
    }
    for (Element option : toRemove)
      jvmOptions.removeChild(option);
  }

  public static void insertChild(@NotNull ElementIterator nextElement, @NotNull Element parent, Element child) {
    if (nextElement == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    if (parent == null)
      throw new IllegalArgumentException("Parameter 2 must not be null");
    // peek yields the element hasNext reported without consuming it, so the child lands right
    // before it; otherwise it goes at the end.
    if (nextElement.hasNext())
      parent.insertBefore(child, nextElement.peek());
    else
      parent.appendChild(child);
  }

}
