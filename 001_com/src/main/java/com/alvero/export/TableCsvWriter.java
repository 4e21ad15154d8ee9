/*
 * Writes a DataView's rows as CSV. writeTo first checks whether any root element has children. If
 * one does, the header and every row get an extra trailing Level column. writeRow is then called
 * with a null item, which stands for the root and writes no line of its own. Children are written
 * depth first at level+1, so top-level rows get level 1. An item's children are visited when the
 * data source is fully expanded or the view reports that item expanded.
 */
package com.alvero.export;

import com.alvero.AgentSettings;
import com.alvero.ak.table.Column;
import com.alvero.ak.table.DataView;
import com.alvero.ak.table.ElementTree;

import java.io.Writer;
import java.util.List;

import javax.swing.table.TableColumnModel;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Writes the rows of a table as CSV.
 */
public final class TableCsvWriter<T> {
  @NotNull
  private final DataView<T> table;

  public TableCsvWriter(@NotNull DataView<T> table) {
    //noinspection ConstantConditions
    if (table == null) throw new IllegalArgumentException();
    // The view is checked by ExportHelper.validateView before it is stored.
    ExportHelper.validateView(table);

    this.table = table;
  }

  public void writeTo(@NotNull Writer out) {
    //noinspection ConstantConditions
    if (out == null) throw new IllegalArgumentException();

    // Only the root elements' children are tested, and one root with any child is enough to add
    // the Level column.
    final boolean hasChildren = hasChildRows(table.getTreeModel());
    writeHeader(out, hasChildren);
    // A null item means the root, so the walk starts from the top-level elements at level 0.
    writeRow(out, null, hasChildren, 0);
  }

  private boolean hasChildRows(@NotNull ElementTree<T> model) {
    //noinspection ConstantConditions
    if (model == null) throw new IllegalArgumentException();

    boolean expandable = false;
    for(Object root : model.getRootChildren()) {
      if (model.getChildren((T) root).length > 0) {
        expandable = true;
        break;
      }
    }
    return expandable;
  }

  @SneakyThrows
  private void writeHeader(
    @NotNull Writer out,
    boolean indent)
  {
    //noinspection ConstantConditions
    if (out == null) throw new IllegalArgumentException();

    final List columns = table.getVisibleColumns();
    for (int i = 0, size = columns.size(); i < size; i++) {
      final Column modelColumn = (Column) columns.get(i);
      out.append("\"");
      // Column names pass through ExportHelper.doubleQuotes before being wrapped in quotes.
      out.append(ExportHelper.doubleQuotes(modelColumn.name));
      out.append("\"");
      // A comma follows every column but the last, so the optional Level cell supplies its own
      // leading comma.
      if (i != size - 1) {
        out.append(",");
      }
    }
    if (indent) {
      out.append(",\"Level\"");
    }
    out.append(AgentSettings.lineSeparator);
  }

  @SneakyThrows
  private void writeRow(
    @NotNull Writer out,
    @Nullable T item,
    boolean indent,
    int level)
  {
    //noinspection ConstantConditions
    if (out == null) throw new IllegalArgumentException();
    ElementTree<T> model = table.getTreeModel();

    // The null root writes no line; only its children are visited below.
    if (item != null) {
      final TableColumnModel columnModel = table.getColumnModel();
      final int columnCount = columnModel.getColumnCount();

      // Columns
      for (int iCol = 0; iCol < columnCount; iCol++) {
        final Column column = table.getColumnByView(iCol);
        out.append("\"");
        // Cell text is formatted for CSV by ExportHelper.formatCell and then passed through
        // doubleQuotes.
        out.append(ExportHelper.doubleQuotes(ExportHelper.formatCell(item, column, ExportFormat.CSV)));
        out.append("\"");
        if (iCol != columnCount - 1) {
          out.append(",");
        }
      }

      if (indent) {
        out.append(",\"");
        // Example: a top-level row is written with level 1 and its child with level 2.
        out.append(Integer.toString(level));
        out.append("\"");
      }

      out.append(AgentSettings.lineSeparator);
    }

    // Children are written right after their parent, which gives depth-first order.
    if (table.getDataSource().expanded || table.isItemExpanded(item)) {
      // Children
      for(Object child : model.getChildren(item)) {
        writeRow(out, (T) child, indent, level + 1);
      }
    }
  }
}
