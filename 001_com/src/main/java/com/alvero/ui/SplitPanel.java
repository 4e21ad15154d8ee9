/*
 * A panel that places up to two children side by side or stacked, with a divider gap between them
 * that can be dragged. Layout reads appliedProportion, while proportion keeps the default value. A
 * double click on the divider or the popup restore action reapplies that default. A mouse press on
 * the divider records a start point and size. Later drag events turn the mouse offset into a new
 * applied proportion and lay the children out at once. The divider is painted as dotted lines, and
 * a resize cursor shows only while the pointer is over the gap.
 */
package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class SplitPanel
  extends JPanel
{
  /**
   * The two layout directions; doLayout, paintComponent and the mouse handlers all branch on them.
   */
  public enum SplitOrientation
  {
    TOP_AND_BOTTOM,
    LEFT_AND_RIGHT;

    SplitOrientation()
    {
    } // SplitOrientation()
  } // class SplitOrientation

  /**
   * Popup action that reapplies the stored default proportion without changing it, then resets the
   * cursor to the default one.
   */
  private final class RestoreProportionAction
    extends com.alvero.ae.action.AppAction
  {
    public RestoreProportionAction()
    {
      setName("Restore Default Split Proportion{R}");
    } // RestoreProportionAction()

    @Override
    public void perform(@NotNull com.alvero.ui.context.ActionContext context)
    {
      applyProportion(SplitPanel.this.proportion);
      SplitPanel.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
  } // class RestoreProportionAction

  /**
   * Popup action that flips between the two orientations and resets the cursor.
   */
  private final class ToggleOrientationAction
    extends com.alvero.ae.action.AppAction
  {
    public ToggleOrientationAction()
    {
      setName("Change Split Orientation{C}");
    } // ToggleOrientationAction()

    @Override
    public void perform(@NotNull com.alvero.ui.context.ActionContext context)
    {
      setOrientation((SplitPanel.this.orientation == SplitOrientation.LEFT_AND_RIGHT) ? SplitOrientation.TOP_AND_BOTTOM : SplitOrientation.LEFT_AND_RIGHT);
      SplitPanel.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
  } // class ToggleOrientationAction

  /**
   * Gap in pixels between the children. It counts only when both children are set; see
   * getEffectiveDividerSize.
   */
  private int dividerSize = 4;
  private @NotNull SplitOrientation orientation;
  /**
   * Drags change only appliedProportion, which starts at 0.0, so the constructor's
   * setProportion(0.5) differs from it and takes effect.
   */
  private double proportion; // default proportion to define how much space gets the first component,
  //  bounded by [0..1]
  private double appliedProportion;

  private @Nullable2 JComponent firstComponent;
  private @Nullable2 JComponent secondComponent;
  /**
   * Null when the last press was not on the divider; drag events are then ignored.
   */
  private @Nullable2 Point dragStartPoint; // [dragStartSize] + ([mouse position] - [dragStartPoint]) will be the
  //  size of first component, when dragging the divider
  private int dragStartSize; // see dragStartPoint

  /**
   * SplitOrientation under the names most callers use (Orientation, and Mode once).
   */
  public enum Orientation { TOP_AND_BOTTOM, LEFT_AND_RIGHT }

  /**
   * Like Orientation, this is converted by constant name through valueOf, so its names must match
   * SplitOrientation exactly.
   */
  public enum Mode { TOP_AND_BOTTOM, LEFT_AND_RIGHT }

  public SplitPanel(@NotNull Orientation orientation)
  {
    this(SplitOrientation.valueOf(orientation.name()));
  }

  public SplitPanel(@NotNull Mode mode)
  {
    this(SplitOrientation.valueOf(mode.name()));
  }

  /**
   * enableEvents makes processMouseEvent and processMouseMotionEvent receive mouse events even
   * when no listener is registered. Then the two popup actions are attached.
   */
  public SplitPanel(@NotNull SplitOrientation orientation)
  {
    this.orientation = orientation;
    setProportion(0.5);
    enableEvents(MouseEvent.MOUSE_EVENT_MASK | MouseEvent.MOUSE_MOTION_EVENT_MASK);

    com.alvero.ui.PopupMenus.attach(this, new RestoreProportionAction(), new ToggleOrientationAction());
  } // SplitPanel()

  /**
   * Returning true makes revalidate calls from this panel or its children stop here, so a relayout
   * inside does not revalidate the ancestors.
   */
  @Override
  public final boolean isValidateRoot()
  {
    return true;
  } // isValidateRoot()

  public final int getDividerSize()
  {
    return dividerSize;
  } // getDividerSize()

  public final void setDividerSize(int dividerSize)
  {
    this.dividerSize = dividerSize;
    revalidate();
  } // setDividerSize()

  /**
   * Zero when either child is missing, so a lone child gets the whole space with no gap.
   */
  private int getEffectiveDividerSize()
  {
    return (firstComponent == null || secondComponent == null) ? 0 : dividerSize;
  } // getEffectiveDividerSize()

  private boolean hasDivider()
  {
    return (getEffectiveDividerSize() > 0);
  } // hasDivider()

  public final @Nullable2 JComponent getFirstComponent()
  {
    return firstComponent;
  } // getFirstComponent()

  /**
   * The old child is removed from the container before the new one is added. Passing null leaves
   * the slot empty, which also removes the divider.
   */
  public void setFirstComponent(@Nullable2 JComponent component)
  {
    if (firstComponent != null)
      remove(firstComponent);

    firstComponent = component;
    if (firstComponent != null)
      add(firstComponent);

    revalidate();
    repaint();
  } // setFirstComponent()

  public @Nullable2 JComponent getSecondComponent()
  {
    return secondComponent;
  } // getSecondComponent()

  public void setSecondComponent(@Nullable2 JComponent component)
  {
    if (secondComponent != null)
      remove(secondComponent);

    secondComponent = component;
    if (secondComponent != null)
      add(secondComponent);

    revalidate();
    repaint();
  } // setSecondComponent()

  /**
   * Same as setProportion: it updates both the default and the applied proportion. setRatio does
   * the same.
   */
  public final void setDefaultProportion(double proportion)
  {
    setProportion(proportion);
  }

  public final void setRatio(double proportion) { setProportion(proportion); }

  public final void setFirst(@Nullable2 JComponent component)
  {
    setFirstComponent(component);
  }

  public final void setSecond(@Nullable2 JComponent component)
  {
    setSecondComponent(component);
  }

  public final double getProportion()
  {
    return proportion;
  } // getProportion()

  /**
   * The range [0, 1] is checked through requireFalse. Then the value is stored as the default and
   * applied at once.
   */
  public final void setProportion(double proportion)
  {
    com.alvero.annotations.Preconditions2.requireFalse(proportion < 0 || proportion > 1, "Wrong proportion: " + proportion);

    this.proportion = proportion;
    applyProportion(proportion);
  } // setProportion()

  /**
   * Returns early when the value equals the one already applied, so nothing is laid out again.
   * Otherwise both children are invalidated and the panel revalidates and repaints with the new
   * split.
   */
  public void applyProportion(double proportion)
  {
    com.alvero.annotations.Preconditions2.requireFalse(proportion < 0 || proportion > 1, "Wrong proportion: " + proportion);
    if (proportion == appliedProportion)
      return;
    appliedProportion = proportion;
    if (firstComponent != null)
      firstComponent.invalidate();
    if (secondComponent != null)
      secondComponent.invalidate();
    revalidate();
    repaint();
  } // applyProportion()

  public final @NotNull SplitOrientation getOrientation()
  {
    return orientation;
  } // getOrientation()

  public void setOrientation(@NotNull SplitOrientation orientation)
  {
    this.orientation = orientation;
    revalidate();
    repaint();
  } // setOrientation()

  /**
   * Sizes along the split axis, first child then second, as returned by computeChildSizes.
   */
  private static final class ChildSizes
  {
    public final int firstSize;
    public final int secondSize;

    public ChildSizes(int firstSize, int secondSize)
    {
      this.firstSize = firstSize;
      this.secondSize = secondSize;
    } // ChildSizes

  } // class ChildSizes

  /**
   * The inner width (width minus insets) is split between the children, and each child gets the
   * full inner height. Example: width 104, no insets, divider 4, proportion 0.5 gives the first
   * child x 0 and width 50, and the second x 54 and width 50.
   */
  private void layoutLeftRight()
  {
    int width = getWidth();
    int height = getHeight();

    Insets insets = getInsets();
    width -= insets.left + insets.right;
    height -= insets.top + insets.bottom;

    ChildSizes childSizes = computeChildSizes(width);

    int y = insets.top;
    int x = insets.left;

    if (firstComponent != null)
    {
      firstComponent.setBounds(x, y, childSizes.firstSize, height);
      x += childSizes.firstSize;
    } // if

    x += getEffectiveDividerSize();

    if (secondComponent != null)
      secondComponent.setBounds(x, y, childSizes.secondSize, height);
  } // layoutLeftRight()

  /**
   * Mirrors layoutLeftRight with the axes swapped: the height is split and both children get the
   * full inner width.
   */
  private void layoutTopBottom()
  {
    int width = getWidth();
    int height = getHeight();

    Insets insets = getInsets();
    width -= insets.left + insets.right;
    height -= insets.top + insets.bottom;

    ChildSizes childSizes = computeChildSizes(height);

    int y = insets.top;
    int x = insets.left;

    if (firstComponent != null)
    {
      firstComponent.setBounds(x, y, width, childSizes.firstSize);
      y += childSizes.firstSize;
    } // if

    y += getEffectiveDividerSize();

    if (secondComponent != null)
      secondComponent.setBounds(x, y, width, childSizes.secondSize);
  } // layoutTopBottom()

  /**
   * The last branch throws for an orientation that matches neither constant.
   */
  @Override
  public void doLayout()
  {
    if (orientation == SplitOrientation.LEFT_AND_RIGHT)
      layoutLeftRight();
    else if (orientation == SplitOrientation.TOP_AND_BOTTOM)
      layoutTopBottom();
    else
      throw new com.alvero.support.UnexpectedValueException(orientation);
  } // doLayout()

  /**
   * When opaque, the clip area is filled with the look-and-feel panel background. When both
   * children exist, the gap between them is then drawn in the separator color.
   */
  @Override
  protected void paintComponent(@NotNull Graphics graphics)
  {
    if (isOpaque())
    {
      graphics.setColor(UIManager.getColor("Panel.background"));
      Rectangle clipBounds = graphics.getClipBounds();
      graphics.fillRect(clipBounds.x, clipBounds.y, clipBounds.width, clipBounds.height);
    } // if

    JComponent component1 = firstComponent;
    JComponent component2 = secondComponent;

    if (component1 != null && component2 != null)
    {
      graphics.setColor(com.alvero.ae.ai.button.ThemeColors.separatorColor);

      Insets insets = getInsets();

      // the divider is drawn as a dotted pattern, every second line
      if (orientation == SplitOrientation.LEFT_AND_RIGHT)
      {
        // x1 is the first pixel after the first child and x2 the last pixel before the second.
        // With the first child 50 wide at x 0 and the second at x 54, lines span x 50 to 53 on
        // every second row.
        int x1 = component1.getX() + component1.getWidth();
        int x2 = component2.getX() - 1;

        int height = getHeight() - insets.bottom;
        for (int y = insets.top; y < height; y += 2)
          graphics.drawLine(x1, y, x2, y);
      }
      else if (orientation == SplitOrientation.TOP_AND_BOTTOM)
      {
        int y1 = component1.getY() + component1.getHeight();
        int y2 = component2.getY() - 1;

        int width = getWidth() - insets.right;
        for (int x = insets.left; x < width; x += 2)
          graphics.drawLine(x, y1, x, y2);
      }
      else
        throw new com.alvero.support.UnexpectedValueException(orientation);
    } // if
  } // paintComponent()

  /**
   * Shows a resize cursor while the pointer is in the divider gap. Elsewhere the cursor is set to
   * null, so the parent's cursor is inherited.
   */
  private void updateCursor(@NotNull MouseEvent event)
  {
    Cursor cursor = null;

    JComponent component1 = firstComponent;
    JComponent component2 = secondComponent;
    if (component1 != null && component2 != null &&
        ((orientation == SplitOrientation.LEFT_AND_RIGHT && component1.getX() + component1.getWidth() <= event.getX() && event.getX() < component2.getX()) ||
         (orientation == SplitOrientation.TOP_AND_BOTTOM && component1.getY() + component1.getHeight() <= event.getY() && event.getY() < component2.getY())))
    {
      cursor = Cursor.getPredefinedCursor((orientation == SplitOrientation.LEFT_AND_RIGHT) ? Cursor.W_RESIZE_CURSOR : Cursor.N_RESIZE_CURSOR);
    } // if

    setCursor(cursor);
  } // updateCursor()

  /**
   * Handling runs only when both children exist and dividerSize is positive, because
   * handleMousePressed requires firstComponent.
   */
  @Override
  protected void processMouseEvent(@NotNull MouseEvent event)
  {
    if (hasDivider())
      handleMousePressed(event);

    super.processMouseEvent(event);
  } // processMouseEvent()

  /**
   * Handles pressed and clicked events. A press on the divider stores the first child's current
   * size and the press point as the drag origin. A press anywhere else clears the origin. A double
   * click on the divider reapplies the default proportion.
   */
  private void handleMousePressed(@NotNull MouseEvent event)
  {
    JComponent component1 = firstComponent;
    com.alvero.annotations.Preconditions2.requireNonNull(component1);

    int id = event.getID();

    if (MouseEvent.MOUSE_PRESSED == id && isOnDivider(event))
    {
      if (orientation == SplitOrientation.LEFT_AND_RIGHT)
        dragStartSize = component1.getWidth();
      else
        dragStartSize = component1.getHeight();

      dragStartPoint = event.getPoint();
    }
    else if (MouseEvent.MOUSE_PRESSED == id)
      dragStartPoint = null;
    else if (MouseEvent.MOUSE_CLICKED == id && event.getClickCount() == 2 && isOnDivider(event))
    {
      // double click restores the default proportion
      applyProportion(proportion);
    } // if

    updateCursor(event);
  } // handleMousePressed()

  /**
   * Uses a half-open range: the point must be at or after the first child's far edge and before
   * the second child's start. With the first child 50 wide and the second at 54, x values 50 to 53
   * match.
   */
  private boolean isOnDivider(@NotNull MouseEvent event)
  {
    JComponent component1 = firstComponent;
    JComponent component2 = secondComponent;
    return component1 != null && component2 != null &&
        ((orientation == SplitOrientation.LEFT_AND_RIGHT && component1.getX() + component1.getWidth() <= event.getX() && event.getX() < component2.getX()) ||
         (orientation == SplitOrientation.TOP_AND_BOTTOM && component1.getY() + component1.getHeight() <= event.getY() && event.getY() < component2.getY()));
  } // isOnDivider()

  @Override
  protected void processMouseMotionEvent(@NotNull MouseEvent event)
  {
    if (hasDivider())
      handleMouseDragged(event);

    super.processMouseMotionEvent(event);
  } // processMouseMotionEvent()

  /**
   * The new proportion is (dragStartSize + delta) / (panel size - dividerSize), clamped to [0, 1].
   * Example: start width 50, dragged right by 25, panel 104 wide: (50 + 25) / 100 = 0.75. doLayout
   * is called directly so the children move during the drag, since revalidate only queues a
   * layout.
   */
  private void handleMouseDragged(@NotNull MouseEvent event)
  {
    JComponent component1 = firstComponent;
    com.alvero.annotations.Preconditions2.requireNonNull(component1);

    if (MouseEvent.MOUSE_DRAGGED == event.getID())
    {
      if (dragStartPoint == null)
        return; // not initialized

      int delta;
      int available;
      if (orientation == SplitOrientation.LEFT_AND_RIGHT)
      {
        delta = event.getX() - dragStartPoint.x;
        available = getWidth() - dividerSize;
      }
      else if (orientation == SplitOrientation.TOP_AND_BOTTOM)
      {
        delta = event.getY() - dragStartPoint.y;
        available = getHeight() - dividerSize;
      }
      else
        throw new com.alvero.support.UnexpectedValueException(orientation);

      // A panel no larger than the divider would make the divisor zero or negative.
      if (available <= 0)
        return;

      double proportion = (double) (dragStartSize + delta) / available;
      proportion = Math.min(1.0, Math.max(0.0, proportion));

      applyProportion(proportion);

      doLayout();
    } // if

    updateCursor(event);
  } // handleMouseDragged()

  /**
   * Splits size minus the effective divider. With two children, the first gets the rounded share
   * of appliedProportion and the second gets the rest. A single child gets all of it. All sizes
   * are zero when nothing is left.
   */
  private ChildSizes computeChildSizes(int size)
  {
    int effectiveSize = size - getEffectiveDividerSize();

    if (effectiveSize <= 0)
      return new ChildSizes(0, 0);

    JComponent component1 = firstComponent;
    JComponent component2 = secondComponent;

    if (component1 != null && component2 != null)
    {
      int size1 = com.alvero.support.Utils.roundToInt(effectiveSize * appliedProportion);
      int size2 = Math.max(0, effectiveSize - size1);

      // size2 is derived from size1, so the parts add back up to size whenever size1 does not
      // exceed effectiveSize, which holds for proportions in [0, 1].
      com.alvero.annotations.Preconditions2.requireEqual(size1 + dividerSize + size2, size);

      return new ChildSizes(size1, size2);
    }
    else if (component1 != null)
      return new ChildSizes(effectiveSize, 0);
    else if (component2 != null)
      return new ChildSizes(0, effectiveSize);
    else
      return new ChildSizes(0, 0);
  } // computeChildSizes()

} // class SplitPanel
