/*
 * Holds the server type and script generator chosen so far; both stay null until set.
 */
package com.alvero.ak.startup;

import com.alvero.appserver.ScriptGenerator;
import com.alvero.appserver.ServerType;

import org.jetbrains.annotations.Nullable;

final class JeeWizardState {
  @Nullable ServerType profile;
  @Nullable ScriptGenerator config;
}
