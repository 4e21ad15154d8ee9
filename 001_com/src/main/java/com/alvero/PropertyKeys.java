/*
 * Names of system properties read elsewhere: keys under yk belong to this program, while the
 * sun.java2d, awt and apple keys are the JDK's own desktop and rendering settings. Fields in an
 * interface are implicitly public, static and final, so the repeated modifiers add nothing.
 */
package com.alvero;

import org.jetbrains.annotations.NotNull;

public interface PropertyKeys {
  public static final String tmpDirProperty = "yk.tmp.dir";

  @NotNull
  public static final String checkUpdatesProperty = "yk.check.updates";

  /**
   * These Java2D keys shape display scaling and the rendering pipeline, and the JDK reads them
   * when its graphics system starts.
   */
  @NotNull
  public static final String uiScaleEnabledProperty = "sun.java2d.uiScale.enabled";

  @NotNull
  public static final String uiScaleProperty = "sun.java2d.uiScale";

  @NotNull
  public static final String openglProperty = "sun.java2d.opengl";

  @NotNull
  public static final String metalProperty = "sun.java2d.metal";

  @NotNull
  public static final String systemAaFontProperty = "awt.useSystemAAFontSettings";

  @NotNull
  public static final String rendererProperty = "sun.java2d.renderer";

  /**
   * The apple keys only have an effect on macOS JDKs.
   */
  @NotNull
  public static final String screenMenuBarProperty = "apple.laf.useScreenMenuBar";

  @NotNull
  public static final String appNameProperty = "apple.awt.application.name";

  @NotNull
  public static final String uiScaleYjpProperty = "yk.uiScale";

  @NotNull
  public static final String fontSizeProperty = "yk.font.size";

  @NotNull
  public static final String fontNameProperty = "yk.font.name";

  @NotNull
  public static final String dumpFontsProperty = "yk.dumpFonts";

  @NotNull
  public static final String updateIntervalProperty = "yk.updateInterval";

  /**
   * Several yk keys concern the license configuration, its alerts and update checks.
   */
  @NotNull
  public static final String licenseConfPathProperty = "yk.licenseConfPath";

  @NotNull
  public static final String doNotTouchLicenseConfProperty = "yk.doNotTouchLicenseConf";

  @NotNull
  public static final String showLicenseAlertProperty = "yk.showLicenseAlert";

  @NotNull
  public static final String proxyLoggingProperty = "yk.proxyLogging";
}
