/*
 * Writes the samples shown by a timeline pane as CSV. writeCsv builds the header first. Each
 * addColumn call writes one header cell and keeps a function that maps a sample index to that
 * column's text, so writeHeader must run before writeRows. writeRows then walks sample indexes
 * from 0 to size-1, applies every kept function in order and ends one line per sample. Cells are
 * quoted and comma-separated, and cellIndex decides whether a separator is needed. Rows end with
 * the agent's line separator.
 */
package com.alvero.export;

import com.alvero.AgentSettings;
import com.alvero.chart.PlotBuilder;
import com.alvero.chart.SampleLabeler;
import com.alvero.chart.SampleTimelinePane;
import com.alvero.chart.Series;
import com.alvero.chart.ValueExtractor;
import com.alvero.chart.ValueUnit;
import com.alvero.counters.RecordList;
import com.alvero.util2.DateUtils;
import com.alvero.support.StringUtils;

import java.io.Writer;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;
import java.util.function.IntFunction;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;

/**
 * Export based on a sampled values.
 */
public final class ExportWriter {
  // data

  @NotNull
  private final SampleTimelinePane<?> reportView;
  @NotNull
  private final PlotBuilder<Object> reportModel;
  @NotNull
  private final Writer out;

  // execution state

  private final ArrayList<IntFunction<String>> columns = new ArrayList<>();

  /** Number of rendered cells int the current row */
  private int cellIndex;

  public ExportWriter(@NotNull SampleTimelinePane<?> reportView, @NotNull Writer out) {
    //noinspection ConstantConditions
    if (reportView == null) throw new IllegalArgumentException();
    //noinspection ConstantConditions
    if (out == null) throw new IllegalArgumentException();

    this.reportView = reportView;
    //noinspection unchecked
    this.reportModel = (PlotBuilder<Object>) reportView.getModel();
    this.out = out;
  }

  public void writeCsv() {
    writeHeader();
    writeRows();
  }

  // Writer

  @SneakyThrows
  private void writeCell(@NotNull String value) {
    //noinspection ConstantConditions
    if (value == null) throw new IllegalArgumentException();

    // A comma precedes every cell except the first of a row, so cells a and b give "a","b".
    if (cellIndex > 0) out.append(',');
    out.append('"').append(value).append('"');
    cellIndex++;
  }

  @SneakyThrows
  private void endRow() {
    out.append(AgentSettings.lineSeparator);
    // Resetting the count lets the next row's first cell start without a comma.
    cellIndex = 0;
  }

  private void addColumn(@NotNull String header, @NotNull IntFunction<String> value) {
    //noinspection ConstantConditions
    if (header == null) throw new IllegalArgumentException();
    //noinspection ConstantConditions
    if (value == null) throw new IllegalArgumentException();

    // The header cell and its value function are added together, so cell k of every row lines up
    // with header k.
    writeCell(header);
    columns.add(value);
  }

  // Header

  private void writeHeader() {
    // Reset so the first header cell gets no leading comma.
    cellIndex = 0;

    final RecordList samples = reportModel.getSampleSet();
    // Locale.US fixes '.' as the decimal point, and "#.##" keeps at most two decimals and drops
    // trailing zeros, so 3.10 prints as 3.1 and 3.0 as 3.
    final DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));

    // Time column
    addColumn("Uptime (ms)", i -> df.format(samples.getEndTime(i)));
    // Clock time is formatted from the sample start time, while the uptime column above uses the
    // end time.
    addColumn("Clocktime (ISO 8601)", i -> DateUtils.isoFormat.format(samples.getStartTime(i)));

    // Values columns
    final String valueName = unitLabel(reportView.getMode());
    // Each series adds a value column labelled with the pane's unit, such as "Heap (bytes)" in
    // BYTE mode. It also adds a detail column only when the series has a label formatter.
    for(Series series : reportModel.getSeries()) {
      final ValueExtractor valueFunc = series.getValueFunction();
      addColumn(series.getName() + " (" + valueName + ")", (i -> df.format(valueFunc.get(samples, i))));

      final SampleLabeler labelFunc = series.getLabelFormatter();
      if (labelFunc != null) {
        addColumn(series.getName() + " detail", (i -> labelFunc.get(samples, i)));
      }
    }
    endRow();
  }

  @NotNull
  private static String unitLabel(@NotNull ValueUnit mode) {
    //noinspection ConstantConditions
    if (mode == null) throw new IllegalArgumentException();

    // Each listed ValueUnit constant maps to fixed text; any other constant reaches the exception
    // below.
    switch (mode) {
      case BYTE:
        return "bytes";
      case BYTES_PER_SEC:
        return "bytes per second";
      case NS:
        return "ns";
      case PERCENT:
        return "percents";
      case NUMBER:
        return "number";
      case NUMBER_PER_SEC:
        return "number per second";
    }
    throw new UnsupportedOperationException(mode.name());
  }

  // Rows

  private void writeRows() {
    final RecordList samples = reportModel.getSampleSet();
    // Row count is the sample set size, so an empty sample set yields the header line only.
    for (int i = 0, samplesSize = samples.getSize(); i < samplesSize; i++) {
      for (final IntFunction<String> columnFunc : columns) {
        // Each kept column function is applied to sample index i, and its text is passed through
        // StringUtils.escapeQuotes before being quoted.
        writeCell(StringUtils.escapeQuotes(columnFunc.apply(i)));
      }
      endRow();
    }
  }
}
