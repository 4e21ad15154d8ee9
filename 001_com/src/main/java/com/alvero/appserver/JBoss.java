/*
 * Adds the profiler's JVM options to a JBoss server by one of two routes, chosen by the file's
 * .xml extension. A startup script goes to the superclass's patchFile, and rewriteLine, an
 * override, splices the quoted options after the java command on a line. A domain.xml is parsed
 * instead, and injectDomainOptions gives each jvm of each server group an option element built by
 * buildOptionValue, with an app_name taken from the group's name. getOutputFile and
 * getSuccessMessage follow the same split, so the reported file matches the written one.
 */
package com.alvero.appserver;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.agentpath.CommandBuilder;
import com.alvero.support.StringUtils;
import com.alvero.support.TextUtils;
import com.alvero.support.XmlChildIterator;
import com.alvero.support.XmlUtils;
import com.alvero.ProfilerConfig;

import java.io.File;
import java.util.ArrayList;

import javax.swing.filechooser.FileFilter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * JBoss application profile.
 *
 */
public final class JBoss extends ScriptProfile {
  /**
   * The array is chosen once when the class loads. Windows scripts start java plainly or through
   * %JAVA%, while Unix ones may also use exec, a quoted $JAVA, or eval with escaped quotes. Each
   * entry ends in a space, and the first entry that matches wins.
   */
  private static final String[] JAVA_COMMAND_PREFIXES =
    ProfilerConfig.isWindows ?
      new String[]{
        "java ",
        "\"%JAVA%\" ",
      }
      :
      new String[]{
        "java ",
        "exec \"$JAVA\" ",
        "\"$JAVA\" ",
        "eval \\\"$JAVA\\\" ",
      };

  public JBoss() {
    super(
      "JBoss standalone mode startup script or domain mode configuration file" + "{J}",
      (
        "Startup script is usually <JBOSS_HOME>/bin/" + (ProfilerConfig.isWindows ? "*.bat" : "*.sh") +
          ".\nDomain mode configuration file is usually <JBOSS_HOME>/domain/configuration/domain.xml"
      ).replace('/', File.separatorChar) + "."
    );
  }

  @Override
  public @NotNull ServerType getServerType() {
    ServerType $ = ServerType.JBOSS;

    if ($ == null) {
      throw new IllegalStateException("Method must not return null");
    }

    return $;
  }

  @Override
  public @NotNull String getAppName() {
    return "JBoss";
  }

  @Override
  public @NotNull File getOutputFile(@NotNull File configFile) {
    if (configFile == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    // A domain.xml output is named here; any other file takes the name the superclass gives.
    if (com.alvero.support.FileUtils.hasExtension(configFile, ".xml")) {
      return new File(configFile.getParentFile(), buildConfigFileName(configFile.getName()));
    }

    File $ = super.getOutputFile(configFile);

    if ($ == null) {
      throw new IllegalStateException("Method must not return null");
    }

    return $;
  }

  @Override
  public @NotNull String getSuccessMessage(@NotNull File configFile) {
    if (configFile == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    if (!com.alvero.support.FileUtils.hasExtension(configFile, ".xml")) {
      // If the script message comes back null, control falls through to the IllegalStateException
      // at the end.
      String $ = super.getSuccessMessage(configFile);

      if ($ != null) {
        return $;
      }
    }
    else {
      String configName = configFile.getName();

      String message = "A new config file is created:\n\n" +
        configFile.getParentFile().getAbsolutePath() + File.separator + buildConfigFileName(configName) + "\n\n" +
        "To profile the server:\n\n" +
        "1) [Recommended] Backup original '" + configName + "'\n" +
        "2) Rename '" + buildConfigFileName(configName) + "' to '" + configName + "'\n" +
        "3) Start the server";

      if (message != null) {
        return message;
      }
    }

    throw new IllegalStateException("Method must not return null");
  }

  @Override
  public @NotNull FileFilter getFileFilter() {
    return new FileFilter() {
      @Override
      public boolean accept(@NotNull File f) {
        if (f == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        // Directories are accepted for browsing. Files must be the standalone or run script with
        // the platform's extension, or domain.xml, ignoring case.
        return f.isDirectory() ||
          f.getName().equalsIgnoreCase(ProfilerConfig.isWindows ? "standalone.bat" : "standalone.sh") ||
          f.getName().equalsIgnoreCase(ProfilerConfig.isWindows ? "run.bat" : "run.sh") ||
          f.getName().equalsIgnoreCase("domain.xml");
      }

      @Override
      public @NotNull String getDescription() {
        return ProfilerConfig.isWindows ?
          "JBoss startup script (standalone.bat, run.bat), domain.xml" :
          "JBoss startup script (standalone.sh, run.sh), domain.xml";
      }
    };
  }

  @Override
  public boolean patchFile(@NotNull File configFile) {
    if (configFile == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    if (com.alvero.support.FileUtils.hasExtension(configFile, ".xml")) {
      return injectDomainOptions(configFile);
    }

    return super.patchFile(configFile);
  }

  @Override
  @Nullable2
  String rewriteLine(@NotNull String command) {
    if (command == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    // Matching uses the trimmed line, so indentation does not matter, but the splice below works
    // on the untouched line to keep that indentation.
    String t = command.trim();

    for (String prefix : JAVA_COMMAND_PREFIXES) {
      if (t.startsWith(prefix)) {
        // Because the trimmed line starts with the prefix, its first occurrence follows the
        // leading whitespace. For "  java -cp a Main", i is 2 and the result is "  java  " plus
        // the quoted options, a space and "-cp a Main".
        int i = Preconditions2.requireNonNegative(command.indexOf(prefix));
        return command.substring(0, i + prefix.length()) + " " + StringUtils.quote(getJvmOptions()) + " " +
          command.substring(i + prefix.length());
      }
    }

    // Null tells the caller that this line holds no recognised java command.
    return null;
  }

  @lombok.SneakyThrows
  private boolean injectDomainOptions(@NotNull File file) {
    if (file == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    String name = file.getName();

    Document doc = XmlUtils.parseFile(file);

    boolean applied = false;
    Element root = doc.getDocumentElement();

    // Only a file whose root element is domain is handled; any other XML returns false and nothing
    // is written.
    if (root != null && "domain".equals(root.getTagName())) {
      for (Element serverGroups : new XmlChildIterator(root, "server-groups")) {
        for (Element serverGroup : new XmlChildIterator(serverGroups, "server-group")) {
          String groupName = StringUtils.orEmpty(serverGroup.getAttribute("name"));

          for (Element jvm : new XmlChildIterator(serverGroup, "jvm")) {
            for (Element jvmOptions : new XmlChildIterator(jvm, "jvm-options")) {
              // Every jvm-options element under this jvm is cleared of option elements whose value
              // is blank.
              removeOptionElements(jvmOptions);
            }

            // The new option goes into the first jvm-options. If there is none, one is created as
            // the jvm's first child element.
            Element $ = XmlUtils.findChild(jvm, "jvm-options");

            if ($ == null) {
              $ = doc.createElement("jvm-options");
              insertOrAppend(new XmlChildIterator(jvm), jvm, $);
            }

            Element oe = doc.createElement("option");
            oe.setAttribute("value", buildOptionValue(groupName));

            insertOrAppend(new XmlChildIterator($, "option"), $, oe);

            applied = true;
          }
        }
      }

      // With no jvm element anywhere under the server groups, nothing was changed, so no output
      // file is written.
      if (!applied) {
        return false;
      }

      String configFileName = buildConfigFileName(name);
      XmlUtils.writeFile(doc, new File(file.getParentFile(), configFileName));

      return true;
    }

    return false;
  }

  @NotNull
  String buildOptionValue(@NotNull String groupName) {
    if (groupName == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    String name = getAppName();
    // The group name passes through substituteAppName with JBoss as the app name, then through
    // sanitize.
    String appName = TextUtils.sanitize(StringUtils.substituteAppName(groupName, name));

    // Each server group gets its own app_name, so a copy of the options is set rather than the shared one.
    FileUtils groupOptions = new FileUtils(options.toOptionString());
    groupOptions.setOption("app_name=" + appName);
    String result = CommandBuilder.buildAgentOption(CommandBuilder.getCachedAgentPath(settings), groupOptions.toOptionString());

    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }

    return result;
  }

  private static void removeOptionElements(@NotNull Element element) {
    if (element == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    ArrayList<Element> toRemove = new ArrayList<Element>();

    for (Element option : new XmlChildIterator(element, "option")) {
      String value = option.getAttribute("value");

      // DOM getAttribute gives an empty string for a missing attribute, so an option with no value
      // is removed as well, along with any value that is blank after FileUtils.normalize and trim.
      if (value == null || FileUtils.normalize(value).trim().isEmpty()) {
        toRemove.add(option);
      }
    }

    for (Element option : toRemove) {
      element.removeChild(option);
    }
  }

  public static void insertOrAppend(
    @NotNull XmlChildIterator existingChildren,
    @NotNull Element parent,
    Element newChild
  ) {
    if (existingChildren == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    if (parent == null) throw new IllegalArgumentException("Parameter 2 must not be null");

    // Only the first child is taken from the iterator, so callers pass a fresh one. The new child
    // is inserted before that child, or appended when there is none.
    if (existingChildren.hasNext()) {
      parent.insertBefore(newChild, existingChildren.nextElement());
    }
    else {
      parent.appendChild(newChild);
    }
  }
}
