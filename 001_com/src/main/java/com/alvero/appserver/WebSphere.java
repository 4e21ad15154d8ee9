/*
 * Patches a WebSphere server.xml by appending the profiler's JVM options to the
 * genericJvmArguments attribute of the jvmEntries element under processDefinitions. patchFile
 * parses the file, edits the tree and writes it to a sibling file named by buildConfigFileName,
 * leaving the original alone. getSuccessMessage then tells the user to swap the new file in.
 */
package com.alvero.appserver;

import com.alvero.annotations.NotNull;
import com.alvero.support.XmlUtils;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import lombok.SneakyThrows;

/**
 * WebSphere application profile.
 *
 */
public final class WebSphere extends ConfigProfile {
  private static final String SERVER_XML_NAME = "server.xml";
  private static final String JVM_ARGS_ATTRIBUTE = "genericJvmArguments";

  public WebSphere() {
    super(
      "Server configuration file" + "{c}",
      "Usually <WAS_HOME>/profiles/<APP_SERVER_NAME>/config/cells/<CELL_NAME>\n".replace('/', File.separatorChar) +
        "  /nodes/<NODE_NAME>/servers/<SERVER_NAME>/".replace('/', File.separatorChar) +
        SERVER_XML_NAME
    );
  }

  @Override
  public @NotNull ServerType getServerType() {
    ServerType $ = ServerType.WEBSPHERE;

    if ($ == null) {
      throw new IllegalStateException("Method must not return null");
    }

    return $;
  }

  @Override
  public @NotNull FileFilter getFileFilter() {
    return new FileFilter() {
      @Override
      public boolean accept(@NotNull File f) {
        if (f == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        // Directories pass for browsing; among files, only those named server.xml, in any case,
        // are accepted.
        return f.isDirectory() || f.getName().equalsIgnoreCase("server.xml");
      }

      @Override
      public @NotNull String getDescription() {
        return "Server configuration file (server.xml)";
      }
    };
  }

  @Override
  public @NotNull String getSuccessMessage(@NotNull File file) {
    if (file == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    String configName = file.getName();

    String message = "A new config file is created:\n\n" +
      file.getParentFile().getAbsolutePath() + File.separator + buildConfigFileName(configName) + "\n\n" +
      "To profile the server:\n\n" +
      "1) [Recommended] Backup original '" + configName + "'\n" +
      "2) Rename '" + buildConfigFileName(configName) + "' to '" + configName + "'\n" +
      "3) Start IBM WebSphere Application Server";

    if (message == null) {
      throw new IllegalStateException("Method must not return null");
    }

    return message;
  }

  @SneakyThrows
  @Override
  public boolean patchFile(@NotNull File configFile) {
    if (configFile == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    Document document = XmlUtils.parseFile(configFile);
    Element processDefinitions = XmlUtils.findChild(document.getDocumentElement(), "processDefinitions");

    // A file without processDefinitions under its root is refused with false, and nothing is
    // written.
    if (processDefinitions == null) {
      return false;
    }

    Element jvmEntries = XmlUtils.findChild(processDefinitions, "jvmEntries");

    if (jvmEntries == null) {
      // A missing jvmEntries is created empty at the end of processDefinitions, so the options
      // have somewhere to go.
      jvmEntries = document.createElement("jvmEntries");
      processDefinitions.appendChild(jvmEntries);
    }

    // A missing attribute reads as an empty string, which selects the plain options below.
    String attrValue = FileUtils.normalize(jvmEntries.getAttribute(JVM_ARGS_ATTRIBUTE));
    String appendText = getJvmOptions();

    // Existing arguments are kept, and the options follow after a space: "-Xmx512m" becomes
    // "-Xmx512m " followed by the options.
    jvmEntries.setAttribute(JVM_ARGS_ATTRIBUTE, attrValue.isEmpty() ? appendText : attrValue + " " + appendText);

    String configFileName = buildConfigFileName(configFile.getName());
    XmlUtils.writeFile(document, new File(configFile.getParentFile(), configFileName));

    return true;
  }

  @NotNull
  @Override
  String getAppName() {
    return "WebSphere";
  }
}
