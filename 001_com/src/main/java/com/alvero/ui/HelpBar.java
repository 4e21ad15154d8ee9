/*
 * Builds a help strip listing help-topic buttons that components under the same root pane offer,
 * ordered by where their sources sit. While the panel is displayed, a one-second Swing timer and a
 * settings listener both call refresh. refresh applies the shown setting and, once the panel is
 * showing, rescans the component tree. The timer and the listener are started in addNotify and
 * removed in removeNotify, so a bar that has left its window does no work.
 */
package com.alvero.ui;

import com.alvero.actions.HelpAction;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.settings.ProfilerContext;
import com.alvero.settings.SettingsListener;
import com.alvero.ui.context.ActionContexts;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ui.context.SupplierList;
import com.alvero.ae.ai.button.ColorBorder;
import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.toast.Severity;
import com.alvero.toast.ToastManager;
import com.alvero.toast.ToastModel;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public final class HelpBar {
  private final @NotNull ProfilerContext helpSettings;
  private final @NotNull IconSet colorScheme;
  private final @NotNull ToastManager notifier;
  private final @NotNull Timer refreshTimer;
  private final @NotNull JPanel panel;
  private final @NotNull ContentPanel<JComponent> scrollHolder;
  private final @NotNull JPanel itemsPanel;
  /**
   * The last list built into itemsPanel; it is null until the first rebuild, so the first scan
   * always builds buttons.
   */
  private @Nullable2 ArrayList<MessageItem> items;

  public HelpBar(@NotNull ProfilerContext helpSettings, @NotNull IconSet colorScheme, @NotNull ToastManager notifier) {
    this.helpSettings = helpSettings;
    this.colorScheme = colorScheme;
    this.notifier = notifier;
    itemsPanel = SwingUtils.createPanel(new GridBagLayout());

    scrollHolder = new ContentPanel<>(itemsPanel) {
      @Override
      public void updateUI() {
        super.updateUI();
        setBackground(ThemeColors.buttonLikePalette.infoBackground);
      }
    };
    scrollHolder.setBorder(new ColorBorder(ThemeColors.gridColor, 1, 0, 0, 0));
    // When the content panel notifies this listener, the setting is switched off and a toast tells
    // the user how to turn it back on.
    scrollHolder.addListener(() -> {
      helpSettings.setHelpbarShown(false);
      var toast = new ToastModel(Severity.INFO);
      toast.setDuration(5000);
      toast.setHtmlMessage("To show the Help Bar again use <b>Settings | Show Help Bar</b>");
      notifier.show(toast);
    });

    // Swing timer with a 1000 ms delay, started and stopped only by the panel below.
    refreshTimer = new Timer(1_000, e -> refresh());

    panel = new JPanel(new BorderLayout()) {
      private final @NotNull Listener listener = new Listener();

      @Override
      public final void addNotify() {
        super.addNotify();
        helpSettings.addListener(listener);
        refreshTimer.start();
      }

      @Override
      public final void removeNotify() {
        refreshTimer.stop();
        helpSettings.removeListener(listener);
        super.removeNotify();
      }

    };
    panel.add(scrollHolder, BorderLayout.CENTER);
    // Sets the initial visibility; the rescan is skipped because the panel is not showing yet.
    refresh();
  }

  public final @NotNull JPanel getPanel() {
    return panel;
  }

  public final @NotNull JPanel getComponent() {
    return panel;
  }

  private void refresh() {
    boolean visible = helpSettings.isHelpbarShown();
    scrollHolder.setVisible(visible);
    if (panel.isShowing()) {
      rebuildItems();
    }
  }

  private void rebuildItems() {
    // Maps each item to the point recorded for the component that offered it; an item offered by
    // several components keeps the point of the last one visited.
    var set = new HashMap<MessageItem, Point>();

    // Find the root pane directly so we can map coordinates to its space.
    var rootComponent = SwingUtils.getSelfOrAncestorOfClass(JRootPane.class, panel);
    if (rootComponent == null) {
      return;
    }

    SwingUtils2.forEachComponent(rootComponent, component -> {
      // Hidden components contribute nothing, so their help leaves the bar on the next scan.
      if (!component.isShowing()) return;
      SupplierList suppliers = ActionContexts.getState(component);

      if (suppliers == null) return;
      Point location = component.getLocation();

      for (var tf : suppliers.getSuppliers(MenuKeys.itemList)) {
        Point point = SwingUtilities.convertPoint(component, location, rootComponent);

        for (MessageItem item : tf.get()) {
          set.put(item, point);
        }
      }
    });

    // The placeholder item never gets a button.
    set.remove(MessageItem.EMPTY);
    var list = new ArrayList<>(set.keySet());
    // Sorted by the recorded y, so an item at y 40 comes before one at y 300; items with equal y
    // keep the HashMap's unspecified key order.
    list.sort(Comparator.comparingInt(a -> set.get(a).y));
    // List equality compares items in order with MessageItem.equals, so an unchanged scan leaves
    // the existing buttons untouched.
    if (list.equals(items)) return; // nothing changed
    items = list;

    itemsPanel.removeAll();
    int row = 0;
    for (var item : items) {
      var b = HelpAction.createHelpButton(item.topic, colorScheme.helpSmallIcon, item.label);
      // One button per row in column 0; with three items they fill rows 0 to 2, and the trailing
      // empty label takes row 3.
      itemsPanel.add(b, new GridConstraints(row++, 0, 1, 1,
          0, 1, Anchor.WEST, Fill.BOTH, new Insets(0, 0, 0, DpiScale.scaleToCellWidth(2))));
    }
    itemsPanel.add(new JLabel(), new GridConstraints(row, 0, 1, 1,
        1, 1, Anchor.EAST, Fill.NONE));

    // Needed because the children changed on a panel that may already be displayed.
    itemsPanel.revalidate();
    itemsPanel.repaint();
  }

  private class Listener implements SettingsListener {
    @Override
    public void onChange() {
      refresh();
    }
  }
}
