/*
 * Names kinds of heap objects. Each kind holds two functions that pick its normal and alternate
 * icon from an IconSet. applyIcon puts the chosen icon on a TextOutput. classify returns only
 * RECORD, ENUM or OBJECT, and tests for a record before it tests for an enum.
 */
package com.alvero.allocation;

import com.alvero.annotations.NotNull;
import com.alvero.codec.value.EnumValue;
import com.alvero.ui.IconSet;
import com.alvero.ui.TextOutput;

import java.util.function.Function;

import javax.swing.Icon;

public enum ObjectKind {
    /**
     * The icons are fetched lazily from whatever IconSet is passed in at call time, so the
     * constants don't depend on one fixed icon set.
     */
    ARRAY(iconSet -> iconSet.arrayIcon, iconSet -> iconSet.arrayAltIcon),
    CLASS(iconSet -> iconSet.classIcon, iconSet -> iconSet.classAltIcon),
    CLASS_LOADER(iconSet -> iconSet.classLoaderIcon, iconSet -> iconSet.classLoaderAltIcon),
    ENUM(iconSet -> iconSet.enumIcon, iconSet -> iconSet.enumAltIcon),
    OBJECT(iconSet -> iconSet.objectIcon, iconSet -> iconSet.objectAltIcon),
    RECORD(iconSet -> iconSet.recordIcon, iconSet -> iconSet.recordAltIcon),
    STRUCT(iconSet -> iconSet.structIcon, iconSet -> iconSet.structAltIcon);

    @NotNull
    private final Function<IconSet, Icon> icon;

    @NotNull
    private final Function<IconSet, Icon> altIcon;

    ObjectKind(@NotNull Function<IconSet, Icon> icon, @NotNull Function<IconSet, Icon> altIcon) {
        this.icon = icon;
        this.altIcon = altIcon;
    }

    public final void applyIcon(@NotNull TextOutput textOutput, @NotNull IconSet iconSet, boolean altIcon) {
        textOutput.setIcon(altIcon ? this.altIcon.apply(iconSet) : this.icon.apply(iconSet));
    }

    @NotNull
    public static ObjectKind classify(@NotNull NameSet allParents, @NotNull ClassMetadata instanceMetadata) {
        // This is checked first, so a type with java.lang.Record among its parents is a RECORD
        // even if its array layout is an EnumValue.
        if (allParents.containsName("java.lang.Record")) {
            return RECORD;
        } else if (instanceMetadata.getArrayLayout() instanceof EnumValue) {
            return ENUM;
        } else {
            return OBJECT;
        }
    }
}
