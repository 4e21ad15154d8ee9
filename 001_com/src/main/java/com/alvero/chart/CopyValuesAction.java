/*
 * Builds a text listing of each series' value, plus its label where one is given, at the sample
 * nearest the mouse position on a timeline chart. The listing becomes the menu item's tooltip and,
 * when the item is chosen, is copied to the clipboard. beforeAction and performAction each rebuild
 * the text from the context they are given, so nothing is cached between the two calls. The item
 * is disabled when formatValues returns null.
 */
package com.alvero.chart;

import com.alvero.ak.action.MenuAction;
import com.alvero.ak.ae.format.ValueFormat;
import com.alvero.counters.CounterFunctions;
import com.alvero.counters.RecordList;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.PropertyKeys;
import com.alvero.util2.Checks;
import com.alvero.support.StringUtils;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Copies values for a timed chart
 *
 * @param <SampleType>  the sample type specific to a chart
 */
public final class CopyValuesAction<SampleType> extends MenuAction {

    /**
     * Chart pane that supplies the time axis, the plot model and the value formatter; fixed at
     * construction.
     */
    @NotNull
    private final SampleTimelinePane<SampleType> dataSource;

    public CopyValuesAction(@NotNull SampleTimelinePane<SampleType> dataSource) {
        super();
        this.dataSource = dataSource;
        setText("Copy Values");
    }

    @Override
    public void beforeAction(@NotNull ActionContext context) {
        // The same string decides whether the item is enabled and becomes its tooltip, so a null
        // both disables the item and clears the description.
        String content = formatValues(context);
        setEnabled(content != null);
        setShortDescription(content);
    }

    @Override
    public void performAction(@NotNull ActionContext context) {
        String content = formatValues(context);
        // performAction is expected to run only after beforeAction found content, so a null here
        // fails the check instead of copying nothing.
        if (content == null) {
            Checks.fail();
        }
        SwingUtils.copyToClipboard(content);
    }

    @Nullable
    private String formatValues(@NotNull ActionContext context) {
        // The mouse x pixel is turned into a time on the chart's axis and then into the nearest
        // sample index.
        final int mouseX = context.require(PropertyKeys.mousePoint).x;
        long time = dataSource.getChartComponent().getTimeAxis().pixelToTime(mouseX);
        final PlotBuilder plot = dataSource.getModel();
        final RecordList<SampleType> collection = plot.getSampleSet();
        // One index is shared by every series, so all lines in the text describe the same sample.
        int index = CounterFunctions.findNearestIndex(collection, time);
        StringBuilder result = new StringBuilder();
        ValueFormat formatter = dataSource.getFormatter();
        for (Series<SampleType> series : (List<Series<SampleType>>) plot.getSeries()) {
            double value = series.getValueFunction().get(collection, index);
            // Each series adds a line of the form "name: formatted value", for example "CPU: "
            // followed by the formatter's text for 12.5; entries are separated by newlines.
            StringUtils.appendWithSeparator(result, series.getName() + ": " + formatter.format(value), "\n");
            SampleLabeler<SampleType> labelFormatter = series.getLabelFormatter();
            if (labelFormatter != null) {
                String label = labelFormatter.get(collection, index);
                // Labels rejected by StringUtils.isEmpty add no line, so a series contributes one
                // or two lines.
                if (!StringUtils.isEmpty(label)) {
                    StringUtils.appendWithSeparator(result, label, "\n");
                }
            }
        }
        // Null happens when nothing was appended, which is the case when the plot has no series.
        return result.length() > 0 ? result.toString() : null;
    }
}
