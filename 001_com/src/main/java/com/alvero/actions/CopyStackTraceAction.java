/*
 * Copies the stack trace that leads to the selected call frame of the current thread snapshot as
 * text. prepare enables the action only when a non-root frame is selected. perform rebuilds the
 * frames from the thread's state by the frame's index, formats them with the session's settings
 * and puts the text on the clipboard.
 */
package com.alvero.actions;

import com.alvero.ui.SwingUtils2;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ae.context.ContextQueries;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ae.threaddump.ThreadDumpWriter;
import com.alvero.ae.threaddump.ThreadStackBuilder;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.CallFrame;
import com.alvero.snapshot.Database;

import java.util.List;

public class CopyStackTraceAction extends AppAction {
    @NotNull private final ServiceComponent session;

    public CopyStackTraceAction(@NotNull ServiceComponent session) {
        this.session = session;

        setName("Copy Stack Trace");
        setDescription("Copy stack trace");
    }

    @Nullable2
    protected CallFrame getSelectedNode(@NotNull ActionContext ctx) {
        // The selection comes from the action context, and null means no frame is selected:
        // perform then does nothing and prepare disables the action.
        return ctx.get(MenuKeys.selection);
    }

    @Override
    public void perform(@NotNull ActionContext ctx) {
        CallFrame node = getSelectedNode(ctx);
        if (node == null) return;

        Database db = ContextQueries.requireThread(ctx);
        ThreadStackBuilder b = ThreadStackBuilder.of(db.getState());
        // Only the selected frame's index is passed, so the trace is derived from the database
        // state alone.
        List stack = b.buildStackTrace(null, node.getIndex(), null);

        ThreadDumpWriter out = new ThreadDumpWriter(session.getSettings());
        out.appendFrames(stack);
        SwingUtils2.copyToClipboard(out.toText());
    }

    @Override
    public void prepare(@NotNull ActionContext ctx) {
        CallFrame node = getSelectedNode(ctx);
        // A selected frame is not enough, because a root index still leaves the action disabled.
        setEnabled(node != null && CallFrame.isNonRootIndex(node.getIndex()));
    }
}
