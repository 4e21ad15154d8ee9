/*
 * Dialog panel that embeds a proxy settings form filled from the owner's current settings. On
 * confirmation it validates the form and passes the resulting settings back to the owner before
 * letting the superclass finish closing the dialog.
 */
package com.alvero.proxy;

import com.alvero.connection.wizard.ValidationException;
import com.alvero.ui.OtherDialogPanel;
import com.alvero.ui.SwingUtils;
import com.alvero.util2.Dialogs;

import java.awt.BorderLayout;

import org.jetbrains.annotations.NotNull;

public class ProxyPanel extends OtherDialogPanel {
    @NotNull
    private final ProxyManager owner;
    @NotNull
    private final ProxySettings settings;
    @NotNull
    private final ProxySettingsForm form;

    public ProxyPanel(@NotNull ProxyManager owner) {
        this.owner = owner;
        settings = owner.getSettings();

        form = new ProxySettingsForm();
        form.setSettings(settings);

        add(form.getPanel(), BorderLayout.CENTER);

        setDefaultButtons();
    }

    @Override
    public void ok() {
        ProxySettings updatedSettings;
        try {
            // applyTo builds a new settings value instead of changing the current one. If
            // validation fails, the message is shown and the failing component is passed to
            // showError. The early return keeps the dialog open and leaves the owner's settings
            // untouched.
            updatedSettings = form.applyTo(settings);
        } catch (ValidationException e) {
            Dialogs.showProductInfo(e.message);
            SwingUtils.showError(e.component);
            return;
        }

        owner.setSettings(updatedSettings);

        super.ok();
    }

    public void getHelpKey() {
        addButton("Configure Proxy");
    }
}
