/*
 * Settings panel prefilled from a Session's name, host, port, user, password, database and driver
 * class name, whose model is a DbSettingsModel built from that session.
 */
package com.alvero.ui;

import com.alvero.ui.settings.SettingsModel;
import com.alvero.ui.settings.SettingsPanel;
import com.alvero.app.Session;
import com.alvero.annotations.NotNull;

public final class DbSettingsPanel extends SettingsPanel {
	@NotNull
	private final Session session;

	public DbSettingsPanel(@NotNull Session session) {
		super(
				session.getName(),
				session.getHost(),
				session.getPort(),
				session.getUser(),
				session.getPassword(),
				session.getDatabase(),
				session.getDriver().getClassName());
		this.session = session;
	}

	@NotNull
	protected DbSettingsModel createDbModel() {
		return new DbSettingsModel(session);
	}
	
	public @NotNull DbSettingsModel getDbModel() {
		// The cast holds because createModel returns createDbModel's result.
		return (DbSettingsModel) getModel();
	}
	
	
	@Override
	@NotNull
	protected SettingsModel createModel() {
		return createDbModel();
	}
}
