package com.alvero.export;

import com.alvero.ui.Style;

import java.awt.Color;
import java.io.Writer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Writes styled text groups and runs of icon/spacer classes as HTML {@code <div>} elements, using the CSS classes
 * registered in {@link TreeAssets}.
 */
class HtmlCellWriter {

    private final @NotNull TreeAssets assets;

    /**
     * Style of the currently open {@code <div>} group, or {@code null}
     * if no group is open. Used by {@link #writeEntry} to detect when the
     * style changes and a new group must begin.
     */
    @Nullable Style currentGroup;

    /**
     * Pending run of a class listed in {@link TreeAssets#beforeClassNames}: the class name and the number of
     * occurrences not yet flushed. Reset to {@code null} / {@code 0} by {@link #flushSpacerClasses}.
     */
    @Nullable String pendingWidthClass;
    /**
     * A bold run holds at most GROUP_SIZE + 1 occurrences before it is flushed; a non-bold run
     * holds one.
     */
    int pendingWidthCount;

    /**
     * Pending run of any other class: the class name and the number of occurrences not yet flushed.
     * Reset to {@code null} / {@code 0} by {@link #flushSpacerClasses}.
     */
    @Nullable String pendingVerticalClass;
    int pendingVerticalCount;

    public HtmlCellWriter(@NotNull TreeAssets assets) {
        this.assets = assets;
    }

    /**
     * Writes a styled text span.
     *
     * <p>Flushes pending class runs, opens a new {@code <div>} group when the style changes (unless the text is
     * {@code "."}), then writes the HTML-escaped text.
     *
     * @param text human-readable text to HTML-escape and emit
     * @param style describes style (bold / color) the text should be written in
     * @param out character sink receiving HTML output
     */
    void writeEntry(@NotNull String text, @NotNull Style style, @NotNull Writer out) {
        // Writer failures, such as IOException, are rethrown unchecked through sneakyThrow, so
        // callers declare nothing.
        try {
            // Pending runs are written before the text so they keep their place in the output.
            flushSpacerClasses(out);

            // This is an identity comparison: an equal but distinct Style object starts a new
            // group.
            final boolean groupExists = currentGroup == style;
            // "." never opens a group. It joins the open group, or is written bare when no group
            // is open.
            final boolean dot = text.equals(".");

            if (!groupExists && !dot) {
                // Closes the previous group first so that groups never nest. The runs were already
                // flushed above, so this flush writes nothing.
                endRun(out);
                // Bit 0 of style.style selects bold.
                final boolean bold = (style.style & 1) != 0;
                // PLAIN_TEXT gets no color, so plain non-bold text yields an empty class name and
                // a bare div.
                final Color color = style.equals(Style.PLAIN_TEXT) ? null : style.getBaseColor();
                final String className = assets.colorClass(bold, color);
                if (className.isEmpty())
                    out.append("<div>");
                else
                    out.append("<div class=\"").append(className).append("\">");
                // Storing the object itself means the next entry continues this group only if it
                // passes the same Style instance.
                currentGroup = style;
            }

            writeEscaped(out, text);
        }
        catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Writes {@code text} to {@code out}, escaping {@code &}, {@code <} and {@code >} so the text is safe inside HTML
     * element content.
     *
     * @param out character sink receiving escaped output
     * @param text raw text to escape
     */
    private void writeEscaped(@NotNull Writer out, @NotNull String text) {
        try {
            for (int i = 0, len = text.length(); i < len; i++) {
                // Quotes are left unescaped, which suits element content only; this output must
                // not end up inside an attribute value.
                final char c = text.charAt(i);
                switch (c) {
                    case '&':
                        out.append("&amp;");
                        break;
                    case '<':
                        out.append("&lt;");
                        break;
                    case '>':
                        out.append("&gt;");
                        break;
                    default:
                        out.append(c);
                }
            }
        }
        catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /** See {@link #writeMarker}. */
    void writeValue(@NotNull String cssClass, @NotNull Writer out) {
        // In the non-bold path every occurrence gets its own run, so consecutive images of the
        // same class are never merged into a width class.
        writeMarker(cssClass, out, false);
    }

    /** See {@link #writeMarker}. */
    void writeBoldValue(@NotNull String cssClass, @NotNull Writer out) {
        // Consecutive occurrences of the same class share one run, written as the class followed
        // by a width class, such as "a w1" for three.
        writeMarker(cssClass, out, true);
    }

    /**
     * Closes the open text group and adds one occurrence of {@code className} to the pending runs.
     *
     * <p>The pending runs are flushed first when the class differs from the pending one of its kind or the run is
     * full: without {@code bold} a run holds a single occurrence, with {@code bold} up to
     * {@value TreeAssets#GROUP_SIZE} + 1. A class listed in {@link TreeAssets#beforeClassNames} also flushes a pending
     * run of the other kind.
     *
     * @param className CSS class to add
     * @param out character sink receiving HTML output
     * @param bold true to let consecutive occurrences of the class share one run
     */
    private void writeMarker(@NotNull String className, @NotNull Writer out, boolean bold) {
        // Markers never sit inside a text group.
        closeGroup(out);

        // Classes in beforeClassNames go to the width run and all others to the vertical run, and
        // the two are written into one merged div.
        final boolean ph = assets.beforeClassNames.contains(className);

        if (!ph) {
            // Flush when the class changes, when a bold run already holds 33 occurrences
            // (GROUP_SIZE + 1, matching v31), or when a non-bold run holds one.
            if ((pendingVerticalClass != null && !className.equals(pendingVerticalClass)) ||
                (bold && pendingVerticalCount - 1 == TreeAssets.GROUP_SIZE) ||
                (!bold && pendingVerticalCount == 1))
                flushSpacerClasses(out);
            pendingVerticalClass = className;
            // The count restarts at 1 after a flush, because the flush reset it to 0.
            pendingVerticalCount++;
        } else {
            // A merged div writes its ::before run first, so a pending ::after run must be flushed
            // before a ::before occurrence is added. A pending ::before run may stay when an
            // ::after occurrence arrives, giving one div such as "a w1 b".
            if (pendingVerticalClass != null)
                flushSpacerClasses(out);
            // Same limits as above: 33 occurrences map to w31.
            if ((pendingWidthClass != null && !className.equals(pendingWidthClass)) ||
                (bold && pendingWidthCount - 1 == TreeAssets.GROUP_SIZE) ||
                (!bold && pendingWidthCount == 1))
                flushSpacerClasses(out);
            pendingWidthClass = className;
            pendingWidthCount++;
        }
    }

    /**
     * Closes the open text group and flushes the pending class runs.
     *
     * @param out character sink receiving HTML output
     */
    void endRun(@NotNull Writer out) {
        closeGroup(out);
        flushSpacerClasses(out);
    }

    /**
     * Closes the current {@code <div>} group if one is open.
     *
     * @param out character sink receiving closing tag
     */
    private void closeGroup(@NotNull Writer out) {
        try {
            if (currentGroup != null) {
                // The closing tag is written only when a group is open, so calling this again
                // writes nothing.
                out.append("</div>");
                currentGroup = null;
            }
        }
        catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Writes the pending class runs as one empty {@code <div>} and resets them to {@code null} / {@code 0}.
     *
     * @param out character sink receiving the merged &lt;div&gt;
     */
    private void flushSpacerClasses(@NotNull Writer out) {
        try {
            // With nothing pending, nothing is written, so no empty div appears.
            if (pendingVerticalClass == null && pendingWidthClass == null)
                return;
            out.append("<div class=\"");
            boolean emitted = false;
            // Each run is reset right after it is written so that a later flush cannot repeat it.
            if (pendingWidthClass != null) {
                writeClassRun(pendingWidthClass, pendingWidthCount, TreeAssets.WIDTH_CLASS_PREFIX, out);
                emitted = true;
                pendingWidthClass = null;
                pendingWidthCount = 0;
            }
            if (pendingVerticalClass != null) {
                // The separating space is written only when both runs are present, which gives
                // class strings such as "a w1 b".
                if (emitted)
                    out.append(" ");
                writeClassRun(pendingVerticalClass, pendingVerticalCount, TreeAssets.VERTICAL_CLASS_PREFIX, out);
                pendingVerticalClass = null;
                pendingVerticalCount = 0;
            }
            out.append("\"></div>");
        }
        catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Writes one class run.
     *
     * <ul>
     *   <li>With {@code count <= 1}, writes {@code className} only.
     *   <li>With {@code count > 1}, writes {@code className} then {@code prefix + (count - 2)}, e.g., {@code a w1} for
     *       three occurrences.
     * </ul>
     *
     * @param className base class name
     * @param count number of occurrences this run represents
     * @param prefix prefix of the width class — {@link TreeAssets#WIDTH_CLASS_PREFIX} or {@link
     * TreeAssets#VERTICAL_CLASS_PREFIX}
     * @param out character sink receiving class tokens
     */
    private void writeClassRun(@NotNull String className, int count, @NotNull String prefix, @NotNull Writer out) {
        try {
            out.append(className);
            // Count 1 keeps the rule's own width. Count 2 adds w0/v0 (46px), and count 33 adds
            // w31/v31 (759px).
            if (count > 1) {
                out.append(" ");
                out.append(prefix);
                out.append(Integer.toString(count - 2));
            }
        }
        catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Rethrows the caught Throwable unchanged, for the throw sneakyThrow(e) call sites.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so the original Throwable is thrown as it is.
        throw (T) thrown;
    }

    // Names under which ExportHelper writes a row's items.
    void writeText(@NotNull String text, @NotNull Style style, @NotNull Writer out) { writeEntry(text, style, out); }

    void writeImage(@NotNull String cssClass, @NotNull Writer out) { writeValue(cssClass, out); }

    /**
     * Closes the open group and writes the pending runs, so that no div or run carries over into
     * the next row.
     */
    void flush(@NotNull Writer out) { endRun(out); }
}
