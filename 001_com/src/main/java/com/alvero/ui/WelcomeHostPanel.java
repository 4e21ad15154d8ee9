/*
 * Wraps a WelcomeView, built from the given WelcomePanel, inside a grid-bag panel and stretches it
 * to fill the whole host.
 */
package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.ui.welcome.WelcomeView;

import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class WelcomeHostPanel extends JPanel {
   public WelcomeHostPanel(@NotNull WelcomePanel welcomePanel) {
      super(new GridBagLayout());
      // Java requires the super call first, so this check runs only after the layout is set.
      if (welcomePanel == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      } else {
         WelcomeView view = new WelcomeView(welcomePanel);
         view.setBorder(BorderFactory.createEmptyBorder());
         // The view is the only child, placed in the first cell and filling both directions.
         this.add(view, new GridConstraints(0, 0, 1, 1, 1.0, 1.0, Anchor.CENTER, Fill.BOTH));
      }
   }
}
