/*
 * Stack trace stored as an array of frames. parse reads a JSON array and has the shared
 * AttributeParser turn each element into a StackFrame. appendTo prints the trace in the Java
 * layout, one indented at line per frame. StackFrame.create builds each frame from the class,
 * method, file, line and native attributes.
 */
package com.alvero.youmonitor.attributes;

import com.google.gson.stream.JsonReader;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.support.Strings;
import com.alvero.youmonitor.parsing.AttributeParser;
import lombok.SneakyThrows;

import java.util.ArrayList;
import java.util.List;

/**
 * Stack trace as an array of frames.
 *
 */
public class StackTraceAttribute implements Attribute {
  @NotNull public final StackFrame[] frames;

  public static class StackFrame implements Attribute {
    @NotNull public final String className;
    @NotNull public final String methodName;
    @Nullable public final String fileName;
    public final int lineNumber;
    public final boolean nativeMethod;

    private StackFrame(@NotNull String className, @NotNull String methodName, @Nullable String fileName, int lineNumber, boolean nativeMethod) {
      this.className = className;
      this.methodName = methodName;
      this.fileName = fileName;
      this.lineNumber = lineNumber;
      this.nativeMethod = nativeMethod;
    }

    @NotNull
    public static StackFrame create(@NotNull Attributes attrs) {
      String className = Strings.orDefault(attrs.getStringOrNull("class"), "<unknown>");
      String methodName = Strings.orDefault(attrs.getStringOrNull("method"), "<unknown>");
      String fileName = attrs.getStringOrNull("file");
      // Because line is read with getInt, a missing line becomes 0 and a value outside the int
      // range throws; native counts only when stored as the TRUE boolean.
      return new StackFrame(className, methodName, fileName, attrs.getInt("line"), attrs.isTrue("native"));
    }

    public void appendTo(StringBuilder buf) {
      buf.append(className).append(".").append(methodName);
      if (nativeMethod) {
        buf.append("(Native Method)");
      }
      if (fileName != null) { // we might have file name but no line number
        buf.append("(").append(fileName);
        // Line numbers of zero or below are left out, so only the file name appears in the
        // parentheses.
        if (lineNumber > 0) {
          buf.append(":");
          buf.append(lineNumber);
        }
        buf.append(")");
      }
    }
  }

  public StackTraceAttribute(@NotNull StackFrame[] frames) {
    this.frames = frames;
  }

  @NotNull
  @SneakyThrows
  public static StackTraceAttribute parse(@NotNull JsonReader reader, @NotNull AttributeParser parser) {
    // An empty JSON array gives a frames array of length zero, never null.
    List<StackFrame> frames = new ArrayList<>(1);
    reader.beginArray();
    while (reader.hasNext()) {
      StackFrame frame = parser.parse(StackFrame.class, reader);
      frames.add(frame);
    }
    reader.endArray();
    return new StackTraceAttribute(frames.toArray(new StackFrame[0]));
  }

  public void appendTo(@NotNull StringBuilder buf) {
    for (StackFrame frame : frames) {
      buf.append("  at ");
      frame.appendTo(buf);
      buf.append('\n');
    }
  }
}
