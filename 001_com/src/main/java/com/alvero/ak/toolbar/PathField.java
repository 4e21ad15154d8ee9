/*
 * Editable snapshot file name field for a capture popup. Its starting value is built from the
 * agent's snapshot name format, with {app_name} replaced by the application name made file-name
 * safe. The same macro menu is attached to the field's popup and to an "Insert macro..." button. A
 * revert button rebuilds the default from the agent info, and a trailing link opens the snapshot
 * directory action. Callers read the edited value through currentSnapshotName.
 */
package com.alvero.ak.toolbar;

import com.alvero.actions.SnapshotDirectoryAction;
import com.alvero.control.AgentClient;
import com.alvero.di.AppComponent2;
import com.alvero.protocol.generated.GetAgentInfoResponse;
import com.alvero.ui.ActionButton;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.FieldUtils;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.InsertMacroAction;
import com.alvero.ui.SwingUtils;
import com.alvero.ak.action.ActionGroup;
import com.alvero.support.FileUtils;
import com.alvero.support.StringUtils;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;

final class PathField extends JPanel {
    @NotNull
    private final JTextField nameField;
    private final @NotNull AgentClient connection;

    public PathField(@NotNull AppComponent2 context, @NotNull AgentClient connection) {
        super(new GridBagLayout());
        this.connection = connection;

        GridBuilder b = new GridBuilder(5);
        nameField = SwingUtils.createDefaultTextField();
        nameField.setText(defaultSnapshotName());
        // One ActionGroup instance backs both the right-click popup and the menu button, so both
        // insert macros into nameField.
        ActionGroup macrosMenu = InsertMacroAction.createMacroMenu(nameField, false);
        ComponentUtils.setPopupActions(nameField, macrosMenu);
        b.addRow(FieldUtils.createLabelFor("Snapshot file name:", nameField));
        b.addWideRow(nameField).indentLeft(5).indentRight(5);
        b.add(SwingUtils.createMenuButton("Insert macro...", macrosMenu)).gapLeft(10);
        // The default is recomputed on each press, so it reflects the agent info current at that
        // moment and not the value shown when the panel was built.
        b.add(new ActionButton("Revert to default", "Fill the field with the default name", (ActionEvent e) -> {
            nameField.setText(defaultSnapshotName());
        })).gapLeft(10);

        b.addFiller();
        b.addText("See also: ");
        b.add(ActionButton.createAction(
                "Snapshot directory",
                new SnapshotDirectoryAction(context)
        ));
        b.layoutInto(this);
    }

    @NotNull
    String defaultSnapshotName() {
        GetAgentInfoResponse agentInfo = connection.getAgentInfo();
        String nameFormat = agentInfo.getSnapshotNameFormat();
        // Only the application name is made file-name safe; the format string itself is used as
        // the agent returns it. For example, format "{app_name}-snapshot" with the name "Shop"
        // gives "Shop-snapshot", provided toValidFileName leaves "Shop" unchanged.
        String appNameCorrected = FileUtils.toValidFileName(agentInfo.getAppName());
        String s = StringUtils.replace(nameFormat, "{app_name}", appNameCorrected);
        if (s == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return s;
    }

    @NotNull
    String currentSnapshotName() {
        // Returns the field text trimmed of surrounding whitespace; a null result from
        // getTrimmedText turns into IllegalStateException.
        String trimmedText = FieldUtils.getTrimmedText(nameField);
        if (trimmedText == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return trimmedText;
    }
}
