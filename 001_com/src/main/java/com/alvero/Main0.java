/*
 * Starts the UI process. It logs the build and arguments, turns on the out-of-memory dumper, then
 * may hand the request to an already running instance, which it finds through lock files and an
 * RMI registry lookup on localhost, exiting if that succeeds. When any of five h checks holds, it
 * reads license info from com.alvero.g.d.a() and starts c_2.do_() directly. Otherwise it sets the
 * look and feel, waits on an agreement dialog if the flag file is missing, and loops over the
 * license check. A valid license is stored in o.long_ before c_2.do_() runs, and with none a key
 * entry frame opens.
 */
package com.alvero;

import com.alvero.g.e;
import com.alvero.g.g;
import com.alvero.g.h;
import com.alvero.g.o;
import com.alvero.runtime.OOMEDumper;
import com.alvero.runtime.UIController;
import com.alvero.ui.a9;
import com.alvero.util.Asserts;
import com.alvero.util.i;
import com.alvero.util.s;
import com.alvero.util.y;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.rmi.Naming;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.basic.BasicLabelUI;

public final class Main0 {
  private static final y log = y.do_();

  /**
   * Calls System.exit(0) after a successful hand-off and System.exit(-1) when the user declines in
   * a license dialog. Otherwise it returns after starting c_2.do_() or after showing the key entry
   * frame.
   */
  public static void entry() throws Exception {
    log.if__2("---------------------------------------------------------------------");
    log.if__2("Starting " + b.av + " build #" + b.an + "; built on " + b.D);

    {
      String[] args = h.a;
      // A null array is logged on its own line instead of reading args.length.
      if (args == null) {
        log.if__2("args = null");
      } else {
        log.if__2("number of args: " + args.length);
        for (int i = 0; i < args.length; i++) {
          log.if__2("arg = " + args[i]);
        }
      }
    }

    OOMEDumper.enable();
    // The status is only logged, and startup goes on whatever it reports.
    final int oomeDumperStatus = OOMEDumper.getStatus();
    log.if__2("oomeDumperStatus: " + oomeDumperStatus);

    int pidToConnect = h.byte_();
    // -1 means there is no process to connect to, and the lock-file scan is skipped.
    if (pidToConnect != -1) {
      for (File lockFile : i.a(".yjp_20071015_ui")) {
        final String lockFileName = lockFile.getName();

        final int controllerRegistryPort;
        try {
          // Each lock file name is the shared prefix followed by that instance's registry port, so
          // prefix plus 1099 gives port 1099. A name whose suffix is not an integer is skipped.
          controllerRegistryPort = Integer.parseInt(lockFileName.substring(".yjp_20071015_ui".length()));
        } catch (NumberFormatException e) {
          // ignore
          continue;
        }

        try {
          // The first instance that answers takes the connect request and this process exits with
          // 0. A failed lookup or call deletes that lock file and the next one is tried. If no
          // instance answers, startup goes on in this process.
          UIController uiController = (UIController) Naming.lookup("//localhost:" + controllerRegistryPort + "/" + "yjp-ui-20071015");
          Asserts.notNull(uiController);
          uiController.connectToProfiledApplication(pidToConnect, h.int_(), h.case_());
          System.exit(0);
        } catch (Exception e) {
          // ignore
          // probably registry is broken and lock-file should be removed
          //noinspection ResultOfMethodCallIgnored
          lockFile.delete();
        }
      }
    }

    // Same scan as above, but the running instance is asked to bring its window forward.
    if (h.char_()) {
      for (File lockFile : i.a(".yjp_20071015_ui")) {
        final String lockFileName = lockFile.getName();

        final int controllerRegistryPort;
        try {
          controllerRegistryPort = Integer.parseInt(lockFileName.substring(".yjp_20071015_ui".length()));
        } catch (NumberFormatException e) {
          // ignore
          continue;
        }

        try {
          UIController uiController = (UIController) Naming.lookup("//localhost:" + controllerRegistryPort + "/" + "yjp-ui-20071015");
          Asserts.notNull(uiController);
          uiController.activateWindow();
          System.exit(0);
        } catch (Exception e) {
          // ignore
          // probably registry is broken and lock-file should be removed
          //noinspection ResultOfMethodCallIgnored
          lockFile.delete();
        }
      }
    }

    // When any of these holds, the look and feel, agreement and license dialogs below are all
    // skipped.
    if (h.goto_()
      || h.try_()
      || h.if_()
      || h.new_()
      || h.c()) {

      o licenseInfo = com.alvero.g.d.a();
      o.long_ = licenseInfo;
      c_2.do_();
      return;
    }

    // later on will catch exceptions and suggest to evaluate our tool (by showing license panel)
    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

    // Only when b.aC is set is one font put into the defaults for every component type listed, so
    // they all share it.
    if (b.aC) {
      UIDefaults defaults = UIManager.getDefaults();

      Font f;

      Toolkit defaultToolkit = Toolkit.getDefaultToolkit();

      // Uses the Windows message box font from the toolkit's desktop properties. When that
      // property is absent, a Tahoma font with the label font's style and size is used.
      f = (Font) defaultToolkit.getDesktopProperty("win.messagebox.font");
      if (f == null) {
        // fall back to Tahoma with the label font's style and size
        f = UIManager.getFont("Label.font");
        f = new FontUIResource("Tahoma", f.getStyle(), f.getSize());
      }
      defaults.put("TableHeader.font", f);
      defaults.put("List.font", f);
      defaults.put("Label.font", f);
      defaults.put("Button.font", f);
      defaults.put("ToggleButton.font", f);
      defaults.put("RadioButton.font", f);
      defaults.put("CheckBox.font", f);
      defaults.put("TitledBorder.font", f);
      defaults.put("TabbedPane.font", f);
      defaults.put("ComboBox.font", f);
      defaults.put("ToolTip.font", f);
      defaults.put("Tree.font", f);
      defaults.put("TextField.font", f);
      defaults.put("TextArea.font", f);
      defaults.put("TextPane.font", f);
      defaults.put("Table.font", f);
      defaults.put("ProgressBar.font", f);
    }


    File rootDir = b.p;
    File agreementAcceptedFlagFile = new File(rootDir, ".agreement-accepted");
    // Without the flag file, the agreement dialog gets the lock object, and this thread blocks
    // until notify is called on that lock.
    if (!agreementAcceptedFlagFile.exists()) {
      final Object lock = new Object();
      com.alvero.g.b b1 = new com.alvero.g.b(lock);
      b1.show();
      synchronized (lock) {
        lock.wait();
      }
    }

    // enter point for UI processing
    o licenseInfo = null;
    // The loop repeats only on Retry; every other path breaks or exits. licenseInfo therefore ends
    // as the result of com.alvero.g.d.do_(true), or null.
    while (true) {

      try {
        licenseInfo = com.alvero.g.d.do_(true);
      } catch (Exception e) {
        // An o.a failure offers the site and then always exits with -1.
        if (e instanceof o.a) {
          final String visitSite = "Visit Site";
          final String ok = "Exit";
          int response = JOptionPane.showOptionDialog(JOptionPane.getRootFrame(),
            e.getMessage(),
            b.ah,
            JOptionPane.YES_NO_OPTION,
            JOptionPane.INFORMATION_MESSAGE,
            null, // no icon yet
            new Object[]{visitSite, ok},
            visitSite);
          // Index 0 is the first option, "Visit Site". Closing the dialog returns -1 and skips the
          // page.
          if (response == 0) {
            openUrl("http://www.vendor.example/eap/");
          }
          System.exit(-1);
        }

        // When com.alvero.g.d.a is set, the choices are Retry (0, loop again) and Configure... (1,
        // leave with no license so the key entry frame opens). Anything else, including closing
        // the dialog, exits.
        if (com.alvero.g.d.a) {
          String buttonOk = "Retry";
          String buttonConfigure = "Configure...";
          String buttonExit = "Exit";

          int response = JOptionPane.showOptionDialog(JOptionPane.getRootFrame(),
            e.getMessage(),
            b.E,
            JOptionPane.YES_NO_CANCEL_OPTION,
            JOptionPane.ERROR_MESSAGE,
            null, // no icon yet
            new Object[]{buttonOk, buttonConfigure, buttonExit},
            buttonExit);
          if (response == 0) {
            // continue cycle, re-enter the dialog
            continue;
          } else if (response != 1) {
            System.exit(-1);
            continue;
          }
          // "Configure..." leaves the loop without license information
        } else {

          // For o.c the message is a panel. A label spans five columns on row 0, and the sentence
          // is split across five cells on row 1, two of them clickable LinkLabels.
          if (e instanceof o.c) {

            final String enterKey = "Enter License Key";
            final String ok = "Exit";
            JPanel panel = new JPanel(new GridBagLayout());
            panel.add(new JLabel("You evaluation key has expired."),
              new GridBagConstraints(0, 0, 5, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 10, 0), 0, 0));
            panel.add(new JLabel("To continue using the product, "),
              new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 10, 0), 0, 0));
            panel.add(new LinkLabel("purchase", new ActionListener() {
              public void actionPerformed(ActionEvent e) {
                openUrl("http://www.vendor.example/purchase/");
              }
            }), new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 10, 0), 0, 0));
            panel.add(new JLabel(" a license or "),
              new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 10, 0), 0, 0));

            panel.add(new LinkLabel("apply", new ActionListener() {
              public void actionPerformed(ActionEvent e) {
                openEvaluationPage();
              }
            }), new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 10, 0), 0, 0));

            panel.add(new JLabel(" for an extended evaluation key."),
              new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 10, 0), 0, 0));
            int response = JOptionPane.showOptionDialog(JOptionPane.getRootFrame(),
              panel,
              b.ah,
              JOptionPane.YES_NO_OPTION,
              JOptionPane.INFORMATION_MESSAGE,
              null, // no icon yet
              new Object[]{enterKey, ok},
              enterKey);
            // Choosing the key option leaves the loop with licenseInfo null, so the key entry
            // frame opens; the s.a message below is not shown.
            if (response == 0) {

              break;
            } else {
              System.exit(-1);
            }
          }

          // Any other failure shows its message, then reaches the break with no license.
          s.a(
            JOptionPane.getRootFrame(),
            e.getMessage());
        }
      }
      break;
    }
    if (licenseInfo != null) {
      // o.long_ is set before c_2.do_() runs, in the same order as on the early path.
      o.long_ = licenseInfo;
      c_2.do_();
    } else {

      // we've received no licence information and now it's our time to suggest entering a license key
      JFrame frame = new JFrame(b.av + "- Enter License Key");
      frame.setIconImage(a9.a("/yjp.png").getImage());
      // DISPOSE_ON_CLOSE only releases the frame and does not end the process.
      frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
      // The anonymous subclass passes g's two message callbacks through to s.a and s.if_
      // unchanged.
      frame.setContentPane(new g(frame, true) {
        @Override
        protected void a(Component parentComponent, String message) {
          s.a(parentComponent, message);
        }

        @Override
        protected void if__2(Component parentComponent, String message) {
          s.if_(parentComponent, message);
        }
      });
      frame.pack();
      // A null reference centres the frame on the screen.
      frame.setLocationRelativeTo(null);
      frame.setVisible(true);
    }
  }

  private static void openUrl(String url) {
    e.a(url);
  }

  public static void openEvaluationPage() {
    final String action = "http://www.vendor.example/download/index.jsp?appcode=J95#eval";
    openUrl(action);
  }

  /**
   * A blue, underlined label with a hand cursor that notifies its own listener list when a mouse
   * button is released over it.
   */
  private final static class LinkLabel extends JLabel {
    private final ArrayList listeners;

    public LinkLabel(String text, ActionListener linkListener) {
      Asserts.notNull(text);
      // The list must exist before addActionListener runs, because the constructor's listener is
      // added through it.
      listeners = new ArrayList(2);
      if (linkListener != null) {
        addActionListener(linkListener);
      }
      setText(text);
      addMouseListener(new MouseAdapter() {
        // Only mouse releases fire; press and click events are not used.
        public void mouseReleased(MouseEvent e) {
          fireClick();
        }
      });
      setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      setForeground(Color.BLUE);
    }

    private void fireClick() {
      ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "hyperlinkClicked");
      // Listeners are called in the order they were added, each getting the same event with
      // command "hyperlinkClicked".
      for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
        ActionListener listener = (ActionListener) iterator.next();
        listener.actionPerformed(e);
      }
    }

    public final void addActionListener(ActionListener listener) {
      Asserts.notNull(listener);
      // Checks first for null, then that the listener is not already in the list.
      Asserts.assertFalse(listeners.contains(listener));
      listeners.add(listener);
    }

    public final void removeActionListener(ActionListener listener) {
      Asserts.notNull(listener);
      // The listener must already be in the list to be removed.
      Asserts.assertTrue(listeners.contains(listener));
      listeners.remove(listener);
    }

    protected void paintComponent(Graphics g) {
      // The colour is saved so it can be restored after the blue underline, leaving the Graphics
      // colour as it was for later painting.
      Color color = g.getColor();

      super.paintComponent(g);

      // The cast assumes the installed UI is a BasicLabelUI. The text rectangle comes from its
      // private paintTextR field by reflection, and any reflection failure is rethrown as
      // RuntimeException.
      final BasicLabelUI ui = (BasicLabelUI) this.getUI();

      // draw line below the label
      Rectangle paintTextR;
      try {
        Field paintTextRField = BasicLabelUI.class.getDeclaredField("paintTextR");
        paintTextRField.setAccessible(true);
        paintTextR = (Rectangle) paintTextRField.get(ui);
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
      Asserts.notNull(paintTextR);
      g.setColor(Color.BLUE);
      // The line runs along the bottom pixel row of the text rectangle. For x=4, y=2, width=40,
      // height=16, it goes from (4,17) to (43,17).
      g.drawLine(paintTextR.x, paintTextR.y + paintTextR.height - 1, paintTextR.x + paintTextR.width - 1, paintTextR.y + paintTextR.height - 1);
      g.setColor(color);
    }
  }
}
