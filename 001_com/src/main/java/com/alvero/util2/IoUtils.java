/*
 * Reads streams and files line by line and writes text to files. forEachLine decodes the input as
 * UTF-8 unless a charset is given, numbers lines from 1 and stops as soon as the visitor returns
 * false. LineHandler is a visitor that never stops early. Checked exceptions escape undeclared
 * through SneakyThrows, and tryWriteText turns an IOException into a logged error and a false
 * result.
 */
package com.alvero.util2;

import com.alvero.support.FileUtils;
import com.alvero.support.StringUtils;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import com.alvero.util2.log.Log;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;

public final class IoUtils {
  public static abstract class LineHandler implements LineVisitor {

    protected abstract void onLine(@NotNull String line, int lineNo);

    @Override
    public boolean visit(@NotNull final String line, final int lineNo) {
      onLine(line, lineNo);
      // Returning true keeps forEachLine reading to the end of the input.
      return true;
    }
  }

  public interface LineVisitor {
    boolean visit(@NotNull final String line, final int lineNo);
  }

  public static void forEachLine(@NotNull final InputStream stream, @NotNull final LineVisitor visitor) {
    forEachLine(stream, StringUtils.UTF_8, visitor);
  }

  @SneakyThrows
  public static void forEachLine(
      @NotNull final InputStream in, @NotNull final Charset charset, @NotNull final LineVisitor visitor)
  {
    // The reader is not closed here; whoever opened the stream closes it, as the File overload
    // does.
    final BufferedReader reader = new BufferedReader(new InputStreamReader(in, charset));
    String line;
    int lineNo;
    // lineNo is advanced only after a line has been visited, so the first line is passed as 1.
    for (lineNo = 1; (line = reader.readLine()) != null; lineNo++) {
      if (!visitor.visit(line, lineNo)) {
        break;
      }
    }
  }

  @SneakyThrows
  public static void forEachLine(@NotNull final File file, @NotNull final IoUtils.LineVisitor linesVisitor) {
    // try-with-resources closes the file whether the visitor stops early or reading throws.
    try (final InputStream file_in = new BufferedInputStream(new FileInputStream(file))) {
      forEachLine(file_in, linesVisitor);
    }
  }

  @SneakyThrows
  public static void writeTextAtomic(@NotNull final File file, @NotNull final String text) {
    FileUtils.writeFile(file, text, 7);
  }

  @SneakyThrows
  public static void writeText(@NotNull final File file, @NotNull final String text) {
    FileUtils.writeFile(file, text, 1);
  }

  public static boolean tryWriteText(@NotNull final File file, @NotNull final String text) {
    try {
      writeText(file, text);
    } catch (Exception exception) {
      // writeText throws IOException without declaring it
      if (!(exception instanceof IOException)) throw exception;
      Log.error("Cannot write file " + file, exception);
      return false;
    }
    return true;
  }
}
