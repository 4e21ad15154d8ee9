package com.alvero.ae.treetable;

import com.alvero.ProfilerConfig;
import com.alvero.ThreadLocalBuffers;
import com.alvero.ui.ElementBuilder;
import com.alvero.ui.ValueBar;
import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.ae.calltree.TimelinePanel;
import com.alvero.ae.statistics.TimeLabels;
import com.alvero.ae.tree.AbstractListModel;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.ae.tree.CellRenderer;
import com.alvero.ae.tree.SortOrder;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.resource.ResourceOpener;
import com.alvero.support.ColorHex;
import com.alvero.support.PortHolder;
import com.alvero.support.Strings;
import com.alvero.support.UnexpectedValueException;
import lombok.SneakyThrows;
import app.hash.IntCollection;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.util.Map;

/**
 * Makes html view of tree table
 */
public final class HtmlTreeTableExporter<T> {

    @NotNull
    private final ResourceOpener resourceLoader;
    @NotNull
    private final ActionGroup<T> model;
    @NotNull
    private final ExportContext iconProvider;
    @NotNull
    private final Palette options;
    private static final String TEMPLATE_PATH = "/html/tree-table-template.html";
    private String collapsedSiblingIcon;
    private String collapsedIcon;
    private String expandedIcon;
    private String expandedSiblingIcon;
    private String verticalIcon;
    private String leafIcon;
    private String leafSiblingIcon;
    private String sortAscClass;
    private String sortDescClass;
    private String indentIcon;

    public HtmlTreeTableExporter(@NotNull ActionGroup<T> model, @NotNull ResourceOpener resourceLoader) {
        ExportDialogs.checkColumns(model);
        this.resourceLoader = resourceLoader;
        this.iconProvider = new ExportContext(resourceLoader);
        this.model = model;
        this.options = model.getOptions();
    }

    @Guarded
    @SneakyThrows
    public void writeHtml(@NotNull Writer out) {
        // Rendering walks the whole tree twice; it must run on the UI thread.
        Preconditions2.assertOnEventThread();

        this.collapsedIcon = iconProvider.loadIcon("/icons/html/collapsed.svg");
        this.collapsedSiblingIcon = iconProvider.loadIcon("/icons/html/collapsed-with-sibling.svg", false);
        this.expandedIcon = iconProvider.loadIcon("/icons/html/expanded.svg");
        this.expandedSiblingIcon = iconProvider.loadIcon("/icons/html/expanded-with-sibling.svg");
        this.leafIcon = iconProvider.loadIcon("/icons/html/leaf.svg", false);
        this.leafSiblingIcon = iconProvider.loadIcon("/icons/html/leaf-with-sibling.svg", false);
        this.verticalIcon = iconProvider.loadIcon("/icons/html/vertical.svg");
        this.indentIcon = iconProvider.spacerIcon();
        this.sortAscClass = iconProvider.styleClass(ThemeColors.tablePalette.topIcon);
        this.sortDescClass = iconProvider.styleClass(ThemeColors.tablePalette.bottomIcon);

        // The first pass writes to a sink so that rendering registers every style class and
        // tooltip. Only after that can finishStyles and the template substitution below include
        // them. Skipping this pass would leave the CSS and tooltip map incomplete.
        writeRows(new NullWriter());   //dry run

        iconProvider.finishStyles();

        String templateText =
                Strings.replaceAll(readResource(TEMPLATE_PATH),
                        "__TITLE__", options.title,
                        "__DESCRIPTION__", options.title,
                        "__PRODUCT_NAME__", "Sample Analyzer 2026.3.171",
                        "__TIMESTAMP__", TimeLabels.formatTimestamp(System.currentTimeMillis()),
                        "__ODD_ROW_COLOR__", "#" + ColorHex.toHex(ThemeColors.basePalette.oddRowColor),
                        "/*__CLASS_TOOLTIP_MAP__*/", buildTooltipMapJs(),
                        "/*__EXTRA_CSS__*/", iconProvider.extraCss.toString());

        // The template must contain the __CONTENT__ marker. Without it, index is -1 and substring
        // throws.
        int index = templateText.indexOf("__CONTENT__");
        out.write(templateText.substring(0, index));
        writeRows(out);
        // The text after the marker starts at index plus the marker length (11 characters), so the
        // marker itself is dropped.
        out.write(templateText.substring(index + "__CONTENT__".length()));
    }

    @NotNull
    @SneakyThrows
    private String readResource(@NotNull String name) {
        // The builder is a per-thread shared buffer. Its content is copied out by toString before
        // any other use.
        StringBuilder contentBuilder = ThreadLocalBuffers.getStringBuilder();
        try (InputStream stream = resourceLoader.openResource(name)) {
            if (stream == null) {
                throw new UnexpectedValueException(name);
            }
            try (BufferedReader in = new BufferedReader(new InputStreamReader(stream))) {
                // Lines are read while ready() reports buffered data, and each line gets the
                // platform separator appended.
                while (in.ready()) {
                    contentBuilder.append(in.readLine()).append(ProfilerConfig.lineSeparator);
                }
            }
        }
        return contentBuilder.toString();
    }

    @NotNull
    private String buildTooltipMapJs() {
        StringBuilder jsContent = new StringBuilder();
        for (Map.Entry<String, String> entry : iconProvider.classTooltips.entrySet()) {
            jsContent.append(quoteJs(entry.getKey())).append(":").append(quoteJs(entry.getValue())).append(",\n");
        }
        return jsContent.toString();
    }

    private static String quoteJs(String str) {
        // The backslash is replaced first. Otherwise the backslashes added for quotes and newlines
        // would be doubled again. For example, a"b becomes "a\"b".
        return '"' + Strings.replaceAll(str, "\\", "\\\\", "\n", "\\n", "\r", "\\r", "\"", "\\\"") + '"';
    }

    @SneakyThrows
    private void writeRows(@NotNull Writer out) {
        out.append("<table width=\"100%\">\n");
        writeHeaderRow(out);
        AbstractListModel<T> treeModel = model.getTreeModel();
        IntCollection levels = new IntCollection();
        PortHolder nodesTaken = new PortHolder();
        for (Object rootNode : treeModel.getRoots()) {
            // Before a root is written, levels marks depth 0 when that root has a later sibling,
            // so the vertical guide line continues down the indent column.
            if (isNotLastChild((T) rootNode)) {
                levels.add(0);
            }
            writeTreeRow((T) rootNode, 1, levels, out, nodesTaken);
            nodesTaken.increment();
            // remove(0) runs even when nothing was added, which relies on removing an absent value
            // being a no-op.
            levels.remove(0);
        }
        out.append("</table>\n");
    }

    @SneakyThrows
    private void writeHeaderRow(@NotNull Writer out) {
        out.append("<tr>");
        TreeColumn<T> sortColumn = model.getTreeColumn();
        int sortPosition = model.getSortColumnPosition();
        for (TreeColumn<T> column : model.getColumnDefsInView()) {
            if (sortColumn == column) {
                // The tree column takes all spare width. Other columns take colspan units instead:
                // 2 for a value bar (value plus percent cell), the preferred width for formatted
                // cells, and 1 otherwise.
                out.append("<td class='header' width='100%'>");
            } else {
                CellRenderer renderer = column.getLayout();
                int len;
                if (renderer instanceof ValueBar) {
                    len = 2;
                } else if (renderer instanceof FormattedAppendable) {
                    len = ((FormattedAppendable) renderer).getPreferredWidth();
                } else {
                    len = 1;
                }
                out.append("<td class='header' colspan='").append(Integer.toString(len)).append("'>");
            }
            // The sort arrow is drawn on the column whose sort position matches the model's sort
            // position.
            if (sortPosition == column.getSortPosition()) {
                String icon;
                if (model.getSortOrder(sortPosition) == SortOrder.ASC) {
                    icon = sortAscClass;
                } else {
                    icon = sortDescClass;
                }
                out.append("<div class='").append(icon).append("'></div>");
            }
            out.append(" ").append(column.name).append(" </td>");
        }
        out.append("</tr>\n");
    }

    @SneakyThrows
    private void writeTreeRow(
            @NotNull T row,
            int rowLevel,
            @NotNull IntCollection levelsLeftBelow,
            @NotNull Writer out,
            @NotNull PortHolder nodesTaken)
    {
        out.append("<tr>");
        TreeColumn<T> sortColumn = model.getTreeColumn();
        for (TreeColumn<T> column : model.getColumnDefsInView()) {
            if (column == sortColumn) {
                writeTreeCell(row, column, rowLevel, levelsLeftBelow, out);
            } else {
                writeCell(row, column, out);
            }
        }
        out.append("</tr>\n");

        AbstractListModel<T> treeModel = model.getTreeModel();
        if (options.expandAll || model.isExpanded(row)) {
            for (Object childNode : treeModel.getVisibleChildren(row)) {
                if (isNotLastChild((T) childNode)) {
                    // Depth rowLevel is marked only while a child with later siblings is being
                    // written. Deeper rows then draw a vertical line at that depth, and the mark
                    // is removed after the child's subtree.
                    levelsLeftBelow.add(rowLevel);
                }
                nodesTaken.increment();
                writeTreeRow((T) childNode, rowLevel + 1, levelsLeftBelow, out, nodesTaken);
                levelsLeftBelow.remove(rowLevel);
            }
        }
    }

    @SneakyThrows
    private void writeTreeCell(
            @NotNull T row,
            @NotNull TreeColumn<T> column,
            int rowLevel,
            @NotNull IntCollection levelsLeftBelow,
            @NotNull Writer out)
    {
        out.append("<td>");
        RowCellRenderer rowRenderer = new RowCellRenderer(iconProvider);
        AbstractListModel<T> treeModel = model.getTreeModel();
        // Each row gets rowLevel icon slots. The last slot holds the node's own connector, and
        // each earlier slot is a vertical line or a blank, depending on whether an ancestor at
        // that depth still has siblings to come.
        for (int level = 0; level < rowLevel; level++) {
            if (level == rowLevel - 1) {
                boolean isNotLast = isNotLastChild(row);
                // With expandAll every row is shown open, so the expand/collapse icons are
                // replaced by leaf connectors.
                if (treeModel.isLeaf(row) || options.expandAll) {
                    rowRenderer.appendNodeIcon(isNotLast ? leafSiblingIcon : leafIcon, out);
                } else if (model.isExpanded(row)) {
                    rowRenderer.appendNodeIcon(isNotLast ? expandedSiblingIcon : expandedIcon, out);
                } else {
                    rowRenderer.appendNodeIcon(isNotLast ? collapsedSiblingIcon : collapsedIcon, out);
                }
            } else {
                if (levelsLeftBelow.contains(level)) {
                    rowRenderer.appendIndent(verticalIcon, out);
                } else {
                    rowRenderer.appendIndent(indentIcon, out);
                }
            }
        }
        rowRenderer.finish(out);
        // The tree column's layout is cast to ElementBuilder, so that column must use that
        // renderer type.
        ExportDialogs.writeCell(out, (ElementBuilder) column.getLayout(), row, iconProvider, true);
        out.append("</td>");
    }

    @SneakyThrows
    private void writeCell(@NotNull T node, @NotNull TreeColumn<T> column, @NotNull Writer out) {
        CellRenderer renderer = column.getLayout();
        // Renderers are matched in order. Anything that is not formatted, an element builder or a
        // time range is assumed to be a ValueBar, which emits two cells to match the colspan of 2
        // in the header.
        if (renderer instanceof FormattedAppendable) {
            FormattedAppendable iface = (FormattedAppendable) renderer;
            ExportDialogs.sendValue(renderer, node);
            StringBuilder tempBuilder = new StringBuilder();
            iface.appendTo(ExportFormat.HTML, tempBuilder);
            out.append(tempBuilder);
        } else if (renderer instanceof ElementBuilder) {
            ExportDialogs.writeCell(out, (ElementBuilder) renderer, node, iconProvider, false);
        } else if (renderer instanceof TimelinePanel.TimeRangeRenderer) {
            ExportDialogs.writeCellText(out, (TimelinePanel.TimeRangeRenderer) renderer, node);
        } else {
            ValueBar valueBar = (ValueBar) renderer;
            valueBar.setData(node);
            if (valueBar.isValueSet()) {
                out.append("<td class='va'>");
                String prefix = valueBar.getPrefix();
                if (prefix != null) {
                    out.append(escapeHtml(prefix));
                }
                out.append(escapeHtml(valueBar.formatValue()));
                String suffix = valueBar.getSuffix();
                if (suffix != null) {
                    out.append(escapeHtml(suffix));
                }
                out.append("</td>");
                out.append("<td class='pc'>");
                if (valueBar.isTotalSet()) {
                    out.append(escapeHtml(valueBar.formatPercent()));
                }
                out.append("</td>");
            } else {
                out.append("<td></td>");
                out.append("<td></td>");
            }
        }
    }

    private static String escapeHtml(@NotNull String s) {
        return Strings.escapeHtml(s);
    }

    private boolean isNotLastChild(@NotNull T node) {
        Object[] path = model.getTreeModel().getSiblings(node);
        // getSiblings returns the node's sibling array. The node is the last child exactly when it
        // is the final element, compared by identity.
        return path[path.length - 1] != node;
    }

    /**
     * A Writer that discards everything, used for the dry rendering pass.
     */
    static class NullWriter extends Writer {
        @Override
        public void write(int c) {
        }

        @Override
        public void write(@NotNull char[] cbuf) {
        }

        @Override
        public void write(@NotNull String str) {
        }

        @Override
        public void write(@NotNull String str, int off, int len) {
        }

        @Override
        public Writer append(CharSequence csq) {
            return this;
        }

        @Override
        public Writer append(CharSequence csq, int start, int end) {
            return this;
        }

        @Override
        public Writer append(char c) {
            return this;
        }

        @Override
        public void write(@NotNull char[] cbuf, int off, int len) {
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    }

}
