/*
 * Supplies the MyEclipse variant of the installer, which asks for no directory and does no file
 * work of its own. Its choice panel is an EclipseInstallPanel. Its action only opens the MyEclipse
 * help topic "complete" when it is run.
 */
package com.alvero.ide;

import com.alvero.actions.HelpAction;
import com.alvero.di.AppComponent2;
import com.alvero.ui.ActionKind;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class MyEclipseInstaller extends AbstractPluginInstaller {
  public MyEclipseInstaller(@NotNull AppComponent2 appComponent) {
    super(appComponent);
  }
  
  @Override
  @NotNull
  IdeType getIdeType() {
    IdeType ideType = IdeType.MYECLIPSE;
    if (ideType == null) throw new IllegalStateException("Method must not return null");
    return ideType;
  }
  
  @Override
  @NotNull
  public ChoicePanel<Void> getChoiceProvider() {
    return new EclipseInstallPanel(this);
  }
  
  @NotNull public Runnable getCompletionAction(@Nullable Void choice) {
    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        HelpAction.openHelpTopic(ActionKind.JavaTopics.MYECLIPSE.subTopic("complete"));
      }
    };
    if (runnable == null) throw new IllegalStateException("Method must not return null");
    return runnable;
  }
  
  @Override
  @NotNull
  public Runnable createAction(@Nullable Object choice) {
    // The cast to Void succeeds only for null, so any non-null choice passed here fails with a
    // ClassCastException before a Runnable is built.
    Runnable runnable = getCompletionAction((Void)choice);
    if (runnable == null) throw new IllegalStateException("Method must not return null"); return runnable;
  }
}
