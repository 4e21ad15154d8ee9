package com.alvero.ui.context;

import com.alvero.ui.ComponentUtils;
import com.alvero.util2.Checks;

import java.util.function.Supplier;

import javax.swing.JComponent;
import javax.swing.JRootPane;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ComponentBinding<DataType> {
	private final @NotNull Supplier<DataType> supplier;
	private @Nullable JRootPane rootPane;

	public ComponentBinding(
		@NotNull JComponent source, @NotNull DataKey<DataType> key, @NotNull Supplier<DataType> dataSupplier
	) {
		// The unwrapped supplier goes on the source itself, so it answers even while hidden.
		ComponentContextFactory.put(source, key, dataSupplier);

		// supply data only while the component is showing
		supplier = () -> source.isShowing() ? dataSupplier.get() : null;

		// register on the root pane when added, unregister when removed
		source.addPropertyChangeListener("ancestor", e -> {
			if (e.getNewValue() != null) {
				// keep root pane in case of removing component from hierarchy
				JRootPane rp = ComponentUtils.findAncestorOrSelf(JRootPane.class, source);
				if (rp == null)
					Checks.fail();
				// Kept because once the component leaves the hierarchy, its root pane can no
				// longer be found.
				rootPane = rp;

				// Every re-add appends another copy of the same supplier. A removal clears all
				// copies.
				ComponentContextFactory.put(rp, key, supplier);
			} else if (rootPane != null) {
				ComponentContextFactory.remove(rootPane, supplier);
			}
		});
	}

	@Contract("->!null")
	@NotNull Supplier<DataType> getSupplier() {
		return supplier;
	}
}
