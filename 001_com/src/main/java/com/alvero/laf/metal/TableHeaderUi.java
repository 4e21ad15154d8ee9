/*
 * Table header UI that keeps the basic defaults but swaps in the UIManager border registered as
 * "TableHeader.border".
 */
package com.alvero.laf.metal;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTableHeaderUI;

import org.jetbrains.annotations.NotNull;

public final class TableHeaderUi extends BasicTableHeaderUI {
  public static ComponentUI createUI(@NotNull JComponent c) {
    return new TableHeaderUi();
  }

  @Override
  protected void installDefaults() {
    super.installDefaults();

    Border border = UIManager.getBorder("TableHeader.border");
    // With no such entry, the border installed by super.installDefaults stays.
    if (border != null) {
      header.setBorder(border);
    }
  }
}
