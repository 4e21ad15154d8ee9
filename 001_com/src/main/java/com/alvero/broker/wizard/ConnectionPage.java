/*
 * A titled Swing page: load fills its fields from a Config, and save writes them back or throws
 * ValidationException.
 */
package com.alvero.broker.wizard;

import com.alvero.annotations.NotNull;
import com.alvero.v.ssh.Config;

import javax.swing.JComponent;

public interface ConnectionPage {
  @NotNull
  String getTitle();

  @NotNull
  JComponent getComponent();

  void load(@NotNull Config config);

  void save(@NotNull Config config) throws ValidationException;
}
