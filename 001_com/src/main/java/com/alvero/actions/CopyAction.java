/*
 * Copy command that delegates to Swing's standard copy action, which exports data through the
 * focused component's TransferHandler. prepare enables it for a text component with a non-empty
 * selection, or for any other component whose handler is a TextTransferHandler currently offering
 * text. TextTransferHandler is the base for such handlers: subclasses supply getText(), and the
 * handler wraps it in a plain-text Transferable that supports copy only.
 */
package com.alvero.actions;

import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.util.Arrays;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.TransferHandler;
import javax.swing.text.JTextComponent;

public final class CopyAction extends AppAction {

    public CopyAction() {
        setName("Copy{y}");
        setDescription("Copy selected text");
        setAcceleratorFromText("control C");
    }

    @Override
    public void perform(final @NotNull ActionContext context) {
        final JComponent component = context.getComponent();
        // use default actions
        final Action copyAction = javax.swing.TransferHandler.getCopyAction();
        copyAction.actionPerformed(new ActionEvent(component, ActionEvent.ACTION_PERFORMED, (String)copyAction.getValue(Action.NAME)));
    }

    @Override
    public void prepare(final @NotNull ActionContext context) {
        final JComponent component = context.getComponent();
        if (component instanceof final JTextComponent textComponent) {
            // Unequal selection ends mean at least one character is selected; an empty selection
            // disables copy.
            setEnabled(textComponent.getSelectionStart() != textComponent.getSelectionEnd()); // getSelectedText() != null
        } else {
            final javax.swing.TransferHandler handler = component.getTransferHandler();
            setEnabled(handler instanceof final TextTransferHandler textTransferHandler && textTransferHandler.getText() != null);
        }
    }

    public static abstract class TextTransferHandler extends TransferHandler {

        private static final DataFlavor[] textFlavors;

        static {
            try {
                // The DataFlavor MIME constructor throws a checked ClassNotFoundException, so a
                // failure is rethrown unchecked and surfaces as an ExceptionInInitializerError
                // when the class loads.
                textFlavors = new DataFlavor[] {new DataFlavor("text/plain;class=java.lang.String")};
            } catch (final Exception e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public final int getSourceActions(final JComponent component) {
            return COPY;
        }

        protected abstract @Nullable String getText();

        @Override
        protected final Transferable createTransferable(final JComponent component) {
            final String text = getText();
            // Returning null when there is no text makes Swing export nothing.
            return text != null ? new StringTransferable(text) : null;
        }

        private static final class StringTransferable implements Transferable {

            private final @NotNull String text;

            public StringTransferable(final @NotNull String text) {
                this.text = text;
            }

            @Override
            public @NotNull Object getTransferData(final DataFlavor flavor) {
                // The requested flavor is ignored; the only advertised flavor is the String one.
                return text;
            }

            @Override public DataFlavor[] getTransferDataFlavors() { return TextTransferHandler.textFlavors; }

            @Override public boolean isDataFlavorSupported(final DataFlavor flavor) { return Arrays.stream(TextTransferHandler.textFlavors).anyMatch(f -> f.equals(flavor)); }
        }
    }
}
