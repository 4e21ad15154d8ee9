/*
 * Defines the Visual Studio step, whose panel returns an install Runnable. finish runs that
 * install immediately and hands back a no-op completion.
 */
package com.alvero.ide;

import com.alvero.di.AppComponent2;
import com.alvero.util2.MathUtils;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class VisualStudioStep extends Accumulator {

  public VisualStudioStep(@NotNull AppComponent2 appComponent) {
    super(appComponent);
  }

  @Override
  @NotNull
  IdeType getIdeType() {
    final IdeType ideType = IdeType.VISUAL_STUDIO;
    assert ideType != null;
    return ideType;
  }

  @Override
  @NotNull
  public ChoicePanel<Runnable> createPanel() {
    return new VisualStudioInstallPanel(this);
  }

  @NotNull
  Runnable finishInstall(@Nullable Runnable fResult) {
    // A null choice throws NullPointerException from requireNonNull before anything runs;
    // otherwise the install runs on the calling thread here.
    Objects.requireNonNull(fResult).run();
    return MathUtils::noop;
  }

  @Override
  @NotNull
  Runnable finish(@Nullable Object fResult) {
    final Runnable result = finishInstall((Runnable) fResult);
    assert result != null;
    return result;
  }
}
