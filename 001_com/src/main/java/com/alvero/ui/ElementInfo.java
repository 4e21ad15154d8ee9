package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.snapshot.ThreadInfo;

/**
 * A thread's header (icon, name, group, native ID) written to styled text; the same layout as
 * {@link ObjectDetails} gives the allocation views' threads.
 */
public final class ElementInfo {
  private ElementInfo() {}

  public static void describe(@NotNull ThreadInfo thread, @NotNull TextOutput output, @NotNull IconSet icons) {
    // Daemon threads get their own label icon.
    output.setIcon(thread.daemon ? icons.daemonThreadLabel : icons.threadLabel);
    output.setBorder(DpiScale.ICON_GAP);
    output.withText(thread.getName());
    String groupName = thread.getGroupName();
    // The group section, with its gap, is left out for threads with an empty group name.
    if (!groupName.isEmpty()) {
      output.setBorder(DpiScale.SEPARATOR);
      output.setText("Group: '" + groupName + "'", TextStyle.MUTED);
    }
    // The native ID follows the group, or the name when there is no group.
    describeNativeId(thread, output);
  }

  /** The thread's native ID as text, or "" when it has none (0). */
  public static @NotNull String getNativeId(@NotNull ThreadInfo thread) {
    // Example: nativeId 4312 gives "4312"; 0 gives an empty string.
    return thread.nativeId == 0 ? "" : String.valueOf(thread.nativeId);
  }

  /** Nothing is written, not even the gap, when the thread has no native ID (0). */
  public static void describeNativeId(@NotNull ThreadInfo thread, @NotNull TextOutput output) {
    if (thread.nativeId == 0) return;
    output.setBorder(DpiScale.SEPARATOR);
    output.setText("Native ID: " + thread.nativeId, TextStyle.MUTED);
  }
}
