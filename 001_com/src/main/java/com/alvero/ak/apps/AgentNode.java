/*
 * Shows one profiler agent as a leaf under a TargetNode in the applications tree, and connects to
 * it when the node is activated. describe draws a coloured icon and the agent name. While the cell
 * is being edited, describe also builds a multi-line report of load state, port, command line and
 * architecture. Activation goes through checkNotProfilerUi and then parent.connect, with an
 * optional options string that comes from the attach dialog. An agent in the same process whose
 * host id matches natively is treated as this UI instance; it is labelled differently and is never
 * connected to.
 */
package com.alvero.ak.apps;

import com.alvero.Natives;
import com.alvero.attach.AgentInfo;
import com.alvero.ui.ColorSwatch;
import com.alvero.ui.Dimens;
import com.alvero.ui.ReportBuilder;
import com.alvero.ui.Row;
import com.alvero.ui.Style;
import com.alvero.ui.SwingUtils;
import com.alvero.ak.action.ActionGroup;
import com.alvero.ak.action.MenuAction;
import com.alvero.laf.metal.Theme;
import com.alvero.ui.context.ActionContext;
import com.alvero.ak.table.CellState;
import com.alvero.ak.table.DataView;
import com.alvero.ak.toolbar.AgentOptionsPanel;
import com.alvero.util2.BooleanFlag;
import com.alvero.util2.Checks;
import com.alvero.util2.FileAccessException;
import com.alvero.support.StringUtils;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Icon;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AgentNode extends Node {
    /**
     * getIcon picks the green swatch when the agent is loaded and the orange one otherwise; both
     * swatches are shared by every node.
     */
    private static final @NotNull ColorSwatch ICON_LOADED = new ColorSwatch(Theme.greenFocus), ICON_NOT_LOADED = new ColorSwatch(Theme.orangeFocus);
    private final @NotNull AgentInfo agent;
    /**
     * Holds the result of the native host-id match. It stays null until isProfilerUi first reaches
     * computeProfilerUi, which happens only for an agent whose pid equals LocalApplications.pid,
     * and is then reused.
     */
    private @Nullable Boolean profilerUiCache;
    public final @NotNull TargetNode parent;

    public AgentNode(@NotNull AgentInfo agent, @NotNull TargetNode host) {
        this.agent = agent;
        this.parent = host;
    }

    @Override
    @NotNull
    String getId() {
        // The parent id and the agent key are joined with a slash, so parent "h1" and key "k" give
        // "h1/k"; ViewState uses this id as the element identity.
        return parent.getId() + "/" + this.agent.getKey();
    }

    public @NotNull AgentInfo getAgent() {
        return agent;
    }

    @Override
    void onActivate(@Nullable String argument) {
        // The self-check runs before connect, so the running UI never connects to itself; a match
        // throws FileAccessException instead.
        checkNotProfilerUi();
        // A null argument connects with default options; attach passes the options string chosen
        // in the dialog.
        parent.connect(agent, argument);
    }

    @Override
    @NotNull Node [] createChildren(@NotNull ViewState st) {
        return NO_CHILDREN;
    }

    @Override
    void describe(@NotNull CellState<? extends Node> state, @NotNull Row r) {
        final Icon icon = getIcon(agent);
        r.appendIcon(icon);
        r.appendGap(Dimens.SPACING_XS);
        // For this UI instance a fixed label with a muted suffix replaces the agent name.
        if (isProfilerUi()) {
            r.appendText("Acme Analyzer");
            r.append(" this instance", Style.MUTED_TEXT);
        } else {
            r.append(agent.getName(), Style.ACCENT_TEXT);
        }
        // The report is built only for a cell in editing state and is handed back through
        // state.editorValue.
        if (state.editing) {
            ReportBuilder rb = new ReportBuilder();

            // The lines use the tooltip foreground colour at style flag 0.
            final Color color = UIManager.getColor("ToolTip.foreground");
            final Style muted = new Style(color, 0);
            boolean loaded = agent.isAgentLoaded();
            {
                Row ir = new Row();
                rb.addComponentLine(ir);
                ir.appendIcon(icon)
                    .appendText(" ")
                    .append(loaded ? "Profiler agent loaded" : "Profiler agent not loaded. Click to attach.", muted);
            }

            // The port line appears only for a loaded agent whose parent is not a BrokerNode.
            if (loaded && !(this.parent instanceof BrokerNode)) {
                Row ir = new Row();
                rb.addComponentLine(ir);
                ir.append("Agent port: " + agent.getAgentPort(), muted);
            }

            {
                Row ir = new Row();
                rb.addComponentLine(ir);
                ir.append("Command line: ", muted);
                // Newlines become spaces so the command line fits on one row. An empty result
                // shows "n/a", and the text is cut in the middle to a scaled width of 50, measured
                // with the report's own font metrics.
                String formatted = StringUtils.replace(agent.getCommandLine(), "\n", " ");
                ir.append(SwingUtils.truncateMiddle(formatted.isEmpty() ? "n/a" : formatted, Dimens.scaled(50), rb.getFontMetrics(rb.getFont())), muted);
            }

            {
                Row ir = new Row();
                rb.addComponentLine(ir);
                ir.append("Architecture: ", muted);
                ir.append(agent.architecture, muted);
            }

            state.editorValue = rb;
        }
    }

    private static @NotNull Icon getIcon(@NotNull AgentInfo agent) {
        return agent.isAgentLoaded() ? ICON_LOADED : ICON_NOT_LOADED;
    }

    @Override
    public int compareByName(@NotNull Node node) {
        if (!(node instanceof AgentNode)) {
            // Comparing against any other node type fails through Checks.fail; names are compared
            // ignoring case.
            Checks.fail();
        }
        return agent.getName().compareToIgnoreCase(((AgentNode)node).agent.getName());
    }

    @Override
    void addActions(@NotNull ActionGroup group) {
        group.add(new ConnectAction());
        // Connect is always offered, but the attach-with-options entry is offered only while no
        // agent is loaded.
        if (!agent.isAgentLoaded()) {
            group.add(new AttachAction());
        }

    }

    @Override
    public void addFooter(@NotNull DataView<Node> view) {
        attach();
    }

    private void attach() {
        // Returns without action when the agent is already loaded or the dialog is dismissed;
        // otherwise the dialog's options string is passed to onActivate.
        if (agent.isAgentLoaded()) {
            return;
        }
        AgentOptionsPanel options = new AgentOptionsPanel();
        if (!options.createDialog("Attach to Application").showAndGet()) {
            return;
        }
        onActivate(options.getAgentOptions());
    }

    public int getPort(@Nullable BooleanFlag flag) {
        if (flag != null) {
            // The flag records whether the port is zero or above; the raw port is returned either
            // way.
            flag.set(agent.getPort() >= 0);
        }

        return agent.getPort();
    }

    private boolean isProfilerUi() {
        // The cheap pid test comes first, so the native host-id match runs only for agents in this
        // process.
        return agent.getPid() == LocalApplications.pid &&
            computeProfilerUi();
    }

    private boolean computeProfilerUi() {
        if (profilerUiCache != null) {
            return profilerUiCache;
        } else {
            // The assignment both caches the match and returns it.
            return profilerUiCache = Natives.matchHostId(agent.getHostId(), true);
        }
    }

    private void checkNotProfilerUi() {
        if (isProfilerUi()) {
            throw new FileAccessException("Cannot profile the profiler UI instance itself.\n\nTo profile the profiler UI, launch yet another instance.");
        }
    }

    private final class AttachAction extends MenuAction {

        public AttachAction() {
            setText("Attach with Custom Options and Connect...");
            // Shift+Enter triggers attach with custom options.
            setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.SHIFT_DOWN_MASK));
        }

        @Override
        public void performAction(@NotNull ActionContext ctx) {
            AgentNode.this.attach();
        }

        @Override
        public void beforeAction(@NotNull ActionContext ctx) {
            // Enabled state is re-read before each action, because the agent may have loaded since
            // the menu was built.
            setEnabled(!agent.isAgentLoaded());
        }
    }

    private final class ConnectAction extends MenuAction {
        public ConnectAction() {
            // Plain Enter triggers connect.
            setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
        }

        @Override
        public void performAction(@NotNull ActionContext ctx) {
            AgentNode.this.onActivate(null);
        }

        @Override
        public void beforeAction(@NotNull ActionContext ctx) {
            AgentInfo agent = getAgent();
            // Connect is always enabled; only its label changes with the agent's load state.
            setEnabled(true);
            if (agent.isAgentLoaded()) {
                setText("Connect");
            } else {
                setText("Attach and Connect");
            }
        }
    }
}
