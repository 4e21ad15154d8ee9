package com.alvero.ae.calltree;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.PageSwitcher;
import com.alvero.ui.TitleLabel;

import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Switches between cards that each hold a title label above one component. The components, the
 * labels and the card keys stay parallel by position, and each card key is the tab index as a
 * decimal string.
 */
final class PanelList<T extends JComponent> extends PageSwitcher {
    @NotNull
    private final ArrayList<T> components = new ArrayList<>();
    @NotNull
    private final ArrayList<JLabel> labels = new ArrayList<>();
    /**
     * Key of the card shown; stays null until the first tab is added.
     */
    @Nullable2
    private String selectedKey;

    public int getPageCount() {
        return components.size();
    }

    public void add(@NotNull String label, @NotNull T component) {
        // The size before adding becomes the new position and card key, keeping components, labels
        // and keys aligned.
        int index = components.size();
        components.add(component);
        TitleLabel title = new TitleLabel(label);
        labels.add(title);
        GridBuilder cardBuilder = new GridBuilder();
        cardBuilder.addComponent(title).insetTop(5).insetLeft(5).insetRight(5);
        cardBuilder.addFilled(component);
        JPanel card = cardBuilder.createPanel();

        String key = indexKey(index);
        addCardComponent(key, card);

        // Only the first tab added selects itself. Later tabs leave the current selection as it
        // is.
        if (index == 0) setSelectedIndex(0);
    }

    /**
     * Replaces the tab at an existing index rather than shifting others, so index must be in [0,
     * getPageCount()). The old card is found as the parent of the old component.
     */
    public void insert(@NotNull String label, @NotNull T component, int index) {
        // The old card panel is removed first. An index that was never added makes components.get
        // throw IndexOutOfBoundsException before anything changes.
        remove(components.get(index).getParent());
        components.set(index, component);
        TitleLabel title = new TitleLabel(label);
        labels.set(index, title);

        GridBuilder cardBuilder = new GridBuilder();
        cardBuilder.addComponent(title).insetTop(5).insetLeft(5).insetRight(5);
        cardBuilder.addFilled(component);
        JPanel card = cardBuilder.createPanel();

        String key = indexKey(index);

        // Only the selected card is shown. Any other replacement card is hidden before it is
        // added, so it does not appear over the current tab.
        if (key.equals(selectedKey)) {
            addCardComponent(key, card);
            showInstantly(selectedKey);
        } else {
            card.setVisible(false);
            addCardComponent(key, card);
        }
    }

    /**
     * Matches by identity. If the component is not a tab, the selection stays unchanged.
     */
    public void select(T component) {
        for (int index = 0; index < components.size(); index++) {
            if (components.get(index) == component) {
                setSelectedIndex(index);
                break;
            }
        }
    }

    public T get(int index) {
        return components.get(index);
    }

    /**
     * The card is shown first and its key is recorded afterwards; insert compares against this key
     * to decide whether a replacement becomes visible.
     */
    private void setSelectedIndex(int index) {
        String key = indexKey(index);
        showInstantly(key);
        selectedKey = key;
    }

    /**
     * Keys are decimal positions: the tab at index 12 has key "12".
     */
    private static String indexKey(int i) {
        return Integer.toString(i);
    }

    /**
     * Only the label text changes; the card and its key stay the same.
     */
    public void setTitleAt(int index, String title) {
        labels.get(index).setText(title);
    }

    public T getPageComponent(int index) { return get(index); }
}
