/*
 * Renders rows of the thread stack tree into one reused hover panel. renderNode resets the panel,
 * then dispatches on the row type to draw a thread header, a Java frame or a prepared message. A
 * frame's method is looked up in the session's event table and written either with a readable
 * signature and full location (YK mode) or with a short location in parentheses (JVM mode). When
 * an IDE handler is set, the method name becomes clickable and a link passes the frame to the
 * handler. Matching monitor references and folded recursive frames are appended after the
 * location.
 */
package com.alvero.ae.threaddump;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.ae.statistics.ThreadState;
import com.alvero.config.ClassName;
import com.alvero.snapshot.MethodInfo;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.allocation.HeapReference;
import com.alvero.support.ArrayUtil;
import com.alvero.support.Strings;
import com.alvero.support.UnexpectedValueException;
import com.alvero.ui.ClickableHoverPanel;
import com.alvero.ui.DpiScale;
import com.alvero.ui.IconSet;
import com.alvero.ui.TextStyle;
import com.alvero.grid.ElementCell;
import com.alvero.grid.ElementRenderer;
import com.alvero.tooltip.TooltipManager;

import java.util.function.Consumer;

import javax.swing.Icon;
import javax.swing.JComponent;

public final class StackFrameRenderer implements ElementRenderer<StackFrame> {

  @NotNull private final ClickableHoverPanel view = new ClickableHoverPanel();
  @NotNull private final IconSet icons;
  /**
   * Defaults to YK, and each render reads the current value.
   */
  @NotNull private FrameMode mode = FrameMode.YK;
  /**
   * When null, method names render as plain text with no link or click action.
   */
  @Nullable private Consumer<JavaStackFrame> ideHandler;

  @NotNull
  public static StackFrameRenderer create(@NotNull IconSet icons) {
    return new StackFrameRenderer(icons);
  }

  private StackFrameRenderer(@NotNull IconSet icons) {
    this.icons = icons;
    // A zero delay makes the panel's tooltip appear as soon as the pointer hovers.
    TooltipManager.getInstance().setInitialDelay(this.view, 0);
  }

  @Override
  public void onDisarm() {
    this.view.reset();
  }

  @NotNull
  public StackFrameRenderer setMode(@NotNull FrameMode mode) {
    this.mode = mode;
    return this;
  }

  @NotNull
  public StackFrameRenderer setIdeHandler(@NotNull Consumer<JavaStackFrame> ideHandler) {
    this.ideHandler = ideHandler;
    return this;
  }

  /**
   * Returns the text of the last rendered row, so renderNode must be called first.
   */
  @NotNull
  public String getText() {
    String text = this.view.getText();
    if (text == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return text;
  }

  @NotNull
  @Override
  public JComponent render(@NotNull ElementCell<StackFrame> cell) {
    renderNode(cell.getValue());
    ClickableHoverPanel view = this.view;
    if (view == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return view;
  }

  public void renderNode(@NotNull StackFrame node) {
    // The panel is shared across rows, so content left from the previous row must be cleared
    // first.
    this.view.reset();
    switch (node) {
      case ThreadItem t -> renderThread(t);
      case JavaStackFrame j -> renderFrame(j);
      case MessageItem m -> renderMessage(m);
      default -> throw new UnexpectedValueException(node);
    }
  }

  private void renderThread(@NotNull ThreadItem thread) {
    Icon icon;
    if (thread.isPlaceholder()) {
      icon = this.icons.unknownThread;
    } else {
      // Placeholder threads get the unknown icon whatever their record says; otherwise the daemon
      // flag picks the icon.
      icon = thread.getLock().daemon ? this.icons.daemonThread : this.icons.userThread;
    }
    this.view.appendIcon(icon);
    this.view.appendSpace(DpiScale.SPACE);
    this.view.appendText(thread.getName());
    this.view.appendStatus(ThreadState.fromJvmState(thread.getState()).label);
  }

  private void renderFrame(@NotNull JavaStackFrame frame) {
    this.view.appendIcon(frame.isNative() ? this.icons.nativeIcon : this.icons.javaIcon);
    this.view.appendSpace(DpiScale.SPACE);
    ProfilingSession snapshot = frame.getLocation();
    int callTreeNode = frame.getFrame();
    MethodInfo method = snapshot.findEvent(callTreeNode);
    if (method == null) {
      this.view.appendText("<no method is available>");
    } else if (method.isNonJava()) {
      method.writeName(this.view);
    } else {
      ClassName cn = method.getOwner();
      String outerName = cn.getOuterName();
      if (!outerName.isEmpty()) {
        this.view.appendText(outerName).appendText(".");
      }
      String name = cn.getSimpleName();
      boolean atLeft = true;
      // Special roots show only the bare method name, with no link, signature or short location,
      // but they still get the full location below.
      if (method.isSpecialRoot) {
        this.view.appendText(method.getName());
      } else {
        String methodName = name + "." + method.getName();
        if (this.ideHandler != null) {
          this.view.appendStyled(methodName, TextStyle.METHOD);
          this.view.addClickAction(() -> openInIde(frame));
          this.view.appendLink("Open in IDE");
        } else {
          this.view.appendText(methodName);
        }
        switch (this.mode) {
          case JVM -> {
            this.view.appendText("(");
            method.writeLocationShort(this.view, frame.getLineNumber(), TextStyle.LOCATION_SHORT);
            this.view.appendText(")");
            this.view.appendSpace(DpiScale.SPACE);
            // The short location already shows the line, so the full location after the switch is
            // skipped.
            atLeft = false;
          }
          case YK -> {
            this.view.appendText(method.getSignature().toReadable());
          }
          default -> throw new UnexpectedValueException(this.mode);
        }
      }
      if (atLeft) {
        method.writeLocation(this.view, frame.getLineNumber(), TextStyle.EMPHASIS, DpiScale.SPACE, DpiScale.SPACE);
      }
      // These are frame indexes that ThreadStackBuilder folded into this frame because they repeat
      // its line number; the value is null when there are none.
      int[] recursives = frame.getLockIds();
      if (frame.getMonitors() != null) {
        boolean prefix = false;
        boolean lockHere = false;
        for (HeapReference reference : frame.getMonitors()) {
          // A monitor belongs here when its size field equals this frame's index or any folded
          // recursive index. The first match gets an arrow prefix and later matches get a comma.
          // Example: two matching monitors described as A and B produce the arrow followed by 'A',
          // then a comma and 'B'.
          if (callTreeNode == reference.size || recursives != null && ArrayUtil.indexOf(recursives, reference.size) != -1) {
            lockHere = true;
            String description = reference.describe(snapshot.getContext());
            if (!Strings.isBlank(description)) {
              StringBuilder builder = new StringBuilder();
              if (prefix) {
                builder.append(", ");
              } else {
                builder.append("← ");
                prefix = true;
              }
              builder.append(" '").append(description).append("'");
              this.view.appendStyled(builder.toString(), TextStyle.ARGUMENT);
            }
          }
        }
        // If a monitor matched but every description was blank, the frame is still marked with a
        // plain Here label.
        if (!prefix && lockHere) {
          this.view.appendText(" ← ").appendStyled("Here", TextStyle.ARGUMENT);
        }
      }
      if (recursives != null) {
        // The count includes this frame itself, so two folded indexes show as 3 recursive calls.
        int calls = recursives.length + 1;
        this.view.appendStyled(" <" + calls + " recursive calls>", TextStyle.EMPHASIS);
      }
    }
  }

  private void renderMessage(@NotNull MessageItem m) {
    m.getBuilder().writeTo(this.view);
  }

  private void openInIde(@NotNull JavaStackFrame frame) {
    // The click action reads the field when it runs, so a handler set later replaces the earlier
    // one for actions already added.
    if (this.ideHandler != null) {
      this.ideHandler.accept(frame);
    }
  }
}
