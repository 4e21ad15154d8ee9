package com.alvero.ui.laf.button.palette;

import com.alvero.ui.theme.laf.SelectionTheme;

/**
 * The default color scheme of action buttons and links: the selection theme's normal, selected
 * and focus colors.
 */
public final class NotificationBasePalette extends SelectionTheme {
}
