/*
 * Static helpers that write a thread's header into an IconTarget: first an icon, then the thread
 * name, then the muted group and native-ID parts. Each of those parts comes after a separator gap
 * and is written only when it has a value.
 */
package com.alvero.ui;

import com.alvero.graph.ThreadRecord;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class ObjectDetails {

    public static final boolean ENABLED = true;

    /**
     * Zero means no native ID and gives an empty string; for example, 1234 gives "1234".
     */
    public static @NotNull String formatNativeId(@NotNull ThreadRecord thread) {
        return thread.nativeId != 0 ? Long.toString(thread.nativeId) : "";
    }

    public static void appendHeaderWithIcons(
            @NotNull ThreadRecord thread, @NotNull IconTarget target, @NotNull IconSet iconSet) {
        // The daemon flag chooses between the two icons of the set.
        appendHeader(thread, target, thread.daemon ? iconSet.daemonThreadIcon : iconSet.threadIcon);
    }

    public static void appendHeader(
            @NotNull ThreadRecord thread, @NotNull IconTarget target, @NotNull Icon icon) {
        target.setIcon(icon);
        target.appendGap(Dimens.ICON_GAP);
        target.appendText(thread.getName());

        String groupName = thread.getGroupName();
        // An empty group name adds nothing, not even the gap.
        if (!groupName.isEmpty()) {
            target.appendGap(Dimens.SEPARATOR_GAP);

            target.append("Group: '", Style.MUTED_TEXT);
            target.append(groupName, Style.MUTED_TEXT);
            target.append("'", Style.MUTED_TEXT);
        }

        appendNativeId(thread, target);
    }

    public static void appendNativeId(
            @NotNull ThreadRecord thread, @NotNull IconTarget target) {
        String s = formatNativeId(thread);
        // An empty string, which comes from native ID 0, leaves the target untouched.
        if (s.isEmpty()) return;
        target.appendGap(Dimens.SEPARATOR_GAP);
        target.append("Native ID: ", Style.MUTED_TEXT);
        target.append(s, Style.MUTED_TEXT);
    }
}
