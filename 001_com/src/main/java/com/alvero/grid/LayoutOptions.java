/*
 * Mutable header, footer and compact flags, created only through create() and changed with
 * chaining setters that return the same instance.
 */
package com.alvero.grid;

import com.alvero.annotations.NotNull;

public final class LayoutOptions {
	/**
	 * Header and footer start shown, while compact starts false.
	 */
	private boolean showHeader = true;
	private boolean showFooter = true;
	private boolean compact;

	private LayoutOptions() {
	}

	public static LayoutOptions create() {
		return new LayoutOptions();
	}

	public boolean isShowHeader() {
		return showHeader;
	}

	public @NotNull LayoutOptions setShowHeader(final boolean showHeader) {
		this.showHeader = showHeader;
		return this;
	}

	public boolean isShowFooter() {
		return showFooter;
	}

	public @NotNull LayoutOptions setShowFooter(final boolean showFooter) {
		this.showFooter = showFooter;
		return this;
	}

	public boolean isCompact() {
		return compact;
	}

	public @NotNull LayoutOptions setCompact(final boolean compact) {
		this.compact = compact;
		return this;
	}
}
