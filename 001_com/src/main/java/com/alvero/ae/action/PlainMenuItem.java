/*
 * A menu item that runs a PLAIN AppAction with the ActionContext it was built for, reporting each
 * click to ActionDispatcher before calling perform. It follows changes to the action through
 * ItemPropertyListener, which the check, radio and submenu classes reuse. That listener holds the
 * item weakly, so the action does not keep a discarded item reachable. On Mac with the screen menu
 * bar, icons are wrapped in multi-resolution images that choose standard or HiDPI variants when
 * drawn.
 */
package com.alvero.ae.action;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.statistics.ActionDispatcher;
import com.alvero.support.Platform;
import com.alvero.support.SystemProperties;
import com.alvero.ae.action.AppAction.ActionType;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.laf.HiDpi;
import com.alvero.ae.ai.svgicons.HiDpiIcon;
import com.alvero.ae.ai.svgicons.IconHelper;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.image.AbstractMultiResolutionImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;

final class PlainMenuItem extends JMenuItem {
  @NotNull
  private final ActionContext menuContext;
  private final boolean noMnemonic;

  public PlainMenuItem(@NotNull AppAction action, @NotNull ActionContext menuContext, boolean noMnemonic) {
    this.menuContext = menuContext;
    // Must be set before setAction, which calls setMnemonic and configurePropertiesFromAction.
    this.noMnemonic = noMnemonic;
    Preconditions2.requireEqual(action.getType(), ActionType.PLAIN);
    setAction(action);
  }

  @Override
  public void setIcon(@Nullable2 Icon icon) {
    // the screen menu bar needs multi-resolution images for both the normal and the disabled icon
    if (icon != null && Platform.getInstance().isMac() && SystemProperties.getBoolean("apple.laf.useScreenMenuBar", false)) {
      // The wrapped image replaces icon, so super stores the wrapper. On other platforms, or when
      // the property is off, the icon passes through unchanged.
      HiDpiIcon hiDpi = IconHelper.toHiDpiIcon(icon);
      icon = new ImageIcon(new MenuIconImage(hiDpi));
      setDisabledIcon(new ImageIcon(new MenuIconImage(hiDpi.getDisabled())));
    }

    super.setIcon(icon);
  }

  @Override
  public void setMnemonic(int mnemonic) {
    if (noMnemonic) {
      return;
    }

    super.setMnemonic(mnemonic);
  }

  @Override
  protected void fireActionPerformed(@Nullable2 ActionEvent event) {
    // The Swing event is ignored, and because super is not called, registered ActionListeners are
    // not notified. The dispatcher is told first, then the action runs with menuContext.
    AppAction action = Preconditions2.requireNonNull((AppAction) getAction());
    ActionDispatcher.getInstance().onAction(action);
    action.perform(menuContext);
  }

  @Override
  protected void configurePropertiesFromAction(Action a) {
    super.configurePropertiesFromAction(a);
    MenuUtils.configureButton(this, (AppAction) a, noMnemonic);
  }

  @Override
  @NotNull
  protected PropertyChangeListener createActionPropertyChangeListener(Action a) {
    return new ItemPropertyListener(this);
  }

  /**
   * Handles name, enabled, small icon and mnemonic changes; the check and radio listeners add the
   * checked state on top.
   */
  static class ItemPropertyListener implements PropertyChangeListener {
    @NotNull
    protected final WeakReference<JMenuItem> item;

    public ItemPropertyListener(@NotNull JMenuItem item) {
      this.item = new WeakReference<>(item);
    }

    @Override
    public void propertyChange(@NotNull PropertyChangeEvent event) {
      JMenuItem item = this.item.get();
      AppAction action;
      // Once the item has been collected, the listener unregisters itself from the action that
      // fired the event.
      if (item == null) {
        action = (AppAction) event.getSource();
        action.removePropertyChangeListener(this);
      } else {
        String propertyName = event.getPropertyName();
        if (Action.NAME.equals(propertyName)) {
          item.setText((String) event.getNewValue());
          item.repaint();
        } else if ("enabled".equals(propertyName)) {
          item.setEnabled((Boolean) event.getNewValue());
          item.repaint();
        } else if (Action.SMALL_ICON.equals(propertyName)) {
          item.setIcon((Icon) event.getNewValue());
          // A new icon can change the item's size, so layout is invalidated as well as repainted.
          item.invalidate();
          item.repaint();
        } else if ("MnemonicKey".equals(propertyName)) {
          // Mnemonic changes are ignored on Mac. Elsewhere the value is reread from the action,
          // and the item's own setMnemonic override still applies its noMnemonic flag.
          if (!Platform.getInstance().isMac()) {
            item.setMnemonic(((AppAction) event.getSource()).getMnemonicKey());
            item.repaint();
          }
        } else if ("SwingDisplayedMnemonicIndexKey".equals(propertyName)) {
          if (!Platform.getInstance().isMac()) {
            item.setDisplayedMnemonicIndex(((AppAction) event.getSource()).getSwingMnemonicIndex());
            item.repaint();
          }
        }
      }
    }
  }

  /**
   * Picks its image set on every call, so it follows HiDpi.isEnabled at paint time rather than at
   * construction.
   */
  private static class MenuIconImage extends AbstractMultiResolutionImage {
    @NotNull
    private final HiDpiIcon icon;

    public MenuIconImage(@NotNull HiDpiIcon icon) {
      this.icon = icon;
    }

    @NotNull
    private AbstractMultiResolutionImage getImage() {
      AbstractMultiResolutionImage image;
      if (HiDpi.isEnabled()) {
        image = this.icon.getHiDpiImage();
      } else {
        image = this.icon.getStandardImage();
      }

      if (image == null) {
        throw new IllegalStateException("Method must not return null");
      } else {
        return image;
      }
    }

    @Override
    protected Image getBaseImage() {
      // The base variant is the entry at the icon's base index within whichever set is currently
      // chosen.
      return this.getImage().getResolutionVariants().get(this.icon.getBaseIndex());
    }

    @Override
    public Image getResolutionVariant(double destWidth, double destHeight) {
      return this.getImage().getResolutionVariant(destWidth, destHeight);
    }

    @Override
    public List<Image> getResolutionVariants() {
      return this.getImage().getResolutionVariants();
    }
  }
}
