/*
 * Shows an undecorated search dialog with a text field, and below it a non-focusable window that
 * lists the items an ItemProvider matches against the typed query. Each text change restarts a
 * one-shot timer. When the timer fires, the query becomes a wildcard matcher, the results refill
 * the list model, and the list window is sized and placed under the dialog. Arrow and page keys
 * move the list selection while focus stays in the text field. Escape, losing focus, Enter or a
 * double click dispose the popup, and the last two also hand any chosen item to the
 * LookupListener.
 */
package com.alvero.ui.lookup;

import com.alvero.ui.Anchor;
import com.alvero.ui.CellRenderer;
import com.alvero.ui.ClickAdapter;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.Context;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ak.classlookup.HintLabel;
import com.alvero.ui.SwingUtils;
import com.alvero.text.PatternCompiler;
import com.alvero.util2.Checks;
import com.alvero.contract.Contract;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.regex.Matcher;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.UIManager;

public final class LookupPopup<E> {

    /**
     * Upper bound in pixels on the list window's height; longer result lists scroll inside it.
     */
    private static final int MAX_LIST_HEIGHT = 200;

    @NotNull
    private final Context context;
    @Nullable
    private LookupListener<E> listener;
    @NotNull
    private final SearchDialog searchDialog;
    @NotNull
    private final ListWindow listWindow;
    /**
     * True from scheduleUpdate until the timer's update runs; Enter reads it to match at once when
     * the list does not yet reflect the current text.
     */
    private boolean updatePending;
    @NotNull
    private final Timer delayTimer;
    @Nullable
    private JPanel ownerPanel;
    /**
     * Every update and the Enter fallback call this, so it has to be set before the timer first
     * fires.
     */
    private ItemProvider<E> provider;
    /**
     * Only the first update picks the first accepted item; later updates try to keep the user's
     * current selection.
     */
    private boolean initialSelection = true;

    @Contract
    public LookupPopup(@NotNull Context context, @NotNull LookupListener<E> listener) {
        Checks.requireEventThread();
        if (context == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (listener == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        this.context = context;
        this.listener = listener;
        searchDialog = new SearchDialog(context);
        listWindow = new ListWindow(context);
        // 400 ms delay, fired once per start rather than periodically.
        delayTimer = new Timer(400, new UpdateListener());
        delayTimer.setRepeats(false);
    }

    public void setTitle(String title) {
        searchDialog.setTitle(title);
    }

    public void setQuery(@Nullable final String query) {
        searchDialog.textField.setText(query);
        // Selecting the whole preset text lets the next keystroke replace it.
        searchDialog.textField.selectAll();
        scheduleUpdate();
    }

    public void setHint(String hint) {
        searchDialog.setHint(hint);
    }

    public void setOwnerPanel(@NotNull JPanel panel) {
        if (panel == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        Checks.checkUnused(ownerPanel);
        ownerPanel = panel;
        // The panel joins the dialog's grid but is only sized into the layout when the dialog is
        // next packed, which setVisible(true) does.
        searchDialog.addPanel(panel);
    }

    public void setRenderer(@NotNull CellRenderer<E> renderer) {
        if (renderer == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        JList<E> list = listWindow.getList();
        list.setCellRenderer(renderer);
    }

    public void setItemProvider(@NotNull ItemProvider<E> provider) {
        if (provider == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.provider = provider;
        // Showing the dialog packs, positions and focuses it, so the title, hint, owner panel and
        // renderer set before this call are laid out; this call is what opens the popup.
        searchDialog.setVisible(true);
    }

    /**
     * Stopping the timer first keeps a pending update from running after the windows are gone.
     */
    private void dispose() {
        delayTimer.stop();
        searchDialog.dispose();
        listWindow.dispose();
        listener = null;
    }

    public void scheduleUpdate() {
        updatePending = true;
        // restart resets the delay even when the timer is already counting, so a burst of typing
        // yields one update 400 ms after the last change.
        delayTimer.restart();
    }

    @NotNull
    public static Matcher wildcardMatcher(@NotNull String text) {
        if (text == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Appends a trailing '*' before compiling, so "abc" is compiled as "abc*" and an empty
        // query as "*".
        Matcher matcher = PatternCompiler.compile(text + '*');
        if (matcher == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return matcher;
    }

    /**
     * Borderless window under the search dialog that holds the single result list and delivers
     * double-clicked rows.
     */
    private final class ListWindow extends JWindow {

        /**
         * One model serves the popup's whole lifetime; updates clear and refill it, and the casts
         * to ItemListModel elsewhere rely on this.
         */
        private final JList<E> list = new JList<>(new ItemListModel());

        public ListWindow(Frame owner) {
            super(owner);
            list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // The window never takes focus, so clicking the list leaves focus in the text field,
            // whose focus loss would otherwise dispose the popup.
            setFocusableWindowState(false);
            JPanel content = (JPanel) getContentPane();
            content.setLayout(new BorderLayout());
            content.add(new com.alvero.ui.list.ListPane(list), BorderLayout.CENTER);
            list.addMouseListener(new ClickAdapter() {
                @Override
                public void clicked(@NotNull MouseEvent event) {
                    if (event == null) {
                        throw new IllegalArgumentException("Parameter 1 must not be null");
                    }
                    // Only a double click picks an item; the list's own mouse handling has already
                    // selected the row on the first click.
                    if (event.getClickCount() == 2) {
                        E value = list.getSelectedValue();
                        // Hold on to listener reference, as disposal will null the original reference
                        LookupListener<E> l = listener;
                        // The popup is disposed before the listener runs; nothing is delivered
                        // when no row is selected.
                        LookupPopup.this.dispose();
                        if (value != null) {
                            Checks.requireNonNull(l).lookupElementSelected(ownerPanel, value);
                        }
                    }
                }
            });
        }

        public JList<E> getList() {
            return list;
        }
    }

    /**
     * Undecorated dialog holding the title, owner panel, hint, wildcard note and query field; its
     * key listener drives list navigation and selection.
     */
    private final class SearchDialog extends JDialog {

        private final HeaderLabel titleLabel = new HeaderLabel();
        private final HintLabel helpLabel = new HintLabel();
        private final JTextField textField = ComponentUtils.textField(30);
        /**
         * Shared with UpdateListener; while true, text changes do not schedule an update, and it
         * is reset in finally blocks so an exception cannot leave it set.
         */
        private boolean handlingKey;

        public SearchDialog(Frame owner) {
            super(owner);
            textField.addFocusListener(new FocusAdapter() {
                @Override
                public void focusLost(FocusEvent e) {
                    // Leaving the text field closes the popup without delivering anything.
                    LookupPopup.this.dispose();
                }
            });
            textField.addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(KeyEvent event) {
                    handlingKey = true;
                    try {
                        if (KeyEvent.VK_ESCAPE == event.getKeyCode()) {
                            LookupPopup.this.dispose();
                        } else if (KeyEvent.VK_DOWN == event.getKeyCode()) {
                            // Offsets are relative to the current selection; setSelectedIndex
                            // clamps the result into the list's range.
                            setSelectedIndex(1);
                        } else if (KeyEvent.VK_UP == event.getKeyCode()) {
                            setSelectedIndex(-1);
                        } else if (KeyEvent.VK_PAGE_DOWN == event.getKeyCode()) {
                            JList<E> list = listWindow.getList();
                            Rectangle visibleRect = list.getVisibleRect();
                            // Moves the probe point to the last pixel of the next page: with top 0
                            // and height 100 it lands on y 199, and locationToIndex gives the row
                            // there or the nearest one in a shorter list.
                            visibleRect.y += visibleRect.height + visibleRect.height - 1;
                            int index = list.locationToIndex(visibleRect.getLocation());
                            // Turned into an offset because setSelectedIndex adds offsets, e.g.
                            // selected row 2 and target row 9 give offset 7.
                            setSelectedIndex(index - list.getSelectedIndex());
                        } else if (KeyEvent.VK_PAGE_UP == event.getKeyCode()) {
                            JList<E> list = listWindow.getList();
                            Rectangle visibleRect = list.getVisibleRect();
                            // Mirrors page down, e.g. top 300 and height 100 gives y 200.
                            visibleRect.y -= visibleRect.height;
                            int index = list.locationToIndex(visibleRect.getLocation());
                            setSelectedIndex(index - list.getSelectedIndex());
                        } else if (KeyEvent.VK_ENTER == event.getKeyCode()) {
                            E selectedValue = listWindow.getList().getSelectedValue();
                            // Hold on to listener reference, as disposal will null the original reference
                            LookupListener<E> l = listener;
                            LookupPopup.this.dispose();
                            if (selectedValue != null) {
                                Checks.requireNonNull(l).lookupElementSelected(ownerPanel, selectedValue);
                            }
                            else if (updatePending) {
                                // Match non-lazily
                                String query = searchDialog.getText();
                                Matcher matcher = wildcardMatcher(query);
                                E[] list = provider.match(matcher, query, ownerPanel);
                                if (list.length > 0) {
                                    Checks.requireNonNull(l).lookupElementSelected(ownerPanel, list[0]);
                                }
                            }
                        }
                    } finally {
                        handlingKey = false;
                    }
                }
            });
            // Text edits restart the timer except while a key handler or an update is running.
            ComponentUtils.onTextChanged(textField, () -> {
                if (!handlingKey) {
                    scheduleUpdate();
                }
            });
            setUndecorated(true);
            JPanel panel = (JPanel) getContentPane();
            panel.setLayout(new GridBagLayout());
            // Row 0
            GridBagConstraints constraints = new GridConstraints(0, 0, 2, 1, 1, 0, Anchor.CENTER,
                    Fill.HORIZONTAL, new Insets(0, 0, 3, 0));
            constraints.ipadx = 2;
            constraints.ipady = 2;
            panel.add(titleLabel, constraints);
            panel.add(helpLabel,
                    new GridConstraints(0, 2, 1, 1, 0, 0, Anchor.WEST,
                            Fill.NONE, new Insets(0, 5, 3, 5)));
            panel.add(new JLabel("(\"*\" wildcard accepted)"),
                    new GridConstraints(1, 2, 1, 1, 1, 0, Anchor.WEST, Fill.NONE, new Insets(0, 0, 3, 2)));
            panel.add(textField,
                    new GridConstraints(0, 3, 2, 1, 1, 0, Anchor.CENTER, Fill.HORIZONTAL, new Insets(0, 5, 0, 5)));
            // The dialog is undecorated, so this popup-menu border from the look and feel is its
            // only frame.
            panel.setBorder(UIManager.getBorder("PopupMenu.border"));
        }

        public void addPanel(JPanel panel) {
            Container content = getContentPane();
            content.add(panel, new GridConstraints(0, 1, 2, 1, 1, 0,
                    Anchor.CENTER, Fill.HORIZONTAL,
                    new Insets(0, 5, 0, 5)));
        }

        @Override
        public void setTitle(String title) {
            titleLabel.setText(title);
        }

        private void setHint(String text) {
            helpLabel.setText(text);
        }

        private void setSelectedIndex(int offset) {
            JList<E> list = listWindow.getList();
            int selectedIndex = list.getSelectedIndex();
            ItemListModel<E> model = (ItemListModel<E>) list.getModel();
            // Clamps selectedIndex plus offset into 0 to size minus 1: with size 5, selection 4
            // and offset 1 it stays at 4, and with no selection (-1) and offset 1 it gives 0.
            int index = Math.min(Math.max(selectedIndex + offset, 0), model.getSize() - 1);
            list.setSelectedIndex(index);
            // Scrolls the neighbouring rows into view as well, so where possible one row stays
            // visible above and below the selection; a null rectangle means there is nothing to
            // scroll to.
            Rectangle r = list.getCellBounds(Math.max(index - 1, 0), Math.min(index + 1, model.getSize() - 1));
            if (r != null) {
                list.scrollRectToVisible(r);
            }
        }

        @Override
        public void setVisible(boolean b) {
            if (b) {
                // Packing first gives positionRelativeTo the dialog's final size.
                pack();
                ComponentUtils.positionRelativeTo(this.getOwner(), this);
                ComponentUtils.requestFocusSelect(textField);
            }
            super.setVisible(b);
        }

        @NotNull
        public String getText() {
            String text = SwingUtils.getText(textField);
            if (text == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return text;
        }

    } // SearchDialog

    /**
     * Runs when the timer fires: it matches the current text again and rebuilds, resizes and
     * reselects the list.
     */
    private final class UpdateListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            // Cleared first so that an Enter pressed from now on uses the list instead of matching
            // again.
            updatePending = false;
            // Keeps text-change events fired while the list is refreshed from scheduling another
            // update.
            searchDialog.handlingKey = true;
            try {
                String query = searchDialog.getText();
                // Empty text hides the list and drops its selection but leaves the old items in
                // the model.
                if (query.isEmpty()) {
                    listWindow.list.clearSelection();
                    listWindow.setVisible(false);
                    return;
                }
                Matcher matcher = wildcardMatcher(query);
                E[] matchedItems = provider.match(matcher, query, ownerPanel);
                Checks.checkNoNulls(matchedItems);
                // With no matches the model is emptied as well, so a later Enter finds nothing
                // selected.
                if (matchedItems.length == 0) {
                    listWindow.list.clearSelection();
                    ((ItemListModel<?>) listWindow.list.getModel()).clear();
                    listWindow.setVisible(false);
                    return;
                }
                JList<E> list = listWindow.getList();
                // Captured before the refill so the same value can be found again by equality
                // below.
                E selection = list.getSelectedValue();
                ItemListModel<E> model = (ItemListModel<E>) list.getModel();
                model.clear();
                model.addAll(matchedItems);
                JScrollPane pane = Checks.requireNonNull(SwingUtils.findAncestor(JScrollPane.class, list));
                // Get preferred size from the scroll pane
                Dimension prefSize = pane.getPreferredSize();
                // Get the actual preferred size of the list
                Dimension requiredSize = listWindow.getList().getPreferredSize();
                Insets borderInsets = pane.getInsets();
                requiredSize.height += borderInsets.top + borderInsets.bottom;
                // Width comes from the scroll pane's preferred size, height from the list's full
                // preferred height plus the pane's border insets.
                Dimension listDimension = new Dimension(prefSize.width, requiredSize.height);
                Rectangle screenRect = context.getFrame().getScreen().getBounds();
                // The list is at least as wide as the dialog above it.
                listDimension.width = Math.max(listDimension.width, searchDialog.getWidth());
                // Keeps the right edge 10 px inside the screen: a screen at x 0 with width 1920
                // and the dialog at x 1700 cap the width at 210.
                listDimension.width = Math.min(listDimension.width, screenRect.x + screenRect.width - searchDialog.getX() - 10);
                listDimension.height = Math.min(listDimension.height, MAX_LIST_HEIGHT);
                // Caps the height at 200 and keeps the bottom 10 px above the screen edge: screen
                // height 1080, dialog y 900 and dialog height 60 allow at most 110.
                listDimension.height = Math.min(listDimension.height, screenRect.y + screenRect.height - searchDialog.getY() - searchDialog.getHeight() - 10);
                // Placed directly under the dialog, with the left edges aligned.
                listWindow.setBounds(searchDialog.getX(), searchDialog.getY() + searchDialog.getHeight(),
                        listDimension.width, listDimension.height);
                // Lays out the scroll pane at its new size before the selection is scrolled into
                // view.
                listWindow.validate();
                // Row 0 is used when no item is accepted or the old selection is no longer
                // present.
                int index = 0;
                if (initialSelection) {
                    initialSelection = false;
                    // Pick first acceptable item
                    for (int i = 0; i < matchedItems.length; i++) {
                        E item = matchedItems[i];
                        if (provider.accept(item)) {
                            index = i;
                            break;
                        }
                    }
                } else if (selection != null && model.indexOf(selection) != -1) {
                    index = model.indexOf(selection);
                }
                // The second argument scrolls the list so the chosen row is visible.
                list.setSelectedValue(model.getElementAt(index), true);
                listWindow.setVisible(true);
            }
            finally {
                searchDialog.handlingKey = false;
            }
        }
    }

}
