/*
 * Internal action that opens one heap object given its numeric index. perform shows
 * ObjectIndexDialog; its accept2 parses the typed text, accepts only values from 1 to objectCount
 * - 1, and stores the result in objectIndex. perform then marks that single index in a new marker
 * and opens a MemoryView tab named after heap.getObjectName. The constructor passes the
 * SystemProperties instance to Preconditions2.requireNonNull before setting the name.
 */
package com.alvero.actions;

import com.alvero.injection.ServiceComponent;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.snapshot.Database;
import com.alvero.marker.MemPartMarker;
import com.alvero.allocation.Heap;
import com.alvero.registry.LocalizedString;
import com.alvero.registry.PreferenceStore;
import com.alvero.support.SnapshotException;
import com.alvero.support.Strings;
import com.alvero.support.SystemProperties;
import com.alvero.ui.ActionSupport;
import com.alvero.ui.MemoryView;
import com.alvero.ui.PopupContent;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.TextField;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ActionHelpers;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ui.view.ViewContext;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JComponent;

public final class ObjectByIndexAction extends AppAction {
    @NotNull
    private final ServiceComponent context;

    public ObjectByIndexAction(@NotNull ServiceComponent context) {
        this.context = context;
        Preconditions2.requireNonNull(SystemProperties.getInstance());
        setName("(Internal) Object by Index");
    }

    @Override
    public void perform(@NotNull ActionContext actionContext) {
        ViewContext view = actionContext.get(MenuKeys.SNAPSHOT_VIEW);
        Database database = view.getDatabase();
        Heap heap = database.requireMemPart();

        ObjectIndexDialog dialog = new ObjectIndexDialog(heap, context.getRegistry());
        if (!dialog.showDialog("Select Object by Index").isOk()) return;

        // This is read only after OK, when accept2() has already checked the value and stored it.
        final int idx = dialog.objectIndex;
        // The one name serves both labels: a name N gives the tab "Object N" and the view caption
        // "Object (N)".
        String objectName = heap.getObjectName(idx);
        MemPartMarker  marker = heap.newMarker();
        marker.mark(idx);
        ActionSupport.recordAction(actionContext);
        view.getTabs().addTab("Object " + objectName, new MemoryView(context, database, marker, "Object (" + objectName + ")"));
    }

    @Override
    public void prepare(@NotNull ActionContext actionContext) {
        setEnabled(ActionHelpers.getSnapshot(actionContext) != null);
    }

    /**
     * Popup that reads one object index; objectIndex holds a usable value only after accept2()
     * succeeds.
     */
    public static final class ObjectIndexDialog extends PopupContent {
        /**
         * Its default of 0 is never accepted, since accept2 rejects every value of 0 or less.
         */
        public int objectIndex;

        /**
         * Used only for the object count that bounds the accepted index.
         */
        @NotNull private final Heap snapshot;
        @NotNull private final TextField indexEditor;

        public ObjectIndexDialog(@NotNull Heap snapshot, @NotNull PreferenceStore preferences) {
            this.snapshot = snapshot;
            indexEditor = new TextField(new LocalizedString(preferences, "select-object-by-id.min"), null);
            // Focus goes to the editor's inner component, so the dialog opens ready for typing.
            setFocusComponent((JComponent) indexEditor.getEditor().getEditorComponent());

            // Two columns hold the "Object:" label and the index editor.
            GridBuilder builder = new GridBuilder(2);
            {
                builder.addLabel(SwingUtils.createLabelFor("Object:", indexEditor.getEditor().getEditorComponent())).setGap(3).setWidth(10);
                builder.add(indexEditor).setGap(3);
            }

            indexEditor.setEditable(true);
            // Only the width is fixed, at 250 for minimum and preferred and 350 for maximum; the
            // height stays the editor's preferred height.
            Dimension preferredSize = indexEditor.getPreferredSize();
            indexEditor.setMinimumSize(new Dimension(250, preferredSize.height));
            indexEditor.setPreferredSize(new Dimension(250, preferredSize.height));
            indexEditor.setMaximumSize(new Dimension(350, preferredSize.height));

            add(builder.build(), BorderLayout.CENTER);
            // The OK button is relabeled "Open", while the dialog still reports an OK result to
            // perform.
            getOkAction().setName("Open");
        }

        @Override
        public void accept2() {
            Integer value = Strings.parseInteger(indexEditor.getText());
            // A null parse result or a value outside 1 to objectCount - 1 throws
            // SnapshotException. With 1000 objects, "999" is accepted, while "0", "1000" and "abc"
            // are rejected and objectIndex is left unchanged.
            if (value == null || value <= 0 || value >= snapshot.getObjectCount()) {
                throw new SnapshotException("Invalid object");
            }

            // The value is stored before super.accept2() so the caller can read it once the dialog
            // closes with OK.
            objectIndex = value;
            super.accept2();
        }
    }
}
