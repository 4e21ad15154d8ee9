/*
 * Table header look that, after the basic defaults are installed, replaces the header border with
 * the UIManager's TableHeader.border entry when one is defined, and otherwise keeps the basic
 * border.
 */
package com.alvero.ae.ai.button;

import com.alvero.annotations.NotNull;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTableHeaderUI;

public final class ThemedTableHeaderUI extends BasicTableHeaderUI {

  public static ComponentUI createUI(@NotNull JComponent h) {
    return new ThemedTableHeaderUI();
  }

  @Override protected void installDefaults() {
    super.installDefaults();

    Border border = UIManager.getBorder("TableHeader.border");
    if (border != null) {
      header.setBorder(border);
    }
  }

}
