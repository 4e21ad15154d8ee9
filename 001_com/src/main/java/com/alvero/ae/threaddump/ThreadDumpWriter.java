package com.alvero.ae.threaddump;

import com.alvero.annotations.NotNull;
import com.alvero.ui.IconSet;

import java.util.List;

/**
 * Plain text of thread stacks, for the clipboard: one line per thread and per frame, each as the
 * thread view's renderer writes it in JVM frame mode. Frames are indented by a tab, and each
 * thread ends with an empty line.
 */
public final class ThreadDumpWriter {
  @NotNull private final StackFrameRenderer renderer;
  @NotNull private final StringBuilder text = new StringBuilder();

  public ThreadDumpWriter(@NotNull IconSet icons) {
    // One renderer is reused for every line, so its text is read right after each renderNode.
    this.renderer = StackFrameRenderer.create(icons).setMode(FrameMode.JVM);
  }

  /**
   * The thread's line, then its frames (the thread node's children).
   */
  public void appendThread(@NotNull ThreadItem thread) {
    appendLine(thread);
    // Only the direct children are written; frames nested under a frame are not.
    appendFrames(thread.getChildren());
    text.append('\n');
  }

  public void appendFrames(@NotNull List<? extends StackFrame> frames) {
    // Also usable without a thread line: each frame still gets its tab, but no blank line follows.
    for (StackFrame frame : frames) {
      text.append('\t');
      appendLine(frame);
    }
  }

  @NotNull
  public String toText() {
    // Text accumulates; each call returns everything appended so far.
    return text.toString();
  }

  private void appendLine(@NotNull StackFrame node) {
    renderer.renderNode(node);
    text.append(renderer.getText()).append('\n');
  }
}
