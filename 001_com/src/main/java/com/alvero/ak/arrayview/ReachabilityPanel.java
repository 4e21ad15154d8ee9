/*
 * Row of four check boxes that choose which reachability levels to include: strong, weak or soft,
 * pending finalization and unreachable. Each box is bound to a ConfigFlag in the given store, so
 * its state is kept under a key built from the prefix. Callers attach one listener to all four
 * boxes and read the current choice with selectedTypes.
 */
package com.alvero.ak.arrayview;

import com.alvero.allocation.ReachabilityLevel;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.CheckBoxBinder;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.Position;
import com.alvero.prefs.ConfigFlag;
import com.alvero.registry.PreferenceStore;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public final class ReachabilityPanel extends JPanel {

  @NotNull private final JCheckBox strongBox;
  @NotNull private final JCheckBox weakSoftBox;
  @NotNull private final JCheckBox finalizerBox;
  @NotNull private final JCheckBox unreachableBox;

  public ReachabilityPanel(@NotNull PreferenceStore store, @NotNull String prefix, @NotNull String description) {
    super(new GridBagLayout());

    add(new JLabel(description), new GridConstraints(0, 1, 1, 1, 1, 0, Position.WEST, Fill.NONE, new Insets(0, 0, 5, 0)));

    // Strong and weak/soft start selected and the other two unselected; these are the defaults
    // passed to each ConfigFlag.
    strongBox = createCheckBox(store, "Strong reachable{S}", prefix, "strong", true);
    add(strongBox, new GridConstraints(0, 2, 1, 1, 1, 0, Position.WEST, Fill.NONE, new Insets(0, 0, 3, 0)));

    weakSoftBox = createCheckBox(store, "Weak/soft reachable{W}", prefix, "weak-soft", true);
    add(weakSoftBox, new GridConstraints(0, 3, 1, 1, 1, 0, Position.WEST, Fill.NONE, new Insets(0, 0, 3, 0)));

    finalizerBox = createCheckBox(store, "Pending finalization{P}", prefix, "finalizer", false);
    add(finalizerBox, new GridConstraints(0, 4, 1, 1, 1, 0, Position.WEST, Fill.NONE, new Insets(0, 0, 3, 0)));

    unreachableBox = createCheckBox(store, "Unreachable{U}", prefix, "unreachable", false);
    add(unreachableBox, new GridConstraints(0, 5, 1, 1, 1, 0, Position.WEST, Fill.NONE, new Insets(0, 0, 3, 0)));
  }

  /**
   * The preference key joins the prefix, a fixed middle part and the suffix: prefix heap with
   * suffix strong gives heap.reachability-chooser.strong.
   */
  @NotNull
  private JCheckBox createCheckBox(@NotNull PreferenceStore globals, @NotNull String text,
      @NotNull String prefix, @NotNull String suffix, boolean selected) {
    JCheckBox button = ComponentUtils.createCheckBox(text);
    JCheckBox checkBox =
        CheckBoxBinder.bindCheckBox(button, new ConfigFlag(globals, prefix + ".reachability-chooser." + suffix,
            selected));
    if (checkBox == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return checkBox;
  }

  /**
   * The same listener is added to every box, so toggling any one of them fires it.
   */
  public void addActionListener(ActionListener actionListener) {
    strongBox.addActionListener(actionListener);
    weakSoftBox.addActionListener(actionListener);
    finalizerBox.addActionListener(actionListener);
    unreachableBox.addActionListener(actionListener);
  }

  /**
   * Levels come out in a fixed order, strong first and unreachable last; with no box checked the
   * array is empty.
   */
  public ReachabilityLevel[] selectedTypes() {
    ArrayList<ReachabilityLevel> types = new ArrayList<ReachabilityLevel>(4);
    if (strongBox.isSelected()) {
      types.add(ReachabilityLevel.STRONG);
    }
    if (weakSoftBox.isSelected()) {
      types.add(ReachabilityLevel.WEAK_OR_SOFT);
    }
    if (finalizerBox.isSelected()) {
      types.add(ReachabilityLevel.FINALIZER);
    }
    if (unreachableBox.isSelected()) {
      types.add(ReachabilityLevel.UNREACHABLE);
    }
    return types.toArray(new ReachabilityLevel[0]);
  }
}
