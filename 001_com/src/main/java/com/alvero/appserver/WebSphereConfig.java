/*
 * Patches a server.xml by appending the JVM options to the genericJvmArguments attribute of
 * processDefinitions/jvmEntries. The parsed document is then written to a sibling file named by
 * getYjpFileName. The file filter accepts only that file name, and getSuccessMessage lists the
 * backup and rename steps.
 */
package com.alvero.appserver;

import com.alvero.support.XmlUtils;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class WebSphereConfig extends ScriptGenerator {

  private static final String SERVER_XML_NAME = "server.xml";
  private static final String GENERIC_JVM_ARGS_ATTR = "genericJvmArguments";

  public WebSphereConfig() {
    super(
        "Server configuration file{c}",
        "Usually <WAS_HOME>/profiles/<APP_SERVER_NAME>/config/cells/<CELL_NAME>\n".replace('/', File.separatorChar) +
        "  /nodes/<NODE_NAME>/servers/<SERVER_NAME>/".replace('/', File.separatorChar)
        + SERVER_XML_NAME
    );
  }

  @Override
  @NotNull
  public ServerType getServerType() {
    ServerType serverType = ServerType.WEBSPHERE;
    if (serverType == null)
      throw new IllegalStateException("Method must not return null");
    return serverType;
  }

  @Override
  @NotNull
  public FileFilter getFileFilter() {
    return new FileFilter() {
      @Override
      public boolean accept(@NotNull File pathname) {
        if (pathname == null)
          throw new IllegalArgumentException("Parameter 1 must not be null");
        // Directories pass for navigation; files must be named server.xml, ignoring case.
        return pathname.isDirectory() || pathname.getName().equalsIgnoreCase(SERVER_XML_NAME);
      }

      @Override
      @NotNull
      public String getDescription() {
        return "Server configuration file (server.xml)";
      }
    };
  }

  @Override
  @NotNull
  public String getSuccessMessage(@NotNull File configFile) {
    if (configFile == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    String msg;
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
            "\n3) Start IBM WebSphere Application Server";
    if (msg == null)
      throw new IllegalStateException("Method must not return null");
    return msg;
  }

  @Override
  public boolean patchFile(@NotNull File serverXml) {
    if (serverXml == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    Document document = XmlUtils.parseFile(serverXml);
    Element root = document.getDocumentElement();
    // Without processDefinitions under the root, nothing is written and false is returned.
    Element processDefinitions = XmlUtils.findChild(root, "processDefinitions");
    if (processDefinitions == null)
      return false;
    Element jvmEntries = XmlUtils.findChild(processDefinitions, "jvmEntries");
    // A jvmEntries created here has no attribute yet, and under the DOM API a missing attribute
    // reads as an empty string.
    if (jvmEntries == null) {
      jvmEntries = document.createElement("jvmEntries");
      processDefinitions.appendChild(jvmEntries);
    }
    String oldValue = jvmEntries.getAttribute(GENERIC_JVM_ARGS_ATTR);
    String newValue = AgentOptions.stripAgentPath(oldValue);
    String opt = getJvmOptionsValue();
    // Example: an old value of '-Xmx512m' that stripAgentPath leaves as is becomes '-Xmx512m', a
    // space, then the options. An empty value gets only the options, with no leading space.
    newValue = newValue.isEmpty() ? opt : newValue + " " + opt;
    jvmEntries.setAttribute(GENERIC_JVM_ARGS_ATTR, newValue);
    String patchedFileName = getYjpFileName(serverXml.getName());
    File patchedServerXml = new File(serverXml.getParentFile(), patchedFileName);
    // The original file is untouched; only the sibling copy carries the change.
    XmlUtils.writeDocument(document, patchedServerXml);
    return true;
  }

  @Override
  @NotNull
  String getAppName() {
    return "WebSphere";
  }
}
