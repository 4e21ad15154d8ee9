/*
 * Shows a small undecorated search dialog centred over the main window, with a non-focusable list
 * window placed directly below it that holds completions for the typed text. Each edit restarts a
 * 400 ms one-shot timer; when it fires, the text becomes a prefix wildcard pattern, the
 * CompletionSource passed to show supplies the items, and the list is refilled, resized and shown
 * or hidden. Arrow and page keys in the search field move the list selection, and Enter or a
 * double click hands the chosen item and the owner panel to the LookupListener. Escape, Enter, a
 * double click or loss of focus in the search field disposes both windows, stops the timer and
 * drops the listener.
 */
package com.alvero.ak.classlookup;

import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.MainWindow;
import com.alvero.ui.MouseClickAdapter;
import com.alvero.ui.Position;
import com.alvero.ui.StyledLabel;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.TextCellRenderer;
import com.alvero.ui.scroll.PanelWrapper;
import com.alvero.util2.Checks;
import com.alvero.util2.PatternUtils;
import com.alvero.util2.ThreadAsserts;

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

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * @param <E> completion list item type.
 */
public final class CompletionPopup<E> {
    /**
     * Despite its name, this caps the popup height in pixels, not in rows.
     */
    private static final int MAX_VISIBLE_ROWS = 200;

    @NotNull private final MainWindow context;
    @Nullable private LookupListener<E> listener;
    @NotNull private final SearchDialog searchDialog;
    @NotNull private final ListPopup listPopup;
    /**
     * True from scheduleRefresh until the timer fires; while true, the list shown is stale, so
     * Enter ignores its selection and queries the source directly.
     */
    private boolean refreshPending;
    @NotNull private final Timer refreshTimer;
    @Nullable private JPanel ownerPanel;

    /**
     * Set by show; the refresh and the Enter path both dereference it, so show must run before the
     * first timer tick.
     */
    private CompletionSource<E> source;
    /**
     * Only the first non-empty refresh picks its selection through source.accepts; later ones try
     * to keep the previous selection.
     */
    private boolean firstUpdate = true;

    public CompletionPopup(@NotNull final MainWindow context, @NotNull final LookupListener<E> listener) {
        ThreadAsserts.assertOnEdtUnlessAllowed();
        this.context = context;
        this.listener = listener;
        searchDialog = new SearchDialog(context);
        listPopup = new ListPopup(context);
        // Not repeating, and restarted on every edit, so a burst of keystrokes yields one refresh
        // 400 ms after the last one.
        refreshTimer = new Timer(400, new RefreshListener());
        refreshTimer.setRepeats(false);
    }

    public void setTitle(final String title) {
        searchDialog.setTitle(title);
    }

    public void setSearchText(@Nullable final String text) {
        searchDialog.searchField.setText(text);
        searchDialog.searchField.selectAll();
        // Selecting all lets the next keystroke replace the preset text.
        scheduleRefresh();
    }

    public void setDescription(final String description) {
        searchDialog.setDescription(description);
    }

    public void setOwnerPanel(@NotNull final JPanel panel) {
        // The panel may be set only once; a second call reaches Checks.failNullReturn before
        // replacing it.
        if (ownerPanel != null)
            Checks.failNullReturn();
        ownerPanel = panel;
        searchDialog.addPanel(ownerPanel);
    }

    public void setRenderer(@NotNull final TextCellRenderer<E> renderer) {
        listPopup.getList().setCellRenderer(renderer);
    }

    public void show(@NotNull final CompletionSource<E> source) {
        this.source = source;
        searchDialog.setVisible(true);
    }

    /**
     * Nulls the listener, so the Enter and double-click handlers copy it to a local before calling
     * this.
     */
    private void dispose() {
        refreshTimer.stop();
        searchDialog.dispose();
        listPopup.dispose();
        listener = null;
    }

    public void scheduleRefresh() {
        refreshPending = true;
        refreshTimer.restart();
    }

    @NotNull
    public static Matcher compilePattern(@NotNull final String text) {
        // The trailing '*' turns the text into a prefix match, so "Str" is matched as "Str*".
        final Matcher result = PatternUtils.compileWildcard(text + '*');
        if (result == null) throw new IllegalStateException("Method must not return null");
        return result;
    }

    private final class SearchDialog extends JDialog {
        private final HintLabel hintLabel = new HintLabel();
        private final StyledLabel descriptionLabel = new StyledLabel();
        private final JTextField searchField = SwingUtils.createTextField(30);
        private boolean updatingSearch;

        public SearchDialog(final Frame owner) {
            super(owner);

            searchField.addFocusListener(new FocusAdapter() {
                @Override
                public void focusLost(final FocusEvent e) {
                    // The list window cannot take focus, so clicks in it leave focus here and do
                    // not trigger this disposal.
                    CompletionPopup.this.dispose();
                }
            });
            searchField.addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(KeyEvent e) {
                    // Guards the text-change callback so changes made while a key is handled do
                    // not schedule another refresh.
                    updatingSearch = true;
                    try {
                        if (KeyEvent.VK_ESCAPE == e.getKeyCode()) {
                            CompletionPopup.this.dispose();
                        } else if (KeyEvent.VK_DOWN == e.getKeyCode()) {
                            setSelectedIndex(1);
                        } else if (KeyEvent.VK_UP == e.getKeyCode()) {
                            setSelectedIndex(-1);
                        } else if (KeyEvent.VK_PAGE_DOWN == e.getKeyCode()) {
                            final JList list = listPopup.getList();
                            final Rectangle rect = list.getVisibleRect();
                            // Probes the last pixel of the following page: with the visible rect
                            // at y=0, height=100, the point is y=199 and the row found there
                            // becomes the target.
                            rect.y += (rect.height + rect.height) - 1;
                            final int row = list.locationToIndex(rect.getLocation());
                            // setSelectedIndex takes a delta, so the target row is turned into an
                            // offset from the current selection.
                            setSelectedIndex(row - list.getSelectedIndex());
                        } else if (KeyEvent.VK_PAGE_UP == e.getKeyCode()) {
                            final JList list = listPopup.getList();
                            final Rectangle rect = list.getVisibleRect();
                            // Symmetric probe upward: y=300, height=100 gives y=200.
                            rect.y -= rect.height;
                            final int row = list.locationToIndex(rect.getLocation());
                            setSelectedIndex(row - list.getSelectedIndex());
                        } else if (KeyEvent.VK_ENTER == e.getKeyCode()) {
                            // While a refresh is pending the list may show results for older text,
                            // so its selection is ignored.
                            final E value = refreshPending ? null : listPopup.getList().getSelectedValue();
                            final LookupListener<E> localListener = listener;
                            CompletionPopup.this.dispose();
                            if (value != null) {
                                if (localListener == null) Checks.failNullReturn();
                                localListener.lookupElementSelected(ownerPanel, value);
                            } else if (refreshPending) {
                                final String text = searchDialog.getSearchText();
                                final Matcher pattern = compilePattern(text);
                                final E[] results = source.complete(pattern, text, ownerPanel);
                                if (results.length > 0) {
                                    if (localListener == null) Checks.failNullReturn();
                                    localListener.lookupElementSelected(ownerPanel, results[0]);
                                }
                            }
                        }
                    } finally {
                        updatingSearch = false;
                    }
                }
            });
            SwingUtils.onTextChanged(searchField, new Runnable() {
                public void run() {
                    if (!updatingSearch) {
                        // Each real edit restarts the debounce timer.
                        scheduleRefresh();
                    }
                }
            });

            setUndecorated(true);
            final JPanel contentPane = (JPanel) getContentPane();
            contentPane.setLayout(new GridBagLayout());

            final GridBagConstraints c = new GridConstraints(0, 0, 2, 1, 1, 0, Position.CENTER,
                    Fill.HORIZONTAL, new Insets(0, 0, 3, 0));
            c.ipadx = 2;
            c.ipady = 2;
            contentPane.add(hintLabel, c);

            contentPane.add(descriptionLabel, new GridConstraints(0, 2, 1, 1, 0, 0, Position.WEST,
                    Fill.NONE, new Insets(0, 5, 3, 5)));
            contentPane.add(new JLabel("(\"*\" wildcard accepted)"),
                    new GridConstraints(1, 2, 1, 1, 1, 0, Position.WEST, 
                            Fill.NONE, new Insets(0, 0, 3, 2)));
            contentPane.add(searchField, new GridConstraints(0, 3, 2, 1, 1, 0, Position.CENTER, Fill.HORIZONTAL,
                    new Insets(0, 5, 0, 5)));
            contentPane.setBorder(UIManager.getBorder("PopupMenu.border"));
        }

        public void addPanel(final JPanel panel) {
            getContentPane().add(panel, new GridConstraints(0, 1, 2, 1, 1, 0, Position.CENTER, Fill.HORIZONTAL,
                    new Insets(0, 5, 0, 5)));
        }

        @Override
        public void setTitle(final String title) {
            hintLabel.setText(title);
        }

        private void setDescription(final String description) {
            descriptionLabel.setText(description);
        }

        private void setSelectedIndex(final int indexDelta) {
            final JList list = listPopup.getList();
            final ResultListModel model = (ResultListModel) list.getModel();
            // The delta is clamped to 0..size-1: with 5 items, selection 3 and delta +5, the index
            // is min(8, 4) = 4; with no selection (-1) and Down, it becomes 0.
            final int position = Math.max(list.getSelectedIndex() + indexDelta, 0);
            final int index = Math.min(position, model.getSize() - 1);
            list.setSelectedIndex(index);
            // Scrolls one neighbour on each side into view; for an empty list the range starts at
            // -1 and getCellBounds returns null, which the check below skips.
            final Rectangle rect = list.getCellBounds(Math.max(index - 1, 0), Math.min(index + 1, model.getSize() - 1));
            if (rect != null) {
                list.scrollRectToVisible(rect);
            }
        }

        @Override
        public void setVisible(final boolean b) {
            if (b) {
                // Packing before centring makes the dialog's size account for the owner panel and
                // the current text.
                pack();
                SwingUtils.centerWindow(getOwner(), this);
                SwingUtils.requestFocusSafely(searchField);
            }
            super.setVisible(b);
        }

        @NotNull
        public String getSearchText() {
            final String result = ComponentUtils.getTrimmedText(searchField);
            if (result == null) throw new IllegalStateException("Method must not return null");
            return result;
        }
    }

    private final class ListPopup extends JWindow {
        private final JList<E> list = new JList<E>(new ResultListModel<E>());

        public ListPopup(final Frame owner) {
            super(owner);
            list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // A window that cannot become focused keeps keyboard input in the search field while
            // the list is shown or clicked.
            setFocusableWindowState(false);
            final JPanel contentPane = (JPanel) getContentPane();
            contentPane.setLayout(new BorderLayout());
            contentPane.add(new PanelWrapper(list), BorderLayout.CENTER);
            list.addMouseListener(new MouseClickAdapter() {
                @Override
                public void onLeftClick(@NotNull final MouseEvent e) {
                    // Only a double left click selects; a single click just moves the list
                    // selection.
                    if (e.getClickCount() == 2) {
                        final E value = list.getSelectedValue();
                        final LookupListener<E> localListener = listener;
                        CompletionPopup.this.dispose();
                        if (value != null) {
                            if (localListener == null) Checks.failNullReturn();
                            localListener.lookupElementSelected(ownerPanel, value);
                        }
                    }
                }
            });
        }

        public JList<E> getList() {
            return list;
        }
    }

    private final class RefreshListener implements ActionListener {
        @Override
        @SuppressWarnings({"unchecked"})
        public void actionPerformed(final ActionEvent e) {
            // Cleared first so an Enter pressed after this tick trusts the list selection again.
            refreshPending = false;
            searchDialog.updatingSearch = true;
            try {
                final String text = searchDialog.getSearchText();
                // Empty text hides the list but keeps the model, so the old items remain until the
                // next non-empty refresh.
                if (text.isEmpty()) {
                    // empty pattern
                    listPopup.list.clearSelection();
                    listPopup.setVisible(false);
                    return;
                }

                final Matcher pattern = compilePattern(text);
                final E[] results = source.complete(pattern, text, ownerPanel);
                // Null items are rejected here, since the model and the selection logic rely on
                // real elements.
                Checks.requireNoNullElements(results);

                if (results.length == 0) {
                    listPopup.list.clearSelection();
                    ((ResultListModel<?>) listPopup.list.getModel()).clear();
                    listPopup.setVisible(false);
                    return;
                }

                final JList<E> list = listPopup.getList();
                // Read before the model is cleared, so it can be reselected if it appears in the
                // new results.
                final E oldValue = list.getSelectedValue();

                final ResultListModel<E> model = (ResultListModel<E>) list.getModel();
                model.clear();
                model.addAll(results);

                //
                // Adjust window size to contain all items
                //
                final Container container = ComponentUtils.findAncestor(JScrollPane.class, list);
                if (container == null) Checks.failNullReturn();
                final Dimension scrollSize = container.getPreferredSize();
                final Dimension listSize = listPopup.getList().getPreferredSize();
                final Insets insets = container.getInsets();
                // The list's preferred height plus the scroll pane's insets gives the height
                // needed to show every row without scrolling.
                listSize.height += insets.top + insets.bottom;
                final Dimension popupSize = new Dimension(scrollSize.width, listSize.height);

                //
                // Check popup sizes so it should be fully visible (by both X and Y)
                //
                final Rectangle screenRect = context.getSession().getDisplay().getUsableBounds();
                // The popup is at least as wide as the search dialog and stops 10 px short of the
                // usable screen's right edge.
                popupSize.width = Math.max(popupSize.width, searchDialog.getWidth());
                popupSize.width = Math.min(popupSize.width,
                        screenRect.x + screenRect.width - searchDialog.getX() - 10);
                popupSize.height = Math.min(popupSize.height, MAX_VISIBLE_ROWS);
                // The height is capped first at 200 px, then to the space below the dialog less
                // 10: with the screen at y=0, height 1000 and the dialog at y=400, height 60, the
                // limit is 530, so 200 wins.
                popupSize.height = Math.min(popupSize.height,
                        screenRect.y + screenRect.height - searchDialog.getY()
                                - searchDialog.getHeight() - 10);

                // Anchored at the dialog's left edge, directly under its bottom edge.
                listPopup.setBounds(searchDialog.getX(), searchDialog.getY()
                        + searchDialog.getHeight(), popupSize.width, popupSize.height);
                listPopup.validate();

                int selectedIndex = 0;

                if (firstUpdate) {
                    firstUpdate = false;
                    // select first item that passes filter (if any)
                    for (int i = 0; i < results.length; i++) {
                        final E item = results[i];
                        // Falls back to index 0 when no item is accepted; firstUpdate stays true
                        // until a refresh returns results.
                        if (source.accepts(item)) {
                            selectedIndex = i;
                            break;
                        }
                    }
                } else if (oldValue != null && model.indexOf(oldValue) != -1) {
                    selectedIndex = model.indexOf(oldValue);
                }

                // results is non-empty here, so index 0 always exists; true scrolls the chosen row
                // into view.
                list.setSelectedValue(model.getElementAt(selectedIndex), true);

                listPopup.setVisible(true);
            } finally {
                searchDialog.updatingSearch = false;
            }
        }
    }
}
