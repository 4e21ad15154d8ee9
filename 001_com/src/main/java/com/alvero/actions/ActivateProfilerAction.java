/*
 * Menu action that, each time it is performed, opens a new ActivationWizard built from a fresh
 * ActivationState and the five services handed to the constructor. The action keeps no state of
 * its own beyond those references.
 */
package com.alvero.actions;

import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.annotations.NotNull;
import com.alvero.license.LicenseHolder;
import com.alvero.license.ActivationService;
import com.alvero.license.activation.ActivationState;
import com.alvero.license.activation.ActivationWizard;
import com.alvero.proxy.ProxySettings;
import com.alvero.toast.ToastManager;
import com.alvero.ui.IconSet;

public final class ActivateProfilerAction extends AppAction {

    private final @NotNull ProxySettings         settings;
    private final @NotNull ToastManager          dialogs;
    private final @NotNull LicenseHolder         project;
    private final @NotNull IconSet               profilerHost;
    private final @NotNull ActivationService     agentInfo;

    /**
     * The parameter order here puts project first, while the wizard takes settings first; keep
     * both argument lists in step when adding or moving a service.
     */
    public ActivateProfilerAction(
        final @NotNull LicenseHolder          project,
        final @NotNull ProxySettings           settings,
        final @NotNull ToastManager            dialogs,
        final @NotNull IconSet        profilerHost,
        final @NotNull ActivationService      agentInfo
    ) {
        this.settings = settings;
        this.dialogs = dialogs;
        this.project = project;
        this.profilerHost = profilerHost;
        this.agentInfo = agentInfo;

        setName("Activate Acme Profiler...{c}");
    }

    @Override
    public void perform(final @NotNull ActionContext context) {
        // A new ActivationState is created per run, so nothing entered in an earlier wizard is
        // carried over by this action.
        new ActivationWizard(
            new ActivationState(),
            settings,
            dialogs,
            project,
            profilerHost,
            agentInfo
        ).open("Activate Acme Profiler");
    }
}
