package com.alvero.ui;

import com.alvero.ui.frame.ModalManager;

import org.jetbrains.annotations.NotNull;

/** Where an action opens its dialogs and choosers: the window's modal manager. */
public interface ActionHost {

  @NotNull ModalManager getWindowState();
}
