/*
 * Reads export switches from JVM system properties and answers which sections and output formats
 * an export should produce. Each property is read once, when the class initializes, so
 * System.setProperty calls made after that have no effect. Within each group, setting at least one
 * property enables only the named items, and setting none enables every item. export.charts is
 * handled apart: it turns on the telemetry-or-charts switch but is not counted as a selection. So
 * setting only export.charts still leaves every section enabled. Filter application has no such
 * default and stays off unless export.apply.filters is set.
 */
package com.alvero.export;

import org.jetbrains.annotations.NotNull;

/**
 * Settings of the export to file action
 */
public final class ExportOptions {
  // What to export

  private static final boolean exportClassList = isPropertySet("export.class.list");
  private static final boolean exportClassLoaders = isPropertySet("export.class.loaders");
  private static final boolean exportStrings = isPropertySet("export.strings");
  private static final boolean exportMethodListCpu = isPropertySet("export.method.list.cpu");
  private static final boolean exportCallTreeCpu = isPropertySet("export.call.tree.cpu");
  private static final boolean exportMethodListAlloc = isPropertySet("export.method.list.alloc");
  private static final boolean exportMethodListGc = isPropertySet("export.method.list.gc");
  private static final boolean exportSummary = isPropertySet("export.summary");
  private static final boolean exportProbes = isPropertySet("export.probes");
  private static final boolean exportTelemetry = isPropertySet("export.telemetry");
  /**
   * export.charts feeds only isTelemetryOrChartsEnabled and is left out of anyExportSelected
   * below.
   */
  private static final boolean exportCharts = isPropertySet("export.charts");
  // If none of the above options except charts are specified then we select everything.
  private static final boolean anyExportSelected =
          exportClassList
          || exportClassLoaders
          || exportStrings
          || exportMethodListCpu
          || exportCallTreeCpu
          || exportMethodListAlloc
          || exportMethodListGc
          || exportSummary
          || exportProbes
          || exportTelemetry;

  public static boolean isClassListEnabled() {
    // Example: with only export.summary set, anyExportSelected is true, so this returns false
    // while isSummaryEnabled returns true.
    return exportClassList || !anyExportSelected;
  }

  public static boolean isClassLoadersEnabled() {
    return exportClassLoaders || !anyExportSelected;
  }

  public static boolean isStringsEnabled() {
    return exportStrings || !anyExportSelected;
  }

  public static boolean isMethodListCpuEnabled() {
    return exportMethodListCpu || !anyExportSelected;
  }

  public static boolean isCallTreeCpuEnabled() {
    return exportCallTreeCpu || !anyExportSelected;
  }

  public static boolean isMethodListAllocEnabled() {
    return exportMethodListAlloc || !anyExportSelected;
  }

  public static boolean isMethodListGcEnabled() {
    return exportMethodListGc || !anyExportSelected;
  }

  public static boolean isSummaryEnabled() {
    return exportSummary || !anyExportSelected;
  }

  public static boolean isProbesEnabled() {
    return exportProbes || !anyExportSelected;
  }

  public static boolean isTelemetryOrChartsEnabled() {
    // Telemetry and charts share one switch that either property turns on; with no section
    // property set it is on as well.
    return exportTelemetry || exportCharts || !anyExportSelected;
  }

  // Output format

  private static final boolean exportTxt = isPropertySet("export.txt");
  private static final boolean exportCsv = isPropertySet("export.csv");
  private static final boolean exportHtml = isPropertySet("export.html");
  private static final boolean exportXml = isPropertySet("export.xml");
  // If none of the above options are specified then we select all formats
  private static final boolean anyFormatSelected = exportTxt || exportCsv || exportHtml || exportXml;

  public static boolean isTxtEnabled() {
    // With no format property set, all four format checks return true; with only export.xml set,
    // only isXmlEnabled does.
    return exportTxt || !anyFormatSelected;
  }

  public static boolean isCsvEnabled() {
    return exportCsv || !anyFormatSelected;
  }

  public static boolean isHtmlEnabled() {
    return exportHtml || !anyFormatSelected;
  }

  public static boolean isXmlEnabled() {
    return exportXml || !anyFormatSelected;
  }

  private static final boolean exportApplyFilters = isPropertySet("export.apply.filters");

  public static boolean isApplyFiltersEnabled() {
    // Unlike the switches above, there is no select-all fallback, so this is false unless the
    // property exists.
    return exportApplyFilters;
  }

  // Helpers

  private static boolean isPropertySet(@NotNull String name) {
    //noinspection ConstantConditions
    if (name == null) {
      throw new IllegalArgumentException();
    }

    // Only presence is tested, so -Dexport.csv with an empty value, or even the value "false",
    // counts as set.
    return System.getProperty(name) != null;
  }
}
