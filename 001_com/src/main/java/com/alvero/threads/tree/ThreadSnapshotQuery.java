/*
 * Builds the name-column label of the threads tree in one reusable StateLabel. render clears it
 * and then dispatches on node type: a thread gets its icon, name and matcher; a stack frame gets
 * its icon, class and method name, an optional IDE link, a location and recursion markers; a
 * stack-unavailable node gets its message. The frame name style and the open-in-IDE consumer are
 * set through chained setters. getText returns the plain text of whatever was rendered last.
 */
package com.alvero.threads.tree;

import static com.alvero.ui.Dimens.BASE_FONT;
import static com.alvero.ui.Style.ACCENT_TEXT;
import static com.alvero.ui.Style.BOLD_TEXT;
import static com.alvero.ui.Style.MUTED_TEXT;
import static com.alvero.ui.Style.PLAIN_TEXT;

import com.alvero.graph.Method;
import com.alvero.graph.ProfilingContext;
import com.alvero.alloc.RootSignature;
import com.alvero.reference.ClassRef;
import com.alvero.ui.IconSet;
import com.alvero.ui.StateLabel;
import com.alvero.ak.tooltip.ComponentDecorator;
import com.alvero.tree.model.CellRenderer;
import com.alvero.tree.model.CellValue;
import com.alvero.util2.ArrayUtils;
import com.alvero.support.StringUtils;
import com.alvero.util2.UnsupportedOsException;

import java.util.function.Consumer;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ThreadSnapshotQuery implements CellRenderer<@NotNull TreeNode> {
    public static @NotNull ThreadSnapshotQuery create(@NotNull IconSet ic) {
        return new ThreadSnapshotQuery(ic);
    }

    private final @NotNull StateLabel text;
    private final @NotNull IconSet icons;
    /**
     * Controls how renderFrame prints a non-internal method after its name. YK appends the
     * signature text and JVM appends a short location in parentheses; any other value throws
     * UnsupportedOsException.
     */
    private @NotNull ThreadOrigin frameNameStyle = ThreadOrigin.YK;
    private @Nullable RootSignature[] recursiveCalls;
    /**
     * While this is null, method names are drawn as plain text with no click action or link.
     */
    private @Nullable Consumer<ThreadFrameEntry> openInIde;

    private ThreadSnapshotQuery(@NotNull IconSet ic) {
        this.text = new StateLabel();
        this.icons = ic;
        ComponentDecorator.getInstance().setInitialDelay(text, 0);
    }

    @Override
    public void onReset() {
        text.reset();
    }

    public @NotNull ThreadSnapshotQuery setFrameNameStyle(@NotNull ThreadOrigin frameNameStyle) {
        this.frameNameStyle = frameNameStyle;
        return this;
    }

    public @NotNull ThreadSnapshotQuery setOpenInIde(@NotNull Consumer<ThreadFrameEntry> openInIde) {
        this.openInIde = openInIde;
        return this;
    }

    /**
     * Returns the text left by the last render call, so a caller can render a node and read the
     * result without displaying the label.
     */
    public @NotNull String getText() {
        return text.getText();
    }

    @Override
    public @NotNull JComponent render(@NotNull CellValue<@NotNull TreeNode> cellValue) {
        @NotNull TreeNode elem = cellValue.getElement();
        render(elem);
        return text;
    }

    /**
     * The reset comes first because every call shares the same label. Nodes other than the three
     * handled kinds raise UnsupportedOsException.
     */
    public void render(@NotNull TreeNode userValue) {
        text.reset();
        if (userValue instanceof ThreadNode threadNode) {
            renderThread(threadNode);
        } else if (userValue instanceof ThreadFrameEntry frameEntry) {
            renderFrame(frameEntry);
        } else if (userValue instanceof StackUnavailableNode other) {
            renderOther(other);
        } else {
            throw new UnsupportedOsException(userValue);
        }
    }

    private void renderThread(@NotNull ThreadNode threadNode) {
        Icon icon;
        // A selected node gets the out-of-memory icon whatever its daemon flag. ThreadsPanel2 sets
        // this flag from the sample's out-of-memory check.
        if (threadNode.isSelected()) {
            icon = icons.outOfMemoryLabel;
        } else {
            icon = threadNode.getThread().daemon
                    ? icons.daemonThreadLabel
                    : icons.threadLabel;
        }
        text.append(icon);
        text.append(BASE_FONT);
        text.appendText(threadNode.getName());
        var matcher = threadNode.getMatcher();
        text.append(matcher);
    }

    private void renderFrame(@NotNull ThreadFrameEntry tfe) {
        Icon icon = tfe.isBlocked() ? icons.filteredMethodLabel : icons.nonFilteredMethodLabel;
        text.append(icon);
        text.append(BASE_FONT);

        ProfilingContext threadInfo = tfe.getThreadInfo();
        int frameIdx = tfe.getFrame();
        Method method = threadInfo.getMethod(frameIdx);
        // A frame index with no method yields a fixed placeholder, and none of the location,
        // recursion or count suffixes follow.
        if (method == null) {
            text.appendText("<no method is available>");
            return;
        }

        // Non-Java methods print their own name and stop, skipping the class prefix, the link, the
        // location and all suffixes.
        if (method.isNonJava()) {
            method.appendName(text);
            return;
        }

        boolean simple = true;
        ClassRef cracker = method.getClassName();
        String className = cracker.getSimpleName();
        // An empty simple name adds no prefix. className is then reused for the fully qualified
        // form in the linked name.
        if (!className.isEmpty()) {
            text.appendText(className).appendText(".");
        }
        className = cracker.toJavaName();

        //Method name with link
        if (method.internal) {
            // Internal methods show only the bare name and skip the style switch, so simple stays
            // true and the full location is appended below.
            text.appendText(method.getName());
        } else {
            StringBuilder name = new StringBuilder();
            name.append(className).append(".").append(method.getName());
            // With an IDE consumer, the name is drawn in the accent style and becomes clickable,
            // followed by an "Open in IDE" link. A click calls openInIde with this frame.
            if (openInIde != null) {
                text.append(name.toString(), ACCENT_TEXT);
                text.addClickAction(() -> openInIde(tfe));
                text.appendLink("Open in IDE");
            } else {
                text.appendText(name.toString());
            }

            switch (frameNameStyle) {
                case JVM -> {
                    text.appendText("(");
                    method.appendLocationSimple(text, tfe.getState(), PLAIN_TEXT);
                    text.appendText(")");
                    text.append(BASE_FONT);
                    // JVM style already printed the location inside the parentheses, so clearing
                    // simple keeps appendLocation from adding it again.
                    simple = false;
                }
                case YK -> text.appendText(method.getSignature().asText());
                default -> throw new UnsupportedOsException(frameNameStyle);
            }
        }
        if (simple) {
            method.appendLocation(text, tfe.getState(), MUTED_TEXT, BASE_FONT, BASE_FONT);
        }

        @Nullable int[] lockIds = tfe.getLockIds();
        // Each RootSignature whose depth equals the frame index, or appears in lockIds, is a
        // match. The first match with a non-empty name starts a "<--- " marker and later ones are
        // joined with ", ". For example, names a then b produce "<---  'a',  'b'".
        if (recursiveCalls != null) {
            boolean prependComma = false;
            boolean here = false;
            for (RootSignature c : recursiveCalls) {
                if (!(frameIdx == c.depth || (lockIds != null && ArrayUtils.indexOf(lockIds, c.depth) != -1))) {
                    continue;
                }
                here = true;
                String root = c.resolveName(threadInfo.getState());
                if (!StringUtils.isEmpty(root)) {
                    StringBuilder sb = new StringBuilder();
                    if (prependComma) {
                        sb.append(", ");
                    } else {
                        sb.append("<--- ");
                        prependComma = true;
                    }
                    sb.append(" '").append(root).append("'");
                    // This local variable named text shadows the label field, which is why the
                    // label is reached as this.text.
                    String text = sb.toString();
                    this.text.append(text, BOLD_TEXT);
                }
            }
            // If every match resolved to an empty name, the frame is still marked, with " <---
            // Here".
            if (!prependComma && here) {
                this.text.append(" <--- Here", BOLD_TEXT);
            }
        }

        if (lockIds != null) {
            // The count is the lock id array length plus one, so three ids print " <4 recursive
            // calls>".
            int count = lockIds.length + 1;
            this.text.append(" <" + count + " recursive calls>", MUTED_TEXT);
        }
    }

    private void renderOther(@NotNull StackUnavailableNode other) {
        var message = other.getMessage();
        message.appendTo(text);
    }

    private void openInIde(@NotNull ThreadFrameEntry frame) {
        // The field is read when the click happens, so the consumer set at that moment is the one
        // used. A null consumer is skipped.
        Consumer<ThreadFrameEntry> action = openInIde;
        if (action != null) {
            action.accept(frame);
        }
    }
}
