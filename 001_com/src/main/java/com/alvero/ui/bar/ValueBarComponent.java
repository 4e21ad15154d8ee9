/*
 * Serves as a reusable table cell renderer that lays a styled value label and a PercentBar side by
 * side. For every cell, createComponent clears both children, copies the selection state, marks
 * the bar unbounded and then calls onBind, where a subclass fills the label and, if it wants a
 * bar, calls setValues on it. Preferred size and layout give the bar space only when it is
 * bounded, placing it right after the label with a small gap. The same instance is returned for
 * every cell, and export writes the label and the bar's text as TXT, HTML or CSV.
 */
package com.alvero.ui.bar;

import com.alvero.ui.StyledTextBuilder;
import com.alvero.ui.UiScale;
import com.alvero.ui.TextOutput;
import com.alvero.ui.TextStyle;
import com.alvero.export.ExportFormat;
import com.alvero.export.Exportable;
import com.alvero.ak.table.CellState;
import com.alvero.ak.table.ColumnDefinition;
import com.alvero.ui.table.RendererComponent;
import com.alvero.support.StringUtils;
import com.alvero.util2.UnsupportedOsException;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.dnd.DropTarget;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

/**
 * Table cell showing a value label followed by a {@link PercentBar}.
 */
public abstract class ValueBarComponent<ValueType> extends JComponent implements ColumnDefinition<ValueType>, RendererComponent, Exportable {
  /**
   * Same half-unit spacing PercentBar adds to its own width.
   */
  private static final int GAP = UiScale.toPixels(0.5);

  @NotNull protected final StyledTextBuilder valueLabel;
  @NotNull protected final PercentBar percentBar;

  public ValueBarComponent() {
    // Each appended piece of text is restyled with forSelected(isInverted()) before it is stored,
    // so subclasses can append plain styles without handling selection.
    valueLabel = new StyledTextBuilder() {
      @NotNull
      @Override
      public final TextOutput append(@NotNull String s, @NotNull TextStyle bo) {
        super.append(s, bo.forSelected(isInverted()));
        return this;
      }
    };
    add(valueLabel);

    percentBar = new PercentBar();
    add(percentBar);

    // Runs after both children are added.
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
   * Called by createComponent after both children are reset; implementations fill valueLabel and
   * may set values on percentBar.
   */
  protected abstract void onBind(@NotNull CellState<? extends ValueType> tv);

  @Override
  @NotNull
  public final JComponent createComponent(@NotNull CellState<? extends ValueType> tv) {
    final boolean selected = tv.selected;

    // Since one instance serves every cell, the previous cell's text and values must be cleared
    // before onBind runs.
    valueLabel.reset();
    valueLabel.setSelected(selected);

    // A negative maximum makes the bar unbounded, so a cell that never sets values shows no bar
    // and takes no space for it.
    percentBar.setValues(-1, -1);
    percentBar.setSelected(selected);

    onBind(tv);

    return this;
  }

  @Override
  public Dimension getPreferredSize() {
    // Copies the label's size so widening it does not alter the Dimension the label returned.
    final Dimension d = new Dimension(valueLabel.getPreferredSize());
    if (!percentBar.isUnbounded()) {
      final Dimension pd = percentBar.getPreferredSize();
      // With a label of 80 by 16 and a bar of 40 by 18, the result is 80 + GAP + 40 wide and 18
      // high.
      d.width += GAP + pd.width;
      d.height = Math.max(d.height, pd.height);
    }
    return d;
  }

  @Override
  public void doLayout() {
    final int height = getHeight();

    final Dimension vd = valueLabel.getPreferredSize();
    // Each child gets its preferred width and the full cell height; any extra width to the right
    // is left empty.
    valueLabel.setBounds(0, 0, vd.width, height);
    if (!percentBar.isUnbounded()) {
      final Dimension pd = percentBar.getPreferredSize();
      final int x = vd.width + GAP;
      percentBar.setBounds(x, 0, pd.width, height);
    }
  }

  @Override
  public void rendererAddNotify() {
  }

  @Override
  public void addNotify() {
  }

  @Override
  public void rendererRemoveNotify() {
  }

  @Override
  public void removeNotify() {
  }

  @Override
  public void rendererValidate() {
  }

  @Override
  public void validate() {
  }

  @Override
  public void rendererInvalidate() {
  }

  @Override
  public void invalidate() {
  }

  @Override
  public void rendererRevalidate() {
  }

  @Override
  public void revalidate() {
  }

  @Override
  public void rendererPaintBorder(Graphics g) {
  }

  @Override
  protected void paintBorder(Graphics g) {
  }

  @Override
  public void rendererPaintChildren(Graphics g) {
  }

  @Override
  public void rendererRepaint() {
  }

  @Override
  public void repaint() {
  }

  @Override
  public void rendererRepaint(Rectangle r) {
  }

  @Override
  public void repaint(Rectangle r) {
  }

  @Override
  public void rendererRepaint(long tm, int x, int y, int width, int height) {
  }

  @Override
  public void repaint(long tm, int x, int y, int width, int height) {
  }

  @Override
  public DropTarget rendererGetDropTarget() {
    return null;
  }

  @Override
  public synchronized DropTarget getDropTarget() {
    return null;
  }

  @Override
  public void rendererAddPropertyChangeListener(PropertyChangeListener listener) {
  }

  @Override
  public void addPropertyChangeListener(PropertyChangeListener listener) {
  }

  @Override
  public void rendererRemovePropertyChangeListener(PropertyChangeListener listener) {
  }

  @Override
  public void removePropertyChangeListener(PropertyChangeListener listener) {
  }

  @Override
  public void rendererFirePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
  }

  @Override
  public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
  }

  @Override
  public void rendererFirePropertyChange(String propertyName, Object oldValue, Object newValue) {
  }

  @Override
  protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
  }

  /**
   * TXT, HTML and CSV each have their own writer; other formats throw UnsupportedOsException.
   */
  @Override
  public void appendTo(@NotNull ExportFormat osType, @NotNull StringBuilder b) {
    switch (osType) {
      case TXT:
        appendTxt(b);
        break;
      case HTML:
        appendHtml(b);
        break;
      case CSV:
        appendCsv(b);
        break;
      default:
        throw new UnsupportedOsException(osType);
    }
  }

  @Override
  public int getMaxWidth() {
    return 2;
  }

  private void appendCsv(@NotNull StringBuilder b) {
    b.append(valueLabel.getPlainText());
  }

  private void appendHtml(@NotNull StringBuilder b) {
    // Writes two cells, the value label under class "va" and the bar's TXT label under class "pc",
    // both HTML-escaped.
    b.append("<td class='").append("va").append("'>");
    b.append(StringUtils.escapeHtml(valueLabel.getPlainText()));
    b.append("</td>");

    final StringBuilder b1 = new StringBuilder();
    // The bar only supports TXT, so its text is taken in that format and placed into the HTML
    // cell.
    percentBar.appendTo(ExportFormat.TXT, b1);
    b.append("<td class='").append("pc").append("'>");
    b.append(StringUtils.escapeHtml(b1.toString()));
    b.append("</td>");
  }

  private void appendTxt(@NotNull StringBuilder b) {
    // CSV and TXT both start with the label's plain text; only TXT adds the percent.
    b.append(valueLabel.getPlainText());

    final StringBuilder b1 = new StringBuilder();
    percentBar.appendTo(ExportFormat.TXT, b1);
    // An unbounded bar gives an empty label, in which case nothing is appended; otherwise the
    // label is passed through StringUtils.pad with width 5, enough for "+100%", and joined with a
    // space.
    if (b1.length() > 0) {
      StringUtils.appendSeparated(b, StringUtils.pad(b1.toString(), 5), " ");
    }
  }
}
