/*
 * Lets a setting action hand out either a freshly built component or one that is kept and reused;
 * subclasses choose between them through useCache. Both public methods assert that they run on the
 * event thread.
 */
package com.alvero.ui.capture;

import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions;
import com.alvero.ui.HelpText;
import com.alvero.ui.SwingUtils2;

import javax.swing.JComponent;

abstract class CachedSettingPanel extends PanelAction {
	@NotNull private final String cacheKey;
	/**
	 * Built on the first cached request and never reset here, so each later cached request returns
	 * this same instance.
	 */
	@Nullable private VerticalStackPanel cachedComponent;

	CachedSettingPanel(@NotNull final ProfilingPanel panel, @NotNull final String title, @NotNull final String cacheKey, @Nullable final HelpText helpText) {
		super(panel, title, helpText);
		this.cacheKey = cacheKey;
	}

	protected abstract boolean useCache();

	@Override
	@NotNull
	@Guarded
	public final VerticalStackPanel createComponent() {
		Preconditions.assertOnEventThread();

		if (!useCache()) {
			return super.createComponent();
		} else {
			if (cachedComponent == null) {
				final TitledSection section = new TitledSection(getSettings(), cacheKey, null, helpText);
				cachedComponent = new VerticalStackPanel(section);
			}
			// A reused tree may have been built under an earlier look and feel; calling updateUI
			// on every nested component reloads each UI delegate before the tree is shown again.
			SwingUtils2.forEachComponent(cachedComponent, JComponent::updateUI);
			return cachedComponent;
		}
	}

	@NotNull
	@Override
	@Guarded
	public JComponent getPopupComponent() {
		Preconditions.assertOnEventThread();

		return createComponent();
	}
}
