/*
 * Menu item for MenuActions of kind PLAIN. setAction copies the action's properties into the item,
 * and configurePropertiesFromAction then adds the MenuHelper label and mnemonic data. A listener
 * that holds the item weakly keeps it in step with later changes to the action. A click records
 * the action with ActionDispatcher, then performs it with the context given at construction. On a
 * Mac screen menu bar, icons are replaced by multi-resolution images.
 */
package com.alvero.ak.action;

import com.alvero.ui.style.HiDpiSupport;
import com.alvero.ui.icon.IconScaler;
import com.alvero.ui.icon.ImageSet;
import com.alvero.ui.context.ActionContext;
import com.alvero.util2.Checks;
import com.alvero.support.Platform;
import com.alvero.support.SystemProperties;
import com.alvero.statistics.ActionDispatcher;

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

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Menu item for actions.
 */
final class ActionMenuItem extends JMenuItem
{
    /** context passed to the action when it is performed */
    private final @NotNull ActionContext context;

    /** true in case when menu items in fact will go into menu bar of operating system */
    private final boolean hideMnemonic;


    /**
     * Constructor.
     *
     * @param action action
     * @param context context
     * @param isSystemMenu true in case when menu items in fact will go into menu bar of operating system
     */
    public ActionMenuItem(@NotNull MenuAction action, @NotNull ActionContext context, boolean isSystemMenu)
    {
        super();
        // CHECK and RADIO kinds have their own item classes, so any other kind is rejected here.
        if (action.getKind() != MenuAction.Kind.PLAIN)
            Checks.fail();
        // Both fields must be set before setAction, because setAction calls
        // configurePropertiesFromAction and setMnemonic, which read hideMnemonic; set later, it
        // would still read false.
        this.context = context;
        hideMnemonic = isSystemMenu;
        setAction(action);
    }


    @Override
    public void setIcon(@Nullable Icon icon)
    {
        // Only on a Mac with the screen menu bar property true; a null icon passes through
        // unchanged.
        if ((icon != null) && Platform.getInstance().isMac() &&
            SystemProperties.getBoolean("apple.laf.useScreenMenuBar", false))
        {
            //Screen menu bar: use multi-resolution images for the normal and the disabled icon
            ImageSet is = IconScaler.toImageSet(icon);
            icon = new ImageIcon(new IconImage(is));
            // The disabled icon comes from the same ImageSet, so the normal and disabled images
            // match.
            setDisabledIcon(new ImageIcon(new IconImage(is.getDisabledSet())));
        }
        super.setIcon(icon);
    }


    @Override
    public void setMnemonic(int mnemonic)
    {
        // In the system menu bar, mnemonics from the action are dropped.
        if (!hideMnemonic)
            super.setMnemonic(mnemonic);
    }


    @Override
    protected void fireActionPerformed(@Nullable ActionEvent e)
    {
        // The ActionEvent is ignored; the action gets the context stored at construction instead
        // of event data.
        MenuAction menuAction = (MenuAction)getAction();
        if (menuAction == null)
              Checks.fail();
        // The action is recorded before it is performed, so it is recorded even if performAction
        // throws.
        ActionDispatcher.getInstance().recordEvent(menuAction);
        menuAction.performAction(context);
    }


    @Override
    protected void configurePropertiesFromAction(Action a)
    {
        super.configurePropertiesFromAction(a);
        MenuHelper.applyTo(this, (MenuAction)a, hideMnemonic);
    }


    @Override
    protected @NotNull PropertyChangeListener createActionPropertyChangeListener(Action a)
    {
        // Replaces Swing's default listener, so only the properties handled in
        // ActionPropertyListener are synced.
        return new ActionPropertyListener(this);
    }


    /**
     * Updates a menu item when properties of its action change.
     */
    static class ActionPropertyListener implements PropertyChangeListener
    {
        protected final @NotNull WeakReference<JMenuItem> itemRef;


        public ActionPropertyListener(@NotNull JMenuItem item)
        {
            // A weak reference lets the item be collected while the action still holds this
            // listener.
            itemRef = new WeakReference<JMenuItem>(item);
        }


        @Override
        public void propertyChange(@NotNull PropertyChangeEvent e)
        {
            JMenuItem item = itemRef.get();
            // Once the item is gone, the listener removes itself on the next event from the
            // action.
            if (item == null)
            {
                ((MenuAction)e.getSource()).removePropertyChangeListener(this);
                return;
            }

            String propertyName = e.getPropertyName();
            if ("Name".equals(propertyName))
            {
                item.setText((String)e.getNewValue());
                item.repaint();
            }
            else
            if ("enabled".equals(propertyName))
            {
                item.setEnabled((Boolean)e.getNewValue());
                item.repaint();
            }
            else
            if ("SmallIcon".equals(propertyName))
            {
                item.setIcon((Icon)e.getNewValue());
                // A new icon can change the item's size, so layout is invalidated as well as
                // repainted.
                item.invalidate();
                item.repaint();
            }
            else
            if ("MnemonicKey".equals(propertyName))
            {
                // Mnemonic changes are ignored on a Mac.
                if (!Platform.getInstance().isMac())
                {
                    item.setMnemonic(((MenuAction)e.getSource()).getMnemonicKey());
                    item.repaint();
                }
            }
            else
            if ("SwingDisplayedMnemonicIndexKey".equals(propertyName))
            {
                if (!Platform.getInstance().isMac())
                {
                    item.setDisplayedMnemonicIndex(((MenuAction)e.getSource()).getDisplayedMnemonicIndex());
                    item.repaint();
                }
            }
        }
    }


    // Image with resolution variants which can be painted on Mac OSX as a menu item image
    private static class IconImage extends AbstractMultiResolutionImage
    {
        private final @NotNull ImageSet iconSource;


        public IconImage(@NotNull ImageSet iconSource)
        {
            this.iconSource = iconSource;
        }


        private @NotNull AbstractMultiResolutionImage resolveImage()
        {
            // Chosen on each call, so a change in HiDPI state takes effect the next time the image
            // is queried.
            AbstractMultiResolutionImage mri =
                HiDpiSupport.isHiDpi() ? iconSource.getHiDpiImage() : iconSource.getStandardImage();
            return mri;
        }


        @Override
        protected Image getBaseImage()
        {
            // The base image is the variant at the ImageSet's base index within the chosen set.
            return resolveImage().getResolutionVariants().get(iconSource.getBaseIndex());
        }


        @Override
        public Image getResolutionVariant(double width, double height)
        {
            return resolveImage().getResolutionVariant(width, height);
        }


        @Override
        public List<Image> getResolutionVariants()
        {
            return resolveImage().getResolutionVariants();
        }
    }
}
