package com.alvero;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/**
 * Main with no command on an X display (Xvfb), after -accept-eula: the main window opens with its menus and the
 * Welcome page, then, with no licence, the activation window over it. An internal error dialog closes on its OK; the
 * activation window refuses an empty key, a made-up one (the product site, where a key without its own licence
 * server is activated, is pointed at a closed port of this machine: the server cannot be reached) and made-up licence
 * text (AM...MA, which the agent's decoder refuses), and closing it unactivated ends the program with BAD_LICENSE (5).
 */
class GuiStartTest {
  @Test
  void mainWindowOpensThenActivationRefusesMadeUpKeysAndClosingItEndsTheStart(@TempDir Path home) throws Exception {
    // Skipped, not failed, where no Xvfb is installed.
    assumeTrue(JobProcess.Xvfb.onPath(), "no Xvfb on the PATH");
    // The EULA is accepted first, so the GUI start does not stop at the EULA.
    assertEquals(0, JobProcess.run(home, "-accept-eula").exitCode);
    int closedPort;
    // The port is released again, so nothing listens there and the licence server cannot be
    // reached.
    try (ServerSocket socket = new ServerSocket(0)) {
      closedPort = socket.getLocalPort();
    }

    try (JobProcess.Xvfb xvfb = JobProcess.Xvfb.start()) {
      JobProcess run =
          JobProcess.runMain(home, xvfb.display(), Probe.class.getName(), "", "http://127.0.0.1:" + closedPort);

      String out = run.toString();
      // 5 is BAD_LICENSE, the exit after closing the activation window unactivated.
      assertEquals(5, run.exitCode, out);
      int mainWindow = out.indexOf("window: com.alvero.ui.MainFrame | Sample Application 2026.3.171");
      assertTrue(mainWindow >= 0, out);
      assertTrue(out.contains("| menus: File, Profile, View, Memory, CPU, Settings, Tools, Help |"), out);
      assertTrue(out.contains("| showing: WelcomeContainer, WelcomePanel"), out);
      // The activation window must appear after the main window line in the output.
      assertTrue(out.indexOf("probe: activation window: Activate Acme Profiler") > mainWindow, out);
      assertTrue(out.contains("probe: Internal Error - Sample Analyzer 2026.3.171 closed by OK"), out);
      assertTrue(out.contains("probe: empty key refused: Please paste your license key into the text area\n"), out);
      assertTrue(out.contains("probe: made-up key refused: Cannot connect to the license server\n"), out);
      assertTrue(out.contains("probe: made-up licence text refused: Activation marker is invalid: Bad format\n"), out);
      assertTrue(out.contains("probe: closing the activation window unactivated"), out);
      // Main.main never returned: the program ended the JVM by its own exit.
      assertFalse(out.contains("probe: failed"), out);
      assertFalse(out.contains("probe: main returned"), out);
    }
  }

  /**
   * Child-JVM main: sets the product site (yk.site) to args[0] and calls Main.main with the rest, as the launcher
   * does. A poller prints each newly seen visible window ("window:"/"dialog:" class | title | menus | showing
   * Welcome* components) until the activation window shows, then works it as a user would, printing "probe:" lines.
   * The program's exit ends it; a step that does not come within 60 s halts it with 1.
   */
  static final class Probe {
    public static void main(String[] args) throws Exception {
      // Set before Main.main runs, so the program sees this site.
      System.setProperty("yk.site", args[0]);
      Thread poller = new Thread(() -> {
        try {
          Set<String> seen = new LinkedHashSet<>();
          long deadline = System.nanoTime() + 60_000_000_000L;
          // The poll stops once a component with this text is showing. Each window description is
          // printed once; seen keeps the order and drops repeats.
          while (find("Welcome to Zephyr Studio") == null) {
            step(deadline, "the activation window");
            List<String> lines = new ArrayList<>();
            // Swing state is read on the event thread; invokeAndWait makes lines complete before
            // it is printed.
            EventQueue.invokeAndWait(() -> Stream.of(Window.getWindows()).filter(Window::isShowing)
                .forEach(window -> lines.add(describe(window))));
            lines.stream().filter(seen::add).forEach(System.out::println);
          }
          System.out.println("probe: activation window: " + text(await("Activate Acme Profiler")));

          // Thrown on the event thread so the program's handler for uncaught errors opens the
          // Internal Error dialog.
          EventQueue.invokeLater(() -> {
            throw new IllegalStateException("probe: an internal error");
          });
          // The search is limited to the Internal Error dialog, since other windows can also show
          // an OK.
          Component ok = await("OK", "Internal Error");
          Window dialog = SwingUtilities.getWindowAncestor(ok);
          click(ok);
          // Waits up to 60 s for the dialog to close before going on.
          for (long end = System.nanoTime() + 60_000_000_000L; dialog.isShowing(); ) {
            step(end, "the internal error dialog to close");
          }
          System.out.println("probe: " + ((Dialog) dialog).getTitle() + " closed by OK");

          click(await("Activate Zephyr Studio"));
          activateWith("");
          String emptyKey = text(await("Please paste your license key into the text area"));
          System.out.println("probe: empty key refused: " + emptyKey);
          // Closes the message box before the next attempt.
          click(await("OK"));
          activateWith("MADEUP_KEY");
          System.out.println("probe: made-up key refused: " + text(await("Cannot connect to the license server")));
          // The failure page is left through this button before the next key.
          click(await("< Check License"));
          activateWith("AM0123456789ABCDEFMA");
          System.out.println("probe: made-up licence text refused: "
              + text(await("Activation marker is invalid: Bad format")));
          System.out.println("probe: closing the activation window unactivated");
          click(await("Cancel"));
          // After Cancel the program should exit within 60 s; otherwise the failure line below is
          // printed.
          Thread.sleep(60_000);
          System.out.println("probe: failed: the program did not end");
        } catch (Throwable e) {
          System.out.println("probe: failed: " + e);
          e.printStackTrace(System.out);
        }
        System.out.flush();
        // Reached only if the program has not ended the JVM first; halt skips shutdown hooks, so
        // the exit code is 1.
        Runtime.getRuntime().halt(1);
      }, "gui-start-probe");
      // As a daemon the poller never holds the JVM open on a normal exit.
      poller.setDaemon(true);
      poller.start();
      // args[0] is the site, so Main gets only the rest.
      Main.main(Arrays.copyOfRange(args, 1, args.length));
      // Printed only if Main.main returns; the test requires that it does not.
      System.out.println("probe: main returned");
    }

    /** Pastes the key into the activation window's key area and presses Activate. */
    private static void activateWith(String key) throws Exception {
      // The editable JTextArea is the key area; read-only text areas are passed over.
      JTextComponent area = (JTextComponent) await(component -> component instanceof JTextArea text
          && text.isEditable(), "the key area");
      // Text is set on the event thread, as Swing requires.
      EventQueue.invokeAndWait(() -> area.setText(key));
      click(await("Activate"));
    }

    private static void step(long deadline, String what) throws InterruptedException {
      // The deadline is in System.nanoTime units; polls are 250 ms apart.
      if (System.nanoTime() > deadline) {
        throw new AssertionError("no " + what);
      }
      Thread.sleep(250);
    }

    /** The label's or button's text without HTML tags. */
    static String text(Component component) {
      String text = component instanceof JLabel label ? label.getText()
          : component instanceof AbstractButton button ? button.getText() : null;
      // The HTML tags are removed, so "<html><b>OK</b></html>" gives "OK"; a component without
      // text gives "".
      return text == null ? "" : text.replaceAll("<[^>]*>", "").trim();
    }

    /** The showing label or button with this text, in a window whose title starts with the given one. */
    static Component await(String text, String windowTitle) throws Exception {
      // The title is matched by prefix: "Internal Error" matches "Internal Error - Sample Analyzer
      // 2026.3.171".
      return await(component -> text(component).equals(text) && SwingUtilities.getWindowAncestor(component)
          instanceof Dialog dialog && dialog.getTitle().startsWith(windowTitle), text + " in " + windowTitle);
    }

    static Component await(String text) throws Exception {
      return await(component -> text(component).equals(text), text);
    }

    static Component await(Predicate<Component> test, String what) throws Exception {
      long deadline = System.nanoTime() + 60_000_000_000L;
      Component found;
      while ((found = find(test)) == null) {
        step(deadline, what);
      }
      return found;
    }

    static Component find(String text) throws Exception {
      return find(component -> text(component).equals(text));
    }

    static Component find(Predicate<Component> test) throws Exception {
      List<Component> found = new ArrayList<>();
      EventQueue.invokeAndWait(() -> Stream.of(Window.getWindows()).forEach(window -> collect(window, test, found)));
      // With several matches, the last one in window and child order is returned.
      return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    static void collect(Component component, Predicate<Component> test, List<Component> found) {
      // Children are visited even under a hidden parent; they then fail isShowing as well.
      if (component.isShowing() && test.test(component)) {
        found.add(component);
      }
      if (component instanceof Container container) {
        for (Component child : container.getComponents()) {
          collect(child, test, found);
        }
      }
    }

    /**
     * A left click as the mouse gives it, an event of the queue (whose errors go to the program's handler): a
     * button's action, or a link label's press and release.
     */
    static void click(Component component) {
      // invokeLater and not invokeAndWait: a click that opens a modal dialog would otherwise block
      // the poller, and errors reach the queue's handler.
      EventQueue.invokeLater(() -> {
        if (component instanceof AbstractButton button) {
          button.doClick();
          return;
        }
        for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
          // The arguments are: time now, no modifiers, x=1, y=1, one click, no popup trigger, left
          // button.
          component.dispatchEvent(new MouseEvent(component, id, System.currentTimeMillis(), 0, 1, 1, 1, false,
              MouseEvent.BUTTON1));
        }
      });
    }

    private static String describe(Window window) {
      String title =
          window instanceof Frame frame ? frame.getTitle() : window instanceof Dialog dialog ? dialog.getTitle() : "";
      JMenuBar bar = window instanceof JFrame frame ? frame.getJMenuBar() : null;
      // JMenuBar.getMenu gives null for an item that is no JMenu, so such items are dropped.
      String menus = bar == null ? "" : IntStream.range(0, bar.getMenuCount()).mapToObj(bar::getMenu)
          .filter(Objects::nonNull).map(JMenu::getText).collect(Collectors.joining(", "));
      // A TreeSet keeps the names sorted and unique, so the line reads the same on every run.
      Set<String> welcome = new TreeSet<>();
      collectWelcome(window, welcome);
      return (window instanceof Dialog ? "dialog: " : "window: ") + window.getClass().getName() + " | " + title
          + " | menus: " + menus + " | showing: " + String.join(", ", welcome);
    }

    private static void collectWelcome(Component component, Set<String> names) {
      if (component.isShowing() && component.getClass().getSimpleName().startsWith("Welcome")) {
        names.add(component.getClass().getSimpleName());
      }
      if (component instanceof Container container) {
        for (Component child : container.getComponents()) {
          collectWelcome(child, names);
        }
      }
    }
  }
}
