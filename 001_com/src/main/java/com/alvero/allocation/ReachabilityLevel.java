/*
 * Defines four reachability levels for heap objects, each with a display label, a description and
 * a colored dot icon; pending-finalization and unreachable objects share one color.
 */
package com.alvero.allocation;

import com.alvero.ui.DotIcon;
import com.alvero.ae.ai.button.ThemeColors;

import javax.swing.Icon;

public enum ReachabilityLevel {
    STRONG("Strong reachable", "Objects reachable from GC roots via strong references", new DotIcon(ThemeColors.strongReachable)),
    WEAK_OR_SOFT("Weak/soft reachable", "Objects reachable from GC roots via weak and/or soft references only", new DotIcon(ThemeColors.weakReachable)),
    FINALIZER("Pending finalization", "Objects pending finalization (finalizer queue objects unreachable via strong references)", new DotIcon(ThemeColors.unreachable)),
    UNREACHABLE("Unreachable objects", "Objects unreachable from GC roots, but not yet collected", new DotIcon(ThemeColors.unreachable));

    public final String label;
    public final String title;
    public final String description;
    public final Icon icon;

    /**
     * The title is always the same text as the label.
     */
    ReachabilityLevel(String label, String description, Icon icon) {
        this.label = label;
        this.title = label;
        this.description = description;
        this.icon = icon;
    }
}
