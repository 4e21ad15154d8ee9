/*
 * Swing menu item delegate, one instance per JMenuItem, which is kept in a field and used in place
 * of the component argument. installUI applies UIManager defaults keyed by a property prefix, sets
 * up HTML rendering and attaches mouse, drag, key and property listeners. It then installs an
 * action map whose "doClick" action is bound to the item's accelerator. Sizing and painting share
 * one horizontal layout: icon column, leading offset, text, trailing offset, an optional
 * accelerator badge and a submenu arrow, all measured from ThemeColors.menuPalette. Mouse release,
 * drag release inside the item and a matching mnemonic all end in closeMenuAndClick.
 */
package com.alvero.ae.ai.button;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.ui.PaintUtils;
import com.alvero.ui.SwingUtils2;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;
import javax.swing.LookAndFeel;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.MenuDragMouseEvent;
import javax.swing.event.MenuDragMouseListener;
import javax.swing.event.MenuKeyEvent;
import javax.swing.event.MenuKeyListener;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.ActionMapUIResource;
import javax.swing.plaf.ComponentInputMapUIResource;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.MenuItemUI;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.text.View;

/**
 * Menu item UI delegate that paints its own icon column, text, accelerator and submenu arrow.
 */
public class BasicMenuItemUi extends MenuItemUI {

    /**
     * Fixed at construction and used by every method. The JComponent passed to installUI, paint
     * and the size methods is otherwise ignored.
     */
    @NotNull
    protected final JMenuItem menuItem;

    /**
     * Listener instances are kept so uninstallListeners removes exactly the objects that
     * installListeners added.
     */
    protected MouseInputListener mouseListener;
    protected MenuDragMouseListener menuDragListener;
    protected MenuKeyListener menuKeyListener;
    private PropertyChangeListener propertyListener;

    /**
     * Created lazily by updateAccelerator only when an accelerator exists; null means no
     * focused-window input map is installed.
     */
    InputMap inputMap;

    /**
     * Casts to JMenuItem, so any other component type fails here with a ClassCastException.
     */
    public static ComponentUI createUI(@NotNull final JComponent c) {
        return new BasicMenuItemUi((JMenuItem) c);
    }

    protected BasicMenuItemUi(@NotNull JMenuItem menuItem) {
        super();
        this.menuItem = menuItem;
    }

    /**
     * installActionMap runs last because its updateAccelerator call reads the item's accelerator
     * and binds it to the freshly installed "doClick" action.
     */
    public final void installUI(final JComponent c) {
        installDefaults();
        updateHtmlRenderer(menuItem);
        installListeners();
        installActionMap();
    }

    /**
     * With the default prefix the keys read are "MenuItem.margin", ".border", ".background",
     * ".foreground" and ".font". A margin is replaced only when it is null or a UIResource, so a
     * margin the application set survives.
     */
    protected void installDefaults() {
        String pp = getPropertyPrefix();

        menuItem.setOpaque(true);
        if (menuItem.getMargin() == null || (menuItem.getMargin() instanceof UIResource)) {
            menuItem.setMargin(UIManager.getInsets(pp + ".margin"));
        }
        LookAndFeel.installBorder(menuItem, pp + ".border");
        LookAndFeel.installColorsAndFont(menuItem, pp + ".background", pp + ".foreground", pp + ".font");
    }

    /**
     * For HTML text BasicHTML stores a View under BasicHTML.propertyKey; getMinimumSize reads that
     * view back.
     */
    protected final void updateHtmlRenderer(JMenuItem c) {
        BasicHTML.updateRenderer(c, c.getText());
    }

    /**
     * Subclasses override this to read other UIManager keys, including the action map key used by
     * getActionMap.
     */
    protected String getPropertyPrefix() {
        return "MenuItem";
    }

    /**
     * A factory may return null in a subclass, and that listener is then skipped. The assignment
     * inside each condition stores the instance for later removal.
     */
    protected void installListeners() {
        if ((mouseListener = createMouseListener(menuItem)) != null) {
            menuItem.addMouseListener(mouseListener);
            menuItem.addMouseMotionListener(mouseListener);
        }
        if ((menuDragListener = createMenuDragListener(menuItem)) != null) {
            menuItem.addMenuDragMouseListener(menuDragListener);
        }
        if ((menuKeyListener = createMenuKeyListener(menuItem)) != null) {
            menuItem.addMenuKeyListener(menuKeyListener);
        }
        if ((propertyListener = createPropertyListener()) != null) {
            menuItem.addPropertyChangeListener(propertyListener);
        }
    }

    /**
     * Replacing the UI action map before updateAccelerator ensures the "doClick" binding it adds
     * resolves to an action.
     */
    protected void installActionMap() {
        ActionMap actionMap = getActionMap();
        SwingUtilities.replaceUIActionMap(menuItem, actionMap);
        updateAccelerator();
    }

    /**
     * The input map is cleared only if one was installed, and the field is reset so a later
     * updateAccelerator builds and installs a new one.
     */
    protected final void uninstallActionMap() {
        SwingUtilities.replaceUIActionMap(menuItem, null);
        if (inputMap != null) {
            SwingUtilities.replaceUIInputMap(menuItem, JComponent.WHEN_IN_FOCUSED_WINDOW, null);
            inputMap = null;
        }
    }

    /**
     * Steps run in the reverse concern order of installUI. The two parent client properties are
     * cleared except for top-level menus, whose parent is the menu bar.
     */
    public final void uninstallUI(JComponent c) {
        uninstallDefaults();
        resetRenderer(menuItem);
        uninstallListeners();
        uninstallActionMap();
        Container container = menuItem.getParent();
        if (container instanceof JComponent && !(menuItem instanceof JMenu && ((JMenu) menuItem).isTopLevelMenu())) {
            JComponent parent = (JComponent) container;
            parent.putClientProperty(parentKeyB, null);
            parent.putClientProperty(parentKeyA, null);
        }
    }

    /**
     * The margin is reset only when it is a UIResource, i.e. one installDefaults put there; an
     * application margin stays.
     */
    protected void uninstallDefaults() {
        LookAndFeel.uninstallBorder(menuItem);
        if (menuItem.getMargin() instanceof UIResource) {
            menuItem.setMargin(null);
        }
    }

    /**
     * Empty text makes BasicHTML drop any stored HTML view.
     */
    protected final void resetRenderer(JMenuItem c) {
        BasicHTML.updateRenderer(c, "");
    }

    /**
     * Fields are nulled after removal, so a repeated call removes nothing twice.
     */
    protected void uninstallListeners() {
        if (mouseListener != null) {
            menuItem.removeMouseListener(mouseListener);
            menuItem.removeMouseMotionListener(mouseListener);
        }
        if (menuDragListener != null) {
            menuItem.removeMenuDragMouseListener(menuDragListener);
        }
        if (menuKeyListener != null) {
            menuItem.removeMenuKeyListener(menuKeyListener);
        }
        if (propertyListener != null) {
            menuItem.removePropertyChangeListener(propertyListener);
        }
        mouseListener = null;
        menuDragListener = null;
        menuKeyListener = null;
        propertyListener = null;
    }

    protected MouseInputListener createMouseListener(JComponent c) {
        return new MouseHandler();
    }

    protected MenuDragMouseListener createMenuDragListener(JComponent c) {
        return new MenuDragHandler();
    }

    protected MenuKeyListener createMenuKeyListener(JComponent c) {
        return new MenuKeyHandler();
    }

    private PropertyChangeListener createPropertyListener() {
        return new PropertyHandler();
    }

    /**
     * Looks up prefix + ".actionMap" (e.g. "MenuItem.actionMap") in UIManager and falls back to a
     * new map when absent; the new map is not stored back into UIManager.
     */
    ActionMap getActionMap() {
        String key = getPropertyPrefix() + ".actionMap";
        ActionMap actionMap = (ActionMap) UIManager.get(key);
        if (actionMap == null) {
            actionMap = createActionMap();
        }
        return actionMap;
    }

    /**
     * An ActionMapUIResource marks the map as owned by the UI, so replaceUIActionMap can swap it
     * out later.
     */
    ActionMap createActionMap() {
        ActionMap map = new ActionMapUIResource();
        map.put("doClick", new DoClickAction());
        return map;
    }

    /**
     * Only WHEN_IN_FOCUSED_WINDOW is supported; that condition needs a ComponentInputMap tied to
     * the item. Every other condition returns null.
     */
    final InputMap createInputMap(int condition) {
        if (condition == JComponent.WHEN_IN_FOCUSED_WINDOW) {
            return new ComponentInputMapUIResource(menuItem);
        }
        return null;
    }

    /**
     * Existing bindings are cleared first, so a changed accelerator does not leave the old key
     * bound. When the accelerator is removed, the map stays installed but empty.
     */
    final void updateAccelerator() {
        KeyStroke menuKey = menuItem.getAccelerator();
        if (inputMap != null) {
            inputMap.clear();
        }
        if (menuKey != null) {
            if (inputMap == null) {
                inputMap = createInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
                SwingUtilities.replaceUIInputMap(menuItem, JComponent.WHEN_IN_FOCUSED_WINDOW, inputMap);
            }
            inputMap.put(menuKey, "doClick");
        }
    }

    /**
     * Returns null unless the text is HTML, leaving the size to the component. Otherwise the
     * preferred width shrinks by the view's slack: preferred 120, view preferred span 80 and
     * minimum 50 give 90. The float result is truncated on assignment.
     */
    public final Dimension getMinimumSize(final JComponent c) {
        Dimension d = null;
        View v = (View) c.getClientProperty(BasicHTML.propertyKey);
        if (v != null) {
            d = getPreferredSize(c);
            float span = v.getPreferredSpan(View.X_AXIS) - v.getMinimumSpan(View.X_AXIS);
            d.width -= span;
        }
        return d;
    }

    /**
     * Height is the font height plus 4 plus the vertical insets; font height 16 and insets 1/1
     * give 22. Width adds the same pieces paint lays out, so the two must change together.
     * getIconColumnWidth may grow the width stored on the parent as a side effect.
     */
    public final Dimension getPreferredSize(final JComponent c) {
        FontMetrics fm = menuItem.getFontMetrics(menuItem.getFont());
        int height = fm.getHeight() + 2 + 2;
        Insets insets = menuItem.getInsets();
        int width = insets.left + insets.right;
        height = height + insets.top + insets.bottom;

        ThemeColors.MenuPalette palette = ThemeColors.menuPalette;
        width += getIconColumnWidth() + getLeadingOffset();
        width += SwingUtilities.computeStringWidth(fm, menuItem.getText());
        width += getTrailingOffset();
        String acceleratorString = getAcceleratorText();
        if (acceleratorString != null) {
            Insets acceleratorInsets = palette.acceleratorInsets;
            width += acceleratorInsets.left + acceleratorInsets.right
                    + SwingUtilities.computeStringWidth(menuItem.getFontMetrics(palette.menuFont), acceleratorString);
        }
        if (hasSubmenuArrow()) {
            Insets arrowInsets = palette.submenuArrowInsets;
            width += arrowInsets.left + palette.submenuArrowIcon.getIconWidth() + arrowInsets.right;
        }
        return new Dimension(width, height);
    }

    /**
     * Null lets JComponent fall back to its own maximum size.
     */
    public Dimension getMaximumSize(JComponent c) {
        return null;
    }

    private boolean isTopLevelMenu() {
        return menuItem instanceof JMenu && ((JMenu) menuItem).isTopLevelMenu();
    }

    /**
     * Top-level menus use topLevelInsets.left. Items with an icon, or sitting beside siblings that
     * reserved an icon column, get 10. Other items get menuInsets.left.
     */
    private int getLeadingOffset() {
        ThemeColors.MenuPalette palette = ThemeColors.menuPalette;
        if (isTopLevelMenu()) {
            return palette.topLevelInsets.left;
        }
        if (getMenuIcon() != null) {
            return 10;
        }
        return (getIconColumnWidth() > 0) ? 10 : palette.menuInsets.left;
    }

    private int getTrailingOffset() {
        ThemeColors.MenuPalette palette = ThemeColors.menuPalette;
        // Non-top-level items use menuInsets.left on the right side as well.
        return isTopLevelMenu() ? palette.topLevelInsets.right : palette.menuInsets.left;
    }

    /**
     * Null when there is no accelerator, which removes the badge space from both getPreferredSize
     * and paint.
     */
    @Nullable2
    private String getAcceleratorText() {
        KeyStroke ks = menuItem.getAccelerator();
        return (ks != null) ? SwingUtils2.describeKeyStroke(ks) : null;
    }

    /**
     * Skips ComponentUI's default background fill; paint fills the background itself when the item
     * is opaque.
     */
    public final void update(final Graphics g, final JComponent c) {
        paint(g, c);
    }

    public final void paint(@NotNull final Graphics g, @NotNull final JComponent c) {
        // Every state change made through g2 is undone by restoreState in the outer finally, even
        // if painting throws.
        RestoringGraphics2D g2 = new RestoringGraphics2D(g);

        try {
            paintBackground(g2);
            Insets insets = menuItem.getInsets();
            int offset = insets.left;
            ThemeColors.MenuPalette palette = ThemeColors.menuPalette;
            Icon icon = getMenuIcon();
            int iconColumnWidth = getIconColumnWidth();
            if (icon != null) {
                // The icon is right-aligned in the column and vertically centered with +.5
                // rounding. Insets.left 0, column 24, icon 16 and iconInsets.right 4 give x = 4;
                // height 22 and icon 16 give y = 3.
                icon.paintIcon(menuItem, g2, offset + iconColumnWidth - icon.getIconWidth() - palette.iconInsets.right,
                        (int) ((menuItem.getHeight() - icon.getIconHeight()) / 2d + .5));
            }
            // Same sum as getPreferredSize, so the text starts where the size calculation reserved
            // room.
            offset += iconColumnWidth + getLeadingOffset();
            FontMetrics fm = menuItem.getFontMetrics(menuItem.getFont());
            g2.setFont(menuItem.getFont());
            g2.setColor(getForegroundColor());
            // Baseline: height 22, font height 16, descent 4 and ascent 12 give (2/2 + 12 + .5) =
            // 13.5, truncated to 13, then +1 = 14.
            PaintUtils.drawText(menuItem, g2, menuItem.getText(), menuItem.getDisplayedMnemonicIndex(), offset,
                    (int) ((menuItem.getHeight() - fm.getHeight() - fm.getDescent()) / 2d + fm.getAscent() + .5) + 1);
            String acceleratorString = getAcceleratorText();
            if (acceleratorString != null) {
                // The accelerator text is right-aligned against acceleratorInsets.right and
                // measured in palette.menuFont, not the item font.
                int totalWidth = menuItem.getWidth() - palette.acceleratorInsets.right;
                fm = menuItem.getFontMetrics(palette.menuFont);
                int width = SwingUtilities.computeStringWidth(fm, acceleratorString);
                int x = totalWidth - width;
                try {
                    g2.enableAntialiasing();
                    g2.setColor(palette.acceleratorBackground);
                    // The badge extends 3 px on each side of the text and 2 px taller than the
                    // font height, with 4 px corner arcs.
                    g2.fillRoundRect(x - 3, (int) ((menuItem.getHeight() - fm.getHeight() - 2) / 2d + .5),
                            width + 3 + 3, fm.getHeight() + 2, 4, 4);
                } finally {
                    // Runs right after the badge fill, before the accelerator text's font and
                    // color are set.
                    g2.restoreState();
                }
                g2.setFont(palette.menuFont);
                g2.setColor(getForegroundColor());
                // Mnemonic index -1, so no character of the accelerator is underlined.
                PaintUtils.drawText(menuItem, g2, acceleratorString, -1, x,
                        (int) ((menuItem.getHeight() - fm.getHeight()) / 2d + fm.getAscent() + .5));
            }
            if (hasSubmenuArrow()) {
                Icon submenuIcon = palette.submenuArrowIcon;
                // The arrow is right-aligned against submenuArrowInsets.right and vertically
                // centered like the icon.
                submenuIcon.paintIcon(menuItem, g2, menuItem.getWidth() - submenuIcon.getIconWidth()
                        - palette.submenuArrowInsets.right, (int) ((menuItem.getHeight() - submenuIcon.getIconHeight()) / 2d + .5));
            }
        } finally {
            g2.restoreState();
        }
    }

    private boolean isHighlighted() {
        // A JMenu counts as highlighted while selected, i.e. while its submenu is open; other
        // items count while armed.
        return menuItem instanceof JMenu ? menuItem.isSelected() : menuItem.isArmed();
    }

    private boolean hasSubmenuArrow() {
        return menuItem instanceof JMenu && !isTopLevelMenu();
    }

    /**
     * Top-level menus never show an icon. Check box and radio items without their own icon get the
     * palette icons whatever their selection state. A disabled item with an icon goes through
     * Preconditions2.requireNonNull on its disabled icon.
     */
    @Nullable2
    private Icon getMenuIcon() {
        if (isTopLevelMenu()) {
            return null;
        }
        Icon icon = menuItem.getIcon();
        if (icon != null) {
            return menuItem.isEnabled() ? icon : Preconditions2.requireNonNull(menuItem.getDisabledIcon());
        }
        if (menuItem instanceof JCheckBoxMenuItem) {
            return ThemeColors.checkBoxPalette.checkIcon;
        } else if (menuItem instanceof JRadioButtonMenuItem) {
            return ThemeColors.radioButtonPalette.radioIcon;
        }
        return null;
    }

    // The widest icon column seen so far is stored on the parent so that all items of a menu line up.
    private int getIconColumnWidth() {
        if (isTopLevelMenu()) {
            return 0;
        }
        // Requires a JComponent parent; any other parent type fails on this cast.
        final JComponent parent = Preconditions2.requireNonNull((JComponent) menuItem.getParent());
        Integer w = (Integer) parent.getClientProperty(iconWidthKey);
        int offset = (w != null) ? w.intValue() : 0;
        Icon menuIcon = getMenuIcon();
        if (menuIcon != null) {
            ThemeColors.MenuPalette palette = ThemeColors.menuPalette;
            int maxIconWidth = palette.iconInsets.left + menuIcon.getIconWidth() + palette.iconInsets.right;
            // iconInsets 4/4 around a 16 px icon need 24; if the parent already holds 28, 28 is
            // kept. The stored width only grows, so items without icons line up too, and the
            // result depends on which siblings were measured first.
            int newWidth = Math.max(maxIconWidth, offset);
            parent.putClientProperty(iconWidthKey, newWidth);
            return newWidth;
        }
        return offset;
    }

    @NotNull
    private Color getForegroundColor() {
        ThemeColors.MenuPalette palette = ThemeColors.menuPalette;
        Color expectedCanonGeneric;
        if (menuItem.isEnabled()) {
            if (isHighlighted()) {
                expectedCanonGeneric = palette.menuSelectionForeground;
            } else {
                expectedCanonGeneric = palette.menuSelectionBackground;
            }
        } else {
            expectedCanonGeneric = palette.disabledForeground;
        }
        if (expectedCanonGeneric != null) {
            return expectedCanonGeneric;
        }

        // Reached only when the chosen palette color is null.
        throw new IllegalStateException();
    }

    private void paintBackground(@NotNull Graphics2D g2) {
        // installDefaults makes the item opaque, so this skip applies only if someone later calls
        // setOpaque(false).
        if (!menuItem.isOpaque()) {
            return;
        }
        ThemeColors.MenuPalette palette = ThemeColors.menuPalette;
        g2.setColor(isHighlighted() ? palette.armedBackground : palette.menuBackground);
        g2.fillRect(0, 0, menuItem.getWidth(), menuItem.getHeight());
    }

    /**
     * Builds the selection path that selects this item. With path [bar, menu, popup] and parent
     * popup, it gives [bar, menu, popup, item]. With [bar, menu, popup, sub, subpopup] it
     * truncates after popup to the same result. If the parent is absent, i ends at -1 and the path
     * is just [item]. An empty selection gives an empty array.
     */
    public final MenuElement[] getMenuPath() {
        MenuSelectionManager menuSelectionManager = MenuSelectionManager.defaultManager();
        MenuElement[] selectedPath = menuSelectionManager.getSelectedPath();
        int selectedPathLen = selectedPath.length;
        if (selectedPathLen == 0) {
            return new MenuElement[0];
        }
        MenuElement[] subPath;
        Container containing = menuItem.getParent();
        if (selectedPath[selectedPathLen - 1].getComponent() == containing) {
            subPath = new MenuElement[selectedPathLen + 1];
            System.arraycopy(selectedPath, 0, subPath, 0, selectedPathLen);
            subPath[selectedPathLen] = menuItem;
        } else {
            int i = selectedPath.length - 1;
            for (; i >= 0; i--)
                if (selectedPath[i].getComponent() == containing) {
                    break;
                }
            subPath = new MenuElement[i + 2];
            System.arraycopy(selectedPath, 0, subPath, 0, i + 1);
            subPath[i + 1] = menuItem;
        }
        return subPath;
    }

    /**
     * Only release, enter, exit and drag act; the other callbacks are intentionally empty.
     */
    protected final class MouseHandler implements MouseInputListener {

        public void mouseClicked(MouseEvent e) {
        }

        public void mousePressed(MouseEvent e) {
        }

        public void mouseReleased(MouseEvent e) {
            if (!menuItem.isEnabled()) {
                return;
            }
            MenuSelectionManager manager = MenuSelectionManager.defaultManager();
            Point p = e.getPoint();
            // A release inside the item's bounds clicks it. Outside, the event is forwarded so the
            // manager can route it to the element under the pointer.
            if (p.x >= 0 && p.x < menuItem.getWidth() && p.y >= 0 && p.y < menuItem.getHeight()) {
                closeMenuAndClick(manager);
            } else {
                manager.processMouseEvent(e);
            }
        }

        public void mouseEntered(MouseEvent e) {
            MenuSelectionManager manager = MenuSelectionManager.defaultManager();
            int iMods = e.getModifiers();
            // any mouse button held down means a drag is in progress
            if ((iMods & (InputEvent.BUTTON1_MASK | InputEvent.BUTTON2_MASK | InputEvent.BUTTON3_MASK)) != 0) {
                MenuSelectionManager.defaultManager().processMouseEvent(e);
            } else {
                // With no button held, hovering selects this item by extending or truncating the
                // current path.
                manager.setSelectedPath(getMenuPath());
            }
        }

        public void mouseExited(MouseEvent e) {
            MenuSelectionManager manager = MenuSelectionManager.defaultManager();
            int iMods = e.getModifiers();
            if ((iMods & (InputEvent.BUTTON1_MASK | InputEvent.BUTTON2_MASK | InputEvent.BUTTON3_MASK)) != 0) {
                MenuSelectionManager.defaultManager().processMouseEvent(e);
            } else {
                // Without buttons held, leaving drops the last path element: a path of 4 keeps its
                // first 3. Paths of length 0 or 1 are left unchanged.
                MenuElement[] path = manager.getSelectedPath();
                if (path.length > 1) {
                    MenuElement[] newPath = new MenuElement[path.length - 1];
                    int i;
                    int c;
                    for (i = 0, c = path.length - 1; i < c; i++) {
                        newPath[i] = path[i];
                    }
                    manager.setSelectedPath(newPath);
                }
            }
        }

        public void mouseDragged(MouseEvent e) {
            // Forwarded so the manager can deliver drag events to whichever menu element is under
            // the pointer.
            MenuSelectionManager.defaultManager().processMouseEvent(e);
        }

        public void mouseMoved(MouseEvent e) {
        }
    }

    private final class MenuDragHandler implements MenuDragMouseListener {

        public void menuDragMouseEntered(MenuDragMouseEvent e) {
        }

        /**
         * During a drag the event's path becomes the selection directly.
         */
        public void menuDragMouseDragged(MenuDragMouseEvent e) {
            MenuSelectionManager manager = e.getMenuSelectionManager();
            MenuElement[] path = e.getPath();
            manager.setSelectedPath(path);
        }

        public void menuDragMouseExited(MenuDragMouseEvent menuDragMouseEvent) {
        }

        public void menuDragMouseReleased(MenuDragMouseEvent e) {
            MenuSelectionManager manager = e.getMenuSelectionManager();
            Point p = e.getPoint();
            // A drag that ends inside the item clicks it; ending elsewhere clears the whole menu
            // selection.
            if (p.x >= 0 && p.x < menuItem.getWidth() && p.y >= 0 && p.y < menuItem.getHeight()) {
                closeMenuAndClick(manager);
            } else {
                manager.clearSelectedPath();
            }
        }
    }

    private final class MenuKeyHandler implements MenuKeyListener {

        public void menuKeyTyped(MenuKeyEvent e) {
            int mnemonic = menuItem.getMnemonic();
            MenuElement[] path = e.getPath();
            // A mnemonic of 0 means none. Only a path of exactly two elements is handled.
            if (mnemonic == 0 || path.length != 2) {
                return;
            }
            // Case-insensitive, so mnemonic 'S' matches typed 's'. Consuming the event stops
            // further handling of the key.
            if (toLowerChar((char) mnemonic) == toLowerChar(e.getKeyChar())) {
                MenuSelectionManager manager = e.getMenuSelectionManager();
                closeMenuAndClick(manager);
                e.consume();
            }
        }

        private char toLowerChar(final char c) {
            return Character.toLowerCase(c);
        }

        public void menuKeyPressed(MenuKeyEvent menuKeyEvent) {
        }

        public void menuKeyReleased(MenuKeyEvent menuKeyEvent) {
        }
    }

    private final class PropertyHandler implements PropertyChangeListener {

        public void propertyChange(final PropertyChangeEvent e) {
            String propertyName = e.getPropertyName();
            // Accelerator-related changes rebind the key. Text, font and foreground changes
            // rebuild the HTML view, whose rendering depends on them.
            if (propertyName.equals("labelFor") || propertyName.equals("displayedMnemonic") || propertyName.equals("accelerator")) {
                updateAccelerator();
            } else if (propertyName.equals("text") || "font".equals(propertyName) || "foreground".equals(propertyName)) {
                JMenuItem item = (JMenuItem) e.getSource();
                String text = item.getText();
                BasicHTML.updateRenderer(item, text);
            }
        }
    }

    private static final class DoClickAction extends AbstractAction {

        /**
         * Fired by the accelerator binding. It clears the open menus before clicking, using
         * doClick's default press time.
         */
        public void actionPerformed(final ActionEvent e) {
            JMenuItem source = (JMenuItem) e.getSource();
            MenuSelectionManager.defaultManager().clearSelectedPath();
            source.doClick();
        }
    }

    /**
     * A null manager falls back to the default one. Clearing the selection first closes the menus
     * before the item's action runs, and doClick(0) clicks with no pressed-state delay.
     */
    protected final void closeMenuAndClick(MenuSelectionManager manager) {
        if (manager == null) {
            manager = MenuSelectionManager.defaultManager();
        }
        manager.clearSelectedPath();
        menuItem.doClick(0);
    }

    /**
     * Fresh Object instances as client-property keys cannot collide with keys set by other code,
     * since only this class holds them.
     */
    private static final Object parentKeyB = new Object();
    private static final Object parentKeyA = new Object();
    private static final Object iconWidthKey = new Object();
}
