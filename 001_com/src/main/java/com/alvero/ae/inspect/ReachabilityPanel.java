/*
 * Swing panel with a title label and four check boxes, one per reachability level. Each box is
 * bound to a boolean preference in the given store, so its state is kept under a key built from
 * the panel's prefix. A listener added through addActionListener hears clicks on all four boxes.
 * getSelectedReachabilities turns the current ticks into an array of levels in a fixed order.
 */
package com.alvero.ae.inspect;

import com.alvero.allocation.ReachabilityLevel;
import com.alvero.annotations.NotNull;
import com.alvero.registry.BooleanPreference;
import com.alvero.registry.PreferenceStore;
import com.alvero.ui.Anchor;
import com.alvero.ui.CheckBoxBinder;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.SwingUtils;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class ReachabilityPanel extends JPanel {
    @NotNull
    private final JCheckBox strongCheckBox;
    @NotNull
    private final JCheckBox weakSoftCheckBox;
    @NotNull
    private final JCheckBox finalizerCheckBox;
    @NotNull
    private final JCheckBox unreachableCheckBox;

    public ReachabilityPanel(@NotNull PreferenceStore store, @NotNull String prefPrefix,
                             @NotNull String panelTitle) {
        // GridBagLayout lets each child below be placed with its own constraints. The constraints
        // differ only in their second value, 1 to 5, and in the bottom inset.
        super(new GridBagLayout());

        JLabel panelTitleLabel = new JLabel(panelTitle);
        // The title gets a bottom inset of 5, while each check box gets 3.
        add(panelTitleLabel, new GridConstraints(0, 1, 1, 1, 1.0, 0.0, Anchor.WEST, Fill.NONE,
            new Insets(0, 0, 5, 0)));

        // Strong and weak/soft are given true as the preference default, while pending
        // finalization and unreachable are given false.
        strongCheckBox = createCheckBox(store, "Strong reachable{S}", prefPrefix,
            "strong", true);
        add(strongCheckBox, new GridConstraints(0, 2, 1, 1, 1.0, 0.0, Anchor.WEST, Fill.NONE,
            new Insets(0, 0, 3, 0)));

        weakSoftCheckBox = createCheckBox(store, "Weak/soft reachable{W}", prefPrefix,
            "weak-soft", true);
        add(weakSoftCheckBox, new GridConstraints(0, 3, 1, 1, 1.0, 0.0, Anchor.WEST, Fill.NONE,
            new Insets(0, 0, 3, 0)));

        finalizerCheckBox = createCheckBox(store, "Pending finalization{P}", prefPrefix,
            "finalizer", false);
        add(finalizerCheckBox, new GridConstraints(0, 4, 1, 1, 1.0, 0.0, Anchor.WEST, Fill.NONE,
            new Insets(0, 0, 3, 0)));

        unreachableCheckBox = createCheckBox(store, "Unreachable{U}", prefPrefix,
            "unreachable", false);
        add(unreachableCheckBox, new GridConstraints(0, 5, 1, 1, 1.0, 0.0, Anchor.WEST, Fill.NONE,
            new Insets(0, 0, 3, 0)));
    }

    @NotNull
    private JCheckBox createCheckBox(@NotNull PreferenceStore store, @NotNull String title,
                                     @NotNull String prefPrefix, @NotNull String subKey, boolean defaultValue) {
        JCheckBox checkBox = SwingUtils.createCheckBox(title);
        // The key is the prefix, then ".reachability-chooser.", then the sub key. For example,
        // prefix "diff" with sub key "strong" gives "diff.reachability-chooser.strong", so panels
        // built with different prefixes keep separate settings.
        BooleanPreference pref = new BooleanPreference(store, prefPrefix + ".reachability-chooser." + subKey,
            defaultValue);
        // The panel keeps and adds the box the binder returns, not the local checkBox.
        JCheckBox box = CheckBoxBinder.bindCheckBoxWithoutCallback(checkBox, pref);
        if (box == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return box;
    }

    /**
     * The same listener goes on every box, so it is called on a click on any of them. To know
     * which box changed, it has to look at the event source.
     */
    public void addActionListener(ActionListener listener) {
        strongCheckBox.addActionListener(listener);
        weakSoftCheckBox.addActionListener(listener);
        finalizerCheckBox.addActionListener(listener);
        unreachableCheckBox.addActionListener(listener);
    }

    public ReachabilityLevel[] getSelectedReachabilities() {
        // Capacity 4 matches the four boxes. Levels are always added in the order strong,
        // weak/soft, finalizer, unreachable, and unticked ones are skipped. For example, ticking
        // only the last two gives [FINALIZER, UNREACHABLE]. With nothing ticked, the result is an
        // empty array.
        ArrayList<ReachabilityLevel> reachabilities = new ArrayList<>(4);
        if (strongCheckBox.isSelected()) {
            reachabilities.add(ReachabilityLevel.STRONG);
        }
        if (weakSoftCheckBox.isSelected()) {
            reachabilities.add(ReachabilityLevel.WEAK_OR_SOFT);
        }
        if (finalizerCheckBox.isSelected()) {
            reachabilities.add(ReachabilityLevel.FINALIZER);
        }
        if (unreachableCheckBox.isSelected()) {
            reachabilities.add(ReachabilityLevel.UNREACHABLE);
        }
        return reachabilities.toArray(new ReachabilityLevel[0]);
    }
}
