/*
 * Base profile for servers configured through a server.xml file, where integration writes a
 * separate JVM options file beside the chosen server.xml instead of editing it. getFileFilter lets
 * a file chooser show only directories and server.xml. patchFile takes any jvm.options in the same
 * directory, passes it through FileUtils.stripAgentPath, appends getJvmOptions and writes the
 * result under the name buildConfigFileName returns. getSuccessMessage reports that same name and
 * tells the user to rename it over jvm.options.
 */
package com.alvero.appserver;

import com.alvero.ProfilerConfig;
import com.alvero.annotations.NotNull;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import lombok.SneakyThrows;

public abstract class ServerProfile extends ConfigProfile {

  private static final String SERVER_XML_FILE = "server.xml";
  private static final String JVM_OPTIONS_FILE = "jvm.options";

  public ServerProfile() {
    // Separators are converted to the platform's, so on Windows the hint reads "Usually
    // <WLP_USER_DIR>\servers\<SERVER_NAME>\server.xml".
    super("Servers' server.xml location{l}", "Usually <WLP_USER_DIR>/servers/<SERVER_NAME>/".replace('/', File.separatorChar) + SERVER_XML_FILE);
  }

  @Override
  public @NotNull FileFilter getFileFilter() {
    return new FileFilter() {
      @Override
      public boolean accept(final @NotNull File f) {
        if (f == null) {
          throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        {
          // Directories are accepted so the user can browse; the name match ignores case, so
          // "Server.XML" also passes.
          return f.isDirectory() ||
              f.getName().equalsIgnoreCase(SERVER_XML_FILE);

        }
      }

      @Override
      public @NotNull String getDescription() {
        return "Server configuration file (" + SERVER_XML_FILE + ")";
      }
    };
  }

  @Override
  public @NotNull String getSuccessMessage(final @NotNull File file) {
    if (file == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    {
      File parent = file.getParentFile();

      // getName yields just "jvm.options"; it goes through the same buildConfigFileName call as
      // patchFile, so the message names the file that was written.
      String baseOutputName = new File(parent, JVM_OPTIONS_FILE).getName();
      String outputName = buildConfigFileName(baseOutputName);
      String ret = "A new file with JVM options is created:\n" +
          "\n" +
          parent.getAbsolutePath() + File.separator + outputName + "\n" +
          "\n" +
          "To profile the server:\n" +
          "\n" +
          "1) [Recommended] Backup original '" + baseOutputName + "' if it exist\n" +
            "2) Rename '" + outputName + "' to '" + baseOutputName + "'\n" +
            "3) Restart the server to enable changes";
      if (ret == null) {
        throw new IllegalStateException("Method must not return null");
      } else {
        return ret;
      }
    }
  }

  /**
   * SneakyThrows lets checked exceptions from reading or writing escape without a throws clause;
   * integrateServer catches IOException from this call.
   */
  @SneakyThrows
  @Override
  public boolean patchFile(final @NotNull File file) {
    if (file == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    {
      File parent = file.getParentFile();
      File jvmFile = new File(parent, JVM_OPTIONS_FILE);

      StringBuilder buf = new StringBuilder();

      // Keep the existing options, then append the agent's
      if (jvmFile.exists()) {
        String data = FileUtils.stripAgentPath(com.alvero.support.FileUtils.readText(jvmFile)).trim();
        buf.append(data);
      }

      // A separator is added only when the kept content is non-empty after trimming, so a missing
      // or blank jvm.options gives no leading blank line.
      if (buf.length() != 0) {
        buf.append(ProfilerConfig.lineSeparator);
      }

      buf.append(this.getJvmOptions());

      {
        String fileName = buildConfigFileName(jvmFile.getName());
        File outputFile = new File(parent, fileName);
        String xml = buf.toString();
        com.alvero.support.FileUtils.writeText(outputFile, xml);
        // This is the only exit from the method, so it never returns false; failures surface only
        // as exceptions.
        return true;
      }
    }
  }

}
