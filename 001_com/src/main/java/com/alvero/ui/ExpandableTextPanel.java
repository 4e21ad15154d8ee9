/*
 * Shows one line of text in a label beside an ellipsis button, and opens a popup with the whole
 * text when the button is pressed. The panel has no layout manager, so doLayout places both
 * children itself: the label is cut short when space runs out, and the button stays visible.
 * setText keeps the raw text for the popup and getText, and gives the label a converted form. The
 * reported minimum and preferred sizes are only the button's, so the parent container decides how
 * much room the label gets.
 */
package com.alvero.ui;

import com.alvero.ak.tooltip.ComponentDecorator;
import com.alvero.ae.popup.PopupHost;
import com.alvero.util2.Checks;
import com.alvero.support.StringUtils;

import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

public class ExpandableTextPanel extends JPanel {
  @NotNull private final JLabel textLabel = new JLabel();
  @NotNull private String text = "";
  @NotNull private final EllipsisButton viewAllButton;
  @NotNull private CopyTextPanel.SplitMode popupMode = CopyTextPanel.SplitMode.NONE;

  public ExpandableTextPanel(@NotNull final String label) {
    super(null);

    viewAllButton = new EllipsisButton(textLabel);
    ComponentDecorator.getInstance().setTooltip(viewAllButton, "View entire text");
    add(textLabel);
    add(viewAllButton);

    // The popup goes into the layered pane of the nearest PopupHost ancestor, which is looked up
    // on each click. This way it follows wherever the panel currently sits.
    viewAllButton.addActionListener(e -> {
      CopyTextPanel popup = new CopyTextPanel(text, popupMode);
      PopupHost panel = ComponentUtils.findAncestor(PopupHost.class, ExpandableTextPanel.this);
      if (panel == null) {
        Checks.fail();
      }
      
      JLayeredPane pane = panel.getLayeredPane();
      // Puts the popup just below the label, with its right edge 50 pixels left of the label's
      // right end. The point is converted to layered-pane coordinates and x is clamped to at least
      // 50. For example, a label 300 wide and a popup 400 wide give x = -150 in label space, which
      // is clamped if it converts below 50.
      Point point = SwingUtilities.convertPoint(textLabel, textLabel.getWidth() - popup.getPreferredSize().width - 50, textLabel.getHeight(), pane);
      point.x = Math.max(50, point.x);
      popup.showAt(label, point, -1);
    });
  }

  /**
   * When a subclass returns false, doLayout gives the label zero bounds and leaves only the
   * button, at the origin.
   */
  protected boolean isLayoutEnabled() {
    return true;
  }
  
  @NotNull
  public ExpandableTextPanel setPopupMode(@NotNull CopyTextPanel.SplitMode popupMode) {
    this.popupMode = popupMode;
    return this;
  }

  @NotNull
  public ExpandableTextPanel withSplitMode(@NotNull CopyTextPanel.SplitMode popupMode) { return setPopupMode(popupMode); }

  @Override
  public final void doLayout() {
    Dimension labelSize = textLabel.getPreferredSize();
    Dimension buttonSize = viewAllButton.getPreferredSize();
    if (!isLayoutEnabled()) {
      textLabel.setBounds(0, 0, 0, 0);
      viewAllButton.setBounds(0, 0, buttonSize.width, buttonSize.height);
      return;
    }

    int width = getWidth();
    int height = getHeight();
    
    // The label sits at its preferred width with a 5-pixel gap when that fits, and is cut
    // otherwise. Example: label 200, button 20, panel 230 gives 225 <= 230, so the button goes at
    // x=205. With a panel of 150, the label gets 125 and the button goes at 130. The label is
    // centred vertically, and the button fills the full height.
    if (labelSize.width + buttonSize.width + 5 <= width) {
      textLabel.setBounds(0, (height - labelSize.height) / 2, labelSize.width, labelSize.height);
      viewAllButton.setBounds(labelSize.width + 5, 0, buttonSize.width, height);
    }
    else {
      textLabel.setBounds(0, (height - labelSize.height) / 2, width - buttonSize.width - 5, labelSize.height);
      viewAllButton.setBounds(width - buttonSize.width, 0, buttonSize.width, height);
    }
  }

  /** setText under the name the summary rows use. */
  public final void setValue(@NotNull String text) {
    setText(text);
  }

  public final void setText(@NotNull String text) {
    this.text = text;
    // The label shows StringUtils.toLabelText of the text, while the field keeps the unconverted
    // string for the popup.
    textLabel.setText(StringUtils.toLabelText(this.text));
  }

  @NotNull
  public final String getText() {
    return text;
  }

  /**
   * Only the button's size is reported, so the label never adds to the space this panel asks for.
   */
  public final Dimension getMinimumSize() {
    return viewAllButton.getPreferredSize();
  }

  public final Dimension getPreferredSize() {
    return getMinimumSize();
  }
}
