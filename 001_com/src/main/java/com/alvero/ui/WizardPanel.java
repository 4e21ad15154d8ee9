package com.alvero.ui;

import org.jetbrains.annotations.NotNull;

/**
 * The name under which part of the wizards and their steps know {@link Wizard}; it adds nothing,
 * so WizardPanel.Direction is Wizard.Direction.
 */
public abstract class WizardPanel<DataType> extends Wizard<DataType> {

    /**
     * The holder goes to Wizard unchanged; this class adds no state.
     */
    protected WizardPanel(@NotNull DataType dataHolder) {
        super(dataHolder);
    }
}
