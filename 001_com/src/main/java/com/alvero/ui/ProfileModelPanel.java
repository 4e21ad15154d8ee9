package com.alvero.ui;

import com.alvero.ae.popup.MainFrameManager;
import com.alvero.ae.popup.PopupHost;
import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;

/**
 * Manages a frame that is a MainFrame built from the given ServiceComponent.
 */
public final class ProfileModelPanel extends MainFrameManager implements ViewFactory {
	@NotNull
	private final ServiceComponent model;

	public ProfileModelPanel(@NotNull final ServiceComponent model) {
		super(model.getRegistry(), model.getAppSettings(), model.getRegistryImpl(), model.getAs(), model.getFileSystem(), model.getSaver(), model.getAppComponent().getOwner());
		this.model = model;
	}

	@NotNull
	protected MainFrame createModel() {
		return new MainFrame(model);
	}

	@NotNull
	public MainFrame getModel() {
		// The cast holds because createFrame only ever returns the MainFrame from createModel.
		return (MainFrame) getFrame();
	}

	@Override
	@NotNull
	protected PopupHost createFrame() {
		return createModel();
	}

	// The main menu's find actions take this as their view factory: the menus are built while the frame is.
	@NotNull
	public ActionHost getHost() {
		return getModel().getHost();
	}

	@NotNull
	public ViewSettings getViewSettings() {
		return getModel().getViewSettings();
	}

	/** Views lay out more tightly on small screens. */
	public boolean isCompact() {
		return isSmallScreen();
	}
}
