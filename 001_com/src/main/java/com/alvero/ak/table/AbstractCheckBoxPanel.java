/*
 * Base for cell panels that place a check box beside a styled text row in a grid. The initializer
 * makes toggling the box commit the enclosing table edit, builds the row, and lays out once.
 * layoutComponents is called again whenever the row's content changes.
 */
package com.alvero.ak.table;

import com.alvero.ui.ComponentUtils;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.IconTarget;
import com.alvero.ui.Position;
import com.alvero.ui.Row;
import com.alvero.ui.Style;

import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTable;

import org.jetbrains.annotations.NotNull;

abstract class AbstractCheckBoxPanel {
   @NotNull protected final JPanel panel = ComponentUtils.createPanel(new GridBagLayout());
   @NotNull protected final JCheckBox checkBox = ComponentUtils.createCheckBox("");
   @NotNull protected final Row input;

   {
      // Stop editing on change
      checkBox.addActionListener(e -> {
         // Null outside a JTable, for example while the panel is only being rendered, in which
         // case nothing is committed.
         JTable table = ComponentUtils.findAncestor(JTable.class, checkBox);

         if (table != null) {
            table.editingStopped(null);
         }
      });

      // Each text style is re-derived from the row's own selected flag before delegating, so every
      // fragment is styled for the current selection state.
      input = new Row() {
         @Override @NotNull
         public IconTarget withText(@NotNull String text, @NotNull Style style) {
            super.withText(text, style.forSelected(selected));

            return this;
         }
      };

      layoutComponents();
   }

   protected void layoutComponents() {
      panel.removeAll();

      panel.add(checkBox, new GridConstraints(0, 0, 1, 1, 0, 1, Position.CENTER, Fill.NONE));

      // If both are visible and the row has at least one fragment, the text gets a 5-pixel gap; a
      // hidden check box or an empty row gives an inset of 0.
      int indent = checkBox.isVisible() && input.isVisible() && input.getFragmentCount() > 0 ? 5 : 0;

      panel.add(input, new GridConstraints(1, 0, 1, 1, 1, 0, Position.WEST, Fill.NONE, new Insets(0, indent, 0, 0)));
   }
}
