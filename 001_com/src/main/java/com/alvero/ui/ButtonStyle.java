package com.alvero.ui;

/** How an ActionButton is drawn: as a link, underlined when focusable or hovered, or flat, never underlined. */
public enum ButtonStyle {
  LINK,
  FLAT
}
