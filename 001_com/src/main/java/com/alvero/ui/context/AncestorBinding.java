package com.alvero.ui.context;

import static com.alvero.annotations.Preconditions2.requireNonNull;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.ui.SwingUtils;

import java.util.function.Supplier;

import javax.swing.JComponent;
import javax.swing.JRootPane;

/**
 * Binds a supplier to a component and, while the component is in a hierarchy, also to its root pane.
 * The root pane binding yields data only while the component is showing.
 */
public final class AncestorBinding<DataType>
{
	/**
	 * The anchor binding stays unconditional; only the root pane binding is gated on isShowing.
	 */
	public AncestorBinding(@NotNull JComponent anchor, @NotNull DataKey<DataType> key, @NotNull Supplier<DataType> source)
	{
		ActionContexts.put(anchor, key, source);

		// Kept in a field so the same instance can later be removed from the root pane, since
		// removal matches by equals.
		this.supplier = () -> anchor.isShowing() ? source.get() : null;

		anchor.addPropertyChangeListener("ancestor", (event) ->
		{
			if (event.getNewValue() != null)
			{
				// Each time the component enters a hierarchy it needs a JRootPane ancestor, else
				// requireNonNull fails.
				rootPane = requireNonNull(SwingUtils.getSelfOrAncestorOfClass(JRootPane.class, anchor));
				ActionContexts.put(rootPane, key, supplier);
			}
			else
			if (rootPane != null)
				ActionContexts.bindSupplier(rootPane, supplier);
		});
	}

	@NotNull
	Supplier<DataType> getSupplier()
	{
		return supplier;
	}

	@Nullable private JRootPane rootPane;
	@NotNull private final Supplier<DataType> supplier;
}
