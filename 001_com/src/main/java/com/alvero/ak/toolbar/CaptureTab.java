/*
 * Base class for toolbar actions that open a left-aligned popup panel. The action reads the agent
 * client from its CaptureContext once at construction, and it is disabled whenever that client is
 * terminated. The popup panel is created lazily by the subclass factory and then cached. Every
 * time the popup is shown, the cached panel is repopulated and its components' UI is refreshed.
 * runWithCommit runs work through an AgentTaskRunner on the same client. After the work it flushes
 * the monitor, asks the database updater for an update, polls the agent status and flushes again.
 */
package com.alvero.ak.toolbar;

import com.alvero.control.AgentClient;
import com.alvero.ui.IconSet;
import com.alvero.ui.SwingUtils;
import com.alvero.ak.action.AlignedPopupOwner;
import com.alvero.ak.action.MenuAction;
import com.alvero.dbupdate.DbUpdater;
import com.alvero.ui.context.ActionContext;

import java.awt.Dimension;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class CaptureTab<PopupComponentType extends ControlPanel> extends MenuAction implements AlignedPopupOwner {
    @NotNull
    protected final CaptureContext captureContext;
    /**
     * Null until the first getPopupComponent2 call; after that the same instance is reused for the
     * action's lifetime.
     */
    @Nullable
    private PopupComponentType popupComponent;

    /**
     * Read from the context in the constructor, so the CaptureContext must already hold its
     * settings when subclasses are constructed.
     */
    protected final @NotNull AgentClient connection;

    public CaptureTab(@NotNull CaptureContext dataHolder) {
        this.captureContext = dataHolder;
        this.connection = dataHolder.getSettings();
        setIconSize(new Dimension(40, 40));
    }

    @Override
    public void beforeAction(@NotNull ActionContext dataContext) {
        // Once the connection is terminated the action is disabled, so popups and agent tasks are
        // not started on a dead connection.
        setEnabled(!connection.isTerminated());
    }

    protected final @NotNull IconSet getRuntimeConfig() {
        IconSet settings = captureContext.context.getIcons();
        if (settings == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return settings;
    }

    @NotNull
    public abstract PopupComponentType createPopupComponent();

    @Override
    public final @NotNull Alignment getAlignment() {
        Alignment alignment = Alignment.LEFT;
        if (alignment == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return alignment;
    }

    /**
     * The first call runs createPopupComponent and caches the result; later calls return the
     * cached panel. A subclass factory that returns null makes this throw IllegalStateException.
     */
    public final @NotNull PopupComponentType getPopupComponent2() {
        if (popupComponent == null) {
            popupComponent = createPopupComponent();
        }
        PopupComponentType component = this.popupComponent;
        if (component == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return component;
    }

    public final @NotNull PopupComponentType refreshPopupComponent() {
        PopupComponentType popup = getPopupComponent2();
        // populate runs before updateUI is applied to every nested JComponent, so the refreshed UI
        // reflects the freshly populated contents each time the popup is shown.
        popup.populate();
        SwingUtils.forEachJComponent(popup, JComponent::updateUI);
        return popup;
    }

    @Override
    public @NotNull JComponent getPopupComponent() {
        ControlPanel popup = refreshPopupComponent();
        if (popup == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return popup;
    }

    /**
     * The sequence after the task is: flush, request a database update unless the updater is
     * suspended, poll the agent status, flush again, then return the task's result. The annotation
     * marks the result of runTask as nullable.
     */
    protected final @Nullable <ReturnType> ReturnType runWithCommit(@NotNull final ProfilerTask<ReturnType> task) {

        return new AgentTaskRunner(connection).runTask((monitor, control) -> {
            ReturnType result = task.run(monitor, control);

            monitor.flush();

            DbUpdater updater = captureContext.getSessionState();
            if (!updater.isSuspended()) {
                updater.requestUpdate();
            }

            connection.pollStatus();

            monitor.flush();
            return result;
        });
    }

    /**
     * Adapts a plain Runnable to the task form by returning null, so it gets the same flush,
     * update and poll sequence as runWithCommit.
     */
    protected final void runAndCommit(@NotNull final Runnable runnable) {
        runWithCommit((monitor, control) -> {
            runnable.run();
            return null;
        });
    }

}
