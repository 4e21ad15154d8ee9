/*
 * Creates the four IDE steps in a fixed order, indexes them by IDE type, and validates them at
 * construction. Any duplicate id, IDE type, name or full name throws RuntimeException from
 * UniqueSet. An id containing a space, or a full name that does not start with the short name,
 * goes to Checks.fail.
 */
package com.alvero.ide;

import com.alvero.di.AppComponent2;
import com.alvero.util2.Checks;

import java.util.HashMap;
import java.util.HashSet;

import org.jetbrains.annotations.NotNull;

public class StepRegistry {

  @NotNull
  private final Accumulator<?>[] steps;

  @NotNull
  private final HashMap<IdeType, Accumulator<?>> stepsByIde;

  @NotNull
  public Accumulator<?>[] getSteps() {
    final Accumulator<?>[] result = steps;
    assert result != null;
    return result;
  }

  @NotNull
  public Accumulator<?> getStep(@NotNull IdeType ide) {
    final Accumulator<?> result = stepsByIde.get(ide);
    assert result != null;
    return result;
  }

  public StepRegistry(@NotNull AppComponent2 appComponent) {
    stepsByIde = new HashMap<>();
    // The array order is the order in which IdeIntegrationPanel adds its cards.
    steps = new Accumulator[] {new EclipseStep(appComponent), new SecondIdeStep(appComponent), new ThirdIdeStep(appComponent), new FourthIdeStep(appComponent)};

    for (Accumulator step : steps) {
      // A repeated IDE type would overwrite the earlier map entry here, but the uniqueness check
      // below then rejects it.
      stepsByIde.put(step.getIdeType(), step);
    }

    // consistency checks of the step descriptions
    final UniqueSet<String> ids = new UniqueSet<String>();
    final UniqueSet<String> texts = new UniqueSet<String>();
    final UniqueSet<String> stepNames = new UniqueSet<String>();
    final UniqueSet<IdeType> ides = new UniqueSet<IdeType>();

    for (Accumulator<?> step : steps) {
      {
        final String id = step.getId();
        ids.add(id);
        if (id.contains(" ")) {
          Checks.fail();
        }
      }

      ides.add(step.getIdeType());

      {
        final String text = step.getFullName();
        final String stepName = step.getName();
        texts.add(text);
        stepNames.add(stepName);
        if (!text.startsWith(stepName)) {
          Checks.fail();
        }
      }
    }
  }

  private static final class UniqueSet<T> {
    private final HashSet<T> set;

    UniqueSet() {
      this.set = new HashSet<T>();
    }

    /**
     * Throws on the second add of an equal value and names that value in the message.
     */
    void add(@NotNull T element) {
      if (!set.add(element)) {
        throw new RuntimeException("Non-unique value: " + element);
      }
    }
  }
}
