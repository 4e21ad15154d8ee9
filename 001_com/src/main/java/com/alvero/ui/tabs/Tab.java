package com.alvero.ui.tabs;

import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.ae.tabs.ViewTab;
import com.alvero.ui.context.ActionContext;

import javax.swing.JComponent;

/**
 * A lower tab under the names its subclasses use: the tab host ({@link com.alvero.ae.tabs.AnalysisTabs})
 * asks isApplicable and createView, which hand on to isAvailable and createComponent. A tab that
 * updates in place keeps the component it built and is refreshed through update (perform) on later
 * selections; the others are built anew each time. updatesInPlace is that flag: the classes tab
 * returns true from it where its twin in classselect returns true from supportsUpdate.
 */
public abstract class Tab extends ViewTab {
  protected Tab(@NotNull String title) {
    super(title);
  }

  @Guarded
  public abstract boolean isAvailable(@NotNull ActionContext context);

  @Guarded
  @NotNull
  public abstract JComponent createComponent(@NotNull ActionContext context);

  /** Refreshes the component built by createComponent for a new selection. */
  public void update(@NotNull ActionContext context) {
    // A subclass that returns true from updatesInPlace overrides this, since perform hands every
    // refresh here.
    throw new UnsupportedOperationException();
  }

  public boolean updatesInPlace() {
    return false;
  }

  @Override
  public boolean isApplicable(@NotNull ActionContext context) {
    return isAvailable(context);
  }

  @Override
  @NotNull
  public final JComponent createView(@NotNull ActionContext context) {
    // Final, so subclasses build their view only through createComponent.
    return createComponent(context);
  }

  @Override
  public boolean supportsUpdate() {
    // Either this class's flag or the base class's own answer turns in-place updates on.
    return updatesInPlace() || super.supportsUpdate();
  }

  @Override
  public void perform(@NotNull ActionContext context) {
    update(context);
  }
}
