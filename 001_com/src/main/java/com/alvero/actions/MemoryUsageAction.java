/*
 * Opens a small window whose single button shows the used and total JVM heap in megabytes. A Swing
 * timer refreshes the label twice a second, and each click calls forceGc and then refreshes it.
 */
package com.alvero.actions;

import com.alvero.annotations.NotNull;
import com.alvero.support.Utils;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.Timer;

public final class MemoryUsageAction extends AppAction {
  public MemoryUsageAction() {
    setName("(Internal) View Memory Usage");
  }

  @Override
  public void perform(@NotNull ActionContext ctx) {
    JButton gcButton = new JButton();
    updateLabel(gcButton);
    gcButton.setFocusable(false);
    gcButton.addActionListener(e -> {
      Utils.forceGc();
      updateLabel(gcButton);
    });

    Timer t = new Timer(500, e -> updateLabel(gcButton));

    JFrame f = new JFrame("Memory Usage") {
      @Override
      public void addNotify() {
        // The timer starts once the frame is given its native peer and stops on dispose, so a
        // closed window stops polling.
        super.addNotify();
        t.start();
      }

      @Override
      public void dispose() {
        t.stop();
        super.dispose();
      }
    };
    f.setFocusableWindowState(false);
    f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    f.getContentPane().setLayout(new BorderLayout());
    f.getContentPane().add(gcButton, BorderLayout.CENTER);
    f.pack();
    f.setLocationRelativeTo(null);
    f.setVisible(true);
  }

  private static void updateLabel(JButton gcButton) {
    long free = Runtime.getRuntime().freeMemory();
    long total = Runtime.getRuntime().totalMemory();
    // Integer division truncates the values: with a total of 256 MiB and 100.5 MiB free, 155.5 MiB
    // is used and the label reads "Memory: 155M of 256M".
    gcButton.setText("Memory: " + (total - free) / (1024 * 1024L) + "M of " + total / (1024 * 1024L) + "M");
  }
}
