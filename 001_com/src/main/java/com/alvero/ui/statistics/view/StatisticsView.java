package com.alvero.ui.statistics.view;

import javax.swing.JLayeredPane;

/**
 * A chart view whose sampled values can be exported, as a tree table's rows can
 * (ExportValuesAction finds it as the focused component or its nearest ancestor); the telemetry
 * chart, ae.chart.SampleView, is one.
 */
public abstract class StatisticsView extends JLayeredPane {
}
