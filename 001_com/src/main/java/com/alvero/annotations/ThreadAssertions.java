package com.alvero.annotations;

import com.alvero.util2.Checks;

/**
 * The thread checks of {@link Checks} under the name that the exception views import.
 */
public final class ThreadAssertions extends Checks {
  private ThreadAssertions() {
  }
}
