/*
 * Abstract tree-cell renderer that shows a styled value label followed by an optional PercentBar,
 * both as children of one reused component. render resets both children, sets their selection
 * state, then calls the subclass's applyValue to fill the label and optionally give the bar a
 * ratio. Sizing and layout place the label at the left and the bar after a fixed gap, and leave
 * the bar out entirely while it is unset. appendTo exports the same content as CSV, HTML or plain
 * text.
 */
package com.alvero.ui.tree.cells;

import com.alvero.annotations.NotNull;
import com.alvero.support.Strings;
import com.alvero.support.UnexpectedValueException;
import com.alvero.ui.DpiScale;
import com.alvero.ui.StyledTextBuilder;
import com.alvero.ui.TextOutput;
import com.alvero.ui.TextStyle;
import com.alvero.ae.tree.ActionContext;
import com.alvero.ae.tree.CellRenderer;
import com.alvero.ui.tree.LightweightComponent;
import com.alvero.ae.treetable.ExportFormat;
import com.alvero.ae.treetable.FormattedAppendable;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.dnd.DropTarget;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

public abstract class ValueCell<ValueType> extends JComponent implements CellRenderer<ValueType>, LightweightComponent, FormattedAppendable {
  /**
   * The space between the label and the bar, scaled once when the class loads.
   */
  private static final int gap = DpiScale.scale(0.5);

  @NotNull
  protected final StyledTextBuilder valueLabel = new StyledTextBuilder() {
    @Override
    @NotNull
    public final TextOutput append(
      @NotNull String str,
      @NotNull TextStyle style
    ) {
      super.append(str, style.forSelected(isInverted()));
      return this;
    }
  };
  @NotNull
  protected final PercentBar percentBar;

  public ValueCell() {
    add(valueLabel);

    // Created here rather than in a field initializer, after valueLabel is added, so the children
    // are added in that order.
    percentBar = new PercentBar();
    add(percentBar);

    updateUI();
  }

  @NotNull
  public final StyledTextBuilder getValueLabel() {
    return valueLabel;
  }

  @NotNull
  public final PercentBar getPercentBar() {
    return percentBar;
  }

  /**
   * Subclass hook called by render after both children are reset. It fills valueLabel and may call
   * percentBar.setValues to show a percentage.
   */
  protected abstract void applyValue(@NotNull ActionContext<? extends ValueType> context);

  /** The cell renderer's entry, handed on to {@link #render}. */
  @Override
  @NotNull
  public final JComponent createComponent(@NotNull ActionContext<? extends ValueType> context) {
    return render(context);
  }

  @NotNull
  public final JComponent render(@NotNull ActionContext<? extends ValueType> context) {
    boolean selected = context.selected;

    // The same instance is returned for every call, so both children are cleared first to keep the
    // previous row's content out of this one.
    valueLabel.reset();
    valueLabel.setSelected(selected);

    percentBar.setValues(-1, -1);    // no total: the bar stays hidden
    // The bar's colours follow the selection the same way the label's do.
    percentBar.setInverted(selected);

    applyValue(context);

    return this;
  }

  @Override
  public Dimension getPreferredSize() {
    // Copied so that adding the bar's width doesn't change the label's own size. A 60x16 label and
    // a 40x18 bar give 60 + gap + 40 wide and 18 high.
    final Dimension textSize = new Dimension(valueLabel.getPreferredSize());

    // An unset bar adds neither its width nor the gap.
    if (!percentBar.isUnset()) {
      Dimension barSize = percentBar.getPreferredSize();

      textSize.width += gap + barSize.width;
      textSize.height = Math.max(textSize.height, barSize.height);
    }

    return textSize;
  }

  @Override
  public void doLayout() {
    int height = getHeight();

    Dimension textSize = valueLabel.getPreferredSize();
    // The label gets its preferred width and the full cell height, and the bar starts right after
    // the label plus the gap.
    valueLabel.setBounds(0, 0, textSize.width, height);

    // An unset bar keeps its old bounds but paints nothing, because its paintComponent returns
    // early.
    if (!percentBar.isUnset()) {
      Dimension barSize = percentBar.getPreferredSize();
      int barX = textSize.width + gap;
      percentBar.setBounds(barX, 0, barSize.width, height);
    }
  }

  @Override
  public void appendTo(
    @NotNull ExportFormat format,
    @NotNull StringBuilder builder
  ) {
    // Any format other than CSV, HTML or TXT throws UnexpectedValueException.
    switch (format) {
      case CSV:
        appendCsv(builder); break;

      case HTML:
        appendHtml(builder); break;

      case TXT:
        appendText(builder); break;

      default:
        throw new UnexpectedValueException(format);
    }
  }

  @Override
  public int getPreferredWidth() {
    return 2;
  }

  private void appendCsv(@NotNull StringBuilder builder) {
    // CSV carries only the label text, and the percentage is dropped.
    builder.append(valueLabel.getText());
  }

  private void appendHtml(@NotNull StringBuilder builder) {
    // HTML always writes two cells, value ('va') and percent ('pc'). The percent cell is empty
    // when the bar is unset, because the bar's text export is then empty.
    builder.append("<td class='");
    builder.append("va");
    builder.append("'>");
    builder.append(Strings.escapeHtml(valueLabel.getText()));
    builder.append("</td>");

    StringBuilder percentBuilder = new StringBuilder();
    // Reuses the bar's plain-text export, so the HTML shows the same "+0%" and "-0%" rules as the
    // screen.
    percentBar.appendTo(ExportFormat.TXT, percentBuilder);

    builder.append("<td class='");
    builder.append("pc");
    builder.append("'>");
    builder.append(Strings.escapeHtml(percentBuilder.toString()));
    builder.append("</td>");
  }

  private void appendText(@NotNull StringBuilder builder) {
    builder.append(valueLabel.getText());

    StringBuilder percentBuilder = new StringBuilder();
    percentBar.appendTo(ExportFormat.TXT, percentBuilder);

    // With an unset bar only the label is written. Otherwise the percent text, padded to 5
    // characters by Strings.pad, is added through Strings.appendSeparated with a space separator.
    if (percentBuilder.length() > 0) {
      Strings.appendSeparated(
        builder,
        Strings.pad(percentBuilder.toString(), 5),
        " ");
    }
  }

  // Used only as a renderer: container, repaint and property change machinery is turned off

  @Override
  public void overridesAddNotify() {}

  @Override
  public void addNotify() {}

  @Override
  public void overridesRemoveNotify() {}

  @Override
  public void removeNotify() {}

  @Override
  public void overridesValidate() {}

  @Override
  public void validate() {}

  @Override
  public void overridesInvalidate() {}

  @Override
  public void invalidate() {}

  @Override
  public void overridesRevalidate() {}

  @Override
  public void revalidate() {}

  @Override
  public void overridesPaintBorder(Graphics g) {}

  @Override
  protected void paintBorder(Graphics g) {}

  @Override
  public void overridesPaintChildren(Graphics g) {}

  @Override
  public void overridesRepaint() {}

  @Override
  public void repaint() {}

  @Override
  public void overridesRepaint(Rectangle rectangle) {}

  @Override
  public void repaint(Rectangle rectangle) {}

  @Override
  public void overridesRepaint(long time, int x, int y, int width, int height) {}

  @Override
  public void repaint(long time, int x, int y, int width, int height) {}

  @Override
  public DropTarget overridesGetDropTarget() {
    return null;
  }

  /**
   * Reports no drop target for the reused renderer.
   */
  @Override
  public synchronized DropTarget getDropTarget() {
    return null;
  }

  @Override
  public void overridesAddPropertyChangeListener(PropertyChangeListener listener) {}

  @Override
  public void addPropertyChangeListener(PropertyChangeListener listener) {}

  @Override
  public void overridesRemovePropertyChangeListener(PropertyChangeListener listener) {}

  @Override
  public void removePropertyChangeListener(PropertyChangeListener listener) {}

  @Override
  public void overridesFirePropertyChange(String propertyName, boolean oldValue, boolean newValue) {}

  @Override
  public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {}

  @Override
  public void overridesFirePropertyChange(String propertyName, Object oldValue, Object newValue) {}

  /**
   * Property changes made through inherited setters notify no listeners.
   */
  @Override
  protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {}
}
