/*
 * Defines the Eclipse step: it supplies the ECLIPSE IDE type, an EclipseInstallPanel that takes no
 * input, and a completion that opens the IDE integration help topic.
 */
package com.alvero.ide;

import com.alvero.actions.HelpAction;
import com.alvero.di.AppComponent2;
import com.alvero.ui.ActionKind;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class EclipseStep extends Accumulator {
  public EclipseStep(@NotNull AppComponent2 appComponent) {
    super(appComponent);
  }

  @Override
  @NotNull
  IdeType getIdeType() {
    final IdeType ideType = IdeType.ECLIPSE;
    assert ideType != null;
    return ideType;
  }

  @Override
  @NotNull
  public ChoicePanel<Void> createPanel() {
    return new EclipseInstallPanel(this);
  }

  @NotNull
  public Runnable getCompletion(@Nullable /*no choice*/final Void fResult) {
    // The result is ignored; the returned Runnable only opens the help section named "complete"
    // when it is run.
    return () -> HelpAction.openHelpTopic(ActionKind.Topics.ideIntegration.section("complete"));
  }

  @Override
  @NotNull
  public Runnable finish(@Nullable Object fResult) {
    final Runnable r = getCompletion((Void) fResult);
    assert r != null;
    return r;
  }
}
