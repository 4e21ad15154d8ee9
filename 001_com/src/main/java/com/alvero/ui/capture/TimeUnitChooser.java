/*
 * Labeled text field with a combo box of clock units. The number entered is converted to
 * nanoseconds with the selected unit and passed to a consumer. The one-argument constructor offers
 * all three units.
 */
package com.alvero.ui.capture;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.ui.TypedComboBox;

import java.util.function.LongConsumer;

class TimeUnitChooser extends LabeledTextField {
  private final @NotNull TypedComboBox<ClockUnit> unitChoice;

  public TimeUnitChooser(final @NotNull String text) {
    this(text, ClockUnit.values());
  }

  public TimeUnitChooser(final @NotNull String text, final @NotNull ClockUnit... units) {
    super(text);
    // At least one unit is required, so there is always a unit to convert with.
    Preconditions2.requireNonEmpty(units);
    unitChoice = new TypedComboBox<>(units);
    addEditor(unitChoice);
  }

  public void consumeConverted(final @NotNull LongConsumer consumer) {
    // Multiplies by the selected unit's nanosPerUnit, so 5 with ms gives 5 × 1_000_000 =
    // 5_000_000. This is plain long arithmetic, so products past Long.MAX_VALUE wrap.
    consumeValue(value -> consumer.accept(value * unitChoice.getSelected().nanosPerUnit));
  }

  public void applyNanos(final @NotNull LongConsumer consumer) {
    consumeConverted(consumer);
  }

  enum ClockUnit {
    NANOS("ns", 1),
    MICROS("\u00b5s", 1000),
    MILLIS("ms", 1_000_000),
    ;

    private final @NotNull String symbol;
    private final long nanosPerUnit;

    ClockUnit(final @NotNull String symbol, final long nanosPerUnit) {
      this.symbol = symbol;
      this.nanosPerUnit = nanosPerUnit;
    }

    /**
     * Returns the short symbol, so anything rendering units by toString shows ns, µs or ms.
     */
    @Override
    public String toString() {
      return symbol;
    }
  }
}
