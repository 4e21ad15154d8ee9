package com.alvero.ui.laf.metal.base;

import com.alvero.ak.ad.theme.base.ComponentInstaller;

/**
 * Theme.shadowTheme: one of the installers Theme hands to the look and feel; it installs the
 * common defaults of ComponentInstaller and adds none of its own.
 */
public final class ShadowTheme extends ComponentInstaller {
}
