/*
 * Shows a row of column headers, one per builder taken from the model, with a draggable divider
 * between each adjacent pair. Headers and dividers are positioned by doLayout from each builder's
 * bounds, and the panel lays out and repaints again on every model paint request. A sort click on
 * a header selects that builder, or reverses its sort if it is already selected. The model's
 * sort-change stream then sets the arrow on that header and clears the others. Dragging a divider
 * moves width between its two neighbouring builders while their total stays fixed.
 */
package com.alvero.tree.model;

import com.alvero.laf.metal.ColoredBorder;
import com.alvero.laf.metal.Theme;
import com.alvero.ui.Dimens;
import com.alvero.ae.tree.SortOrder;
import com.alvero.util2.MathUtils;
import com.alvero.util2.Checks;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SectionPanel<ElementType> extends JPanel {
  @NotNull
  private final NodeTree<ElementType> model;
  @NotNull
  private final List<? extends TreeBuilder<ElementType>> sections;
  @NotNull
  private final ArrayList<ArmIndicator> dividers = new ArrayList<>();
  @NotNull
  private final ArrayList<ColumnHeading> panels = new ArrayList<>();


  public SectionPanel(@NotNull NodeTree<ElementType> model) {
    // No layout manager; children are placed only by the overridden doLayout.
    super(null);
    this.model = model;
    this.sections = model.getBuilders();
    setBorder(new ColoredBorder(Theme.DEFAULT.BORDER, 0, 0, 1, 0));
    buildChildren();
    subscribeSortChanges();
  }


  // `HoverListener` delegates to this method.
  private void updateArmed(@NotNull MouseEvent event) {
    // Arms every divider together while the pointer, converted into this panel's coordinates, lies
    // inside the panel, and disarms them all otherwise. Events from headers and dividers are
    // converted the same way.
    Component source = event.getComponent();
    Point p = SwingUtilities.convertPoint(source, event.getX(), event.getY(), this);
    boolean x = p.x >= 0 && p.x < getWidth();
    boolean y = p.y >= 0 && p.y < getHeight();
    boolean armed = x && y;
    for (int i = 0, n = dividers.size(); i < n; i++) {
      dividers.get(i).setArmState(armed ? ArmIndicator.ArmState.ARMED : ArmIndicator.ArmState.DISARMED);
    }
  }

  private void buildChildren() {
    model.getPaintRequests().subscribe(this::onModelUpdate);
    HoverListener listener = new HoverListener();
    addMouseListener(listener);
    addMouseMotionListener(listener);
    for (int i = 0, n = sections.size(); i < n; i++) {
      TreeBuilder<ElementType> section = sections.get(i);
      ColumnHeading panel = section.getHeader();
      boolean hasDivider = i < n - 1;
      if (hasDivider) {
        // Each divider is added before its header, so it gets a lower index; Swing paints it over
        // overlapping headers and sends mouse events to it first.
        ArmIndicator divider = new ArmIndicator(section, sections.get(i + 1));
        add(divider);
        dividers.add(divider);
        DividerDragListener l = new DividerDragListener(section, sections.get(i + 1));
        divider.addMouseListener(l);
        divider.addMouseMotionListener(l);
      }
      add(panel);
      panel.setOnSortClick(() -> toggleSection(section));
      panels.add(panel);

      panel.addMouseListener(listener);
      panel.addMouseMotionListener(listener);
    }
  }

  private void subscribeSortChanges() {
    model.getSortChanges().subscribe(this::onSortChanged);
  }

  private void toggleSection(@NotNull TreeBuilder<ElementType> section) {
    ColumnFactory factory = section.getColumnFactory();
    // A builder without a column factory cannot be sorted, so the click is ignored.
    if (factory == null) { return; }
    TreeBuilder<ElementType> selected = model.getSelected();
    if (section == selected) {
      // Clicking the selected column again reverses its order, and re-selecting it passes the
      // reversed order back to the model.
      factory.reverseSort();
      model.select(selected);
    } else {
      model.select(section);
    }
  }

  private void onSortChanged(@NotNull TreeBuilder<?> section) {
    for (int i = 0, n = sections.size(); i < n; i++) {
      TreeBuilder<ElementType> s = sections.get(i);
      ColumnHeading p = s.getHeader();
      if (s == section) {
        ColumnFactory factory = section.getColumnFactory();
        // Without a factory, the matching header keeps whatever order it already shows.
        if (factory == null) { continue; }
        p.setSortOrder(factory.getSortOrder());
        section.onSortApplied();
      } else {
        p.setSortOrder(SortOrder.UNSORTED);
      }
    }
  }

  private void onModelUpdate(@NotNull RowLayout event) {
    doLayout();
    repaint();
  }


  @Override
  public Dimension getPreferredSize() {
    Insets insets = getInsets();
    int height = insets.top + insets.bottom;
    for (int i = 0, n = panels.size(); i < n; i++) {
      Component panel = panels.get(i);
      height = Math.max(panel.getPreferredSize().height, height);
    }
    // The scroll insets are added only when some height exists, so a panel with no headers and no
    // vertical insets reports zero height. Width is just the horizontal insets.
    if (height > 0) {
      height += ScrollStyles.DEFAULT.trackInset + ScrollStyles.DEFAULT.thumbInset;
    }
    return new Dimension(insets.left + insets.right, height);
  }

  @Override
  public void doLayout() {
    Insets insets = getInsets();
    int height = getHeight() - insets.top - insets.bottom;
    for (int i = 0, n = sections.size(); i < n; i++) {
      TreeBuilder<ElementType> element = sections.get(i);
      ColumnHeading panel = panels.get(i);
      Rectangle r = element.getBounds();
      // Each header spans its builder's horizontal bounds and the full inner height.
      panel.setBounds(
          r.x,
          insets.top,
          r.width,
          height
      );
      panel.validate();
    }
    for (int i = 0, n = dividers.size(); i < n; i++) {
      ArmIndicator divider = dividers.get(i);

      TreeBuilder<?> left = divider.getFirst();
      Rectangle rl = left.getBounds();
      TreeBuilder<?> right = divider.getSecond();
      Rectangle rr = right.getBounds();
      // The divider reaches from the left builder's right edge, pulled back by its leading
      // padding, to the right builder's x, pushed on by its trailing padding, so it covers the gap
      // between them.
      int dividerLeft = rl.x + rl.width - left.getPadding().getLeading();
      divider.setBounds(
          dividerLeft,
          0,
          rr.x + right.getPadding().getTrailing() - dividerLeft,
          height
      );
    }
  }

  private final class DividerDragListener extends MouseAdapter {
    @Nullable
    private Point dragStart;

    private int startLeftWidth = -1;
    private int startRightWidth = -1;

    @NotNull
    private final TreeBuilder<?> leftSection;
    @NotNull
    private final TreeBuilder<?> rightSection;

    public DividerDragListener(@NotNull TreeBuilder<?> leftSection, @NotNull TreeBuilder<?> rightSection) {
      this.leftSection = leftSection;
      this.rightSection = rightSection;
    }

    @Override
    public void mousePressed(MouseEvent e) {
      if (MouseEvent.BUTTON1 != e.getButton()) { return; }
      // Start widths are captured before commitWidths, which switches the model to user sizing and
      // writes each builder's current width back as its explicit width.
      startLeftWidth = leftSection.getBounds().width;
      startRightWidth = rightSection.getBounds().width;
      dragStart = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), SectionPanel.this);
      commitWidths();
    }

    @Override
    public void mouseReleased(MouseEvent e) {
      if (MouseEvent.BUTTON1 != e.getButton()) { return; }
      // Resets to the -1 values that mouseDragged rejects while dragStart is set.
      dragStart = null;
      startLeftWidth = -1;
      startRightWidth = -1;
    }

    @Override
    public void mouseDragged(MouseEvent e) {
      // Drags without a preceding left-button press are ignored.
      if (dragStart == null)  { return; }
      if (startLeftWidth  == -1) { Checks.unreachable(); }
      if (startRightWidth == -1) { Checks.unreachable(); }
      Point p = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), SectionPanel.this);
      int dx = p.x - dragStart.x;
      // Clamped so the left builder keeps at least one scaled unit and the right at least two. For
      // example, widths 100 and 60 dragged by dx 80 give 180, which is clamped to 158 if
      // scale(2.0) is 2, leaving 2 for the right.
      int newLeftWidth = MathUtils.clamp(
          startLeftWidth + dx,
          Dimens.scale(1.0),
          startLeftWidth + startRightWidth - Dimens.scale(2.0)
      );
      leftSection.setWidth(newLeftWidth);
      // The right width is the remainder, so the pair's total stays unchanged.
      int newRightWidth = startLeftWidth + startRightWidth - newLeftWidth;
      rightSection.setWidth(newRightWidth);
      // Asks the model to redo layout from the new widths.
      model.fireLayoutChanged();
    }

    @Override
    public void mouseEntered(MouseEvent e) { updateArmed(e); }
    @Override
    public void mouseExited(MouseEvent e) { updateArmed(e); }
    @Override
    public void mouseMoved(MouseEvent e) { updateArmed(e); }
  }

  private void commitWidths() {
    model.setSelectionMode(SizeMode.USER);
    sections.forEach((section) -> {
      Rectangle r = section.getBounds();
      section.setWidth(r.width);
    });
  }

  @NotNull
  public NodeTree<ElementType> getModel() { return model; }

  private class HoverListener extends MouseAdapter {
    @Override
    public void mouseEntered(MouseEvent e) { updateArmed(e); }
    @Override
    public void mouseExited(MouseEvent e) { updateArmed(e); }
    @Override
    public void mouseMoved(MouseEvent e) { updateArmed(e); }
  }
}
