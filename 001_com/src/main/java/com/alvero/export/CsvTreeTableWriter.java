/*
 * Writes the tree-shaped view as CSV by walking it depth-first from a null virtual root, one line
 * per visited element with its cells separated by commas. A BooleanFlag shared through the
 * recursion puts a blank line between top-level rows.
 */
package com.alvero.export;

import com.alvero.ak.table.DataView;
import com.alvero.ak.table.ElementTree;
import com.alvero.AgentSettings;
import com.alvero.util2.BooleanFlag;

import java.io.Writer;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Writes a {@link DataView} model contents in CSV format
 */
public final class CsvTreeTableWriter<T> {
  @NotNull
  private final DataView<T> model;

  public CsvTreeTableWriter(@NotNull DataView<T> model) {
    ExportHelper.validateView(model);
    this.model = model;
  }

  public final void write(@NotNull Writer writer) {
    // The null element stands for the invisible root at level 0: it writes no line, only its
    // children, which become level 1.
    writeRow(writer, null, 0, new BooleanFlag());
  }

  @SneakyThrows
  private void writeRow(@NotNull Writer writer, @Nullable T element, int level, @NotNull BooleanFlag shared) {
    ElementTree tree = model.getTree();
    if (element != null) {
      int columns = model.getColumnModel().getColumnCount();
      if (level == 1) {
        // The flag is false only before the first top-level row, so each later top-level row gets
        // a separating blank line and the output never starts with one.
        if (shared.get()) {
          writer.append(AgentSettings.LINE_SEPARATOR);
        } else {
          shared.set(true);
        }
      }
      // Level 1 gets no indent, and level 3 gets two pairs of spaces.
      for (int i = 1; i < level; ++i) {
        writer.append("  ");
      }
      for (int i = 0; i < columns; ++i) {
        writer.append(ExportHelper.formatCell(element, model.getColumnAt(i), ExportFormat.CSV));
        if (i != columns - 1) writer.append(",");
      }
      writer.append(AgentSettings.LINE_SEPARATOR);
    }

    if (model.getExportSection().expandAll || model.isExpanded(element)) {
      Object[] children = tree.getChildren(element);
      for (Object child : children) {
        writeRow(writer, (T) child, level + 1, shared);
      }
    }
  }
}
