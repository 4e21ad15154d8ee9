/*
 * Collects a start index and an element count from two text fields and turns them into
 * ArrayElementLimits. The fields first show the limits given at construction. applyInput parses
 * and checks both fields and replaces the stored limits only when both are valid, so getLimits
 * always returns the last valid range.
 */
package com.alvero.ae.inspect;

import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.SwingUtils2;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.support.SnapshotException;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class ElementRangePanel
  extends JPanel
{
  private final JTextField startField;
  private final JTextField countField;
  private final long totalLength;
  private ArrayElementLimits limits;
  
  public ElementRangePanel(long totalLength, @NotNull ArrayElementLimits limits)
  {
    super(new GridBagLayout());
    
    this.totalLength = totalLength;
    this.limits = limits;
    
    this.startField = SwingUtils2.createSizedTextField(7);
    add(SwingUtils.createLabelFor("Show elements starting from index: {f}", this.startField), new GridConstraints(0, 1, 1, 1, 0.0D, 0.0D, Anchor.WEST, Fill.NONE, new Insets(0, 5, 0, 0)));
    this.startField.setText(Long.toString(this.limits.startIndex));
    add(this.startField, new GridConstraints(1, 1, 1, 1, 1.0D, 0.0D, Anchor.WEST, Fill.HORIZONTAL));
    
    this.countField = SwingUtils2.createSizedTextField(5);
    add(SwingUtils.createLabelFor("Show up to {p}", this.countField), new GridConstraints(2, 1, 1, 1, 0.0D, 0.0D, Anchor.WEST, Fill.NONE, new Insets(0, 10, 0, 0)));
    this.countField.setText(Integer.toString(this.limits.elementCount));
    add(this.countField, new GridConstraints(3, 1, 1, 1, 1.0D, 0.0D, Anchor.WEST, Fill.HORIZONTAL));
    add(new JLabel("filled elements"), new GridConstraints(4, 1, 1, 1, 0.0D, 0.0D, Anchor.WEST, Fill.NONE, new Insets(0, 5, 0, 0)));
  }
  
  public void applyInput()
  {
    long beginIndex;
    try {
      beginIndex = Preconditions2.requireNonNegative(Long.parseLong(SwingUtils.getTrimmedText(this.startField)));
      Preconditions2.requireTrue(beginIndex < this.totalLength);
    }
    catch (Throwable e) {
      throw new SnapshotException("Begin index should be in range [0.." + (this.totalLength - 1L) + "]", null, () -> SwingUtils2.focusComponent(this.startField));
    }
    
    int elements;
    try {
      // The count is not capped by the remaining length, so a start of 8 with a count of 5 on a
      // 10-element array is accepted.
      elements = Preconditions2.requirePositive(Integer.parseInt(SwingUtils.getTrimmedText(this.countField)));
    }
    catch (Throwable e) {
      throw new SnapshotException("Elements to show should be a number greater than 0", null, () -> SwingUtils2.focusComponent(this.countField));
    }
    
    this.limits = new ArrayElementLimits(beginIndex, elements);
  }
  
  public void addActionListener(@NotNull ActionListener listener)
  {
    // Registers the listener on both fields, so an action in either field fires it.
    this.startField.addActionListener(listener);
    this.countField.addActionListener(listener);
  }
  
  public ArrayElementLimits getLimits()
  {
    return this.limits;
  }
  
  public JComponent getInputComponent()
  {
    // The start field is the one handed out as the input component.
    return this.startField;
  }
}
