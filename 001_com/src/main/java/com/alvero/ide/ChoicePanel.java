/*
 * A Swing panel base class, laid out with GridBagLayout, that turns the user's selection into an
 * action through a shared chooser. Subclasses supply getChoice; getConfirmedAction reads it, may
 * warn the user to close the IDE first, and then passes the choice to the chooser.
 */
package com.alvero.ide;

import com.alvero.util2.Dialogs;

import java.awt.GridBagLayout;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class ChoicePanel<UserChoice> extends JPanel
{
    final @NotNull Accumulator<UserChoice> chooser;

    public ChoicePanel(@NotNull Accumulator<UserChoice> chooser)
    {
        super(new GridBagLayout());
        this.chooser = chooser;
    }

    protected abstract @Nullable UserChoice getChoice();

    public final @Nullable Runnable getConfirmedAction()
    {
        // The choice is read before any dialog appears and may be null; it goes to createAction
        // unchanged.
        @Nullable UserChoice ideType = getChoice();

        // The dialog appears only when requiresIdeClosed is true, and any result other than 0 (the
        // index of Continue) yields null.
        if (requiresIdeClosed() &&
            Dialogs.showOptionDialog("If " + chooser.getIdeName() + " is running now, please close it before you continue",
                                     "Acme Java Profiler 2024.9-b159", new String[] {"Continue", "Cancel"},
                                     0, Dialogs.warningIcon()) != 0) {
            return null;
        }

        return chooser.createAction(ideType);
    }

    /**
     * Subclasses return false here to skip the warning dialog.
     */
    protected boolean requiresIdeClosed()
    {
        return true;
    }
}
