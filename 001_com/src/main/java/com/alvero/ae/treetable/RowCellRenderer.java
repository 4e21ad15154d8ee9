/*
 * Writes the HTML for tree-table rows. Styled text goes into a div whose class comes from
 * ExportContext.colorClass, and a new div opens only when the style object changes. Icon class
 * names are queued instead of written at once, and a run of the same indent class merges into one
 * empty div that carries a width class for the run's length. Classes in afterSelectors queue as
 * width classes and all others as value classes. flushPending closes the open text div and writes
 * the queue, and flush and finish both call it.
 */
package com.alvero.ae.treetable;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.ui.TextStyle;

import lombok.SneakyThrows;

import java.io.Writer;

class RowCellRenderer {
  @NotNull
  private final ExportContext cssBuilder;
  /**
   * Style of the open text div; null means no div is open.
   */
  @Nullable
  TextStyle currentStyle;
  /**
   * Queued class and its run length, for classes listed in afterSelectors.
   */
  @Nullable
  String pendingWidthClass;
  int pendingWidthCount;
  /**
   * Queued class and its run length, for classes not in afterSelectors.
   */
  @Nullable
  String pendingValueClass;
  int pendingValueCount;

  public RowCellRenderer(@NotNull ExportContext cssBuilder) {
    this.cssBuilder = cssBuilder;
  }

  /** Writes escaped text, opening a new styled div only when the style changes. */
  @SneakyThrows
  void writeStyled(@NotNull String text, @NotNull TextStyle style, @NotNull Writer out) {
    // Queued icons are written first, so they appear before the text.
    flushClasses(out);
    // Styles are compared by reference. A lone "." never opens a div: it goes into the open div,
    // or bare if none is open.
    if (currentStyle != style && !text.equals(".")) {
      flushPending(out);
      String className =
              cssBuilder.colorClass(
                      (style.fontStyle & 1) != 0,
                      style.equals(TextStyle.plainTab) ? null : style.getColor());
      if (className.isEmpty()) {
        out.append("<div>");
      } else {
        out.append("<div class=\"").append(className).append("\">");
      }
      currentStyle = style;
    }

    writeEscaped(out, text);
  }

  @SneakyThrows
  private void writeEscaped(@NotNull Writer out, @NotNull String text) {
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '<':
          out.append("&lt;");
          break;
        case '>':
          out.append("&gt;");
          break;
        default:
          out.append(c);
          break;
      }
    }
  }

  void writeText(@NotNull String text, @NotNull Writer out) {
    writeTextClass(text, out, false);
  }

  void writeBoldText(@NotNull String text, @NotNull Writer out) {
    writeTextClass(text, out, true);
  }

  private void writeTextClass(@NotNull String text, @NotNull Writer out, boolean bold) {
    // The text div is closed before an icon is queued, because icons sit outside it.
    closeRow(out);
    if (cssBuilder.afterSelectors.contains(text)) {
      // A queued value class is written out before a width class starts.
      if (pendingValueClass != null) {
        flushClasses(out);
      }
      // Flushes when the class differs, when a bold (indent) run already holds 33 items, or when a
      // non-bold run holds 1, so each node icon gets its own div. A run of 33 maps to w31, the
      // last width class.
      if (pendingWidthClass != null && !text.equals(pendingWidthClass)
              || (bold && (pendingWidthCount - 1) == ExportContext.WIDTH_CLASS_COUNT)
              || (!bold && pendingWidthCount == 1)) {
        flushClasses(out);
      }
      pendingWidthClass = text;
      pendingWidthCount++;
    } else {
      // Same rules for value classes, but a queued width class is not flushed here.
      if (pendingValueClass != null && !text.equals(pendingValueClass)
              || (bold && (pendingValueCount - 1) == ExportContext.WIDTH_CLASS_COUNT)
              || (!bold && pendingValueCount == 1)) {
        flushClasses(out);
      }
      pendingValueClass = text;
      pendingValueCount++;
    }
  }

  void appendText(@NotNull String text, @NotNull TextStyle style, @NotNull Writer out) { writeStyled(text, style, out); }

  /** A row's own connector icon: one div of its own. */
  void appendNodeIcon(@NotNull String iconClass, @NotNull Writer out) { writeText(iconClass, out); }

  /** An indent icon: runs of the same one merge into a widened div. */
  void appendIndent(@NotNull String iconClass, @NotNull Writer out) { writeBoldText(iconClass, out); }

  void flush(@NotNull Writer out) { flushPending(out); }

  void finish(@NotNull Writer out) { flushPending(out); }

  void appendImage(@NotNull String iconClass, @NotNull Writer out) { writeText(iconClass, out); }

  void flushPending(@NotNull Writer out) {
    closeRow(out);
    flushClasses(out);
  }

  @SneakyThrows
  private void closeRow(@NotNull Writer out) {
    if (currentStyle != null) {
      out.append("</div>");
      currentStyle = null;
    }
  }

  /** Writes the queued classes as a single empty div. */
  @SneakyThrows
  private void flushClasses(@NotNull Writer out) {
    // Nothing queued means nothing is written.
    if (pendingValueClass == null && pendingWidthClass == null) {
      return;
    }

    out.append("<div class=\"");
    // The width class comes first, and the value class follows after a space.
    boolean hasClass = pendingWidthClass != null;
    if (pendingWidthClass != null) {
      writeClassName(pendingWidthClass, pendingWidthCount, ExportContext.WIDTH_CLASS_PREFIX, out);
      pendingWidthClass = null;
      pendingWidthCount = 0;
    }
    if (pendingValueClass != null) {
      if (hasClass) {
        out.append(" ");
      }
      writeClassName(pendingValueClass, pendingValueCount, ExportContext.VALUE_CLASS_PREFIX, out);
      pendingValueClass = null;
      pendingValueCount = 0;
    }
    out.append("\">");
    out.append("</div>");
  }

  @SneakyThrows
  private void writeClassName(
          @NotNull String className, int classIndex, @NotNull String prefix, @NotNull Writer out) {
    out.append(className);
    // A run of 1 writes only the class. A run of n writes the class plus prefix + (n - 2); for
    // example, "c" repeated 3 times with prefix "w" gives "c w1", which is 69px wide.
    if (classIndex > 1) {
      out.append(" ");
      out.append(prefix);
      out.append(Integer.toString(classIndex - 2));
    }
  }
}
