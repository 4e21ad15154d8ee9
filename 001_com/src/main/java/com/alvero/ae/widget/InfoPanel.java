/*
 * Shows a chevron and a checkbox in a narrow left column, a title and a list of text lines to
 * their right, and a one-pixel divider along the bottom, all placed by hand in doLayout. Lines and
 * the checkbox state can be set directly or bound to Observables. Each binding applies values
 * through EventDispatch.runLater and returns the subscription for the caller to dispose. setActive
 * hides the title and lines and moves the lines into the checkbox tooltip; getPreferredSize then
 * narrows the width to the left column.
 */
package com.alvero.ae.widget;

import com.alvero.annotations.NotNull;
import com.alvero.support.EventDispatch;
import com.alvero.support.Strings;
import com.alvero.ui.Checkbox;
import com.alvero.ui.ColorLine;
import com.alvero.ui.DefaultFonts;
import com.alvero.ui.DpiScale;
import com.alvero.ui.RowPanel;
import com.alvero.ui.StyledTextBuilder;
import com.alvero.ui.SwingUtils2;
import com.alvero.ui.TextStyle;
import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.ui.paint.button.theme.Palette;
import com.alvero.tooltip.LabelPosition;
import com.alvero.tooltip.TooltipManager;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

public final class InfoPanel
  extends JPanel
  implements Activatable
{
  @NotNull
  private final ExpandButton toggle = new ExpandButton();

  @NotNull
  private final Checkbox checkbox = new Checkbox();

  @NotNull
  private final JLabel titleLabel = SwingUtils2.createSmallLabel("");

  /**
   * Holds the last lines applied. setLines compares against it to skip needless rebuilds, and
   * setActive joins it into the tooltip.
   */
  @NotNull
  private final ArrayList<String> lines = new ArrayList<>(2);

  @NotNull
  private final RowPanel textList = new RowPanel();

  @NotNull
  private final ColorLine divider = new ColorLine();

  private boolean expanded;

  public InfoPanel()
  {
    super(null);
    setOpaque(false);
    add(toggle);
    Palette colors = ThemeColors.baseIconSet;
    checkbox.setChecked(false);
    add(checkbox);
    titleLabel.setForeground(colors.labelColors.foreground());
    add(titleLabel);
    textList.setRowGap(DpiScale.scale(0.25D));
    add(textList);
    add(textList);
    divider.setColor(colors.dividerColor);
    add(divider);
  }

  /**
   * Unchecks the checkbox whenever the panel leaves the component hierarchy, so it is unchecked if
   * added again.
   */
  public void removeNotify()
  {
    setChecked(false);
    super.removeNotify();
  }

  public void setActive(boolean active)
  {
    // A repeated call with the same state returns early and leaves the tooltip untouched.
    if (expanded == active)
    {
      return;
    }
    expanded = active;
    ExpandButton button = getToggle();
    button.setActive(active);
    getTitleLabel().setVisible(!active);
    textList.setVisible(!active);
    // When active, the tooltip shows one line per entry and appears at once because of the zero
    // initial delay; when inactive, null clears it.
    String tooltip = active ? Strings.join(lines, "\n", false) : null;
    TooltipManager.getInstance().setText(checkbox, tooltip).setAnchor(checkbox, LabelPosition.RIGHT).setInitialDelay(checkbox, 0);
  }

  @NotNull
  JLabel getTitleLabel()
  {
    JLabel result = titleLabel;
    if (result == null)
    {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  public void setTitle(@NotNull String title)
  {
    if (title == null)
    {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    getTitleLabel().setText(title);
  }

  public void setLines(@NotNull List<? extends String> lines)
  {
    if (lines == null)
    {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Equal content, such as the same single line pushed twice through bindLine, skips the clear
    // and the row rebuild.
    if (this.lines.equals(lines))
    {
      return;
    }
    // The lines are copied into the panel's own list, so later changes to the caller's list do not
    // alter it.
    this.lines.clear();
    this.lines.addAll(lines);
    updateLines(lines);
  }

  public void setLine(@NotNull String line)
  {
    if (line == null)
    {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    setLines(List.of(line));
  }

  @NotNull
  public Disposable bindLine(@NotNull Observable<String> texts)
  {
    if (texts == null)
    {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Each emitted value is applied through EventDispatch.runLater rather than on the emitting
    // thread. The subscription lasts until the returned Disposable is disposed.
    Disposable result = texts.subscribe(name -> EventDispatch.runLater(()-> setLine(name)));
    if (result == null)
    {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  private void updateLines(@NotNull List<? extends String> lines)
  {
    if (lines == null)
    {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // The rows are rebuilt from scratch: each line becomes one body-font styled text added with
    // addComponentAndBreak.
    textList.clearAll();
    Palette colors = ThemeColors.baseIconSet;
    TextStyle textStyle = colors.textStyle();
    for (int i = 0, size = lines.size(); i < size; i++)
    {
      StyledTextBuilder text = new StyledTextBuilder();
      text.setFont(DefaultFonts.bodyFont());
      text.append(lines.get(i), textStyle);
      textList.addComponentAndBreak(text);
    }
    textList.revalidate();
    textList.repaint();
  }

  public void setChecked(boolean value)
  {
    Checkbox checkbox = this.checkbox;
    checkbox.setChecked(value);
  }

  @NotNull
  public Disposable bindChecked(@NotNull Observable<Boolean> markings)
  {
    if (markings == null)
    {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    Disposable result = markings.subscribe(marked -> EventDispatch.runLater(()-> checkbox.setChecked(marked)));
    if (result == null)
    {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  /** bindChecked under the name the telemetry view binds its live mode with. */
  @NotNull
  public Disposable bindMode(@NotNull Observable<Boolean> active)
  {
    return bindChecked(active);
  }

  /** setLine under the name the telemetry view shows its metric with. */
  public void setSubtitle(@NotNull String subtitle)
  {
    setLine(subtitle);
  }

  @NotNull
  public ExpandButton getToggle()
  {
    ExpandButton result = toggle;
    if (result == null)
    {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  @Override
  public Dimension getMinimumSize()
  {
    return getPreferredSize();
  }

  @Override
  public Dimension getPreferredSize()
  {
    Palette colors = ThemeColors.baseIconSet;
    Dimension titleSize = titleLabel.getPreferredSize();
    Dimension contentSize = textList.getPreferredSize();
    int width = Math.max(titleSize.width, contentSize.width);
    // The title gap is added only when both the title and the lines have height. A title of 14,
    // lines of 30 and a gap of 4 give rows of 48; with both empty, rows is 0 and the max keeps a
    // 16-pixel band for the chevron.
    boolean alignedTitle = titleSize.height > 0;
    boolean alignedContent = contentSize.height > 0;
    boolean isTextVisible = alignedTitle && alignedContent;
    int rows = 0;
    rows += titleSize.height;
    if (isTextVisible)
    {
      rows += colors.titleGap;
    }
    rows += contentSize.height;
    int bulletWidth = colors.margins.left + 16;
    int basicHeight = colors.topPadding +
                      Math.max(16, rows) +
                      colors.bodyPadding +
                      1 + // DIVIDER HEIGHT
                      colors.dividerMargin;
    // When active, only the left column and the right margin count. Otherwise the width is the
    // text width, plus the 16-pixel left column, plus a 16-pixel gap when there is any text.
    if (expanded)
    {
      return new Dimension(bulletWidth + colors.margins.right, basicHeight);
    }
    return new Dimension(width + bulletWidth + (width > 0 ? 16 : 0) + colors.margins.right, basicHeight);
  }

  public void doLayout()
  {
    Palette colors = ThemeColors.baseIconSet;
    Dimension titleSize = titleLabel.getPreferredSize();
    Dimension contentSize = textList.getPreferredSize();
    boolean alignedTitle = titleSize.height > 0;
    boolean alignedContent = contentSize.height > 0;
    // The left column starts at margins.left and is 16 pixels wide; text starts 16 pixels further
    // right, at margins.left + 32.
    int expandedX = colors.margins.left + 16;
    int x = expandedX + 16;
    int y = colors.topPadding;
    if (alignedTitle)
    {
      titleLabel.setBounds(x, y, titleSize.width, titleSize.height);
      y += titleSize.height + colors.titleGap;
    }
    Dimension checkboxSize = checkbox.getPreferredSize();
    // The checkbox is centred in the left column and lines up with the top of the lines, below the
    // title when one is shown.
    checkbox.setBounds(colors.margins.left + (16 - checkboxSize.width) / 2, y, checkboxSize.width, checkboxSize.height);
    if (alignedContent)
    {
      textList.setBounds(x, y, contentSize.width, contentSize.height);
    }
    Dimension toggleSize = toggle.getPreferredSize();
    int toggleX = colors.margins.left + (16 - toggleSize.width) / 2;
    // The chevron is centred on the title's height when there is a title, and otherwise within the
    // 16-pixel band under topPadding.
    if (alignedTitle)
    {
      toggle.setBounds(toggleX, titleLabel.getY() + titleLabel.getHeight() / 2 - toggleSize.height / 2, toggleSize.width, toggleSize.height);
    }
    else
    {
      toggle.setBounds(toggleX, colors.topPadding + (16 - toggleSize.height) / 2, toggleSize.width, toggleSize.height);
    }
    divider.setBounds(0, getHeight() - 1 /* DIVIDER HEIGHT */ - colors.dividerMargin, getWidth(), 1);
  }
}
