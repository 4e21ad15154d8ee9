/*
 * Static Swing helpers for choosing an initial focus target, reporting errors in dialogs, moving
 * text to and from the system clipboard, building labels, fields, buttons and panels, walking
 * component trees, and shortening strings to a pixel width with an ellipsis. Tree walks mostly go
 * through allMatch, a pre-order recursive visit that stops at the first false predicate;
 * forEachOf, forEachComponent, disableRegistered and findAncestorOfType are built on it. showError
 * unwraps a throwable and then shows one dialog for it on the event thread, falling back to an
 * internal-error dialog guarded by the errorDepth counter. Shared mutable state is focusFilter,
 * componentRegistry and errorDepth; a component must go through registerComponent before
 * disableRegistered can disable it.
 */
package com.alvero.ui;

import com.alvero.Main;
import com.alvero.Natives;
import com.alvero.ProfilerConfig;
import com.alvero.ThreadLocalBuffers;
import com.alvero.actions.ShowDbStatisticsAction;
import com.alvero.ae.action.ActionGroup;
import com.alvero.ae.action.ButtonBar;
import com.alvero.ae.action.ContextMenu;
import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.ae.scroll.TitledScrollPane;
import com.alvero.ak.table.DataView;
import com.alvero.ae.popup.PopupHost;
import com.alvero.ae.treetable.TextTableWriter;
import com.alvero.tooltip.TooltipManager;
import com.alvero.support.AppFiles;
import com.alvero.support.AppException;
import com.alvero.support.Dialogs;
import com.alvero.support.MethodInvoker;
import com.alvero.support.SnapshotException;
import com.alvero.support.Strings;
import com.alvero.support.TimerHolder;
import com.alvero.support.UserFacing;
import com.alvero.support.Utils;
import com.alvero.support.WrappingException;
import com.alvero.ag.log.Logger2;
import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.snapshot.InvalidSnapshotException;
import com.alvero.allocation.DominatorComputer;

import io.reactivex.rxjava3.exceptions.OnErrorNotImplementedException;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.image.Kernel;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

public class SwingUtils2
{
  @NotNull
  public static final ComponentProperty<String> textRegistry = new ComponentProperty<>();

  /**
   * Components marked here are preferred when choosing the initial focus target.
   */
  @NotNull
  public static final ComponentBooleanMap focusFilter = new ComponentBooleanMap();

  /**
   * Measured with whatever FontMetrics the caller passes to the truncate methods and appended to
   * every shortened result; it reads the same reversed, which truncateStart relies on when it
   * flips its buffer after appending it.
   */
  private static final String ellipsis = "...";

  /**
   * Filled by registerComponent and read by disableRegistered; both assert the event thread, so
   * the registry is only touched from there.
   */
  @NotNull
  private static final ComponentRegistry componentRegistry = new ComponentRegistry();

  /**
   * Centers given dialog on parent.
   */
  @Guarded
  public static void centerOn(@NotNull Window parent, @NotNull Window child)
  {
    // Callers must be on the event thread. The child is centered on the parent's bounds, and
    // the coordinates may be negative when the child is larger than the parent.
    Preconditions2.assertOnEventThread();

    if (parent == null)
    {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (child == null)
    {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }

    // Example: a parent at (100, 50) sized 800x600 and a child sized 400x300 give x = 100 + 400/2
    // = 300 and y = 50 + 300/2 = 200. Integer division rounds an odd size difference toward zero.
    final int x = parent.getX() + (parent.getWidth() - child.getWidth()) / 2;
    final int y = parent.getY() + (parent.getHeight() - child.getHeight()) / 2;
    child.setLocation(x, y);
  }

  /**
   * Scrolls so that the lead row and up to two rows on each side are visible, and does nothing
   * when there is no lead or that band is already fully shown. Row positions are taken as index
   * times getRowHeight, so the visibility check assumes every row has the same height.
   */
  public static void scrollToLeadSelection(@NotNull com.alvero.ae.tree.ActionGroup<?> tree)
  {
    if (tree == null)
    {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    final int leadIndex = tree.getTree().getLeadSelectionRow();
    // A lead of -1, meaning no selection, or one at or past the current row count leaves the view
    // untouched.
    if (leadIndex < 0 || leadIndex >= tree.getRowCount())
    {
      return;
    }

    final int margin = 2;
    // Example: lead 10 in a 12-row tree gives min 8 and max 11, the upper end clipped to the last
    // row; with 20-pixel rows the band spans y 160 to 240.
    final int min = Math.max(0, leadIndex - margin);
    final int max = Math.min(leadIndex + margin, tree.getRowCount() - 1);

    final int rowHeight = tree.getRowHeight();

    final Rectangle visibleRect = tree.getVisibleRect();
    final int visibleTop = visibleRect.y;
    final int visibleBottom = visibleTop + visibleRect.height;

    // Both band edges must lie inside the visible rectangle; a band that is only partly shown
    // still triggers scrolling.
    if (visibleTop <= min * rowHeight && (max + 1) * rowHeight <= visibleBottom)
    {
      return; // leadIndex is already visible
    }

    // Keeps the current x and width so only vertical scrolling is requested.
    final Rectangle rowsRect = new Rectangle(
      visibleRect.x,
      min * rowHeight,
      visibleRect.width,
      (max - min + 1) * rowHeight);
    tree.scrollRectToVisible(rowsRect);
  }

  @NotNull
  public static String keyStrokeToText(@NotNull KeyStroke stroke)
  {
    return describeKeyStroke(stroke);
  }

  /**
   * Builds the modifier text, then the look-and-feel accelerator delimiter, then the key text. A
   * stroke with no modifiers skips both the modifier text and the delimiter and yields the key
   * text alone.
   */
  @NotNull
  public static String describeKeyStroke(@NotNull KeyStroke stroke)
  {
    if (stroke == null)
    {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    final StringBuilder buffer = ThreadLocalBuffers.getStringBuilder();
    if (stroke.getModifiers() > 0)
    {
      buffer.append(InputEvent.getModifiersExText(stroke.getModifiers()));
      buffer.append(UIManager.getString("MenuItem.acceleratorDelimiter"));
    }

    final String keyStr;
    // The two bracket keys are written as their characters; every other key code uses whatever
    // KeyEvent.getKeyText returns for it.
    switch (stroke.getKeyCode())
    {
      case KeyEvent.VK_OPEN_BRACKET:
        keyStr = "[";
        break;

      case KeyEvent.VK_CLOSE_BRACKET:
        keyStr = "]";
        break;

      default:
        keyStr = KeyEvent.getKeyText(stroke.getKeyCode());
    }
    buffer.append(keyStr);

    final String _ret_ = buffer.toString();
    if (_ret_ == null)
    {
      throw new IllegalStateException("Method must not return null");
    }
    return _ret_;
  }

  public static void copyToClipboard(@NotNull String s)
  {
    if (s == null)
    {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Every NUL character becomes '.', so "a\0b" is copied as "a.b". The null owner means no
    // callback is made when another application later takes the clipboard.
    s = replaceNulChars(s);
    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(s), null);
  }

  public static void copyItemToClipboard(@NotNull RowPanel rowPanel)
  {
    if (rowPanel == null)
    {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    // The row's plain text is normalized before copying; copyToClipboard then also replaces any
    // NUL characters.
    copyToClipboard(Strings.normalize(rowPanel.getPlainText()));
  }

  /**
   * Renders the tree table as text through TextTableWriter, handing omitFrame to the writer
   * unchanged. Any exception while writing makes the method return an empty string instead of
   * propagating, so an empty result can come from a failed write as well as from an empty table.
   */
  @NotNull
  public static <T> String exportTableText(@NotNull com.alvero.ae.tree.ActionGroup<T> tree, boolean omitFrame)
  {
    if (tree == null)
    {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    final String _ret_;
    try (StringWriter writer = new StringWriter())
    {
      TextTableWriter<T> tableWriter = new TextTableWriter<>(tree);
      tableWriter.omitFrame = omitFrame;
      tableWriter.writeTo(writer);

      _ret_ = writer.toString();
    }
    catch (Exception ex)
    {
      return "";
    }
    if (_ret_ == null)
    {
      throw new IllegalStateException("Method must not return null");
    }
    return _ret_;
  }

  public static void copyTableToClipboard(@NotNull com.alvero.ae.tree.ActionGroup<?> tree)
  {
    if (tree == null)
    {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    // Copies the framed form; if the export fails, an empty string is placed on the clipboard.
    copyToClipboard(exportTableText(tree, false));
  }

  /**
   * Used by clipboard copies and by the text area's getSelectedText override, so text taken out
   * through either path has '.' in place of each NUL character.
   */
  @NotNull
  private static String replaceNulChars(@NotNull String s)
  {
    if (s == null)
    {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    final String _ret_ = s.replace('\0', '.');
    if (_ret_ == null)
    {
      throw new IllegalStateException("Method must not return null");
    }
    return _ret_;
  }

  @Nullable2
  public static String getClipboardText()
  {
    try
    {
      // Any failure is caught and turns into null, for example a clipboard currently unavailable,
      // contents without a string flavor, or null contents.
      final Transferable contents = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
      return (String) contents.getTransferData(DataFlavor.stringFlavor);
    }
    catch (Exception e)
    {
      // ignore
    }

    return null;
  }

  /**
   * Three passes in order of preference: components marked in focusFilter, then the first visible,
   * enabled, focusable text field or area, then the first such text component or tree, table,
   * DataView or tabless tabbed pane. Each pass is depth-first in child order, so the earliest
   * match in component order wins. Null means no pass found anything.
   */
  @Nullable2
  public static JComponent findFocusTarget(@NotNull Component root)
  {
    if (root == null)
    {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    JComponent focusable = findFocusableComponent(root);
    if (focusable != null)
    {
      return focusable;
    }
    final JComponent editable = findFocusableIn(root, true);
    if (editable != null)
    {
      return editable;
    }
    return findFocusableIn(root, false);
  }

  @SuppressWarnings({"ChainOfInstanceofChecks"})
  @Nullable2
  private static JComponent findFocusableIn(@NotNull Component c, boolean editableOnly)
  {
    if (c == null)
    {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    // An invisible component hides its whole subtree, so none of its children are examined.
    if (!c.isVisible())
    {
      return null;
    }

    // A text component ends the search on its branch: a disabled or unfocusable one yields null
    // rather than letting the walk look further inside it.
    if (c instanceof JTextField || c instanceof JTextArea)
    {
      if (!c.isEnabled())
      {
        return null;
      }
      if (!c.isFocusable())
      {
        return null;
      }
      return (JComponent) c;
    }
    // Trees, tables and DataView views are accepted without any enabled or focusable check, and
    // only in the pass that is not limited to editable components.
    if (!editableOnly && (c instanceof JTree || c instanceof JTable || c instanceof DataView))
    {
      return (JComponent) c;
    }

    // Only the viewport's view is searched, not headers or scroll bars; an empty viewport yields
    // null.
    if (c instanceof JScrollPane)
    {
      final Component view = ((JScrollPane) c).getViewport().getView();
      return view != null ? findFocusableIn(view, editableOnly) : null;
    }

    // Only the selected tab is searched, never the others; a pane with no tabs is itself returned
    // in the non-editable pass.
    if (c instanceof JTabbedPane)
    {
      // only text components should be focused in this case
      if (editableOnly)
      {
        return null;
      }
      // special handling for tabbed panes
      final JTabbedPane p = (JTabbedPane) c;
      if (p.getTabCount() > 0)
      {
        return findFocusableIn(p.getSelectedComponent(), editableOnly);
      }
      return p;
    }

    // Children are tried in index order and the first non-null result is returned immediately.
    if (c instanceof Container)
    {
      final Container container = (Container) c;
      for (int i = 0, n = container.getComponentCount(); i < n; i++)
      {
        final Component child = container.getComponent(i);
        final JComponent r = findFocusableIn(child, editableOnly);
        if (r != null)
        {
          return r;
        }
      }
    }

    return null;
  }

  /**
   * First pass of findFocusTarget: returns the first visible component marked in focusFilter,
   * searched depth-first. The mark is checked before the scroll pane, tabbed pane and container
   * cases, so a marked panel or pane is returned itself rather than anything inside it.
   */
  @Nullable2
  private static JComponent findFocusableComponent(@NotNull Component c)
  {
    if (c == null)
    {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    if (!c.isVisible())
    {
      return null;
    }
    if (c instanceof JComponent)
    {
      final JComponent j = (JComponent) c;
      if (focusFilter.isSet(j))
      {
        return j;
      }
    }

    if (c instanceof JScrollPane)
    {
      final Component view = ((JScrollPane) c).getViewport().getView();
      return view != null ? findFocusableComponent(view) : null;
    }

    // Unlike findFocusableIn, a tabbed pane with no tabs yields null here, since only marked
    // components qualify in this pass.
    if (c instanceof JTabbedPane)
    {
      // special handling for tabbed panes
      final JTabbedPane p = (JTabbedPane) c;
      if (p.getTabCount() > 0)
      {
        return findFocusableComponent(p.getSelectedComponent());
      }
      return null;
    }

    if (c instanceof Container)
    {
      final Container container = (Container) c;
      for (int i = 0, n = container.getComponentCount(); i < n; i++)
      {
        final Component child = container.getComponent(i);
        final JComponent r = findFocusableComponent(child);
        if (r != null)
        {
          return r;
        }
      }
    }

    return null;
  }

  /**
   * An enclosing PopupHost's focus handler is asked first; if there is none or it declines, focus
   * is requested in the window. A null component is ignored.
   */
  public static void focusComponent(@Nullable2 Component c)
  {
    if (c == null)
    {
      return;
    }
    // While Preconditions2.isEnabled() reports true, the method returns before any focus request
    // is made.
    if (Preconditions2.isEnabled())
    {
      return;
    }
    final PopupHost host = SwingUtils.getSelfOrAncestorOfClass(PopupHost.class, c);
    if (host != null && host.getFocusHandler().focus(c))
    {
      // let PopupHost to do the focussing
      return;
    }
    // requestFocusInWindow returns false when the request is certain to fail; requestFocus is then
    // tried as a second attempt.
    final boolean success = c.requestFocusInWindow();
    if (!success)
    {
      c.requestFocus();
    }
  }

  /**
   * One shared instance for every caller; it passes the error to showError and always yields null,
   * which is why the unchecked cast in getUncaughtHandler holds for any T.
   */
  @NotNull
  private static final Function<Throwable, ?> uncaughtHandler = error -> {
    showError(error);
    return null;
  };

  /**
   * Never returns null. It's generic, so that usability is better.
   */
  @NotNull
  @SuppressWarnings({"unchecked"})
  public static <T> Function<Throwable, T> getUncaughtHandler()
  {
    // The cast cannot fail at run time because the function only ever returns null.
    final Function<Throwable, T> _ret_ = (Function<Throwable, T>) uncaughtHandler;
    if (_ret_ == null)
    {
      throw new IllegalStateException("Method must not return null");
    }
    return _ret_;
  }

  /**
   * Unwraps the error, then tests the cases below in order; the first match shows its dialog and
   * returns, and anything unmatched reaches the internal-error dialog. Errors are logged only on
   * the paths that call Logger2.
   */
  @SuppressWarnings({"OverlyLongMethod", "NestedTryStatement", "MethodWithMultipleReturnPoints", "MethodWithMultipleReturnPoints"})
  public static void showError(@NotNull Throwable error)
  {
    if (error == null)
    {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    // Checked on the raw argument before any unwrapping, so only a top-level AppException is
    // skipped silently; one nested inside a wrapper goes through the cases below.
    if (error instanceof AppException)
    {
      return;
    }

    // Everything below runs in a posted event-queue task, so a caller on any thread returns at
    // once and the dialogs are built on the event thread.
    EventQueue.invokeLater(() -> {
      Throwable t = error;
      while (t != null)
      {
        // Because && binds tighter than ||, each cause check applies only to its own type:
        // WrappingException is always unwrapped, InvocationTargetException and
        // OnErrorNotImplementedException only when they have a cause, and any RuntimeException
        // whose direct cause is an InvocationTargetException. A WrappingException without a cause
        // sets t to null, ending the loop with no case matched, so the internal-error dialog shows
        // the original error.
        if (t instanceof WrappingException || t instanceof InvocationTargetException && t.getCause() != null
          || t instanceof OnErrorNotImplementedException && t.getCause() != null
          || t instanceof RuntimeException && t.getCause() instanceof InvocationTargetException)
        {
          t = t.getCause();
          continue;
        }

        // The log receives the original, still-wrapped error, while the dialog offers the help
        // topic through confirmAndRun.
        if (t instanceof OutOfMemoryError)
        {
          Logger2.error(error);

          final Runnable task = () -> ActionManager.showHelp(ActionResources.helpTopics.getTopic("oome"));
          confirmAndRun("Out of memory error", task);
          return;
        }

        final String mesg = t.getMessage();
        // Matched by message prefix only, so any RuntimeException whose message starts with this
        // text takes this path; nullToEmpty lets a null message be compared without a separate
        // check. After the help prompt, ShowDbStatisticsAction runs with Logger2::info as its
        // output.
        if (t instanceof RuntimeException && Strings.nullToEmpty(mesg).startsWith("db::oome"))
        {
          Logger2.error(error);
          final Runnable task = () -> ActionManager.showHelp(ActionResources.helpTopics.getTopic("oome"));
          confirmAndRun("Not enough virtual memory", task);
          ShowDbStatisticsAction.perform(Logger2::info);
          return;
        }

        // The text after the prefix is placed inside the parentheses of the shown sentence; a
        // message made of the prefix followed by "12" ends the sentence with "(12)".
        if (t instanceof RuntimeException && Strings.nullToEmpty(mesg).startsWith("tmo::"))
        {
          Logger2.error(error);
          final String firstPart = "Sorry, this snapshot cannot be opened because it contains too many objects (";
          Dialogs.showErrorMessage(firstPart + Strings.substringAfter(mesg, "tmo::") + ")");
          return;
        }

        // An exact message match, not a prefix. Selection 0, the first option, exits through
        // Main.exit(0); any other selection returns without further action.
        if (t instanceof RuntimeException && "ui::monitor-reconfigure".equals(mesg))
        {
          final String title = "Error - Sample Analyzer 2026.3.171";
          final String exitOption = "Exit{E}";
          final String ignoreOption = "Ignore{I}";
          final String message = "An internal error happened inside core UI library.\n"
            + "\n"
            + "Most likely it happened due to:\n"
            + "  - monitor was plugged or unplugged;\n"
            + "  - machine woke up from sleep mode;\n"
            + "  - you re-connected to a remote desktop.\n"
            + "\n"
            + "It is recommended that you exit Sample Analyzer now and then start it again.";
          final String[] options = {exitOption, ignoreOption};
          final int selection = Dialogs.showDialog(message, title, options, 0, Dialogs.errorIcon());
          if (selection == 0)
          {
            Main.exit(0);
          }
          return;
        }

        // The dialog repeats so the user can open the ini file or the log file and then see the
        // same message again; only a selection other than 0 or 1 leaves, by returning, so this
        // case never falls through to the ones after it.
        if (t instanceof DominatorComputer.DominatorException)
        {
          while (true)
          {
            final String[] options = {
              "Show File ui.ini",
              "Show Log File",
              "Close"};
            final int selection = Dialogs.showDialog(t.getMessage(), "Error - Sample Analyzer 2026.3.171", options, -1, Dialogs.errorIcon());
            if (selection == 0)
            {
              ActionManager.showFile(AppFiles.uiIniFile);
              continue;
            }
            if (selection != 1)
            {
              return;
            }
            ActionManager.showFile(new File(Natives.getLogFilePath()));
          }
        }

        // Invalid snapshots are always logged; other snapshot exceptions are logged only when they
        // carry a cause.
        if (t instanceof SnapshotException)
        {
          final SnapshotException exception = (SnapshotException) t;
          if (t instanceof InvalidSnapshotException)
          {
            Logger2.error(error);
          }
          else
          {
            if (t.getCause() != null)
            {
              Logger2.error(error);
            }
          }
          // Joins the cause chain into one message, skipping any cause whose raw message already
          // appears as a substring of the text so far; causes with empty messages are always added
          // through describeThrowable. Example: "Cannot open" followed by an IOException "disk
          // full" gives "Cannot open", a blank line, then "I/O exception: disk full", while a
          // repeated "Cannot open" appears once.
          final StringBuilder buffer = new StringBuilder(1024);
          Throwable cause = exception;
          while (cause != null)
          {
            final String text = cause.getMessage();
            if (Strings.isEmpty(text) || buffer.indexOf(text) == -1)
            {
              if (!buffer.isEmpty())
              {
                buffer.append("\n\n");
              }
              buffer.append(describeThrowable(cause));
            }
            cause = cause.getCause();
          }
          Dialogs.showErrorMessage(buffer.toString());

          // The cleanup runs only after the error dialog returns, and only on this snapshot path.
          final Runnable handler = exception.getCleanup();
          if (handler != null)
          {
            handler.run();
          }
          return;
        }

        // User-facing exceptions show their raw message, whereas an IOException gets the wording
        // from describeThrowable. Since these checks come after the snapshot case, a user-facing
        // SnapshotException takes the snapshot path.
        if (isUserFacing(t))
        {
          Dialogs.showErrorMessage(t.getMessage());
          return;
        }

        if (t instanceof IOException)
        {
          Dialogs.showErrorMessage(describeThrowable(t));
          return;
        }

        break;
      }

      // While an earlier task is still inside setVisible for its internal-error dialog, a further
      // unmatched error is neither logged nor shown, and the counter is put back. errorDepth is
      // changed only inside this event-thread task.
      if (++errorDepth > 1)
      {
        errorDepth--;
        return;
      }
      // Logs the original error rather than the unwrapped one, together with the current thread,
      // which is the event thread at this point.
      Logger2.error("Internal error; t=" + Thread.currentThread() + "; message=" + error.getMessage(), error);

      final InternalErrorPanel panel = new InternalErrorPanel(error);
      final JDialog dialog = DialogFactory.createDialog(panel);
      dialog.setTitle("Internal Error - Sample Analyzer 2026.3.171");
      dialog.setVisible(true);

      errorDepth--;
    });
  }

  /**
   * Walks the class and each superclass looking for a UserFacing annotation, so annotating a base
   * exception class makes every subclass user-facing; the explicit walk does not depend on whether
   * the annotation type is marked as inherited.
   */
  public static boolean isUserFacing(@NotNull Throwable t)
  {
    if (t == null)
    {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    for (Class<?> cls = t.getClass(); cls != null; cls = cls.getSuperclass())
    {
      final UserFacing annotation = cls.getAnnotation(UserFacing.class);
      if (annotation != null)
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Turns a throwable into one message. Snapshot exceptions must carry a message and return it
   * unchanged; user-facing ones return the message or, without one, the class name; EOFException,
   * tested before IOException because it is a subclass, becomes "Unexpected end of file" plus the
   * suffix; other IOExceptions become "I/O exception" plus the suffix; everything else is the
   * class name plus the suffix. Example: new IOException("disk full") gives "I/O exception: disk
   * full".
   */
  @NotNull
  public static String describeThrowable(@NotNull Throwable error)
  {
    if (error == null)
    {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    final String errorMessage = error.getMessage();
    final boolean noMessage = Strings.isEmpty(errorMessage);
    // A null or empty message gives no suffix, so an EOFException without a message yields just
    // "Unexpected end of file".
    final String errorMessageSuffix = noMessage ? "" : (": " + errorMessage);

    if (error instanceof SnapshotException)
    {
      Preconditions2.requireFalse(noMessage);
      if (errorMessage != null)
      {
        return errorMessage;
      }
    }
    else
    {
      if (isUserFacing(error))
      {
        if (noMessage)
        {
          final String name = error.getClass().getName();
          if (name != null)
          {
            return name;
          }
        }
        else
        {
          if (errorMessage != null)
          {
            return errorMessage;
          }
        }
      }
      else
      {
        if (error instanceof EOFException)
        {
          final String idea = "Unexpected end of file" + errorMessageSuffix;
          if (idea != null)
          {
            return idea;
          }
        }
        else
        {
          if (error instanceof IOException)
          {
            final String idea = "I/O exception" + errorMessageSuffix;
            if (idea != null)
            {
              return idea;
            }
          }
          else
          {
            final String idea = error.getClass().getName() + errorMessageSuffix;
            if (idea != null)
            {
              return idea;
            }
          }
        }
      }
    }

    throw new IllegalStateException("Method must not return null");
  }

  /**
   * Shows the message with Help and Cancel, Help being option 0 and the default, and runs task
   * only when the user picks Help.
   */
  private static void confirmAndRun(@NotNull String message, @NotNull Runnable task)
  {
    if (message == null)
    {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (task == null)
    {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }

    final String title = "Error - Sample Analyzer 2026.3.171";
    final String[] options = {
      "Help",
      "Cancel"};
    final int selection =
      Dialogs.showDialog(message, title, options, 0, Dialogs.errorIcon());
    if (selection != 0)
    {
      return;
    }

    task.run();
  }

  @NotNull
  public static JPanel createMessagePanel(@NotNull String message)
  {
    if (message == null)
    {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    final JPanel _ret_ = SwingUtils.wrapInPanelUnstretched(SwingUtils.createLabel(message));
    if (_ret_ == null)
    {
      throw new IllegalStateException("Method must not return null");
    }
    return _ret_;
  }

  @NotNull
  public static JButton createButton(@NotNull String text, @Nullable2 String tooltip,
    @NotNull ActionListener action, boolean focusable)
  {
    if (text == null)
    {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (action == null)
    {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }

    // Passing false for focusable keeps the button out of keyboard focus traversal; a null tooltip
    // is handed to TooltipManager as it is.
    final JButton c = SwingUtils.createPushButton(text);
    TooltipManager.getInstance().setText(c, tooltip);
    c.setFocusable(focusable);
    c.addActionListener(action);

    final JButton _ret_ = c;
    if (_ret_ == null)
    {
      throw new IllegalStateException("Method must not return null");
    }
    return _ret_;
  }

  @SafeVarargs
  @NotNull
  public static <T> TypedComboBox<T> createListModel(@NotNull T... data)
  {
    if (data == null)
    {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    // The varargs array is passed straight to createComboModel, whose model uses it as the initial
    // item list.
    return new TypedComboBox<>(createComboModel(data));
  }

  @NotNull
  public static <T> DefaultComboBoxModel<T> createComboModel(@NotNull T[] data)
  {
    if (data == null)
    {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    // On Linux the model ignores setSelectedItem(null), so the current selection stays instead of
    // being cleared; elsewhere a plain DefaultComboBoxModel is used, where null clears the
    // selection.
    if (ProfilerConfig.isLinux)
    {
      return new DefaultComboBoxModel<T>(data)
      {
        @Override
        public void setSelectedItem(Object anItem)
        {
          if (anItem == null)
          {
            return;
          }
          super.setSelectedItem(anItem);
        }
      };
    }
    else
    {
      return new DefaultComboBoxModel<>(data);
    }
  }

  /**
   * Counts showError tasks currently in the internal-error dialog path; a value above 1 makes
   * further errors skip that dialog. Read and written only on the event thread.
   */
  @SuppressWarnings({"StaticVariableOfConcreteClass"})
  private static int errorDepth = 0;

  @NotNull
  public static JTextArea createTextArea()
  {
    // Zero rows and columns let the area's preferred size come from its text.
    final JTextArea _ret_ = newSizedTextArea(0, 0);
    if (_ret_ == null)
    {
      throw new IllegalStateException("Method must not return null");
    }
    return _ret_;
  }

  @NotNull
  public static JTextArea newSizedTextArea(int rows, int columns)
  {
    // The document keeps any NUL characters; only text read through getSelectedText has them
    // replaced by '.', and a missing selection still returns null.
    final JTextArea area = new JTextArea(rows, columns)
    {
      @Override
      public String getSelectedText()
      {
        final String text = super.getSelectedText();
        return text != null ? replaceNulChars(text) : null;
      }
    };
    // Every text area and field created by these factories gets TextComponentSupport installed.
    TextComponentSupport.install(area);

    final JTextArea _ret_ = area;
    if (_ret_ == null)
    {
      throw new IllegalStateException("Method must not return null");
    }
    return _ret_;
  }

  @NotNull
  public static JTextField createTextField()
  {
    // Zero columns let the field's preferred width come from its text rather than from a column
    // count.
    final JTextField _ret_ = createSizedTextField(0);
    if (_ret_ == null)
    {
      throw new IllegalStateException("Method must not return null");
    }
    return _ret_;
  }

  @NotNull
  public static JTextField createDefaultTextField()
  {
    // Same result as createTextField.
    return createTextField();
  }

  @NotNull
  public static JTextField createSizedTextField(int columns)
  {
    final JTextField field = new JTextField(columns);
    TextComponentSupport.install(field);

    final JTextField _ret_ = field;
    if (_ret_ == null)
    {
      throw new IllegalStateException("Method must not return null");
    }
    return _ret_;
  }

  /**
   * The new point size is the old one times scale, rounded: a 12-point label at 1.5 becomes 18
   * points. The family switches to the default family while the style is kept, and the foreground
   * becomes the theme text color.
   */
  @NotNull
  private static JLabel createScaledLabel(double scale, @NotNull String text)
  {
    if (text == null)
    {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }

    final JLabel label = SwingUtils.createLabel(text);
    final Font oldFont = label.getFont();
    final Font newFont = DefaultFonts.create(
      DefaultFonts.getDefaultFamily(),
      oldFont.getStyle(),
      Utils.roundToInt(oldFont.getSize() * scale));
    label.setFont(newFont);
    label.setForeground(ThemeColors.textForegroundColor.getColor());

    final JLabel _ret_ = label;
    if (_ret_ == null)
    {
      throw new IllegalStateException("Method must not return null");
    }
    return _ret_;
  }

  @NotNull
  public static JLabel createHeadingLabel(@NotNull String text)
  {
    if (text == null)
    {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    // Heading labels are 1.5 times the size of a plain created label.
    final JLabel _ret_ = createScaledLabel(1.5, text);
    if (_ret_ == null)
    {
      throw new IllegalStateException("Method must not return null");
    }
    return _ret_;
  }

  // createHeadingLabel and focusComponent under the names the report sections, trends panel and connection dialog use.
  @NotNull public static JLabel createTitleLabel(@NotNull String text) { return createHeadingLabel(text); }
  @NotNull public static JLabel createHeaderLabel(@NotNull String text) { return createHeadingLabel(text); }
  public static void requestFocus(@Nullable2 Component c) { focusComponent(c); }

  @NotNull
  public static JLabel createSmallLabel(@NotNull String text)
  {
    if (text == null)
    {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    final JLabel label = SwingUtils.createLabel(text);
    // Starts from the regular style with size step 2, where createMediumLabel uses step 1 and
    // createPlainLabel none.
    label.setFont(DefaultFonts.fromStyle(FontStyle.regular.withSizeStep(2)));
    label.setForeground(ThemeColors.textForegroundColor.getColor());

    final JLabel _ret_ = label;
    if (_ret_ == null)
    {
      throw new IllegalStateException("Method must not return null");
    }
    return _ret_;
  }

  @NotNull
  public static JLabel createMediumLabel(@NotNull String text)
  {
    if (text == null)
    {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    final JLabel label = SwingUtils.createLabel(text);
    label.setFont(DefaultFonts.fromStyle(FontStyle.regular.withSizeStep(1)));
    label.setForeground(ThemeColors.textForegroundColor.getColor());

    final JLabel _ret_ = label;
    if (_ret_ == null)
    {
      throw new IllegalStateException("Method must not return null");
    }
    return _ret_;
  }

  @NotNull
  public static JLabel createPlainLabel(@NotNull String text)
  {
    if (text == null)
    {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    final JLabel label = SwingUtils.createLabel(text);
    label.setFont(DefaultFonts.fromStyle(FontStyle.regular));
    label.setForeground(ThemeColors.textForegroundColor.getColor());

    final JLabel _ret_ = label;
    if (_ret_ == null)
    {
      throw new IllegalStateException("Method must not return null");
    }
    return _ret_;
  }

  @NotNull
  public static JLabel createCompactLabel(@NotNull String text)
  {
    if (text == null)
    {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    final JLabel label = SwingUtils.createLabel(text);
    final Font font = DefaultFonts.fromStyle(FontStyle.regular);
    // deriveFont with a float keeps fractional sizes: a 13-point regular font becomes 11.44
    // points.
    label.setFont(font.deriveFont(font.getSize() * 0.88f));
    label.setForeground(ThemeColors.textForegroundColor.getColor());

    final JLabel _ret_ = label;
    if (_ret_ == null)
    {
      throw new IllegalStateException("Method must not return null");
    }
    return _ret_;
  }

  /**
   * Traverses all sub-components of given parent, enumerates those
   * which are instaceof clazz, casts and applies predicate on the casted instance.
   * @return whether all predicates evaluated to true.
   */
  public static <T extends Component> boolean allMatch(@NotNull Component parent, @NotNull Class<T> clazz, @NotNull Predicate<T> predicate)
  {
    if (parent == null)
    {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (clazz == null)
    {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (predicate == null)
    {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }

    // The parent itself is tested before any children, so a matching root that fails ends the walk
    // at once. The walk is pre-order and the first false result is returned through every level of
    // recursion.
    if (clazz.isInstance(parent) && !predicate.test(clazz.cast(parent)))
    {
      return false;
    }

    if (parent instanceof Container)
    {
      final Container container = (Container) parent;
      for (int i = 0, n = container.getComponentCount(); i < n; i++)
      {
        final Component child = container.getComponent(i);
        if (!allMatch(child, clazz, predicate))
        {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * Traverses all sub-components of given parent
   * and accepts each component that is instanceof clazz (with casting).
   */
  public static <T extends Component> void forEachOf(@NotNull Component parent, @NotNull Class<T> clazz, @NotNull Consumer<T> acceptor)
  {
    if (parent == null)
    {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (clazz == null)
    {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (acceptor == null)
    {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }

    // The predicate always returns true, so the walk never stops early and every matching
    // component, parent included, is visited once in pre-order.
    final Predicate<T> predicate = c -> {
      acceptor.accept(c);
      return true;
    };
    allMatch(parent, clazz, predicate);
  }

  /**
   * Traverses all sub-components of given parent
   * and accepts all instances of JComponent.
   */
  public static void forEachComponent(@NotNull Component parent, @NotNull Consumer<JComponent> acceptor)
  {
    if (parent == null)
    {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (acceptor == null)
    {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }

    forEachOf(parent, JComponent.class, acceptor);
  }

  @Guarded
  public static void registerComponent(@NotNull JComponent c)
  {
    // Callers must be on the event thread. Registered components can later be disabled
    // together through disableRegistered.
    Preconditions2.assertOnEventThread();

    if (c == null)
    {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    componentRegistry.register(c);
  }

  @Guarded
  public static void disableRegistered(@NotNull JComponent parent)
  {
    Preconditions2.assertOnEventThread();

    if (parent == null)
    {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Only components previously passed to registerComponent are disabled, the parent included if
    // it was registered; others in the subtree keep their state, and nothing is enabled again
    // here.
    final Consumer<JComponent> actor = child -> {
      if (componentRegistry.contains(child))
      {
        child.setEnabled(false);
      }
    };
    forEachComponent(parent, actor);
  }

  public static void setTextAndScrollTop(final JTextComponent comp, String text)
  {
    // The caret moves to the start only for editable components.
    comp.setText(text);
    if (comp.isEditable())
    {
      comp.setCaretPosition(0);
    }
    // Posting the scroll as a later event lets it run after pending layout work from setText, so
    // it does not act on the old size.
    EventQueue.invokeLater(() -> {
      comp.scrollRectToVisible(new Rectangle(0, 0, 1, 1));
    });
  }

  public static void onTextChanged(JTextComponent textComponent, Runnable changeHandler)
  {
    // The handler runs on every insert, removal and attribute change without seeing the event, so
    // one setText may run it more than once. The listener is never removed.
    textComponent.getDocument().addDocumentListener(new DocumentListener()
    {
      public void insertUpdate(DocumentEvent e)
      {
        changeHandler.run();
      }

      public void removeUpdate(DocumentEvent e)
      {
        changeHandler.run();
      }

      public void changedUpdate(DocumentEvent e)
      {
        changeHandler.run();
      }
    });
  }

  public static void onSelectionChanged(@NotNull JComboBox<?> combo, @NotNull Runnable runnable)
  {
    if (combo == null)
    {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (runnable == null)
    {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }

    // An exception from the runnable is not thrown inside the combo's action dispatch; it is
    // wrapped in WrappingException and thrown from a new event-queue task, so the combo finishes
    // its own processing first. showError unwraps WrappingException whenever one reaches it.
    combo.addActionListener(e -> {
      try
      {
        runnable.run();
      }
      catch (Throwable t)
      {
        EventQueue.invokeLater(() -> {
          throw new WrappingException(t);
        });
      }
    });
  }

  @SuppressWarnings({"InnerClassTooDeeplyNested"})
  public static void onItemChanged(@NotNull JComboBox<?> combo, @NotNull Runnable action)
  {
    if (combo == null)
    {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (action == null)
    {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }

    // Only events that ItemChangeAdapter hands to itemChanged run the action, and the action
    // receives no event data.
    combo.addItemListener(new ItemChangeAdapter()
    {
      @Override
      protected void itemChanged(@NotNull ItemEvent e)
      {
        if (e == null)
        {
          throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        action.run();
      }
    });
  }

  public static void onToggle(@NotNull JToggleButton button, @NotNull Runnable runnable)
  {
    if (button == null)
    {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (runnable == null)
    {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }

    // Runs on every action event of the button, whether it ends up selected or not; the runnable
    // must read isSelected itself.
    button.addActionListener(e -> {
      runnable.run();
    });
  }

  public static void setMonospaced(@NotNull JTextArea area)
  {
    if (area == null)
    {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    // Only the point size comes from the look-and-feel text area font, and requireNonNull fails
    // when the look and feel defines none; the family becomes the logical monospaced font in plain
    // style.
    final Font oldFont = Preconditions2.requireNonNull(UIManager.getFont("TextArea.font"));
    final Font monoFont = new Font(Font.MONOSPACED, Font.PLAIN, oldFont.getSize());
    area.setFont(monoFont);
  }

  @SuppressWarnings({"InnerClassTooDeeplyNested"})
  @NotNull
  public static ActionButton createMenuButton(String title, final ActionGroup group)
  {
    final ActionButton button = new ActionButton(title);
    // A new ContextMenu is built on each click and opened at the button's bottom-left corner,
    // directly below it.
    button.onClick(e -> {
      final ContextMenu menu = new ContextMenu(group, button);
      menu.show(button, 0, button.getHeight());
    });

    final ActionButton _ret_ = button;
    if (_ret_ == null)
    {
      throw new IllegalStateException("Method must not return null");
    }
    return _ret_;
  }

  @NotNull
  public static JPanel createLabeledArea(@NotNull String title, @NotNull JTextArea area, @NotNull Dimension size)
  {
    if (title == null)
    {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (area == null)
    {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (size == null)
    {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }

    // The label goes above with a bottom gap of 5, then the scroll pane fills the rest; size only
    // sets the scroll pane's preferred size.
    final GridBuilder builder = new GridBuilder();
    final JLabel label = SwingUtils.createLabelFor(title, area);
    builder.add(label).bottomGap(5);
    final TitledScrollPane scroller = new TitledScrollPane(area);
    scroller.setPreferredSize(size);
    builder.addFilling(scroller);

    final JPanel _ret_ = builder.build();
    if (_ret_ == null)
    {
      throw new IllegalStateException("Method must not return null");
    }
    return _ret_;
  }

  @NotNull
  public static JPanel createLabeledField(@NotNull String title, @NotNull JComponent component, int width)
  {
    if (title == null)
    {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (component == null)
    {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }

    final GridBuilder builder = new GridBuilder();
    final JLabel label = SwingUtils.createLabelFor(title, component);
    builder.add(label).bottomGap(5);
    // Only the preferred width is replaced and the current preferred height kept, e.g. width 200
    // with a preferred height of 24 gives 200x24. Once set, the preferred size is fixed and no
    // longer follows the component's content.
    component.setPreferredSize(new Dimension(width, component.getPreferredSize().height));
    builder.addFilling(component);

    final JPanel _ret_ = builder.build();
    if (_ret_ == null)
    {
      throw new IllegalStateException("Method must not return null");
    }
    return _ret_;
  }

  @NotNull
  public static JPanel createActionPanel(@NotNull JComponent c, int gap, @NotNull ActionGroup group)
  {
    if (c == null)
    {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (group == null)
    {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }

    final JPanel p = new JPanel(new GridBagLayout());
    // The component takes all spare space (weights 1.0, fill both) with a right inset of gap; the
    // vertical button bar has zero horizontal weight, keeps its natural width and is anchored to
    // the top of its cell.
    p.add(c, new GridConstraints(0, 0, 1, 1, 1.0, 1.0, Anchor.CENTER, Fill.BOTH, new Insets(0, 0, 0, gap)));
    final ButtonBar buttonBar = new ButtonBar(group, SwingConstants.VERTICAL);
    p.add(buttonBar, new GridConstraints(1, 0, 1, 1, 0.0, 1.0, Anchor.NORTH, Fill.NONE));

    final JPanel _ret_ = p;
    if (_ret_ == null)
    {
      throw new IllegalStateException("Method must not return null");
    }
    return _ret_;
  }

  public static void selectInTabs(JComponent jc)
  {
    // Climbs every ancestor and selects at each TabPanel2 level, so nested tab panels all end up
    // showing the path down to jc.
    Component c = jc;
    while (c != null)
    {
      final Container parent = c.getParent();
      if (parent instanceof TabPanel2)
      {
        ((TabPanel2) parent).setSelectedComponent(c);
      }
      c = parent;
    }
  }

  @NotNull
  public static Kernel createGaussianKernel(float radius, boolean horizontal)
  {
    // Length is 2*ceil(radius)+1 and sigma is radius/3. Each weight is a Gaussian of the squared
    // distance, zero beyond radius, and all are divided by their total so they sum to 1 and the
    // constant divisor sigmaPi2 cancels out. Example: radius 1.5 gives 5 entries; the outer two
    // (distance squared 4 > 2.25) are 0, sigma22 is 0.5, and the inner weights 1 and about 0.135
    // become about 0.787 and 0.106 after normalizing.
    final int radiusInt = (int) Math.ceil(radius);
    final int rows = radiusInt * 2 + 1;
    final float[] matrix = new float[rows];
    final float sigma = radius / 3;
    final float sigma22 = 2 * sigma * sigma;
    final float sigmaPi2 = (float) Math.sqrt(6.2831855F * sigma);
    final float radius2 = radius * radius;
    float total = 0;
    int index = 0;
    for (int row = -radiusInt; row <= radiusInt; row++)
    {
      final float distance2 = row * row;
      if (distance2 > radius2)
      {
        matrix[index] = 0;
      }
      else
      {
        matrix[index] = (float) Math.exp(-distance2 / sigma22) / sigmaPi2;
      }
      total += matrix[index];
      index++;
    }
    for (int i = 0; i < rows; i++)
    {
      matrix[i] /= total;
    }
    // A horizontal kernel is rows wide and 1 high, a vertical one 1 wide and rows high.
    return horizontal ? new Kernel(rows, 1, matrix) : new Kernel(1, rows, matrix);
  }

  public static void selectRowAndScroll(@NotNull com.alvero.ae.tree.ActionGroup<?> tree, int i)
  {
    if (tree == null)
    {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    // Negative indices are ignored entirely, including the scroll.
    if (i < 0)
    {
      return;
    }

    if (i < tree.getRowCount())
    {
      tree.selectRow(i);
    }
    else
    {
      // An index equal to the row count selects the row before it, so with 5 rows i = 5 selects
      // row 4. Larger indices leave the selection as it is but still scroll to the current lead.
      if (i == tree.getRowCount() && i > 0)
      {
        tree.selectRow(i - 1);
      }
    }

    scrollToLeadSelection(tree);
  }

  /**
   * Keeps as many leading characters as fit after reserving the ellipsis width, adding charWidth
   * one character at a time. Example with 7-pixel characters, a 21-pixel ellipsis and maxWidth 50:
   * widths run 28, 35, 42, 49 and the fifth would reach 56, so "abcdefghij" becomes "abcd...". Too
   * little room even for the ellipsis returns "", and a string that already fits is returned
   * unchanged.
   */
  @NotNull
  public static String truncateEnd(@NotNull String s, int maxWidth, @NotNull FontMetrics fm)
  {
    if (s == null)
    {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (fm == null)
    {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }

    if (fm.stringWidth(s) > maxWidth)
    {
      final int ellipsisWidth = fm.stringWidth(ellipsis);
      if (maxWidth < ellipsisWidth)
      {
        return "";
      }
      int width = ellipsisWidth;

      final int n = s.length();
      final StringBuilder v = new StringBuilder(n);
      for (int i = 0; i < n; i++)
      {
        final char ch = s.charAt(i);
        final int chWidth = fm.charWidth(ch);
        width += chWidth;
        if (width > maxWidth)
        {
          break;
        }
        v.append(ch);
      }
      v.append(ellipsis);
      final String _ret_ = v.toString();
      if (_ret_ != null)
      {
        return _ret_;
      }
    }
    else
    {
      if (s != null)
      {
        return s;
      }
    }

    throw new IllegalStateException("Method must not return null");
  }

  /**
   * Takes characters alternately from the front and the back until the next one would pass
   * maxWidth, then joins front, ellipsis and back. Example with 7-pixel characters, a 21-pixel
   * ellipsis and maxWidth 60: a, j, b, i, c fit for 56 pixels and h would reach 63, so
   * "abcdefghij" becomes "abc...ij". The same "" and unchanged-string cases apply as in
   * truncateEnd.
   */
  @NotNull
  public static String truncateMiddle(@NotNull String s, int maxWidth, @NotNull FontMetrics fm)
  {
    if (s == null)
    {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (fm == null)
    {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }

    if (fm.stringWidth(s) > maxWidth)
    {
      final int ellipsisWidth = fm.stringWidth(ellipsis);
      if (maxWidth < ellipsisWidth)
      {
        return "";
      }
      int width = ellipsisWidth;

      final int n = s.length();
      final StringBuilder start = new StringBuilder(n);
      // Back characters are collected from the end inwards and are appended in reverse below so
      // they come out in their original order.
      final StringBuilder end = new StringBuilder(n >> 2); // only some chars will end here
      // The i < j condition keeps the two ends from meeting, so no character is taken twice.
      for (int i = 0, j = n - 1; i < j; )
      {
        final char ch1 = s.charAt(i);
        final int chWidth1 = fm.charWidth(ch1);
        width += chWidth1;
        if (width > maxWidth)
        {
          break;
        }
        start.append(ch1);
        i++;
        if (i >= j)
        {
          break;
        }

        final char ch2 = s.charAt(j);
        final int chWidth2 = fm.charWidth(ch2);
        width += chWidth2;
        if (width > maxWidth)
        {
          break;
        }
        end.append(ch2);
        j--;
      }
      start.append(ellipsis);
      for (int i = end.length() - 1; i >= 0; i--)
      {
        final char c = end.charAt(i);
        start.append(c);
      }
      final String _ret_ = start.toString();
      if (_ret_ != null)
      {
        return _ret_;
      }
    }
    else
    {
      if (s != null)
      {
        return s;
      }
    }

    throw new IllegalStateException("Method must not return null");
  }

  /**
   * Collects characters from the end backwards, appends the ellipsis, then reverses the whole
   * buffer. Example with 7-pixel characters, a 21-pixel ellipsis and maxWidth 50: j, i, h, g fit
   * and f would reach 56, giving "...ghij".
   */
  @NotNull
  public static String truncateStart(@NotNull String s, int maxWidth, @NotNull FontMetrics fm)
  {
    if (s == null)
    {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (fm == null)
    {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }

    if (fm.stringWidth(s) > maxWidth)
    {
      final int ellipsisWidth = fm.stringWidth(ellipsis);
      if (maxWidth < ellipsisWidth)
      {
        return "";
      }
      int width = ellipsisWidth;

      final int n = s.length();
      final StringBuilder v = new StringBuilder(n);
      for (int i = n - 1; i >= 0; i--)
      {
        final char ch = s.charAt(i);
        final int chWidth = fm.charWidth(ch);
        width += chWidth;
        if (width > maxWidth)
        {
          break;
        }
        v.append(ch);
      }
      v.append(ellipsis);
      v.reverse();
      final String _ret_ = v.toString();
      if (_ret_ != null)
      {
        return _ret_;
      }
    }
    else
    {
      if (s != null)
      {
        return s;
      }
    }

    throw new IllegalStateException("Method must not return null");
  }

  @NotNull
  public static JPanel createBorderedPanel(@NotNull LayoutManager layout, @NotNull Border border)
  {
    if (layout == null)
    {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (border == null)
    {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }

    final JPanel p = new JPanel(layout);
    p.setBorder(border);

    final JPanel _ret_ = p;
    if (_ret_ == null)
    {
      throw new IllegalStateException("Method must not return null");
    }
    return _ret_;
  }

  /**
   * Tests c itself first, then each parent up to the root, returning the first component the
   * predicate accepts or null.
   */
  @Nullable2
  public static Component findAncestor(@NotNull Predicate<Component> predicate, @Nullable2 Component c)
  {
    if (predicate == null)
    {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    if (c == null)
    {
      return null;
    }

    Component curr = c;
    do
    {
      if (predicate.test(curr))
      {
        return curr;
      }
      curr = curr.getParent();
    }
    while (curr != null);

    return null;
  }

  @Nullable2
  public static <T extends JComponent> T findAncestorOfType(@NotNull Class<T> type, @Nullable2 Component c)
  {
    if (type == null)
    {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    if (c == null)
    {
      return null;
    }

    // The predicate stores a match and returns false, which makes allMatch stop at the first
    // instance of type in a pre-order walk of c and its descendants, c itself tested first. The
    // method returns what the holder then contains; when nothing matches, set is never called.
    final TimerHolder<T> holder = new TimerHolder<>();
    final Predicate<T> predicate = stub -> {
      holder.set(stub);
      return false;
    };
    allMatch(c, type, predicate); // traverse c and all its sub-components
    return holder.get();
  }

  public static void enableEvents(@NotNull Component c, long mask)
  {
    if (c == null)
    {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    try
    {
      // Component.enableEvents is protected, so it is reached by reflection; a new MethodInvoker
      // is built on every call, and any failure is rethrown wrapped in a RuntimeException.
      final MethodInvoker mi = new MethodInvoker(Component.class, "enableEvents", Long.TYPE);
      mi.invoke(c, mask);
    }
    catch (Throwable t)
    {
      throw new RuntimeException(t);
    }
  }

  public static void validateIfInvalid(@NotNull JComponent component)
  {
    if (component == null)
    {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    if (component.isValid())
    {
      return;
    }
    // The nearest validate root at or above the component, the component itself included, is
    // validated; when the chain has none, nothing happens.
    final Container validateRoot = (Container) findAncestor(c -> c instanceof Container && ((Container) c).isValidateRoot(), component);
    if (validateRoot != null)
    {
      validateRoot.validate();
    }
  }

  public static void addCheckGroup(@NotNull GridBuilder builder, @Nullable2 JToggleButton button, @NotNull String... descs)
  {
    if (builder == null)
    {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (descs == null)
    {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }

    final int indent;
    // The indent lines the descriptions up with the button's text by using the check box or radio
    // button text offset; any other button type, or null, gets no indent.
    if (button instanceof JCheckBox)
    {
      indent = SwingUtils.getCheckBoxTextOffset((JCheckBox) button);
    }
    else
    {
      if (button instanceof JRadioButton)
      {
        indent = SwingUtils.getRadioButtonTextOffset((JRadioButton) button);
      }
      else
      {
        indent = 0;
      }
    }

    addButtonsWithGap(builder, indent, DpiScale.scale(0.3), descs);
  }

  public static void addButtons(@NotNull GridBuilder builder, int indent, @NotNull String... descs)
  {
    if (builder == null)
    {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (descs == null)
    {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }

    // Uses the same DPI-scaled top gap as addCheckGroup, with the caller supplying the indent
    // directly.
    addButtonsWithGap(builder, indent, DpiScale.scale(0.3), descs);
  }

  public static void addButtonsWithGap(@NotNull GridBuilder builder, int indent, int gap, @NotNull String... descs)
  {
    if (builder == null)
    {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (descs == null)
    {
      throw new IllegalArgumentException("Parameter 4 must not be null");
    }

    // Each description becomes its own text label row; only the first row gets the top gap, and
    // every row gets the same left indent. An empty descs array adds nothing.
    for (int i = 0; i < descs.length; i++)
    {
      final JComponent label = createTextLabel(descs[i]);
      builder.add(label).topGap(i == 0 ? gap : 0).leftIndent(indent);
    }
  }

  @NotNull
  public static JComponent createTextLabel(@NotNull String text)
  {
    if (text == null)
    {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    // The text is shown in plain style with the hint font inside a ClickableHoverPanel.
    final ClickableHoverPanel panel = new ClickableHoverPanel();
    panel.setFont(DefaultFonts.getHintFont());
    panel.setContent(text, TextStyle.plain);

    final ClickableHoverPanel _ret_ = panel;
    if (_ret_ == null)
    {
      throw new IllegalStateException("Method must not return null");
    }
    return _ret_;
  }
}
