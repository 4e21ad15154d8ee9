/*
 * Builds a settings dialog page for editing trigger actions. It places a heading, a divider and a
 * TriggerEditorPanel in a grid-bag panel in the centre of the base layout. The editor gets the
 * initial trigger configuration, the snapshot name and the snapshot options. getTriggers reads the
 * edited triggers back from the editor, and TriggerActionsOption calls it after the dialog is
 * confirmed.
 */
package com.alvero.ae.agent;

import com.alvero.annotations.NotNull;
import com.alvero.probes.triggers.MethodListener;
import com.alvero.probes.triggers.TriggerListener;
import com.alvero.snapshot.SnapshotOptions;
import com.alvero.ui.Anchor;
import com.alvero.ui.Divider;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.HeadingLabel;
import com.alvero.ui.MenuIcons;
import com.alvero.ui.SettingsPanelBase;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.JPanel;

public final class AdvancedTriggersPanel extends SettingsPanelBase {
    /**
     * Editor that holds the trigger list; every read or addition made by this class goes through
     * it.
     */
    @NotNull
    private final TriggerEditorPanel triggerTable;

    public AdvancedTriggersPanel(
        @NotNull String platformSupport,
        @NotNull String initialConfig,
        @NotNull String initialSnapshotName,
        @NotNull SnapshotOptions snapshotOptions
    ) {
        JPanel panel = new JPanel(new GridBagLayout());

        JPanel tablePanelParent = new JPanel(new GridBagLayout());
        panel.add(tablePanelParent, new GridConstraints(
            0, 3,
            1, 1,
            1.0, 0.0,
            Anchor.CENTER, Fill.HORIZONTAL));

        tablePanelParent.add(new HeadingLabel("Advanced Triggers"), new GridConstraints(
            0, 0,
            2, 1,
            0.0, 0.0,
            Anchor.WEST, Fill.NONE,
            new Insets(0, 5, 3, 5)));

        tablePanelParent.add(new Divider(), new GridConstraints(
            0, 1,
            2, 1,
            1.0, 0.0,
            Anchor.WEST, Fill.HORIZONTAL,
            new Insets(0, 0, 10, 0)));

        // Receives the initial configuration text and the snapshot naming inputs, so the editor
        // opens with the existing triggers' data.
        this.triggerTable = new TriggerEditorPanel(initialConfig, initialSnapshotName, snapshotOptions);

        // Takes weight 1.0 in both directions and Fill.BOTH, so the editor, unlike the heading and
        // divider, grows vertically with the dialog.
        tablePanelParent.add(this.triggerTable, new GridConstraints(
            1, 3,
            1, 1,
            1.0, 1.0,
            Anchor.NORTHWEST, Fill.BOTH,
            new Insets(0, 5, 20, 5)));

        add(panel, BorderLayout.CENTER);

        setDialogIcon(MenuIcons.triggers);
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    @NotNull
    public ArrayList<? extends TriggerListener<?>> getTriggers() {
        // Delegates to the editor; the caller serializes the result and sends it to the agent.
        return this.triggerTable.getTriggers();
    }

    /**
     * Both private helpers make the same call, adding the listener to the editor's list.
     */
    private void addMethodListener(MethodListener methodListener) {
        this.triggerTable.addTrigger(methodListener);
    }

    private void addTriggerListener(MethodListener methodListener) {
        this.triggerTable.addTrigger(methodListener);
    }
}
