/*
 * Tracks whether one attached component is showing and calls overridable hooks when that changes.
 * attach registers this object as ancestor, component and hierarchy listener and records the
 * current state; detach removes all three. On a hierarchy change the state is compared with the
 * remembered one, onShowing or onHiding runs at once, and onVisible or onHidden is queued on the
 * event queue. Moves of non-window ancestors and resizes call onShown whenever the component is
 * showing, without changing the remembered state.
 */
package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;

import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import javax.swing.JComponent;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

public abstract class VisibilityListener
  implements ComponentListener, HierarchyListener, AncestorListener
{
  @Nullable2
  private JComponent component;
  private boolean showing;
  
  protected VisibilityListener() {}
  
  public VisibilityListener(@NotNull JComponent component)
  {
    attach(component);
  }
  
  public final void attach(@NotNull JComponent component)
  {
    // Detaching first keeps one listener bound to at most one component, and re-attaching the same
    // component does not register the listeners twice.
    detach();
    this.component = component;
    this.showing = component.isShowing();
    component.addAncestorListener(this);
    component.addComponentListener(this);
    component.addHierarchyListener(this);
  }
  
  public final void detach()
  {
    if (this.component == null) {
      return;
    }
    this.component.removeAncestorListener(this);
    this.component.removeComponentListener(this);
    this.component.removeHierarchyListener(this);
    this.component = null;
  }
  
  @Nullable2
  protected final JComponent getComponent()
  {
    return this.component;
  }
  
  protected void onShown() {}
  
  protected void onShowing() {}
  
  protected void onVisible() {}
  
  protected void onHiding() {}
  
  protected void onHidden() {}
  
  private void checkShowing()
  {
    if (Preconditions2.requireNonNull(this.component).isShowing()) {
      onShown();
    }
  }
  
  private void dispatchVisibility(boolean visible)
  {
    if (visible) {
      onVisible();
    } else {
      onHidden();
    }
  }
  
  /**
   * Updates the remembered showing state and returns the notification to run later,
   * or null if the state did not change.
   */
  @Nullable2
  private Runnable computeVisibilityChange()
  {
    // Example: remembered false and now showing sets showing to true, runs onShowing now and
    // returns a task that later runs onVisible; a second event with the same state returns null.
    boolean v = Preconditions2.requireNonNull(this.component).isShowing();
    if (this.showing == v) {
      return null;
    }
    this.showing = v;
    if (v)
    {
      onShowing();
      return () -> {
        dispatchVisibility(true);
      };
    }
    onHiding();
    return () -> {
      dispatchVisibility(false);
    };
  }
  
  @Override
  public final void ancestorAdded(@NotNull AncestorEvent event) {}
  
  @Override
  public final void ancestorRemoved(@NotNull AncestorEvent event) {}
  
  @Override
  public final void ancestorMoved(@NotNull AncestorEvent event)
  {
    if ((event.getAncestor() instanceof Window)) {
      return;
    }
    checkShowing();
  }
  
  @Override
  public final void componentResized(@NotNull ComponentEvent e)
  {
    checkShowing();
  }
  
  @Override
  public final void componentMoved(@NotNull ComponentEvent e) {}
  
  @Override
  public final void componentShown(@NotNull ComponentEvent e) {}
  
  @Override
  public final void componentHidden(@NotNull ComponentEvent e) {}
  
  @Override
  public void hierarchyChanged(HierarchyEvent e)
  {
    Runnable r = computeVisibilityChange();
    if (r != null) {
      // The queued hook runs after the current event is handled, so onShowing or onHiding always
      // comes before onVisible or onHidden for the same change.
      EventQueue.invokeLater(r);
    }
  }
}
