/*
 * Writes a patched copy of the server's domain configuration next to the original. patchFile reads
 * the file as text and blanks tokens through stripComments, so searches skip them while their
 * offsets still index the raw text. It then removes any existing profiler element and inserts the
 * getProfilerBlock text just before the first jvm-options tag. The result is saved under the
 * getYjpFileName name, and getSuccessMessage tells the user to swap it in.
 */
package com.alvero.appserver;

import com.alvero.lexer.XmlLexer;
import com.alvero.support.FileUtils;

import java.io.CharArrayReader;
import java.io.File;
import java.io.IOException;

import javax.swing.filechooser.FileFilter;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;

public final class GlassFishConfig extends ScriptGenerator {

  private static final String DOMAIN_XML_NAME = "domain.xml";

  public GlassFishConfig() {
    super(
        "Domain configuration file{c}",
        "Usually <SERVER_HOME>/domains/<DOMAIN_NAME>/config/".replace('/', File.separatorChar) + DOMAIN_XML_NAME
    );
  }

  @Override
  @NotNull
  public ServerType getServerType() {
    ServerType serverType = ServerType.GLASSFISH;
    if (serverType == null)
      throw new IllegalStateException("Method must not return null");
    return serverType;
  }

  @Override
  @NotNull
  String getAppName() {
    return "GlassFish";
  }

  @Override
  @NotNull
  public FileFilter getFileFilter() {
    return new FileFilter() {
      @Override
      public boolean accept(@NotNull File pathname) {
        if (pathname == null)
          throw new IllegalArgumentException("Parameter 1 must not be null");
        // Directories pass so the chooser can be navigated; among files, only domain.xml matches,
        // ignoring case.
        return pathname.isDirectory() || pathname.getName().equalsIgnoreCase(DOMAIN_XML_NAME);
      }

      @Override
      @NotNull
      public String getDescription() {
        return "Domain configuration file (" + DOMAIN_XML_NAME + ")";
      }
    };
  }

  @Override
  @SneakyThrows
  public boolean patchFile(@NotNull File file) {
    if (file == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    String text = FileUtils.readText(file);
    String s = stripComments(text);
    // Indexes found in the blanked copy s are used directly on text, since both have the same
    // length; a profiler tag inside a blanked token is not matched.
    int profilerStart = s.indexOf("<profiler");
    if (profilerStart != -1) {
      // A self-closing opening tag ends the element there; otherwise the closing tag is searched
      // from the opening one.
      int tagEnd = s.indexOf('>', profilerStart);
      int profilerEnd = tagEnd != -1 && s.charAt(tagEnd - 1) == '/' ? -1 : s.indexOf("</profiler>", profilerStart);
      int offset;
      if (profilerEnd != -1) {
        offset = "</profiler>".length();
      } else {
        // Taken for a self-closing tag, and also when no closing tag follows. The cut then ends at
        // the first '/>' after the start, and with neither marker the file is rejected.
        profilerEnd = s.indexOf("/>", profilerStart);
        if (profilerEnd == -1)
          throw new IOException("Failed to parse " + file);
        offset = "/>".length();
      }
      // Example: 'a<profiler x/>b' gives profilerStart 1, profilerEnd 12 and offset 2, so the cut
      // leaves 'ab'. s is rebuilt because the old offsets no longer fit.
      text = text.substring(0, profilerStart) + text.substring(profilerEnd + offset);
      s = stripComments(text);
    }
    // The first jvm-options tag left after the removal marks where the block goes; a file without
    // one is rejected.
    int oldJvmOptionsStart = s.indexOf("<jvm-options>");
    if (oldJvmOptionsStart == -1)
      throw new IOException("Failed to parse " + file);
    String generatedCommand = getProfilerBlock();
    String patchedText = text.substring(0, oldJvmOptionsStart) + generatedCommand + text.substring(oldJvmOptionsStart);
    String patchedFileName = getYjpFileName(file.getName());
    FileUtils.writeText(new File(file.getParent() + File.separator + patchedFileName), patchedText);
    return true;
  }

  // Blanks out tokens of types 12-14 with spaces so that all offsets stay the same as in the source text
  @NotNull
  private String stripComments(@NotNull String text) {
    if (text == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    StringBuilder result = new StringBuilder(text.length());
    XmlLexer lexer = new XmlLexer(new CharArrayReader(text.toCharArray()));
    int token;
    // Each token is copied as is, or replaced by one space per character. The loop stops when
    // nextToken returns a negative value, and advance moves past the token just handled.
    while ((token = lexer.nextToken()) >= 0) {
      int index = lexer.getTokenOffset();
      int len = lexer.getTokenEnd() - lexer.getTokenStart();
      switch (token) {
        case 12:
        case 13:
        case 14: {
          for (int i = 0; i < len; i++)
            result.append(' ');
          break;
        }
        default: {
          result.append(text, index, index + len);
          break;
        }
      }
      lexer.advance();
    }
    String res = result.toString();
    if (res == null)
      throw new IllegalStateException("Method must not return null");
    return res;
  }

  @NotNull
  private String getProfilerBlock() {
    // The trailing blank line puts the jvm-options tag that follows the block on its own line. The
    // second option sets a fixed system property to false.
    return
        "<profiler name=\"Acme Profiling Agent 2024.9-b159\" enabled=\"true\">" +
        "\n" +
        "  <jvm-options>" + getJvmOptionsValue() + "</jvm-options>" +
        "\n" +
        "  <jvm-options>-Dcom.sun.enterprise.server.ss.ASQuickStartup=false</jvm-options>" +
        "\n" +
        "</profiler>" +
        "\n" +
        "\n";
  }

  @Override
  @NotNull
  public String getSuccessMessage(@NotNull File file) {
    if (file == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    String fileName = file.getName();
    // The steps name both files so the user can back up the original and rename the copy over it.
    String msg =
        "A new config file is created:\n" +
        "\n" +
        file.getParentFile().getAbsolutePath() +
        File.separator +
        getYjpFileName(fileName) +
        "\n" +
        "\n" +
        "To profile the server:" +
        "\n" +
        "\n1) [Recommended] Backup original '" + fileName + "'" +
        "\n2) Rename '" + getYjpFileName(fileName) + "' to '" + fileName + "'" +
        "\n3) Start the application server";
    if (msg == null)
      throw new IllegalStateException("Method must not return null");
    return msg;
  }
}
