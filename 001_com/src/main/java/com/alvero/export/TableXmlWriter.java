/*
 * Writes the tree shown by a DataView as nested XML node elements with one attribute per column.
 * The constructor validates the view and derives each column's attribute name once. writeXml emits
 * a view element carrying the escaped export description, then recurses through writeNode for each
 * root, indenting two spaces per level. A node's real children are written only when collapsed
 * nodes are included or the node is expanded.
 */
package com.alvero.export;

import com.alvero.ak.table.Column;
import com.alvero.ak.table.DataView;
import com.alvero.ak.table.ElementTree;
import com.alvero.support.StringUtils;
import com.alvero.AgentSettings;

import java.io.Writer;

import javax.swing.table.TableColumnModel;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;

public final class TableXmlWriter<T> {
    @NotNull
    private final DataView<T> model;
    @NotNull
    private final String[] columnIds;

    public TableXmlWriter(@NotNull DataView<T> model) {
        ExportHelper.validateView(model);
        this.model = model;
        // Indexed by column position; writeNode reads it by the same index, so it assumes the
        // column count has not changed since construction.
        this.columnIds = new String[this.model.getColumnModel().getColumnCount()];
        for (int i = 0; i < this.columnIds.length; ++i) {
            Column<T> column = this.model.getColumnAt(i);

            this.columnIds[i] = toColumnId(column.name);
        }
    }

    @NotNull
    private static String toColumnId(@NotNull String columnName) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < columnName.length(); ++i) {
            char ch = columnName.charAt(i);
            if (Character.isLetterOrDigit(ch)) {
                sb.append(Character.toLowerCase(ch));
            } else {
                sb.append('_');
            }
        }
        String s = sb.toString();
        // Repeats until no double underscore is left, so longer runs of separators also end up as
        // one.
        while (s.contains("__")) {
            s = StringUtils.replace(s, "__", "_");
        }
        return StringUtils.strip(s, "_");
    }

    @SneakyThrows
    public final void writeXml(@NotNull Writer writer) {
        writer.append("<view description=\"");
        writer.append(StringUtils.escapeXml(this.model.getExportSettings().description));
        writer.append("\">");
        writer.append(AgentSettings.lineSeparator);
        for (Object o : this.model.getTree().getRootChildren()) {
            @SuppressWarnings("unchecked")
            T root = (T)o;
            // Roots start at depth 1, so they sit two spaces inside the view element.
            writeNode(writer, root, 1);
        }
        writer.append("</view>");
        writer.append(AgentSettings.lineSeparator);
    }

    @SneakyThrows
    private void writeNode(@NotNull Writer writer, @NotNull T node, int depth) {
        ElementTree<T> tree = this.model.getTree();
        writeIndent(writer, depth * 2);
        writer.append("<node");
        TableColumnModel cm = this.model.getColumnModel();
        for (int i = 0, N = cm.getColumnCount(); i < N; ++i) {
            Column<T> column = this.model.getColumnAt(i);
            writer.append(' ');
            writer.append(this.columnIds[i]);
            writer.append('=');
            writer.append('"');
            // Cells are formatted as for CSV export and then escaped so quotes and markup stay
            // valid inside the attribute.
            String value = ExportHelper.formatCell(node, column, ExportFormat.CSV);
            writer.append(StringUtils.escapeXml(value));
            writer.append('"');
        }

        // When neither condition holds, tree.collapsedChildren is used instead of the node's own
        // children; an empty array makes the node self-closing.
        Object[] children = this.model.getExportSettings().includeCollapsed || this.model.isExpanded(node) ? tree.getChildren(node) : tree.collapsedChildren;

        if (children.length == 0) {
            writer.append("/>");
            writer.append(AgentSettings.lineSeparator);
        } else {
            writer.append(">");
            writer.append(AgentSettings.lineSeparator);

            for (Object o : children) {
                @SuppressWarnings("unchecked")
                T child = (T)o;
                writeNode(writer, child, depth + 1);
            }
            writeIndent(writer, depth * 2);
            writer.append("</node>");
            writer.append(AgentSettings.lineSeparator);
        }
    }

    @SneakyThrows
    private static void writeIndent(@NotNull Writer writer, int indent) {
        // Writes indent spaces; zero or a negative value writes nothing.
        for (int _i = indent - 1; _i >= 0; --_i) {
            writer.append(' ');
        }
    }
}
