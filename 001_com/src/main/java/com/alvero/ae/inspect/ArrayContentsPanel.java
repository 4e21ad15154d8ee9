/*
 * Shows the contents of one heap array as read-only, wrapped text, with a range panel for the
 * start index and element count and an Update button next to it. Pressing the button, or firing an
 * action in either range field, first applies the typed range and then redraws the text. The
 * constructor draws the text once using the initial QUICK_INFO_LIMITS.
 */
package com.alvero.ae.inspect;

import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.SwingUtils2;
import com.alvero.ae.scroll.TitledScrollPane;
import com.alvero.allocation.Heap;
import com.alvero.annotations.Preconditions2;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public final class ArrayContentsPanel
  extends JPanel
{
  private final JTextArea textArea;
  private final ElementRangePanel rangeInput;
  private final Heap array;
  private final int elementIndex;
  
  public ArrayContentsPanel(Heap array, int elementIndex)
  {
    super(new GridBagLayout());
    
    // The array must have at least one element: a length of zero fails requirePositive, so an
    // empty array cannot be shown in this panel.
    int length = Preconditions2.requirePositive(array.getLength(elementIndex));
    
    this.array = array;
    this.elementIndex = elementIndex;
    this.textArea = SwingUtils2.createTextArea();
    this.textArea.setEditable(false);
    this.textArea.setLineWrap(true);
    
    this.rangeInput = new ElementRangePanel(length, ArrayElementLimits.QUICK_INFO_LIMITS);
    add(this.rangeInput, new GridConstraints(0, 1, 1, 1, 1.0D, 0.0D, Anchor.WEST, Fill.HORIZONTAL));
    
    JButton refreshButton = SwingUtils.createPushButton("Update{U}");
    ActionListener refreshArray = new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e) {
        // applyInput validates the fields before refreshText runs. If it throws on bad input,
        // refreshText is skipped and the old text stays.
        rangeInput.applyInput();
        refreshText();
      }
    };
    refreshButton.addActionListener(refreshArray);
    add(refreshButton, new GridConstraints(5, 1, 1, 1, 1.0D, 0.0D, Anchor.WEST, Fill.NONE, new Insets(0, 10, 0, 0)));
    
    this.rangeInput.addActionListener(refreshArray);
    this.rangeInput.addActionListener(refreshArray);
    
    TitledScrollPane textScroll = new TitledScrollPane(this.textArea);
    textScroll.setPreferredSize(new Dimension(100, 150));
    add(textScroll, new GridConstraints(0, 3, 6, 1, 1.0D, 1.0D, Anchor.CENTER, Fill.BOTH, new Insets(10, 5, 5, 5)));
    
    setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
    refreshText();
  }
  
  private void refreshText() {
    // Reads the limits last stored by the range panel, so the displayed range changes only after
    // applyInput succeeds.
    ArrayElementLimits limits = this.rangeInput.getLimits();
    String text = this.array.describeElements(this.elementIndex, limits.startIndex, limits.elementCount, false);
    SwingUtils2.setTextAndScrollTop(this.textArea, Preconditions2.requireNonNull(text));
  }
}
