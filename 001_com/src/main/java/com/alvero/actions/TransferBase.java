package com.alvero.actions;

import com.alvero.annotations.Nullable;

/**
 * A {@link CopyAction.TextTransferHandler} for views that name their text {@code getSelectedText}:
 * the selection is copied as plain text, and CopyAction is enabled while there is one.
 */
public abstract class TransferBase extends CopyAction.TextTransferHandler {
    protected abstract @Nullable String getSelectedText();

    /**
     * Final, so subclasses can supply text only through getSelectedText. A null result is passed
     * on unchanged.
     */
    @Override
    protected final @Nullable String getText() {
        return getSelectedText();
    }
}
