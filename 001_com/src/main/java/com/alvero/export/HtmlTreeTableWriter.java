/*
 * Renders the tree view as a standalone HTML page. write2 registers the connector and sort icons,
 * then walks all rows once into a writer that drops its output, so that images met while rendering
 * cells get collected and their CSS appended. It then loads a template resource, fills its
 * placeholders, including the collected CSS and a class-to-tooltip map, and writes the template
 * around a second, real rows pass placed at the content marker. Rows are written depth-first, and
 * an IntBitSet shared through the recursion records, per depth, whether descendant rows must draw
 * a vertical connector line.
 */
package com.alvero.export;

import com.alvero.resource.ResourceLoader;
import com.alvero.ak.allocation.ValueFormatter2;
import com.alvero.ak.table.ColumnDefinition;
import com.alvero.ak.table.Column;
import com.alvero.ak.table.DataView;
import com.alvero.ak.table.ElementTree;
import com.alvero.ae.tree.SortOrder;
import com.alvero.AgentSettings;
import com.alvero.ThreadLocalBuffers;
import com.alvero.laf.metal.Theme;
import app.hash.IntBitSet;
import com.alvero.ui.ColumnHtmlRenderer;
import com.alvero.ui.FormattedValue;
import com.alvero.util2.Colors;
import com.alvero.util2.Counter;
import com.alvero.support.StringUtils;
import com.alvero.util2.ThreadAsserts;
import com.alvero.util2.UnsupportedOsException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.util.Map;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;

/**
 * Writes a {@link DataView} model contents in HTML format
 */
public final class HtmlTreeTableWriter<T> {
  @NotNull
  private final ResourceLoader resources;
  @NotNull
  private final DataView<T> model;
  @NotNull
  private final TreeAssets assets;
  @NotNull
  private final ExportSection options;

  private static final String TEMPLATE_PATH = "/html/tree-table-template.html";
  /**
   * These icon and class values are set only by write2 from what TreeAssets returns, and they stay
   * null until then, so the row methods rely on write2 running first.
   */
  private String collapsedWithSiblingIcon;
  private String collapsedIcon;
  private String expandedIcon;
  private String expandedWithSiblingIcon;
  private String verticalIcon;
  private String leafIcon;
  private String leafWithSiblingIcon;
  private String ascClass;
  private String descClass;
  private String indentIcon;

  public HtmlTreeTableWriter(@NotNull DataView<T> model, @NotNull ResourceLoader resources) {
    ExportHelper.validateView(model);
    this.resources = resources;
    this.assets = new TreeAssets(resources);
    this.model = model;
    options = model.getExportSection();
  }

  @SneakyThrows
  public final void write2(@NotNull Writer writer) {
    ThreadAsserts.assertOnEdtUnlessAllowed();
    collapsedIcon = assets.registerIcon("/icons/html/collapsed.svg");
    collapsedWithSiblingIcon = assets.registerImage("/icons/html/collapsed-with-sibling.svg", false);
    expandedIcon = assets.registerIcon("/icons/html/expanded.svg");
    expandedWithSiblingIcon = assets.registerIcon("/icons/html/expanded-with-sibling.svg");
    leafIcon = assets.registerImage("/icons/html/leaf.svg", false);
    leafWithSiblingIcon = assets.registerImage("/icons/html/leaf-with-sibling.svg", false);
    verticalIcon = assets.registerIcon("/icons/html/vertical.svg");
    indentIcon = assets.blankIconClass();

    ascClass = assets.classFor(Theme.icons.sortAscending);
    descClass = assets.classFor(Theme.icons.sortDescending);

    // This first pass runs only for its side effect of registering images with assets; their CSS
    // must be known before the extra-CSS placeholder is filled, which happens before the real rows
    // are written.
    writeRows(new DiscardingWriter()); // collect discovered images first
    assets.appendCollectedCss(); // add collected classes

    String template = readResource(TEMPLATE_PATH);
    template = StringUtils.replace(template,
        "__TITLE__", options.title,
        "__DESCRIPTION__", options.title,
        "__PRODUCT_NAME__", "Example Analyzer 2024.9-b159",
        "__TIMESTAMP__", ValueFormatter2.formatDateTime(System.currentTimeMillis()),
        "__ODD_ROW_COLOR__", "#" + Colors.toHex(Theme.colors.oddRowBackground),
        "/*__CLASS_TOOLTIP_MAP__*/", classTooltipMap(),
        "/*__EXTRA_CSS__*/", assets.extraCss.toString());

    // Everything before the __CONTENT__ marker is written, then the rows, then everything after
    // it; a template without the marker makes indexOf return -1 and substring throw.
    writer.write(template.substring(0, template.indexOf("__CONTENT__")));
    writeRows(writer);
    writer.write(template.substring(template.indexOf("__CONTENT__") + "__CONTENT__".length()));
  }

  @NotNull
  @SneakyThrows
  private String readResource(@NotNull String resource) {
    // Each line read is re-terminated with the agent's line separator, and the builder's content
    // is copied out by toString before returning.
    StringBuilder builder = ThreadLocalBuffers.getBuilder();
    try (InputStream res = resources.getResourceAsStream(resource)) {
        if (res == null) {
            // A missing resource is reported by throwing rather than by returning an empty
            // template.
            throw new UnsupportedOsException(resource);
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(res))) {
            while (reader.ready()) {
                builder.append(reader.readLine());
                builder.append(AgentSettings.LINE_SEPARATOR);
            }
        }
    }
    return builder.toString();
  }

  @NotNull
  private String classTooltipMap() {
    // Builds the body of a JavaScript object literal: an entry a to b becomes "a":"b", followed by
    // a comma and newline, and a comma is also left after the last entry.
    StringBuilder builder = new StringBuilder();
    for (Map.Entry<String, String> e : assets.classTooltips.entrySet()) {
      builder.append(toJsString(e.getKey()));
      builder.append(":");
      builder.append(toJsString(e.getValue()));
      builder.append(",\n");
    }
    return builder.toString();
  }

  private static String toJsString(String s) {
    // Wraps the text in double quotes with backslash, newline, carriage return and quote escaped,
    // so that a"b becomes "a\"b".
    return '"' + StringUtils.replace(s, "\\", "\\\\", "\n", "\\n", "\r", "\\r", "\"", "\\\"") + '"';
  }

  @SneakyThrows
  private void writeRows(@NotNull Writer writer) {
    writer.append("<table width=\"100%\">\n");

    writeHeader(writer);

    ElementTree tree = model.getTree();
    IntBitSet siblings = new IntBitSet();
    Counter level = new Counter();
    for (Object root : tree.getRoots()) {
      // Bit 0 is set while a root's subtree is written if that root is not the last root, so its
      // descendants draw a vertical line at depth 0 down to the next root; the bit is cleared
      // afterwards.
      if (hasChildren((T) root)) {
        siblings.set(0);
      }
      writeRow((T) root, 1, siblings, writer, level);
      level.increment();
      siblings.clear(0);
    }

    writer.append("</table>\n");
  }

  @SneakyThrows
  private void writeHeader(@NotNull Writer writer) {
    writer.append("<tr>");

    Column treeColumn = model.getTreeColumn();
    int sortColIndex = model.getSortColumn();
    // The tree column's header takes the full width. FormattedValue headers span two cells,
    // covering the value and percent cells that writeValueCell writes for them, while Exportable
    // columns report their own span.
    for (Column column : model.getVisibleColumns()) {
      if (treeColumn == column) {
        writer.append("<td class='header' width='100%'>");
      } else {
        int span;
        ColumnDefinition definition = column.definition;
        if (definition instanceof FormattedValue) {
          span = 2;
        } else if (definition instanceof Exportable) {
          span = ((Exportable) definition).getColumnSpan();
        } else {
          span = 1;
        }
        writer.append("<td class='header' colspan='").append(Integer.toString(span)).append("'>");
      }
      // Only the column whose model index equals the sort column gets a sort icon, and any order
      // other than ASC shows the descending one.
      if (sortColIndex == column.getModelIndex()) {
        String className = model.getSortOrder(sortColIndex) == SortOrder.ASC ? ascClass : descClass;
        writer.append("<div class='").append(className).append("'></div>");
      }
      writer.append(" ").append(column.name).append(" </td>");
    }

    writer.append("</tr>\n");
  }

  @SneakyThrows
  private void writeRow(@NotNull T element, int level,
                        @NotNull IntBitSet siblings, @NotNull Writer writer, @NotNull Counter globalIndex) {
    writer.append("<tr>");

    Column treeColumn = model.getTreeColumn();
    for (Column column : model.getVisibleColumns()) {
      if (column == treeColumn) {
        writeTreeCell(element, column, level, siblings, writer);
      } else {
        writeValueCell(element, column, writer);
      }
    }

    writer.append("</tr>\n");

    ElementTree tree = model.getTree();
    // Children are written only under expandAll or when the element is expanded. The bit for this
    // level is set around a child's subtree when that child is not the last sibling, so rows below
    // it draw a vertical line at this depth until the next sibling.
    if (options.expandAll || model.isExpanded(element)) {
      for (Object child : tree.getChildren(element)) {
        if (hasChildren((T) child)) {
          siblings.set(level);
        }
        globalIndex.increment();
        writeRow((T) child, level + 1, siblings, writer, globalIndex);
        siblings.clear(level);
      }
    }
  }

  @SneakyThrows
  private void writeTreeCell(
      @NotNull T element, @NotNull Column<T> column, int level,
      @NotNull IntBitSet siblings, @NotNull Writer writer) {
    // One connector image per ancestor level, then the node's own expand/leaf image
    writer.append("<td>");

    TreeIconBuffer buffer = new TreeIconBuffer(assets);
    ElementTree tree = model.getTree();
    // For level 3 this writes indent images for depths 0 and 1, a vertical line where that depth's
    // bit is set and blank otherwise, then the node's own icon at depth 2.
    for (int i = 0; i < level; ++i) {
      if (i == level - 1) {
        boolean leftParentHasChildren = hasChildren(element);
        // Under expandAll every node gets a leaf icon, so no expand state is shown; the
        // with-sibling variants are picked when hasChildren reports that the element is not the
        // last of its siblings.
        if (tree.isLeaf(element) || options.expandAll) {
          buffer.addIcon(leftParentHasChildren ? leafWithSiblingIcon : leafIcon, writer);
        } else if (model.isExpanded(element)) {
          buffer.addIcon(leftParentHasChildren ? expandedWithSiblingIcon : expandedIcon, writer);
        } else {
          buffer.addIcon(leftParentHasChildren ? collapsedWithSiblingIcon : collapsedIcon, writer);
        }
      } else if (siblings.get(i)) {
        buffer.addIndent(verticalIcon, writer);
      } else {
        buffer.addIndent(indentIcon, writer);
      }
    }

    // Buffered icons are flushed before the label is written; the cast requires the tree column's
    // definition to be a ColumnHtmlRenderer.
    buffer.flushTo(writer);
    ExportHelper.writeCell(writer, (ColumnHtmlRenderer) column.definition, element, assets, true);
    writer.append("</td>");
  }

  @SneakyThrows
  private void writeValueCell(@NotNull T element, @NotNull Column<T> column, @NotNull Writer writer) {
    ColumnDefinition<T> definition = column.definition;
    // Definition kinds are tried in this order, and one that is none of Exportable,
    // ColumnHtmlRenderer or ValueFormatter is cast to FormattedValue.
    if (definition instanceof Exportable) {
      ExportHelper.pushValue(definition, element);

      Exportable<T> exportable = (Exportable<T>) definition;
      StringBuilder builder = new StringBuilder();
      exportable.appendTo(ExportFormat.HTML, builder);
      writer.append(builder);
    } else if (definition instanceof ColumnHtmlRenderer) {
      ExportHelper.writeCell(writer, (ColumnHtmlRenderer<T>) definition, element, assets, false);
    } else if (definition instanceof ColumnFormatter.ValueFormatter) {
      ExportHelper.writeFormattedCell(writer, (ColumnFormatter.ValueFormatter<T>) definition, element);
    } else {
      FormattedValue fv = (FormattedValue) definition;
      fv.setElement(element);
      // Both branches write exactly two cells, value and percent, matching the span of 2 the
      // header gives FormattedValue; an element without a value gets two empty cells so the row
      // stays aligned.
      if (fv.hasValue()) {
        writer.append("<td class='va'>");
        String prefix = fv.getPrefix();
        if (prefix != null) writer.append(escapeHtml(prefix));
        writer.append(escapeHtml(fv.getValueText()));
        String suffix = fv.getSuffix();
        if (suffix != null) writer.append(escapeHtml(suffix));
        writer.append("</td>");

        writer.append("<td class='pc'>");
        if (fv.hasPercent()) {
          writer.append(escapeHtml(fv.getPercentText()));
        }
        writer.append("</td>");
      } else {
        writer.append("<td></td>");
        writer.append("<td></td>");
      }
    }
  }

  private static String escapeHtml(@NotNull String s) {
    return StringUtils.escapeHtml(s);
  }

  private boolean hasChildren(@NotNull T node) {
    // Returns true when the node is not the final entry of the array getSiblings returns: the
    // first of three siblings gives true and the third gives false. An empty array would make the
    // index -1 and throw.
    Object[] path = model.getTree().getSiblings(node);
    return path[path.length - 1] != node;
  }

  /**
   * Accepts and drops all output for the first rows pass, which is run only for its effects on
   * assets, and every write, append, flush and close here does nothing.
   */
  static class DiscardingWriter extends Writer {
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
