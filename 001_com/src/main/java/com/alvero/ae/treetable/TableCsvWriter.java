/*
 * Writes a chart's sampled data as CSV, with one row per axis sample. writeHeader writes the
 * column titles and, in the same order, registers a function per column that formats that column's
 * cell for a sample index. writeRows then applies every function to each index from 0 up to the
 * axis size. columnIndex tracks the position within the current row so that commas go only between
 * cells. Checked exceptions from the Writer are rethrown unchecked.
 */
package com.alvero.ae.treetable;

import com.alvero.ProfilerConfig;
import com.alvero.ae.chart.ChartConfig;
import com.alvero.ae.chart.SampleView;
import com.alvero.ae.chart.SeriesBuilder;
import com.alvero.ae.chart.ValueFunction;
import com.alvero.ae.chart.LabelProvider;
import com.alvero.ae.chart.ViewMode;
import com.alvero.ae.counter.Axis;
import com.alvero.support.DateUtils;
import com.alvero.support.Strings;
import com.alvero.annotations.NotNull;

import java.io.Writer;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;
import java.util.function.IntFunction;

public final class TableCsvWriter
{
  @NotNull
  private final SampleView<?> table;
  @NotNull
  private final ChartConfig<Object> tableModel;
  @NotNull
  private final Writer writer;
  /**
   * Parallel to the header cells: the n-th function produces the n-th column of each data row.
   */
  private final ArrayList<IntFunction<String>> columnFunctions = new ArrayList<>();
  /**
   * Number of cells written in the current row; endRow resets it to 0.
   */
  private int columnIndex;

  public TableCsvWriter(@NotNull SampleView<?> table, @NotNull Writer writer)
  {
    this.table = table;
    this.tableModel = ((ChartConfig<Object>) table.getModel());
    this.writer = writer;
  }

  /**
   * The header must be written before the rows, because writeRows uses the column functions that
   * writeHeader registers.
   */
  public void write() {
    writeHeader();
    writeRows();
  }

  private void writeCell(@NotNull String cellValue)
  {
    try {
      if (cellValue == null) throw new IllegalArgumentException("Parameter 1 must not be null");
      // For example, the cells a, b and c give "a","b","c"; a comma goes only before the cells
      // after the first.
      if (this.columnIndex > 0) this.writer.append(',');
      // This method only quotes the cell; writeRows passes each data value through Strings.escape
      // first.
      this.writer.append('"').append(cellValue).append('"');
      ++this.columnIndex;
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  private void endRow() {
    try {
      this.writer.append(ProfilerConfig.lineSeparator);
      this.columnIndex = 0;
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  private void addColumn(@NotNull String name, @NotNull IntFunction<String> function) {
    if (name == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (function == null) throw new IllegalArgumentException("Parameter 2 must not be null");

    // Writing the title and registering the function in one step keeps the header cells and the
    // column functions aligned.
    writeCell(name);
    this.columnFunctions.add(function);
  }

  private void writeHeader()
  {
    this.columnIndex = 0;
    Axis axis = this.tableModel.getAxis();
    // US symbols give a dot as the decimal separator, so numbers never contain commas. "#.##"
    // keeps at most two fraction digits, so for example 1234.567 becomes 1234.57.
    DecimalFormat format = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
    // The uptime column uses the sample's end time, while the clock-time column uses its start
    // time.
    addColumn("Uptime (ms)", i -> format.format(axis.getEndTime(i)));
    addColumn("Clocktime (ISO 8601)", i -> DateUtils.ISO_FORMAT.format(axis.getStartTime(i)));

    ViewMode mode = this.table.getMode();
    String unitName = unitName(mode);
    for (SeriesBuilder series : this.tableModel.getSeries())
    {
      ValueFunction valueFunction = series.getValueFunction();
      // Series headers carry the view mode's unit; for example, a series "Heap" in BYTE mode gets
      // the header "Heap (bytes)".
      addColumn(series.getName() + " (" + unitName + ")", i -> format.format(valueFunction.get(axis, i)));

      LabelProvider labelProvider = series.getLabelProvider();
      // A detail column is added only for series that have a label provider, so the number of
      // columns varies with the chart.
      if (labelProvider == null) continue; addColumn(series.getName() + " detail", i -> labelProvider.get(axis, i));
    }

    endRow();
  }

  /**
   * Maps each of the six view modes to the unit text used in headers; any other mode throws
   * UnsupportedOperationException, which aborts the header.
   */
  @NotNull
  private static String unitName(@NotNull ViewMode mode) { if (mode == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    switch (mode)
    {
    case BYTE:
      return "bytes";
    case BYTES_PER_SEC:
      return "bytes per second";
    case NUMBER:
      return "number";
    case NUMBER_PER_SEC:
      return "number per second";
    case NS:
      return "ns";
    case PERCENT:
      return "percents";
    }
    throw new UnsupportedOperationException(mode.name());
  }

  private void writeRows()
  {
    // Every series is read at the same indices of the shared axis; an axis of size 0 gives a file
    // with only the header.
    int size = this.tableModel.getAxis().size();
    for (int sampleIndex = 0; sampleIndex < size; ++sampleIndex) {
      for (IntFunction function : this.columnFunctions)
        writeCell(Strings.escape((String)function.apply(sampleIndex)));
      endRow();
    }
  }

  // Rethrows checked exceptions without declaring them.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
}
