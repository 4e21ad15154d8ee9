/*
 * A tab whose content is built from the object reference selected in the upper table, and which
 * applies only when the context holds such a reference.
 */
package com.alvero.classselect;

import com.alvero.util2.Checks;
import com.alvero.base.Contract;
import com.alvero.annotations.NotNull;
import com.alvero.model.ObjectRef;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.Keys;
import com.alvero.ui.view.Tab;

import java.util.function.Function;

import javax.swing.JComponent;

public final class ComponentTab extends Tab {

	/**
	 * Called on the event thread with the selected reference, and expected to return a non-null
	 * component.
	 */
	private final @NotNull Function<ObjectRef, JComponent> componentFactory;

	public ComponentTab(@NotNull String name,
						@NotNull String description,
						@NotNull Function<ObjectRef, JComponent> componentFactory) {
		super(name);
		this.componentFactory = componentFactory;
		setDescription(description);
	}

	@Override
	@Contract
	public boolean isApplicable(@NotNull ActionContext context) {
		Checks.assertEventThread();
		return context.has(Keys.OBJECT_REF);
	}

	@Override
	@Contract
	@NotNull
	public JComponent createComponent(@NotNull ActionContext context) {
		Checks.assertEventThread();
		// Builds a new component on each call; isApplicable has already checked that OBJECT_REF is
		// present.
		return componentFactory.apply(context.get(Keys.OBJECT_REF));
	}

	@Override
	@NotNull
	public String getEmptyMessage() {
		return "Nothing to show for the selection in the upper table";
	}

}
