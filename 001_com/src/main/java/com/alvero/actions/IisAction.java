/*
 * Check-style menu action that turns profiling of ASP.NET applications hosted in IIS on or off.
 * The check mark combines administrator rights with the controller's active-profiling state.
 * Performing the action first needs administrator rights and offers a restart otherwise. If the
 * controller reports itself attached, a modal dialog opens; if not, the action throws a
 * not-installed error. The dialog offers either a start action with an editable startup-options
 * panel or a stop action, chosen once from the profiling state when it is built. Each action runs
 * the controller call on a background task, then reports by toast or error dialog.
 */
package com.alvero.actions;

import com.alvero.Natives;
import com.alvero.annotations.NotNull;
import com.alvero.appserver.FileUtils;
import com.alvero.clr.ClrStartupOptionsPanel;
import com.alvero.clr.DotNetProfilingController;
import com.alvero.injection.ServiceComponent;
import com.alvero.registry.StringSetting;
import com.alvero.support.Dialogs;
import com.alvero.support.SnapshotException;
import com.alvero.ui.ActionResources;
import com.alvero.ui.Anchor;
import com.alvero.ui.BackgroundTask;
import com.alvero.ui.BaseDialog;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.IconSet;
import com.alvero.ui.LinkListener;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.toast.Severity;
import com.alvero.toast.ToastManager;
import com.alvero.toast.ToastModel;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;

import javax.swing.JPanel;

public final class IisAction extends AppAction {
	@NotNull private final ServiceComponent application;
	@NotNull private final IconSet settings;
	@NotNull private final DotNetProfilingController iisControl;
	
	public IisAction(@NotNull ServiceComponent aLocator) {
		super(ActionType.CHECK);

		application=aLocator;
		settings=aLocator.getIcons();
		iisControl=aLocator.getClr();
		
		setName("IIS Application...");
		setDescription("Profile ASP.NET applications in IIS");
	}
	
	@Override
	public void prepare(@NotNull ActionContext aContext) {
		// Checked only when running as administrator and profiling is active, so without admin
		// rights the box stays clear whatever the controller reports.
		setChecked(Natives.isAdministrator() && iisControl.isProfilingActive());
	}
	
	@Override
	public void perform(@NotNull ActionContext aContext) {
		if (!Natives.isAdministrator()) {
			int qResult=Dialogs.showDialog(
				"This action requires administrative privileges.\n"+
				"\n"+
				"Restart the profiler as administrator and repeat the action.",
				"Error - Acme Inspector 2026.3.171",
				new String[] {"Restart as Administrator", "Cancel"},
				0,
				settings.adminIcon,
				null,
				true);
			
			// Index 0 is "Restart as Administrator"; Cancel or any other result just returns
			// without doing anything.
			if (qResult==0)
				iisControl.restartAsAdmin();
			
			return;
		}
		
		if (iisControl.isAttached())
			new IisDialog().showModal("Profile IIS Application");
		else
			throw new SnapshotException("Internet Information Services (IIS) are not installed");
	}
	
	private final class IisDialog extends BaseDialog {
		@NotNull private final StringSetting iisOptions;
		@NotNull private final FileUtils optionsModel;
		@NotNull private final ClrStartupOptionsPanel optionsView;
		private final boolean iisProfilingEnabled;
		
		public IisDialog() {
			// Options are kept under this registry key and fall back to the listed option string.
			// Starting writes the edited string back, so the next dialog opens with the last
			// options used.
			iisOptions=new StringSetting(
				application.getRegistry(),
				"profile-iis.startup-options-v2",
				"alloc=heap_sampling,cpu=tracing,recursive");
			
			optionsModel=new FileUtils(iisOptions.getValue());
			
			// Read only once, so the start/stop choice and the enabled state of both actions
			// follow this snapshot for the dialog's lifetime, not later changes in the controller.
			iisProfilingEnabled=iisControl.isProfilingActive();
			
			optionsView=new ClrStartupOptionsPanel(optionsModel, settings);
			
			JPanel qContent=new JPanel(new GridBagLayout());
			
			
			// Only one of the two actions is added, placed before Cancel and made the default. The
			// options panel and its revert action appear only when starting, since stopping takes
			// no options.
			if (iisProfilingEnabled) {
				AppAction qAction=new StopIisProfilingAction();
				insertAction(qAction, getCancelAction());
				setDefaultAction(qAction);
			} else {
				AppAction qAction=new StartIisProfilingAction();
				insertAction(qAction, getCancelAction());
				setDefaultAction(qAction);
				
				qContent.add(optionsView, new GridConstraints(0, 0, 1, 1, 1.0, 1.0, Anchor.CENTER, Fill.BOTH));
				
				setLeftActions(new AppAction[] {optionsView.createRevertAction()});
			}
			
			getCancelAction().setCloseLabel(true);
			
			add(qContent, BorderLayout.CENTER);
			
			setHelpTopic(ActionResources.Help.PROFILE_IIS);
		}
		
		private class StartIisProfilingAction extends AppAction {
			public StartIisProfilingAction() {
				setName("Start IIS Profiling");
				setIcon(settings.startIcon);
				setEnabled(!iisProfilingEnabled);
			}
			
			@Override
			public void perform(@NotNull ActionContext aContext) {
				// Panel edits are pushed into the model first, so both the stored string and the
				// string passed to the controller include them.
				optionsView.applyOptions();
				iisOptions.setValue(optionsModel.getOptionsString());
				
				new BackgroundTask("Start IIS Profiling...", 1, aProgress -> {
					iisControl.enableIisProfiling(optionsModel.getOptionsString());
				});
				
				// Success is judged by reading the controller state again after the task, not by a
				// return value. The dialog closes with OK in either case.
				if (iisControl.isProfilingActive()) {
					ToastManager toastManager=application.getDispatcher();
					
					ToastModel toastModel=new ToastModel(Severity.INFO);
					
					toastModel.setDuration(10000);
					toastModel.setHtmlMessage("<b>IIS profiling has been enabled</b>. To profile your ASP.NET application\nopen it in a browser and connect to it from <b> Monitor Applications</b> list.");
					// The link handler dismisses the toast only for the "close" description; any
					// other link is ignored.
					toastModel.addHyperlinkListener(new LinkListener() {
						@Override
						public void linkActivated(@NotNull String aDescription) {
							if ("close".equals(aDescription))
								toastManager.dismiss(toastModel);
						}
					});
					toastManager.show(toastModel);
				} else
					Dialogs.showErrorMessage("IIS profiling has not been enabled");
				
				closeDialog(RESULT_OK);
			}
			
			@Override
			public void prepare(@NotNull ActionContext aContext) {
				setEnabled(!iisProfilingEnabled);
			}
		}
		
		private class StopIisProfilingAction extends AppAction {
			public StopIisProfilingAction() {
				setName("Stop IIS Profiling");
				setIcon(settings.stopIcon);
				setEnabled(iisProfilingEnabled);
			}
			
			@Override
			public void perform(@NotNull ActionContext aContext) {
				new BackgroundTask("Stop IIS Profiling...", 1, aProgress -> {
					iisControl.stopSession();
				});
				
				// Mirrors the start case: profiling still being active after the stop counts as
				// failure. Otherwise an info toast is shown with the same duration and close-link
				// handling.
				if (iisControl.isProfilingActive())
					Dialogs.showErrorMessage("IIS profiling has not been disabled");
				else {
					ToastManager toastManager=application.getDispatcher();
					
					ToastModel toastModel=new ToastModel(Severity.INFO);
					
					toastModel.setDuration(10000);
					toastModel.setHtmlMessage("<b>IIS profiling has been disabled</b>.");
					toastModel.addHyperlinkListener(new LinkListener() {
						@Override
						public void linkActivated(@NotNull String aDescription) {
							if ("close".equals(aDescription))
								toastManager.dismiss(toastModel);
						}
					});
					toastManager.show(toastModel);
				}
				
				closeDialog(RESULT_OK);
			}

			@Override
			public void prepare(@NotNull ActionContext aContext) {
				setEnabled(iisProfilingEnabled);
			}
		}
	}
}
