/*
 * Edits the ordered list of intermediate SSH hosts for a connection profile. A table lists the
 * hosts, and a card panel shows a HostEditorPanel bound to whichever host is selected. The hosts
 * list is the one source of rows, since HostTableModel reads it on every reload. Each host object
 * also serves as the key of its editor card, so adding or removing a host means updating the list
 * and the cards, then calling reloadItems. load rebuilds both from copies of the profile's tunnel
 * nodes, and save reads each editor back through FormValidation, so bad input surfaces as
 * ValidationException.
 */
package com.alvero.connection.wizard;

import com.alvero.remote2.Credentials;
import com.alvero.remote2.Endpoint;
import com.alvero.remote2.PasswordAuthParams;
import com.alvero.remote2.SessionGroup;
import com.alvero.remote.ConnectionProfile;
import com.alvero.sftp.ConnectionSpec;
import com.alvero.di.AppComponent2;
import com.alvero.ui.CardPanel;
import com.alvero.ui.ColumnHtmlRenderer;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.Dimens;
import com.alvero.ui.Fill;
import com.alvero.ui.FontDerivation;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.Position;
import com.alvero.ui.RichTextPanel;
import com.alvero.ui.Style;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.TextLine;
import com.alvero.ak.action.ActionGroup;
import com.alvero.ak.action.ButtonBar;
import com.alvero.ak.action.MenuAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ak.table.CellState;
import com.alvero.ak.table.Column;
import com.alvero.ak.table.DataView;
import com.alvero.ak.table.ElementTree;
import com.alvero.ak.table.SelectionWatcher;
import com.alvero.ak.table.TableScrollPane;
import com.alvero.ak.table.ViewBuilder;
import com.alvero.util2.ArrayUtils;
import com.alvero.util2.Checks;
import com.alvero.util2.Comparators;
import com.alvero.support.StringUtils;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.util.LinkedList;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SshTunnelPanel implements ConnectionPage {

    /**
     * Card key used when no row is selected; it maps to an empty JPanel.
     */
    private static final String NO_OPTIONS_CARD = "no-options";

    private final static int SPACING = Dimens.scaled(1.0);

    /**
     * Hop order: with sorting off, this is both the row order shown and the order in which nodes
     * are added to the saved SessionGroup.
     */
    @NotNull
    private final LinkedList<ConnectionSpec> hosts = new LinkedList<>();
    @NotNull
    private final DataView<ConnectionSpec> hostTable;
    @NotNull
    private final AppComponent2 context;
    /**
     * Row source for hostTable; it snapshots the hosts list each time it is asked for roots.
     */
    @NotNull
    private final HostTableModel model;

    @NotNull
    private final JCheckBox useTunnelCheckBox;

    @NotNull
    private final JComponent panel;
    // one editor card per host, keyed by the host itself
    @NotNull
    private final CardPanel optionsCards;

    public SshTunnelPanel(@NotNull AppComponent2 context) {
        this.context = context;
        this.model = new HostTableModel();

        this.hostTable = new ViewBuilder<ConnectionSpec>()
                .withModel(this.model)
                .addColumn(new Column<>("Name", Comparators.natural(), new ColumnHtmlRenderer<ConnectionSpec>() {
                    @Override
                    protected void applyConfig(
                            @NotNull CellState<? extends ConnectionSpec> cell) {
                        var item = cell.value;
                        // The row number is the host's list position plus one, so the third host
                        // shows "#3".
                        appendText("#" + (hosts.indexOf(item) + 1));
                        appendGap(Dimens.SPACING_S);
                        // valueOrDefault substitutes "<user>" and "<host>" placeholders when the
                        // host has no user or host value yet.
                        appendText(StringUtils.valueOrDefault(item.getAuthParams().getUser(), "<user>"));
                        appendText("@");
                        appendText(StringUtils.valueOrDefault(item.getHostPort().host, "<host>"));
                        appendText(":" + item.getHostPort().port);
                    }
                }))
                .withEmptyText("No hosts specified")
                .withSorting(false)
                .persistState(context.getRegistry(), "ssh-tunnel-hosts")
                .build();
        // With a single column and all hosts rendered in one cell, the header is hidden.
        this.hostTable.getHeader().setVisible(false);

        // Selecting a row swaps the options card to that host's editor, and clearing the selection
        // shows the empty card.
        new SelectionWatcher<ConnectionSpec>(this.hostTable) {
            @Override
            protected void onSelectionChanged(@Nullable ConnectionSpec item) {
                showHostOptions(item);
            }
        };

        GridBuilder mainBuilder = new GridBuilder(1);

        GridBuilder udpBuilder = new GridBuilder(1);
        useTunnelCheckBox = ComponentUtils.createCheckBox("Use SSH tunnel");
        udpBuilder.addWide(useTunnelCheckBox);
        SwingUtils.addToggleButtons(udpBuilder, useTunnelCheckBox,
                new String[]{"SSH tunnel can be used if the remote host is not directly",
                "reachable from the local network."}
        );
        mainBuilder.add(udpBuilder.build())
                .anchor(Position.NORTHWEST);

        mainBuilder.add(SwingUtils.createCaptionLabel("Intermediate hosts"))
                .insets.top = Dimens.scaled(1);

        GridBuilder hb = new GridBuilder(2);

        TableScrollPane js = new TableScrollPane(this.hostTable);
        // A zero preferred size lets the BOTH fill of the grid cell decide the table's size
        // instead of the number of rows.
        js.setPreferredSize(new Dimension(0, 0));
        TextLine line = new TextLine();
        line.withText("Press ", Style.MUTED_TEXT);
        line.withText("Add", Style.MUTED_TEXT_ITALIC);
        line.withText(" to add new host", Style.MUTED_TEXT);
        // The empty-text panel of the scroll pane shows the "Press Add" hint while the list has no
        // hosts.
        RichTextPanel tip = js.getEmptyTextPanel();
        tip.setFont(FontDerivation.getDefaultFont());
        tip.setContent(line);

        hb.addWide(js).fill(Fill.BOTH);

        ActionGroup group = new ActionGroup(
                new AddHostAction(),
                new RemoveHostAction(),
                new MoveHostUpAction(),
                new MoveHostDownAction()
        );

        hb.add(new ButtonBar(group, SwingConstants.VERTICAL))
                .rowSpan(1)
                .anchorCode(11)
                .insets.left = Dimens.scaled(1);

        mainBuilder.addWide(hb.build())
                .insets.top = Dimens.scaled(1);

        optionsCards = new CardPanel();
        // The empty card is registered before any host card so that showHostOptions(null) always
        // has a target.
        optionsCards.addCard3(NO_OPTIONS_CARD, new JPanel());

        mainBuilder.addWide(optionsCards).gapAfter(SPACING);

        addHostPanel(newHost());

        mainBuilder.addVerticalSpacer()
                .gapAfter(Dimens.scaled(1.5));

        this.panel = mainBuilder.build();
    }

    @Override
    public @NotNull String getTitle() {
        return "SSH Tunnel";
    }

    @Override
    public @NotNull JComponent getComponent() {
        return panel;
    }

    @NotNull
    private ConnectionSpec newHost() {
        return new ConnectionSpec(
                new Endpoint("", 22),
                new PasswordAuthParams("", ArrayUtils.EMPTY)
        );
    }

    private void showHostOptions(@Nullable ConnectionSpec item) {
        // Cards are keyed by the host object itself, the same key that addHostPanel and
        // removeHostPanel use.
        optionsCards.show(item == null ? NO_OPTIONS_CARD : item);
    }

    private void addHostPanel(@NotNull ConnectionSpec host) {
        var panel = new HostEditorPanel(context, host);
        optionsCards.addCard3(host, panel);
    }

    private void removeHostPanel(@NotNull ConnectionSpec host) {
        optionsCards.removeCard(host);
    }

    @Override
    public void load(@NotNull ConnectionProfile settings) {
        this.useTunnelCheckBox.setSelected(settings.isUseTunnel());

        // Each existing editor card is dropped before the list is cleared, because the list is the
        // only record of which host keys are in the card panel.
        var toRemove = this.hosts.toArray(new ConnectionSpec[0]);
        for (var host : toRemove) {
            removeHostPanel(host);
        }
        this.hosts.clear();

        var group = settings.getTunnel();
        if (group != null) {
            for (var host : group.getNodes()) {
                Endpoint hostPort = host.getHostPort();
                // A new ConnectionSpec is built from a new Endpoint and the copy() result, because
                // the editor later mutates its host in place through setHostPort and setUser, and
                // those edits should not touch the profile's own nodes.
                Endpoint hostPort2 = new Endpoint(hostPort.host, hostPort.port);

                Credentials authParams = host.getAuthParams();
                Credentials authParams2 = authParams.copy();

                var host2 = new ConnectionSpec(hostPort2, authParams2);

                this.hosts.add(host2);
                addHostPanel(host2);
            }
        }

        // Rows are reloaded only after every card exists, since a selection landing on a row shows
        // that host's card.
        this.hostTable.reloadItems();

        SwingUtils.requestFocusSafely(this.hostTable);
    }

    @Override
    public void save(@NotNull ConnectionProfile settings) {
        SessionGroup group = new SessionGroup();

        // Values come from the editors through toHost, not from the hosts list. The first invalid
        // host throws before setUseTunnel or setTunnel runs, so a failed save leaves the profile
        // unchanged.
        for (var item : this.hosts) {
            var component = this.optionsCards.getComponentById(item);
            // Each listed host is expected to have a HostEditorPanel card registered by
            // addHostPanel.
            if (!(component instanceof HostEditorPanel)) {
                Checks.shouldNotReachHere();
            }
            var panel2 = (HostEditorPanel) component;
            var host = panel2.toHost();
            group.addNode(host);
        }

        // Hosts are validated even when the checkbox is off, so an unfinished host blocks saving
        // either way.
        settings.setUseTunnel(this.useTunnelCheckBox.isSelected());
        settings.setTunnel(group);
    }

    /**
     * Out-of-range rows are ignored; with three hosts, row 3 or -1 does nothing.
     */
    public void selectHostRow(int row) {
        if (row < 0 || row >= this.hosts.size()) {
            return;
        }

        hostTable.selectRow(row);
        SwingUtils.ensureLeadRowVisible(hostTable);
    }

    /**
     * Flat element tree whose roots are a fresh array copy of hosts at each call; the empty array
     * passed to super is only the starting content.
     */
    private final class HostTableModel extends ElementTree {

        public HostTableModel() {
            super(new ConnectionSpec[0]);
        }

        @NotNull
        protected ConnectionSpec[] toHostArray() {
            return SshTunnelPanel.this.hosts.toArray(new ConnectionSpec[0]);
        }

        @Override
        protected @NotNull Object[] getRootElements() {
            return toHostArray();
        }
    }

    private final class RemoveHostAction extends MenuAction {
        public RemoveHostAction() {
            setText("Remove{R}");
        }

        @Override
        public void performAction(@NotNull ActionContext ctx) {
            // beforeAction disables this action without a selection, so requireSelectedItem should
            // find one here.
            ConnectionSpec host = SshTunnelPanel.this.hostTable.requireSelectedItem();

            SshTunnelPanel.this.hosts.remove(host);
            removeHostPanel(host);

            // The row is read before reloadItems, so the same position is reselected afterwards.
            // Removing row 1 of three hosts selects the host that was at row 2.
            int row = SshTunnelPanel.this.hostTable.getSelectedRow();

            SshTunnelPanel.this.hostTable.reloadItems();

            SwingUtils.selectAndScrollRow(SshTunnelPanel.this.hostTable, row);
            SwingUtils.requestFocusSafely(SshTunnelPanel.this.hostTable);
        }

        @Override
        public void beforeAction(@NotNull ActionContext ctx) {
            setEnabled(SshTunnelPanel.this.hostTable.getSelectedItem() != null);
        }
    }

    private final class MoveHostUpAction extends MenuAction {
        public MoveHostUpAction() {
            setText("Up{U}");
        }

        @Override
        public void performAction(@NotNull ActionContext ctx) {
            ConnectionSpec host = SshTunnelPanel.this.hostTable.requireSelectedItem();
            // Moving swaps the host with its upper neighbour: a host at index 2 is removed and
            // reinserted at 1. Index 0 leaves the list unchanged.
            var j = SshTunnelPanel.this.hosts.indexOf(host);
            if (j > 0) {
                SshTunnelPanel.this.hosts.remove(j);
                SshTunnelPanel.this.hosts.add(j - 1, host);
                SshTunnelPanel.this.hostTable.reloadItems();
                // The host is reselected by identity because its row number changed.
                SshTunnelPanel.this.hostTable.selectItem(host);
                SwingUtils.requestFocusSafely(SshTunnelPanel.this.hostTable);
            }
        }

        @Override
        public void beforeAction(@NotNull ActionContext ctx) {
            var host = hostTable.getSelectedItem();
            // Enabled only for a selected host that is not already first.
            if (host == null || hosts.indexOf(host) <= 0) {
                setEnabled(false);
            } else {
                setEnabled(true);
            }
        }
    }

    private final class MoveHostDownAction extends MenuAction {
        public MoveHostDownAction() {
            setText("Down{D}");
        }

        @Override
        public void performAction(@NotNull ActionContext ctx) {
            ConnectionSpec host = SshTunnelPanel.this.hostTable.requireSelectedItem();
            int j = SshTunnelPanel.this.hosts.indexOf(host);
            // The last host cannot move down; with three hosts, only indexes 0 and 1 pass this
            // check.
            if (j < SshTunnelPanel.this.hosts.size() - 1) {
                SshTunnelPanel.this.hosts.remove(j);
                SshTunnelPanel.this.hosts.add(j + 1, host);
                SshTunnelPanel.this.hostTable.reloadItems();
                SshTunnelPanel.this.hostTable.selectItem(host);
                SwingUtils.requestFocusSafely(SshTunnelPanel.this.hostTable);
            }
        }

        @Override
        public void beforeAction(@NotNull ActionContext ctx) {
            var host = hostTable.getSelectedItem();
            // Enabled only for a selected host that is not already last.
            if (host == null || hosts.indexOf(host) >= hosts.size() - 1) {
                setEnabled(false);
            } else {
                setEnabled(true);
            }
        }
    }

    private final class AddHostAction extends MenuAction {
        public AddHostAction() {
            setText("Add{A}");
        }

        @Override
        public void performAction(@NotNull ActionContext ctx) {
            // The new host is appended with its own editor card, then selected so that its blank
            // editor opens at once.
            var host = newHost();
            SshTunnelPanel.this.hosts.add(host);
            addHostPanel(host);
            SshTunnelPanel.this.hostTable.reloadItems();
            SshTunnelPanel.this.hostTable.selectItem(host);
            SwingUtils.requestFocusSafely(SshTunnelPanel.this.hostTable);
        }
    }

    /**
     * Form for one hop. It writes typed text back into the shared host object as the user edits,
     * so the table label follows. toHost then builds a separate, validated ConnectionSpec for
     * saving.
     */
    private class HostEditorPanel extends JPanel {

        @NotNull
        private final ConnectionSpec host;
        @NotNull
        private final JTextField hostField;
        @NotNull
        private final JTextField portField;
        @NotNull
        private final SshAuthPanel authPanel;

        public HostEditorPanel(
                @NotNull AppComponent2 registry, @NotNull ConnectionSpec host) {
            super(new GridBagLayout());
            this.host = host;

            GridBuilder mainBuilder = new GridBuilder(1);

            mainBuilder.addRow(SwingUtils.createCaptionLabel("SSH server"));

            GridBuilder lb = new GridBuilder(4);
            lb.addText("Host: ");
            this.hostField = SwingUtils.createTextField(5);
            lb.addWide(hostField);
            lb.addText("Port: ").insets.left = Dimens.scaled(1);
            this.portField = SwingUtils.createTextField(5);
            lb.add(portField);
            mainBuilder.addWide(lb.build()).gapAfter(SPACING);

            mainBuilder.addRow(SwingUtils.createCaptionLabel("Authentication"))
                    .gapAfter(SPACING);
            lb = new GridBuilder(1);
            this.authPanel = new SshAuthPanel(registry);
            lb.addWide(this.authPanel.getComponent());
            mainBuilder.addWide(lb.build()).gapAfter(Dimens.scaled(1.5));

            hostField.setText(host.getHostPort().host);
            portField.setText(host.getHostPort().port);

            authPanel.setCredentials(host.getAuthParams());

            // Only host, port and user edits are mirrored into the bound host; other credential
            // fields reach the profile only through getCredentials in toHost.
            SwingUtils.onTextChanged(hostField, this::onFieldChanged);
            SwingUtils.onTextChanged(portField, this::onFieldChanged);
            SwingUtils.onTextChanged(authPanel.userField, this::onFieldChanged);

            add(mainBuilder.build(),
                    new GridConstraints(0, 0, 1, 1, 1.0, 1.0, Position.NORTHWEST, Fill.HORIZONTAL));
        }

        /**
         * Copies the raw trimmed text into the bound host without validation, then calls
         * fireInserted on the model with that host so the table sees the change.
         */
        private void onFieldChanged() {
            String host = ComponentUtils.getTrimmedText(hostField);
            String port = ComponentUtils.getTrimmedText(portField);
            String user = ComponentUtils.getTrimmedText(authPanel.userField);
            this.host.setHostPort(new Endpoint(host, port));
            // The existing credentials object is changed in place and set back, which keeps any
            // other fields it holds.
            Credentials authParams = this.host.getAuthParams();
            authParams.setUser(user);
            this.host.setAuthParams(authParams);
            model.fireInserted(this.host);
        }

        @NotNull
        public ConnectionSpec toHost() {
            // Host is checked before port, so when both are bad, only the host error is reported.
            String host = FormValidation.requireHost(this.hostField);
            int port = FormValidation.requirePort(this.portField);
            Credentials authParams = this.authPanel.getCredentials();
            return new ConnectionSpec(new Endpoint(host, port), authParams);
        }
    }
}
