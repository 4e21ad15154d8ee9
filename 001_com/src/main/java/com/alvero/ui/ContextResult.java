package com.alvero.ui;

/** The selected objects a class table supplies for its selected row (MenuKeys.SUPPLIED_RESULT): a {@link Describable}. */
public interface ContextResult extends Describable {
}
