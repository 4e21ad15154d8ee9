/*
 * Sets the Java2D and AWT rendering system properties. For each property, a value the user already
 * supplied is kept. Otherwise a platform default is written back. The result is logged either way.
 */
package com.alvero.ae.theme;

import com.alvero.support.Platform;
import com.alvero.support.SystemProperties;
import com.alvero.ag.log.Logger2;
import com.alvero.annotations.NotNull;

public final class RenderingProperties {

    @NotNull
    private final Platform platform;

    public RenderingProperties(@NotNull Platform platform) {
        this.platform = platform;
    }

    public void applyRenderingProperties() {
        if (platform.isLinux()) {
            // On Linux OpenGL is disabled by default
            String openGl = SystemProperties.getPropertyOrDefault("sun.java2d.opengl", Boolean.FALSE.toString());
            System.setProperty("sun.java2d.opengl", openGl);
            Logger2.info("sun.java2d.opengl=" + openGl);
        }

        if (platform.isMac()) {
            // Metal rendering defaults to on for macOS unless the property was already given.
            String metal = SystemProperties.getPropertyOrDefault("sun.java2d.metal", Boolean.TRUE.toString());
            System.setProperty("sun.java2d.metal", metal);
            Logger2.info("sun.java2d.metal=" + metal);
        }

        // When nothing is supplied, lcd requests subpixel text antialiasing on every platform.
        String subpixels = SystemProperties.getPropertyOrDefault("awt.useSystemAAFontSettings", "lcd");
        System.setProperty("awt.useSystemAAFontSettings", subpixels);
        Logger2.info("awt.useSystemAAFontSettings=" + subpixels);

        final String renderer = "sun.java2d.marlin.MarlinRenderingEngine";
        final String current = SystemProperties.getPropertyOrDefault("sun.java2d.renderer", renderer);
        System.setProperty("sun.java2d.renderer", current);
        Logger2.info("sun.java2d.renderer=" + current);
    }
}
