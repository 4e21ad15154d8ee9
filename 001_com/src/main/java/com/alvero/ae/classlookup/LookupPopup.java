/*
 * Keyboard-driven lookup: an undecorated dialog holds a search field, and a non-focusable window
 * below it lists matches. The popup is built on the event thread and configured with setTitle,
 * setHint, setAnchorPanel and setCellRenderer, and setMatchProvider comes last because it shows
 * the dialog. Each text change restarts a one-shot 400 ms timer whose RefreshListener asks the
 * MatchProvider for matches, refills the ItemListModel, and sizes and shows the list window. Enter
 * or a double-click disposes everything and hands the chosen item to the SelectionHandler, and
 * Escape or focus loss just disposes. The shared flags refreshPending, navigating and
 * initialSelection tie the dialog, the list and the timer together.
 */
package com.alvero.ae.classlookup;

import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.TitleLabel;
import com.alvero.ak.classlookup.HintLabel;
import com.alvero.ui.ListItemRenderer;
import com.alvero.ui.MainFrame;
import com.alvero.ui.MouseAdapter2;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.SwingUtils2;
import com.alvero.ae.scroll.TitledScrollPane;
import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.support.RegexFactory;

import java.awt.BorderLayout;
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
    private static final int maxHeight = 200;
    private MatchProvider<E> matchProvider;

    /**
     * Dropdown under the dialog. It is never given focus, so typing stays in the search field,
     * whose focusLost would otherwise dispose the popup.
     */
    private final class ListWindow extends JWindow {
        private final JList<E> list = new JList<E>(new ItemListModel<E>());

        @SuppressWarnings("unchecked")
        public ListWindow(Frame owner) {
            super(owner);

            list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            setFocusableWindowState(false);
            JPanel contentPane = (JPanel) getContentPane();
            contentPane.setLayout(new BorderLayout());
            contentPane.add(new TitledScrollPane(list), BorderLayout.CENTER);

            list.addMouseListener(new MouseAdapter2() {
                @Override
                public void onLeftClick(@NotNull MouseEvent e) {
                    // The handler is copied before dispose(), because dispose() sets the field to
                    // null.
                    if (e.getClickCount() == 2) {
                        E item = list.getSelectedValue();
                        SelectionHandler<E> handler = LookupPopup.this.handler;
                        LookupPopup.this.dispose();
                        if (item != null) Preconditions2.requireNonNull(handler).lookupElementSelected(anchorPanel, item);
                    }
                }
            });
        }

        public JList<E> getList() {
            return list;
        }
    }

    private final class LookupDialog extends JDialog {
        private final TitleLabel titleLabel = new TitleLabel();
        private final HintLabel hintLabel = new HintLabel();
        private final JTextField searchField = SwingUtils2.createSizedTextField(30);
        /**
         * True while a key is being handled or a refresh is running. Text changes made in that
         * time do not schedule another refresh.
         */
        private boolean navigating;

        public LookupDialog(Frame owner) {
            super(owner);
            searchField.addFocusListener(new FocusAdapter() {
                @Override
                public void focusLost(FocusEvent e) {
                    LookupPopup.this.dispose();
                }
            });
            searchField.addKeyListener(new KeyAdapter() {
                @Override
                @SuppressWarnings("unchecked")
                public void keyPressed(KeyEvent e) {
                    navigating = true;
                    try {
                        if (KeyEvent.VK_ESCAPE == e.getKeyCode()) {
                            LookupPopup.this.dispose();
                        } else if (KeyEvent.VK_DOWN == e.getKeyCode()) {
                            setSelectedIndex(+1);
                        } else if (KeyEvent.VK_UP == e.getKeyCode()) {
                            setSelectedIndex(-1);
                        } else if (KeyEvent.VK_PAGE_DOWN == e.getKeyCode()) {
                            // For y=300 and height=100, the probe lands at y=499. The move is the
                            // distance from the selected row to the row under that point.
                            JList list = listWindow.getList();
                            Rectangle bounds = list.getVisibleRect();
                            bounds.y += bounds.height + bounds.height - 1;
                            int anchor = list.locationToIndex(bounds.getLocation());
                            setSelectedIndex(anchor - list.getSelectedIndex());
                        } else if (KeyEvent.VK_PAGE_UP == e.getKeyCode()) {
                            JList list = listWindow.getList();
                            Rectangle bounds = list.getVisibleRect();
                            // Mirror of page down: for y=300, height=100 the probe is y=200.
                            bounds.y -= bounds.height;
                            int anchor = list.locationToIndex(bounds.getLocation());
                            setSelectedIndex(anchor - list.getSelectedIndex());
                        } else if (KeyEvent.VK_ENTER == e.getKeyCode()) {
                            E item;
                            // When refreshPending is true, the shown list comes from older text,
                            // so its selection is ignored.
                            item = refreshPending ? null : listWindow.getList().getSelectedValue();
                            // Copied before dispose(), which clears the field.
                            SelectionHandler<E> handler = LookupPopup.this.handler;
                            LookupPopup.this.dispose();
                            // A null item means no list row is selected (the model never holds
                            // null elements) or the shown list is stale.
                            if (item != null) {
                                Preconditions2.requireNonNull(handler).lookupElementSelected(anchorPanel, item);
                            } else if (refreshPending) {
                                // the list has not been refreshed yet, so query the matches directly
                                String text = getSearchText();
                                // Runs the same query as RefreshListener so that Enter typed
                                // before the timer fires still picks the first current match.
                                Matcher matcher = LookupPopup.buildMatcher(text);
                                E[] matches = matchProvider.findMatches(matcher, text, anchorPanel);
                                if (matches.length > 0) {
                                    Preconditions2.requireNonNull(handler).lookupElementSelected(anchorPanel, matches[0]);
                                }
                            }
                        }
                    } finally {
                        navigating = false;
                    }
                }
            });
            // Typing therefore only restarts the timer, so a burst of keystrokes produces one
            // refresh.
            SwingUtils2.onTextChanged(searchField, () -> {
                if (!navigating) scheduleRefresh();
            });
            setUndecorated(true);
            JPanel contentPane = (JPanel) getContentPane();
            contentPane.setLayout(new GridBagLayout());
            GridBagConstraints c = new GridConstraints(0, 0, 2, 1, 1.0, 0.0, Anchor.CENTER, Fill.HORIZONTAL, new Insets(0, 0, 3, 0));
            c.ipadx = 2;
            c.ipady = 2;
            contentPane.add(titleLabel, c);
            contentPane.add(hintLabel, new GridConstraints(0, 2, 1, 1, 0.0, 0.0, Anchor.WEST, Fill.NONE, new Insets(0, 5, 3, 5)));
            contentPane.add(new JLabel("(\"*\" wildcard accepted)"), new GridConstraints(1, 2, 1, 1, 1.0, 0.0, Anchor.WEST, Fill.NONE, new Insets(0, 0, 3, 2)));
            contentPane.add(searchField, new GridConstraints(0, 3, 2, 1, 1.0, 0.0, Anchor.CENTER, Fill.HORIZONTAL, new Insets(0, 5, 0, 5)));
            contentPane.setBorder(UIManager.getBorder("PopupMenu.border"));
        }

        public void addPanel(JPanel panel) {
            getContentPane().add(panel, new GridConstraints(0, 1, 2, 1, 1.0, 0.0, Anchor.CENTER, Fill.HORIZONTAL, new Insets(0, 5, 0, 5)));
        }

        @Override
        public void setTitle(String title) {
            titleLabel.setText(title);
        }

        private void setHint(String hint) {
            hintLabel.setText(hint);
        }

        /**
         * The argument is a step relative to the current row, not an absolute index. With nothing
         * selected (-1), +1 gives row 0. With row 3 selected in 4 rows, +1 is clamped to 3.
         */
        private void setSelectedIndex(int newValue) {
            JList list = listWindow.getList();
            ItemListModel model = (ItemListModel) list.getModel();
            int nextSelectedValue = Math.min(Math.max(0, list.getSelectedIndex() + newValue), model.getSize() - 1);
            list.setSelectedIndex(nextSelectedValue);
            // Scrolls one row above and one below the selection into view. getCellBounds returns
            // null for an invalid range, which is why the scroll is guarded.
            Rectangle rect = list.getCellBounds(Math.max(nextSelectedValue - 1, 0), Math.min(nextSelectedValue + 1, model.getSize() - 1));
            if (rect != null) list.scrollRectToVisible(rect);
        }

        @Override
        public void setVisible(boolean b) {
            // The dialog is packed and centered on the owner before it becomes visible, and the
            // search field gets focus so typing starts there at once.
            if (b) {
                pack();
                SwingUtils2.centerOn(getOwner(), this);
                SwingUtils2.focusComponent(searchField);
            }
            super.setVisible(b);
        }

        @NotNull
        public String getSearchText() {
            return SwingUtils.getTrimmedText(searchField);
        }
    }

    /**
     * Fired once per restart of refreshTimer. It clears refreshPending first, so Enter then trusts
     * the list it builds.
     */
    private final class RefreshListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            refreshPending = false;
            dialog.navigating = true;
            try {
                String text = dialog.getSearchText();
                // Empty text hides the list and clears its selection but leaves the model as it
                // is.
                if (text.isEmpty()) {
                    listWindow.list.clearSelection();
                    listWindow.setVisible(false);
                    return;
                }

                Matcher matcher = LookupPopup.buildMatcher(text);

                E[] matches = matchProvider.findMatches(matcher, text, anchorPanel);
                // The model must hold no nulls, because a null selected value is read elsewhere as
                // "no selection".
                Preconditions2.checkNoNullElements(matches);

                if (matches.length == 0) {
                    listWindow.list.clearSelection();
                    ((ItemListModel<?>) listWindow.list.getModel()).clear();
                    listWindow.setVisible(false);
                    return;
                }

                JList<E> list = listWindow.getList();
                // Read before the model is cleared, so the same item can be reselected if it still
                // matches.
                E oldSelectedValue = list.getSelectedValue();

                @SuppressWarnings({"unchecked"})
                ItemListModel<E> model = (ItemListModel<E>) list.getModel();
                model.clear();
                model.addItems(matches);

                JScrollPane scrollPane = Preconditions2.requireNonNull(SwingUtils.getAncestorOfClass(JScrollPane.class, list));
                Dimension prefSize = scrollPane.getPreferredSize();
                Dimension prefListSize = listWindow.getList().getPreferredSize();
                Insets insets = scrollPane.getInsets();
                // The scroll pane's insets are added so the full list fits without a scrollbar
                // when space allows.
                prefListSize.height += insets.top + insets.bottom;
                Dimension prefQuantifiedListSize = new Dimension(prefSize.width, prefListSize.height);
                Rectangle targetBounds = host.getSession().getView().getScreenBounds();
                prefQuantifiedListSize.width = Math.max(prefQuantifiedListSize.width, dialog.getWidth());
                // The width is at least the dialog's width and stops 10 px before the right edge
                // of the view's screen bounds. For example, x=0 and width=1920 with the dialog at
                // x=1500 caps it at 410.
                prefQuantifiedListSize.width = Math.min(prefQuantifiedListSize.width, targetBounds.x + targetBounds.width - dialog.getX() - 10);
                prefQuantifiedListSize.height = Math.min(prefQuantifiedListSize.height, maxHeight);
                // The height is capped at maxHeight (200) and at the space below the dialog minus
                // 10 px. A 500 px list therefore becomes 200 px.
                prefQuantifiedListSize.height = Math.min(prefQuantifiedListSize.height, targetBounds.y + targetBounds.height - dialog.getY() - dialog.getHeight() - 10);
                // The list window sits directly under the dialog, left-aligned with it.
                listWindow.setBounds(dialog.getX(), dialog.getY() + dialog.getHeight(), prefQuantifiedListSize.width,
                        prefQuantifiedListSize.height);
                listWindow.validate();

                int newIndex = 0;
                // Only the first refresh picks the first item the provider prefers, falling back
                // to row 0. Later refreshes keep the previous selection if it is still among the
                // matches, or else use row 0.
                if (initialSelection) {
                    initialSelection = false;
                    for (int i = 0; i < matches.length; i++) {
                        E t = matches[i];
                        if (matchProvider.isPreferred(t)) {
                            newIndex = i;
                            break;
                        }
                    }
                } else if (oldSelectedValue != null && model.indexOf(oldSelectedValue) != -1) {
                    newIndex = model.indexOf(oldSelectedValue);
                }
                // At least one match exists here, so newIndex is always a valid row. The true
                // argument scrolls it into view.
                list.setSelectedValue(model.getElementAt(newIndex), true);

                listWindow.setVisible(true);
            } finally {
                dialog.navigating = false;
            }
        }
    }

    /**
     * Cleared by the first refresh that finds matches, so isPreferred is consulted only for that
     * list.
     */
    private boolean initialSelection = true;

    /**
     * A "*" is appended so the typed text is matched as a prefix. For example, "Foo" is compiled
     * as "Foo*".
     */
    @NotNull public static Matcher buildMatcher(@NotNull String text) {
        return RegexFactory.compileCamelHumpGlob(text + "*");
    }


    @NotNull private final MainFrame host;

    /**
     * Set to null by dispose(). Callers copy it before disposing and check it non-null afterwards.
     */
    @Nullable private SelectionHandler<E> handler;

    @NotNull private final LookupDialog dialog;
    @NotNull private final ListWindow listWindow;
    /**
     * True from a text change until the timer's refresh runs. While set, the visible list does not
     * reflect the current text.
     */
    private boolean refreshPending;
    @NotNull private final Timer refreshTimer;

    @Nullable
    private JPanel anchorPanel;

    @Guarded
    public LookupPopup(@NotNull MainFrame host, @NotNull final SelectionHandler<E> handler) {
        // Checked: the constructor must run on the event dispatch thread.
        Preconditions2.assertOnEventThread();
        this.host = host;
        this.handler = handler;
        dialog = new LookupDialog(host);
        listWindow = new ListWindow(host);
        // One-shot, so a refresh runs only 400 ms after the last restart, never periodically.
        refreshTimer = new Timer(400, new RefreshListener());
        refreshTimer.setRepeats(false);
    }

    public void setTitle(String title) {
        dialog.setTitle(title);
    }

    /**
     * Selects the whole text so the next keystroke replaces it. It still schedules a refresh of
     * the list.
     */
    public void setSearchText(@Nullable String text) {
        dialog.searchField.setText(text);
        dialog.searchField.selectAll();
        scheduleRefresh();
    }

    public void setHint(String hint) {
        dialog.setHint(hint);
    }

    /**
     * May be set only once, because requireNull rejects a second call. The panel is shown in the
     * dialog and passed to the provider and handler.
     */
    public void setAnchorPanel(@NotNull JPanel anchorPanel) {
        Preconditions2.requireNull(this.anchorPanel);
        this.anchorPanel = anchorPanel;
        dialog.addPanel(anchorPanel);
    }

    public void setCellRenderer(@NotNull ListItemRenderer<E> itemCellRenderer) {
        listWindow.getList().setCellRenderer(itemCellRenderer);
    }

    /**
     * Call this last: it makes the dialog visible, packed to whatever has been added by then.
     */
    public void setMatchProvider(@NotNull MatchProvider<E> matchProvider) {
        this.matchProvider = matchProvider;
        dialog.setVisible(true);
    }

    /**
     * Stopping the timer first keeps a pending refresh from reopening the list window after
     * disposal.
     */
    private void dispose() {
        refreshTimer.stop();
        dialog.dispose();
        listWindow.dispose();
        handler = null;
    }

    /**
     * restart() resets the 400 ms delay on every call, so only the last of rapid calls triggers a
     * refresh.
     */
    public void scheduleRefresh() {
        refreshPending = true;
        refreshTimer.restart();
    }
}
