/*
 * Shows a small always-on-top magnifier that follows the mouse, enlarges the screen around the
 * pointer, and lets the user pick two colors and read their contrast ratio. perform toggles the
 * shared running flag. While the flag is true, a background thread in ZoomWindow captures, scales
 * and repaints in a loop. Once the flag is false, that thread disposes the window and prints both
 * colors. Key presses on the window and in the color chooser dialog all write into the same
 * two-slot colors array and selectedIndex, which every ContrastPanel reads back on refresh.
 */
package com.alvero.actions;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.Scale;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.menu.AbstractMenuItem;
import com.alvero.util.ThreadUtil;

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
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.colorchooser.AbstractColorChooserPanel;

public final class ContrastZoomTool extends AbstractMenuItem {
    /**
     * The captured square is 15x15 screen pixels stretched to 150x150, so each screen pixel
     * becomes a 10x10 block; GRID_STEP matches that block size, so the green centre outline covers
     * exactly one captured pixel.
     */
    private static final int VIEW_SIZE = 150;
    private static final int CAPTURE_SIZE = 15;
    private static final int GRID_STEP = 10;

    /**
     * Written on the event thread by perform and the key listener and read by the capture thread,
     * hence atomic.
     */
    @NotNull
    private final AtomicBoolean running = new AtomicBoolean(false);

    /**
     * Slot 0 is the foreground (preview text color) and slot 1 the background; values are packed
     * ints read through new Color(int) and the luminance bit masks, so only the low 24 bits affect
     * display and contrast.
     */
    @NotNull
    private final int[] colors = {
            0xFFFFFFFF, // color #1 = white
            0x00000000, // color #2 = black
    };

    /**
     * Slot that sampling and the color chooser write to; refresh outlines that swatch in green.
     */
    private int selectedIndex = 1;

    public ContrastZoomTool() {
        setName("(Internal) Zoom and contrast");
        setAccelerator("F9");
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    /**
     * A second invocation while running only clears the flag; the capture thread sees it on its
     * next pass and closes the window.
     */
    @Override
    public void perform(@NotNull ActionContext context) {
        if (this.running.get()) {
            this.running.set(false);
            return;
        }

        this.running.set(true);
        new ZoomWindow();
    }

    // relative luminance of an sRGB color
    private static double luminance(int color) {
        // Each channel is scaled to 0..1, linearised (divided by 12.92 below the threshold, raised
        // to 2.4 above), then weighted; the weights sum to 1, so white gives 1.0 and 0x000000
        // gives 0.0.
        final double r = ((color >> 16) & 0xFF) / 255.0D;
        final double g = ((color >> 8) & 0xFF) / 255.0D;
        final double b = (color & 0xFF) / 255.0D;

        final double r1 = r <= 0.03928D ? r / 12.92D : Math.pow((r + 0.055D) / 1.055D, 2.4D);
        final double g1 = g <= 0.03928D ? g / 12.92D : Math.pow((g + 0.055D) / 1.055D, 2.4D);
        final double b1 = b <= 0.03928D ? b / 12.92D : Math.pow((b + 0.055D) / 1.055D, 2.4D);

        final double c = 0.2126D * r1 + 0.7152D * g1 + 0.0722D * b1;
        return c;
    }

    /**
     * Brighter over darker, each plus 0.05, so argument order doesn't matter and the result runs
     * from 1 for equal colors to 21 for white against black (1.05 / 0.05).
     */
    private static double contrastRatio(double l1, double l2) {
        return (Math.max(l1, l2) + 0.05D) / (Math.min(l1, l2) + 0.05D);
    }

    private double contrast() {
        return contrastRatio(luminance(colors[1]), luminance(colors[0]));
    }

    @NotNull
    private static String toHexString(int x) {
        final String withoutAlpha = x == 0
                ? "0"
                : "0x" + Integer.toHexString(x).substring(2).toUpperCase();
        return withoutAlpha;
    }

    /**
     * Called when the capture loop ends and after each color chooser dialog.
     */
    private void printColors() {
        System.out.println("Contrast: " + contrast());
        System.out.println("Color #1: " + toHexString(colors[0]));
        System.out.println("Color #2: " + toHexString(colors[1]));
    }

    /**
     * Constructing it shows the window and starts the capture thread, so perform only needs to
     * create it.
     */
    private class ZoomWindow extends JFrame {
        private final ContrastPanel contrastPanel;
        // can be null at the moment of painting
        @Nullable
        private BufferedImage snapshot;
        /**
         * Arrow keys shift the captured area away from the pointer, one screen pixel per press;
         * captureArea reads it on the capture thread.
         */
        @NotNull
        private final Point offset = new Point(0, 0);

        private ZoomWindow() {
            setUndecorated(true);
            setAlwaysOnTop(true);
            setType(Type.POPUP);
            setLayout(new GridBagLayout());

            // Paints the latest snapshot stretched to the panel and outlines the centre cell; the
            // 2-pixel green border is drawn even before the first snapshot arrives.
            final JPanel view = new JPanel() {
                @Override
                protected void paintComponent(Graphics g) {
                    super.paintComponent(g);

                    if (snapshot != null) {
                        g.drawImage(snapshot, 0, 0, getWidth(), getHeight(), null);
                        g.setColor(Color.GREEN);
                        // With a 150-pixel side, 150 / 2 / 10 * 10 = 70, so the outline spans
                        // 70..80. That is block 7 of blocks 0..14, the captured pixel that
                        // captureArea aligns with the pointer.
                        g.drawRect(
                                getWidth() / 2 / GRID_STEP * GRID_STEP,
                                getHeight() / 2 / GRID_STEP * GRID_STEP,
                                GRID_STEP,
                                GRID_STEP
                        );
                    }
                    g.setColor(Color.GREEN);
                    g.fillRect(0, 0, getWidth(), 2);
                    g.fillRect(0, 0, 2, getHeight());
                    g.fillRect(0, getHeight() - 2, getWidth(), 2);
                    g.fillRect(getWidth() - 2, 0, 2, getHeight());
                }
            };
            view.setMinimumSize(new Dimension(VIEW_SIZE, VIEW_SIZE));
            view.setPreferredSize(view.getMinimumSize());
            add(view, new GridConstraints(0, 0, 1, 1, 0.0, 0.0, Anchor.CENTER, Fill.NONE));

            contrastPanel = new ContrastPanel();
            contrastPanel.setMinimumSize(new Dimension(VIEW_SIZE * 2, VIEW_SIZE));
            contrastPanel.setPreferredSize(contrastPanel.getMinimumSize());
            add(contrastPanel, new GridConstraints(1, 0, 1, 1, 1.0, 0.0, Anchor.CENTER, Fill.HORIZONTAL));

            // Shown before the robot and thread are created, so the window exists when the loop
            // first calls toFront and requestFocus.
            pack();
            setVisible(true);

            final Robot robot;
            // Robot throws AWTException when the platform doesn't allow low-level input control;
            // it is wrapped unchecked, so the constructor and perform fail.
            try {
                robot = new Robot();
            } catch (AWTException e) {
                throw new RuntimeException(e);
            }

            // Runs on the event thread. F9 and Escape only clear the flag, leaving the capture
            // loop to close the window. Keys 1 and 2 select a slot and sample the current snapshot
            // into it, 3 swaps the slots without changing the selection, and the arrow keys move
            // the capture offset. The results appear on the loop's next refresh.
            addKeyListener(new KeyListener() {
                @Override
                public void keyTyped(KeyEvent e) {
                }

                @Override
                public void keyPressed(KeyEvent e) {
                    final int kc = e.getKeyCode();
                    if (kc == KeyEvent.VK_F9
                            || kc == KeyEvent.VK_ESCAPE) {
                        running.set(false);
                    } else if (kc == KeyEvent.VK_SPACE) {
                        // Opens a modal chooser, so this key handler doesn't return until the
                        // dialog closes.
                        pickColor(robot);
                    } else if (kc == KeyEvent.VK_1) {
                        selectedIndex = 0;
                        // Reads whatever snapshot the capture thread assigned most recently.
                        colors[selectedIndex] = sampleColor(snapshot);
                    } else if (kc == KeyEvent.VK_2) {
                        selectedIndex = 1;
                        colors[selectedIndex] = sampleColor(snapshot);
                    } else if (kc == KeyEvent.VK_3) {
                        final int tmp = colors[1];
                        colors[1] = colors[0];
                        colors[0] = tmp;
                    } else if (kc == KeyEvent.VK_UP) {
                        offset.translate(0, -1);
                    } else if (kc == KeyEvent.VK_DOWN) {
                        offset.translate(0, 1);
                    } else if (kc == KeyEvent.VK_LEFT) {
                        offset.translate(-1, 0);
                    } else if (kc == KeyEvent.VK_RIGHT) {
                        offset.translate(1, 0);
                    }
                }

                @Override
                public void keyReleased(KeyEvent e) {
                }
            });

            // Runs off the event thread because screen capture and sleeping would block painting.
            // Each pass captures around the pointer and hands the repaint to the event thread. It
            // places the window 20 pixels right of and below the pointer, clamped at 0, and pulls
            // it to the front with focus so key presses keep reaching the listener.
            new Thread(() -> {
                try {
                    while (running.get()) {
                        final Point location = MouseInfo.getPointerInfo().getLocation();
                        final BufferedImage screenPortion = captureArea(robot, location);
                        // Replaced wholesale on each pass; paint and sampleColor read the field
                        // and never see a half-built image.
                        snapshot = scaleImage(screenPortion, VIEW_SIZE, VIEW_SIZE);

                        EventQueue.invokeLater(() -> {
                            view.repaint();
                            contrastPanel.refresh();
                            setLocation(
                                    Math.max(0, location.x + 20),
                                    Math.max(0, location.y + 20));

                            toFront();
                            requestFocus();
                        });
                        ThreadUtil.sleep(30L);
                    }
                } finally {
                    dispose();
                    printColors();
                }
            }).start();
        }

        /**
         * Reads the top-left pixel of the outlined centre cell, (70, 70) on a 150 image, which
         * lies inside the block for captured pixel (7, 7); with no snapshot yet it returns 0.
         */
        private static int sampleColor(@Nullable BufferedImage snapshot) {
            return snapshot == null
                    ? 0
                    : snapshot.getRGB(
                            snapshot.getWidth() / 2 / GRID_STEP * GRID_STEP,
                            snapshot.getHeight() / 2 / GRID_STEP * GRID_STEP);
        }

        /**
         * Hides the zoom window and opens a modal color chooser that edits colors live. It
         * restores the earlier colors unless OK was pressed, then moves the pointer back to where
         * it was and shows the window again.
         */
        private void pickColor(@NotNull Robot robot) {
            setVisible(false);
            final Point point = MouseInfo.getPointerInfo().getLocation();

            // A copy is needed because the chooser's listener overwrites colors in place while the
            // dialog is open.
            final int[] savedColors = colors.clone();

            final JColorChooser colorChooser = new JColorChooser();
            colorChooser.setColor(colors[selectedIndex]);

            // The panel references are taken before any removal, so indices 0, 1 and 4 refer to
            // the original array, not a shifted one.
            final AbstractColorChooserPanel[] chooserPanels = colorChooser.getChooserPanels();
            colorChooser.removeChooserPanel(chooserPanels[0]);
            colorChooser.removeChooserPanel(chooserPanels[1]);
            colorChooser.removeChooserPanel(chooserPanels[4]);

            final ContrastPanel preview = new ContrastPanel();
            colorChooser.setPreviewPanel(preview);

            // Every selection change lands directly in the selected slot and redraws the dialog's
            // own preview.
            colorChooser.getSelectionModel().addChangeListener(e -> {
                final int rgb = colorChooser.getColor().getRGB();
                colors[selectedIndex] = rgb;
                preview.refresh();
            });

            final JOptionPane jOptionPane = new JOptionPane(colorChooser, JOptionPane.PLAIN_MESSAGE,
                    JOptionPane.OK_CANCEL_OPTION);
            // Keys 1 and 2 switch the slot being edited and load its color into the chooser; the
            // change listener then writes the same value back.
            bindKey(jOptionPane, KeyEvent.VK_1, () -> {
                selectedIndex = 0;
                colorChooser.setColor(colors[selectedIndex]);
                preview.refresh();
            });
            bindKey(jOptionPane, KeyEvent.VK_2, () -> {
                selectedIndex = 1;
                colorChooser.setColor(colors[selectedIndex]);
                preview.refresh();
            });
            // After swapping, the chooser reloads so it shows the new color of the still-selected
            // slot.
            bindKey(jOptionPane, KeyEvent.VK_3, () -> {
                final int tmp = colors[1];
                colors[1] = colors[0];
                colors[0] = tmp;
                colorChooser.setColor(colors[selectedIndex]);
                preview.refresh();
            });

            // The option pane dialog is modal, so setVisible blocks until the user closes it.
            final JDialog dialog = jOptionPane.createDialog("Choose color");
            dialog.setVisible(true);
            dialog.dispose();
            System.out.println("Color chooser result:");
            printColors();

            // the value is null when the dialog is closed without pressing a button
            if (!Integer.valueOf(JOptionPane.OK_OPTION).equals(jOptionPane.getValue())) {
                // Cancel and closing the window both undo every edit made during the dialog,
                // including swaps.
                System.arraycopy(savedColors, 0, colors, 0, savedColors.length);
            }

            // Puts the pointer back where the chooser was opened, so capturing resumes at the same
            // spot.
            robot.mouseMove(point.x, point.y);
            setVisible(true);
        }

        @NotNull
        private BufferedImage captureArea(@NotNull Robot robot, @NotNull Point location) {
            // For a pointer at (100, 200) with zero offset, the rectangle starts at (93, 193) and
            // is 15x15, so the pointer pixel is index 7 in both directions.
            return robot.createScreenCapture(
                    new Rectangle(
                            location.x + offset.x - (CAPTURE_SIZE - 1) / 2,
                            location.y + offset.y - (CAPTURE_SIZE - 1) / 2,
                            CAPTURE_SIZE, CAPTURE_SIZE));
        }

        @NotNull
        private static BufferedImage scaleImage(@NotNull BufferedImage in, int newWidth, int newHeight) {
            // Copies the scaled image into a new ARGB BufferedImage, so sampleColor can read
            // pixels with getRGB.
            final Image scaled = in.getScaledInstance(newWidth, newHeight, Image.SCALE_DEFAULT);
            final BufferedImage out = new BufferedImage(newWidth, newHeight, BufferedImage.TYPE_INT_ARGB);
            final Graphics2D g2d = out.createGraphics();
            g2d.drawImage(scaled, 0, 0, null);
            g2d.dispose();
            return out;
        }

        /**
         * Shows one row per color with number, swatch and hex value, then the contrast ratio and a
         * preview of slot 0 as text on slot 1 as background. It is used both under the zoom view
         * and as the chooser's preview, and both instances read the shared colors array.
         */
        private class ContrastPanel extends JPanel {
            @NotNull
            private final JPanel[] swatches = new JPanel[colors.length];

            @NotNull
            private final JLabel[] swatchLabels = new JLabel[colors.length];

            @NotNull
            private final JLabel contrastLabel = new JLabel("1");

            @NotNull
            private final JPanel previewPanel = new JPanel();
            @NotNull
            private final JLabel sampleLabel = new JLabel("Lorem Ipsum @ # \u25a0 \u25cf \ud83e\udf96 \u2595  \u258d");

            public ContrastPanel() {
                super(new GridBagLayout());
                final GridBuilder rowsBuilder = new GridBuilder(2);
                final Dimension buttonSize = new Dimension(16, 16);
                for (int i = 0; i < swatches.length; i++) {
                    final GridBuilder rowBuilder = new GridBuilder(3, Scale.scaled(1.0));
                    final JPanel panel = new JPanel();
                    swatches[i] = panel;
                    swatchLabels[i] = new JLabel();

                    panel.setMinimumSize(buttonSize);
                    panel.setPreferredSize(buttonSize);
                    rowBuilder.addLabel((i + 1) + ". ").setRightInset(Scale.scaled(1.0));
                    rowBuilder.addFixed(swatches[i]).setRightInset(Scale.scaled(1.0));
                    rowBuilder.addComponent(swatchLabels[i]).setRightInset(Scale.scaled(1.0)).setWeightX(1);
                    rowsBuilder.addPanel(rowBuilder.build());
                    rowsBuilder.nextRow();
                }

                rowsBuilder.addLabel("Contrast: ").setRightInset(Scale.scaled(1.0));
                rowsBuilder.addComponent(contrastLabel);
                rowsBuilder.nextRow();

                previewPanel.add(sampleLabel);

                rowsBuilder.addComponent(previewPanel).setColumnSpan(2);
                add(rowsBuilder.build(),
                        new GridConstraints(0, 0, 1, 1, 1.0, 0.0, Anchor.NORTHWEST, Fill.HORIZONTAL));

                // Called once at the end, so a new panel shows the current colors without waiting
                // for the loop.
                refresh();
            }

            /**
             * Callers reach it on the event thread through the loop's invokeLater, the chooser
             * listener and the key bindings. The ratio is cut, not rounded, to three decimals:
             * 4.56789 becomes 4567, then 4.567, and 21 prints as 21.0.
             */
            void refresh() {
                for (int i = 0; i < colors.length; i++) {
                    final int color = colors[i];
                    final Color newColor = new Color(color);
                    swatches[i].setBackground(newColor);
                    swatches[i].setBorder(BorderFactory.createLineBorder(selectedIndex == i ? Color.GREEN : Color.BLACK));
                    swatchLabels[i].setText(toHexString(color));
                }

                final double contrast = contrast();
                final String contrastStr = String.valueOf(((int) (contrast * 1000)) / 1000.0d);
                contrastLabel.setText(contrastStr);
                sampleLabel.setForeground(new Color(colors[0]));
                previewPanel.setBackground(new Color(colors[1]));
            }
        }

    }

    private static void bindKey(@NotNull JOptionPane jOptionPane, int vkCode, @NotNull Runnable action) {
        // Map 2 is JComponent.WHEN_IN_FOCUSED_WINDOW, so the key works wherever focus sits inside
        // the dialog. The key code string serves as the action name, and binding the same code
        // again replaces the earlier action.
        final InputMap inputMap = jOptionPane.getInputMap(2);
        inputMap.put(KeyStroke.getKeyStroke(vkCode, 0), String.valueOf(vkCode));
        jOptionPane.getActionMap().put(String.valueOf(vkCode), new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                action.run();
            }
        });
    }

}
