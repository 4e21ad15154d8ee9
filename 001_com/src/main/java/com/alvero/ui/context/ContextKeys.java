package com.alvero.ui.context;

import com.alvero.ui.tabs.TabHolder;

import org.jetbrains.annotations.NotNull;

/** {@link PropertyKeys} under the names that the view actions use, and the key of a tab holder. */
public class ContextKeys extends PropertyKeys {
	/**
	 * Declared here as its own key. The other keys come from PropertyKeys.
	 */
	public static final @NotNull DataKey<TabHolder> TABBED_PANE = new DataKey<>();
}
