/*
 * Decides which export sections and file formats are produced, from JVM system properties read
 * once at class load. A flag counts as set when its property exists, whatever its value. Within
 * the section group and within the format group, the rule is opt-in with a default. If no property
 * of the group is set, every member is enabled; once any is set, only the set ones are enabled.
 * The filter flag has no such default and is off unless its property is present.
 */
package com.alvero.ae.treetable;

import com.alvero.annotations.NotNull;

public final class ExportFlags
{
  /**
   * Each field is evaluated once during static initialization, so properties set after the class
   * loads are not seen.
   */
  private static final boolean exportClassList = hasProperty("export.class.list");

  private static final boolean exportClassLoaders = hasProperty("export.class.loaders");

  private static final boolean exportStrings = hasProperty("export.strings");

  private static final boolean exportCpuMethodList = hasProperty("export.method.list.cpu");

  private static final boolean exportCpuCallTree = hasProperty("export.call.tree.cpu");

  private static final boolean exportAllocMethodList = hasProperty("export.method.list.alloc");

  private static final boolean exportSummary = hasProperty("export.summary");

  private static final boolean exportProbes = hasProperty("export.probes");

  private static final boolean exportTelemetry = hasProperty("export.telemetry");

  private static final boolean exportCharts = hasProperty("export.charts");

  private static final boolean applyFilters = hasProperty("export.apply.filters");

  // When none of these is set, every section is exported.
  private static final boolean anyExportSet = (exportClassList) || (exportClassLoaders) || (exportStrings) || (exportCpuMethodList) || (exportCpuCallTree) || (exportAllocMethodList) || (exportSummary) || (exportProbes) || (exportTelemetry);

  /**
   * For example, with only export.summary set this returns false while isSummaryEnabled returns
   * true; with no export properties it returns true.
   */
  public static boolean isClassListEnabled()
  {
    return ((exportClassList) || (!(anyExportSet)));
  }
  public static boolean isClassLoadersEnabled() {
    return ((exportClassLoaders) || (!(anyExportSet)));
  }
  public static boolean isStringsEnabled() {
    return ((exportStrings) || (!(anyExportSet)));
  }
  public static boolean isCpuMethodListEnabled() {
    return ((exportCpuMethodList) || (!(anyExportSet)));
  }
  public static boolean isCpuCallTreeEnabled() {
    return ((exportCpuCallTree) || (!(anyExportSet)));
  }
  public static boolean isAllocMethodListEnabled() {
    return ((exportAllocMethodList) || (!(anyExportSet)));
  }
  public static boolean isSummaryEnabled() {
    return ((exportSummary) || (!(anyExportSet)));
  }
  public static boolean isProbesEnabled() {
    return ((exportProbes) || (!(anyExportSet)));
  }
  /**
   * Also true when export.charts is set. export.charts is not part of anyExportSet, so setting it
   * alone still leaves every section enabled.
   */
  public static boolean isTelemetryEnabled() {
    return ((exportTelemetry) || (exportCharts) || (!(anyExportSet)));
  }

  private static final boolean exportTxt = hasProperty("export.txt");

  private static final boolean exportCsv = hasProperty("export.csv");

  private static final boolean exportHtml = hasProperty("export.html");

  private static final boolean exportXml = hasProperty("export.xml");

  // When no format is set, all formats are written.
  private static final boolean anyFormatSet = (exportTxt) || (exportCsv) || (exportHtml) || (exportXml);

  /**
   * For example, export.csv set alone enables only CSV; with no format property, all four formats
   * are enabled.
   */
  public static boolean isTxtEnabled()
  {
    return ((exportTxt) || (!(anyFormatSet)));
  }
  public static boolean isCsvEnabled() {
    return ((exportCsv) || (!(anyFormatSet)));
  }
  public static boolean isHtmlEnabled() {
    return ((exportHtml) || (!(anyFormatSet)));
  }
  public static boolean isXmlEnabled() {
    return ((exportXml) || (!(anyFormatSet)));
  }

  /**
   * There is no default here: filters are applied only when export.apply.filters is present.
   */
  public static boolean isFilterApplyEnabled() {
    return applyFilters;
  }

  /**
   * Only presence is checked, so a property set to "false" still counts as set.
   */
  private static boolean hasProperty(@NotNull String name)
  {
    if (name == null) throw new IllegalArgumentException("Parameter 1 must not be null"); return System.getProperty(name) != null;
  }
}
