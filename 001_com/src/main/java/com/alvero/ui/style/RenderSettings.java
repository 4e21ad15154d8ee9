/*
 * Pushes Java2D and AWT rendering options into the JVM's system properties and logs each final
 * value. Every option is read through SystemProperties with a default, so any value already
 * supplied is written back unchanged instead of the default.
 */
package com.alvero.ui.style;

import com.alvero.support.Platform;
import com.alvero.support.SystemProperties;
import com.alvero.util2.log.Log;

import org.jetbrains.annotations.NotNull;

public final class RenderSettings {
  @NotNull private final Platform platform;

  public RenderSettings(@NotNull Platform platform) {
    this.platform = platform;
  }

  /**
   * The OpenGL and Metal options are set only when the platform asks for them; antialiasing and
   * the renderer are always set, with defaults lcd and Marlin. Java2D reads these properties when
   * it starts, so this must run before that.
   */
  public void applyRenderProperties() {
    if (platform.useOpenGl()) {
      final String property = SystemProperties.getProperty("sun.java2d.opengl", Boolean.TRUE.toString());
      System.setProperty("sun.java2d.opengl", property);
      Log.info("sun.java2d.opengl=" + property);
    }

    if (platform.useMetal()) {
      final String property = SystemProperties.getProperty("sun.java2d.metal", Boolean.TRUE.toString());
      System.setProperty("sun.java2d.metal", property);
      Log.info("sun.java2d.metal=" + property);
    }

    {
      final String property = SystemProperties.getProperty("awt.useSystemAAFontSettings", "lcd");
      System.setProperty("awt.useSystemAAFontSettings", property);
      Log.info("awt.useSystemAAFontSettings=" + property);
    }

    {
      final String rendererKey = "sun.java2d.renderer";
      final String renderer = "sun.java2d.marlin.MarlinRenderingEngine";
      final String property = SystemProperties.getProperty(rendererKey, renderer);
      System.setProperty(rendererKey, property);
      Log.info(rendererKey + "=" + property);
    }
  }
}
