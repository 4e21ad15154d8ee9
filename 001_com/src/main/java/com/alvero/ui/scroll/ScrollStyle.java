/*
 * Layouts PanelWrapper can install: standard scroll pane layout or OverlayScrollPaneLayout.
 */
package com.alvero.ui.scroll;

public enum ScrollStyle {
  CLASSIC,
  OVERLAY
}
