/*
 * Patches a GlassFish domain.xml so the server starts with the profiler's JVM options. patchFile
 * reads the file as text and blanks out comments with stripComments, so its searches skip
 * commented-out markup. It then cuts out any existing profiler element and puts a new block from
 * buildProfilerBlock just before the first <jvm-options> tag. The result goes to a separate file,
 * named by buildConfigFileName, beside the original, and getSuccessMessage tells the user to swap
 * it in. Failures leave patchFile as exceptions, never as a false return.
 */
package com.alvero.appserver;

import com.alvero.annotations.NotNull;
import com.alvero.lexer.CommentLexer;

import java.io.CharArrayReader;
import java.io.File;
import java.io.IOException;

import javax.swing.filechooser.FileFilter;

/**
 * GlassFish application profile.
 *
 */
public final class GlassFish extends ConfigProfile {
  private static final String DOMAIN_XML_NAME = "domain.xml";

  public GlassFish() {
    super(
      "Domain configuration file" + "{c}",
      "Usually <SERVER_HOME>/domains/<DOMAIN_NAME>/config/".replace('/', File.separatorChar) + DOMAIN_XML_NAME
    );
  }

  @Override
  public @NotNull ServerType getServerType() {
    ServerType $ = ServerType.GLASSFISH;

    if ($ == null) {
      throw new IllegalStateException("Method must not return null");
    }

    return $;
  }

  @Override
  @NotNull String getAppName() {
    return "GlassFish";
  }

  @Override
  public @NotNull FileFilter getFileFilter() {
    return new FileFilter() {
      @Override
      public boolean accept(@NotNull File f) {
        if (f == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        // Directories pass so the user can browse into them; among files, only a name equal to
        // domain.xml, ignoring case, is accepted.
        return f.isDirectory() || f.getName().equalsIgnoreCase(DOMAIN_XML_NAME);
      }

      @Override
      public @NotNull String getDescription() {
        return "Domain configuration file (" + DOMAIN_XML_NAME + ")";
      }
    };
  }

  @Override
  public boolean patchFile(@NotNull File configFile) {
    try {
      if (configFile == null) throw new IllegalArgumentException("Parameter 1 must not be null");

      String contents = com.alvero.support.FileUtils.readText(configFile);

      {
        String strippedContents = stripComments(contents);
        // Because the search runs on the comment-blanked copy, a <profiler inside a comment is
        // ignored, and since blanking keeps every character position, the index also points into
        // contents.
        int profilerBlockStart = strippedContents.indexOf("<profiler");

        // Removes an existing profiler block first so that repeated runs do not stack blocks. It
        // ends at the "/>" of a self-closing tag, else at the first "</profiler>" after the start;
        // with neither, the file counts as unparsable.
        if (profilerBlockStart != -1) {
          int tagEnd = strippedContents.indexOf('>', profilerBlockStart);
          // A '/' just before the first '>' marks a self-closing tag, as in <profiler
          // enabled="true"/>, so -1 skips the search for </profiler> and sends the code to the
          // "/>" branch.
          int profilerBlockEnd = tagEnd != -1 && strippedContents.charAt(tagEnd - 1) == '/' ? -1
            : strippedContents.indexOf("</profiler>", profilerBlockStart);
          int blockEndTagLength;

          if (profilerBlockEnd != -1) {
            blockEndTagLength = "</profiler>".length();
          }
          else {
            profilerBlockEnd = strippedContents.indexOf("/>", profilerBlockStart);
            if (profilerBlockEnd == -1) {
              throw new IOException("Failed to parse " + configFile);
            }
            blockEndTagLength = "/>".length();
          }

          // Both cuts apply indexes from the stripped copy to the real text. The copy is stripped
          // again because removing the block shifts every later position.
          contents = contents.substring(0, profilerBlockStart) + contents.substring(profilerBlockEnd + blockEndTagLength);
          strippedContents = stripComments(contents);
        }

        int jvmOptionsStart = strippedContents.indexOf("<jvm-options>");

        if (jvmOptionsStart == -1) {
          throw new IOException("Failed to parse " + configFile);
        }

        String newContents = contents.substring(0, jvmOptionsStart) +
          buildProfilerBlock() +
          contents.substring(jvmOptionsStart);

        // The chosen file is left as it is; the output sits in the same directory under the name
        // from buildConfigFileName.
        com.alvero.support.FileUtils.writeText(new File(configFile.getParent() + File.separator + buildConfigFileName(configFile.getName())),
          newContents);

        return true;
      }
    } catch (Throwable e) {
      // Checked exceptions such as the IOException above are rethrown unchanged without being
      // declared; the throw keyword is there only because sneakyThrow never returns.
      throw sneakyThrow(e);
    }
  }

  @NotNull
  private String stripComments(@NotNull String text) {
    if (text == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    StringBuilder $ = new StringBuilder(text.length());
    CommentLexer lexer = new CommentLexer(new CharArrayReader(text.toCharArray()));

    int tokenType;
    while ((tokenType = lexer.nextToken()) >= 0) {
      int start = lexer.tokenStart();
      final int length = lexer.tokenEnd() - lexer.tokenBegin();

      switch (tokenType) {
      case 12:
      case 13:
      case 14:
        // replace comment chars with spaces to keep all positions
        for (int i = 0; i < length; i++) $.append(' ');

        break;

      default:
        // Other tokens are copied as they are; together with the padding, this keeps positions
        // aligned for patchFile.
        $.append(text, start, start + length);
        break;
      }

      lexer.advance();
    }

    String s = $.toString();

    if (s == null) {
      throw new IllegalStateException("Method must not return null");
    }

    return s;
  }

  @NotNull
  private String buildProfilerBlock() {
    // The block carries the agent's options from getJvmOptions in its own <jvm-options> element,
    // plus a second element that sets com.sun.enterprise.server.ss.ASQuickStartup to false.
    String $ = "<profiler name=\"Example Agent 2026.3.171\" enabled=\"true\">\n" +
      "  <jvm-options>" + getJvmOptions() + "</jvm-options>\n" +
      "  <jvm-options>-Dcom.sun.enterprise.server.ss.ASQuickStartup=false</jvm-options>\n" +
      "</profiler>\n\n";

    if ($ == null) {
      throw new IllegalStateException("Method must not return null");
    }

    return $;
  }

  @Override
  public @NotNull String getSuccessMessage(@NotNull File file) {
    if (file == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    String configName = file.getName();

    // The patch never overwrites the chosen file, so the message gives the new file's full path
    // and the rename the user must do.
    String message = "A new config file is created:\n\n" +
      file.getParentFile().getAbsolutePath() + File.separator + buildConfigFileName(configName) + "\n\n" +
      "To profile the server:\n\n" +
      "1) [Recommended] Backup original '" + configName + "'\n" +
      "2) Rename '" + buildConfigFileName(configName) + "' to '" + configName + "'\n" +
      "3) Start the application server";

    if (message == null) {
      throw new IllegalStateException("Method must not return null");
    }

    return message;
  }

  /**
   * The unchecked cast to T lets any Throwable escape without a throws clause, and the
   * RuntimeException return type lets callers write throw sneakyThrow(e).
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable e) throws T {
    throw (T)e;
  }
}
