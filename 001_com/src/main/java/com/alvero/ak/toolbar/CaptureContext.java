/*
 * Builds the toolbar of profiling actions shown above a profiled application's views, and acts as
 * the shared context those actions are constructed with. The constructor takes the agent client
 * from the database and decides which optional actions to include from that client's capabilities.
 * It then builds the action array, hands it through ArrayUtils.withoutNulls into one ActionGroup,
 * and places the resulting toolbar in the panel's grid. The accessors give actions the client, the
 * database, the owning panel and that panel's DbUpdater. The create*Tab methods build fresh single
 * actions on demand; ProfiledAppPanel's view providers call them.
 */
package com.alvero.ak.toolbar;

import com.alvero.control.AgentClient;
import com.alvero.control.AgentStatus;
import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.Position;
import com.alvero.ak.action.ActionGroup;
import com.alvero.ak.action.ActionToolbar;
import com.alvero.ak.action.MenuAction;
import com.alvero.dbupdate.DbUpdater;
import com.alvero.util2.ArrayUtils;

import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

/**
 * Serves to communicate connection to child panels.
 */
public final class CaptureContext extends JPanel {
    @NotNull
    protected final AgentClient settings;
    @NotNull
    private final Database session;
    @NotNull
    private final ProfiledAppPanel owner;

    @NotNull
    protected final AppComponent2 context;

    public CaptureContext(
            @NotNull AppComponent2 context,
            @NotNull Database session,
            @NotNull ProfiledAppPanel owner
    ) {
        super(new GridBagLayout());

        this.context = context;
        this.owner = owner;
        this.session = session;
        // Assigned before the action array is built, because every action is constructed with this
        // object. CaptureTab, for one, calls getSettings() in its constructor, so this field must
        // already be set.
        this.settings = session.requireController();

        // The monitor profiling action and its reset action are included only when the agent
        // reports support for profiling modes.
        boolean showCpuProfilingModes = settings.supportsProfilingModes();

        // Entries are null wherever an action is left out: the fixed null after the allocation
        // profiling action, the two monitor entries when modes are unsupported, and the download
        // entry for local hosts.
        MenuAction items[] = {
                new PerformanceSnapshotPanel(this),
                new CpuProfilingPanel(this),
                new ResetCpuSection(this),
                ActionGroup.BLANK_SEPARATOR,
                new ThreadProfilingPage(this),
                new ResetThreadSection(this),
                ActionGroup.BLANK_SEPARATOR,
                new AllocationSnapshotPanel(this),
                new AllocationProfilingPanel(this),
                null,
                new ResetAllocationSection(this),
                new MarkGenerationPage(this),
                new ForceGcPage(this),
                ActionGroup.BLANK_SEPARATOR,
                showCpuProfilingModes ? new MonitorProfilingPanel(this) : null,
                showCpuProfilingModes ? new ResetMonitorSection(this) : null,
                ActionGroup.BLANK_SEPARATOR,
                new ExceptionProfilingPanel(this),
                new ResetExceptionSection(this),
                ActionGroup.BLANK_SEPARATOR,
                new TriggerActionsPage(this),
                ActionGroup.BLANK_SEPARATOR,
                new TelemetryPage(this),
                new ResetTelemetrySection(this),
                ActionGroup.BLANK_SEPARATOR,
                new PauseMenu(this),
                new RefreshSection(this),
                ActionGroup.BLANK_SEPARATOR,
                !settings.isHostIdMatched() ? new DownloadSnapshotsPage(this) : null,
        };

        // The array is passed through ArrayUtils.withoutNulls before grouping, so the null
        // placeholders above are dealt with there and not by ActionGroup.
        ActionGroup group = new ActionGroup(ArrayUtils.withoutNulls(items));

        ActionToolbar toolbar = new ActionToolbar(
                group,
                0
        );

        // The toolbar takes the full horizontal weight but no fill, anchored to the west, with
        // 2-pixel top and bottom insets.
        this.add(toolbar, new GridConstraints(0, 0, 1, 1, 1.0, 0.0, Position.WEST, Fill.NONE, new Insets(2, 0, 2, 0)));
        toolbar.updateItems();
    }

    @NotNull
    public AgentClient getSettings() {
        AgentClient agentClient = this.settings;
        if (agentClient == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return agentClient;
    }

    @NotNull
    public Database getSession() {
        Database session = this.session;
        if (session == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return session;
    }

    /**
     * Delegates to the owner on every call, so the DbUpdater returned is always the owner's
     * current one.
     */
    @NotNull
    public DbUpdater getSessionState() {
        DbUpdater session = owner.getSessionState();
        if (session == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return session;
    }

    @NotNull
    public ProfiledAppPanel getOwner() {
        ProfiledAppPanel owner = this.owner;
        if (owner == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return owner;
    }

    /**
     * A terminated client reports AgentStatus.DEFAULT without being queried. Otherwise the live
     * status from getStatus2 is returned, and a null status ends in IllegalStateException.
     */
    protected @NotNull AgentStatus getSettingsDisplay() {
        if (settings.isTerminated()) {
            AgentStatus status = AgentStatus.DEFAULT;
            if (status != null) {
                return status;
            }
        } else {
            AgentStatus status = settings.getStatus2();
            if (status != null) {
                return status;
            }
        }
        throw new IllegalStateException("Method must not return null");
    }

    /**
     * Returns a new action on each call; ProfiledAppPanel's CPU view provider relies on this to
     * get its action.
     */
    public @NotNull MenuAction createCpuTab() {
        return new PerformanceSnapshotPanel(this);
    }

    public @NotNull MenuAction createMemoryTab() {
        return new AllocationSnapshotPanel(this);
    }

    public MenuAction createThreadsTab() {
        return new RefreshSection(this);
    }

}
