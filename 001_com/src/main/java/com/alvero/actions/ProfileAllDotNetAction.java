/*
 * Check-style menu action that enables profiling of every .NET process started on the machine
 * while the profiler runs. The check mark combines administrator rights with the controller's
 * recording state. Performing the action needs administrator rights and offers a restart
 * otherwise. If recording is already on, the user can disable it, change options or cancel. Before
 * the options dialog opens, the profiler's own environment is scanned for profiling variables, and
 * a warning can stop the flow. Confirming the dialog applies the edited options and passes the
 * resulting string to the controller's global-profiling switch.
 */
package com.alvero.actions;

import com.alvero.Natives;
import com.alvero.annotations.NotNull;
import com.alvero.appserver.FileUtils;
import com.alvero.clr.ClrStartupOptionsPanel;
import com.alvero.clr.DotNetProfilingController;
import com.alvero.injection.ServiceComponent;
import com.alvero.support.Dialogs;
import com.alvero.ag.log.Logger2;
import com.alvero.ui.ActionResources;
import com.alvero.ui.Anchor;
import com.alvero.ui.BaseDialog;
import com.alvero.ui.DpiScale;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.IconSet;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.toast.CloseButtonPlacement;
import com.alvero.toast.Severity;
import com.alvero.toast.ToastLayout;
import com.alvero.toast.ToastModel;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.JPanel;

public final class ProfileAllDotNetAction extends AppAction {
	/**
	 * Used both as the button label and in the closing info message, which tells the user to pick
	 * this button to turn profiling off.
	 */
	private static final String DISABLE_NOW="Disable Now";
	
	@NotNull private final IconSet settings;
	@NotNull private final DotNetProfilingController dotNetProfiling;
	
	public ProfileAllDotNetAction(@NotNull ServiceComponent aLocator) {
		super(AppAction.ActionType.CHECK);
		
		settings=aLocator.getIcons();
		dotNetProfiling=aLocator.getClr();
		
		setName("All .NET Processes That Will Start...");
		setDescription("Profile all .NET processes that will start on this machine while the profiler is running");
	}

	@Override
	public void prepare(@NotNull ActionContext aContext) {
		setChecked(Natives.isAdministrator() && dotNetProfiling.isRecording());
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
			
			if (qResult==0)
				dotNetProfiling.restartAsAdmin();
			
			return;
		}
		
		if (dotNetProfiling.isRecording()) {
			int qResult=Dialogs.showDialog(
				"Profiling is already enabled.\n"+
				"It will be automatically disabled when the profiler exits.",
				"Profile All .NET Processes That Will Start",
				new String[] {DISABLE_NOW, "Change Options", "Cancel"},
				2);
			
			// Button indices: 0 disables global profiling and stops, and 1 falls through to reopen
			// the options dialog. Index 2 (Cancel, also the value passed after the button list) or
			// any other result returns.
			if (qResult==0) {
				dotNetProfiling.disableGlobalProfiling();
				return;
			} else if (qResult!=1)
				return;
		}
		
		// A false result means the user did not choose to continue past the warning, so the dialog
		// is not shown.
		if (!checkConflictingEnvironment())
			return;
		
		new ProfileAllDotNetDialog().showModal("Profile All .NET Processes That Will Start");
	}

	// Warns if environment variables that configure .NET profiling are already set
	private boolean checkConflictingEnvironment() {
		// There are two variables per runtime. A variable counts as set when getenv holds any
		// value for it, even an empty one. Only this process's environment is read; for example,
		// if just COR_PROFILER is present, the warning lists that one name.
		String[] qVariables={
			"COR_ENABLE_PROFILING", "COR_PROFILER", // for .NET Framework
			"CORECLR_ENABLE_PROFILING", "CORECLR_PROFILER" // for .NET Core
		};
		
		ArrayList<String> qSet=new ArrayList<String>();
		
		Map<String, String> qEnv=System.getenv();
		
		for (String qName: qVariables)
			if (qEnv.get(qName)!=null)
				qSet.add(qName);
		
		// No conflict was found, so the flow goes on without showing anything.
		if (qSet.isEmpty())
			return true;
		
		StringBuilder qMessage=new StringBuilder();
		
		qMessage.append("A possible problem has been detected. This action may not work properly.\n");
		qMessage.append("To correct the problem, open Windows System Properties\n");
		qMessage.append("and delete the following environment variables:\n");
		qMessage.append("\n");
		
		for (String qName: qSet)
			qMessage.append(qName).append("\n");
		
		qMessage.append("\n");
		qMessage.append("If any of the variables was a system variable, restart the machine.\n");
		
		String qMessageString=qMessage.toString();
		// The text is logged before it is shown, so the warning is recorded even if the user
		// continues.
		Logger2.info(qMessageString);
		
		// Returns true only for index 0, "Continue Anyway"; any other result yields false.
		return Dialogs.showDialog(qMessageString, "Warning - Acme Inspector 2026.3.171", new String[] {"Continue Anyway", "Cancel"}, 1, Dialogs.warningIcon())==0;
	}
	
	private final class ProfileAllDotNetDialog extends BaseDialog {
		@NotNull private final FileUtils profilerOptions;
		@NotNull private final ClrStartupOptionsPanel optionsPanel;
		
		public ProfileAllDotNetDialog() {
			AppAction qOkAction=getOkAction();
			qOkAction.setName("Profile{P}");
			qOkAction.setIcon(settings.startIcon);
			
			JPanel qContent=new JPanel(new GridBagLayout());
			
			ToastModel qToastModel=new ToastModel(Severity.INFO);
			
			qToastModel.setCloseButton(CloseButtonPlacement.NONE);
			qToastModel.setShowInfoIcon(true);
			qToastModel.setHtmlMessage("<html>Profile <b>every .NET process that will start</b> on this machine while the profiler is running.</html>");
			ToastLayout qToastLayout=new ToastLayout(qToastModel);
			qToastLayout.setFill(Fill.NONE);
			
			// The banner sits in row 0 with no vertical weight and a small DPI-scaled bottom gap.
			// The options panel in row 1 takes weight 1.0 in both directions, so resizing grows
			// only the panel.
			qContent.add(qToastLayout.build(), new GridConstraints(0, 0, 1, 1, 1.0, 0.0, Anchor.CENTER, Fill.HORIZONTAL, new Insets(0, 0, DpiScale.scale(1.0), 0)));
			
			// The panel edits a model seeded from the controller's current startup options, so
			// reopening through "Change Options" starts from the active settings.
			profilerOptions=new FileUtils(dotNetProfiling.getStartupOptions());
			
			optionsPanel=new ClrStartupOptionsPanel(profilerOptions, settings);
			
			qContent.add(optionsPanel, new GridConstraints(0, 1, 1, 1, 1.0, 1.0, Anchor.CENTER, Fill.BOTH));
			
			add(qContent, BorderLayout.CENTER);

			setLeftActions(new AppAction[] {optionsPanel.createRevertAction()});
			
			layoutButtons();
			
			setHelpTopic(ActionResources.Help.PROFILE_ALL_DOT_NET);
		}

		@Override
		public void onOk() {
			// Moves the panel edits into the model so that the options string built next includes
			// them.
			optionsPanel.applyOptions();
			
			dotNetProfiling.enableGlobalProfiling(profilerOptions.getOptionsString());
			
			closeDialog(RESULT_OK);
			
			Dialogs.showInfoMessage(
				"Profiling of all .NET processes has been enabled.\n"+
				"\n"+
				"Now you can start the process(es) to be profiled as you normally do it.\n"+
				"The applications will appear in \"Monitor applications\".\n"+
				"\n"+
				"Profiling of all processes will be automatically disabled when the profiler exits,\n"+
				"and automatically enabled when the profiler starts again.\n"+
				"\n"+
				"To disable it permanently, invoke this action again and choose '"+DISABLE_NOW+"'.");
		}
	}
}
