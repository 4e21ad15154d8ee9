/*
 * Menu action that shows a Quick Info dialog for the objects selected in the current context.
 * beforeAction enables it only when objects are selected. performAction builds a QuickInfoPanel
 * from QuickInfoViews, caps its preferred size and shows it as a dialog. If building the panel
 * throws a FileAccessException, the message is shown instead of the dialog.
 */
package com.alvero.actions;

import com.alvero.di.AppComponent2;
import com.alvero.ui.ActionKind;
import com.alvero.ui.DialogPanel;
import com.alvero.ak.action.MenuAction;
import com.alvero.ui.arrayview.QuickInfoViews;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ContextUtil;
import com.alvero.util2.Dialogs;
import com.alvero.util2.FileAccessException;
import com.alvero.support.Platform;

import java.awt.BorderLayout;
import java.awt.Dimension;

import org.jetbrains.annotations.NotNull;

public final class SelectedInfoAction extends MenuAction {

	@NotNull
	private final AppComponent2 context;

	public SelectedInfoAction(@NotNull AppComponent2 ctx) {
		this.context = ctx;
		setText("Quick Info{Q}");
		setShortDescription("View size and allocation trace of currently selected object(s)");
		// Mac uses the meta key for the shortcut, and other platforms use control.
		setAcceleratorText(Platform.getInstance().isMac() ? "meta I" : "control Q");
	}

	@Override
	public void performAction(@NotNull final ActionContext ctx) {
		QuickInfoPanel panel;
		try {
			panel = new QuickInfoPanel(ctx);
		} catch (FileAccessException e) {
			Dialogs.showProductInfo(e.getMessage());
			return;
		}
		Dimension size = panel.getPreferredSize();
		// Each dimension is capped on its own: a preferred size of 1200x600 becomes 900x600.
		panel.setPreferredSize(new Dimension(Math.min(900, size.width), Math.min(800, size.height)));
		panel.showDialog("Quick Info");
	}

	@Override
	public void beforeAction(@NotNull ActionContext ctx) {
		setEnabled(ContextUtil.hasSelectedObjects(ctx));
	}

	/**
	 * Inner class so it can read the outer action's context field.
	 */
	private final class QuickInfoPanel extends DialogPanel {

		public QuickInfoPanel(ActionContext ctx) {
			add(QuickInfoViews.create(context, ctx), BorderLayout.CENTER);
			setHelpTopic(ActionKind.QUICK_INFO);
		}
	}

}
