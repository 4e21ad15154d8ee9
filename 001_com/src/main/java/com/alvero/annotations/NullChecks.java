package com.alvero.annotations;

import com.alvero.util2.Checks;

/**
 * The checks of {@link Checks} under the name that some views import.
 */
public final class NullChecks extends Checks {
  private NullChecks() {
  }
}
