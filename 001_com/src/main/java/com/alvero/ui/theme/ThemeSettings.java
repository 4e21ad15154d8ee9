package com.alvero.ui.theme;

import com.alvero.ui.selection.Selector;

/**
 * What the color theme menu items act on: choosing an item applies that theme
 * ({@link com.alvero.ui.appearance.ThemeManager} implements it).
 */
public interface ThemeSettings extends Selector {
}
