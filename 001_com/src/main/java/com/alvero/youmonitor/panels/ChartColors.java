/*
 * Fixed palette of chart colours shared by report panels. Each constant passes the same RGB value
 * as both arguments, so the two colours of its DualColor are identical. Changing one variant means
 * changing both arguments.
 */
package com.alvero.youmonitor.panels;

import com.alvero.annotations.NotNull;
import com.alvero.ui.DualColor;

import java.awt.Color;

public final class ChartColors {
    /**
     * Created once when the class loads and shared by every user of the palette.
     */
    @NotNull
    public static final DualColor RED = new DualColor(new Color(239, 83, 80), new Color(239, 83, 80));
    @NotNull
    public static final DualColor ORANGE = new DualColor(new Color(252, 149, 55), new Color(252, 149, 55));
    @NotNull
    public static final DualColor MINT = new DualColor(new Color(0, 218, 157), new Color(0, 218, 157));
    @NotNull
    public static final DualColor GREEN = new DualColor(new Color(76, 175, 80), new Color(76, 175, 80));
    @NotNull
    public static final DualColor LIGHT_BLUE = new DualColor(new Color(41, 182, 246), new Color(41, 182, 246));
    @NotNull
    public static final DualColor TEAL = new DualColor(new Color(0, 133, 148), new Color(0, 133, 148));
}
