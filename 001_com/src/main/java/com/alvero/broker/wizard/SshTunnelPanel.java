/*
 * Edits the ordered chain of intermediate SSH hosts a connection passes through, plus the flag
 * that turns the tunnel on. The panel keeps its own list of ConnectionParams, which a one-column
 * table shows as numbered rows. Each host gets its own HostEditor page in a PageSwitcher, keyed by
 * that host object, and selecting a row shows that page, or a blank page when nothing is selected.
 * The Add, Remove, Up and Down actions change the list and then refresh the table. Typing in an
 * editor writes the raw text back to its host at once, while save validates every editor and
 * builds a new TunnelChain.
 */
package com.alvero.broker.wizard;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.connection.AuthParams;
import com.alvero.connection.HostInfo;
import com.alvero.connection.PasswordAuth;
import com.alvero.connection.TunnelChain;
import com.alvero.sftp.ConnectionParams;
import com.alvero.v.ssh.Config;
import com.alvero.injection.ServiceComponent;
import com.alvero.support.ArrayUtil;
import com.alvero.support.Strings;
import com.alvero.support.Utils;
import com.alvero.ui.Anchor;
import com.alvero.ui.DefaultFonts;
import com.alvero.ui.DpiScale;
import com.alvero.ui.ElementBuilder;
import com.alvero.ui.Fill;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.PageSwitcher;
import com.alvero.ui.RichText;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.SwingUtils2;
import com.alvero.ui.TextPanel;
import com.alvero.ui.TextStyle;
import com.alvero.ae.action.ActionGroup;
import com.alvero.ae.action.AppAction;
import com.alvero.ae.action.ButtonBar;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.tree.ArrayTreeModel;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.ui.tree.TreeSelectionBinder;
import com.alvero.ae.tree.TreeTableBuilder;
import com.alvero.ui.tree.TreeTablePane;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.util.LinkedList;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class SshTunnelPanel implements ConnectionPage {
    /**
     * Key of the blank page that showOptions uses when no row is selected.
     */
    private static final String NO_OPTIONS = "no-options";
    private static final int ROW_SPACING = DpiScale.scale(1.0);
    @NotNull
    private final LinkedList<ConnectionParams> hosts = new LinkedList<>();
    @NotNull
    private final com.alvero.ae.tree.ActionGroup<ConnectionParams> hostTable;
    @NotNull
    private final ServiceComponent context;
    @NotNull
    private final HostListModel hostModel;
    @NotNull
    private final JCheckBox useTunnelCheckBox;
    @NotNull
    private final JComponent panel;
    @NotNull
    private final PageSwitcher optionsPanel;

    public SshTunnelPanel(@NotNull ServiceComponent context) {
        this.context = context;
        hostModel = new HostListModel();
        hostTable = new TreeTableBuilder<ConnectionParams>()
            .setSource(hostModel).addColumn(new TreeColumn("Name", Utils.zeroComparator(),
                new ElementBuilder<ConnectionParams>() {
                    @Override
                    protected void configure(@NotNull com.alvero.ae.tree.ActionContext<? extends ConnectionParams> row) {
                        ConnectionParams host = row.value;
                        // Row numbers come from the host's position in hosts, so moving a host
                        // renumbers it. For example, the second host with user admin, host gw and
                        // port 2222 reads "#2", a gap, then "admin@gw:2222"; Strings.orDefault
                        // supplies the placeholders for the user and host.
                        append("#" + (hosts.indexOf(host) + 1));
                        appendGap(DpiScale.GAP);
                        append(Strings.orDefault(host.getAuthParams().getUser(), "<user>"));
                        append("@");
                        append(Strings.orDefault(host.getHostPort().host, "<host>"));
                        append(":" + host.getHostPort().port);
                    }
                }))
            .setName("No hosts specified")
            .setSelectable(false)
            .setBundle(context.getRegistry(), "ssh-tunnel-hosts")
            .build();
        hostTable.getHeaderComponent().setVisible(false);
        // Every selection change, including one made by select() in the actions, switches the
        // options page. A host's page must therefore be added before its row is selected.
        new TreeSelectionBinder<ConnectionParams>(hostTable) {
            @Override
            protected void onSelectionChanged(@Nullable ConnectionParams entry) {
                showOptions(entry);
            }
        };
        GridBuilder pb = new GridBuilder(1);
        GridBuilder g = new GridBuilder(1);
        useTunnelCheckBox = SwingUtils.createCheckBox("Use SSH tunnel");
        g.addStretched(useTunnelCheckBox);
        SwingUtils2.addCheckGroup(g, useTunnelCheckBox,
            new String[]{"SSH tunnel can be used if the remote host is not directly",
            "reachable from the local network."});
        pb.addCell(g.getPanel()).anchor(Anchor.NORTHWEST);
        pb.addCell(SwingUtils2.createMediumLabel("Intermediate hosts")).insets.top = DpiScale.scale(1.0);
        g = new GridBuilder(2);
        TreeTablePane hostTablePane = new TreeTablePane(hostTable);
        // With a zero preferred size the pane asks for no room of its own and takes its size from
        // the stretched cell that fills both ways.
        hostTablePane.setPreferredSize(new Dimension(0, 0));
        RichText text = new RichText();
        text.addText("Press ", TextStyle.NORMAL);
        text.addText("Add", TextStyle.EMPHASIS);
        text.addText(" to add new host", TextStyle.NORMAL);
        // This hint is the pane's empty-table text, shown while hosts is empty.
        TextPanel hint = hostTablePane.getEmptyTextPanel();
        hint.setFont(DefaultFonts.getHintFont());
        hint.setContent(text);
        g.addStretched(hostTablePane).fill(Fill.BOTH);
        ActionGroup actions = new ActionGroup(new AddAction(), new RemoveAction(),
            new UpAction(), new DownAction());
        g.addCell(new ButtonBar(actions, SwingConstants.VERTICAL)).rowSpan(1)
            .gridAnchor(11).insets.left = DpiScale.scale(1.0);
        pb.addStretched(g.getPanel()).insets.top = DpiScale.scale(1.0);
        // Sits below the table and holds the blank page plus one HostEditor page per host.
        optionsPanel = new PageSwitcher();
        optionsPanel.addPage(NO_OPTIONS, new JPanel());
        pb.addStretched(optionsPanel).padTop(ROW_SPACING);
        // An editor page is added for a fresh default host that is not put in hosts, so that host
        // appears neither in the table nor in save.
        addOptionsPanel(createDefaultHost());
        pb.addFiller().padTop(DpiScale.scale(1.5));
        panel = pb.getPanel();
    }

    @NotNull
    @Override
    public String getTitle() {
        return "SSH Tunnel";
    }

    @NotNull
    @Override
    public JComponent getComponent() {
        return panel;
    }

    @NotNull
    private ConnectionParams createDefaultHost() {
        // A blank host on port 22 with password authentication, an empty user and ArrayUtil.EMPTY
        // as the password.
        return new ConnectionParams(new HostInfo("", 22), new PasswordAuth("", ArrayUtil.EMPTY));
    }

    private void showOptions(@Nullable ConnectionParams host) {
        optionsPanel.showPage(host == null ? NO_OPTIONS : host);
    }

    private void addOptionsPanel(@NotNull ConnectionParams host) {
        HostEditor editor = new HostEditor(context, host);
        optionsPanel.addPage(host, editor);
    }

    private void removeOptionsPanel(@NotNull ConnectionParams host) {
        optionsPanel.removePage(host);
    }

    @Override
    public void load(@NotNull Config config) {
        useTunnelCheckBox.setSelected(config.isUseTunnel());
        // The pages of the previous hosts are removed before the list is cleared, because after
        // clear() nothing holds their keys to remove them by.
        for (ConnectionParams host : hosts) {
            removeOptionsPanel(host);
        }
        hosts.clear();
        TunnelChain intermediateHosts = config.getTunnelList();
        if (intermediateHosts != null) {
            for (ConnectionParams entry : intermediateHosts.getHosts()) {
                HostInfo hostPort = entry.getHostPort();
                // Each entry is rebuilt from a new HostInfo and the result of copy(). saveHost
                // changes host objects in place while the user types, so the editors work on the
                // panel's own objects instead of those inside the config's TunnelChain.
                hostPort = new HostInfo(hostPort.host, hostPort.port);
                AuthParams auth = entry.getAuthParams().copy();
                entry = new ConnectionParams(hostPort, auth);
                hosts.add(entry);
                addOptionsPanel(entry);
            }
        }
        hostTable.refresh();
        SwingUtils2.focusComponent(hostTable);
    }

    @Override
    public void save(@NotNull Config config) {
        // All editors are read into a fresh TunnelChain before the config is touched. If readHost
        // throws ValidationException for any host, neither the tunnel flag nor the list in the
        // config changes. Hosts are validated even when the checkbox is off.
        TunnelChain tl = new TunnelChain();
        for (ConnectionParams host : hosts) {
            HostEditor editor = Preconditions2.requireInstance(optionsPanel.getPage(host), HostEditor.class);
            tl.addHost(editor.readHost());
        }
        config.setUseTunnel(useTunnelCheckBox.isSelected());
        config.setTunnelList(tl);
    }

    public void removeHost(int index) {
        if (index < 0 || index >= hosts.size()) {
            return;
        }
        hostTable.selectRow(index);
        SwingUtils2.scrollToLeadSelection(hostTable);
    }

    /**
     * Gives the table a new array snapshot of hosts each time it asks for items, so refresh or
     * reset picks up changes to the list.
     */
    private final class HostListModel extends ArrayTreeModel {
        public HostListModel() {
            super(new ConnectionParams[0]);
        }

        @Override
        @NotNull
        protected Object[] getItems() {
            return getHosts();
        }

        @NotNull
        protected ConnectionParams[] getHosts() {
            return hosts.toArray(new ConnectionParams[0]);
        }

        /** A host's fields were edited: the rows are read again, so its row shows the new values. */
        void elementChanged(@NotNull ConnectionParams host) {
            reset();
        }
    }

    private final class AddAction extends AppAction {
        public AddAction() {
            setName("Add{A}");
        }

        @Override
        public void perform(@NotNull ActionContext ctx) {
            // The blank host is appended, so it becomes the last row. Its page is added before
            // refresh and select so that the selection listener finds it.
            ConnectionParams host = createDefaultHost();
            hosts.add(host);
            addOptionsPanel(host);
            hostTable.refresh();
            hostTable.select(host);
            SwingUtils2.focusComponent(hostTable);
        }
    }

    private final class RemoveAction extends AppAction {
        public RemoveAction() {
            setName("Remove{R}");
        }

        @Override
        public void perform(@NotNull ActionContext ctx) {
            // This relies on prepare having disabled the action when no row is selected.
            ConnectionParams host = hostTable.requireSelectedElement();
            hosts.remove(host);
            removeOptionsPanel(host);
            // The index is read before refresh. With hosts A, B, C and B selected at row 1, B is
            // removed and row 1 is selected again, which now holds C.
            int selIndex = hostTable.getSelectedRow();
            hostTable.refresh();
            SwingUtils2.selectRowAndScroll(hostTable, selIndex);
            SwingUtils2.focusComponent(hostTable);
        }

        @Override
        public void prepare(@NotNull ActionContext ctx) {
            setEnabled(hostTable.getSelectedElement() != null);
        }
    }

    private final class UpAction extends AppAction {
        public UpAction() {
            setName("Up{U}");
        }

        @Override
        public void perform(@NotNull ActionContext ctx) {
            ConnectionParams host = hostTable.requireSelectedElement();
            int index = hosts.indexOf(host);
            // indexOf gives 0 for the first host and -1 for one not in the list, and neither has a
            // place above it. For example, with A, B, C and B selected, B is taken from index 1
            // and put at 0, giving B, A, C.
            if (index <= 0) {
                return;
            }
            hosts.remove(index);
            hosts.add(index - 1, host);
            hostTable.refresh();
            // The host is selected again after refresh so that the selection follows it to its new
            // row.
            hostTable.select(host);
            SwingUtils2.focusComponent(hostTable);
        }

        @Override
        public void prepare(@NotNull ActionContext ctx) {
            ConnectionParams host = hostTable.getSelectedElement();
            // Uses the same bound as perform, so the button is disabled exactly when perform would
            // do nothing.
            if (host == null || hosts.indexOf(host) <= 0) {
                setEnabled(false);
                return;
            }
            setEnabled(true);
        }
    }

    private final class DownAction extends AppAction {
        public DownAction() {
            setName("Down{D}");
        }

        @Override
        public void perform(@NotNull ActionContext ctx) {
            ConnectionParams host = hostTable.requireSelectedElement();
            int index = hosts.indexOf(host);
            // The last host, at index size - 1, stays put. With three hosts, index 2 returns at
            // once, while index 0 moves to 1, giving B, A, C for A, B, C.
            if (index >= hosts.size() - 1) {
                return;
            }
            hosts.remove(index);
            hosts.add(index + 1, host);
            hostTable.refresh();
            hostTable.select(host);
            SwingUtils2.focusComponent(hostTable);
        }

        @Override
        public void prepare(@NotNull ActionContext ctx) {
            ConnectionParams host = hostTable.getSelectedElement();
            if (host == null || hosts.indexOf(host) >= hosts.size() - 1) {
                setEnabled(false);
                return;
            }
            setEnabled(true);
        }
    }

    /**
     * Editor page for one host. It is filled from that host object, and edits to its host, port
     * and user fields are written straight back into that same object.
     */
    private class HostEditor extends JPanel {
        @NotNull
        private final ConnectionParams host;
        @NotNull
        private final JTextField hostField;
        @NotNull
        private final JTextField portField;
        @NotNull
        private final AuthPanel authPanel;

        public HostEditor(@NotNull ServiceComponent context, @NotNull ConnectionParams host) {
            super(new GridBagLayout());
            this.host = host;
            GridBuilder b = new GridBuilder(1);
            b.addTitle(SwingUtils2.createMediumLabel("SSH server"));
            GridBuilder g;
            g = new GridBuilder(4);
            g.addLabel("Host: ");
            hostField = SwingUtils2.createSizedTextField(5);
            g.addStretched(hostField);
            g.addLabel("Port: ").insets.left = DpiScale.scale(1.0);
            portField = SwingUtils2.createSizedTextField(5);
            g.addCell(portField);
            b.addStretched(g.getPanel()).padTop(ROW_SPACING);
            b.addTitle(SwingUtils2.createMediumLabel("Authentication")).padTop(ROW_SPACING);
            g = new GridBuilder(1);
            authPanel = new AuthPanel(context);
            g.addStretched(authPanel.getComponent());
            b.addStretched(g.getPanel()).padTop(DpiScale.scale(1.5));
            hostField.setText(host.getHostPort().host);
            portField.setText(host.getHostPort().port);
            authPanel.setConfig(host.getAuthParams());
            // Only the host, port and user fields trigger saveHost; the other authentication
            // inputs reach the config only through readHost at save time.
            SwingUtils2.onTextChanged(hostField, this::saveHost);
            SwingUtils2.onTextChanged(portField, this::saveHost);
            SwingUtils2.onTextChanged(authPanel.userField, this::saveHost);
            add(b.getPanel(), new GridConstraints(0, 0, 1, 1, 1.0, 1.0, Anchor.NORTHWEST, Fill.HORIZONTAL));
        }

        /**
         * Stores trimmed text without validation, so a row can show incomplete values while
         * typing; the port is kept as text here, unlike readHost, which parses it. The host's own
         * AuthParams is changed in place and set back, then the model reset redraws the rows.
         */
        private void saveHost() {
            String address = SwingUtils.getTrimmedText(hostField);
            String port = SwingUtils.getTrimmedText(portField);
            String user = SwingUtils.getTrimmedText(authPanel.userField);
            host.setHostPort(new HostInfo(address, port));
            AuthParams auth = host.getAuthParams();
            auth.setUser(user);
            host.setAuthParams(auth);
            hostModel.elementChanged(host);
        }

        @NotNull
        public ConnectionParams readHost() {
            // Validation runs host first, then port, and the first bad field throws
            // ValidationException. The result is a new ConnectionParams built from the full
            // AuthPanel state, not the edited host object.
            String hostAddress = TextFieldValidators.requireHost(hostField);
            int port = TextFieldValidators.requirePort(portField);
            AuthParams auth = authPanel.buildConfig();
            return new ConnectionParams(new HostInfo(hostAddress, port), auth);
        }
    }
}
