/*
 * Classifies a class for display and picks its icon from an IconSet, with each constant holding
 * selectors for a normal and an alternate icon. of() chooses between record, enum and plain
 * object, and applyIcon puts the chosen icon on a component.
 */
package com.alvero.alloc;

import com.alvero.ui.IconSet;
import com.alvero.ui.IconTarget;
import com.alvero.alloc.types.EnumClassType;

import java.util.function.Function;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public enum ObjectKind {
    ARRAY     (x -> x.arrayIcon, x -> x.arrayAltIcon),
    CLASS     (x -> x.classIcon, x -> x.classAltIcon),
    CLASS_LOADER
              (x -> x.classLoaderIcon, x -> x.classLoaderAltIcon),
    ENUM      (x -> x.enumIcon, x -> x.enumAltIcon),
    OBJECT    (x -> x.objectIcon, x -> x.objectAltIcon),
    RECORD    (x -> x.recordIcon, x -> x.recordAltIcon),
    STRUCT    (x -> x.structIcon, x -> x.structAltIcon);

    @NotNull private final Function<IconSet, Icon> iconSelector;
    @NotNull private final Function<IconSet, Icon> altIconSelector;

    ObjectKind(@NotNull Function<IconSet, Icon> iconSelector, @NotNull Function<IconSet, Icon> altIconSelector) {
        this.iconSelector = iconSelector;
        this.altIconSelector = altIconSelector;
    }

    /**
     * A selected component gets the alternate icon, and an unselected one gets the normal icon.
     */
    public final void applyIcon(@NotNull IconTarget component, @NotNull IconSet set, boolean selected) {
        component.setIcon(selected ? altIconSelector.apply(set) : iconSelector.apply(set));
    }

    @NotNull
    public static ObjectKind of(@NotNull SuperChainNames superClassChain, @NotNull ClassInfo classInfo) {
        if (superClassChain.containsName("java.lang.Record")) {
            return ObjectKind.RECORD;
        }

        if (classInfo.getExtraInfo() instanceof EnumClassType) {
            return ObjectKind.ENUM;
        }

        return OBJECT;
    }
}
