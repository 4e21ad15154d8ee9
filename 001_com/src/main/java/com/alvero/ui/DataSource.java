package com.alvero.ui;

import org.jetbrains.annotations.NotNull;

/** Hands an action the host that its dialogs and choosers open in. */
public interface DataSource {

  @NotNull ActionHost getHost();
}
