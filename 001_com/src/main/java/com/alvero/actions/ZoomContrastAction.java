/*
 * Internal screen magnifier and contrast checker toggled by F9. Turning it on sets the shared
 * capturing flag and opens a ZoomFrame, whose background thread keeps screenshotting a small
 * square around the pointer, magnifies it and moves the frame beside the pointer. Keys in the
 * frame sample the center pixel into one of two color slots, swap them, shift the capture offset
 * or open a color chooser, while a contrast panel shows both colors and their contrast ratio.
 * Clearing the flag ends the thread, which disposes the frame and prints the results.
 */
package com.alvero.actions;

import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.support.Utils;
import com.alvero.ui.Anchor;
import com.alvero.ui.DpiScale;
import com.alvero.ui.Fill;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.GridConstraints;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.colorchooser.AbstractColorChooserPanel;

public final class ZoomContrastAction extends AppAction {
  /**
   * Side length in pixels of the magnified preview square.
   */
  private static final int BOX_SIZE = 150;
  /**
   * Size of one magnified screen pixel in the preview, also used to find the center cell.
   */
  private static final int GRID_STEP = 10;
  /**
   * Odd count of screen pixels per side, so a single pixel sits at the center: 150 / 2 / 10 = 7 in
   * integer division, giving 2 * 7 + 1 = 15, each shown as a 10-pixel cell in the 150-pixel
   * preview.
   */
  private static final int CAPTURE_SIZE = 2 * (BOX_SIZE / 2 / GRID_STEP) + 1;

  /**
   * Shared by the event thread and the capture thread; the loop runs while it is true, and
   * clearing it ends the loop, which then disposes the frame.
   */
  @NotNull
  private final AtomicBoolean capturing = new AtomicBoolean(false);

  /**
   * Two ARGB color slots, starting as opaque white and transparent black; luminance masks off
   * alpha, so the second counts as black. Slot 0 colors the sample text and slot 1 its background.
   */
  @NotNull
  private final int[] colors = new int[] {0xFFFFFFFF, 0x00000000};

  /**
   * Slot written by key sampling and by the color chooser; its swatch gets a green border.
   */
  private int selectedIndex = 1;

  public ZoomContrastAction() {
    setName("(Internal) Zoom and contrast");
    setAcceleratorFromText("F9");
  }

  @Override
  public boolean isSelectable() {
    return true;
  }

  @Override
  public void perform(@NotNull ActionContext ac) {
    // A second call while a frame is capturing stops it instead of opening another one.
    if (capturing.get()) {
      capturing.set(false);
      return;
    }
    capturing.set(true);
    new ZoomFrame();
  }

  /**
   * Relative luminance as in WCAG: alpha is dropped, each channel is scaled to 0..1, linearized
   * and weighted, so white gives 1.0 and black 0.0.
   */
  private static double luminance(int argb) {
    int rgb = argb & 0xFFFFFF;
    double r = ((rgb >> 16) & 0xFF) / 255.0;
    double g = ((rgb >> 8) & 0xFF) / 255.0;
    double b = (rgb & 0xFF) / 255.0;

    r = (r <= 0.03928) ? (r / 12.92) : Math.pow((r + 0.055) / 1.055, 2.4);
    g = (g <= 0.03928) ? (g / 12.92) : Math.pow((g + 0.055) / 1.055, 2.4);
    b = (b <= 0.03928) ? (b / 12.92) : Math.pow((b + 0.055) / 1.055, 2.4);
    return 0.2126 * r + 0.7152 * g + 0.0722 * b;
  }

  /**
   * Order-free ratio from 1 for equal luminance up to 21, for example white on black is (1.0 +
   * 0.05) / (0.0 + 0.05) = 21.
   */
  private static double contrastRatio(double l1, double l2) {
    return (Math.max(l1, l2) + 0.05) / (Math.min(l1, l2) + 0.05);
  }

  private double contrast() {
    return contrastRatio(luminance(colors[1]), luminance(colors[0]));
  }

  /**
   * Zero prints as "0"; otherwise the first two hex digits are cut off, which for an opaque color
   * such as 0xFF336699 removes the alpha and gives 0x336699.
   */
  @NotNull
  private static String hexString(int argb) {
    String result;
    if (argb == 0x0)
      result = "0";
    else
      result = "0x" + Integer.toHexString(argb).substring(2).toUpperCase();
    return result;
  }

  /**
   * Writes the contrast and both colors to standard output, both when capture ends and after each
   * color chooser dialog.
   */
  private void printResults() {
    System.out.println("Contrast: " + contrast());
    System.out.println("Color #1: " + hexString(colors[0]));
    System.out.println("Color #2: " + hexString(colors[1]));
  }

  /**
   * Binds the unmodified key, active while the pane's window has focus, to the runnable, using the
   * key code's decimal text as the action-map key.
   */
  private static void bindKey(@NotNull JOptionPane pane, int keyCode, @NotNull Runnable r) {
    pane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(keyCode, 0), String.valueOf(keyCode));
    pane.getActionMap().put(String.valueOf(keyCode), new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        r.run();
      }
    });
  }

  /**
   * Borderless always-on-top popup with the magnified preview above a ContrastPanel; constructing
   * it shows the frame and starts the capture thread, so creating it is all a caller has to do.
   */
  private class ZoomFrame extends JFrame {
    @Nullable
    private BufferedImage capturedImage;

    private final ContrastPanel contrastPanel;

    /**
     * Shift of the capture square relative to the pointer, moved one screen pixel per arrow key
     * press.
     */
    @NotNull
    private final Point offset = new Point(0, 0);

    private ZoomFrame() {
      setUndecorated(true);
      setAlwaysOnTop(true);
      setType(Type.POPUP);
      setLayout(new GridBagLayout());

      final JPanel preview = new JPanel() {
        @Override
        protected void paintComponent(Graphics g) {
          super.paintComponent(g);
          if (capturedImage != null) {
            g.drawImage(capturedImage, 0, 0, getWidth(), getHeight(), null);
            g.setColor(Color.GREEN);
            // Outlines the center cell: 150 / 2 / 10 * 10 = 70, so the 10x10 box at (70, 70)
            // covers the center screen pixel, the same spot centerArgb samples.
            g.drawRect(getWidth() / 2 / GRID_STEP * GRID_STEP, getHeight() / 2 / GRID_STEP * GRID_STEP, GRID_STEP, GRID_STEP);
          }
          // The 2-pixel green border is drawn even before the first capture exists.
          g.setColor(Color.GREEN);
          g.fillRect(0, 0, getWidth(), 2);
          g.fillRect(0, 0, 2, getHeight());
          g.fillRect(0, getHeight() - 2, getWidth(), 2);
          g.fillRect(getWidth() - 2, 0, 2, getHeight());
        }
      };
      preview.setMinimumSize(new Dimension(BOX_SIZE, BOX_SIZE));
      preview.setPreferredSize(preview.getMinimumSize());
      add(preview, new GridConstraints(
          0, 0, 1, 1, 0, 0, Anchor.CENTER, Fill.NONE
      ));

      contrastPanel = new ContrastPanel();
      contrastPanel.setMinimumSize(new Dimension(BOX_SIZE * 2, BOX_SIZE));
      contrastPanel.setPreferredSize(contrastPanel.getMinimumSize());
      add(contrastPanel, new GridConstraints(
          1, 0, 1, 1, 1, 0, Anchor.CENTER, Fill.HORIZONTAL
      ));

      pack();
      setVisible(true);
      final Robot robot;
      // The Robot serves both the screen captures and moving the pointer back after color picking;
      // AWTException is rethrown unchecked.
      try {
        robot = new Robot();
      } catch (AWTException e) {
        throw new RuntimeException(e);
      }

      // F9 or Escape clear the flag and end the loop, Space opens the chooser, 1 and 2 select a
      // slot and fill it with the current center pixel, 3 swaps the slots, and the arrows move the
      // offset; the changes show on the loop's next refresh.
      addKeyListener(new KeyListener() {
        @Override
        public void keyReleased(KeyEvent e) {}

        @Override
        public void keyTyped(KeyEvent e) {}

        @Override
        public void keyPressed(KeyEvent e) {
          int key = e.getKeyCode();
          if (key == KeyEvent.VK_F9 || key == KeyEvent.VK_ESCAPE) {
            capturing.set(false);
          } else if (key == KeyEvent.VK_SPACE) {
            pickColor(robot);
          } else if (key == KeyEvent.VK_1) {
            selectedIndex = 0;
            colors[selectedIndex] = centerArgb(capturedImage);
          } else if (key == KeyEvent.VK_2) {
            selectedIndex = 1;
            colors[selectedIndex] = centerArgb(capturedImage);
          } else if (key == KeyEvent.VK_3) {
            int argb = colors[1];
            colors[1] = colors[0];
            colors[0] = argb;
          } else if (key == KeyEvent.VK_UP) {
            offset.translate(0, -1);
          } else if (key == KeyEvent.VK_DOWN) {
            offset.translate(0, 1);
          } else if (key == KeyEvent.VK_LEFT) {
            offset.translate(-1, 0);
          } else if (key == KeyEvent.VK_RIGHT) {
            offset.translate(1, 0);
          }
        }
      });

      // Captures the area around the pointer until capturing is switched off
      new Thread(() -> {
        try {
          while (capturing.get()) {
            Point pointerLocation = MouseInfo.getPointerInfo().getLocation();
            capturedImage = scaleImage(captureArea(robot, pointerLocation), BOX_SIZE, BOX_SIZE);
            // Swing work is posted to the event thread; the frame is placed 20 pixels right of and
            // below the pointer, clamped at 0, and refocused so its key listener keeps getting
            // keys.
            EventQueue.invokeLater(() -> {
              preview.repaint();
              contrastPanel.refresh();
              setLocation(Math.max(0, pointerLocation.x + 20), Math.max(0, pointerLocation.y + 20));
              toFront();
              requestFocus();
            });
            Utils.sleep(30L);
          }
        } finally {
          // Because this sits in finally, the frame is disposed and results are printed whether
          // the loop ends normally or through an exception.
          dispose();
          printResults();
        }
      }).start();
    }

    /**
     * Reads the top-left pixel of the center cell, (70, 70) in the 150x150 preview, which lies
     * inside the magnified center screen pixel; returns 0 before the first capture.
     */
    private static int centerArgb(@Nullable BufferedImage capturedImage) {
      int result;
      if (capturedImage != null) {
        result = capturedImage.getRGB(
            capturedImage.getWidth() / 2 / GRID_STEP * GRID_STEP,
            capturedImage.getHeight() / 2 / GRID_STEP * GRID_STEP);
      } else
        result = 0;
      return result;
    }

    /**
     * Hides the frame, opens a modal chooser on the selected slot with a live contrast preview and
     * the 1, 2 and 3 keys rebound inside the dialog, then keeps or rolls back the colors, moves
     * the pointer back and shows the frame again.
     */
    private void pickColor(@NotNull Robot robot) {
      setVisible(false);
      Point location = MouseInfo.getPointerInfo().getLocation();
      // Taken first, because the chooser's listener writes into colors on every change.
      int[] oldColors = colors.clone();
      JColorChooser colorChooser = new JColorChooser();
      colorChooser.setColor(colors[selectedIndex]);
      AbstractColorChooserPanel[] chooserPanels = colorChooser.getChooserPanels();
      // Indexes refer to the original panel array, not to the chooser as it shrinks with each
      // removal.
      colorChooser.removeChooserPanel(chooserPanels[0]);
      colorChooser.removeChooserPanel(chooserPanels[1]);
      colorChooser.removeChooserPanel(chooserPanels[4]);
      ContrastPanel previewPanel = new ContrastPanel();
      colorChooser.setPreviewPanel(previewPanel);
      // Each selection change goes straight into the selected slot, so the shared colors change
      // before OK or Cancel is chosen.
      colorChooser.getSelectionModel().addChangeListener(l -> {
        colors[selectedIndex] = colorChooser.getColor().getRGB();
        previewPanel.refresh();
      });
      JOptionPane colorPane = new JOptionPane(colorChooser, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
      bindKey(colorPane, KeyEvent.VK_1, () -> {
        selectedIndex = 0;
        colorChooser.setColor(colors[selectedIndex]);
        previewPanel.refresh();
      });
      bindKey(colorPane, KeyEvent.VK_2, () -> {
        selectedIndex = 1;
        colorChooser.setColor(colors[selectedIndex]);
        previewPanel.refresh();
      });
      bindKey(colorPane, KeyEvent.VK_3, () -> {
        int argb = colors[1];
        colors[1] = colors[0];
        colors[0] = argb;
        colorChooser.setColor(colors[selectedIndex]);
        previewPanel.refresh();
      });
      JDialog dialog = colorPane.createDialog("Choose color");
      dialog.setVisible(true);
      dialog.dispose();
      System.out.println("Color chooser result:");
      printResults();
      // Closing the dialog leaves a null value; anything but OK restores the previous colors
      if (!Objects.equals(colorPane.getValue(), 0)) {
        System.arraycopy(oldColors, 0, colors, 0, oldColors.length);
      }
      // Puts the pointer back where it was, so capturing resumes around the same spot.
      robot.mouseMove(location.x, location.y);
      setVisible(true);
    }

    @NotNull
    private BufferedImage captureArea(@NotNull Robot robot, @NotNull Point pointerLocation) {
      return robot.createScreenCapture(new Rectangle(
          pointerLocation.x + offset.x - CAPTURE_SIZE / 2, pointerLocation.y + offset.y - CAPTURE_SIZE / 2, CAPTURE_SIZE, CAPTURE_SIZE
      ));
    }

    @NotNull
    private static BufferedImage scaleImage(@NotNull BufferedImage image, int w, int h) {
      Image scaledImage = image.getScaledInstance(w, h, Image.SCALE_DEFAULT);
      BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
      Graphics2D g2d = out.createGraphics();
      g2d.drawImage(scaledImage, 0, 0, null);
      g2d.dispose();
      return out;
    }

    /**
     * Shows each slot as a numbered swatch with its hex value, then the contrast ratio and sample
     * text in color 0 on color 1; it reads the shared fields only when refresh runs, and serves
     * both as the frame's panel and as the chooser preview.
     */
    private class ContrastPanel extends JPanel {
      @NotNull
      private final JPanel[] swatches;

      @NotNull
      private final JLabel[] swatchLabels;

      @NotNull
      private final JLabel contrastLabel;

      @NotNull
      private final JPanel previewPanel;

      @NotNull
      private final JLabel sampleLabel;

      public ContrastPanel() {
        super(new GridBagLayout());

        // Sized by colors.length, giving one swatch row per slot.
        swatches = new JPanel[colors.length];
        swatchLabels = new JLabel[colors.length];
        contrastLabel = new JLabel("1");
        previewPanel = new JPanel();
        sampleLabel = new JLabel("Lorem Ipsum @ # " + "\u25A0 \u25CF \uD83E\uDF96 \u2595  \u258D");

        GridBuilder leftGrid = new GridBuilder(2);
        Dimension swatchSize = new Dimension(16, 16);
        for (int i = 0; i < swatches.length; i++) {
          GridBuilder row = new GridBuilder(3, DpiScale.scale(1.0));
          JPanel swatch = new JPanel();
          swatches[i] = swatch;
          swatchLabels[i] = new JLabel();
          swatch.setMinimumSize(swatchSize);
          swatch.setPreferredSize(swatchSize);
          row.addLabel((i + 1) + ". ").setGap(DpiScale.scale(1.0));
          row.add(swatches[i]).setGap(DpiScale.scale(1.0));
          row.addComponent(swatchLabels[i]).setGap(DpiScale.scale(1.0))
              .setRowSpan(1);
          leftGrid.addRow(row.build());
          leftGrid.nextLine();
        }
        leftGrid.addLabel("Contrast: ").setGap(DpiScale.scale(1.0));
        leftGrid.addComponent(contrastLabel);
        leftGrid.nextLine();
        previewPanel.add(sampleLabel);
        leftGrid.addComponent(previewPanel).setColumnSpan(2);
        add(leftGrid.build(), new GridConstraints(
            0,
            0,
            1,
            1,
            1,
            0,
            Anchor.NORTHWEST,
            Fill.HORIZONTAL));

        // Initial refresh, so the swatches show the current colors before the first update.
        refresh();
      }

      void refresh() {
        for (int i = 0; i < colors.length; i++) {
          Color color = new Color(colors[i]);
          swatches[i].setBackground(color);
          swatches[i].setBorder(BorderFactory.createLineBorder(selectedIndex == i ? Color.GREEN : Color.BLACK));
          swatchLabels[i].setText(hexString(colors[i]));
        }
        // Cuts off after three decimals: a ratio of 4.5678 becomes (int) 4567.8 = 4567, shown as
        // 4.567.
        contrastLabel.setText(String.valueOf((int) (contrast() * 1000) / 1000.0));
        sampleLabel.setForeground(new Color(colors[0]));
        previewPanel.setBackground(new Color(colors[1]));
      }
    }
  }
}
