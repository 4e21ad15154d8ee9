/*
 * Names of JVM system properties read or set elsewhere in the program, collected so that the
 * strings live in one place; interface fields are implicitly public static final.
 */
package com.alvero;

import com.alvero.annotations.NotNull;

public interface SystemPropertyNames {
    String TMP_DIR_PROPERTY = "yk.tmp.dir";

    @NotNull String CHECK_UPDATES_PROPERTY = "yk.check.updates";

    /**
     * The sun.java2d, awt and apple entries are properties that the JDK's AWT and Java2D read on
     * their own, while the yk entries are the program's own settings.
     */
    @NotNull String JAVA2D_UI_SCALE_ENABLED_PROPERTY = "sun.java2d.uiScale.enabled";

    @NotNull String JAVA2D_UI_SCALE_PROPERTY = "sun.java2d.uiScale";

    @NotNull String JAVA2D_OPENGL_PROPERTY = "sun.java2d.opengl";

    @NotNull String JAVA2D_METAL_PROPERTY = "sun.java2d.metal";

    @NotNull String AWT_SYSTEM_AA_PROPERTY = "awt.useSystemAAFontSettings";

    @NotNull String JAVA2D_RENDERER_PROPERTY = "sun.java2d.renderer";

    @NotNull String APPLE_SCREEN_MENU_BAR_PROPERTY = "apple.laf.useScreenMenuBar";

    @NotNull String APPLE_APP_NAME_PROPERTY = "apple.awt.application.name";

    @NotNull String YK_UI_SCALE_PROPERTY = "yk.uiScale";

    @NotNull String YK_FONT_SIZE_PROPERTY = "yk.font.size";

    @NotNull String YK_FONT_NAME_PROPERTY = "yk.font.name";

    @NotNull String YK_DUMP_FONTS_PROPERTY = "yk.dumpFonts";

    @NotNull String YK_UPDATE_INTERVAL_PROPERTY = "yk.updateInterval";

    @NotNull String YK_LICENSE_CONF_PATH_PROPERTY = "yk.licenseConfPath";

    @NotNull String YK_DO_NOT_TOUCH_LICENSE_CONF_PROPERTY = "yk.doNotTouchLicenseConf";

    @NotNull String YK_SHOW_LICENSE_ALERT_PROPERTY = "yk.showLicenseAlert";

    @NotNull String YK_PROXY_LOGGING_PROPERTY = "yk.proxyLogging";
}
