/*
 * A Row whose underlined parts behave like links. When the mouse is over one, the cursor becomes a
 * hand and that part is repainted. A left click runs the action bound to the part under the
 * pointer. Click actions are keyed by part index and are cleared along with the row's content in
 * reset. The inherited index field holds the hovered part, or -1 for none.
 */
package com.alvero.ui;

import com.alvero.ak.tooltip.ComponentDecorator;
import app.hash.IntMap;
import com.alvero.util2.Checks;

import java.awt.AWTEvent;
import java.awt.Cursor;
import java.awt.event.MouseEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StateLabel extends Row {
  @NotNull
  private final IntMap<Runnable> clickActions = new IntMap<>(2);

  public StateLabel() {
    super(Kind.COMPONENT);
    // Enabling these masks makes Swing deliver mouse events to the process methods below even when
    // no listener is registered.
    enableEvents(AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK);
    ComponentDecorator.getInstance().registerComponent(this);
  }

  @Override
  public void reset() {
    super.reset();
    clickActions.clear();
  }

  /**
   * Binds the action to the most recently added component.
   */
  public void addClickAction(@Nullable Runnable runnable) {
    if (frozen) {
      return;
    }

    // The action is stored under size - 1, so it must be added right after its part; with three
    // components, for example, it goes under key 2.
    int componentIndex = components.size();
    if (componentIndex <= 0) {
      Checks.assertionFailed();
    }
    clickActions.put(componentIndex - 1, runnable);
  }

  @Override
  protected void processMouseEvent(@NotNull MouseEvent e) {
    handleMouseEvent(e);
    super.processMouseEvent(e);
  }

  @Override
  protected void processMouseMotionEvent(@NotNull MouseEvent e) {
    handleMouseEvent(e);
    super.processMouseMotionEvent(e);
  }

  private void handleMouseEvent(@NotNull MouseEvent e) {
    int eventId = e.getID();
    if (eventId == MouseEvent.MOUSE_EXITED) {
      setHoverIndex(-1);
      return;
    }

    int index = indexAt(e.getX(), e.getY());
    if (index == -1) {
      setHoverIndex(-1);
      return;
    }

    Style style = styles.get(index);
    // Hover is tracked only for underlined parts, but a click looks up an action for whatever part
    // lies under the pointer.
    setHoverIndex(style != null && style.isUnderlined() ? index : -1);

    if (eventId == MouseEvent.MOUSE_CLICKED) {
      if (!e.isPopupTrigger() && e.getButton() == MouseEvent.BUTTON1) {
        Runnable runnable = clickActions.get(index);
        if (runnable != null) {
          runnable.run();
        }
      }
    }
  }

  private void setHoverIndex(int newIndex) {
    int oldIndex = index;
    if (oldIndex == newIndex) {
      return;
    }

    index = newIndex;
    setCursor(newIndex != -1 ? Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) : null);

    int height = getHeight();
    if (oldIndex != -1) {
      // Only the spans of the old and new parts are repainted, each over the full component
      // height.
      repaint(starts.get(oldIndex), 0, sizes.get(oldIndex), height);
    }
    if (newIndex != -1) {
      repaint(starts.get(newIndex), 0, sizes.get(newIndex), height);
    }
  }
}
