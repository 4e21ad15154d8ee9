/*
 * Copies a text startup script line by line into the output file. The subclass's rewriteLine may
 * replace individual lines. The generated header plus getExtraHeader is inserted once, before the
 * first line that is not a leading shell comment.
 */
package com.alvero.appserver;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.alvero.support.Platform;
import com.alvero.support.FileUtils;
import com.alvero.util2.Log;

abstract class TextScriptGenerator extends ScriptGenerator {

  TextScriptGenerator(@Nullable String description, @Nullable String location) {
    super(description, location);
  }

  /**
   * Returns the replacement text for a line, or null to keep the line unchanged.
   */
  @Nullable
  abstract String rewriteLine(@NotNull String line);

  @NotNull
  String getExtraHeader(@NotNull String[] lines) {
    if (lines == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    return "";
  }

  @Override
  public boolean patchFile(@NotNull File selectedFile) {
    if (selectedFile == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Becomes true once any line gets a non-null replacement, and is patchFile's result.
    boolean touched = false;
    final StringBuilder buf = new StringBuilder();
    boolean headerWritten = false;
    final String[] lines = FileUtils.readLines(selectedFile);
    for (final String line : lines) {
      if (!headerWritten) {
        if (Platform.WINDOWS || !line.startsWith("#")) {
          buf.append(getHeader());
          buf.append(getExtraHeader(lines));
          headerWritten = true;
        } else { // leading shell comment lines (e.g. a shebang) stay above the generated header
          buf.append(line);
          buf.append(LINE_SEPARATOR);
          continue;
        }
      }
      final String newLine = rewriteLine(line);
      if (newLine == null) {
        buf.append(line);
      } else {
        buf.append(newLine);
        touched = true;
      }
      buf.append(LINE_SEPARATOR);
    }
    // Reached for an empty file, or on non-Windows when every line starts with #; the copied lines
    // are still written.
    if (!headerWritten) {
      Log.instance.error("header never written while processing " + selectedFile.getAbsolutePath());
    }
    FileUtils.writeFile(getOutputFile(selectedFile), buf.toString());
    return touched;
  }
}
