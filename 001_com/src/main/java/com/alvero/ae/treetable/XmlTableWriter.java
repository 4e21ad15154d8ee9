package com.alvero.ae.treetable;

import com.alvero.ProfilerConfig;
import com.alvero.annotations.NotNull;
import com.alvero.support.Strings;
import com.alvero.ae.tree.ActionGroup;

import lombok.SneakyThrows;

import java.io.Writer;

/**
 * XML tables writer
 *
 * @param <T> the type of nodes
 */
public final class XmlTableWriter<T> {
    /**
     * model to export
     */
    @NotNull
    private final ActionGroup<T> model;
    /**
     * XML names of columns
     */
    @NotNull
    private final String[] headerNames;

    /**
     * creates writer for given {@code model}
     *
     * @param model to export
     */
    public XmlTableWriter(@NotNull ActionGroup<T> model) {
        ExportDialogs.checkColumns(model);
        this.model = model;
        // Names are computed once and indexed by column position, so writeNode relies on the
        // column count and order staying as they were at construction.
        headerNames = new String[this.model.getColumnModel().getColumnCount()];
        for (var i = 0; i < headerNames.length; i++) {
            var column = this.model.columnAt(i);
            headerNames[i] = toXmlName(column.name);
        }
    }

    /**
     * converts text into XML name where each non-alphanumeric is converted into single underscore
     *
     * @param text to convert
     * @return non-null result
     */
    @NotNull
    private static String toXmlName(@NotNull String text) {
        var sb = new StringBuilder();
        for (var i = 0; i < text.length(); i++) {
            var c = text.charAt(i);
            if (Character.isLetterOrDigit(c)) {
                sb.append(Character.toLowerCase(c));
            } else {
                sb.append('_');
            }
        }
        var name = sb.toString();
        // Repeats until no double underscores remain, e.g. "Self Time (ms)" becomes
        // "self_time__ms_", then "self_time_ms_", then "self_time_ms" after trimming.
        while (name.contains("__")) {
            name = Strings.replace(name, "__", "_");
        }
        return Strings.trimChars(name, "_");
    }

    /**
     * writes view into {@code writer}
     *
     * @param out to write to
     */
    @SneakyThrows
    public final void writeTo(@NotNull Writer out) {
        out.append("<view description=\"").append(Strings.xmlEscape(model.getOptions().title)).append("\">").append(ProfilerConfig.lineSeparator);
        var rows = model.getRowModel();
        var roots = rows.getRoots();
        for (var root : roots) {
            // Roots start at depth 1, so they are indented two spaces inside the view element.
            writeNode(out, root, 1);
        }
        out.append("</view>").append(ProfilerConfig.lineSeparator);
    }

    /**
     * recursively writes a node
     *
     * @param out   to write to
     * @param node  presented by this node
     * @param depth indentation in pairs of spaces
     */
    @SneakyThrows
    private void writeNode(@NotNull Writer out, @NotNull T node, int depth) {
        var rowModel = model.getRowModel();

        writeIndent(out, 2 * depth);
        out.append("<node");

        var columnCount = model.getColumnModel().getColumnCount();
        for (var ci = 0; ci < columnCount; ci++) {
            var column = model.columnAt(ci);
            // Cells are rendered as CSV text, then escaped because the value sits inside a quoted
            // attribute.
            out.append(' ').append(headerNames[ci]).append('=').append('"').append(Strings.xmlEscape(ExportDialogs.cellToText(node, column, ExportFormat.CSV))).append('"');
        }
        // A collapsed node is written without children unless expandAll is set, and then closes as
        // an empty element.
        var children = model.getOptions().expandAll || model.isExpanded(node) ? rowModel.getVisibleChildren(node) : rowModel.emptyChildren;
        if (children.length == 0) {
            out.append("/>").append(ProfilerConfig.lineSeparator);
        } else {
            out.append(">").append(ProfilerConfig.lineSeparator);
            for (var child : children) {
                writeNode(out, child, depth + 1);
            }

            writeIndent(out, 2 * depth);
            out.append("</node>").append(ProfilerConfig.lineSeparator);
        }
    }

    /**
     * writes indentation
     *
     * @param out    to write to
     * @param indent number of spaces
     */
    @SneakyThrows
    private static void writeIndent(@NotNull Writer out, int indent) {
        // Writes exactly indent spaces; zero or a negative value writes nothing.
        for (var i = indent - 1; i >= 0; i--) {
            out.append(' ');
        }
    }
}
