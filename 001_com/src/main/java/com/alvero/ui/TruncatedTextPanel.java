/*
 * A panel that shows a label with Strings.toLabelText of a text next to a button. Pressing the
 * button opens a CopyTextPanel popup with the full text, using the stored split mode. The panel
 * uses no layout manager: doLayout places the label and button side by side and narrows the label
 * when both don't fit. Its minimum and preferred sizes are the button's preferred size, so the
 * enclosing layout decides how much room the label gets.
 */
package com.alvero.ui;

import com.alvero.ae.popup.PopupHost;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.support.Strings;
import com.alvero.tooltip.TooltipManager;

import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Shows a text label and a button which opens a popup with the entire text.
 */
public class TruncatedTextPanel extends JPanel {
  private final @NotNull JLabel textLabel = new JLabel();
  private @NotNull String text = "";
  private final @NotNull HeightSizedButton viewButton;
  private @NotNull CopyTextPanel.SplitMode popupMode = CopyTextPanel.SplitMode.NONE;

  public TruncatedTextPanel(final @NotNull String title) {
    super(null);

    viewButton = new HeightSizedButton(textLabel);
    TooltipManager.getInstance().setText(viewButton, "View entire text");
    add(textLabel);
    add(viewButton);

    viewButton.addActionListener(e -> {
      CopyTextPanel cip = new CopyTextPanel(text, popupMode);

      // Show popup on top of popup host owning this text panel.
      final PopupHost popupHost = Preconditions2.requireNonNull(SwingUtils.getAncestorOfClass(PopupHost.class, TruncatedTextPanel.this));
      final JLayeredPane layeredPane = popupHost.getLayeredPane();
      // The popup is placed just below the label, with its right edge 50 pixels in from the
      // label's right edge, in layered-pane coordinates, and x is kept at least 50. For example, a
      // label 400 wide and a popup 300 wide give x 50 in label coordinates before conversion.
      Point pt = SwingUtilities.convertPoint(textLabel,
        /* x */ textLabel.getWidth() - cip.getPreferredSize().width - 50,
        /* y */ textLabel.getHeight(), layeredPane);
      pt.x = Math.max(50, pt.x);
      cip.showAt(title, pt, -1);
    });
  }

  @SuppressWarnings("ProtectedMemberInFinalClass")
  protected boolean useSideBySideLayout() {
    return true;
  }

  /**
   * What split to use in the popup it opens.
   */
  @NotNull
  public TruncatedTextPanel setPopupMode(@NotNull CopyTextPanel.SplitMode popupMode) {
    this.popupMode = popupMode;
    return this;
  }


  @Override
  public final void doLayout() {
    final Dimension labelDim = textLabel.getPreferredSize();
    final Dimension btnDim = viewButton.getPreferredSize();

    // Without side-by-side layout, the label gets empty bounds and only the button is shown, at
    // the origin and at its preferred size.
    if (!useSideBySideLayout()) {
      textLabel.setBounds(0, 0, 0, 0);
      viewButton.setBounds(0, 0, btnDim.width, btnDim.height);
      return;
    }

    final int width = getWidth();
    final int height = getHeight();

    final int gap = 5;
    // Example with label 120, button 30 and gap 5: at width 200, 155 fits, so the label keeps 120
    // and the button starts at 125. At width 140 it doesn't fit, so the label shrinks to 140 - 30
    // - 5 = 105 and the button sits at 110. The button always takes the full height, and the label
    // is centered vertically.
    if (labelDim.width + btnDim.width + gap <= width) {
      // Fits in the width
      final int y = (height - labelDim.height) / 2;
      textLabel.setBounds(0, y, labelDim.width, labelDim.height);
      viewButton.setBounds(labelDim.width + gap, 0, btnDim.width, height);
    } else {
      // Doesn't fit
      final int y = (height - labelDim.height) / 2;
      textLabel.setBounds(0, y, width - btnDim.width - gap, labelDim.height);
      viewButton.setBounds(width - btnDim.width, 0, btnDim.width, height);
    }
  }

  public final void setText(@NotNull String text) {
    // The full text is kept for the popup; only the label shows the converted form.
    this.text = text;
    final String visibleText = Strings.toLabelText(text);
    textLabel.setText(visibleText);
  }

  public final @NotNull String getText() {
    return text;
  }

  @Override
  public final Dimension getMinimumSize() {
    // the size is driven by the button only
    return viewButton.getPreferredSize();
  }


  @Override
  public final Dimension getPreferredSize() {
    return getMinimumSize();
  }
}
